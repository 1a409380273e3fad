/*
 * Shows a paged list of meeting room bookings for one tab, which is sent with every request, and
 * loads further pages as the user scrolls down. callService records the current filters and page,
 * then starts a request through ConnectToRetrofit. The response comes back in callBackFunction,
 * which parses it with Gson into the shared bookingDataList and pushes that list to the adapter.
 * The loading flag links the scroll listener and the callback: a response that brings rows re-arms
 * it, and reaching the list end disarms it before asking for the next page.
 */
package com.bridenix.wms.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.ManageMeetingBookingAdapter
import com.bridenix.wms.models.MeetingRoomBookingModels.Booking
import com.bridenix.wms.models.MeetingRoomBookingModels.BookingData
import com.bridenix.wms.models.MeetingRoomBookingModels.MeetingRoomBookingsModel
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.util.makeInVisible
import com.bridenix.wms.util.makeVisible
import com.bridenix.wms.util.showLog
import com.google.gson.Gson

class ManageMeetingRoomFragments(tab: String) : Fragment(), CallBackListener {
    var tab: String = tab
    /**
     * The filter fields hold the last values passed to callService, so that onResume and the
     * scroll listener can repeat the same query on a different page.
     */
    var past: String = "0"
    var upcoming: String = "0"
    var start_date: String = ""
    var end_date: String = ""
    var date: String = ""
    var visibleItemCount: Int? = 0
    var pastVisibleItemCount: Int? = 0
    var totalItemCount: Int? = 0
    var pageno = 1
    /**
     * The inflated layout is cached for the fragment's lifetime, so later onCreateView calls
     * return the same view and keep the loaded list.
     */
    var _rootView: View? = null
    var setCurrentMonth: TextView? = null
    var managemeetingRoomsDateRv: RecyclerView? = null
    var srlLanding: SwipeRefreshLayout? = null
    var progressBar: RelativeLayout? = null
    var rlRootLayout: RelativeLayout? = null
    /**
     * Gates pagination: true only after a response adds rows, and set back to false as soon as a
     * next-page request starts, so one scroll burst cannot request the same page twice.
     */
    var loading = false
    var bookingDataList: ArrayList<BookingData>? = null
    var meetingAdapter: ManageMeetingBookingAdapter? = null


    /**
     * Android recreates fragments through a no-argument constructor; onCreate then takes the tab
     * back from the saved state.
     */
    constructor() : this("")

    /**
     * The saved "tab" value wins over the constructor argument, because a fragment recreated
     * through the no-argument constructor would otherwise have an empty tab.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab = savedInstanceState?.getString("tab") ?: tab
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("tab", tab)
    }

    /**
     * Reloads page 1 with the stored filters each time the fragment returns to the foreground, so
     * bookings changed elsewhere show up.
     */
    override fun onResume() {
        callService(date, "1", "",past,upcoming,start_date,end_date)
        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {

        // The views are bound, the adapter is built and the first request is sent only on the
        // first inflation. That request uses past "0" and upcoming "1" with no date range.
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.fragment_manage_meeting_room_fragments, container, false)
            srlLanding = _rootView?.findViewById(R.id.srlLanding)
            progressBar = _rootView?.findViewById(R.id.progressBar)
            rlRootLayout = _rootView?.findViewById(R.id.rlRootLayout)
            managemeetingRoomsDateRv = _rootView?.findViewById(R.id.managemeetingRoomsDateRv)
            setAdapters()
            callService("", "1", "","0","1","","")
        } else {
            print("Hello bro")
        }
        return _rootView
    }

    /**
     * page is parsed with toInt, so a non-numeric value throws NumberFormatException. Page 1 uses
     * the activity's progress indicator, and any other page uses the fragment's own progressBar at
     * the list bottom.
     */
    fun callService(date: String, page: String, searching: String, past: String,upcoming: String,start_date: String, end_date:String){
        pageno = page.toInt()
        this.date = date
        this.past = past
        this.upcoming = upcoming
        this.start_date = start_date
        this.end_date = end_date
        if (pageno==1) (context as HomePageActivity).showProgressBar(true) else progressBar?.makeVisible()
        // The token saved under "device_token" is sent as a Bearer authorization header.
        val authToken = CommonMethods.getSavedPreferences(
            requireActivity(),
            "device_token",
            ""
        )!!
        // The action tag "meetingRoomBooking" is the value callBackFunction checks, so both places
        // must use the same string.
        ConnectToRetrofit(this@ManageMeetingRoomFragments, requireActivity(),
            APIConfig().apiClientPost.meetingRoomBookings("Bearer $authToken",page,searching,past,upcoming,date,start_date,end_date,tab),
            "meetingRoomBooking", false)

    }

    override fun onDestroyView() {
        // The cached root is detached from its old parent, because onCreateView returns that same
        // view again and Android will not add a view that already has a parent.
        if (_rootView!!.parent != null) {
            (_rootView!!.parent as ViewGroup).removeView(_rootView)
        }
        super.onDestroyView()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    companion object {
        var mInstance: ManageMeetingRoomFragments? = null

        /**
         * The first access creates one shared instance with an empty tab, and every later access
         * returns that same object.
         */
        val instance: ManageMeetingRoomFragments
            get() {
                if (mInstance == null) {
                    mInstance = ManageMeetingRoomFragments("")
                }
                return mInstance!!
            }
    }

    /**
     * The activity progress indicator is hidden first, whatever the result is. An empty result or
     * the literal text "null" is treated as a failed call.
     */
    override fun callBackFunction(result: String, action: String) {
        (context as HomePageActivity).showProgressBar(false)

        if (result.isNotEmpty() && result != "null") {
            if (action == "meetingRoomBooking") {
                showLog("Dev586586 $result")
                val modelSupport: MeetingRoomBookingsModel = Gson().fromJson(
                    result, MeetingRoomBookingsModel::class.java
                )
                if (modelSupport.status == "success") {
                    if (pageno >= 1) {
                        progressBar?.makeInVisible()
                    }

                    if (modelSupport.data != null && modelSupport.data.booking_data != null) {

                        // Page 1 replaces the list instead of appending to it, so a refresh or a
                        // resume does not duplicate rows.
                        if (pageno == 1) {
                            bookingDataList?.clear()
                        }

                        if (modelSupport.data.booking_data.isNotEmpty()) {
                            requireView().findViewById<TextView>(R.id.tvnoRecord).makeInVisible()
                            // Re-arming happens only when this page had rows. An empty page leaves
                            // loading false, which stops further paging until a new page-1 load
                            // brings rows.
                            loading = true
                            bookingDataList!!.addAll(modelSupport.data.booking_data)
                        } else {
                            // An empty later page keeps the "no record" text hidden while rows are
                            // already shown. For example, page 3 coming back empty with 20 rows
                            // loaded leaves it hidden.
                            if (bookingDataList?.size!! > 0) {
                                requireView().findViewById<TextView>(R.id.tvnoRecord)
                                    .makeInVisible()
                            } else {
                                requireView().findViewById<TextView>(R.id.tvnoRecord)
                                    .makeVisible()
                            }
                        }

                        meetingAdapter?.updateList(bookingDataList!!)
                    } else {
                        // A response with no data block, or no booking_data, clears what is shown
                        // and shows the "no record" text.
                        bookingDataList?.clear()
                        meetingAdapter?.updateList(bookingDataList!!)
                        requireView().findViewById<TextView>(R.id.tvnoRecord)
                            .makeVisible()
                    }
                } else {
                    Toast.makeText(requireContext(), "Data not found", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            Toast.makeText(requireContext(), "Something went wrong", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setAdapters() {
        bookingDataList = ArrayList()
        val mLayoutManager = LinearLayoutManager(requireActivity())
        managemeetingRoomsDateRv?.layoutManager = mLayoutManager

        // In "meetings", a booking whose invite is Accepted or Declined opens its notification
        // detail, and any other booking opens BookingDetailsFragments inside the activity. In
        // "invites", a tap always opens the notification detail.
        meetingAdapter = ManageMeetingBookingAdapter(requireContext(), object : ManageMeetingBookingAdapter.OnItemClickListener {
            override fun passData(model: Booking) {
                if (tab == "meetings") {
                    if (model.invite_status == "Accepted" || model.invite_status == "Declined"){
                        Navigator.instance.navigateInviteNotificationDetail(
                            requireActivity(),
                            model.notification_id
                        )
                    }else{
                        CommonMethods.hideKeyboard(requireActivity())
                        (context as HomePageActivity).changeFragment(BookingDetailsFragments(model),"bookingdetails")
                        (context as HomePageActivity).changeBackArrowICON()
                    }

                }

                if (tab == "invites") {
                    Navigator.instance.navigateInviteNotificationDetail(
                        requireActivity(),
                        model.notification_id
                    )
                }
            }
        }, bookingDataList!!)
        managemeetingRoomsDateRv?.adapter = meetingAdapter

        managemeetingRoomsDateRv?.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls are checked. Example: 5 child views, first visible
                // position 15 and 20 items give 5 + 15 >= 20, so the next page is requested.
                if (dy > 0) {
                    // Recycle view scrolling downwards...
                    // this if statement detects when user reaches the end of the recycle view...
                    visibleItemCount = managemeetingRoomsDateRv?.layoutManager!!.childCount
                    totalItemCount = managemeetingRoomsDateRv?.layoutManager!!.itemCount
                    pastVisibleItemCount =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (CommonMethods.checkNetworkConnection(requireActivity())) {
                        if (loading) {
                            if (visibleItemCount!! + pastVisibleItemCount!! >= totalItemCount!!) {
                                loading = false
                                // The page number is advanced before callService, which then
                                // reuses the stored filters with this new page.
                                pageno = pageno + 1
                                callService(date,pageno.toString(),"",past,upcoming,start_date,end_date)
                            }
                        }
                    } else {
                        Toast.makeText(
                            requireContext(), "Check your internet connection",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        })


        // A tap on the empty root area dismisses the soft keyboard.
        rlRootLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                CommonMethods.hideKeyboard(requireActivity())
            }
        })
    }
}
