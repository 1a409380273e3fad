/*
 * Lists the meeting rooms free at one site for the date in Navigator.selectedDateValue and the
 * start and end times given to the constructor; the site comes from
 * MeetingRoomsFragment.passAddressValue. init fills the header views, then callService sends the
 * request through ConnectToRetrofit with this fragment as the listener. The reply arrives in
 * callBackFunction, which stores a copied room list in list and only then calls initRecyclerView.
 * Choosing a room opens the booking summary screen. The clear button resets the date to today and
 * goes back to date and time selection.
 */
package com.bridenix.wms.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.activities.MeetingRoomBookingSummaryActivity
import com.bridenix.wms.adapters.MeetingRoomListingAdapter
import com.bridenix.wms.models.AvailableRoomsListModels
import com.bridenix.wms.models.Data
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.DateTimeConverter
import com.bridenix.wms.util.Navigator
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONObject

/**
 * The start and end times are shown in the header and appended to the date in the request. They
 * are vars so onCreate can overwrite them from saved state.
 */
class AvailableRoomListFragments(var startTimeValue: String, var endTimevalue: String) :
    MyBaseFragment(), CallBackListener {

    var dateValue=""
    /**
     * Stays null until callBackFunction assigns a list. initRecyclerView dereferences it with !!,
     * so it must only run after that assignment.
     */
    var list: List<Data>? = null

    /**
     * Android recreates fragments through a no-argument constructor. An instance built this way
     * has empty start and end times until onCreate restores them from the saved state.
     */
    constructor() : this("", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bundle is null on first creation, so the constructor values stand. The getString
        // default keeps the current value when a key is absent.
        savedInstanceState?.let {
            startTimeValue = it.getString("startTimeValue", startTimeValue)
            endTimevalue = it.getString("endTimevalue", endTimevalue)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read in onCreate, or restored times come back empty.
        outState.putString("startTimeValue", startTimeValue)
        outState.putString("endTimevalue", endTimevalue)
    }

    override fun layout(): Int {
        return R.layout.fragment_available_room_list_fragments
    }

    override fun startLoad() {

    }

    override fun init() {

        val tvdateValue: TextView = requireView().findViewById(R.id.tvdateValue)


        // Reformats the shared date from the yyyy-MM-dd form used in requests into a "dd MMM,
        // yyyy" display form.
        tvdateValue.text = DateTimeConverter.convert(
            requireContext(), "yyyy-MM-dd", "dd MMM, yyyy", Navigator.selectedDateValue, null
        )

        val tvStartEndTimeValue: TextView = requireView().findViewById(R.id.tvStartEndTimeValue)
        tvStartEndTimeValue.text = "$startTimeValue - $endTimevalue"


        val tvselectedAvailableRoom: TextView = requireView().findViewById(R.id.tvselectedAvailableRoom)

        tvselectedAvailableRoom.text=MeetingRoomsFragment.passAddressValue?.site_name

        val tvLocationNameCountry: TextView = requireView().findViewById(R.id.tvLocationNameCountry)

        tvLocationNameCountry.text=MeetingRoomsFragment.passAddressValue?.region_name+", "+ MeetingRoomsFragment.passAddressValue?.country_name


        // The request is sent each time init runs, after the header views are filled.
        callService()
    }


    override fun initClickListener() {


        val llSelectAvaiableRoom: LinearLayout =
            requireView().findViewById(R.id.llSelectAvaiableRoom)
        // The cast assumes the host is HomePageActivity, which swaps in the site picker.
        llSelectAvaiableRoom.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                (activity as HomePageActivity).changeFragment(AvailableLocationFragment(),"availablelocation")
            }

        })

        val clearSearchBtn: Button = requireView().findViewById(R.id.clearSearchBtn)
        clearSearchBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // The date is reset only after a site has been chosen. Otherwise a toast is shown
                // and nothing changes.
                if(MeetingRoomsFragment.passAddressValue!=null) {
                    dateValue = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().time)

                    // Today's date is written in the same yyyy-MM-dd pattern that init and
                    // callService expect.
                    Navigator.selectedDateValue = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().time)

                    // Pops this fragment before SelectDateAndTimeFragment is pushed, so the two
                    // screens do not stack.
                    activity?.supportFragmentManager?.popBackStack()

                    (activity as HomePageActivity).changeFragment(
                        SelectDateAndTimeFragment(),
                        "selectdatetime"
                    )
                }else{
                    Toast.makeText(requireContext(),"Please select workspace",Toast.LENGTH_SHORT).show()
                }


            }

        })

    }

    /**
     * Runs only from callBackFunction after list is set. Each call replaces the adapter with one
     * built from the latest list.
     */
    fun initRecyclerView() {

        val availableRoomsRv: RecyclerView = requireView().findViewById(R.id.availableRoomsRv)
        availableRoomsRv.layoutManager = LinearLayoutManager(requireContext())

        val listener = object : MeetingRoomListingAdapter.SelectedRoomListener {
            override fun selectedRoomData(selectData: Data, selected: Boolean, from: String) {

                // Only selection events open the summary screen; deselection is ignored.
                if (selected) {
                    val intent = Intent(
                        requireActivity(),
                        MeetingRoomBookingSummaryActivity::class.java
                    )

                    intent.putExtra("booking_name", selectData.room_title)
                    // The room id is sent as a string. "cph" carries the room's credits per hour.
                    intent.putExtra("meeting_room_id", selectData.id.toString())
                    intent.putExtra("from_time", startTimeValue)
                    intent.putExtra("to_time", endTimevalue)
                    intent.putExtra("selectDateValue", Navigator.selectedDateValue)
                    intent.putExtra("cph", selectData.credits_per_hour)
                    (context as Activity).startActivityForResult(intent, 1012)
                }
            }

        }

        availableRoomsRv.adapter =
            MeetingRoomListingAdapter(
                false,
                startTimeValue,
                endTimevalue,
                "avaiablerooms",
                requireContext(),
                this.list!!,
                listener
            )

    }


    override fun onResume() {
        super.onResume()
        (context as HomePageActivity).changeBackArrowICON()
    }

    private fun callService() {


        // The bearer token is the saved device_token preference, defaulting to empty. The start
        // and end values join the date and time with a space, for example "yyyy-MM-dd" plus " "
        // plus startTimeValue.
        val call = APIConfig().getApiClientPost().getMeetingRooms(
            "Bearer ${
                CommonMethods.getSavedPreferences(
                    requireActivity(),
                    "device_token", ""
                )!!
            }",
            MeetingRoomsFragment.passAddressValue?.id.toString(),
            "${Navigator.selectedDateValue} ${startTimeValue}",
            "${Navigator.selectedDateValue} ${endTimevalue}"
        )

        // The "meetingrooms" action tag is passed along, but callBackFunction does not check the
        // action.
        ConnectToRetrofit(this, requireActivity(), call, "meetingrooms", true)


        Log.d("Dev586586","${Navigator.selectedDateValue} ${startTimeValue},${Navigator.selectedDateValue} ${endTimevalue}")
    }


    override fun callBackFunction(result: String, action: String) {

        // JSONObject throws if the reply is not a JSON object. A reply without a "data" key leaves
        // the screen unchanged and does not show the no-record label.
        val jsonObject=JSONObject(result)

        if(jsonObject.has("data")) {
            val availableRoomsListModels =
                Gson().fromJson(result, AvailableRoomsListModels::class.java)
            // A null or empty data array shows tvNoRecord instead, and the previously built list
            // and adapter are kept.
            if (availableRoomsListModels.data != null && availableRoomsListModels.data.size > 0) {
                val tvNoRecord: TextView = requireView().findViewById(R.id.tvNoRecord)
                tvNoRecord.visibility = View.GONE

                val arrayList = ArrayList<Data>()

                // Copies every room in order; for two rooms, i runs 0 and 1. Each copy takes the
                // server values except its fifth constructor argument, which is fixed to "no".
                for (i in 0..availableRoomsListModels.data.size - 1) {

                    arrayList.add(
                        Data(
                            availableRoomsListModels.data.get(i).capacity,
                            availableRoomsListModels.data.get(i).created_at,
                            availableRoomsListModels.data.get(i).credits_per_hour,
                            availableRoomsListModels.data.get(i).deleted_at,
                            "no",
                            availableRoomsListModels.data.get(i).floor,
                            availableRoomsListModels.data.get(i).facilities,
                            availableRoomsListModels.data.get(i).id,
                            availableRoomsListModels.data.get(i).image,
                            availableRoomsListModels.data.get(i).location,
                            availableRoomsListModels.data.get(i).room_number,
                            availableRoomsListModels.data.get(i).room_title,
                            availableRoomsListModels.data.get(i).site_id,
                            availableRoomsListModels.data.get(i).status,
                            availableRoomsListModels.data.get(i).updated_at,
                            availableRoomsListModels.data.get(i).site,
                            availableRoomsListModels.data.get(i).rate,

                            )
                    )

                }

                // Assigned before initRecyclerView, which reads it.
                list = arrayList

                initRecyclerView()
            } else {
                val tvNoRecord: TextView = requireView().findViewById(R.id.tvNoRecord)
                tvNoRecord.visibility = View.VISIBLE
            }

        }
    }

}
