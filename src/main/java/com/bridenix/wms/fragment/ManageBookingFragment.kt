/*
 * Drives a screen of pager pages whose current page is reloaded with filters picked in two popups.
 * One popup sets the past/upcoming flags. The other picks today, last week, this month or a custom
 * range, and filterSettings turns that choice into the yyyy-MM-dd strings todayPassValue,
 * startDatePassValue and endDatePassValue. callServiceFiltered then reads the flags and those
 * strings together and passes them to the current page's callService, so a change to either
 * reaches the page only through it. A tap-to-select range calendar and a debounced search box are
 * also defined here; they write to startDate/endDate and Navigator, or call callService directly.
 */
package com.bridenix.wms.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.ManageBookingViewPagerAdapter
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.util.makeVisible
import com.bridenix.wms.viewmodels.ManageBookingViewModels
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import com.kizitonwose.calendarview.CalendarView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import com.kizitonwose.calendarview.utils.next
import com.kizitonwose.calendarview.utils.previous
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.TimeZone
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter

/**
 * All filter state lives in fields, so each popup, which is rebuilt on every tap, reads and writes
 * the same selection.
 */
class ManageBookingFragment : MyBaseFragment() {
    lateinit var viewModel: ManageBookingViewModels
    /**
     * Set only by setCustomCalendar, to the month the calendar opens on.
     */
    lateinit var currentMonth: YearMonth
    var viewPagerAdapter: ManageBookingViewPagerAdapter? = null
    /**
     * Range picked on the calendar through selectDate, which keeps startDate not after endDate and
     * sets endDate only while startDate is set.
     */
    private var startDate: LocalDate? = null
    private var endDate: LocalDate? = null
    /**
     * Bound to views of the most recently built popup, so reading one before its popup has been
     * shown throws, as for any unset lateinit.
     */
    lateinit var tvCustom: TextView
    lateinit var tvPast: TextView
    lateinit var tvUpcoming: TextView
    lateinit var tvToday: TextView
    lateinit var tvMonth: TextView
    lateinit var tvWeek: TextView
    /**
     * Default text colors taken from tvToday each time the day/month popup opens; used to
     * un-highlight options there and in rangePicker's cancel handler.
     */
    var oldColors: ColorStateList? = null
    /**
     * Indexed by Calendar.MONTH, which runs 0 to 11, so index 0 gives "January".
     */
    var monthName = arrayOf("January","February","March","April","May","June","July","August","September","October","November","December")
    /**
     * Alternates between true and false on each filter-button tap; see showFilterPopSetting.
     */
    var showPopup = true
    /**
     * Day/month choice: the popup's click handlers clear the other three, so at most one of month,
     * week, custom and today is true.
     */
    var selectUnselectMonth = false
    var selectUnselectWeek = false
    var selectUnselectCustom = false
    var selectUnselectToday = false
    /**
     * Past/upcoming choice starts as upcoming only, and the popup handlers never leave both false.
     */
    var selectUnselectPast = false
    var selectUnselectUpcoming = true
    /**
     * Empty means not set: today is filled alone, or start and end are filled together.
     */
    var todayPassValue = ""
    var startDatePassValue = ""
    var endDatePassValue = ""
    override fun init() {
        // The adapter and tabs are attached 800 ms later, so viewPagerAdapter is null until then,
        // and not at all if the view is gone by then.
        viewModel = ViewModelProviders.of(this).get(ManageBookingViewModels::class.java)
        val h = Handler()
        h.postDelayed({
            if (view == null) return@postDelayed
            viewPagerAdapter = ManageBookingViewPagerAdapter(childFragmentManager)
            requireView().findViewById<ViewPager>(R.id.viewPager)?.adapter = viewPagerAdapter
            requireView().findViewById<TabLayout>(R.id.tabs)?.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        }, 800)
        // Header shows the current month name and the year, e.g. month index 2 gives "March"
        // followed by the year.
        requireView().findViewById<TextView>(R.id.setCurrentMonth)?.text = monthName[Calendar.getInstance().get(Calendar.MONTH)]+" "+Calendar.getInstance().get(Calendar.YEAR)
        requireView().findViewById<ViewPager>(R.id.viewPager)?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            override fun onPageSelected(position: Int) {
                // Needs tabStripLayout in the view; a missing one makes the cast throw.
                val tabsStrip = (view?.findViewById<LinearLayout>(R.id.tabStripLayout) as LinearLayout)
                // Pages 0 and 1 get the same treatment; any other position changes nothing.
                if (position == 0) {
                    tabsStrip.setBackgroundResource(R.drawable.forgot_bg)
                    requireView().findViewById<RelativeLayout>(R.id.rlSelectedMonth)?.visibility = View.VISIBLE
                    // Changing page drops back to upcoming only with no date range and reloads the
                    // newly shown page.
                    fragmentChanged()
                } else if (position == 1) {
                    requireView().findViewById<RelativeLayout>(R.id.rlSelectedMonth)?.visibility = View.VISIBLE
                    tabsStrip.setBackgroundResource(R.drawable.forgot_bg)
                    fragmentChanged()
                }
            }
            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun updateAdapterForDate(firstDate: LocalDate, lastDate: LocalDate) {

    }
    private fun fragmentChanged() {
        selectUnselectUpcoming = true
        selectUnselectPast = false
        // All four false takes filterSettings' last branch: header reset to the current month,
        // dates cleared, reload.
        filterSettings(false,false,false,false)
    }

    override fun layout(): Int {
        return R.layout.fragment_manage_booking
    }

    override fun initClickListener() {
        requireView().findViewById<Button>(R.id.btnFilterBookings)?.setOnClickListener {
            CommonMethods.hideKeyboard(requireActivity())
            // Passes the field, so successive taps alternate between showing and closing.
            showFilterPopSetting(showPopup)
        }
        requireView().findViewById<LinearLayout>(R.id.llselectMonthFilter)?.setOnClickListener {
            showFilterDayMonthPopSetting()
        }
        requireView().findViewById<LinearLayout>(R.id.parentRl)?.setOnClickListener {
            CommonMethods.hideKeyboard(requireActivity())
        }
    }

    override fun startLoad() {
    }

    fun showFilterPopSetting(showPopup: Boolean) {
        val layoutInflater = LayoutInflater.from(requireActivity())
        val customView: View = layoutInflater.inflate(R.layout.filter_dialog_1, null)
        /*instantiate popup window*/
        val popupWindow = PopupWindow(requireActivity())
        // Width and height are raw pixels, not dp.
        popupWindow.height = 190
        popupWindow.width = 390
        // Outside-touchable with a background drawable set, so a tap outside the popup closes it.
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.isFocusable = false
        popupWindow.setBackgroundDrawable(BitmapDrawable())

        /*set CustomView to PopUpWindow*/popupWindow.contentView = customView
        popupWindow.setOnDismissListener {
        }
        customView.measure(
            dpTopixel(10, requireActivity()),
            dpTopixel(55, requireActivity())
        )

        /*show the popup window*/
        popupWindow.showAtLocation(
            requireView().findViewById<LinearLayout>(
                R.id.parentRl
            ), Gravity.TOP, locateView(requireView().findViewById<Button>(R.id.btnFilterBookings)!!).centerX(),
            locateView(
                requireView().findViewById<Button>(
                    R.id.btnFilterBookings
                )!!
            ).bottom)

        tvPast = customView.findViewById(R.id.tvPast)
        tvUpcoming = customView.findViewById(R.id.tvUpcoming)
        // This local shadows the oldColors field and is read before any highlight is applied, so
        // it holds tvPast's default color.
        val oldColors = tvPast.textColors

        // Opens with the current flags already highlighted.
        if (selectUnselectUpcoming)
            tvUpcoming.setTextColor(requireActivity().getColor(R.color.cream_gold))
        if (selectUnselectPast)
            tvPast.setTextColor(requireActivity().getColor(R.color.cream_gold))

        // Tapping Past toggles it; if that would leave neither on, Upcoming is turned on, e.g.
        // past only, then tap Past, gives upcoming only.
        tvPast.setOnClickListener {
            if (selectUnselectPast) {
                selectUnselectPast = false
                tvPast.setTextColor(oldColors)
                if(!selectUnselectUpcoming){
                    tvUpcoming.setTextColor(requireActivity().getColor(R.color.cream_gold))
                    selectUnselectUpcoming = true
                }
            } else {
                selectUnselectPast = true
                tvPast.setTextColor(requireActivity().getColor(R.color.cream_gold))
            }
            // Keeps the day/month filter that is set and reloads with the new flags.
            callServiceFiltered()
            popupWindow.dismiss()
            this.showPopup = true
        }

        // Mirror of the Past handler: turning Upcoming off while Past is off turns Past on.
        tvUpcoming.setOnClickListener {
            if (selectUnselectUpcoming) {
                selectUnselectUpcoming = false
                tvUpcoming.setTextColor(oldColors)
                if(!selectUnselectPast){
                    tvPast.setTextColor(requireActivity().getColor(R.color.cream_gold))
                    selectUnselectPast = true
                }
            } else {
                selectUnselectUpcoming = true
                tvUpcoming.setTextColor(requireActivity().getColor(R.color.cream_gold))
            }
            // Keeps the day/month filter that is set and reloads with the new flags.
            callServiceFiltered()
            popupWindow.dismiss()
            this.showPopup = true
        }
        // The parameter shadows the field, which is reached as this.showPopup. With true the popup
        // stays and the field becomes false; with false the popup just shown is dismissed at once
        // and the field returns to true.
        if (showPopup) {
            this.showPopup = false
        } else {
            popupWindow.dismiss()
            this.showPopup = true
        }
    }

    /**
     * Flags are checked in the order today, week, month, custom, so only the first true one
     * counts; all false resets to no dates.
     */
    fun filterSettings(today: Boolean, week: Boolean, month: Boolean, custom: Boolean) {
        if (today) {
            val c: Calendar = Calendar.getInstance()
            val localTime: Date = c.time
            println("Current time => $localTime")
            val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // Today as yyyy-MM-dd; the range values are cleared so only the single day is sent.
            todayPassValue = df.format(localTime)
            startDatePassValue = ""
            endDatePassValue = ""
            callServiceFiltered()
        } else if (week) {
            val currentDate: Calendar = Calendar.getInstance()
            val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val formattedDate: String = df.format(currentDate.time)
            // Run on the 10th, the start is the 3rd and the end the 10th; add rolls back across
            // month and year ends.
            currentDate.add(Calendar.DAY_OF_YEAR, -7)
            todayPassValue = ""
            startDatePassValue = df.format(Date(currentDate.timeInMillis))
            endDatePassValue = formattedDate
            println("Start Date")
            callServiceFiltered()
        } else if (month) {
            val frmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val calendar: Calendar = Calendar.getInstance()
            // Start is day 1 of the current month and end is today, not the last day of the month.
            calendar.set(Calendar.DATE, 1)
            todayPassValue = ""
            startDatePassValue = frmt.format(calendar.time)
            val lastDAy = Calendar.getInstance()
            endDatePassValue = frmt.format(lastDAy.time)
            println("Start Date")
            callServiceFiltered()
        } else if (custom) {
            startDatePassValue = ""
            todayPassValue = ""
            endDatePassValue = ""
            // The values are cleared and the picker opened; a reload happens only when a range is
            // confirmed there. If opening throws, it is printed and the values stay empty.
            try {
                rangePicker()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            // No day/month filter: the header goes back to the current month and year and the page
            // reloads with no dates.
            requireView().findViewById<TextView>(R.id.setCurrentMonth)?.text = monthName[Calendar.getInstance().get(Calendar.MONTH)]+" "+Calendar.getInstance().get(
                Calendar.YEAR)
            startDatePassValue = ""
            todayPassValue = ""
            endDatePassValue = ""
            callServiceFiltered()
        }
    }

    private fun rangePicker() {
        // Build constraints.
        val constraintsBuilderRange = CalendarConstraints.Builder()
        // Now build the dateRangePicker.
        val builder = MaterialDatePicker.Builder.dateRangePicker()
        builder.setTheme(R.style.MaterialCalendarTheme_RangeFill)
        // Constraints are built with no bounds, so any date can be picked.
        builder.setCalendarConstraints(constraintsBuilderRange.build())
        val picker = builder.build()
        picker.show(requireFragmentManager(), picker.toString())
        // The selection is a pair of start and end times in milliseconds.
        picker.addOnPositiveButtonClickListener { dateSelected ->
            val df = SimpleDateFormat("dd, MMM yyyy")
            val df2 = SimpleDateFormat("yyyy-MM-dd")
            // Formatted in UTC, the zone of the selection, so the picked days are kept.
            df.timeZone = TimeZone.getTimeZone("UTC")
            df2.timeZone = TimeZone.getTimeZone("UTC")
            val startDate = df.format(Date(dateSelected.first as Long))
            val endDate = df.format(Date(dateSelected.second as Long))
            // Header shows both ends as "dd, MMM yyyy" joined with "-", while the service gets
            // yyyy-MM-dd.
            requireView().findViewById<TextView>(R.id.setCurrentMonth)?.setText("$startDate-$endDate")
            startDatePassValue = df2.format(Date(dateSelected.first as Long))
            endDatePassValue = df2.format(Date(dateSelected.second as Long))
            callServiceFiltered()
        }
        // Cancel only un-highlights Custom; the pass values stay empty as filterSettings left them
        // and nothing reloads.
        picker.addOnNegativeButtonClickListener {
            selectUnselectCustom = false
            tvCustom.setTextColor(oldColors)
        }
    }

    /**
     * Sends, in order, today, "1", an empty search text, a past flag, an upcoming flag, start and
     * end. The fourth value is "1" when Past is on and the fifth "1" when Upcoming is on. It needs
     * viewPagerAdapter from init's delayed task, since a null adapter cannot be cast to
     * ManageMeetingRoomFragments. With both flags off nothing is called; the popup handlers keep
     * one on.
     */
    fun callServiceFiltered() {
        if (selectUnselectUpcoming && selectUnselectPast) {
            (viewPagerAdapter?.instantiateItem(
                requireView().findViewById<ViewPager>(
                    R.id.viewPager
                ), requireView().findViewById<ViewPager>(R.id.viewPager).currentItem
            ) as ManageMeetingRoomFragments).callService(
                todayPassValue,
                "1",
                "",
                "1",
                "1",
                startDatePassValue,
                endDatePassValue
            )
            //upcom//past

        } else if (selectUnselectUpcoming) {
            (viewPagerAdapter?.instantiateItem(
                requireView().findViewById<ViewPager>(
                    R.id.viewPager
                ), requireView().findViewById<ViewPager>(R.id.viewPager).currentItem
            ) as ManageMeetingRoomFragments).callService(
                todayPassValue,
                "1",
                "",
                "0",
                "1",
                startDatePassValue,
                endDatePassValue
            )
            //upcom

        } else if (selectUnselectPast) {
            (viewPagerAdapter?.instantiateItem(
                requireView().findViewById<ViewPager>(
                    R.id.viewPager
                ), requireView().findViewById<ViewPager>(R.id.viewPager).currentItem
            ) as ManageMeetingRoomFragments).callService(
                todayPassValue,
                "1",
                "",
                "1",
                "0",
                startDatePassValue,
                endDatePassValue
            )
            //past

        }
    }

    fun showFilterDayMonthPopSetting() {
        val layoutInflater = LayoutInflater.from(requireActivity())
        val customView: View = layoutInflater.inflate(R.layout.filter_daymonth_dialog, null)
        /*instantiate popup window*/
        val popupWindow = PopupWindow(requireActivity())
        // Only the width is set here.
        popupWindow.width = 390
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.isFocusable = false

        // set the background drawable
        popupWindow.setBackgroundDrawable(BitmapDrawable())

        // set CustomView to PopUpWindow
        popupWindow.contentView = customView
        popupWindow.setOnDismissListener {
        }
        customView.measure(
            dpTopixel(10, requireActivity()),
            dpTopixel(55, requireActivity())
        )
        // show the popup window
        popupWindow.showAtLocation(
            requireView().findViewById<LinearLayout>(
                R.id.parentRl
            ), Gravity.TOP, locateViewX(requireView().findViewById<ImageView>(R.id.downArrowStartTime)).bottom,
            locateView(requireView().findViewById<ImageView>(R.id.downArrowStartTime)).bottom)

        tvToday = customView.findViewById(R.id.tvToday)
        tvWeek = customView.findViewById(R.id.tvWeek)
        tvMonth = customView.findViewById(R.id.tvMonth)
        tvCustom = customView.findViewById(R.id.tvCustom)
        // Refreshed on each open, before any highlight is applied, so it holds tvToday's default
        // color.
        oldColors = tvToday.textColors

        if (selectUnselectToday)
            tvToday.setTextColor(requireActivity().getColor(R.color.cream_gold))
        if (selectUnselectWeek)
            tvWeek.setTextColor(requireActivity().getColor(R.color.cream_gold))
        if (selectUnselectMonth)
            tvMonth.setTextColor(requireActivity().getColor(R.color.cream_gold))
        if (selectUnselectCustom)
            tvCustom.setTextColor(requireActivity().getColor(R.color.cream_gold))

        // Clears the other three options first. Tapping Today while it is on resets to no date
        // filter; otherwise it selects the today filter. The popup closes either way.
        tvToday.setOnClickListener {
            tvWeek.setTextColor(oldColors)
            tvMonth.setTextColor(oldColors)
            tvCustom.setTextColor(oldColors)
            selectUnselectCustom = false
            selectUnselectMonth = false
            selectUnselectWeek = false
            if (selectUnselectToday) {
                selectUnselectToday = false
                tvToday.setTextColor(oldColors)
                startDatePassValue = ""
                todayPassValue = ""
                endDatePassValue = ""
                filterSettings(false, false, false, false)
            } else {
                selectUnselectToday = true
                tvToday.setTextColor(requireActivity().getColor(R.color.cream_gold))
                filterSettings(true, false, false, false)
            }
            popupWindow.dismiss()
        }
        // Same pattern as Today, for the last-seven-days range.
        tvWeek.setOnClickListener {
            tvToday.setTextColor(oldColors)
            tvMonth.setTextColor(oldColors)
            tvCustom.setTextColor(oldColors)
            selectUnselectToday = false
            selectUnselectCustom = false
            selectUnselectMonth = false
            if (selectUnselectWeek) {
                selectUnselectWeek = false
                tvWeek.setTextColor(oldColors)
                startDatePassValue = ""
                todayPassValue = ""
                endDatePassValue = ""
                filterSettings(false, false, false, false)
            } else {
                selectUnselectWeek = true
                tvWeek.setTextColor(requireActivity().getColor(R.color.cream_gold))
                filterSettings(false, true, false, false)
            }
            popupWindow.dismiss()
        }
        // Same pattern as Today, for the first of this month through today.
        tvMonth.setOnClickListener {
            tvToday.setTextColor(oldColors)
            tvWeek.setTextColor(oldColors)
            tvCustom.setTextColor(oldColors)
            selectUnselectToday = false
            selectUnselectCustom = false
            selectUnselectWeek = false
            if (selectUnselectMonth) {
                selectUnselectMonth = false
                tvMonth.setTextColor(oldColors)
                startDatePassValue = ""
                todayPassValue = ""
                endDatePassValue = ""
                filterSettings(false, false, false, false)
            } else {
                selectUnselectMonth = true
                tvMonth.setTextColor(requireActivity().getColor(R.color.cream_gold))
                filterSettings(false, false, true, false)
            }

            popupWindow.dismiss()
        }
        // Same pattern; selecting Custom opens the range picker, whose cancel button clears this
        // highlight again.
        tvCustom.setOnClickListener {
            tvToday.setTextColor(oldColors)
            tvWeek.setTextColor(oldColors)
            tvMonth.setTextColor(oldColors)
            selectUnselectToday = false
            selectUnselectMonth = false
            selectUnselectWeek = false
            if (selectUnselectCustom) {
                selectUnselectCustom = false
                tvCustom.setTextColor(oldColors)
                startDatePassValue = ""
                todayPassValue = ""
                endDatePassValue = ""
                filterSettings(false, false, false, false)
            } else {
                selectUnselectCustom = true
                tvCustom.setTextColor(requireActivity().getColor(R.color.cream_gold))
                filterSettings(false, false, false, true)
            }
            popupWindow.dismiss()
        }
    }

    private fun setCustomCalendar() {

        val daysOfWeek = CommonMethods.daysOfWeekFromLocale()
        currentMonth = YearMonth.now()
        // Eleven months on each side plus the current one gives 23 scrollable months.
        val startMonth = currentMonth.minusMonths(11)
        val endMonth = currentMonth.plusMonths(11)

        // The week starts on the first day of the locale-based list, which the month header below
        // also uses.
        requireView().findViewById<CalendarView>(R.id.exThreeCalendar1).setup(startMonth, endMonth, daysOfWeek.first())
        requireView().findViewById<CalendarView>(R.id.exThreeCalendar1).scrollToMonth(currentMonth)
        requireView().findViewById<CalendarView>(R.id.exThreeCalendar1).dayBinder = object :
            DayBinder<DayViewContainer> {
            // Called only when a new container is needed.
            override fun create(view: View) =
                DayViewContainer(view)

            // Called every time we need to reuse a container.
            override fun bind(container: DayViewContainer, day: CalendarDay) {
                // Stored so the container's click handler knows which date was tapped.
                container.day = day
                val textView = container.textView

                textView.text = day.date.dayOfMonth.toString()

                if (startDate != null && endDate != null) {
                    Log.d("1st", day.date.toString())
                    if (day.date.isAfter(startDate) && day.date.isBefore(endDate)) {
                        Log.d("2nd", "openning")
                        textView.setTextColor(getActivity()!!.getColor(R.color.white))
                        textView.setBackgroundResource(R.drawable.shape_middle_range)
                    }
                }

                if (day.owner == DayOwner.THIS_MONTH) {
                    textView.makeVisible()

                    textView.setTextColor(getActivity()!!.getColor(R.color.musk_green))
                    textView.setBackgroundResource(R.color.chip_back)
                    // A start with no end, or a start equal to the end, is drawn as a single
                    // filled circle.
                    if ((day.date == startDate && endDate == null)
                        || day.date == startDate && day.date == endDate
                    ) {

                        textView.setTextColor(getActivity()!!.getColor(R.color.white))
                        textView.setBackgroundResource(R.drawable.shape_creamegold_circle)

                    }

                    // A start with a different end gets the left-end range shape.
                    if (day.date == startDate && endDate != null) {
                        if (startDate == endDate) {
                            textView.setTextColor(getActivity()!!.getColor(R.color.white))
                            textView.setBackgroundResource(R.drawable.shape_creamegold_circle)
                        } else {
                            textView.setTextColor(getActivity()!!.getColor(R.color.white))
                            textView.setBackgroundResource(R.drawable.shape_start_range)
                        }
                    }
                    // An end that differs from the start gets the right-end range shape.
                    if (day.date == endDate && startDate != endDate) {
                        textView.setTextColor(getActivity()!!.getColor(R.color.white))
                        textView.setBackgroundResource(R.drawable.shape_end_range)
                    }
                } else {
                    textView.makeVisible()
                }

            }


        }
        // The centre title shows the full month name and year; the neighbours show only the names
        // of the previous and next months.
        requireView().findViewById<CalendarView>(R.id.exThreeCalendar1).monthScrollListener = {
            requireView().findViewById<TextView>(R.id.tvMonthYear1).text =
                "${titleSameYearFormatter.format(it.yearMonth)} ${it.year}"

            requireView().findViewById<TextView>(R.id.tvMonthYearPrev).text =
                "${titleSameYearFormatter.format(it.yearMonth.previous)}"
            requireView().findViewById<TextView>(R.id.tvMonthYearNext).text =
                "${titleSameYearFormatter.format(it.yearMonth.next)}"
        }
        requireView().findViewById<CalendarView>(R.id.exThreeCalendar1).monthHeaderBinder =
            object : MonthHeaderFooterBinder<MonthViewContainer> {
                override fun create(view: View) = MonthViewContainer(view)
                override fun bind(container: MonthViewContainer, month: CalendarMonth) {
                    // Setup each header day text if we have not done that already.
                    if (container.legendLayout.tag == null) {
                        container.legendLayout.tag = month.yearMonth

                        container.legendLayout.children.forEachIndexed { index, view ->

                            (view as TextView).apply {
                                // Takes the first letter of the English enum name, e.g. SATURDAY
                                // gives "S".
                                text = daysOfWeek[index].name.first().toString()
                                // Uses the same `daysOfWeek` list that was created when the calendar was set up.
                                if (view.text.toString().equals("S", true)) {
                                    // SATURDAY and SUNDAY both start with "S", so both weekend
                                    // columns get cream_gold.
                                    setTextColor(getActivity()!!.getColor(R.color.cream_gold))
                                } else {
                                    setTextColor(getActivity()!!.getColor(R.color.musk_green))
                                }

                            }
                        }

                    }
                }
            }


    }

    /**
     * Full month name in the default locale, e.g. "March".
     */
    private val titleSameYearFormatter = DateTimeFormatter.ofPattern("MMMM")
    private val titleFormatter = DateTimeFormatter.ofPattern("MMM yyyy")
    private val selectionFormatter = DateTimeFormatter.ofPattern("MMM dd, yyyy")

    /**
     * Returns the view's bounds in screen coordinates; if getLocationOnScreen throws a
     * NullPointerException, the origin stays at 0,0.
     */
    fun locateView(v: View): Rect {
        val loc_int = IntArray(2)
        try {
            v.getLocationOnScreen(loc_int)
        } catch (npe: NullPointerException) {
        }
        val location = Rect()
        location.left = loc_int[0]
        location.top = loc_int[1]
        location.right = location.left + v.width
        location.bottom = location.top + v.height
        return location
    }

    /**
     * Fills only left and top; right and bottom stay 0.
     */
    fun locateViewX(v: View): Rect {
        val loc_int = IntArray(2)
        try {
            v.getLocationOnScreen(loc_int)
        } catch (npe: NullPointerException) {
        }
        val location = Rect()
        location.left = loc_int[0]
        location.top = loc_int[1]
        return location
    }

    /**
     * Pending search task, cancelled on each new edit.
     */
    private var timer: Timer? = null

    private fun initSearching() {
        requireView().findViewById<EditText>(R.id.searchingListing).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // onTextChanged runs before afterTextChanged for each edit and cancels the earlier
                // timer, so only an edit followed by 600 ms without typing sends a search.
                timer = Timer()
                timer!!.schedule(object : TimerTask() {
                    // Runs on the Timer's own background thread, not the main thread.
                    override fun run() {
                        // Empty text reloads with no search term. Both calls send empty
                        // past/upcoming and date values, so the popup filters are not applied to
                        // them.
                        if (s.toString().isEmpty()) {
                            (viewPagerAdapter?.instantiateItem(
                                requireView().findViewById<ViewPager>(
                                    R.id.viewPager
                                ), requireView().findViewById<ViewPager>(R.id.viewPager).currentItem
                            ) as ManageMeetingRoomFragments).callService(
                                "",
                                "1",
                                "",
                                "",
                                "",
                                "",
                                ""
                            )
                        } else {
                            (viewPagerAdapter?.instantiateItem(
                                requireView().findViewById<ViewPager>(
                                    R.id.viewPager
                                ), requireView().findViewById<ViewPager>(R.id.viewPager).currentItem
                            ) as ManageMeetingRoomFragments).callService(
                                "",
                                "1",
                                s.toString(),
                                "",
                                "",
                                "",
                                ""
                            )
                        }
                    }
                }, 600) // delay in ms

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (timer != null) timer!!.cancel()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
        })
    }

    /**
     * Density is truncated to a whole number before multiplying: at 3.0, 10 dp gives 30 px, while
     * at 2.75 the factor is 2 and 10 dp gives 20.
     */
    fun dpTopixel(dp: Int, context: Context): Int {
        val metrics = context.resources?.displayMetrics
        val fpixels = metrics?.density?.toInt()
        return dp * fpixels!!
    }

    override fun onResume() {
        super.onResume()
        (context as HomePageActivity).changeHomeICON()
    }

    override fun onDestroyView() {
        // The view is detached from its parent before the base class tears it down.
        if (view?.parent != null) {
            (view?.parent as ViewGroup).removeView(view)
        }
        super.onDestroyView()
    }

    inner class DayViewContainer(view: View) : ViewContainer(view) {
        lateinit var day: CalendarDay // Will be set when this container is bound.
        val textView: TextView = view.findViewById(R.id.exThreeDayText1)

        init {
            // Only days of the shown month react; bind sets day before the view can be tapped.
            view.setOnClickListener {
                if (day.owner == DayOwner.THIS_MONTH) {
                    if (day.owner == DayOwner.THIS_MONTH) {
                        selectDate(day.date)
                    }
                }
            }
        }
    }

    /**
     * Range state machine. With the range 5 to 12: tapping 8 gives 5 to 8, tapping 15 gives 5 to
     * 15, tapping 12 gives 5 to 5, tapping 3 gives 3 to 5, and tapping 5 gives 12 to 12. With only
     * a start: a later date becomes the end, the same date clears the start, and an earlier date
     * swaps the two.
     */
    internal fun selectDate(date: LocalDate) {
        if (startDate == null) {
            startDate = date

        } else if (endDate == null) {
            if (date.isAfter(startDate)) {
                endDate = date
            } else if (date == startDate) {
                startDate = null
            } else {
                endDate = startDate
                startDate = date
            }
        } else {
            if (date.isBefore(endDate) && date.isAfter(startDate)) {
                endDate = date
            } else if (date.isAfter(endDate)) {
                endDate = date

            } else if (date == endDate) {

                endDate = startDate

            } else if (date.isBefore(startDate)) {
                endDate = startDate
                startDate = date
            } else {
                startDate = endDate
            }
        }
        //for Start
        if (startDate != null) {
            startDate?.dayOfWeek
            // Shared as ISO yyyy-MM-dd strings through Navigator.
            Navigator.rangeStartDate = startDate.toString()
            // Only the start and end cells are redrawn here.
            requireView().findViewById<CalendarView>(R.id.exThreeCalendar1)
                .notifyDateChanged(startDate!!)
        }

        if (startDate != null) {
            requireView().findViewById<CalendarView>(R.id.exThreeCalendar1)
                .notifyDateChanged(startDate!!)

        }
        //for end
        if (endDate != null) {
            endDate?.dayOfWeek
            Navigator.rangeEndDate = endDate.toString()
            requireView().findViewById<CalendarView>(R.id.exThreeCalendar1)
                .notifyDateChanged(endDate!!)

        }
        if (endDate != null) {
            requireView().findViewById<CalendarView>(R.id.exThreeCalendar1).notifyDateChanged(endDate!!)

        }
        Log.d("date", "${Navigator.rangeStartDate}, ${Navigator.rangeEndDate}")
    }

    inner class MonthViewContainer(view: View) : ViewContainer(view) {
        /**
         * Row of weekday label TextViews that the month header binder fills once, in daysOfWeek
         * order.
         */
        val legendLayout = view.findViewById<LinearLayout>(R.id.legendLayout1)
    }
}
