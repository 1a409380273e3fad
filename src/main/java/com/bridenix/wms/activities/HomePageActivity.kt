/*
 * Hosts the main screen: a side drawer, a bottom bar and one frame container whose content is
 * swapped between fragments identified by string tags. init shows the feeds screen, requests the
 * settings, hands any saved door-access code to the door screen, and then routes to the screen
 * named by the launching intent's "name" extra. Screens are shown through changeFragment or its
 * variants. These set the hamburger or back icon from the tag and assign fragmentManager2, which
 * the move helpers use for their lookups, so a changeFragment call must come first. Network
 * results return to callBackFunction by action, and a local broadcast receiver plus onResume keep
 * the notification badge in step with the saved count.
 */
package com.bridenix.wms.activities

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.fragment.ArticleFragment
import com.bridenix.wms.fragment.AvailableLocationFragment
import com.bridenix.wms.fragment.AvailableRoomListFragments
import com.bridenix.wms.fragment.BookingDetailsFragments
import com.bridenix.wms.fragment.DoorAccessFragment
import com.bridenix.wms.fragment.EditMeetingRoomFragments
import com.bridenix.wms.fragment.EventsFragment
import com.bridenix.wms.fragment.FaqFragment
import com.bridenix.wms.fragment.FeedDetailFragment
import com.bridenix.wms.fragment.FeedsAnnouncementFragment
import com.bridenix.wms.fragment.HelpDeskFragment
import com.bridenix.wms.fragment.ManageBookingFragment
import com.bridenix.wms.fragment.MeetingRoomsFragment
import com.bridenix.wms.fragment.MembershipFragment
import com.bridenix.wms.fragment.NotificationListFragment
import com.bridenix.wms.fragment.PinnedAnnouncementDetailFragment
import com.bridenix.wms.fragment.ProfileFragment
import com.bridenix.wms.fragment.SelectDateAndTimeFragment
import com.bridenix.wms.fragment.SettingFragment
import com.bridenix.wms.fragment.TicketDetails
import com.bridenix.wms.models.AvailableRegionListModels.Data
import com.bridenix.wms.models.SettingModel.SettingModels
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.CustomDrawerButton
import com.bridenix.wms.util.MyFirebaseMessagingService
import com.bridenix.wms.util.makeInVisible
import com.bridenix.wms.util.makeVisible
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_home_page.*
import org.json.JSONObject

class HomePageActivity : MyBaseActivity(), CallBackListener {
    /**
     * Registered in init and unregistered in onDestroy, so it is non-null between those two calls.
     */
    private var myReceiver: MyReceiver? = null
    var toolbar:LinearLayout?=null
    /**
     * Stays null until changeFragment (or a variant) assigns supportFragmentManager to it. Most
     * lookups use !!, so they depend on init's first changeFragment call having run.
     */
    var fragmentManager2: FragmentManager? =null
    var filter:ImageView?=null
    var bottomNav:LinearLayout?=null
    /**
     * Holds the saved authorize code so the delayed lifecycle observer in init can read it after
     * init has returned.
     */
    var code: String = ""

    override fun subscribeObservers() {
    }
    override fun getLayout(): Int {
        return R.layout.activity_home_page
    }

    /**
     * The order matters: views are bound, the receiver is registered and the feeds screen is
     * committed before anything looks up fragments through fragmentManager2.
     */
    override fun init() {
        filter=findViewById(R.id.feedFilterIcon)
        toolbar=findViewById(R.id.toolbar)
        bottomNav=findViewById(R.id.titleForBottom)
        CommonMethods.statusTransparent(this)
        setfullwidth()
        myReceiver = MyReceiver()
            // No branch in selectedBottomIcons matches 9, so this only resets every bottom icon to
            // its unselected image.
            selectedBottomIcons(9)
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver!!,
            IntentFilter(MyFirebaseMessagingService.NOTIFICATIONICONCHANGE))
       // Besides showing feeds, this assigns fragmentManager2. The delayed observer below depends
       // on that assignment.
       changeFragment(FeedsAnnouncementFragment(),"feeds")
        // Blocks touches and shows the spinner. callBackFunction lifts this on the settings result
        // when a default address is already cached; otherwise it is lifted on the following
        // default workspace result.
        showProgressBar(true)

        //initalize drawer menu
        val drawerButton = findViewById<CustomDrawerButton>(R.id.home_drawer)
        drawerButton.setDrawerLayout(findViewById(R.id.drawer_layout))
        val apiService = APIConfig().apiClientPost
        val token = CommonMethods.getSavedPreferences(this, "device_token","")
        // The result comes back through callBackFunction with action "settings", and that handler
        // may chain a "defaultworkspace" request.
        ConnectToRetrofit(this, this, apiService.fetchSettings("Bearer "+ token!!), "settings", false)

        if (intent != null) {
            val savedCode = CommonMethods.getSavedPreferences(this, "authorize_code","")

            // a pending door-access authorization code is handed to the door access screen
            if (savedCode != null && savedCode.isNotEmpty())
            {
                // Copied into the field because the lambda below runs later, after init has
                // finished.
                code = savedCode

                // commit() only schedules the initial feeds transaction. The 1000 ms delay runs
                // this after that transaction is in place, and then it waits until the screen is
                // resumed, since a commit after the state is saved throws. The saved code is cleared
                // only when it is passed on. If a hidden "dooraccess" fragment exists, the code
                // stays saved.
                Handler().postDelayed({
                    // When an observer is added to a lifecycle that is already resumed, it is
                    // brought up to the current state and receives ON_RESUME straight away.
                    // Otherwise it waits for the next resume.
                    lifecycle.addObserver(object : LifecycleEventObserver {
                        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                            if (event != Lifecycle.Event.ON_RESUME) return
                            // Removing the observer on its first ON_RESUME means the code is
                            // handed over once, not on every later resume.
                            lifecycle.removeObserver(this)
                            // fragmentManager2 was set by the feeds changeFragment call in init,
                            // so the !! holds by the time this runs.
                            val fragmentDoor: Fragment? = fragmentManager2!!.findFragmentByTag("dooraccess")
                            if (fragmentDoor != null) {
                                // A visible door screen receives the code directly, so no new
                                // instance is created and the back stack is left alone.
                                if ((fragmentDoor as DoorAccessFragment).isVisible) {
                                    fragmentDoor.fetchAccessToken(code)
                                    CommonMethods.savePreferences(this@HomePageActivity, "authorize_code","")
                                }
                            }
                            else
                            {

                                // Clears the back stack and shows a fresh door screen built with
                                // the saved code.
                                popAllFragmentTillLast(DoorAccessFragment(code),"dooraccess",true)
                                CommonMethods.savePreferences(this@HomePageActivity, "authorize_code","")


                            }
                        }
                    })
                },1000)
            }
        }
        // strname may be null, or may match none of the names below. In that case the feeds screen
        // from the earlier changeFragment stays. At most one of these comparisons can be true.
        val strname = intent!!.getStringExtra("name")
        if (strname == "feeds") {
            findViewById<ImageView>(R.id.feedFilterIcon).makeVisible()
            // Position 8 matches no bottom icon, so all of them show unselected for feeds.
            selectedBottomIcons(8)
            // Clears the back stack and puts a new feeds fragment in place of the one committed
            // earlier in init.
            popAllFragmentTillLast(FeedsAnnouncementFragment(),"feeds",true)

        }

        if (strname=="notification")
        {
           moveToNotificationScreen()
        }
        if (strname=="createMeeting")
        {
            moveToMeetingRooms()
        }
        if (strname=="manageBooking")
        {
            moveToManageBookingScreen()
        }
        if (strname=="helpdesk")
        {
            moveToHelpDesk()
        }
        if (strname=="doorAccess")
        {
            moveToDoorAccessScreen()
        }
    }

    /**
     * Only forwards to super. The routing on the "name" extra runs in init alone, so a new intent
     * delivered here does not change the screen.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onDestroy() {
        // Pairs with the registration in init. myReceiver is assigned there before registration.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver!!)
        super.onDestroy()
    }
    override fun onResume() {
        super.onResume()
        // The saved count is a string. An empty value skips the badge; for example, "3" shows 3,
        // while "-1" fails the check and the badge is left as it was.
        val count = CommonMethods.getSavedPreferences(this, "notificationcount","")
        if (count!!.isNotEmpty() && count.toInt() >= 0) {
            setNotificationCount(true, count)
        }
    }

    /**
     * Receives NOTIFICATIONICONCHANGE local broadcasts. It saves the count before updating the
     * badge so that onResume later shows the same value.
     */
    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("notificationchange")) {
                CommonMethods.savePreferences(
                    this@HomePageActivity,
                    "notificationcount",
                    intent.getStringExtra("count")!!
                )
                setNotificationCount(true,intent.getStringExtra("count")!!)
            }

        }
    }

    /**
     * Runs on the UI thread so network callbacks can call it directly. true turns on the
     * pull-to-refresh spinner and makes the window ignore touches. false reverses both and
     * disables the refresh layout, so the user cannot pull it.
     */
    fun showProgressBar(b: Boolean) {
        runOnUiThread{
            if (b) {

                srlLanding?.isEnabled = true
                srlLanding?.isRefreshing = true
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
            }
            else {
                srlLanding?.isRefreshing = false

                window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                srlLanding?.isEnabled =  false
            }
        }
    }

    /**
     * Same touch blocking as showProgressBar, without changing the spinner.
     */
    fun disabledTouch(b: Boolean) {
        runOnUiThread{
            if(b)
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            else
                window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * Does nothing if no "meetingrooms" fragment exists. Otherwise it waits 600 ms and sets the
     * address only if that fragment is visible at that moment.
     */
    fun passDataToAvailableLocations(addressData: Data) {
        val fragMeetingrooms: Fragment? = fragmentManager2!!.findFragmentByTag("meetingrooms")
        if (fragMeetingrooms != null) {
            val meetingRoomsFragment : MeetingRoomsFragment = fragMeetingrooms as MeetingRoomsFragment
            Handler().postDelayed({
                if (meetingRoomsFragment != null && meetingRoomsFragment.isVisible)
                    meetingRoomsFragment.setLocationName(addressData)
            },600)
        }
    }

    /**
     * Drawer entries mostly call changeState on the drawer button before navigating. Bottom bar
     * entries navigate directly.
     */
    override fun initClickListener() {

        /**
        ********************** Click Listener ***************************
         */

        helpDeskBottomLl.setOnClickListener {
            moveToHelpDesk()
        }
        // The gold bell toggles the drawer button state as well as opening the notification list.
        bellIconGold.setOnClickListener {

            findViewById<CustomDrawerButton>(R.id.home_drawer).changeState()

            moveToNotificationScreen()
        }

        // The logo always resets to a fresh feeds screen with an empty back stack.
        appNameLogo.setOnClickListener {
            findViewById<ImageView>(R.id.feedFilterIcon).makeVisible()
            selectedBottomIcons(8)
            popAllFragmentTillLast(FeedsAnnouncementFragment(),"feeds",true)

        }

        // on detail screens the drawer button acts as back button
        home_drawer.setOnClickListener {

            // The tags are checked in a fixed order, and the first fragment that exists decides
            // the outcome even if it is hidden. For example, a hidden "popularArticles" fragment
            // makes this click do nothing, and the later checks are skipped.
            if (null!= fragmentManager2) {
                val pinnedfeed =
                    fragmentManager2!!.findFragmentByTag("feeddetailfragment")
                val fragAvailableLocation: Fragment? =
                    fragmentManager2!!.findFragmentByTag("availablelocation")
                val fragScheduleList: Fragment? =
                    fragmentManager2!!.findFragmentByTag("roomschedule")
                val fragSetting: Fragment? = fragmentManager2!!.findFragmentByTag("settingRooms")
                val fragFaq: Fragment? = fragmentManager2!!.findFragmentByTag("faq")
                val fragSelectDateFrag: Fragment? =
                    fragmentManager2!!.findFragmentByTag("selectdatetime")
                val fragBookingDetail: Fragment? =
                    fragmentManager2!!.findFragmentByTag("bookingdetails")
                val editMeetingRoom: Fragment? =
                    fragmentManager2!!.findFragmentByTag("edtmeetingroom")
                val fragArticle: Fragment? =
                    fragmentManager2!!.findFragmentByTag("popularArticles")
                val fragTicketDetails: Fragment? =
                    fragmentManager2!!.findFragmentByTag("ticketdetail")
                val fragFeedPostDetails: Fragment? =
                    fragmentManager2!!.findFragmentByTag("feedpostdetail")
                val fragAvailableRooms: Fragment? =
                    fragmentManager2!!.findFragmentByTag("availableRooms")

                // The pinned detail only leads to a back press when it is visible. A hidden one
                // falls through to the next check.
                if (pinnedfeed != null && (pinnedfeed as PinnedAnnouncementDetailFragment).isVisible) {
                    onBackPressed()
                }
                else if (fragArticle != null) {
                    if ((fragArticle as ArticleFragment).isVisible) {
                        onBackPressed()
                    }
                }
                else if(fragAvailableRooms != null)
                {
                    if((fragAvailableRooms as AvailableRoomListFragments).isVisible)
                    {
                        onBackPressed()
                    }
                }
                else if (editMeetingRoom != null) {
                    if ((editMeetingRoom as EditMeetingRoomFragments).isVisible) {
                        onBackPressed()
                    }
                }
                else if (fragFeedPostDetails != null) {
                    if ((fragFeedPostDetails as FeedDetailFragment).isVisible) {
                        onBackPressed()
                    }
                }
                else if (fragTicketDetails != null) {
                    if ((fragTicketDetails as TicketDetails).isVisible) {
                        onBackPressed()
                    }
                }
                else if (fragBookingDetail != null) {
                    if ((fragBookingDetail as BookingDetailsFragments).isVisible) {
                        onBackPressed()
                    }
                } else if (fragFaq != null) {
                    if ((fragFaq as FaqFragment).isVisible) {
                        onBackPressed()

                    }
                } else if (fragSetting == null && fragAvailableLocation == null && fragSelectDateFrag == null && fragScheduleList == null) {

                    home_drawer.changeState()

                } else {

                    // On the visible location list, the static flag showAvailableLocationSite
                    // chooses between reloading through hitAvailableLocationService and going
                    // back.
                    if (fragAvailableLocation != null && fragAvailableLocation.isVisible) {

                        if (AvailableLocationFragment.showAvailableLocationSite)
                            (fragAvailableLocation as AvailableLocationFragment).hitAvailableLocationService()
                        else
                            onBackPressed()
                    } else {
                        // Any other existing settings, date-time or schedule fragment leads to a
                        // plain back press.
                        onBackPressed()
                    }
                }
            }


        }

        // Positions 5 and 9 (below) match no bottom icon, so these drawer screens leave the bar
        // unselected.
        profileSideNavigation.setOnClickListener {
            findViewById<CustomDrawerButton>(R.id.home_drawer).changeState()
            selectedBottomIcons(5)
            val fragment =
                fragmentManager2!!.findFragmentByTag("profilefrag")
            // A new profile screen is opened only when none is visible. changeFragment keeps the
            // back stack, unlike popAllFragmentTillLast.
            if (fragment != null) {
                if (!(fragment as ProfileFragment).isVisible) {
                    val profileFragment = ProfileFragment()

                    changeFragment(profileFragment,"profilefrag")
                }
            } else {

                 val profileFragment = ProfileFragment()

                changeFragment(profileFragment,"profilefrag")
            }

        }
        helpDespSideNavigation.setOnClickListener {
            findViewById<CustomDrawerButton>(R.id.home_drawer).changeState()
            moveToHelpDesk()

        }
        faqSideNavigation.setOnClickListener {
            findViewById<CustomDrawerButton>(R.id.home_drawer).changeState()
            moveToFaq()
        }
        bellIcon.setOnClickListener {
            moveToNotificationScreen()
        }
        membershipSideNavigation.setOnClickListener {
            findViewById<CustomDrawerButton>(R.id.home_drawer).changeState()
            selectedBottomIcons(9)
            val fragment =
                fragmentManager2!!.findFragmentByTag("membershipscreen")
            if (fragment != null) {
                if (!(fragment as MembershipFragment).isVisible) {
                    val membershipFragment =
                        MembershipFragment()

                    changeFragment(membershipFragment,"membershipscreen")
                }
            } else {

                val membershipFragment=MembershipFragment()

                changeFragment(membershipFragment,"membershipscreen")
            }

        }
        bookAnEventSideNavigation.setOnClickListener {
            findViewById<CustomDrawerButton>(R.id.home_drawer).changeState()
            moveToEventScreen()
        }
        manageBookingSideNavigation.setOnClickListener {
            findViewById<CustomDrawerButton>(R.id.home_drawer).changeState()
            moveToManageBookingScreen()
        }
        eventsBottomLl.setOnClickListener {
            moveToEventScreen()
        }
        manageBookingBottomLl.setOnClickListener {
            moveToManageBookingScreen()
        }
        // Uses a safe call, unlike the other views here, so a layout without this view is
        // tolerated.
        doorAccessBottomLl?.setOnClickListener {
            moveToDoorAccessScreen()
        }
        // Here navigation runs before changeState, the reverse of the other drawer entries.
        accessSideNavigation.setOnClickListener {
            moveToDoorAccessScreen()
            home_drawer.changeState()
        }
        meetingRoomsBottomll.setOnClickListener {
            moveToMeetingRooms()
        }
        bookMeetingRoomSideNavigation.setOnClickListener {
            findViewById<CustomDrawerButton>(R.id.home_drawer).changeState()
            moveToMeetingRooms()

        }
        settingSideNavigation.setOnClickListener {
            findViewById<CustomDrawerButton>(R.id.home_drawer).changeState()
            moveToSettingScreen()
        }
    }

    /**
     * The badge is refreshed from the saved count first. Opening the list clears the back stack,
     * so back then leads to feeds.
     */
    private fun moveToNotificationScreen() {
        val fragment = fragmentManager2!!.findFragmentByTag("notificationList")

        // Passed on with !! below; the default given here is the empty string.
        val count = CommonMethods.getSavedPreferences(this, "notificationcount","")
        setNotificationCount(true, count!!)
        if (fragment != null) {
            if (!(fragment as NotificationListFragment).isVisible) {
                popAllFragmentTillLast(NotificationListFragment(), "notificationList",true)

            }
        } else {

            popAllFragmentTillLast(NotificationListFragment(), "notificationList",true)

        }
    }

    /**
     * The loop bound is read once. Each popBackStack call only queues one pop, and the replace in
     * changeFragment is queued after them. For example, with 3 entries, 3 pops are queued and then
     * the new screen is added, leaving 1 entry. No pops are queued once state is saved, because
     * popping then throws. With value false, only the stack is cleared, and frag may then be null.
     */
    fun popAllFragmentTillLast(frag: Fragment?, tag: String, value: Boolean) {
        if (supportFragmentManager.backStackEntryCount  > 0) {

            for (i in 0 until supportFragmentManager.backStackEntryCount ) {
                    if (supportFragmentManager != null && !supportFragmentManager.isStateSaved) {
                        supportFragmentManager.popBackStack()
                    }
            }
        }

        if(value)
            changeFragment(frag!!,tag)

    }

    /**
     * show only toggles the visibility of both badges. The text is written to both in every case.
     */
    fun setNotificationCount(show:Boolean, value: String)
    {
        if(show)
        {
            badgCountRl.makeVisible()
            badgeCountSideRl.makeVisible()
        }
        else
        {
            badgCountRl.makeInVisible()
            badgeCountSideRl.makeInVisible()
        }
        tvBadgeCount.text = value
        tvBadgeSideCount.text = value

    }


    /**
     * The only move helper that checks fragmentManager2 for null instead of using !!.
     */
    private fun moveToHelpDesk() {
        selectedBottomIcons(4)
        if (null!= fragmentManager2) {
            val fragment = fragmentManager2!!.findFragmentByTag("helpdesk")

            if (fragment != null) {
                if (!(fragment as HelpDeskFragment).isVisible) {
                    popAllFragmentTillLast(HelpDeskFragment(),"helpdesk",true)
                }
            } else {

                popAllFragmentTillLast(HelpDeskFragment(),"helpdesk",true)
            }
        }
    }

    /**
     * Uses changeFragment, so the existing back stack is kept. selectedBottomIcons runs first
     * because it resets the hamburger image, and changeFragment then sets the back arrow for
     * "settingRooms".
     */
    private fun moveToSettingScreen() {

        selectedBottomIcons(8)
        val fragment =
            fragmentManager2!!.findFragmentByTag("settingRooms")
        if (fragment != null) {
            if (!(fragment as SettingFragment).isVisible) {
                changeFragment(SettingFragment(),"settingRooms")
            }
        } else {

            changeFragment(SettingFragment(),"settingRooms")
        }
    }


    /**
     * Same pattern as settings. Position 10 clears every bottom icon, and "faq" gets the back
     * arrow.
     */
    fun moveToFaq() {
        selectedBottomIcons(10)
        val fragment = fragmentManager2!!.findFragmentByTag("faq")
        if (fragment != null) {
            if (!(fragment as FaqFragment).isVisible) {
                changeFragment(FaqFragment(),"faq")
            }
        } else {

            changeFragment(FaqFragment(),"faq")
        }
    }

    private fun moveToMeetingRooms() {
        selectedBottomIcons(0)
        val fragment =
            fragmentManager2!!.findFragmentByTag("meetingrooms")

        if (fragment != null) {
            if (!(fragment as MeetingRoomsFragment).isVisible) {
                popAllFragmentTillLast(MeetingRoomsFragment(),"meetingrooms",true)
            }
        } else {

            popAllFragmentTillLast(MeetingRoomsFragment(),"meetingrooms",true)
        }
    }

    /**
     * Built with an empty code, unlike the authorize-code path in init, which passes the saved
     * value.
     */
    private fun moveToDoorAccessScreen() {

        selectedBottomIcons(2)
        val fragment =
            fragmentManager2!!.findFragmentByTag("dooraccess")
        if (fragment != null) {
            if (!(fragment as DoorAccessFragment).isVisible) {
                popAllFragmentTillLast(DoorAccessFragment(""), "dooraccess",true)
            }
        } else {

            popAllFragmentTillLast(DoorAccessFragment(""), "dooraccess",true)
        }
    }

    private fun moveToEventScreen() {

        selectedBottomIcons(1)
        val fragment =
            fragmentManager2!!.findFragmentByTag("eventsfrag")
        if (fragment != null) {
            if (!(fragment as EventsFragment).isVisible) {
                popAllFragmentTillLast(EventsFragment(), "eventsfrag",true)
            }
        } else {

            popAllFragmentTillLast(EventsFragment(), "eventsfrag",true)
        }
    }

    private fun moveToManageBookingScreen() {

        selectedBottomIcons(3)
        val fragment =
            fragmentManager2!!.findFragmentByTag("managebookingfrag")
        if (fragment != null) {
            if (!(fragment as ManageBookingFragment).isVisible) {
                popAllFragmentTillLast(ManageBookingFragment(), "managebookingfrag",true)
            }
        } else {

            popAllFragmentTillLast(ManageBookingFragment(), "managebookingfrag",true)
        }
    }


    /**
     * Makes the drawer panel as wide as the screen in pixels, for example 1080 on a
     * 1080-pixel-wide display.
     */
    private fun setfullwidth() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val params = nav_view.layoutParams as DrawerLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        nav_view.layoutParams = params
    }

    /**
     * Uses a safe call on the hamburger view. selectedBottomIcons and the changeFragment methods
     * can overwrite this image later.
     */
    fun changeBackArrowICON() {
        hamburger?.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
            R.drawable.back_arrowblack
        ))


    }
    fun changeHomeICON() {
        hamburger?.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
            R.drawable.hamburger
        ))
    }

    /**
     * Every icon, the hamburger included, is first reset to its default image, then one is marked
     * selected: 0 meeting rooms, 1 events, 2 door access, 3 manage bookings (homeImv) and 4 help
     * desk. Any other value leaves all of them unselected.
     */
    fun selectedBottomIcons(position: Int) {
        hamburger.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
            R.drawable.hamburger
        ))
        homeImv.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
            R.drawable.manage_bookin
        ))
        eventsImv.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
            R.drawable.events_bottom
        ))
        doorAccessImv.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
            R.drawable.door_access
        ))
        meetingRoomImv.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
            R.drawable.meeting_rooms
        ))
        helpDeskIcon.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
            R.drawable.helpdesk_bottom
        ))
        if (position == 3) {
            homeImv.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
                R.drawable.selected_managedbookings
            ))
        }
        if (position == 1) {
            eventsImv.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
                R.drawable.selected_events
            ))
        }
        if (position == 2) {
            doorAccessImv.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
                R.drawable.selected_dooracces
            ))
        }
        if (position == 0) {
            meetingRoomImv.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
                R.drawable.selected_meetingrooms
            ))
        }
        if (position == 4) {
            helpDeskIcon.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
                R.drawable.selected_helpdesk
            ))
        }
    }
    /**
     * The tag passed to the most recent changeFragment call. onBackPressed reads it to decide
     * whether to exit. The variants and back-stack pops leave it unchanged.
     */
    var tag = ""

    fun changeFragment(frag: Fragment?, tag: String) {
        // Logs each tag at debug level.
        Log.d("==================",tag)
        this.tag=tag

        if(tag=="feeds") {
            feedFilterIcon.makeVisible()
        }
        else
        {
            feedFilterIcon.makeInVisible()
        }
        // Detail-type tags show a back arrow, which pairs with the home_drawer click handler
        // pressing back for those screens.
        if (tag=="feeddetailfragment"||tag=="privacy"||tag=="tnc"||tag=="settingRooms"||tag=="faq"
            ||tag=="availableroomsdetail" || tag=="availableRooms"||tag=="roomscheduledetail"
            ||tag=="ticketdetail"||tag=="feedpostdetail") {
            hamburger.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
                R.drawable.back_arrowblack
            ))
        }
        else
            hamburger.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
                R.drawable.hamburger
            ))
        fragmentManager2 = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager2!!.beginTransaction()

        // Only "roomfulldetail" slides vertically. Every other tag uses slide1 and fade_out for
        // both entering and popping.
        if(tag=="roomfulldetail")
            fragmentTransaction.setCustomAnimations(R.anim.slide_up,R.anim.slide_down,R.anim.slide_up,R.anim.slide_down)
        else
            fragmentTransaction.setCustomAnimations(R.anim.slide1,R.anim.fade_out,R.anim.slide1,R.anim.fade_out)

        // Replace when anything is attached, add when the container is empty. Both add a
        // back-stack entry, so even the first screen counts. A lone feeds screen therefore gives a
        // count of 1, which is why onBackPressed tests for more than 1.
        if (fragmentManager2!!.fragments.isNotEmpty()) {
            fragmentTransaction.replace(R.id.frame, frag!!, tag).addToBackStack(tag)
        } else {
            fragmentTransaction.add(R.id.frame, frag!!, tag).addToBackStack(tag)
        }

        // commit only schedules the transaction, so the new fragment is not findable by tag until
        // it executes.
        fragmentTransaction.commit()
    }

    /**
     * Like changeFragment, but it neither updates the tag field nor toggles the feed filter icon,
     * and a first fragment added to an empty container gets no back-stack entry.
     */
    fun changeFragmentAdd(frag: Fragment?, tag: String) {
        if (tag=="feeddetailfragment"||tag=="privacy"||tag=="tnc"||tag=="settingRooms"||tag=="faq"
            ||tag=="availableroomsdetail" || tag=="availableRooms"||tag=="roomscheduledetail"
            ||tag=="ticketdetail"||tag=="feedpostdetail")
        {
            hamburger.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
                R.drawable.back_arrowblack
            ))
        }
        else
            hamburger.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
                R.drawable.hamburger
            ))
        fragmentManager2 = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager2!!.beginTransaction()

        if(tag=="roomfulldetail")
            fragmentTransaction.setCustomAnimations(R.anim.slide_up,R.anim.slide_down,R.anim.slide_up,R.anim.slide_down)
        else
            fragmentTransaction.setCustomAnimations(R.anim.slide1,R.anim.fade_out,R.anim.slide1,R.anim.fade_out)

        if (!fragmentManager2!!.fragments.isEmpty()) {
            fragmentTransaction.replace(R.id.frame, frag!!, tag).addToBackStack(tag)
        } else {
            fragmentTransaction.add(R.id.frame, frag!!, tag)
        }

        fragmentTransaction.commit()
    }
    /**
     * The back-arrow tag list here leaves out "availableRooms". The animations also set separate
     * pop animations.
     */
    fun changeFragmentWithRemoving(frag: Fragment?, tag: String) {


        if (tag=="feeddetailfragment"||tag=="privacy"||tag=="tnc"||tag=="settingRooms"||tag=="faq"
            ||tag=="availableroomsdetail"||tag=="roomscheduledetail"||tag=="ticketdetail"||tag=="feedpostdetail") {
            hamburger.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
                R.drawable.back_arrowblack
            ))
        }
            else
                 hamburger.setImageDrawable(AppCompatResources.getDrawable(this@HomePageActivity,
                R.drawable.hamburger
            ))

            fragmentManager2 = supportFragmentManager

                    // drops the date and time selection screens from the back stack
                    if (fragmentManager2!!.backStackEntryCount > 0) {
                        // Leaves SelectDateAndTimeFragment screens off the back stack before the new
                        // screen is shown. The loop reads the back-stack entries by their tag; the
                        // first "selectdatetime" entry is popped with every entry above it.
                        for (i in 0..fragmentManager2!!.backStackEntryCount - 1) {

                            // Entry 0 is the oldest. Scanning upward finds the lowest
                            // "selectdatetime" entry, so popping it inclusively removes every
                            // entry above it as well.
                            if(fragmentManager2!!.getBackStackEntryAt(i).name == "selectdatetime") {
                                fragmentManager2!!.popBackStack(fragmentManager2!!.getBackStackEntryAt(i).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                                break
                            }

                        }
                    }


        // This transaction is queued after the pop, so the new screen lands on the trimmed stack.
        val fragmentTransaction: FragmentTransaction = fragmentManager2!!.beginTransaction()

        fragmentTransaction.setCustomAnimations(R.anim.slide1,R.anim.slide2,R.anim.slide_right_in,R.anim.slide_right_out)

        if (!fragmentManager2!!.getFragments().isEmpty()) {

            fragmentTransaction.replace(R.id.frame, frag!!, tag).addToBackStack(tag)
        } else {
            // When no fragments are attached, the screen is placed without a back-stack entry.
            fragmentTransaction.replace(R.id.frame, frag!!, tag)

        }

        fragmentTransaction.commit()
    }


    /**
     * The bars are shown again on every back press. Then: an open drawer is toggled by
     * changeState; more than one entry on a non-feeds tag pops; the feeds tag asks whether to
     * exit; otherwise feeds is shown. For example, after the help desk screen was opened through
     * popAllFragmentTillLast, the count is 1 and the tag is "helpdesk", so feeds is shown.
     */
    override fun onBackPressed() {
        bottomNav?.makeVisible()
        toolbar?.makeVisible()
        val fm = supportFragmentManager
        if (home_drawer.mDrawerLayout.isDrawerOpen(GravityCompat.START))
            home_drawer.changeState()
        else
        if (fm.backStackEntryCount > 1&& tag!="feeds") {
            fm.popBackStack()
        }else if (tag=="feeds") {

                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.exitpopup)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.show()
                val yesbtn = dialog.findViewById(R.id.yeslogoutTV) as TextView
                val nobtn = dialog.findViewById(R.id.nologoutTV) as TextView
                val title = dialog.findViewById(R.id.titleTV) as TextView
                val message = dialog.findViewById(R.id.messageTV) as TextView
                title.text = "Workspace"
                message.text = "Are you sure want to exit from App ?"
                yesbtn.setOnClickListener {
                    // finishAffinity closes this activity and every activity below it in the same
                    // task.
                    finishAffinity()
                    dialog.dismiss()
                }
                nobtn.setOnClickListener {
                    dialog.dismiss()
                }
            } else {
                // Adds feeds on top of the current screen without clearing the stack, and sets tag
                // to "feeds" so the next back press shows the exit dialog.
                changeFragment(FeedsAnnouncementFragment(),"feeds")
                findViewById<ImageView>(R.id.feedFilterIcon).makeVisible()
            }

    }

    /**
     * Dispatches on the action string given to ConnectToRetrofit. Any action other than the three
     * named ones is handled as the default workspace response.
     */
    override fun callBackFunction(result: String, action: String) {

        if(action.equals("accessToken")) {
            // The saved code is cleared before parsing, so it is already empty even if the JSON
            // below fails to parse.
            CommonMethods.savePreferences(this, "authorize_code","")
            val jsonObject = JSONObject(result)
            if(jsonObject.has("access_token"))
            {
                val accessToken: String = jsonObject.getString("access_token")


                // Only stored when the response has an "access_token" key. Otherwise the previous
                // value is kept.
                CommonMethods.savePreferences(this, "salto_access_token",accessToken)

            }

        }
        else if(action.equals("saveKey")){
            System.out.print("Hello brotherToken " + result)

        }
        else if (action.equals("settings"))
        {
            Log.d("resultSetting=======", result)
            // Gson can return null, for example for an empty body, which the check below covers
            // along with a missing data object.
            val objectResponse = Gson().fromJson(result,SettingModels::class.java)
            Log.d("SeetingScreen","sn $objectResponse")

            if(objectResponse!=null&&objectResponse.data!=null)
            {
                CommonMethods.savePreferences(this, "event_notification",objectResponse.data.event_notification)
                CommonMethods.savePreferences(this, "meeting_notification",objectResponse.data.meeting_notification)
                CommonMethods.savePreferences(this, "website",objectResponse.data.arcc_spaces_website)
                CommonMethods.savePreferences(this, "portal",objectResponse.data.arcc_spaces_member_portal)

            }

                // The default address is cached statically on MeetingRoomsFragment, so it is
                // requested only while the cache is empty. The progress overlay stays until that
                // reply arrives.
                if(MeetingRoomsFragment.defaultAddressValue==null) {
                    val token = CommonMethods.getSavedPreferences(this, "device_token", "")
                    val apiService = APIConfig().apiClientPost
                    ConnectToRetrofit(
                        this,
                        this,
                        apiService.getDefaultWorkSpace("Bearer " + token!!),
                        "defaultworkspace",
                        false
                    )
                }
                else showProgressBar(false)
        }
        else {
                // The overlay is lifted before parsing, so a malformed reply still leaves the
                // screen usable. The reply is expected to carry "status" set to "success" and
                // "data" containing a "site" object.
                showProgressBar(false)

                    val responseObj = JSONObject(result)
                    if (responseObj.getString("status").equals("success")) {
                        val responseData = responseObj.getJSONObject("data")
                        val addressData = Gson().fromJson(
                            responseData.getJSONObject("site")
                                .toString(), Data::class.java
                        )

                        // Stored only on success. On any other status the cache stays null, and
                        // the next settings result requests it again.
                        MeetingRoomsFragment.defaultAddressValue = addressData
                    }
                }

    }

    /**
     * For request 1012, the first extra found picks the screen ("back" opens meeting rooms, then
     * "notification", then "managebooking"), and an OK result with no matching extra falls back to
     * feeds. For 2020 only the "notification" extra is acted on, and other results leave the
     * screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==1012&&resultCode== Activity.RESULT_OK) {
            if (data != null && data.hasExtra("back"))
                popAllFragmentTillLast(MeetingRoomsFragment(),"meetingrooms",true)
            else if (data != null && data.hasExtra("notification"))
                popAllFragmentTillLast(NotificationListFragment(), "notificationList", true)
            else if(data!=null&&data.hasExtra("managebooking")){
                val manageBookingFragment=  ManageBookingFragment()
                selectedBottomIcons(3)

                popAllFragmentTillLast(manageBookingFragment,"managebookingfrag",true)
            }
            else
                popAllFragmentTillLast(FeedsAnnouncementFragment(), "feeds", true)
        }
        else if(requestCode==2020&&resultCode== Activity.RESULT_OK) {
            if (data != null && data.hasExtra("notification"))
                popAllFragmentTillLast(NotificationListFragment(), "notificationList", true)

        }
    }

}
