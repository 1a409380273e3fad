/*
 * Shows the details of one meeting room and lets the user pick it. On init the fragment binds its
 * views and asks the server for the room's detail. The JSON reply comes back through
 * callBackFunction, is parsed into a RoomDetail, and setValues fills the text, image and facility
 * list. Views must be bound before that reply is applied. Picking the room pops this fragment,
 * then reports the constructor's room to the listener about a second later; either button shows
 * the host's bottom navigation and toolbar again.
 */
package com.bridenix.wms.fragment

import android.app.Activity
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.AvailableRoomFacilityAdapter
import com.bridenix.wms.adapters.MeetingRoomListingAdapter
import com.bridenix.wms.models.Data
import com.bridenix.wms.models.Facilities
import com.bridenix.wms.models.RoomDetails.RoomDetail
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.makeVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.gson.Gson

class MeetingRoomDetailPageFragment(
    var room: Data,
    var from: String,
    var listener: MeetingRoomListingAdapter.SelectedRoomListener
) : MyBaseFragment(),
    CallBackListener {

    /**
     * These stay null until findViews runs. Most uses go through ?., so a missing id leaves that
     * view blank, but the image view is dereferenced with !!.
     */
    var cancel: TextView? = null
    var imvAvailableRooms: ImageView? = null
    var tvAvailableRoomsName: TextView? = null
    var tvAvailableRoomLocations: TextView? = null
    var tvPrice: TextView? = null
    var btnSelectAvailableRooms2: Button? = null
    var tvNumberSeatsInRoom: TextView? = null
    var facilitiesRv: RecyclerView? = null
    var list: MutableList<Data>? = null
    var additionalInfo: TextView? = null

    /**
     * findViews runs first so that setValues has views to write into when the detail reply
     * arrives.
     */
    override fun init() {

        findViews()
        callService()
    }

    private fun findViews() {
        btnSelectAvailableRooms2 =
            view?.findViewById(R.id.btnSelectAvailableRooms2)
        tvAvailableRoomLocations =
            view?.findViewById(R.id.tvAvailableRoomLocations1)
        tvAvailableRoomsName =
            view?.findViewById(R.id.tvAvailableRoomsName1)
        tvNumberSeatsInRoom =
            view?.findViewById(R.id.tvNumberSeatsInRoom1)
        tvPrice =
            view?.findViewById(R.id.tvPrice1)
        imvAvailableRooms =
            view?.findViewById(R.id.imvAvailableRooms1)
        facilitiesRv =
            view?.findViewById(R.id.facilitiesRv1)
        cancel =
            view?.findViewById(R.id.btnCancel)
        additionalInfo =
            view?.findViewById(R.id.additionalInfoTv)

    }

    override fun initClickListener() {

        // The casts need the host activity to be a HomePageActivity, or a ClassCastException is
        // thrown.
        cancel?.setOnClickListener {
            (context as HomePageActivity).onBackPressed()

            (context as HomePageActivity).bottomNav?.let { it1 -> makeVisible(it1) }
            (context as HomePageActivity).toolbar?.let { it1 -> makeVisible(it1) }

        }
    }

    override fun layout(): Int {
        return R.layout.fragment_meeting_room_detail_page
    }


    private fun callService() {
        // The room is fetched by `room.id`, sending the saved "device_token" preference as a
        // Bearer token.
        ConnectToRetrofit(this, requireActivity(),
            APIConfig().apiClientPost.getMeetingRoomDetail(
                "Bearer " + CommonMethods.getSavedPreferences(
                    requireActivity(),
                    "device_token",
                    ""
                )!!,  room.id.toString()), "meetingrooms", true
        )

    }

    private fun setFacilityAdapter(
        facilities: List<Facilities>,
        flexboxLayoutManager: RecyclerView.LayoutManager
    ) {
        facilitiesRv?.layoutManager = flexboxLayoutManager
        // FlexboxLayoutManager does not extend LinearLayoutManager, so the call from setValues
        // takes the false branch.
        if (flexboxLayoutManager is LinearLayoutManager) {
            facilitiesRv?.adapter =
                AvailableRoomFacilityAdapter(context!!, facilities, true)

        } else {
            facilitiesRv?.adapter =
                AvailableRoomFacilityAdapter(context!!, facilities, false)

        }

    }

    override fun startLoad() {
        System.out.print("hi")
    }

    /**
     * The action tag is not checked, so any result delivered here is parsed as a RoomDetail. The
     * local room shadows the constructor property only inside this method.
     */
    override fun callBackFunction(result: String, action: String) {
        Log.d("Dev", "ajhlkhfas"+result)
        val room = Gson().fromJson(result, RoomDetail::class.java)
        setValues(room)
    }

    private fun setValues(modelData: RoomDetail) {
        // Long names put the floor on a new line. For example, "Main Building East" (18 chars)
        // with floor 3, room 12 gives "Main Building East.\nFloor- 3 Room 12", while "HQ" gives
        // "HQ - Floor 3 Room 12".
        if (modelData.location.length > 15) {
            tvAvailableRoomLocations?.text =
                (modelData.location + ".\nFloor- " + modelData.floor + " Room " + modelData.room_number)
        } else {
            tvAvailableRoomLocations?.text =
                (modelData.location + " - " + "Floor " + modelData.floor + " Room " + modelData.room_number)
        }
          // An empty title leaves whatever text the layout already holds.
          if (modelData.room_title.isNotEmpty()) {
              tvAvailableRoomsName?.text =(modelData.room_title)
        }

        tvNumberSeatsInRoom?.text = (modelData.capacity.toString() + " seats")
        tvPrice?.text = modelData.rate.toString()
        additionalInfo?.text=  (modelData.additional_info)
        // The placeholder drawable is shown until Glide finishes loading the image URL.
        val options = RequestOptions().placeholder(R.drawable.wine)

        // Both !! calls need the fragment to be attached and the image view to have been found.
        Glide.with(context!!).setDefaultRequestOptions(options)
            .load(modelData.image)
            .into(imvAvailableRooms!!)


        // show the room facilities in a flexbox
        val layoutManager = FlexboxLayoutManager(context as Activity).apply {
            // Facility items fill left to right and wrap onto new lines.
            flexDirection = FlexDirection.ROW

        }

        setFacilityAdapter(modelData.facilities, layoutManager)

        btnSelectAvailableRooms2?.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()

            // report the selection once the back stack has been popped
            Handler().postDelayed({
                // The room here is the constructor's Data, not the parsed RoomDetail, and it is
                // passed with true and the caller's from value.
                listener.selectedRoomData(room, true,from)
            }, 1000)

            (context as HomePageActivity).bottomNav?.let { it1 -> makeVisible(it1) }
            (context as HomePageActivity).toolbar?.let { it1 -> makeVisible(it1) }
        }
    }
}
