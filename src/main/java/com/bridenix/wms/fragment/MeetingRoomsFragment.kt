/*
 * Shows the chosen workspace as its site name and a "region, country" line, and sends the user on
 * to date selection, location choice or the room schedule. The chosen workspace lives in the
 * companion's passAddressValue, which all instances share. The date and schedule buttons show a
 * toast and stay put until it is set. setLocationName stores a workspace and refreshes both
 * labels, and onActivityCreated passes defaultAddressValue through it when there is one. Every
 * screen change casts the host to HomePageActivity and calls changeFragment, so any other host
 * activity makes those casts throw.
 */
package com.bridenix.wms.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.models.AvailableRegionListModels.Data
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.Navigator

import java.text.SimpleDateFormat
import java.util.Calendar

class MeetingRoomsFragment : MyBaseFragment(), CallBackListener {

    companion object {
        /**
         * Because it is static, a workspace picked once stays selected for every later instance of
         * this fragment until it is overwritten; null means nothing has been picked yet.
         */
        var passAddressValue: Data? = null
        /**
         * Applied when the activity is created through setLocationName, which also copies it into
         * passAddressValue, so a non-null default replaces any earlier pick.
         */
        var defaultAddressValue:Data?=null
    }

    override fun onResume() {
        super.onResume()
        (activity as HomePageActivity).selectedBottomIcons(0)
    }

    override fun layout(): Int {
        return R.layout.fragment_meeting_rooms
    }

    override fun init() {
        // With no workspace, the site label gets null text and the region/country label keeps its
        // layout text.
        requireView().findViewById<TextView>(R.id.tvLocationNameMeetingRoom).text =
            passAddressValue?.site_name
        if(passAddressValue!=null) {
            requireView().findViewById<TextView>(R.id.tvLocationNameCountry).text =
                "${passAddressValue?.region_name}, ${passAddressValue?.country_name}"
        }
    }

    /**
     * Needs the fragment's view to exist, because requireView throws otherwise; for example, site
     * "A", region "B" and country "C" give the labels "A" and "B, C".
     */
    fun setLocationName(data: Data){
        passAddressValue = data
        requireView().findViewById<TextView>(R.id.tvLocationNameMeetingRoom).text = data.site_name
        requireView().findViewById<TextView>(R.id.tvLocationNameCountry).text = "${data.region_name}, ${data.country_name}"
    }

    override fun initClickListener() {
        requireView().findViewById<CardView>(R.id.pickDateCard).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                if(passAddressValue!=null) {
                    // Seeds the date flow with today's date as a four-digit year, then two-digit
                    // month and day, joined by hyphens.
                    Navigator.selectedDateValue =
                        SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().time);
                    (activity as HomePageActivity).changeFragment(
                        SelectDateAndTimeFragment(),
                        "selectdatetime"
                    )
                }else{
                    Toast.makeText(requireContext(), "Please select workspace", Toast.LENGTH_SHORT).show()
                }
            }
        })

        requireView().findViewById<LinearLayout>(R.id.workspacell).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                // The manage-booking dialog is shown only on the first tap
                if(Navigator.openDialogManageBookingOnce){
                    // The flag is cleared before the dialog opens, so later taps skip the dialog
                    // and go straight to location picking.
                    Navigator.openDialogManageBookingOnce = false;
                    openManageBookingDialog()
                }else {
                    (activity as HomePageActivity).changeFragment(
                        AvailableLocationFragment(),
                        "availablelocation"
                    )
                }
            }
        })

        requireView().findViewById<CardView>(R.id.seeRoomScheduleCard).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                if(passAddressValue!=null) {
                    // Clears any date left over from the date flow before the schedule opens.
                    Navigator.selectedDateValue = ""
                    (activity as HomePageActivity).changeFragment(
                        RoomScheduleFragments(false),
                        "roomschedule"
                    )
                }else{
                    Toast.makeText(requireContext(), "Please select workspace", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun openManageBookingDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.meeting_room_booking_dialog)
        // The dialog ignores back presses and outside taps, so the close button is the only way
        // out, and it always goes on to location selection.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.findViewById<TextView>(R.id.closeBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                dialog.dismiss()
                (activity as HomePageActivity).changeFragment(
                    AvailableLocationFragment(),
                    "availablelocation"
                )
            }
        })
        dialog.show()
    }


    override fun startLoad() {

    }

    override fun callBackFunction(result: String, action: String) {

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs only when a default exists; otherwise nothing changes here.
        defaultAddressValue?.let {
            setLocationName(it)
        }
    }
}
