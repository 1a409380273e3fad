/*
 * A full-screen side menu that reports the chosen section back to the activity that opened it, and
 * then closes. Each menu view's click handler passes a fixed position code to
 * navigateBackToFragment, which puts it in the result Intent under position with RESULT_OK. The
 * hamburger icon closes the menu without setting a result.
 */
package com.bridenix.wms.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.util.CommonMethods

/**
 * Class will help in navigating side navigation data to tab activity
 */
class SideNavigationScreen : MyBaseActivity()
{

    override fun getLayout(): Int {
        return R.layout.activity_side_navigation_screen
    }

    override fun init() {
        CommonMethods.statusTransparent(this);
    }

    override fun subscribeObservers() {

    }

    override fun initClickListener() {
        // No setResult is called here, so the caller receives the activity's default
        // RESULT_CANCELED and no position extra.
        findViewById<ImageView>(R.id.hamburgerGold).setOnClickListener {
            finish()
        }


        //manage bookings
        findViewById<TextView>(R.id.manageBookingSideNavigation).setOnClickListener {
            navigateBackToFragment("3")
        }

        //app name as logo
        findViewById<ImageView>(R.id.appNameSideNavigationLogo).setOnClickListener {
            navigateBackToFragment("9")
        }

        //book an event
        findViewById<TextView>(R.id.bookAnEventSideNavigation).setOnClickListener {
            navigateBackToFragment("1")
        }

        //access
        findViewById<TextView>(R.id.accessSideNavigation).setOnClickListener {
            navigateBackToFragment("2")
        }

       //book a meeting room
        findViewById<TextView>(R.id.bookMeetingRoomSideNavigation).setOnClickListener {
            navigateBackToFragment("0")
        }

        //help & support
        findViewById<TextView>(R.id.helpDespSideNavigation).setOnClickListener {
            navigateBackToFragment("4")
        }

        //notification
        findViewById<ImageView>(R.id.bellIcon).setOnClickListener {
            navigateBackToFragment("5")
        }

        //membership
        findViewById<TextView>(R.id.membershipSideNavigation).setOnClickListener {
            navigateBackToFragment("7")
        }

        //settings
        findViewById<TextView>(R.id.settingSideNavigation).setOnClickListener {
            navigateBackToFragment("8")
        }


        //faq
        findViewById<TextView>(R.id.faqSideNavigation).setOnClickListener {
            navigateBackToFragment("10")
        }

    }


    //function responsible for navigating back to fragment screen

    fun navigateBackToFragment(position: String){
        val returnIntent = Intent()
        // The position is stored as a String extra, so a caller must read it as a string; the FAQ
        // entry, for example, returns "10".
        returnIntent.putExtra("position", position)
        setResult(Activity.RESULT_OK , returnIntent)
        finish()
    }

    fun showProgressBar(visibility: Boolean){
        // INVISIBLE hides the spinner but keeps its space in the layout, so the surrounding views
        // do not shift when it toggles.
        if(visibility) findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        else findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
    }
}
