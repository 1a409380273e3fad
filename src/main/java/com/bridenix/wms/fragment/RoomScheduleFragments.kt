/*
 * Runs a step-by-step booking form: pick a room at the current site, then a date, a start time and
 * an end time, then hand the picks to a booking summary screen. Each step is a row that toggles an
 * ExpandableLayout sheet. Opening the date, start or end sheet collapses the other two, and each
 * step shows a toast instead of opening until the step before it has a pick. Server replies come
 * back through ConnectToRetrofit into callBackFunction, where an action string ("meetingrooms",
 * "availableDates", "startTimes", "availableEndTimes") chooses how the JSON is parsed. The chosen
 * date and times live in Navigator's shared fields, and picking a room or a date clears the picks
 * that follow it.
 */
package com.bridenix.wms.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.activities.MeetingRoomBookingSummaryActivity
import com.bridenix.wms.adapters.MeetingRoomListingAdapter
import com.bridenix.wms.adapters.SelectEndTimeAdapter
import com.bridenix.wms.adapters.SelectStartTimeAdapter
import com.bridenix.wms.models.AvailableEndTimeModel
import com.bridenix.wms.models.AvailableRoomsListModels
import com.bridenix.wms.models.Data
import com.bridenix.wms.models.UnavailableDatesModel.UnavailableModels
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.util.makeInVisible
import com.bridenix.wms.util.makeVisible
import com.google.gson.Gson
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_room_schedule_fragments.*
import kotlinx.android.synthetic.main.fragment_room_schedule_fragments.view.*

import net.cachapa.expandablelayout.ExpandableLayout

import org.json.JSONObject
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter

/**
 * Holds every pick and UI flag of the form; availableRoom is passed unchanged to
 * MeetingRoomListingAdapter.
 */
class RoomScheduleFragments(var availableRoom: Boolean = false) : Fragment(), CallBackListener {
    /**
     * End-time adapter, assigned in initEndTimeRecyclerView. onResume, updateAdapterForDate and
     * the room listener dereference it with !!, so that init must run first, as it does in
     * onActivityCreated.
     */
    var adapter : SelectEndTimeAdapter? = null
    var startTimeAdapter : SelectStartTimeAdapter? = null
    /**
     * Room chosen in the list, null until the first pick. Its id goes into every date and time
     * request; with no room chosen, selectDatas?.id.toString() yields the string "null", and that
     * is what is sent.
     */
    var selectDatas: Data? = null
    /**
     * Time strings from the latest "startTimes" reply, in server order, and the list given to the
     * start adapter. Room, date and resume resets clear it.
     */
    val startTimeArray = arrayListOf<String>()
    /**
     * Same for "availableEndTimes"; the end adapter is not given this list, only the models built
     * from it.
     */
    val endTimeArray = arrayListOf<String>()
    /**
     * Set true only before switching to AvailableLocationFragment and false before opening the
     * booking summary. onResume resets every pick only when it is true, then sets it false.
     */
    var dontDestroy = false
    /**
     * Room list adapter, replaced by a new instance on every "meetingrooms" reply.
     */
    var adapters: MeetingRoomListingAdapter? = null
    /**
     * Rooms from the last "meetingrooms" reply, each copied with roomcheckboxstatus "no";
     * initPickMeetingRoomRecyclerView dereferences it with !!.
     */
    var list: List<Data>? = null
    /**
     * Becomes true once a room is picked. While it is false, the date row answers with a "Select
     * Room" toast. It also decides whether the details panel reopens when the room row collapses
     * the list.
     */
    var roomSelectedShowDetails = false
    /**
     * When true, opening the start sheet refetches start times and clears this flag. A room or
     * date pick sets it again, so reopening the sheet with the same date reuses the last list.
     */
    var startdateValueChanged = true
    /**
     * End-time counterpart of the flag above. It starts false, but the end sheet cannot open
     * before a start time exists, and picking a start time sets it.
     */
    var endTimedateValueChanged = false
    /**
     * Models handed to the adapters; each is built as a new list on every matching reply.
     */
    var startTimesModelList : ArrayList<AvailableEndTimeModel>? = null
    var endTimesModelList : ArrayList<AvailableEndTimeModel>? = null
    /**
     * False after a "meetingrooms" reply with no rooms; the room row then shows a toast instead of
     * toggling the list.
     */
    var recordFound = true
    /**
     * Read by the "meetingrooms" handler to choose whether the room list opens expanded.
     */
    var roomopening = true
    private val selectedDates = mutableSetOf<LocalDate>()
    /**
     * Captured once per fragment instance; the calendar gives this date its own style.
     */
    private val today = LocalDate.now()
    /**
     * Day highlighted in the calendar; null when nothing is picked or when the picked day was
     * tapped again.
     */
    private var selectedDate: LocalDate? = null
    /**
     * Dates from the last successful "availableDates" reply. They are compared with
     * LocalDate.toString(), so an entry only matches in ISO yyyy-MM-dd form.
     */
    var unavailable_dates : List<String>? = null
    private val monthTitleFormatter = DateTimeFormatter.ofPattern("MMMM")
    /**
     * Full month name with no year, used for the scrolling calendar title.
     */
    private val titleSameYearFormatter = DateTimeFormatter.ofPattern("MMMM")
    private val titleFormatter = DateTimeFormatter.ofPattern("MMM yyyy")
    /**
     * Abbreviated month, two-digit day and year, shown with the weekday on the date row.
     */
    private val selectionFormatter = DateTimeFormatter.ofPattern("MMM dd, yyyy")
    /**
     * dateHide, startTimeHide and endTimeHide are true while the code has the calendar, start or
     * end sheet expanded with its arrow turned to 180 degrees. The toggles read them to decide
     * whether to close or open.
     */
    var dateHide = false
    var startTimeHide = false
    var endTimeHide = false
    /**
     * True while the room list is expanded, which is the state it starts in; the room row flips
     * it.
     */
    var meetingroomHide = true
    /**
     * One-shot flag: the first date-row tap after creation, or after a resume reset, fetches
     * unavailable dates and clears it.
     */
    var unavailableDates = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Only inflates; views are looked up in onActivityCreated, once the fragment's view
        // exists.
        return inflater.inflate(R.layout.fragment_room_schedule_fragments, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both time adapters are created before the room request goes out, so the adapter!! uses
        // in callbacks and resets find them set.
        initStartTimeRecyclerView()
        initEndTimeRecyclerView()
        // Builds "COUNTRY, SITE" from the site chosen in MeetingRoomsFragment; a missing site or
        // name prints as null in the label.
        view!!.tvSelectedSite.setText(MeetingRoomsFragment.passAddressValue?.country_name?.toUpperCase()+", "+MeetingRoomsFragment.passAddressValue?.site_name?.toUpperCase())
        initClickListener()
        // Requests the room list for the site; the reply is handled under "meetingrooms" in
        // callBackFunction.
        callService()
    }
    private fun callService() {
        // Sends the saved device token as a bearer token, plus the site id; the last two arguments
        // are passed empty.
        val call = APIConfig().getApiClientPost().getMeetingRooms("Bearer " + CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!,MeetingRoomsFragment.passAddressValue?.id.toString(),"","")
        ConnectToRetrofit(this,requireActivity(),call, "meetingrooms",
                true)
    }

    override fun onResume() {
        super.onResume()
        (activity as HomePageActivity).changeBackArrowICON()
        if(dontDestroy==true){
            // Returns the form to its first step: room list expanded, every other sheet closed,
            // all arrows at 0 degrees, and the date and time picks cleared with both refetch flags
            // set. The room in selectDatas and the row labels keep their old values.
            unavailableDates=true
            startdateValueChanged =true
            endTimedateValueChanged =true
            roomSelectedShowDetails = false

            Navigator.startTimeValue=""
            Navigator.selectedDateValue=""
            startTimeArray.clear()
            endTimeArray.clear()
            startTimeAdapter?.restoreValues()
            adapter!!.restoreValues()
            Navigator.endTimeValue=""
            view!!.findViewById<ExpandableLayout>(R.id.expandableSelectedMeetingRoomDetails).setExpanded(false, true)
            view!!.findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).setExpanded(true, true)
            view!!.findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).setExpanded(false, true)
            view!!.findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet).setExpanded(false, true)
            view!!.findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet).setExpanded(false, true)
            dateHide=false
            startTimeHide=false
            endTimeHide=false
            roomopening=true
            view!!.startDateDownArrow.animate().rotation(0f).start()
            view!!.downArrowStartTime.animate().rotation(0f).start()
            view!!.endTimeDownArrow.animate().rotation(0f).start()
            dontDestroy=false
        }
    }
    private fun serviceUnavailableDates() {
        // Asks for the room's unavailable dates starting from today, formatted yyyy/MM/dd. The
        // time requests send the date in ISO form instead. The reply goes to "availableDates".
        val call = APIConfig().getApiClientPost().getUnavailableLocationsDates("Bearer " + CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!,selectDatas?.id.toString(), SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().getTime()),MeetingRoomsFragment.passAddressValue?.id.toString())
        ConnectToRetrofit(this,requireActivity(),call, "availableDates",
                true)
    }
    private fun initClickListener(){

        // One tap can issue up to three unavailable-date requests: the one-shot request and the
        // opening request inside selectDateChoosenFunctionality, plus this one. Each reply
        // rebuilds the calendar. This request is sent even when no room is picked and the toast is
        // shown.
        rlDateSet.setOnClickListener {
            selectDateChoosenFunctionality()
            serviceUnavailableDates()
        }
        rlStartTimeSet.setOnClickListener {
            startTimeChoosenFunctionality()
        }
        fetchSiteRl.setOnClickListener {
            // Leaving for the site list marks the form for reset, which onResume carries out on
            // return.
            dontDestroy = true
            (activity as HomePageActivity).changeFragment(AvailableLocationFragment(), "availablelocation")
        }
        rlEndTimeSet.setOnClickListener {
            openEndTimeDate()
        }
        btnConfirmAvailableRooms.setOnClickListener {
            // Only the end time is checked, because the end row opens only after a start time and
            // the start row only after a date.
            if(Navigator.endTimeValue.length>0) {
                dontDestroy = false
                var intent = Intent(requireActivity(), MeetingRoomBookingSummaryActivity::class.java)
                intent.putExtra("booking_name", selectDatas?.room_title)
                intent.putExtra("meeting_room_id", selectDatas?.id.toString())
                intent.putExtra("from_time", Navigator.startTimeValue)
                intent.putExtra("to_time", Navigator.endTimeValue)
                intent.putExtra("selectDateValue", Navigator.selectedDateValue)
                intent.putExtra("cph", selectDatas?.credits_per_hour)
                (context as Activity).startActivityForResult(intent,1012)
            }else{
                CommonMethods.showToastIn(requireContext(),"Please select end time")
            }
        }
        pickaMeetingRoomRl.setOnClickListener {
            // Toggles the room list. When the list collapses, the details panel reopens only if a
            // room was picked. In every case, including the toast when the site has no rooms, the
            // calendar is closed afterwards.
            if(recordFound == true){
                if(meetingroomHide==true){
                    if(roomSelectedShowDetails==true){
                        view!!.findViewById<ExpandableLayout>(R.id.expandableSelectedMeetingRoomDetails).setExpanded(true, true)
                    }else {
                        view!!.findViewById<ExpandableLayout>(R.id.expandableSelectedMeetingRoomDetails).setExpanded(false, true)
                    }
                    meetingroomHide=false
                    view!!.findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).setExpanded(false, true)
                    view!!.pickAMeetingRoomDownArrow.animate().rotation(0f).start()
                }else {
                    meetingroomHide=true
                    view!!.findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).setExpanded(true, true)
                    view!!.pickAMeetingRoomDownArrow.animate().rotation(180f).start()
                    view!!.findViewById<ExpandableLayout>(R.id.expandableSelectedMeetingRoomDetails).setExpanded(false, true)
                }
            }else{
                CommonMethods.showToastIn(requireContext(),"Choose Another Location")
            }
            dateHide=false
            view!!.findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).setExpanded(false, true)
            view!!.startDateDownArrow.animate().rotation(0f).start()

        }
        startTimeBackTxtLl.setOnClickListener {
            // Back from the start sheet to the calendar: turns the arrows, reopens the calendar,
            // refetches unavailable dates and sets the header title.
            if(startTimeHide==true){
                view!!.downArrowStartTime.animate().rotation(0f).start()
                view!!.startDateDownArrow.animate().rotation(180f).start()
                startTimeHide=false
            }
            dateHide=true
            view!!.findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).setExpanded(true, true)
            serviceUnavailableDates()
            view!!.findViewById<TextView>(R.id.tvTitleSelectDateTimes).setText("Select date(s)")
        }
        endTimeBackTxtLl.setOnClickListener {
            // Back from the end sheet to the start sheet: closes the calendar if it is open,
            // collapses the end sheet, then expands the start sheet and sets the header title.
            if(dateHide==true){
                dateHide=false
                view!!.findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).setExpanded(false, true)
            }
            rlEndTimeSet.setBackgroundColor(requireContext().getColor(R.color.musk_green))
            if(endTimeHide==true){
                view!!.endTimeDownArrow.makeVisible()
                view!!.endTimeDownArrow.animate().rotation(0f).start()
                view!!.downArrowStartTime.animate().rotation(180f).start()
                endTimeHide=false
                view!!.findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet).setExpanded(false, true)
            }
            startTimeHide=true
            view!!.findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet).setExpanded(true, true)
            view!!.findViewById<TextView>(R.id.tvTitleSelectDateTimes).setText("Select a start time")
        }
        backCloseDateLl.setOnClickListener {
            // Closes the calendar; nothing happens if it is already closed.
            if(dateHide==true){
                dateHide=false
                view!!.findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).setExpanded(false, true)
                view!!.startDateDownArrow.animate().rotation(0f).start()
            }
        }
    }

        /**
         * Both the old and the new date are redrawn so the old highlight disappears.
         * updateAdapterForDate then clears the time picks and sets startdateValueChanged, so the
         * next call fetches fresh start times. With the calendar open and the start sheet closed,
         * as after a date-row tap, that call closes the calendar and opens the start sheet. If the
         * start sheet were already open, it would close it instead.
         */
        internal fun selectDate(date: LocalDate) {
            val oldDate = selectedDate
            selectedDate = date
            oldDate?.let { exThreeCalendar.notifyDateChanged(it) }
            exThreeCalendar.notifyDateChanged(date)
            updateAdapterForDate(date)
            startTimeChoosenFunctionality()
        }
    internal fun selectDateChoosenFunctionality() {
        // Toggles the calendar sheet once a room is picked. Opening it first closes the start and
        // end sheets if they are open, then requests unavailable dates. Closing only collapses the
        // sheet and turns the arrow back.
        if(roomSelectedShowDetails==true) {
            if (unavailableDates == true) {
                unavailableDates = false
                serviceUnavailableDates()
            }
            if (dateHide == true) {
                    dateHide=false
                view!!.startDateDownArrow.animate().rotation(0f).start()
                    view!!.findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).setExpanded(false, true)
                }else {
                    if (startTimeHide == true) {
                        startTimeHide=false
                        view!!.downArrowStartTime.animate().rotation(0f).start()
                        view!!.findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet).setExpanded(false, true)
                    }
                    if (endTimeHide == true) {
                        endTimeHide=false
                        view!!.endTimeDownArrow.animate().rotation(0f).start()
                        view!!.findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet).setExpanded(false, true)
                    }
                    dateHide=true
                    view!!.findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).setExpanded(true, true)
                    view!!.startDateDownArrow.animate().rotation(180f).start()
                    serviceUnavailableDates()

                }
        }else{
            CommonMethods.showToastIn(requireContext(),"Select Room")
        }
    }
    private fun startTimeChoosenFunctionality() {
        // Toggles the start sheet, gated on a chosen date. Example: pick a date, open the sheet,
        // close it and open it again. The first opening fetches because updateAdapterForDate set
        // startdateValueChanged; the second reuses the list because the flag was cleared.
        if(Navigator.selectedDateValue.length>0) {
            if (startTimeHide == true) {
                startTimeHide=false
                view!!.findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet).setExpanded(false, true)
                view!!.downArrowStartTime.animate().rotation(0f).start()
            }else{
                if (dateHide == true) {
                    dateHide=false
                    view!!.findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).setExpanded(false, true)
                    view!!.startDateDownArrow.animate().rotation(0f).start()
                }
                if (endTimeHide == true) {
                    view!!.endTimeDownArrow.animate().rotation(0f).start()
                    endTimeHide=false
                    view!!.findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet).setExpanded(false, true)
                }
                if (startdateValueChanged == true) {
                    startdateValueChanged=false
                    fetchUnavailableTimeService()
                }
                startTimeHide=true
                view!!.downArrowStartTime.animate().rotation(180f).start()
                view!!.findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet).setExpanded(true, true)

            }
        }else{
            CommonMethods.showToastIn(requireContext(),"Select date")
        }
    }
    private fun openEndTimeDate() {
        // Toggles the end sheet, gated on a chosen start time. It also runs right after a start
        // time is picked; that pick set endTimedateValueChanged, so this opening fetches end times
        // for the new start.
        if(Navigator.startTimeValue.length>0) {
            rlEndTimeSet.setBackgroundColor(requireContext().getColor(R.color.musk_green))
            view!!.endTimeDownArrow.makeVisible()

            if (endTimeHide == true) {
                view!!.endTimeDownArrow.animate().rotation(0f).start()
                endTimeHide=false
                view!!.findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet).setExpanded(false, true)
            }else {
                if (startTimeHide == true) {
                    startTimeHide=false
                    view!!.downArrowStartTime.animate().rotation(0f).start()
                    view!!.findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet).setExpanded(false, true)
                }
                if (dateHide == true) {
                    dateHide=false
                    view!!.startDateDownArrow.animate().rotation(0f).start()
                    view!!.findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).setExpanded(false, true)
                }
                if (endTimedateValueChanged == true) {
                    endTimedateValueChanged=false
                    fetchAvailableEndTimeService()
                }
                view!!.endTimeDownArrow.animate().rotation(180f).start()
                endTimeHide=true
                view!!.findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet).setExpanded(true, true)
                // Runs on every opening, whether or not a fetch was made, so the end adapter
                // always has the current start time.
                adapter!!.setStartTimeBackground(Navigator.startTimeValue)

            }
        }else{
            CommonMethods.showToastIn(requireContext(),"Select start time")
        }
    }
    private fun fetchUnavailableTimeService() {
        // Requests start times for the picked room, the ISO date in Navigator.selectedDateValue
        // and the site; the reply is handled under "startTimes".
        val call = APIConfig().getApiClientPost().getUnavailableStartTime("Bearer " + CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!,
                selectDatas?.id.toString(),
                Navigator.selectedDateValue,MeetingRoomsFragment.passAddressValue?.id.toString())
        ConnectToRetrofit(this,requireActivity(),call, "startTimes",
                true)
    }

    private fun fetchAvailableEndTimeService() {
        // Same as the start-time request plus the chosen start time; the reply is handled under
        // "availableEndTimes".
        val call = APIConfig().getApiClientPost().getAvailableEndTime("Bearer " + CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!,
                selectDatas?.id.toString(),
                Navigator.selectedDateValue,Navigator.startTimeValue,MeetingRoomsFragment.passAddressValue?.id.toString())
        ConnectToRetrofit(this,requireActivity(),call, "availableEndTimes",
                true)
    }
    private fun initStartTimeRecyclerView() {
        // Four-column grid of start times. Choosing one records it in Navigator, enables the end
        // row and opens the end sheet through openEndTimeDate. Any end time already stored in
        // Navigator is not cleared here.
        view!!.startTimeRv.apply {
            layoutManager = GridLayoutManager(requireContext(),4)
            startTimeAdapter = SelectStartTimeAdapter(requireContext(), startTimeArray, object : SelectStartTimeAdapter.StartTimeListener {
                override fun startTimeValue(value: String) {
                    view!!.findViewById<TextView>(R.id.setStartTime).setText("START: "+value)
                    view!!.endTimeDownArrow.makeVisible()
                    Navigator.startTimeValue = value
                    endTimedateValueChanged=true
                    view!!.rlEndTimeSet.setBackgroundColor(requireContext().getColor(R.color.musk_green))
                    openEndTimeDate()
                }

            })
            // Inside apply, `adapter` is the RecyclerView's own property. Only startTimeAdapter
            // holds the fragment's reference.
            adapter = startTimeAdapter
        }
    }
    private fun initEndTimeRecyclerView() {
        // Four-column grid of end times. Choosing one stores it in Navigator, which the confirm
        // button checks, and gives the button its active drawable. The adapter becomes both the
        // RecyclerView's adapter and the fragment's adapter field.
        view!!.endTimeRv.apply {
            layoutManager = GridLayoutManager(requireContext(),4)
            adapter = SelectEndTimeAdapter(requireContext(), object : SelectEndTimeAdapter.EndTimeListener {
                override fun endTimeValue(value: String) {
                    Navigator.endTimeValue = value
                    view!!.findViewById<TextView>(R.id.setENdTime).setText("END: "+value)
                    view!!.btnConfirmAvailableRooms.background = requireActivity().getDrawable(R.drawable.shape_login_button)
                }
            }).also { this@RoomScheduleFragments.adapter = it }
        }

    }
    fun initPickMeetingRoomRecyclerView() {
        // Builds a new room list adapter over list, which the "meetingrooms" handler assigns just
        // before calling this.
        view!!.pickAMeetingRoomDownArrow.animate().rotation(180f).start()
        view!!.pickaMeetingRoomRv.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapters = MeetingRoomListingAdapter(availableRoom,"","","roomschedule",requireContext(),list!!,object:MeetingRoomListingAdapter.SelectedRoomListener{
                override fun selectedRoomData(dataValue: Data, selected: Boolean, from: String) {
                    Log.d("Dev","Dfdsafbnj")
                    // Picking a room resets everything after it: the date, both time lists and
                    // picks, and the refetch flags. The start and end rows turn grey with hidden
                    // arrows until a date is chosen.
                    selectDatas = dataValue
                    setMeetingDetails()
                    startdateValueChanged = true
                    endTimedateValueChanged = true
                    roomSelectedShowDetails = true
                    Navigator.selectedDateValue = ""
                    view!!.setDate.setText("SELECT DATE")
                    startTimeArray.clear()
                    endTimeArray.clear()
                    Navigator.startTimeValue = ""
                    startTimeAdapter?.restoreValues()
                    this@RoomScheduleFragments.adapter!!.restoreValues()
                    view!!.btnConfirmAvailableRooms.background = requireActivity().getDrawable(R.drawable.btn_ashtone_grey_rounded)
                    Navigator.endTimeValue = ""
                    view!!.rlStartTimeSet.setBackgroundColor(requireContext().getColor(R.color.ashtone_greynew))
                    view!!.downArrowStartTime.makeInVisible()
                    view!!.rlEndTimeSet.setBackgroundColor(requireContext().getColor(R.color.ashtone_greynew))
                    view!!.endTimeDownArrow.makeInVisible()
                    view!!.setStartTime.setText("SELECT START TIME")
                    view!!.setENdTime.setText("SELECT END TIME")
                }
            }
            ) .also { adapter = it }
        }

    }
    fun setMeetingDetails(){
        // Replaces the room list with the chosen room's summary. Example: location "East", floor
        // 3, room 12 shows "East - Floor 3 Room 12"; a null part prints as null.
        view!!.findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).setExpanded(false, true)
        view!!.findViewById<ExpandableLayout>(R.id.expandableSelectedMeetingRoomDetails).setExpanded(true, true)
        view!!.findViewById<TextView>(R.id.tvAvailableRoomLocations).setText(selectDatas?.location+" - Floor "+selectDatas?.floor+" Room "+selectDatas?.room_number)
        view!!.findViewById<TextView>(R.id.tvNumberSeatsInRoom).setText(selectDatas?.capacity.toString()+" seats")
        // room_title is dereferenced with !!, so a room with a null title throws here; an empty
        // title shows the placeholder name.
        if(selectDatas?.room_title!!.length>0){
            view!!.findViewById<TextView>(R.id.tvAvailableRoomsName).setText(selectDatas?.room_title)
        }else{
            view!!.findViewById<TextView>(R.id.tvAvailableRoomsName).setText("Meeting Room Name")
        }
    }
    private fun setCustomCalendar(){
        // Sets the calendar to run from the current month through ten months ahead, with the first
        // weekday taken from CommonMethods.daysOfWeekFromLocale(). This runs on every
        // "availableDates" reply, calling setup again and reassigning the binders, so day cells
        // use the latest unavailable_dates.
        val daysOfWeek = CommonMethods.daysOfWeekFromLocale()
        val currentMonth = YearMonth.now()
        val startMonth = currentMonth.minusMonths(10)
        val endMonth = currentMonth.plusMonths(10)

        exThreeCalendar.setup(currentMonth, endMonth, daysOfWeek.first())
        exThreeCalendar.scrollToMonth(currentMonth)

        exThreeCalendar.dayBinder = object : DayBinder<DayViewContainer> {
            // Called only when a new container is needed.
            override fun create(view: View) = DayViewContainer(view)

            // Called every time we need to reuse a container.
            override fun bind(container: DayViewContainer, day: CalendarDay) {
                // Stored so the container's click handler knows which day it shows.
                container.day = day
                val textView = container.textView
                val dotView = container.exThreeDotView

                textView.text = day.date.dayOfMonth.toString()

                // Only days of the displayed month are drawn; days from neighbouring months are
                // hidden in the else branch.
                if (day.owner == DayOwner.THIS_MONTH) {
                    textView.makeVisible()

                    // Branch order matters. Today wins over the selected style, so picking today
                    // keeps the today look. Next comes the selected day, then unavailable or
                    // weekend days in grey, then every other day in black.
                    when {
                        day.date == today -> {
                            textView.setTextColor(activity!!.getColor(R.color.black))
                            textView.setBackgroundResource(R.drawable.btn_ashtone_grey_rounded)
                        }
                        day.date == selectedDate -> {
                            dotView.makeInVisible()
                            textView.setTextColor(activity!!.getColor(R.color.musk_green))
                            textView.setBackgroundResource(R.drawable.creamgoldsolid_rounded)
                        }
                        // Weekends are greyed even with an empty or missing list.
                        unavailable_dates != null && unavailable_dates!!.size >0 || day.date.dayOfWeek == DayOfWeek.SATURDAY || day.date.dayOfWeek == DayOfWeek.SUNDAY -> {

                            // A weekday is greyed only if its ISO string is in unavailable_dates.
                            // The upper-cased weekday name check catches Saturday and Sunday
                            // whatever the list holds.
                            if( unavailable_dates?.contains(day.date.toString()) == true || day.date.dayOfWeek.toString().toUpperCase()=="SATURDAY" || day.date.dayOfWeek.toString().toUpperCase()=="SUNDAY"){
                                dotView.makeInVisible()
                                textView.setTextColor(activity!!.getColor(R.color.ashtone_grey))
                                textView.background = null
                            }else {
                                textView.setTextColor(activity!!.getColor(R.color.black))
                                dotView.makeInVisible()
                                textView.background = null
                            }
                        }
                        else -> {
                            textView.setTextColor(activity!!.getColor(R.color.black))
                            dotView.makeInVisible()
                            textView.background = null
                        }
                    }
                } else {
                    dotView.makeInVisible()
                    textView.makeInVisible()
                }
            }
        }
        // The title shows only the month name of the month scrolled into view.
        exThreeCalendar.monthScrollListener = { month ->
            tvMonthYear.text = titleSameYearFormatter.format(month.yearMonth)
        }
        exThreeCalendar.monthHeaderBinder = object :
                MonthHeaderFooterBinder<MonthViewContainer> {
            override fun create(view: View) = MonthViewContainer(view)
            override fun bind(container: MonthViewContainer, month: CalendarMonth) {
                // Setup each header day text if we have not done that already.
                if (container.legendLayout.tag == null) {
                    container.legendLayout.tag = month.yearMonth
                    // Each child is cast to TextView and labelled from daysOfWeek by index, so
                    // legendLayout must hold only TextViews and no more of them than daysOfWeek
                    // has entries. The label is the first letter of the enum name; for example,
                    // MONDAY gives M.
                    container.legendLayout.children.map { it as TextView }
                            .forEachIndexed { index, tv ->
                                tv.text = daysOfWeek[index].name.first().toString()
                                tv.setTextColor(activity!!.getColor(R.color.musk_green))
                            }
                }
            }
        }
    }
    /**
     * Holds one day cell's views; bind sets day before the cell is shown, so taps always find it
     * set.
     */
    inner class DayViewContainer(view: View) : ViewContainer(view) {
        lateinit var day: CalendarDay
        /**
         * Reference to the enclosing fragment, reachable from anything that is handed this
         * container.
         */
        val fragment = this@RoomScheduleFragments
        val textView = view.findViewById<TextView>(R.id.exThreeDayText)
        val exThreeDotView = view.findViewById<View>(R.id.exThreeDotView)
        init {
            // Tapping the selected day clears the selection, any other available weekday of this month selects it
            view.setOnClickListener {
                val date = day.date
                if (day.owner != DayOwner.THIS_MONTH) {
                    return@setOnClickListener
                }
                // Deselecting clears only the calendar highlight; Navigator.selectedDateValue and
                // the date row text keep the earlier pick.
                if (date == selectedDate) {
                    selectedDate = null
                    selectedDates.remove(date)
                    exThreeCalendar.notifyDateChanged(date)
                } else {
                    // Selects the day only if it is not unavailable or a weekend.
                    DayViewClickListener(this).onClick(it)
                }
            }
        }
    }
    /**
     * Header holder; legendLayout carries the weekday letters, set once per container in
     * monthHeaderBinder.
     */
    inner class MonthViewContainer(view: View) : ViewContainer(view) {
        val legendLayout = view.findViewById<LinearLayout>(R.id.legendLayout)
    }
    private fun updateAdapterForDate(date: LocalDate) {
        // Records the picked date and clears the picks after it. The row label is the upper-cased
        // weekday, two spaces, then the upper-cased selectionFormatter text. Navigator gets the
        // ISO form from LocalDate.toString(), which the time requests send. The start row takes
        // the active colour with its arrow shown, and the end row goes grey until a start time is
        // chosen.
        var dayOfaWeek: DayOfWeek = date.getDayOfWeek()
        view!!.findViewById<TextView>(R.id.setDate).setText(dayOfaWeek.toString().toUpperCase()+",  "+selectionFormatter.format(date).toUpperCase())

        Navigator.selectedDateValue = date.toString()
        startdateValueChanged = true
        endTimedateValueChanged = true
        startTimeArray.clear()
        endTimeArray.clear()
        Navigator.startTimeValue = ""
        startTimeAdapter?.restoreValues()
        adapter!!.restoreValues()
        view!!.btnConfirmAvailableRooms.background = requireActivity().getDrawable(R.drawable.btn_ashtone_grey_rounded)
        Navigator.endTimeValue = ""
        view!!.rlStartTimeSet.setBackgroundColor(requireContext().getColor(R.color.musk_green))

        view!!.downArrowStartTime.makeVisible()
        view!!.rlEndTimeSet.setBackgroundColor(requireContext().getColor(R.color.ashtone_greynew))
        view!!.findViewById<TextView>(R.id.setStartTime).setText("SELECT START TIME")
        view!!.findViewById<TextView>(R.id.setENdTime).setText("SELECT END TIME")

    }
    /**
     * Single entry point for every ConnectToRetrofit reply in this fragment; action names the
     * request, and each branch parses result itself.
     */
    override fun callBackFunction(result: String, action: String) {
        Log.d("Dev","ajhlkhfas"+result)
        Log.d("UnavailableDate","hiis "+result)
        // Every time in all_times is offered. A time listed in unavailable_times is marked "no"
        // and the rest "yes". Example: all_times [09:00, 09:30] with unavailable [09:30] gives
        // yes, no. A missing or non-success status leaves the list empty, and the adapter still
        // receives that empty list.
        if(action == "startTimes") {
            Log.d("UnavailableTime","Times "+result)
            startTimesModelList = ArrayList<AvailableEndTimeModel>()
            startTimeArray.clear()
            var jsonObject = JSONObject(result)
            if(jsonObject.has("status")) {
                if (jsonObject.getString("status").equals("success")) {
                    // getJSONArray throws if the key is absent, so a success reply must carry both
                    // arrays.
                    var unavailable_times = jsonObject.getJSONArray("unavailable_times")
                    var all_times = jsonObject.getJSONArray("all_times")

                    if (all_times != null && all_times.length() > 0) {
                        for (i in 0..all_times.length() - 1) {
                            startTimeArray?.add(all_times.getString(i))
                        }
                        if (unavailable_times != null && unavailable_times.length() > 0) {
                            for (i in 0..startTimeArray.size - 1) {
                                var notFound = true
                                for (j in 0..unavailable_times.length() - 1) {
                                    // get returns the raw JSON value, so only string entries with
                                    // exactly the all_times text match.
                                    if(unavailable_times.get(j).equals(startTimeArray.get(i))){
                                        notFound = false
                                        break
                                    }
                                }
                                if(notFound==false){
                                    var availableTimes = AvailableEndTimeModel("no",startTimeArray.get(i))
                                    startTimesModelList?.add(availableTimes)
                                }else{
                                    var availableTimes = AvailableEndTimeModel("yes",startTimeArray.get(i))
                                    startTimesModelList?.add(availableTimes)
                                }
                            }
                        }else{
                            for (i in 0..startTimeArray.size - 1) {
                                var availableTimes = AvailableEndTimeModel("yes",startTimeArray.get(i))
                                startTimesModelList?.add(availableTimes)
                            }
                        }
                    }
                }
            }
            startTimeAdapter?.updateRecyclerViews(startTimesModelList!!)
            Log.d("availableEndTimes","EndTimes "+result)
        }
        if(action == "availableEndTimes") {
            // As with start times, a missing or non-success status hands the adapter an empty
            // list.
            endTimesModelList = ArrayList<AvailableEndTimeModel>()

            endTimeArray.clear()
            var jsonObject = JSONObject(result)
            if(jsonObject.has("status")) {
                if (jsonObject.getString("status").equals("success")) {
                    var available_end_times = jsonObject.getJSONArray("available_end_times")
                    var all_times = jsonObject.getJSONArray("all_times")

                    if (all_times != null && all_times.length() > 0) {
                        for (i in 0..all_times.length() - 1) {
                            endTimeArray?.add(all_times.getString(i))
                        }
                        // The opposite of start times: a time is "yes" only if listed. Example:
                        // all_times [10:00, 10:30, 11:00] with available [10:30, 11:00] gives no,
                        // yes, yes. An empty available list marks every time "no".
                        if (available_end_times != null && available_end_times.length() > 0) {
                            for (i in 0..endTimeArray.size - 1) {
                                var found = false
                                for (j in 0..available_end_times.length() - 1) {
                                    if(available_end_times.get(j).equals(endTimeArray.get(i))){
                                        found = true
                                        break
                                    }
                                }
                                if(found==true){
                                    var availableTimes = AvailableEndTimeModel("yes",endTimeArray.get(i))
                                    endTimesModelList?.add(availableTimes)
                                }else{
                                    var availableTimes = AvailableEndTimeModel("no",endTimeArray.get(i))
                                    endTimesModelList?.add(availableTimes)
                                }
                            }
                        }else{
                            // No end time is available, so every one is "no".
                            for (i in 0..endTimeArray.size - 1) {
                                var availableTimes = AvailableEndTimeModel("no",endTimeArray.get(i))
                                endTimesModelList?.add(availableTimes)
                            }
                        }

                    }
                }
            }
            adapter?.updateRecyclerViews(endTimesModelList!!)
            Log.d("availableEndTimes","EndTimes "+result)
        }
        if (action == "meetingrooms") {
            // A reply without a data key changes nothing. An empty data array makes the room row
            // show NO RECORD FOUND, and recordFound then blocks the row.
            var jsonObject = JSONObject(result)
            if (jsonObject.has("data")) {
                val data = Gson().fromJson(result, AvailableRoomsListModels::class.java)
                if (data?.data != null && data?.data.size>0) {
                    view!!.pickAMeetingRoomDownArrow.makeVisible()
                    recordFound=true
                    // Chooses whether the room list opens expanded when the list arrives.
                    if(roomopening == true) {
                        view!!.findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).setExpanded(true, true)
                    }else{
                        view!!.findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).setExpanded(false, true)
                        roomopening=true
                    }
                    view!!.findViewById<TextView>(R.id.tvPickaMeetingRoom).setText("PICK A SPACE")
                    var datalist = ArrayList<Data>()

                    // Each room is copied field by field into a new Data with roomcheckboxstatus
                    // "no", so no room starts ticked in the list.
                    for (i in 0..data.data.size - 1) {
                        var capacity = data.data.get(i).capacity
                        var created_at = data.data.get(i).created_at
                        var credits_per_hour = data.data.get(i).credits_per_hour
                        var deleted_at = data.data.get(i).deleted_at
                        var roomcheckboxstatus = "no"
                        var floor = data.data.get(i).floor
                        var facilities = data.data.get(i).facilities
                        var id = data.data.get(i).id
                        var image = data.data.get(i).image
                        var location = data.data.get(i).location
                        var room_number = data.data.get(i).room_number
                        var room_title = data.data.get(i).room_title
                        var site_id = data.data.get(i).site_id
                        var status = data.data.get(i).status
                        var updated_at = data.data.get(i).updated_at
                        var site = data.data.get(i).site
                        var rate = data.data.get(i).rate

                        var data1 = Data(capacity, created_at, credits_per_hour, deleted_at, roomcheckboxstatus, floor, facilities, id, image, location, room_number, room_title, site_id, status, updated_at, site, rate)
                        datalist.add(data1)
                    }
                    list= datalist
                    initPickMeetingRoomRecyclerView()

                }else{
                    view!!.pickAMeetingRoomDownArrow.makeInVisible()
                    recordFound=false
                    view!!.findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).setExpanded(false, true)
                    view!!.findViewById<TextView>(R.id.tvPickaMeetingRoom).setText("NO RECORD FOUND")
                }
            }
        }
       if (action == "availableDates") {
            // Stores the dates only on success but rebuilds the calendar either way, so a failed
            // reply redraws with the previous list, or with none if no list ever arrived.
            var data = Gson().fromJson(result, UnavailableModels::class.java)
            if(data.status.equals("success")){
                unavailable_dates = data.unavailable_dates
            }
            setCustomCalendar()
        }
    }

}
