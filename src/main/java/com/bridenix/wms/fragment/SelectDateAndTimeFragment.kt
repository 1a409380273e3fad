/*
 * Lets the user pick a booking date, a start time and an end time for the site in
 * MeetingRoomsFragment.passAddressValue, then opens the room list with those times. init fetches
 * unavailable dates, and their reply builds the calendar. Tapping a valid day fetches start times,
 * picking a start time fetches end times, and picking an end time enables the search button. Every
 * server reply comes back through callBackFunction, keyed by the action string given to
 * ConnectToRetrofit. The chosen values live in the shared Navigator fields, and the flags
 * dateHide, startTimeHide and endTimeHide record which expandable sheet is open; each of the three
 * open helpers collapses the other two sheets first.
 */
package com.bridenix.wms.fragment

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.SelectEndTimeAdapter
import com.bridenix.wms.adapters.SelectStartTimeAdapter
import com.bridenix.wms.models.AvailableEndTimeModel
import com.bridenix.wms.models.UnavailableDatesModel.UnavailableModels
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.DateTimeConverter
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.util.makeInVisible
import com.bridenix.wms.util.makeVisible
import com.google.gson.Gson
import com.kizitonwose.calendarview.CalendarView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer

import net.cachapa.expandablelayout.ExpandableLayout

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter

import java.util.Locale

/**
 * Implements CallBackListener so ConnectToRetrofit can hand back each raw response body together
 * with the action string that started the request.
 */
class SelectDateAndTimeFragment() : MyBaseFragment(), CallBackListener {

    constructor(location: String, fromTime: String, toTime: String) : this()

    /**
     * Raw time strings from the last all_times array. startTimeArray is handed to the start
     * adapter when it is built. Both lists are emptied when the date changes, when the user comes
     * back from the site picker, and at the start of each matching reply.
     */
    val startTimeArray = ArrayList<String>()
    val endTimeArray = ArrayList<String>()

    override fun layout(): Int {
        return R.layout.fragment_select_date_and_time
    }

    /**
     * True while the end-time sheet is expanded; every sheet toggle reads it to decide whether
     * that sheet must be collapsed.
     */
    var endTimeHide: Boolean = false
    var startTimeAdapter: SelectStartTimeAdapter? = null
    var adapter: SelectEndTimeAdapter? = null

    /**
     * Both adapters are created before the network call, because callBackFunction and
     * updateAdapterForDate use them and a reply may arrive at any time after callService.
     */
    override fun init() {

        initStartTimeRecyclerView()

        initEndTimeRecyclerView()
        requireView().findViewById<TextView>(R.id.tvSelectedSite).text =
            "${MeetingRoomsFragment.passAddressValue?.country_name?.uppercase(Locale.getDefault())}, ${MeetingRoomsFragment.passAddressValue?.site_name?.uppercase(Locale.getDefault())}"
        // Navigator.selectedDateValue is parsed as yyyy-MM-dd, the same form updateAdapterForDate
        // writes through LocalDate.toString, and is shown upper-cased as MMM dd, yyyy.
        requireView().findViewById<TextView>(R.id.setDate).text = DateTimeConverter.convertWithDay(
            requireContext(),
            "yyyy-MM-dd",
            "MMM dd, yyyy",
            Navigator.selectedDateValue,
            null
        ).uppercase(Locale.getDefault())

        callService()
    }


    /**
     * Requests the unavailable dates for the current date and site. The reply arrives under the
     * action availableDates, which falls into the final else branch of callBackFunction and builds
     * the calendar there.
     */
    private fun callService() {
        val call = APIConfig().apiClientPost.getUnavailableLocationsDates(
            "Bearer " + CommonMethods.getSavedPreferences(
                requireActivity(),
                "device_token",
                ""
            )!!,
            "", Navigator.selectedDateValue, MeetingRoomsFragment.passAddressValue?.id.toString()
        )
        ConnectToRetrofit(this, requireActivity(), call, "availableDates", true)
    }


    /**
     * Start times are laid out four per row; picking one drives the end-time step.
     */
    private fun initStartTimeRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.startTimeRv).layoutManager =
            GridLayoutManager(requireContext(), 4)
        startTimeAdapter = SelectStartTimeAdapter(requireContext(), startTimeArray,
            object : SelectStartTimeAdapter.StartTimeListener {
                override fun startTimeValue(value: String) {
                    requireView().findViewById<TextView>(R.id.setStartTime).text = "START: " + value
                    Navigator.startTimeValue = value;
                    // Marks the end-time list as stale, so the end sheet refetches times for this
                    // start when it opens.
                    endTimedateValueChanged = true
                    requireView().findViewById<ImageView>(R.id.endTimeDownArrow).visibility =
                        View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rlEndTimeSet)
                        .setBackgroundColor(requireContext().getColor(R.color.musk_green))
                    // Opens the end sheet at once; its start-time check passes because
                    // Navigator.startTimeValue was set just above.
                    endTimeChoosenFunctionalityLayout()
                }
            })
        requireView().findViewById<RecyclerView>(R.id.startTimeRv).adapter = startTimeAdapter
    }

    /**
     * End times are also laid out four per row; this adapter is given no list at construction and
     * receives its data through updateRecyclerViews.
     */
    private fun initEndTimeRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.endTimeRv).layoutManager =
            GridLayoutManager(requireContext(), 4)
        adapter = SelectEndTimeAdapter(requireContext(),
            object : SelectEndTimeAdapter.EndTimeListener {
                override fun endTimeValue(value: String) {
                    requireView().findViewById<TextView>(R.id.tvTitleSelectDateTimes).text =
                        "Select a end time"
                    Navigator.endTimeValue = value;
                    requireView().findViewById<TextView>(R.id.setENdTime).text = "END: " + value;

                    // This only changes how the search button looks; the search click itself
                    // checks that Navigator.endTimeValue is non-empty.
                    requireView().findViewById<Button>(R.id.btnSearchAvailableRooms).background =
                        requireActivity().getDrawable(R.drawable.shape_login_button)
                }
            })
        requireView().findViewById<RecyclerView>(R.id.endTimeRv).adapter = adapter
    }

    /**
     * Runs only after the unavailable-dates reply, so unavailable_dates is already filled when the
     * day cells are first bound.
     */
    private fun setCustomCalendar() {
        val daysOfWeek = CommonMethods.daysOfWeekFromLocale()

        // Initial Date In Current Month
        currentMonth = YearMonth.now()
        // Or Do This In A Different Month
        Navigator.selectedDateValue?.let {
            // Splitting on '-' gives year, month and day; only the first two are used, to choose
            // the month the calendar opens on.
            val data = it.split("-")
            currentMonth = YearMonth.of(data[0].toInt(), data[1].toInt())
        }

        val startMonth = YearMonth.now()
        // The range starts at the real current month and ends ten months after the opened month.
        // For example, a stored date three months ahead lets the user scroll from now up to
        // thirteen months after now.
        val endMonth =
            currentMonth.plusMonths(10) // Adjust As Needed

        requireView().findViewById<CalendarView>(R.id.exThreeCalendar)
            .setup(startMonth, endMonth, daysOfWeek.first())
        requireView().findViewById<CalendarView>(R.id.exThreeCalendar)
            .scrollToMonth(currentMonth)

        requireView().findViewById<CalendarView>(R.id.exThreeCalendar)
            .dayBinder = object : DayBinder<DayViewContainer> {

            // Called Only When A New Container Is Needed
            override fun create(view: View) =
                DayViewContainer(view)

            // Called Every Time We Need To Reuse A Container
            override fun bind(container: DayViewContainer, day: CalendarDay) {
                // The click handler in DayViewContainer reads this field, so it must be set before
                // any tap on the cell.
                container.day = day
                val textView = container.textView
                val exThreeDotView = container.exThreeDotView
                textView.text = day.date.dayOfMonth.toString()

                // Days that belong to the neighbouring months are hidden, and the click handler
                // ignores them as well.
                if (day.owner == DayOwner.THIS_MONTH) {
                    textView.makeVisible()

                    // Today is checked before selectedDate, so when the selected day is today it
                    // keeps the today style.
                    when (day.date) {
                        today -> {
                            textView.setTextColor(activity!!.getColor(R.color.black))
                            textView.setBackgroundResource(R.drawable.btn_ashtone_grey_rounded)
                        }
                        selectedDate -> {
                            exThreeDotView.makeInVisible()
                            textView.setTextColor(activity!!.getColor(R.color.musk_green))
                            textView.setBackgroundResource(R.drawable.creamgoldsolid_rounded)
                        }
                        else -> {
                            // Dates are compared as ISO strings, because LocalDate.toString gives
                            // yyyy-MM-dd, so the server list must use that exact form. Days greyed
                            // out here are the same ones the click handler refuses.
                            if (unavailable_dates?.contains(
                                    day.date.toString()
                                ) == true || day.date.dayOfWeek.toString().uppercase(Locale.getDefault()
                                ) == "SATURDAY" || day.date.dayOfWeek.toString().uppercase(Locale.getDefault()
                                ) == "SUNDAY"
                            ) {
                                exThreeDotView.makeInVisible()
                                textView.setTextColor(activity!!.getColor(R.color.ashtone_grey))
                                textView.background = null
                            } else {
                                textView.setTextColor(activity!!.getColor(R.color.black))
                                exThreeDotView.makeInVisible()
                                textView.background = null
                            }
                        }
                    }
                } else {
                    exThreeDotView.makeInVisible()
                    textView.makeInVisible()
                }
            }
        }
        // As the user scrolls, the header shows only the full month name of the visible month,
        // with no year.
        requireView().findViewById<CalendarView>(R.id.exThreeCalendar)
            .monthScrollListener = {
            requireView().findViewById<TextView>(R.id.tvMonthYear)?.apply {
                text = titleSameYearFormatter.format(it.yearMonth)
            }
        }

        requireView().findViewById<CalendarView>(R.id.exThreeCalendar)
            .monthHeaderBinder = object :
            MonthHeaderFooterBinder<MonthViewContainer> {
            override fun create(view: View) =
                MonthViewContainer(view)

            override fun bind(container: MonthViewContainer, month: CalendarMonth) {
                // Setup each header day text if we have not done that already.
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
        // This toggles the sheet: with dateHide false it expands the calendar, but if the calendar
        // is already open the same call collapses it.
        openSelectDateChoosenFunctionality()
    }


    override fun initClickListener() {

        // Tapping the date row toggles the calendar sheet.
        requireView().findViewById<RelativeLayout>(R.id.rlDateSet).setOnClickListener {
            openSelectDateChoosenFunctionality()
        }
        requireView().findViewById<RelativeLayout>(R.id.rlStartTimeSet).setOnClickListener {
            startTimeChoosenFunctionality()
        }

        // Back from the start-time sheet to the calendar. It collapses the start sheet if it is
        // open, then always expands the calendar and sets dateHide to match.
        requireView().findViewById<LinearLayout>(R.id.startTimeBackTxtLl).setOnClickListener {
            if (startTimeHide) {
                requireView().findViewById<ImageView>(R.id.downArrowStartTime).animate()
                    .rotation(0f)
                    .start()
                requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate()
                    .rotation(180f)
                    .start()
                startTimeHide = false;
                requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet)
                    .setExpanded(false, true)
            }
            dateHide = true
            requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet)
                .setExpanded(true, true)

            requireView().findViewById<TextView>(R.id.tvTitleSelectDateTimes).text =
                "Select date"
        }


        // Back from the end-time sheet to the start-time sheet. It closes the calendar and end
        // sheets if they are open, then always expands the start sheet.
        requireView().findViewById<RelativeLayout>(R.id.endTimeBackTxtLl).setOnClickListener {

            if (dateHide) {
                dateHide = false;
                requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet)
                    .setExpanded(false, true)
            }
            requireView().findViewById<RelativeLayout>(R.id.rlEndTimeSet)
                .setBackgroundColor(requireContext().getColor(R.color.musk_green))
            if (endTimeHide) {
                requireView().findViewById<ImageView>(R.id.endTimeDownArrow).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.endTimeDownArrow).animate()
                    .rotation(0f)
                    .start()
                requireView().findViewById<ImageView>(R.id.downArrowStartTime).animate()
                    .rotation(180f)
                    .start()
                endTimeHide = false;
                requireView().findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet)
                    .setExpanded(false, true)
            }
            startTimeHide = true
            requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet)
                .setExpanded(true, true)
            requireView().findViewById<TextView>(R.id.tvTitleSelectDateTimes).text =
                "Select a start time"
        }


        // Closes the calendar only when it is open, and turns its arrow back.
        requireView().findViewById<LinearLayout>(R.id.backCloseDateLl).setOnClickListener {
            if (dateHide) {
                dateHide = false;
                requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet)
                    .setExpanded(false, true)
                requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate()
                    .rotation(0f)
                    .start()
            }
        }

        // Clears both times and sets restoreValues, so onResume resets this screen when the user
        // comes back from the site picker.
        requireView().findViewById<RelativeLayout>(R.id.fetchSiteRl).setOnClickListener {
            Navigator.endTimeValue = "";
            Navigator.startTimeValue = "";
            restoreValues = true
            (activity as HomePageActivity).changeFragment(
                AvailableLocationFragment(),
                "availablelocation"
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.rlEndTimeSet).setOnClickListener {
            endTimeChoosenFunctionalityLayout()
        }


        requireView().findViewById<Button>(R.id.btnSearchAvailableRooms).setOnClickListener {
            // An empty end time means the user has not finished choosing, so a toast is shown
            // instead of navigating.
            if (Navigator.endTimeValue.isNotEmpty()) {
                (activity as HomePageActivity).changeFragment(
                    AvailableRoomListFragments(
                        Navigator.startTimeValue,
                        Navigator.endTimeValue
                    ), "availableRooms"
                )
                // The times were already passed to the new fragment's constructor, so clearing the
                // shared fields afterwards does not change what it received.
                Navigator.endTimeValue = "";
                Navigator.startTimeValue = "";
                requireView().findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet)
                    .setExpanded(false, true)
            } else {
                CommonMethods.showToastIn(requireContext(), "Please select end time")
            }
        }
    }


    /**
     * Set only by the site-change click; onResume reads it to decide whether to wipe the time
     * selection.
     */
    var restoreValues: Boolean = false

    override fun onResume() {
        super.onResume()
        (activity as HomePageActivity).changeBackArrowICON()

        if (restoreValues) {

            // Setting endTimedateValueChanged forces the end-time list to be fetched again the
            // next time its sheet opens.
            startdateValueChanged = true
            endTimedateValueChanged = true
            Navigator.startTimeValue = "";
            startTimeArray.clear()
            endTimeArray.clear()
            startTimeAdapter?.restoreValues()
            adapter!!.restoreValues()
            requireView().findViewById<Button>(R.id.btnSearchAvailableRooms).background =
                requireActivity().getDrawable(R.drawable.btn_ashtone_grey_rounded)

            Navigator.endTimeValue = "";
            // All three sheets are collapsed and their flags and arrows are reset, so the screen
            // reopens with nothing expanded.
            requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet)
                .setExpanded(false, true)
            requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet)
                .setExpanded(false, true)
            requireView().findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet)
                .setExpanded(false, true)
            dateHide = false
            startTimeHide = false
            endTimeHide = false
            requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate()
                .rotation(0f)
                .start()
            requireView().findViewById<ImageView>(R.id.downArrowStartTime).animate()
                .rotation(0f)
                .start()
            requireView().findViewById<ImageView>(R.id.endTimeDownArrow).animate()
                .rotation(0f)
                .start()
        }

    }


    lateinit var currentMonth: YearMonth
    private var selectedDate: LocalDate? = null
    private val selectedDates = mutableSetOf<LocalDate>()
    /**
     * Captured when the fragment is created; the today highlight and the first calendar month do
     * not move forward while the fragment lives.
     */
    private val today = LocalDate.now()
    /**
     * ISO date strings from the last successful availableDates reply, or null before one arrives;
     * such dates are greyed out and cannot be tapped.
     */
    var unavailable_dates: List<String>? = null
    private val monthTitleFormatter = DateTimeFormatter.ofPattern("MMMM")
    private val titleSameYearFormatter = DateTimeFormatter.ofPattern("MMMM")
    private val titleFormatter = DateTimeFormatter.ofPattern("MMM yyyy")


    private val selectionFormatter = DateTimeFormatter.ofPattern("MMM dd, yyyy")

    /**
     * Selecting a day opens the start-time sheet, redraws the old and new cells, then resets the
     * times and fetches new start times.
     */
    private fun selectDate(date: LocalDate) {
        val previousDate = selectedDate
        // selectedDate is assigned before the redraw calls, so the binder sees the new value.
        // Redrawing the previous date removes its highlight.
        selectedDate = date
        startTimeChoosenFunctionality()
        previousDate?.let { requireView().findViewById<CalendarView>(R.id.exThreeCalendar).notifyDateChanged(it) }
        requireView().findViewById<CalendarView>(R.id.exThreeCalendar).notifyDateChanged(date)
        updateAdapterForDate(date)
    }

    private fun updateAdapterForDate(date: LocalDate) {
        val day = date.dayOfWeek
        // The label shows the upper-case day name, a comma and two spaces, then the date in MMM
        // dd, yyyy form.
        requireView().findViewById<TextView>(R.id.setDate).text =
            "${day.toString().uppercase(Locale.getDefault())}" + ",  " + selectionFormatter.format(date).uppercase(Locale.getDefault())
        // Stored in ISO form, which init and setCustomCalendar both parse.
        Navigator.selectedDateValue = date.toString();
        startdateValueChanged = true
        endTimedateValueChanged = true
        // Any earlier start and end choice belongs to the old date, so both are cleared and both
        // adapters are reset.
        Navigator.startTimeValue = "";
        startTimeAdapter?.restoreValues()
        startTimeArray.clear()
        endTimeArray.clear()
        adapter!!.restoreValues()

        requireView().findViewById<Button>(R.id.btnSearchAvailableRooms).background =
            requireActivity().getDrawable(R.drawable.btn_ashtone_grey_rounded)

        Navigator.endTimeValue = "";
        // The end row is greyed and its arrow hidden until a new start time is picked.
        requireView().findViewById<RelativeLayout>(R.id.rlEndTimeSet)
            .setBackgroundColor(requireContext().getColor(R.color.ashtone_greynew))
        requireView().findViewById<ImageView>(R.id.endTimeDownArrow).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.setStartTime).text = "SELECT START TIME"
        requireView().findViewById<TextView>(R.id.setENdTime).text = "SELECT END TIME"
        // The reply arrives as startTimes and fills the start adapter.
        fetchUnavailableTimeService()
    }


    /**
     * Toggles the calendar sheet; when opening it, the start and end sheets are collapsed first
     * and the title changes to the date prompt.
     */
    private fun openSelectDateChoosenFunctionality() {


        if (dateHide) {
            dateHide = false;
            requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet)
                .setExpanded(false, true)
            requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate().rotation(0f)
                .start()
        } else {
            if (startTimeHide) {
                startTimeHide = false;
                requireView().findViewById<ImageView>(R.id.downArrowStartTime).animate()
                    .rotation(0f)
                    .start()
                requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet)
                    .setExpanded(false, true)
            }
            if (endTimeHide) {
                endTimeHide = false;
                requireView().findViewById<ImageView>(R.id.endTimeDownArrow).animate().rotation(0f)
                    .start()
                requireView().findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet)
                    .setExpanded(false, true)
            }
            dateHide = true
            requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet)
                .setExpanded(true, true)
            requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate().rotation(180f)
                .start()
            requireView().findViewById<TextView>(R.id.tvTitleSelectDateTimes).text =
                "Select date"
        }
    }

    /**
     * Toggles the start-time sheet. This needs a selected date; otherwise only a toast is shown.
     */
    private fun startTimeChoosenFunctionality() {
        if (Navigator.selectedDateValue.isNotEmpty()) {
            if (startTimeHide) {
                startTimeHide = false;
                requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet)
                    .setExpanded(false, true)
                requireView().findViewById<ImageView>(R.id.downArrowStartTime).animate()
                    .rotation(0f)
                    .start()
            } else {
                if (dateHide) {
                    dateHide = false;
                    requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate()
                        .rotation(0f)
                        .start()
                    requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet)
                        .setExpanded(false, true)
                }
                if (endTimeHide) {
                    endTimeHide = false;
                    requireView().findViewById<ImageView>(R.id.endTimeDownArrow).animate()
                        .rotation(0f)
                        .start()
                    requireView().findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet)
                        .setExpanded(false, true)
                }

                // Only reset here; start times are fetched when a date is selected, not when this
                // sheet opens.
                if (startdateValueChanged) {
                    startdateValueChanged = false
                }

                requireView().findViewById<ImageView>(R.id.downArrowStartTime).animate()
                    .rotation(180f)
                    .start()
                startTimeHide = true
                requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet)
                    .setExpanded(true, true)
                requireView().findViewById<TextView>(R.id.tvTitleSelectDateTimes).text =
                    "Select a start time"
            }
        } else {
            CommonMethods.showToastIn(requireContext(), "Select date")
        }
    }

    /**
     * Toggles the end-time sheet. This needs a start time; otherwise only a toast is shown.
     */
    private fun endTimeChoosenFunctionalityLayout() {
        if (Navigator.startTimeValue.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.endTimeDownArrow).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvTitleSelectDateTimes).text =
                "Select a end time"

            requireView().findViewById<RelativeLayout>(R.id.rlEndTimeSet)
                .setBackgroundColor(requireContext().getColor(R.color.musk_green))
            if (endTimeHide) {
                requireView().findViewById<ImageView>(R.id.endTimeDownArrow).animate()
                    .rotation(0f)
                    .start()
                endTimeHide = false;
                requireView().findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet)
                    .setExpanded(false, true)
            } else {
                if (startTimeHide) {
                    startTimeHide = false;
                    requireView().findViewById<ImageView>(R.id.downArrowStartTime).animate()
                        .rotation(0f)
                        .start()
                    requireView().findViewById<ExpandableLayout>(R.id.expandableStartTimeSheet)
                        .setExpanded(false, true)
                }

                if (dateHide) {
                    dateHide = false;
                    requireView().findViewById<ImageView>(R.id.startDateDownArrow).animate()
                        .rotation(0f)
                        .start()
                    requireView().findViewById<ExpandableLayout>(R.id.expandableCalendarSheet)
                        .setExpanded(false, true)
                }
                // End times are fetched only when the date or the start time has changed since the
                // last fetch; reopening the sheet without a change keeps the current list.
                if (endTimedateValueChanged) {
                    endTimedateValueChanged = false
                    fetchAvailableEndTimeService()
                }
                requireView().findViewById<ImageView>(R.id.endTimeDownArrow).animate()
                    .rotation(180f)
                    .start()
                endTimeHide = true
                requireView().findViewById<ExpandableLayout>(R.id.expandableEndTimeSheet)
                    .setExpanded(true, true)

                // Passes the chosen start time to the end-time adapter each time the sheet opens.
                adapter!!.setStartTimeBackground(Navigator.startTimeValue)
            }

        } else {
            CommonMethods.showToastIn(requireContext(), "Select start time")
        }
    }

    /**
     * dateHide and startTimeHide mirror the expanded state of the calendar and start sheets. The
     * two changed flags mark the start and end lists as needing a new fetch.
     */
    var dateHide = false
    var startTimeHide = false
    var startdateValueChanged = true
    var endTimedateValueChanged = false

    /**
     * Sends the ISO date and site id; the reply is handled under startTimes.
     */
    private fun fetchUnavailableTimeService() {
        val call = APIConfig().apiClientPost.getUnavailableStartTime(
            "Bearer " + CommonMethods.getSavedPreferences(
                requireActivity(),
                "device_token",
                ""
            )!!,
            "", Navigator.selectedDateValue, MeetingRoomsFragment.passAddressValue?.id.toString()
        )
        ConnectToRetrofit(this, requireActivity(), call, "startTimes", true)
    }

    /**
     * Sends the date, the chosen start time and the site id; the reply is handled under
     * availableEndTimes.
     */
    private fun fetchAvailableEndTimeService() {
        val call = APIConfig().apiClientPost.getAvailableEndTime(
            "Bearer " + CommonMethods.getSavedPreferences(
                requireActivity(),
                "device_token",
                ""
            )!!,
            "", Navigator.selectedDateValue, Navigator.startTimeValue,
            MeetingRoomsFragment.passAddressValue?.id.toString()
        )
        ConnectToRetrofit(this, requireActivity(), call, "availableEndTimes", true)
    }

    /**
     * Overridden with no work; loading is started from init.
     */
    override fun startLoad() {

    }



    /**
     * Dispatches on the action string. The org.json getters throw JSONException when a key is
     * missing or the body is not an object, which this method declares.
     */
    @Throws(JSONException::class)
    override fun callBackFunction(result: String, action: String) {
        Log.d("UnavailableDate", "hiis " + result)
        if (action == "startTimes") {
            Log.d("UnavailableTime", "Times " + result)
            // The list is rebuilt from scratch, so if the status is not success the adapter
            // receives an empty list.
            startTimesModelList = ArrayList()
            startTimeArray.clear()
            val jsonObject = JSONObject(result)
            if (jsonObject.has("status") && jsonObject.getString("status") == "success") {
                val unavailableObject: JSONArray? = jsonObject.getJSONArray("unavailable_times")
                val alltimesObject: JSONArray? = jsonObject.getJSONArray("all_times")
                alltimesObject?.let {
                    if (it.length() > 0) {
                        for (i in 0..it.length() - 1) {
                            startTimeArray.add(it.getString(i))
                        }

                        // A time listed in unavailable_times is marked no and every other time
                        // yes. For example, all_times 09:00, 09:30, 10:00 with unavailable 09:30
                        // gives yes, no, yes. If no times are unavailable, every time is yes.
                        if (unavailableObject != null && unavailableObject.length() > 0) {
                            for (i in 0..startTimeArray.size - 1) {
                                var status = true
                                for (j in 0..unavailableObject.length() - 1) {
                                    // get returns an Object, and Kotlin == calls equals, so a
                                    // string element matches only identical text.
                                    if (unavailableObject.get(j) == startTimeArray[i]) {
                                        startTimesModelList?.add(
                                            AvailableEndTimeModel(
                                                "no",
                                                startTimeArray[i]
                                            )
                                        )
                                        status = false
                                        break
                                    }
                                }
                                if (status) {
                                    startTimesModelList?.add(
                                        AvailableEndTimeModel(
                                            "yes",
                                            startTimeArray[i]
                                        )
                                    )
                                }
                            }
                        } else {
                            for (i in 0..startTimeArray.size - 1) {
                                startTimesModelList?.add(
                                    AvailableEndTimeModel(
                                        "yes",
                                        startTimeArray[i]
                                    )
                                )
                            }
                        }
                    }
                }
            }
            startTimeAdapter?.updateRecyclerViews(startTimesModelList!!)
            Log.d("availableEndTimes", "EndTimes " + result)
        } else if (action == "availableEndTimes") {
            // The end-time list is rebuilt the same way, with empty output when the status is not
            // success.
            endTimesModelList = ArrayList()
            endTimeArray.clear()
            val jsonObject = JSONObject(result)
            if (jsonObject.has("status") && jsonObject.getString("status") == "success") {
                val availableTimesObject: JSONArray? = jsonObject.getJSONArray("available_end_times")
                val alltimesObject: JSONArray? = jsonObject.getJSONArray("all_times")
                alltimesObject?.let {
                    if (it.length() > 0) {
                        for (i in 0..it.length() - 1) {
                            endTimeArray.add(it.getString(i))
                        }

                        // Here the sense is reversed: only times listed in available_end_times are
                        // yes. For example, all_times 10:00, 10:30 with available 10:30 gives no,
                        // yes.
                        if (availableTimesObject != null && availableTimesObject.length() > 0) {
                            for (i in 0..endTimeArray.size - 1) {
                                var status = true
                                for (j in 0..availableTimesObject.length() - 1) {
                                    if (availableTimesObject.get(j) == endTimeArray[i]) {
                                        endTimesModelList?.add(
                                            AvailableEndTimeModel(
                                                "yes",
                                                endTimeArray[i]
                                            )
                                        )
                                        status = false
                                        break
                                    }
                                }
                                if (status) {
                                    endTimesModelList?.add(
                                        AvailableEndTimeModel(
                                            "no",
                                            endTimeArray[i]
                                        )
                                    )
                                }
                            }
                        } else {
                            // No end time is available, so every one is "no".
                            for (i in 0..endTimeArray.size - 1) {
                                endTimesModelList?.add(
                                    AvailableEndTimeModel(
                                        "no",
                                        endTimeArray[i]
                                    )
                                )
                            }
                        }
                    }
                }
            }
            adapter?.updateRecyclerViews(endTimesModelList!!)
            Log.d("availableEndTimes", "EndTimes " + result)
        } else {
            // Reached for availableDates, the only other action this screen sends.
            val gson = Gson()
            val jsonResponse: UnavailableModels = gson.fromJson(result, UnavailableModels::class.java)
            if (jsonResponse.status == "success") {
                unavailable_dates = jsonResponse.unavailable_dates
            }
            // The calendar is built even when the status is not success; in that case
            // unavailable_dates keeps its earlier value.
            setCustomCalendar()
        }
    }

    /**
     * Each entry pairs a yes or no flag with a time string, in all_times order; the lists are
     * rebuilt on each reply.
     */
    var startTimesModelList: ArrayList<AvailableEndTimeModel>? = null
    var endTimesModelList: ArrayList<AvailableEndTimeModel>? = null

    /**
     * Holds one day cell; the binder fills it, and its click handler decides whether the day may
     * be selected.
     */
    inner class DayViewContainer(view: View) : ViewContainer(view) {

        // Will be set when this container is bound. See the dayBinder.
        lateinit var day: CalendarDay
        val textView = view.findViewById<TextView>(R.id.exThreeDayText)
        val exThreeDotView = view.findViewById<View>(R.id.exThreeDotView)

        init {
            view.setOnClickListener {
                // Only days of the shown month can be selected
                if (day.owner == DayOwner.THIS_MONTH) {

                    if (day.owner == DayOwner.THIS_MONTH) {

                        // A day is selectable only if it is not in unavailable_dates and is not a
                        // Saturday or Sunday, the same rule bind uses to grey it out.
                        var status  = true
                        unavailable_dates?.let {
                            for (i in it) {
                                if (i == day.date.toString())
                                    status = false
                            }
                        }
                        if (day.date.dayOfWeek.toString()
                                .uppercase(Locale.getDefault()) == "SATURDAY" || day.date.dayOfWeek.toString()
                                .uppercase(Locale.getDefault()) == "SUNDAY"
                        )
                            status = false
                            // The weekend test controls only the assignment above; this check
                            // always runs, so a weekend day is refused because status is false.
                            if (status)
                                selectDate(day.date)

                    }
                }
            }
        }
    }

    // The ViewContainer for the header
    inner class MonthViewContainer(view: View) : ViewContainer(view) {
        /**
         * Row of weekday label TextViews, filled once by the month header binder.
         */
        val legendLayout = view.findViewById<LinearLayout>(R.id.legendLayout)
    }
}
