/*
 * Displays one meeting-room booking read-only and, once the main button's label turns from Edit to
 * Confirm, lets its name, room, date, times, note and guests be changed and resubmitted, or the
 * whole booking cancelled. onCreateView builds the screen once: findViews binds widgets, setValues
 * fills them from model and seeds the parallel guestlist2/guestIdList lists, inits wires the note
 * counter, and initClickListener applies the 24-hour lock and sets every handler. Room, date and
 * time rows hand off to ChooseLocationDialog or ManageBookingOne with listener objects built on
 * this fragment, while confirmBooking reads selectedRoomIDs, selectedDates, startTimes and
 * endTimes to build the request. Replies to guest search, update and delete all arrive in
 * callBackFunction, told apart by the action string passed with each call.
 */
package com.bridenix.wms.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.CustomEditText
import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.GuestsAdapter
import com.bridenix.wms.adapters.GuestsAdapter3
import com.bridenix.wms.adapters.InviteesAdapter
import com.bridenix.wms.models.InvitationModels.Invitation
import com.bridenix.wms.models.InvitationModels.User
import com.bridenix.wms.models.MeetingRoomBookingModels.Booking
import com.bridenix.wms.models.MeetingRoomBookingModels.Invitee
import com.bridenix.wms.requests.ConfirmBookingRequest
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.Constants
import com.bridenix.wms.util.DateTimeConverter
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.util.makeInVisible
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import net.cachapa.expandablelayout.ExpandableLayout
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Shows one booking and lets it be edited or cancelled. The booking arrives through the
 * constructor, not through arguments, and is kept in the saved state.
 */
class BookingDetailsFragments(var model: Booking): Fragment(),
    CallBackListener {
    lateinit var etAdditionalRequest: EditText
    lateinit var tv_recycler: RecyclerView
    lateinit var inviteesList: ArrayList<Invitee>
    lateinit var inviteesAdapter: InviteesAdapter
    lateinit var inviteesRv : RecyclerView
    lateinit var tvCancelBooking: TextView
    lateinit var tvEdtDateValue: TextView
    lateinit var tvStartTimeValue: TextView
    lateinit var tvEndTimeValue: TextView
    /**
     * Set to false by initClickListener when the booking starts in under 24 hours or has already
     * started; the Edit/Confirm and cancel handlers do nothing while it is false.
     */
    var buttonsEnabled = true
    /**
     * Users from the latest findusers reply, shown as suggestions under the guest search field.
     */
    var guestlist: List<User>? = null
    var guestsAdapter: GuestsAdapter? = null
    var guestsAdapter3: GuestsAdapter3? = null
    /**
     * Rebuilt on every confirmBooking call from whichever of the three cases applies.
     */
    lateinit var mBookingRequest: ConfirmBookingRequest
    lateinit var etNameYourBooking: EditText
    lateinit var llMeetingRoomLocation: LinearLayout
    lateinit var llMeetingRoomDate: LinearLayout
    lateinit var llStartTime: LinearLayout
    lateinit var llEndTime: LinearLayout
    lateinit var tvCounter: TextView
    lateinit var dialog: Dialog
    /**
     * Kept across view re-creation so that inflating and wiring happen once; later onCreateView
     * calls hand back the same view with its edits and lists intact.
     */
    var rootView: View? = null
    lateinit var tvSelectedPerson: TextView
    /**
     * Last text typed in the guest search field, handed to GuestsAdapter with the results.
     */
    var text1 = ""
    /**
     * Guest ids by index alongside guestlist2; the entry at index i here belongs to the name at
     * index i there.
     */
    var guestIdList = ArrayList<String>()
    lateinit var llSelectPerson: LinearLayout
    lateinit var tvTimeLeftManageMeetingRoom: TextView
    lateinit var tvTimeManageMeetingRoom: TextView
    lateinit var tvDateManageMeetingRoom: TextView
    lateinit var tvNumberSeatsManageMeetingRoom: TextView
    lateinit var expandableInviteesSheet: ExpandableLayout
    lateinit var tvManageMeetingRoomName: TextView
    lateinit var tvManageMeetingRoomAddress: TextView
    lateinit var llEditableDetail: LinearLayout
    lateinit var llBookingDetail: LinearLayout
    lateinit var tvTitleManageMeetingRoom: TextView
    lateinit var tvMeetingRoomAddress: TextView
    lateinit var continueBtnBookingSummary: Button
    lateinit var btnDone: Button
    lateinit var filterOverlay: RelativeLayout
    lateinit var innerFilterOverlay: RelativeLayout
    /**
     * Non-empty means a different room was picked; confirmBooking then takes its first branch, and
     * the time editors receive it through Navigator.roomId.
     */
    var selectedRoomIDs = ""
    var selectedAddresss = ""
    /**
     * Joined with startTimes or endTimes by a single space to form the from and to values sent on
     * confirm.
     */
    var selectedDates = ""
    /**
     * timeDifference parses this and endTimes with "hh:mm aa", so both must look like "09:30 AM".
     */
    var startTimes = ""
    var endTimes = ""
    /**
     * Comma-joined guest ids sent with the update; the Confirm handler recomputes it just before
     * confirmBooking, so the value left by a search is not what gets submitted.
     */
    var userId = ""
    var names = ""
    /**
     * Chip names shown in tv_recycler, seeded from the booking's invitees and ending in "edit"
     * once the guest picker has been opened.
     */
    var guestlist2 = ArrayList<String>()

    /**
     * Android recreates fragments through a no-argument constructor. An instance built this way
     * has an empty booking until onCreate takes the saved one back.
     */
    constructor() : this(Booking(0, listOf(), 0, "", "", "", "", "", 0, 0, 0, "", "", "", "", "", ""))

    /**
     * Runs before onCreateView, so a booking restored here is the one setValues shows and
     * initClickListener checks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString("booking")?.let { model = Gson().fromJson(it, Booking::class.java) }
    }

    /**
     * Writes under the same "booking" key that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("booking", Gson().toJson(model))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // On a return from the back stack the view already exists; skipping this block keeps
        // setValues from appending the invitees to guestlist2 and guestIdList a second time and
        // keeps handlers from being set twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_booking_details_fragments, container, false)
            // findViews must run first, since every later step touches the lateinit views it
            // assigns.
            findViews()
            setValues()
            inits()
            initClickListener()
        }


        return rootView
    }

    private fun inits() {
        // Cleared each time the view is built, so a room left in the shared Navigator by an
        // earlier flow does not reach the editors.
        Navigator.roomId = ""
        CommonMethods.statusTransparent(requireActivity())
        etAdditionalRequest.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Shows the current length over 200, e.g. 37 characters gives "37/200"; the
                // watcher is added after setValues has filled the field, which is why setValues
                // sets the first count itself.
                tvCounter.text =  etAdditionalRequest.text.length.toString() + "/200"
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })

    }
    /**
     * Called by the chip adapter on each change in its edit field; the typed text is kept in text1
     * for the suggestion adapter and sent as the search term.
     */
    fun initSearching(editText: EditText, s: Editable) {
        var buffer = StringBuffer(s.toString())
        text1 = s.toString()
        buffer.replace(0 , editText.text.length, "")
        hitSearchingAPIs(s.toString())
        Log.d("TAG", "initSearching: "+buffer.toString())
    }

    /**
     * Removes the entry just before the trailing "edit"/"one" pair, which is the last real guest,
     * at the same index in both lists so they stay paired; [A, B, edit] becomes [A, edit]. Needs
     * at least one guest ahead of that pair.
     */
    fun clickListener() {
        guestlist2.removeAt(guestlist2.size - 2)
        guestIdList.removeAt(guestIdList.size - 2)
        setLinearLayout()
    }

    private fun initClickListener() {

        // Whole hours until the booking starts, truncated, and 0 once it has started.
        val hoursLeft = differenceFromCurrentDateTime(model.from_time)
        // A start 23 h 59 min away gives 23 and locks editing and cancelling; 24 h 30 min away
        // gives 24 and leaves them enabled.
        if(hoursLeft < 24 ){
            buttonsEnabled = false
            continueBtnBookingSummary.background = resources.getDrawable(R.drawable.btn_ashtone_grey_rounded)
            tvCancelBooking.setTextColor(resources.getColor(R.color.dark_grey))
        }
        Log.d("Time Difference ======================", hoursLeft.toString())

        // Closing the guest overlay is left to FilterCloseClickListener, built on this fragment.
        btnDone.setOnClickListener(FilterCloseClickListener(this))

        tvCancelBooking.setOnClickListener {
            if(buttonsEnabled){
                cancelBooking()
            }

        }
        // Starting state: invitee sheet collapsed and every editable field off; the handlers below
        // read the button label as the mode, with Edit meaning view-only and Confirm meaning
        // editing.
        expandableInviteesSheet.setExpanded(false, true)
        etNameYourBooking.isEnabled = false
        llMeetingRoomLocation.isEnabled = false
        llMeetingRoomDate.isEnabled = false
        llStartTime.isEnabled = false
        llEndTime.isEnabled = false
        etAdditionalRequest.isEnabled = false
        continueBtnBookingSummary.setOnClickListener {
            if(buttonsEnabled){
                // The label doubles as state, so changing these strings, or the layout's starting
                // text, changes which branch runs.
                if (continueBtnBookingSummary.text == "Edit") {
                    continueBtnBookingSummary.text = "Confirm"
                    etNameYourBooking.isEnabled = true
                    llMeetingRoomLocation.isEnabled = true
                    llMeetingRoomDate.isEnabled = true
                    llStartTime.isEnabled = true
                    llEndTime.isEnabled = true
                    etAdditionalRequest.isEnabled = true
                    // Collapsed on entering edit mode, because in that mode llSelectPerson opens
                    // the guest overlay instead of this sheet.
                    expandableInviteesSheet.setExpanded(false, true)
                }
                else if (continueBtnBookingSummary.text == "Confirm") {
                    CommonMethods.hideKeyboard(requireActivity())
                    // "one" is the id paired with the "edit" chip. It is left out of the join, or
                    // it would be sent as a guest id, but stays in the list so the name and id
                    // lists keep matching. For example, [12, 34, one] joins to "12,34".
                    userId = guestIdList.filter { it != "one" }.joinToString(",")
                    var bookingName =  etNameYourBooking.text.toString()

                    // Trimming only decides whether a name exists; the untrimmed text is what
                    // confirmBooking sends.
                    if (bookingName.trim().isNotEmpty()){

                        CommonMethods.hideKeyboard(requireActivity())
                        confirmBooking()

                    }else{
                        Toast.makeText(requireContext(), "Please enter booking name", Toast.LENGTH_SHORT).show()
                    }


                }
            }

        }

        // In view-only mode this toggles the read-only invitee list; in edit mode it opens the
        // guest picker overlay and hides the activity's bottom navigation and toolbar.
        llSelectPerson.setOnClickListener {
            if (continueBtnBookingSummary.text == "Edit") {

                if (expandableInviteesSheet.isExpanded) {
                    expandableInviteesSheet.setExpanded(false, true)
                } else {
                    expandableInviteesSheet.setExpanded(true, true)
                }

                
            }
            else if (continueBtnBookingSummary.text == "Confirm") {

                (context as HomePageActivity).bottomNav?.makeInVisible()
                (context as HomePageActivity).toolbar?.makeInVisible()
                filterOverlay.visibility = View.VISIBLE
                innerFilterOverlay.visibility = View.VISIBLE
                // Slides the inner panel up from one panel height below its place over 500 ms;
                // fillAfter keeps it at the end position after the animation.
                val animate = TranslateAnimation(
                    0f, // fromXDelta
                    0f, // toXDelta
                    innerFilterOverlay.height.toFloat(),  // fromYDelta
                    0f
                ) // toYDelta
                animate.duration = 500
                animate.fillAfter = true

                innerFilterOverlay.startAnimation(animate)

                // guestlist2 and guestIdList are parallel lists. The "edit" name and "one" id are
                // added together, once, so that index i in one list always matches index i in the
                // other.
                if (!guestlist2.contains("edit")) {
                    guestlist2.add("edit")
                    guestIdList.add("one")
                }
                // Redraws the chips so the appended "edit" entry appears.
                setLinearLayout()


            }
        }

        // The listener sits in a static field on ChooseLocationDialog and must be set before the
        // dialog replaces the container; the back-stack entry brings this fragment back, where the
        // kept rootView restores the screen.
        llMeetingRoomLocation.setOnClickListener {

            ChooseLocationDialog.editClickListener = LocationEditClickListener(this)
            val transaction =  requireActivity().supportFragmentManager.beginTransaction()
            transaction.replace(
                R.id.container,
                ChooseLocationDialog()
            )
            transaction.addToBackStack(ChooseLocationDialog::class.java.simpleName)
            transaction.commit()

        }

        llEndTime.setOnClickListener {
            // "Edit" is left as the only entry in where before onEditDetail runs. The date,
            // start-time and end-time rows all share this path. The editor reads the room from
            // Navigator.roomId: the confirmed new room, or empty for the booking's own room.
            Navigator.roomId = selectedRoomIDs
            ManageBookingOne.where.clear()
            ManageBookingOne.where.add("Edit")
            ManageBookingOne.editClickListener = EndTimeEditClickListener(this)
            ManageBookingOne.onEditDetail(requireActivity())
        }

        // Same hand-off as the end-time row, with a listener for the start time.
        llStartTime.setOnClickListener {
            Navigator.roomId = selectedRoomIDs
            ManageBookingOne.where.clear()
            ManageBookingOne.where.add("Edit")
            ManageBookingOne.editClickListener = StartTimeEditClickListener(this)
            ManageBookingOne.onEditDetail(requireActivity())
        }

        // Same hand-off again, with a listener for the date.
        llMeetingRoomDate.setOnClickListener {
            Navigator.roomId = selectedRoomIDs
            ManageBookingOne.where.clear()
            ManageBookingOne.where.add("Edit")
            ManageBookingOne.editClickListener = DateEditClickListener(this)
            ManageBookingOne.onEditDetail(requireActivity())
        }

        // Tapping the detail area only hides the keyboard.
        llBookingDetail.setOnClickListener {
            CommonMethods.hideKeyboard(requireActivity())
        }
    }

    /**
     * Sends the search text and the comma-joined ids of the current guests, with the text "one"
     * removed; the reply comes back under the action "findusers".
     */
    private fun hitSearchingAPIs(email: String) {
        userId = guestIdList.joinToString(",")

        ConnectToRetrofit(this@BookingDetailsFragments, requireContext(), APIConfig().getApiClientPost().getUsers("Bearer " + CommonMethods.getSavedPreferences(requireContext(), "device_token","")!!, email, userId.replace("one", "")), "findusers", false)
    }

    /**
     * Chooses what to send from what was edited: a new room sends it with the selected date and
     * times; otherwise a selected date sends the booking's own room with the selected date and
     * times; with neither, the booking's original times and hours go unchanged. A changed time
     * with no selected date falls to the last case. In every case model.id fills the locationId
     * slot.
     */
    private fun confirmBooking() {

        if (selectedRoomIDs.length > 0){
            val bookingName = etNameYourBooking.text.toString()
            val fromDate = selectedDates + " " + startTimes
            val toTime = selectedDates + " " + endTimes
            // E.g. startTimes "09:30 AM" and endTimes "11:15 AM" give "01:45:00".
            val bookingHours = timeDifference(startTimes, endTimes)
            val locationId = model.id.toString()
            val additionalRequest = etAdditionalRequest.text.toString()
            mBookingRequest = ConfirmBookingRequest(selectedRoomIDs, bookingName, fromDate, toTime,bookingHours,"", "", "", userId, locationId , additionalRequest )
        }else if (selectedDates.length > 0){
            val meetingRoomId = model.meeting_room_id.toString()
            val bookingName = etNameYourBooking.text.toString()
            val fromDate = selectedDates + " " + startTimes
            val toTime = selectedDates + " " + endTimes
            val bookingHours = timeDifference(startTimes, endTimes)
            val locationId = model.id.toString()
            val additionalRequest = etAdditionalRequest.text.toString()
            mBookingRequest = ConfirmBookingRequest(meetingRoomId, bookingName, fromDate, toTime,bookingHours,"", "", "", userId, locationId , additionalRequest )
        }else {

            val meetingRoomId = model.meeting_room_id.toString()
            val bookingName = etNameYourBooking.text.toString()
            val fromDate = model.from_time
            val toTime = model.to_time
            val bookingHours = model.booking_hours
            val locationId = model.id.toString()
            val additionalRequest = etAdditionalRequest.text.toString()
            mBookingRequest = ConfirmBookingRequest(meetingRoomId, bookingName, fromDate, toTime,bookingHours,"", "", "", userId, locationId , additionalRequest )
        }
        Log.d("================", mBookingRequest.toString() )

        (context as HomePageActivity).showProgressBar(true)
        ConnectToRetrofit(
            this@BookingDetailsFragments,
            requireActivity(),
            APIConfig().getApiClientPost().confirmBooking(
                "Bearer " + CommonMethods.getSavedPreferences(
                    requireActivity(),
                    "device_token",
                    ""
                )!!,
                mBookingRequest
            ),
            "confirmbooking",
            false
        )
    }

    /**
     * Copies invitees into a separate list for the read-only adapter and adds each one's name and
     * id at the same position in guestlist2 and guestIdList, so both lists start paired.
     */
    private fun setValues() {

        inviteesList = ArrayList()
        inviteesList.addAll(model.invitees)
        inviteesAdapter = InviteesAdapter(requireContext(), inviteesList)
        inviteesRv.layoutManager = LinearLayoutManager(requireActivity())
        inviteesRv.adapter = inviteesAdapter
        if (inviteesList.size != 0) {
            for (i in 0 until inviteesList.size) {

                guestlist2.add(inviteesList[i].name)
                guestIdList.add(inviteesList[i].user_id.toString())

            }
        }

        tvTitleManageMeetingRoom.text = model.booking_name
        tvManageMeetingRoomAddress.text = model.location
        tvManageMeetingRoomName.text = model.room_title
        tvMeetingRoomAddress.text = model.location
        etNameYourBooking.setText(model.booking_name)
        etAdditionalRequest.setText(model.additional_request)
        // With a null note the counter keeps whatever the layout set.
        if (model.additional_request != null) {
            if(model.additional_request.length > 0) {
                tvCounter.text = model.additional_request.length.toString() + "/200"
            }else{
                tvCounter.text = "0/200"
            }
        }
        tvNumberSeatsManageMeetingRoom.text = model.name
        // Singular wording for 0 or 1 invitees, plural from 2 up.
        if (model.invitees.size <= 1){
            tvSelectedPerson.text = model.invitees.size.toString() + " Arcc Spaces tenant selected"
        }else {
            tvSelectedPerson.text = model.invitees.size.toString() + " Arcc Spaces tenants selected"
        }
        // Turns the server's "yyyy-MM-dd HH:mm:ss" form into 12-hour time, so a from_time ending
        // in 14:05:00 shows as "02:05 PM" after upper-casing.
        tvTimeManageMeetingRoom.text = DateTimeConverter.convert(
            context,
            "yyyy-MM-dd HH:mm:ss",
            "hh:mm aa",
            model.from_time,
            null)
            .toUpperCase()

        tvStartTimeValue.text = DateTimeConverter.convert(
            context,
            "yyyy-MM-dd HH:mm:ss",
            "hh:mm aa",
            model.from_time,
            null)
            .toUpperCase()

        tvEndTimeValue.text = DateTimeConverter.convert(
            context,
            "yyyy-MM-dd HH:mm:ss",
            "hh:mm aa",
            model.to_time,
            null)
            .toUpperCase()

        // Same source format, shown as day, short month name and year.
        tvDateManageMeetingRoom.text = DateTimeConverter.convert(
            context,
            "yyyy-MM-dd HH:mm:ss",
            "dd MMM yyyy",
            model.from_time,
            null)

        tvEdtDateValue.text = DateTimeConverter.convert(
            context,
            "yyyy-MM-dd HH:mm:ss",
            "dd MMM yyyy",
            model.from_time,
            null)

        tvTimeLeftManageMeetingRoom.text = Constants.convertTimeToDuration(model.booking_hours).replace("PTHM", "")
    }

    /**
     * rootView is non-null here because onCreateView has just inflated it; every view the other
     * setup methods use is bound here.
     */
    private fun findViews() {
        llMeetingRoomLocation = rootView!!.findViewById(R.id.llMeetingRoomLocation)
        tv_recycler = rootView!!.findViewById(R.id.tv_recycler)
        btnDone = rootView!!.findViewById(R.id.btnDone)
        filterOverlay = rootView!!.findViewById(R.id.filterOverlay)
        innerFilterOverlay = rootView!!.findViewById(R.id.innerFilterOverlay)
        llEditableDetail = rootView!!.findViewById(R.id.editableDetail)
        llBookingDetail = rootView!!.findViewById(R.id.llBookingDetail)
        llMeetingRoomDate = rootView!!.findViewById(R.id.llMeetingRoomDate)
        llStartTime = rootView!!.findViewById(R.id.llStartTime)
        llEndTime = rootView!!.findViewById(R.id.llEndTime)
        llSelectPerson = rootView!!.findViewById(R.id.llSelectPerson)
        tvTitleManageMeetingRoom = rootView!!.findViewById(R.id.tvTitleManageMeetingRoom)
        tvManageMeetingRoomAddress = rootView!!.findViewById(R.id.tvManageMeetingRoomAddress)
        tvManageMeetingRoomName = rootView!!.findViewById(R.id.tvManageMeetingRoomName)
        tvNumberSeatsManageMeetingRoom = rootView!!.findViewById(R.id.tvNumberSeatsManageMeetingRoom)
        tvDateManageMeetingRoom = rootView!!.findViewById(R.id.tvDateManageMeetingRoom)
        tvTimeManageMeetingRoom = rootView!!.findViewById(R.id.tvTimeManageMeetingRoom)
        tvTimeLeftManageMeetingRoom = rootView!!.findViewById(R.id.tvTimeLeftManageMeetingRoom)
        etNameYourBooking = rootView!!.findViewById(R.id.tvNameYourBooking)
        etAdditionalRequest = rootView!!.findViewById(R.id.etAdditionalRequest)
        tvCounter = rootView!!.findViewById(R.id.tvCounter)
        tvMeetingRoomAddress = rootView!!.findViewById(R.id.tvMeetingRoomAddress)
        tvEdtDateValue = rootView!!.findViewById(R.id.tvEdtDateValue)
        tvStartTimeValue = rootView!!.findViewById(R.id.tvStartTimeValue)
        tvEndTimeValue = rootView!!.findViewById(R.id.tvEndTimeValue)
        tvCancelBooking = rootView!!.findViewById(R.id.tvCancelBooking)
        tvSelectedPerson = rootView!!.findViewById(R.id.tvSelectedPerson)
        continueBtnBookingSummary = rootView!!.findViewById(R.id.continueBtnBookingSummary)
        expandableInviteesSheet = rootView!!.findViewById(R.id.expandableInviteesSheet)
        inviteesRv = rootView!!.findViewById(R.id.inviteesRv)

    }

    /**
     * An empty reply or the text "null" counts as failure, shows a toast and hides the progress
     * bar; otherwise the reply is parsed as JSON before the action is checked.
     */
    override fun callBackFunction(result: String, action: String) {

        if(result.length > 0 && result != "null") {
            val json = JSONObject(result)

            // Search results only fill the suggestion list; this path does not touch the progress
            // bar.
            if (action == "findusers") {
                Log.d("all users", result)
                val obj = Gson().fromJson(result, Invitation::class.java)
                setData(obj)

            }
            // After a delete or an update the server's message is shown and the back stack is
            // popped, leaving this screen.
            if(action == "deleteBooking"){
                Toast.makeText(requireContext(), json.getString("message"), Toast.LENGTH_SHORT)
                    .show()
                requireActivity().supportFragmentManager.popBackStack()
                (context as HomePageActivity).showProgressBar(false)
            }else if(action == "confirmbooking"){
                Toast.makeText(requireContext(), json.getString("message"), Toast.LENGTH_SHORT)
                    .show()
                requireActivity().supportFragmentManager.popBackStack()
                (context as HomePageActivity).showProgressBar(false)

            }
        }else{
            Toast.makeText(requireContext(), "Something Went Wrong", Toast.LENGTH_SHORT)
                .show()
            (context as HomePageActivity).showProgressBar(false)
        }

    }

    /**
     * Asks for confirmation in a dialog that back or outside taps cannot close, so only Yes or No
     * dismiss it; Yes sends the delete with model.id and the reply arrives as "deleteBooking".
     */
    fun cancelBooking() {

        dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.logout_popup)
        dialog.setCancelable(false)

        val llOk = dialog.findViewById(R.id.ll_ok) as LinearLayout
        val tvCancel = dialog.findViewById(R.id.tv_cancel) as TextView
        val tvSuccess = dialog.findViewById(R.id.tv_success) as TextView
        val tvOk = dialog.findViewById(R.id.tv_ok) as TextView

        tvSuccess.text = "Meetings cancelled within 24 hours from the start time of this booking will not be refunded and you will not be able to make any amendment. Are you sure you want to cancel the booking?"
        tvOk.text = "Yes"
        tvCancel.text = "No"

        tvOk.setOnClickListener {
            (context as HomePageActivity).showProgressBar(true)
            dialog.dismiss()
            ConnectToRetrofit(this@BookingDetailsFragments, requireActivity(),APIConfig().getApiClientPost().deleteBooking("Bearer " + CommonMethods.getSavedPreferences(requireActivity(), "device_token","")!!, model.id.toString()),"deleteBooking" ,false)

        }

        tvCancel.setOnClickListener {

            dialog.dismiss()
        }

        // A transparent window background lets the popup layout's own shape show instead of the
        // default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * Shows the search results in guestSuggestionRv; tapping one goes through setAdapter with
     * "etGuests", which also clears the search field.
     */
    private fun setData(invitation: Invitation?) {

        guestlist = invitation?.data
        guestsAdapter = GuestsAdapter(
            requireContext(),
            guestlist!!,
            text1,
            object : GuestsAdapter.onGuestclickListener {
                override fun sendData(guest: User) {
                    setAdapter(guest.name, guest.id, "etGuests")
                }
            })
        requireView().findViewById<RecyclerView>(R.id.guestSuggestionRv).adapter = guestsAdapter
        requireView().findViewById<RecyclerView>(R.id.guestSuggestionRv).layoutManager = LinearLayoutManager(requireActivity())
    }

    /**
     * Names already present are skipped, and "edit" itself is never added here; a new guest goes
     * in ahead of the "edit"/"one" pair by removing the pair, adding the guest and re-adding the
     * pair. E.g. [A, edit]/[12, one] plus B with id 34 gives [A, B, edit]/[12, 34, one].
     */
    fun setAdapter(name: String, guestId: Int, from: String) {


        if(from == "etGuests"){
            requireView().findViewById<CustomEditText>(R.id.etGuests).text.clear()
        }
        if (!guestlist2.contains(name)) {
            if (name != "edit") {
                guestlist2.remove("edit")
                guestIdList.remove("one")
                guestlist2.add(name)
                guestIdList.add(guestId.toString() + "")
                guestlist2.add("edit")
                guestIdList.add("one")
            }

        }

        setLinearLayout()
    }

    /**
     * Builds a fresh chip adapter over the same two lists on each call; its callbacks route typed
     * text to the search, a removed chip's name and id out of both lists, a pick to setAdapter,
     * and a delete to clickListener, each ending in a redraw.
     */
    private fun setLinearLayout() {

        Log.d("TAG", "setAdapter: " + guestIdList.joinToString(","))
        guestsAdapter3 = GuestsAdapter3(
            requireContext(),
            guestlist2,
            guestIdList,
            object : GuestsAdapter3.onDeleteGuestclickListener {
                override fun sentEditData(editText: EditText, editable: Editable) {
                    initSearching(editText, editable)
                }

                override fun sentData(name: String, id: String) {

                    // Removes by value from each list separately, so the pair stays aligned only
                    // while names and ids are unique.
                    guestlist2.remove(name)
                    guestIdList.remove(id)
                    setLinearLayout()
                }

                override fun addData(name: String, id: String) {
                    setAdapter(name, id.toInt(),"etGuests")
                }

                override fun deleteChip() {
                    clickListener()
                }
            })
        tv_recycler.adapter = guestsAdapter3

        // A flexbox manager lays the chips left to right and wraps them onto new rows.
        val layoutManager = FlexboxLayoutManager(requireContext())
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        tv_recycler.layoutManager = layoutManager

        // Scrolls to the bottom after each redraw so the chip field stays on screen.
        requireView().findViewById<NestedScrollView>(R.id.nestedScroll).fullScroll(View.FOCUS_DOWN);

    }

    /**
     * Parses both times of day in "hh:mm aa" and takes the absolute gap, so the order of the
     * arguments does not matter; 09:30 AM and 11:15 AM give 6,300,000 ms, written as "1:45:0" and
     * reformatted to "01:45:00".
     */
    private fun timeDifference(date1s: String, date2s: String): String {
        val pattern = "hh:mm aa"

        val simpleDateFormat = SimpleDateFormat(pattern)
        val date1 = simpleDateFormat.parse(date1s)
        val date2 = simpleDateFormat.parse(date2s)

        Log.d("===============", "$date1s, $date2s &&&& $date1, $date2 ")
        val difference: Long = Math.abs(date2!!.time - date1!!.time)
        val differenceDates = difference / (60 * 60 * 1000)

        return DateTimeConverter.convert(context, "H:m:s", "HH:mm:ss", "$differenceDates:${difference / (60 * 1000) % 60}:${difference / 1000 % 60}", null)
    }

    /**
     * Parses the server's "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns
     * whole hours until that moment, truncated; a start 90 minutes ahead gives 1.
     */
    private fun differenceFromCurrentDateTime(date1s: String): Int {
        val pattern = "yyyy-MM-dd HH:mm:ss"

        val simpleDateFormat = SimpleDateFormat(pattern)
        val date1 = simpleDateFormat.parse(date1s)

        //get the current date
        val today = Date()

        Log.d("===============", "$date1s, $today &&&& $date1, $today ")
        val difference: Long
        // A start time that is now or already past returns 0, which the caller treats as under 24
        // hours.
        if(date1!!.after(today)){
            difference = Math.abs(today.time - date1.time)
        }else{
            return 0
        }
        val differenceDates = (difference / (60 * 60 * 1000)).toInt()

        return differenceDates

    }
}
