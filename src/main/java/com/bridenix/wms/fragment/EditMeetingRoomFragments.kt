/*
 * Lets the user change one part of an existing booking: the start time, the end time, the date,
 * or, in "location" mode, the room along with its date and times. The mode comes from the
 * constructor. onActivityCreated builds the two time grids, wires the click handlers, then hides
 * sections and starts requests according to the mode. Each request goes through ConnectToRetrofit
 * with an action tag, and callBackFunction uses that tag to rebuild the time lists, the room list
 * or the calendar. The chosen date, start time and end time live in Navigator's shared fields, and
 * the confirm buttons read them back and pass them to the EditedDateTimeValue listener. The hide
 * flags record which expandable sheet is open, so opening one sheet closes the others.
 */
package com.bridenix.wms.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.activities.MeetingRoomBookingSummaryActivity
import com.bridenix.wms.adapters.MeetingRoomListingAdapter
import com.bridenix.wms.adapters.SelectEndTimeAdapter
import com.bridenix.wms.adapters.SelectStartTimeAdapter
import com.bridenix.wms.models.AvailableEndTimeModel
import com.bridenix.wms.models.AvailableRoomsListModels
import com.bridenix.wms.models.Data
import com.bridenix.wms.models.MeetingRoomBookingModels.Booking
import com.bridenix.wms.models.UnavailableDatesModel.UnavailableModels
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.DateTimeConverter
import com.bridenix.wms.util.makeInVisible
import com.bridenix.wms.util.makeVisible
import com.bridenix.wms.util.Navigator
import com.google.gson.Gson
import com.kizitonwose.calendarview.CalendarView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import net.cachapa.expandablelayout.ExpandableLayout

import org.json.JSONObject
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter

/**
 * The model is the booking being edited. In "starttime" and "endtime" modes, date is parsed with
 * the pattern dd MMM yyyy. In "endtime" mode, time becomes the start time. from selects the mode:
 * "starttime", "endtime", "date" or "location". With any other value, no section is hidden and no
 * request is made when the fragment starts. listener receives the edited values when the user
 * confirms.
 */
class EditMeetingRoomFragments(var model: Booking
                                    , date: String
                                    , time: String
                                    , from: String
                                    ,var listener: EditedDateTimeValue
) : Fragment(), CallBackListener {

    /**
     * endTimeHide, startTimeHide and dateHide are true while the end-time sheet, start-time sheet
     * or calendar sheet is open, and that sheet's arrow is then rotated 180 degrees. Each open
     * method checks the other two flags and closes those sheets first.
     */
    var endTimeHide: Boolean = false
    var startTimeHide: Boolean = false
    var dateHide: Boolean = false
    /**
     * This is the end-time grid adapter, created in initEndTimeRecyclerView. Several methods
     * dereference it with !!, so they may only run after onActivityCreated has set up the grids.
     */
    var adapter: SelectEndTimeAdapter? = null
    var startTimeAdapter: SelectStartTimeAdapter? = null
    /**
     * The calendar opens only while this is true. It is set by "date" mode or by picking a room,
     * and cleared by the reset in onResume.
     */
    var roomSelectedShowDetails: Boolean = false
    /**
     * This is the day last picked in the calendar. The dayBinder compares each day against it to
     * draw the selection highlight.
     */
    private var selectedDate: LocalDate? = null
    /**
     * The view is inflated only once per instance; a later onCreateView returns the same view
     * again.
     */
    var rootView: View?= null
    /**
     * This holds the rooms from the latest non-empty "meetingrooms" response.
     * initPickMeetingRoomRecyclerView requires it to be non-null.
     */
    var list: List<Data>? = null
    /**
     * This is a copy of the room picked from the list, and it stays null until a pick is made.
     * setMeetingDetails and the "location" confirm read the address and title from it.
     */
    var selectDatas: Data? = null
    /**
     * These are the ISO date strings from the last successful "availableDates" response. A
     * response whose status is not success leaves the previous list in place.
     */
    var unavailable_dates: List<String>?=null
    /**
     * startTimeArray and endTimeArray hold the raw all_times strings from the last start-time and
     * end-time responses, in server order. They are cleared whenever the date changes.
     */
    val startTimeArray = ArrayList<String>()
    val endTimeArray = ArrayList<String>()
    /**
     * These are the start times reported unavailable, excluding those inside the booking's own
     * slot, in all_times order. The end-time filter treats the first entry as the earliest blocked
     * slot and the last as the latest.
     */
    val editUnavailableEndTimeArray = ArrayList<String>()
    /**
     * This is scratch space for the end-time filter. It is refilled for each comparison that needs
     * the unavailable times after the chosen start.
     */
    val tempTimeArray = ArrayList<String>()
    /**
     * While this is true, onResume clears every selection and collapses every sheet. Both confirm
     * buttons set it to false before handing the values back.
     */
    var dontDestroy: Boolean = false
    /**
     * mode, mdate and startTime are fixed copies of the constructor's from, date and time
     * arguments, assigned in init.
     */
    val mode: String
    val mdate: String
    val startTime: String
    /**
     * These are the lists handed to the time adapters. Each entry pairs a time with "yes"
     * (selectable) or "no". Both lists are rebuilt from scratch for every matching response.
     */
    var endTimesModelList: ArrayList<AvailableEndTimeModel>? = null
    var startTimesModelList: ArrayList<AvailableEndTimeModel>? = null
    /**
     * This decides whether a "meetingrooms" response expands the room list. Picking a room sets it
     * to false, so the next response keeps the list collapsed once and then sets it back to true.
     */
    var roomopening: Boolean = true
    /**
     * This is captured once when the fragment is built, and the dayBinder uses it to draw the
     * current-day style.
     */
    private val today = LocalDate.now()
    /**
     * This formats only the full month name for the title above the calendar.
     */
    private val titleSameYearFormatter = DateTimeFormatter.ofPattern("MMMM")
    /**
     * This gives a short month name, a two-digit day and a four-digit year. updateAdapterForDate
     * upper-cases the result for the date label.
     */
    private val selectionFormatter = DateTimeFormatter.ofPattern("MMM dd, yyyy")
    /**
     * startdateValueChanged and endTimedateValueChanged mark the start-time and end-time lists as
     * stale. The next time the matching sheet opens, it fetches again and clears the flag. A date
     * change sets both, and a start-time pick sets the end-time flag.
     */
    var startdateValueChanged = true
    var endTimedateValueChanged = false
    /**
     * This becomes false when the room request returns an empty list. Tapping the room header then
     * shows a toast instead of toggling the list.
     */
    var recordFound = true
    /**
     * This is true while the room list counts as open. The room header toggles it, and a room pick
     * or "date" mode sets it to false.
     */
    var meetingroomHide = true
    /**
     * When true, the next startDateChoosenFunctionality call requests unavailable dates and clears
     * the flag. onResume's reset sets it back to true.
     */
    var unavailableDates = true
    /**
     * This is the room id sent with the last start-time request, chosen in
     * fetchUnavailableTimeService.
     */
    var rId: String = ""

    init {
        this.mode = from
        this.mdate = date
        this.startTime = time

    }

    /**
     * Android recreates fragments through a no-argument constructor. An instance built this way
     * has an empty booking, no mode and a listener that does nothing.
     */
    constructor() : this(Booking(0, listOf(), 0, "", "", "", "", "", 0, 0, 0, "", "", "", "", "", ""), "", "", "", object : EditedDateTimeValue {
        override fun passStimeValues(date: String, startTime: String, endTime: String) {}
        override fun passEtimeValues(date: String, startTime: String, endTime: String) {}
        override fun passDateValues(date: String, startTime: String, endTime: String) {}
        override fun passAllValues(selectedRoomID: String, date: String, startTime: String, endTime: String, selectedAddress: String) {}
    })

    /**
     * This records the new day and redraws both the old and the new day so the highlight moves.
     * updateAdapterForDate then resets the times and stores the ISO date in Navigator. Because
     * that also sets startdateValueChanged, the start-time sheet opened next fetches the times for
     * the new day.
     */
    internal fun selectDate(date: LocalDate) {
        // The previous selection is read before it is overwritten, so its cell can be redrawn
        // without the highlight.
        val selectedDate =selectedDate
            this.selectedDate = date
            // On the first pick there is no previous day, so only the new day is redrawn.
            selectedDate?.let { requireView().findViewById<CalendarView>(R.id.exThreeCalendar).notifyDateChanged(it) }
            requireView().findViewById<CalendarView>(R.id.exThreeCalendar).notifyDateChanged(date)
            updateAdapterForDate(date)
        startTimeChoosenFunctionality()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The cached view is returned on every call, so the view state kept between calls stays on
     * screen.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_meeting_room_fragments, container, false)
        }
        return rootView
    }

    /**
     * The grids and click handlers must exist before the mode branch runs. The branch calls
     * updateAdapterForDate, which dereferences the end-time adapter with !!, and the open methods
     * change the sheets that the handlers also control.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initStartTimeRecyclerView()
        initEndTimeRecyclerView()
        initClickListener()
        // Each mode hides the sections the user must not change, then opens the section being
        // edited.
        when (mode) {
            "starttime" -> {
                val givenDateString = mdate
                // mdate must match this pattern, which uses the default locale's month
                // abbreviations; otherwise parse throws DateTimeParseException. Navigator's date
                // is set first in yyyy-MM-dd form, and updateAdapterForDate then writes the same
                // ISO value again through LocalDate.toString.
                val inputFormat = DateTimeFormatter.ofPattern("dd MMM yyyy")

                 val date = LocalDate.parse(givenDateString, inputFormat)
                Navigator.selectedDateValue = (DateTimeConverter.convert(context,"dd MMM yyyy","yyyy-MM-dd",mdate,null))
                updateAdapterForDate(date)
                // Only the start-time section is left visible. startTimeChoosenFunctionality opens
                // it and fetches times, because updateAdapterForDate has just set
                // startdateValueChanged.
                requireView().findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.pickaMeetingRoomRl).visibility = View.GONE
                requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlDateSet).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.startTimeBackTxtLl).visibility = View.GONE
                startTimeChoosenFunctionality()

            }
            "endtime" -> {
                val givenDateString = mdate
                val inputFormat = DateTimeFormatter.ofPattern("dd MMM yyyy")

                val date = LocalDate.parse(givenDateString, inputFormat)
                Navigator.selectedDateValue = (DateTimeConverter.convert(context,"dd MMM yyyy","yyyy-MM-dd",mdate,null))
                updateAdapterForDate(date)
                requireView().findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.pickaMeetingRoomRl).visibility = View.GONE
                requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlDateSet).visibility = View.GONE
                requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlStartTimeSet).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.endBackTxtLl).visibility = View.GONE
                // This must follow updateAdapterForDate, which clears Navigator.startTimeValue.
                // The end-time sheet refuses to open while that value is empty.
                Navigator.startTimeValue = startTime
                // The start-time response fills editUnavailableEndTimeArray, which the end-time
                // filter uses. The end-time request follows at once, so the filter sees that list
                // only if the start-time response was handled first.
                fetchUnavailableTimeService()
                endTimeChoosenFunctionality()

            }
            "date" -> {
                // Marking the room as chosen lets startDateChoosenFunctionality past its room
                // check. That call then opens the calendar and requests unavailable dates.
                roomSelectedShowDetails = true
                meetingroomHide = false
                makeVisible(requireView().findViewById<ImageView>(R.id.startDateDownArrow))
                requireView().findViewById<RelativeLayout>(R.id.rlDateSet).setBackgroundColor(requireContext().getColor(R.color.musk_green))
                requireView().findViewById<ImageView>(R.id.pickAMeetingRoomDownArrow).animate().rotation(0f).start()
                requireView().findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.pickaMeetingRoomRl).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.backCloseDateLl).visibility = View.GONE
                startDateChoosenFunctionality()

            }
            "location" ->{
              // Location mode starts with the room list for the booking's site. The date and time
              // steps follow once a room is picked.
              callService()
            }
        }
    }

    /**
     * This requests the rooms of the booking's site with two empty extra arguments. The response
     * comes back to callBackFunction under the tag "meetingrooms".
     */
    private fun callService() {
        var apiInterface = APIConfig().apiClientPost
        val bearerToken = CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!
        val call = apiInterface.getMeetingRooms(
            "Bearer $bearerToken",
            model.site_id.toString(),"",""
        )
        ConnectToRetrofit(this, requireActivity(), call, "meetingrooms", true)
    }

    override fun onResume() {
        // The cast throws ClassCastException if the host activity is not a HomePageActivity.
        super.onResume()
        (activity as HomePageActivity).changeBackArrowICON()
        // The reset puts the screen back to its first state: both time grids and the shared date
        // and times are emptied, the room list is expanded, every other sheet is collapsed, and
        // all arrows point down. Both list flags are set so the next openings fetch again.
        if(dontDestroy) {
            startdateValueChanged = true
            unavailableDates = true
            endTimedateValueChanged = true
            roomSelectedShowDetails = false
            Navigator.startTimeValue = ""
            Navigator.selectedDateValue = ""
            startTimeArray.clear()
            endTimeArray.clear()
            startTimeAdapter?.restoreValues()
            // initEndTimeRecyclerView has already run in onActivityCreated by this point, so the
            // !! holds.
            adapter!!.restoreValues()
            Navigator.endTimeValue = ""
            requireView().findViewById<ExpandableLayout>(R.id.expandableSelectedMeetingRoomDetails).setExpanded(
                false,
                animate = true
            )
            requireView().findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).setExpanded(true, animate = true)
            requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).setExpanded(false, animate = true)
            requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet).setExpanded(false, animate = true)
            requireView().findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet).setExpanded(false, animate = true)
            dateHide = false
            startTimeHide = false
            endTimeHide = false
            roomopening = true
            requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate().rotation(0f).start()
            requireView().findViewById<ImageView>(R.id.downArrowStartTime).animate().rotation(0f).start()
            requireView().findViewById<ImageView>(R.id.endTimeDownArrow).animate().rotation(0f).start()
        }
    }

    /**
     * This asks the server for the dates on which the room is unavailable. The "availableDates"
     * response stores them and rebuilds the whole calendar through setCustomCalendar.
     */
    private fun serviceUnavailableDates() {
        val bearerToken =CommonMethods.getSavedPreferences(requireActivity(),"device_token","")!!
        var apiInterface = APIConfig().apiClientPost
        // The query is anchored at the current day, formatted as yyyy/MM/dd. If no room has been
        // picked here, the room is the one fetchUnavailableTimeService uses.
        val call = apiInterface.getUnavailableLocationsDates(
            "Bearer $bearerToken",
            selectDatas?.id?.toString() ?: Navigator.roomId.ifEmpty { model.meeting_room_id.toString() },
            SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().time),
            model.site_id.toString()
        )
        ConnectToRetrofit(this, requireActivity(), call, "availableDates", true)
    }

    /**
     * All handlers call requireView, so this must run after the view is created, as
     * onActivityCreated ensures.
     */
    private fun initClickListener() {
        requireView().findViewById<RelativeLayout>(R.id.rlDateSet).setOnClickListener {
            startDateChoosenFunctionality()
            // This runs after startDateChoosenFunctionality, which may already have requested the
            // dates, so one tap can send more than one request.
            serviceUnavailableDates()

        }

        requireView().findViewById<RelativeLayout>(R.id.rlStartTimeSet).setOnClickListener {
            startTimeChoosenFunctionality()
        }

        requireView().findViewById<RelativeLayout>(R.id.rlEndTimeSet).setOnClickListener {
            endTimeChoosenFunctionality()

        }

        requireView().findViewById<Button>(R.id.btnConfirmAvailableRooms).setOnClickListener {
            // An end time is required. When one is set, the current mode picks which listener
            // method receives the shared date and times.
            if(Navigator.endTimeValue.length>0) {
                dontDestroy =false
                when (mode) {
                    "starttime" -> {
                        listener.passStimeValues(
                            Navigator.selectedDateValue,
                            Navigator.startTimeValue,
                            Navigator.endTimeValue
                        )
                    }
                    "endtime" -> {
                        listener.passEtimeValues(
                            Navigator.selectedDateValue,
                            Navigator.startTimeValue,
                            Navigator.endTimeValue
                        )
                    }
                    "date" -> {
                        listener.passDateValues(
                            Navigator.selectedDateValue,
                            Navigator.startTimeValue,
                            Navigator.endTimeValue
                        )
                    }
                    "location" -> {
                        // Only location mode reports a room, sending the picked room's id and a
                        // location, floor and room label.
                        listener.passAllValues(
                            "${selectDatas?.id}",
                            Navigator.selectedDateValue,
                            Navigator.startTimeValue,
                            Navigator.endTimeValue,
                            "${selectDatas?.location} - Floor ${selectDatas?.floor} Room ${selectDatas?.room_number}"
                        )
                    }
                }
                // The listener is called before the fragment leaves the back stack, so the caller
                // gets the values first.
                requireActivity().supportFragmentManager.popBackStack()
            }else{
                CommonMethods.showToastIn(requireContext(),"Please select end time")
            }
        }

        // This button reports values to the listener only in "starttime" mode. In any other mode,
        // it pops back without a callback once a start time is set.
        requireView().findViewById<Button>(R.id.btnConfirmStartTime).setOnClickListener {
            if(Navigator.startTimeValue.length>0) {
                dontDestroy =false
                when (mode) {
                    "starttime" -> {
                        listener.passStimeValues(
                            Navigator.selectedDateValue,
                            Navigator.startTimeValue,
                            Navigator.endTimeValue
                        )
                    }
                }
                requireActivity().supportFragmentManager.popBackStack()
            }else{
                CommonMethods.showToastIn(requireContext(),"Please select start time")
            }
        }


        // When rooms exist, this toggles between the room list and the selected room's details.
        // Closing the list shows the details only if a room has already been chosen. Opening the
        // list always hides the details. In both cases the calendar sheet is collapsed afterwards.
        requireView().findViewById<RelativeLayout>(R.id.pickaMeetingRoomRl).setOnClickListener {
            if(recordFound) {
                if (meetingroomHide) {
                    if (roomSelectedShowDetails) {
                        requireView().findViewById<ExpandableLayout>(R.id.expandableSelectedMeetingRoomDetails)
                            .setExpanded(true, animate = true)
                    } else {
                        requireView().findViewById<ExpandableLayout>(R.id.expandableSelectedMeetingRoomDetails)
                            .setExpanded(false, animate = true)
                    }
                    meetingroomHide = false
                    requireView().findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms)
                        .setExpanded(false, animate = true)
                    requireView().findViewById<ImageView>(R.id.pickAMeetingRoomDownArrow).animate()
                        .rotation(0f).start()
                } else {
                    meetingroomHide = true
                    requireView().findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms)
                        .setExpanded(true, animate = true)
                    requireView().findViewById<ImageView>(R.id.pickAMeetingRoomDownArrow).animate()
                        .rotation(180f).start()
                    requireView().findViewById<ExpandableLayout>(R.id.expandableSelectedMeetingRoomDetails)
                        .setExpanded(false, animate = true)
                }
            }else{
                CommonMethods.showToastIn(requireContext(),"Choose Another Location")
            }
            dateHide = false
            requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate().rotation(0f).start()
            requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).setExpanded(false, animate = true)
        }

        // This steps back from the start-time sheet to the calendar. It closes the start-time
        // sheet if open, opens the calendar, requests unavailable dates again and retitles the
        // header.
        requireView().findViewById<LinearLayout>(R.id.startTimeBackTxtLl).setOnClickListener {
            makeInVisible(requireView().findViewById<LinearLayout>(R.id.llEndDateTime))
            if (startTimeHide) {
                requireView().findViewById<ImageView>(R.id.downArrowStartTime).animate().rotation(0f).start()
                requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate().rotation(180f).start()
                startTimeHide = false
                requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet)
                    .setExpanded(false, animate = true)
            }
            dateHide = true
            requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).setExpanded(true, animate = true)
            serviceUnavailableDates()
            requireView().findViewById<TextView>(R.id.tvTitleSelectDateTimes).text = "Select date(s)"
        }

        // This steps back from the end-time sheet to the start-time sheet. It closes the calendar
        // and the end-time sheet if either is open, then opens the start-time sheet.
        requireView().findViewById<RelativeLayout>(R.id.endTimeBackTxtLl).setOnClickListener {
            if (dateHide) {
                dateHide = false
                requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).setExpanded(false, animate = true)
            }
            requireView().findViewById<RelativeLayout>(R.id.rlEndTimeSet).setBackgroundColor(requireContext().getColor(R.color.musk_green))
            if (endTimeHide) {
                makeVisible(requireView().findViewById<ImageView>(R.id.endTimeDownArrow))
                requireView().findViewById<ImageView>(R.id.endTimeDownArrow).animate().rotation(0f).start()
                requireView().findViewById<ImageView>(R.id.downArrowStartTime).animate().rotation(180f).start()
                makeInVisible(requireView().findViewById<LinearLayout>(R.id.llEndDateTime))
                endTimeHide = false
                requireView().findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet)
                    .setExpanded(false, animate = true)
            }
            makeInVisible(requireView().findViewById<LinearLayout>(R.id.llEndDateTime))
            startTimeHide = true
            requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet).setExpanded(true, animate = true)
            requireView().findViewById<TextView>(R.id.tvTitleSelectDateTimes).text = "Select a start time"

        }

        // This closes the calendar sheet if it is open; otherwise it only hides the end date-time
        // row.
        requireView().findViewById<LinearLayout>(R.id.backCloseDateLl).setOnClickListener {
            makeInVisible(requireView().findViewById<LinearLayout>(R.id.llEndDateTime))
            if (dateHide) {
                dateHide = false
                requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet).setExpanded(false, animate = true)
                requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate().rotation(0f).start()
            }
        }
    }

    /**
     * This toggles the end-time sheet, which needs a start time in Navigator first. Opening it
     * closes the start-time and calendar sheets and fetches end times only when
     * endTimedateValueChanged is set. It then passes the start time to the adapter's
     * setStartTimeBackground.
     */
    private fun endTimeChoosenFunctionality() {
        if(Navigator.startTimeValue.length>0) {
            requireView().findViewById<RelativeLayout>(R.id.rlEndTimeSet)
                .setBackgroundColor(requireContext().getColor(R.color.musk_green))
            makeVisible(requireView().findViewById<ImageView>(R.id.endTimeDownArrow))
            if (endTimeHide) {
                makeInVisible(requireView().findViewById(R.id.llEndDateTime))
                requireView().findViewById<ImageView>(R.id.endTimeDownArrow).animate().rotation(0f).start()
                endTimeHide = false
                requireView().findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet)
                    .setExpanded(false, animate = true)
            } else {
                if (startTimeHide) {
                    startTimeHide = false
                    requireView().findViewById<ImageView>(R.id.downArrowStartTime).animate()
                        .rotation(0f).start()
                    requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet)
                        .setExpanded(false, animate = true)
                }
                if (dateHide) {
                    dateHide = false
                    requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate()
                        .rotation(0f).start()
                    requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet)
                        .setExpanded(false, animate = true)
                }
                // The flag stops a repeat request when the sheet is reopened with the same start
                // time. A start-time pick or a date change sets it again.
                if(endTimedateValueChanged) {
                    endTimedateValueChanged = false
                    fetchAvailableEndTimeService()
                }
                makeVisible(requireView().findViewById(R.id.llEndDateTime))
                requireView().findViewById<ImageView>(R.id.endTimeDownArrow).animate()
                    .rotation(180f).start()
                endTimeHide = true
                requireView().findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet)
                    .setExpanded(true, animate = true)
                adapter!!.setStartTimeBackground(Navigator.startTimeValue)

            }
        }else{
            CommonMethods.showToastIn(requireContext(),"Select start time")
        }
    }

    /**
     * This toggles the start-time sheet, which needs a date in Navigator first. Opening it closes
     * the calendar and end-time sheets, and fetches unavailable start times only when
     * startdateValueChanged is set.
     */
    private fun startTimeChoosenFunctionality() {
        makeInVisible(requireView().findViewById<LinearLayout>(R.id.llEndDateTime))
        if(Navigator.selectedDateValue.length>0) {
            if (startTimeHide) {
                startTimeHide = false
                requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet)
                    .setExpanded(false, animate = true)
                requireView().findViewById<ImageView>(R.id.downArrowStartTime).animate()
                    .rotation(0f).start()
            } else {
                if (dateHide) {
                    dateHide = false
                    requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet)
                        .setExpanded(false, animate = true)
                    requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate()
                        .rotation(0f).start()
                }
                if (endTimeHide) {
                    requireView().findViewById<ImageView>(R.id.endTimeDownArrow).animate()
                        .rotation(0f).start()
                    endTimeHide = false
                    requireView().findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet)
                        .setExpanded(false, animate = true)
                }
                if(startdateValueChanged) {
                    startdateValueChanged = false
                    fetchUnavailableTimeService()
                }
                startTimeHide = true
                requireView().findViewById<ImageView>(R.id.downArrowStartTime).animate()
                    .rotation(180f).start()
                requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet)
                    .setExpanded(true, animate = true)
            }
        }else{
            CommonMethods.showToastIn(requireContext(), "Select date")
        }
    }

    /**
     * This toggles the calendar, which needs a chosen room first. Opening it closes both time
     * sheets and requests unavailable dates. When unavailableDates is still true, it sends an
     * extra request before the toggle.
     */
    private fun startDateChoosenFunctionality(){
        makeInVisible(requireView().findViewById<LinearLayout>(R.id.llEndDateTime))
        if(roomSelectedShowDetails) {
            if(unavailableDates) {
                unavailableDates = false
                serviceUnavailableDates()
            }
            if (dateHide) {
                dateHide = false
                requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate()
                    .rotation(0f).start()
                requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet)
                    .setExpanded(false, animate = true)
            } else {
                if (startTimeHide) {
                    startTimeHide = false
                    requireView().findViewById<ImageView>(R.id.downArrowStartTime).animate()
                        .rotation(0f).start()
                    requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet)
                        .setExpanded(false, animate = true)
                }
                if (endTimeHide) {
                    endTimeHide = false
                    requireView().findViewById<ImageView>(R.id.endTimeDownArrow).animate()
                        .rotation(0f).start()
                    requireView().findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet)
                        .setExpanded(false, animate = true)
                }
                dateHide = true
                requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet)
                    .setExpanded(true, animate = true)
                serviceUnavailableDates()
                requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate()
                    .rotation(180f).start()
            }

        }else{
            CommonMethods.showToastIn(requireContext(),"Select Room")
        }
    }

    /**
     * This picks the room to query. If Navigator has no room id, or its id equals the booking's
     * room, the booking's own room is used. For example, Navigator.roomId "" gives
     * model.meeting_room_id, while a different picked id such as "7" is used as is. The date is
     * the ISO value in Navigator, and the response tag is "startTimes".
     */
    private fun fetchUnavailableTimeService() {
        rId = if (Navigator.roomId == "" || Navigator.roomId == model.meeting_room_id.toString()) {
            model.meeting_room_id.toString()
        } else {
            Navigator.roomId
        }
        val bearerToken = CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!
        var apiInterface = APIConfig().apiClientPost
        val call = apiInterface.getUnavailableStartTime(
            "Bearer $bearerToken",
            rId,
            Navigator.selectedDateValue,model.site_id.toString()
        )
        ConnectToRetrofit(this, requireActivity(), call, "startTimes", true)
    }

    /**
     * The end times are requested for the Navigator date and start time, passing an empty string
     * where the start-time request passes the room id. The response tag is "availableEndTimes".
     */
    private fun fetchAvailableEndTimeService() {
        val bearerToken = CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!
        var apiInterface = APIConfig().apiClientPost
        val call = apiInterface.getAvailableEndTime(
            "Bearer $bearerToken",
            "",
            Navigator.selectedDateValue,
            Navigator.startTimeValue,model.site_id.toString()
        )
        ConnectToRetrofit(this, requireActivity(), call, "availableEndTimes", true)
    }

    /**
     * This sets up a four-column grid. Picking a start time stores it in Navigator, marks the end
     * times as stale and opens the end-time sheet at once, which triggers the end-time request.
     */
    private fun initStartTimeRecyclerView() {


        requireView().findViewById<RecyclerView>(R.id.startTimeRv).layoutManager =
            GridLayoutManager(requireContext(), 4)
        startTimeAdapter = SelectStartTimeAdapter(
            requireContext(),
            startTimeArray, object : SelectStartTimeAdapter.StartTimeListener {
                override fun startTimeValue(value: String) {
                    requireView().findViewById<TextView>(R.id.setStartTime).text = "START: $value"
                    makeVisible(requireView().findViewById<ImageView>(R.id.endTimeDownArrow))
                    Navigator.startTimeValue = value
                    endTimedateValueChanged = true
                    requireView().findViewById<RelativeLayout>(R.id.rlEndTimeSet)
                        .setBackgroundColor(requireContext().getColor(R.color.musk_green))
                    endTimeChoosenFunctionality()

                }
            }
        )
        requireView().findViewById<RecyclerView>(R.id.startTimeRv).adapter = startTimeAdapter

    }


    /**
     * This sets up a four-column grid. Picking an end time stores it in Navigator, shows it in the
     * label and gives the confirm button its active drawable. The confirm handler checks only
     * Navigator.endTimeValue.
     */
    private fun initEndTimeRecyclerView() {


        requireView().findViewById<RecyclerView>(R.id.endTimeRv).layoutManager =
            GridLayoutManager(requireContext(), 4)


        adapter = SelectEndTimeAdapter(requireContext(), object : SelectEndTimeAdapter.EndTimeListener {
            override fun endTimeValue(value: String) {
                Navigator.endTimeValue = value
                requireView().findViewById<TextView>(R.id.setENdTime).text = "END: $value"
                requireView().findViewById<Button>(R.id.btnConfirmAvailableRooms).background =
                    requireActivity().getDrawable(R.drawable.shape_login_button)
            }
        })

        requireView().findViewById<RecyclerView>(R.id.endTimeRv).adapter = adapter


    }

    /**
     * This requires list to be non-null, so it runs only from a non-empty "meetingrooms" response.
     * A new adapter replaces any earlier one, and its callback handles both list modes.
     */
    fun initPickMeetingRoomRecyclerView() {
        requireView().findViewById<ImageView>(R.id.pickAMeetingRoomDownArrow).animate().rotation(180f).start()
        requireView().findViewById<RecyclerView>(R.id.pickaMeetingRoomRv).layoutManager =
            LinearLayoutManager(requireContext())
        val adapter = MeetingRoomListingAdapter(
            false,
            "",
            "",
            "roomschedule",
            requireContext(),
            list!!,
            object : MeetingRoomListingAdapter.SelectedRoomListener {
                override fun selectedRoomData(selectData: Data, selected: Boolean, from: String) {
                    // "roomschedule" is the tag given to this adapter above. Any other tag opens
                    // the booking summary screen instead.
                    if (from == "roomschedule") {
                        if (selected) {
                            // Any exception here is printed and swallowed, so the steps before the
                            // failing line stay applied.
                            try {
                                selectDatas = Data(
                                    selectData.capacity, selectData.created_at, selectData.credits_per_hour,
                                    selectData.deleted_at, selectData.expanded, selectData.floor, selectData.facilities,
                                    selectData.id, selectData.image, selectData.location, selectData.room_number,
                                    selectData.room_title, selectData.site_id, selectData.status, selectData.updated_at,
                                    selectData.site, selectData.rate
                                )
                                roomSelectedShowDetails = true
                                meetingroomHide = false
                                // fetchUnavailableTimeService reads this id to decide which room's
                                // start times to request.
                                Navigator.roomId = "${selectData.id}"
                                makeVisible(requireView().findViewById<ImageView>(R.id.startDateDownArrow))
                                requireView().findViewById<RelativeLayout>(R.id.rlDateSet)
                                    .setBackgroundColor(requireContext().getColor(R.color.musk_green))
                                requireView().findViewById<ImageView>(R.id.pickAMeetingRoomDownArrow)
                                    .animate().rotation(0f).start()
                                requireView().findViewById<TextView>(R.id.tvPickaMeetingRoom).text =
                                    "SELECTED : ${selectData.room_title.uppercase(Locale.getDefault())}"
                                setMeetingDetails()
                                // roomSelectedShowDetails has just been set to true, so the
                                // calendar's room check passes and the calendar opens right after
                                // the pick.
                                startDateChoosenFunctionality()
                                roomopening = false
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            requireView().findViewById<TextView>(R.id.tvPickaMeetingRoom).text =
                                "ROOM DETAILS"

                        }
                    } else {

                        (context as Activity).startActivityForResult(Intent(requireActivity(), MeetingRoomBookingSummaryActivity::class.java).apply {
                            putExtra("booking_name", selectData.room_title)
                            putExtra("meeting_room_id", selectData.id)
                            putExtra("from_time", Navigator.startTimeValue)
                            putExtra("to_time", Navigator.endTimeValue)
                            putExtra("selectDateValue", Navigator.selectedDateValue)
                            putExtra("cph", selectData.credits_per_hour)
                        }, 1012)
                    }
                }
            }
        )

        requireView().findViewById<RecyclerView>(R.id.pickaMeetingRoomRv).adapter = adapter
    }

    /**
     * This collapses the room list, expands the detail panel and fills it from selectDatas. A room
     * with an empty title shows a placeholder name.
     */
    fun setMeetingDetails() {
        requireView().findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).setExpanded(false, animate = true)
        requireView().findViewById<ExpandableLayout>(R.id.expandableSelectedMeetingRoomDetails).setExpanded(true, animate = true)
        requireView().findViewById<TextView>(R.id.tvAvailableRoomLocations).text =
            "${selectDatas?.location} - Floor ${selectDatas?.floor} Room ${selectDatas?.room_number}"
        requireView().findViewById<TextView>(R.id.tvNumberSeatsInRoom).text =
            "${selectDatas?.capacity} seats"

        if (selectDatas?.room_title!!.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvAvailableRoomsName).text = selectDatas?.room_title
        } else {
            requireView().findViewById<TextView>(R.id.tvAvailableRoomsName).text = "Meeting Room Name"
        }


    }

    /**
     * This is rebuilt after every "availableDates" response, so new unavailable dates redraw every
     * day. The range runs from the current month to the month ten months later. The week starts on
     * the first day returned by CommonMethods.daysOfWeekFromLocale.
     */
    private fun setCustomCalendar() {
        val daysOfWeek = CommonMethods.daysOfWeekFromLocale()
        val currentMonth = YearMonth.now()
        currentMonth.minusMonths(10)
        val endMonth = currentMonth.plusMonths(10)

        requireView().findViewById<CalendarView>(R.id.exThreeCalendar).setup(currentMonth, endMonth, daysOfWeek.first())
        requireView().findViewById<CalendarView>(R.id.exThreeCalendar).scrollToMonth(currentMonth)

        requireView().findViewById<CalendarView>(R.id.exThreeCalendar).dayBinder = object : DayBinder<DayViewContainer> {
            // Called only when a new container is needed.
            override fun create(view: View) = DayViewContainer(view)


            // Called every time we need to reuse a container.
            override fun bind(container: DayViewContainer, day: CalendarDay) {
                // The cell keeps its day so its click handler knows which date was tapped.
                container.day = day
                val textView = container.textView
                val exThreeDotView = container.exThreeDotView
                textView.text = day.date.dayOfMonth.toString()
                // Days from the neighbouring months that fill the grid get neither a number nor a
                // dot.
                if (day.owner == DayOwner.THIS_MONTH) {
                    makeVisible(textView)
                    // today is tested first, so if the current day is also the selected day it
                    // keeps the current-day style.
                    when (day.date) {
                        today -> {
                            textView.setTextColor(activity!!.getColor(R.color.black))
                            textView.setBackgroundResource(R.drawable.btn_ashtone_grey_rounded)
                        }
                        selectedDate -> {
                            makeInVisible(exThreeDotView)
                            textView.setTextColor(activity!!.getColor(R.color.musk_green))
                            textView.setBackgroundResource(R.drawable.creamgoldsolid_rounded)
                        }
                        else -> {
                            // Unavailable dates come from LocalDate.toString() in ISO yyyy-MM-dd
                            // form. Weekends are greyed even when the server sent no unavailable
                            // date. Greyed days are not selectable: see DayClickListener.
                            if (unavailable_dates != null && unavailable_dates!!.isNotEmpty() ||
                                day.date.dayOfWeek.toString().uppercase(Locale.getDefault()) == "SATURDAY" ||
                                day.date.dayOfWeek.toString().uppercase(Locale.getDefault()) == "SUNDAY") {
                                // Both branches of the outer test draw a day the same way unless
                                // the inner test holds. In effect, a day is grey when it is in the
                                // list or falls on a weekend, and black otherwise. For example, a
                                // listed Wednesday is grey and an unlisted Wednesday is black.
                                if (unavailable_dates?.contains(day.date.toString()) == true ||
                                    day.date.dayOfWeek.toString().uppercase(Locale.getDefault()) == "SATURDAY" ||
                                    day.date.dayOfWeek.toString().uppercase(Locale.getDefault()) == "SUNDAY"
                                ) {
                                    makeInVisible(exThreeDotView)
                                    textView.setTextColor(activity!!.getColor(R.color.ashtone_grey))
                                    textView.background = null
                                } else {
                                    textView.setTextColor(activity!!.getColor(R.color.black))
                                    makeInVisible(exThreeDotView)
                                    textView.background = null
                                }
                            } else {
                                textView.setTextColor(activity!!.getColor(R.color.black))
                                makeInVisible(exThreeDotView)
                                textView.background = null
                            }
                        }
                    }
                } else {
                    makeInVisible(exThreeDotView)
                    makeInVisible(textView)
                }
            }
        }

        // As the calendar scrolls, the title shows only the month name of the month that has
        // scrolled into view.
        requireView().findViewById<CalendarView>(R.id.exThreeCalendar).monthScrollListener = {
            requireView().findViewById<TextView>(R.id.tvMonthYear).text = titleSameYearFormatter.format(it.yearMonth)

        }
        requireView().findViewById<CalendarView>(R.id.exThreeCalendar).monthHeaderBinder =
            object : MonthHeaderFooterBinder<MonthViewContainer> {
                override fun create(view: View) = MonthViewContainer(view)
                override fun bind(container: MonthViewContainer, month: CalendarMonth) {
                    // The tag marks a header whose legend is already filled, so each container
                    // fills it once. The legend needs only TextView children, no more of them than
                    // daysOfWeek has; otherwise the cast or the index lookup throws. Each label is
                    // the first letter of the enum name, so MONDAY becomes "M".
                    if (container.legendLayout.tag == null) {
                        container.legendLayout.tag = month.yearMonth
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
     * This shows the day name and the formatted date in capitals, separated by two spaces. It
     * stores the ISO date in Navigator and drops any chosen times. Both time lists are marked
     * stale, the start row is shown as active, and the end row and confirm button are greyed. Both
     * adapters must already exist, since adapter is dereferenced with !!.
     */
    private fun updateAdapterForDate(date: LocalDate) {
        val dayOfWeek = date.dayOfWeek
        requireView().findViewById<TextView>(R.id.setDate).text = "${dayOfWeek.toString().uppercase(Locale.getDefault())},  ${selectionFormatter.format(date).uppercase(Locale.getDefault())}"
        Navigator.selectedDateValue = (date.toString())

        startdateValueChanged = true
        endTimedateValueChanged = true
        startTimeArray.clear()
        endTimeArray.clear()
        Navigator.startTimeValue = ""
        startTimeAdapter?.restoreValues()
        adapter!!.restoreValues()
        requireView().findViewById<Button>(R.id.btnConfirmAvailableRooms).background = requireActivity().getDrawable(R.drawable.btn_ashtone_grey_rounded)
        Navigator.endTimeValue = ""
        requireView().findViewById<RelativeLayout>(R.id.rlStartTimeSet).setBackgroundColor(requireContext().getColor(R.color.musk_green))
        makeVisible(requireView().findViewById<ImageView>(R.id.downArrowStartTime))
        requireView().findViewById<RelativeLayout>(R.id.rlEndTimeSet).setBackgroundColor(requireContext().getColor(R.color.ashtone_greynew))
        requireView().findViewById<TextView>(R.id.setStartTime).text = "SELECT START TIME"
        requireView().findViewById<TextView>(R.id.setENdTime).text = "SELECT END TIME"

        // Unavailable times from the previous day must not shape the end-time filter for the new
        // day.
        editUnavailableEndTimeArray.clear()
    }

    /**
     * Every response arrives here and is routed by its action tag. The booking's own from and to
     * times are converted to hh:mm aa in capitals for every action. For example, a from_time whose
     * clock part is 14:30:00 becomes "02:30 PM".
     */
    override fun callBackFunction(result: String, action: String) {
        Log.d("UnavailableDate", "hiis $result")
        val from_time = DateTimeConverter.convert(context, "yyyy-MM-dd HH:mm:ss", "hh:mm aa", model.from_time,null).uppercase(Locale.getDefault())
        val to_time = DateTimeConverter.convert(context, "yyyy-MM-dd HH:mm:ss", "hh:mm aa", model.to_time,null).uppercase(Locale.getDefault())

        if (action == "startTimes") {
            Log.d("UnavailableTime", "Times $result")
            // A fresh list is passed to the adapter even when the status is not success, so a
            // failed response empties the start-time grid.
            startTimesModelList = ArrayList()
            startTimeArray.clear()
            val jsonObject = JSONObject(result)
            if (jsonObject.has("status") && jsonObject.getString("status") == "success") {
                val unavailableTimesArray = jsonObject.getJSONArray("unavailable_times")
                val allTimesArray = jsonObject.getJSONArray("all_times")
                if (allTimesArray != null && allTimesArray.length() > 0) {
                    for (i in 0..allTimesArray.length() - 1) {
                        startTimeArray.add(allTimesArray.getString(i))
                    }
                    // Each time in all_times is marked "no" if it matches an unavailable time
                    // outside the booking's own slot, and "yes" otherwise. For a booking from
                    // 10:00 AM to 11:00 AM with unavailable times 10:00 AM, 10:30 AM and 02:00 PM,
                    // the first two stay "yes". 02:00 PM becomes "no" and is added to
                    // editUnavailableEndTimeArray.
                    if (unavailableTimesArray != null && unavailableTimesArray.length() > 0) {
                        // This list is cleared only when some time is reported unavailable.
                        // Otherwise it keeps its contents, which updateAdapterForDate empties on a
                        // date change.
                        editUnavailableEndTimeArray.clear()
                        for (k in 0..startTimeArray.size - 1) {
                            var s = true
                            for (j in 0..unavailableTimesArray.length() - 1) {
                                // Times inside the edited booking's own slot stay selectable
                                if (!((toDate(unavailableTimesArray.get(j).toString()) >= toDate(
                                        from_time
                                    ))
                                    && (toDate(unavailableTimesArray.get(j).toString()) < toDate(to_time)))
                                ) {
                                    if (unavailableTimesArray.get(j).equals(startTimeArray.get(k))) {
                                        editUnavailableEndTimeArray.add(startTimeArray.get(k))
                                        startTimesModelList?.add(
                                            AvailableEndTimeModel("no",startTimeArray.get(k))
                                        )
                                        s=false
                                        break
                                    }
                                }
                            }

                            if(s){
                                startTimesModelList?.add(AvailableEndTimeModel("yes",startTimeArray.get(k)))
                                Log.d("============", startTimesModelList.toString())
                            }
                        }
                    }else{
                        // With no unavailable times, every time is selectable.
                        for (k in 0..startTimeArray.size - 1) {
                            startTimesModelList?.add(AvailableEndTimeModel("yes",startTimeArray.get(k)))
                        }
                    }
                }

            }

            startTimeAdapter?.updateRecyclerViews(startTimesModelList!!)
            Log.d("availableEndTimes", "EndTimes $result")
        }

        // An end time is marked "yes" only if it is in available_end_times and passes a span rule
        // based on the start time S and the blocked start times. Without blocked times, membership
        // alone decides. If S is before the first blocked time, the end must not be later than
        // that time. If S is after the last blocked time, the end must not be after the first and
        // at or before the last. Otherwise, the end must not be later than the first blocked time
        // after S.
        if (action == "availableEndTimes") {
            endTimesModelList = ArrayList()
            endTimeArray.clear()
            val jsonObject = JSONObject(result)
            if (jsonObject.has("status") && jsonObject.getString("status") == "success") {
                val availableEndTimesArray = jsonObject.getJSONArray("available_end_times")
                val allTimesArray = jsonObject.getJSONArray("all_times")
                if (allTimesArray != null && allTimesArray.length() > 0) {
                    for (i in 0..allTimesArray.length() - 1) {
                        endTimeArray.add(allTimesArray.getString(i))
                    }
                    if (availableEndTimesArray != null && availableEndTimesArray.length() > 0) {
                        for (k in 0..endTimeArray.size - 1) {
                            var s = true
                            for (j in 0..availableEndTimesArray.length() - 1) {
                                if (editUnavailableEndTimeArray.isNotEmpty()) {

                                     if (toDate(Navigator.startTimeValue).compareTo(
                                            toDate(editUnavailableEndTimeArray[0])
                                        ) < 0) {

                                        // For example, with S at 09:00 AM and the first blocked
                                        // time at 11:00 AM, the ends 10:00 AM and 11:00 AM pass,
                                        // while 12:00 PM is marked "no".
                                        if (toDate(availableEndTimesArray.get(j).toString()).compareTo(
                                                toDate(editUnavailableEndTimeArray[0])
                                            ) <= 0) {
                                            if (availableEndTimesArray.get(j).equals(endTimeArray.get(k))) {
                                                endTimesModelList?.add(
                                                    AvailableEndTimeModel(
                                                        "yes",
                                                        endTimeArray.get(k)
                                                    )
                                                )
                                                s = false
                                                break
                                            }
                                        }
                                    } else {


                                        if (toDate(Navigator.startTimeValue).compareTo(
                                                toDate(
                                                    editUnavailableEndTimeArray[editUnavailableEndTimeArray.size - 1]
                                                )
                                            ) > 0) {
                                            if (toDate(availableEndTimesArray.get(j).toString()).compareTo(
                                                    toDate(editUnavailableEndTimeArray[0])
                                                ) > 0
                                                && toDate(availableEndTimesArray.get(j).toString()).compareTo(
                                                    toDate(editUnavailableEndTimeArray[editUnavailableEndTimeArray.size - 1])
                                                ) <= 0
                                            ) {
                                                // inside the unavailable span: never a valid end time
                                            }else{
                                                if (availableEndTimesArray.get(j).equals(endTimeArray.get(k))) {
                                                    endTimesModelList?.add(AvailableEndTimeModel("yes",endTimeArray.get(k)))
                                                    s = false
                                                    break
                                                }

                                            }
                                        } else {
                                            // For example, with blocked times 10:00 AM and 02:00
                                            // PM and S at 12:00 PM, tempTimeArray holds only 02:00
                                            // PM. Any end up to and including 02:00 PM passes.
                                            tempTimeArray.clear()
                                            for (d in 0..editUnavailableEndTimeArray.size - 1) {
                                                if (toDate(Navigator.startTimeValue).compareTo(
                                                        toDate(
                                                            editUnavailableEndTimeArray[d]
                                                        )
                                                    ) < 0) {
                                                    tempTimeArray.add(editUnavailableEndTimeArray[d])
                                                }
                                            }
                                            if (toDate(availableEndTimesArray.get(j).toString()).compareTo(
                                                    toDate(tempTimeArray[0])
                                                ) <= 0) {
                                                if (availableEndTimesArray.get(j)
                                                        .equals(endTimeArray.get(k))
                                                ) {
                                                    endTimesModelList?.add(
                                                        AvailableEndTimeModel(
                                                            "yes",
                                                            endTimeArray.get(k)
                                                        )
                                                    )
                                                    s = false
                                                    break
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (availableEndTimesArray.get(j).equals(endTimeArray.get(k))) {
                                        endTimesModelList?.add(
                                            AvailableEndTimeModel(
                                                "yes",
                                                endTimeArray.get(k)
                                            )
                                        )
                                        s = false
                                        break
                                    }
                                }
                            }

                            if (s) {
                                endTimesModelList?.add(AvailableEndTimeModel("no",endTimeArray.get(k)))
                            }
                        }
                    } else {
                        // Without any available end time, every time is marked "no".
                        for (k in 0..endTimeArray.size - 1) {
                            endTimesModelList?.add(AvailableEndTimeModel("no",endTimeArray.get(k)))
                        }
                    }
                }
            }
            adapter?.updateRecyclerViews(endTimesModelList!!)
            Log.d("availableEndTimes", "EndTimes $result")
        }

        if (action == "meetingrooms") {
            // A response without a data key changes nothing on screen.
            if (JSONObject(result).has("data")) {
                var request = Gson().fromJson(result, AvailableRoomsListModels::class.java)
                if (request.data != null && request.data.size > 0) {
                    makeVisible(requireView().findViewById<ImageView>(R.id.pickAMeetingRoomDownArrow))
                    recordFound = true
                    if (roomopening) {
                        requireView().findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).setExpanded(true, animate = true)
                    } else {
                        requireView().findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).setExpanded(false, animate = true)
                        roomopening = true
                    }
                    requireView().findViewById<TextView>(R.id.tvPickaMeetingRoom).text = "PICK A SPACE"
                    val datas = ArrayList<Data>()
                    for (i in 0 until request.data.size) {
                        // Each room is copied with its expanded field set to "no", so every entry
                        // starts collapsed.
                        datas.add(Data(request.data[i].capacity,request.data[i].created_at,
                            request.data[i].credits_per_hour,request.data[i].deleted_at,"no",
                            request.data[i].floor,request.data[i].facilities,request.data[i].id,request.data[i].image,
                            request.data[i].location,request.data[i].room_number,request.data[i].room_title,
                            request.data[i].site_id,request.data[i].status,request.data[i].updated_at,request.data[i].site,request.data[i].rate) )
                    }
                    list = datas
                    initPickMeetingRoomRecyclerView()
                } else {

                    // With no rooms, the arrow is hidden and recordFound is cleared, so tapping
                    // the header shows a toast instead of toggling the list.
                    makeInVisible(requireView().findViewById<ImageView>(R.id.pickAMeetingRoomDownArrow))
                    recordFound = false
                    requireView().findViewById<ExpandableLayout>(R.id.expandableRvMeetingRooms).setExpanded(false, animate = true)
                    requireView().findViewById<TextView>(R.id.tvPickaMeetingRoom).text = "NO RECORD FOUND"
                }
            }
        }

        if (action == "availableDates") {
            val request: UnavailableModels = Gson().fromJson(result, UnavailableModels::class.java)
            // Only a successful response replaces the stored dates, but the calendar is rebuilt
            // either way.
            if (request.status == "success") {
                unavailable_dates =request.unavailable_dates
            }
            setCustomCalendar()
        }
    }

    /**
     * Each calendar cell looks up its views once and forwards taps to DayClickListener together
     * with this fragment.
     */
    inner class DayViewContainer(view: View) : ViewContainer(view) {
        // Will be set when this container is bound. See the dayBinder.
        lateinit var day: CalendarDay
        val textView = view.findViewById<TextView>(R.id.exThreeDayText)
        val exThreeDotView = view.findViewById<View>(R.id.exThreeDotView)

        init {
            view.setOnClickListener {
                // Selects the day only if it is of this month and not unavailable or a weekend.
                DayClickListener(this@EditMeetingRoomFragments, this).onClick(it)
            }
        }
    }
    /**
     * This holds the header row with the weekday legend that monthHeaderBinder fills.
     */
    inner class MonthViewContainer(view: View) : ViewContainer(view) {
        val legendLayout = view.findViewById<LinearLayout>(R.id.legendLayout)
    }
    /**
     * The shared date and times are cleared, so the next screen that reads Navigator does not
     * inherit this edit's values.
     */
    override fun onDestroy() {
        super.onDestroy()
        Navigator.selectedDateValue = ""
        Navigator.startTimeValue = ""
        Navigator.endTimeValue = ""
    }

    /**
     * There is one callback per mode. The date is the ISO yyyy-MM-dd value from Navigator, and the
     * times are the strings picked in the grids. passAllValues also takes the room id and an
     * address label.
     */
    interface EditedDateTimeValue {
        fun passStimeValues(date: String, startTime: String, endTime: String)
        fun passEtimeValues(date: String, startTime: String, endTime: String)
        fun passDateValues(date: String, startTime: String, endTime: String)
        fun passAllValues(selectedRoomID: String, date: String, startTime: String, endTime: String, selectedAddress: String)
    }

    /**
     * This parses times such as "02:30 PM". The result has only the time of day on the formatter's
     * default date, so compareTo orders by clock time. A string in another form makes parse throw
     * ParseException. A new formatter is built on each call.
     */
    @SuppressLint("SimpleDateFormat")
    fun toDate(date: String): Date {
        val format = SimpleDateFormat("hh:mm aa")
        return format.parse(date)
    }

}
