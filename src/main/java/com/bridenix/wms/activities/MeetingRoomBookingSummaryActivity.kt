/*
 * Shows the summary of a meeting-room booking and sends the confirmation. init reads the room,
 * date and time range from the launching intent, works out the booking length and asks the server
 * for its credit cost. Guest search, credit lookup and booking each go through ConnectToRetrofit
 * and come back to callBackFunction, which routes them by action tag. Chosen guests are kept in
 * parallel lists that the chip adapter is rebuilt from; while the picker is open, the sentinels
 * "edit" and "one" mark the trailing input entry. Booking needs the terms checkbox ticked and a
 * non-blank booking name.
 */
package com.bridenix.wms.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.adapters.GuestsAdapter
import com.bridenix.wms.adapters.GuestsAdapter2
import com.bridenix.wms.models.BookingConfirmationModel.BookingConfirmation
import com.bridenix.wms.models.InvitationModels.Invitation
import com.bridenix.wms.models.InvitationModels.User
import com.bridenix.wms.models.RequireCreditsModel.RequireCreditModel
import com.bridenix.wms.requests.ConfirmBookingRequest
import com.bridenix.wms.requests.responses.RequireCreditRequest
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.DateTimeConverter
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.util.showToast
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_meeting_room_booking_summary.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Implements CallBackListener so that every network response started here returns to
 * callBackFunction.
 */
class MeetingRoomBookingSummaryActivity : MyBaseActivity(), CallBackListener {

    /**
     * Holds the latest guest search result; each setData call replaces it.
     */
    var guestlist: List<User>? = null
    var guestsAdapter: GuestsAdapter? = null
    var guestsAdapter2: GuestsAdapter2? = null
    var meeting_room_id: String = ""
    var booking_name: String = "Meeting Room Name"
    var selectDateValue: String = "2020-07-04"
    var from_time: String = "2020-07-04 09:00:00"
    var to_time: String = "2020-07-04 09:00:00"
    var booking_hours: String = "00:00"
    var credits_per_hour: String = "0.00"
    var credits_required: String = "0.00"
    var credits_remaining: String = "0.00"
    var orderid: String = ""
    /**
     * Guest names shown as chips, in step with guestIdList: index i of one matches index i of the
     * other. While the picker is open, both lists end with their sentinel ("edit" here, "one" in
     * guestIdList).
     */
    var guestlist2: ArrayList<String> = ArrayList()
    var guestIdList: ArrayList<String> = ArrayList()
    /**
     * Numeric ids of real guests only, with no sentinel, so it is one entry shorter than the other
     * two lists while the picker is open.
     */
    var guestIds: ArrayList<Int> = ArrayList()
    @get:JvmName("getUserId_2")
    var userId: String = ""
    /**
     * Last search text, passed to GuestsAdapter when suggestions are rebuilt.
     */
    var text1: String = ""
    var ids: String = ""
    var names: String = ""

    override fun init() {
        CommonMethods.statusTransparent(this)

        setTermsNConditionsSpan()

        // Once meeting_room_id is present, the other five extras must also be present, because
        // each !! throws NullPointerException on a missing one.
        if (intent != null && intent.hasExtra("meeting_room_id")) {
            meeting_room_id = intent.getStringExtra("meeting_room_id")!!
            booking_name = intent.getStringExtra("booking_name")!!

            from_time = intent.getStringExtra("from_time")!!
            selectDateValue = intent.getStringExtra("selectDateValue")!!
            to_time = intent.getStringExtra("to_time")!!
            credits_per_hour = intent.getStringExtra("cph")!!

            tvDateValue.text = DateTimeConverter.convert(this, "yyyy-MM-dd", "dd MMM, yyyy", selectDateValue, null)
            tvStartEndTimeValue.text = "$from_time - $to_time"

            // Both times are parsed as 12-hour clock times with an AM/PM marker, so they fall on
            // the same base day and the difference is just the length of the range. An end earlier
            // than the start gives negative minutes, e.g. "10:00 AM" to "09:30 AM" gives -30 and
            // the string "0:-30".
            val format = SimpleDateFormat("hh:mm aa")
            val d1: Date = format.parse(from_time)!!
            val d2: Date = format.parse(to_time)!!

            // in milliseconds
            val diff = d2.time - d1.time

            Log.d("timedifference=====", diff.toString())


            // Hours and minutes are not zero-padded, so 90 minutes gives "1:30" and 65 minutes
            // gives "1:5". This string is sent as-is to the credit service and as the booking's
            // hours.
            val mins = diff / 1000 / 60
            val meetingTime = (mins / 60).toString() + ":" + (mins % 60).toString()
            booking_hours = meetingTime

            Log.d("meeting time=====", meetingTime)
            Log.d("credit per hour=====", credits_per_hour)

            // The credit lookup runs asynchronously, so the labels set just below show the default
            // credit strings until showCredits overwrites them.
            callRequireCreditService(meetingTime, credits_per_hour)

        }

        // Runs whether or not the intent had extras, so a blank name passed in is also replaced.
        if (booking_name.isEmpty()) {
            booking_name = "Meeting Room One"
        }

        tvMeetingRoomName.text = booking_name
        tvCreditsRequired.text = credits_required
        tvCreditsRequiredRemaining.text = credits_remaining

        val savedPreferences =
            CommonMethods.getSavedPreferences(this, "notificationcount", "")

        // The badge is shown for any stored count of zero or more; a stored value that is not a
        // number makes toInt throw.
        if (savedPreferences?.isNotEmpty()!! && savedPreferences
                .toInt() >= 0
        ) {
            setNotificationCount(true, savedPreferences)
        }

        additionalRequest.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Shows the current length against 200; the limit itself is not enforced here.
                counter.text = "${additionalRequest.text.length}/200"
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        })
    }

    /**
     * Makes characters 29 to 48 of the trimmed terms text a link that opens the policy screen for
     * this room. The text must be at least 49 characters long, or setSpan throws.
     * LinkMovementMethod is what lets the span receive clicks.
     */
    private fun setTermsNConditionsSpan() {
        val text = tvTermsNCondition.text.toString().trim()
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                Navigator.instance.navigatePrivacyPolicy(
                    this@MeetingRoomBookingSummaryActivity, "room", meeting_room_id
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }
        val ss = SpannableString(text)
        ss.setSpan(clickableSpan1, 29, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvTermsNCondition.setMovementMethod(LinkMovementMethod.getInstance())
        tvTermsNCondition.text = ss
        tvTermsNCondition.highlightColor = Color.RED

    }

    /**
     * The search uses the full typed text; strBuffer is emptied and only logged.
     */
    fun initSearching(editText: EditText, s: Editable) {
        val strBuffer = StringBuffer(s.toString())
        text1 = s.toString()
        strBuffer.replace(0, editText.text.length, "")
        hitSearchingAPIs(s.toString())
        Log.d("TAG", "initSearching: " + strBuffer.toString())
    }

    /**
     * Removes the most recently added guest while the sentinels are still last: ["A","B","edit"]
     * becomes ["A","edit"]. guestIds has no sentinel, so its last item is the matching one. Throws
     * if the name or id list has fewer than two entries.
     */
    fun clickListener() {
        guestlist2.removeAt(guestlist2.size - 2)
        guestIdList.removeAt(guestIdList.size - 2)
        guestIds.removeAt(guestIds.size - 1)

        setLinearLayout()
    }

    override fun initClickListener() {

        // Only changes the button's look; the continue handler checks isChecked itself, so an
        // unticked box makes that button do nothing.
        checkTnc.setOnClickListener {

            if (checkTnc.isChecked) {
                continueBtnBookingSummary.background =
                    resources.getDrawable(R.drawable.shape_login_walkthrough)
            } else {
                continueBtnBookingSummary.background =
                    resources.getDrawable(R.drawable.shape_disable_button)
            }

        }

        // Returns the "notification" extra to the caller and closes this screen.
        bellIcon.setOnClickListener {
            val intent = Intent()
            intent.putExtra("notification", "5")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Returns the "position" extra to the caller and closes this screen.
        appNameLogo.setOnClickListener {
            val intent = Intent()
            intent.putExtra("position", "9")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        topRlLayout.setOnClickListener {
            CommonMethods.hideKeyboard(this)
        }

        summaryDialogLL.setOnClickListener {
            CommonMethods.hideKeyboard(this)
        }

        hamburger.setOnClickListener {
            finish()
        }

        continueBtnBookingSummary.setOnClickListener {

            CommonMethods.hideKeyboard(this)
            if (checkTnc.isChecked) {
                // remove drops only the first "one", so the joined list then holds real ids only,
                // e.g. ["12","7"] gives "12,7".
                guestIdList.remove("one")
                userId = "${guestIdList.joinToString(",")}"
                val nameYourBooking = etNameYourBooking.text.toString()
                if (nameYourBooking.trim().isNotEmpty()) {
                    callService()
                } else {
                    showToast(this, "Please enter your booking name").show()
                }
            }
        }

        llSelectPerson.setOnClickListener {

            // Both overlays become visible before the slide so the panel is drawn while it moves
            // up from its own height to rest over 500 ms.
            filterOverlay?.visibility = View.VISIBLE
            innerFilterOverlay?.visibility = View.VISIBLE

            val height = innerFilterOverlay!!.height.toFloat()
            val unhideAnim = TranslateAnimation(
                0.0f,
                0.0f,  // X
                height,
                0.0f
            )
            unhideAnim.duration = 500
            unhideAnim.fillAfter = true // to make it stay at exact position

            innerFilterOverlay?.startAnimation(unhideAnim)


            // Adds the sentinel pair so the input chip is drawn after the chosen guests.
            guestlist2.add("edit")
            guestIdList.add("one")
            setLinearLayout()


        }

        btnDone.setOnClickListener {
            CommonMethods.hideKeyboard(this)

            val height = innerFilterOverlay!!.height.toFloat()
            val unhideAnim = TranslateAnimation(
                0.0f,
                0.0f,  // X
                0.0f,
                height
            )

            unhideAnim.duration = 500
            unhideAnim.fillAfter = true // to make it stay at exact position

            innerFilterOverlay?.startAnimation(unhideAnim)
            // The inner panel is hidden at once, while the outer overlay waits the same 500 ms as
            // the animation.
            innerFilterOverlay?.visibility = View.GONE

            Handler().postDelayed({
                filterOverlay?.visibility = View.GONE
            }, 500)

            // Removes the sentinel pair so that guestIdList.size counts real guests only.
            guestlist2.remove("edit")
            guestIdList.remove("one")

            // Zero or one guest uses the singular label; two or more use the plural.
            if (guestIdList.size <= 1) {
                tvSelectedPerson.text = "${guestIdList.size} Cowork Hub tenant selected"
            } else {
                tvSelectedPerson.text = "${guestIdList.size} Cowork Hub tenants selected"
            }

            Log.d("dev586586", "${guestlist2}, ${guestIdList}")

        }

    }

    private fun callService() {
        val nameYourBooking = etNameYourBooking.text.toString()

        // The date and each time are joined with a space, giving values shaped like "yyyy-MM-dd
        // hh:mm aa".
        val startTime = "$selectDateValue $from_time"
        val endTime = "$selectDateValue $to_time"
        val additionalRequestText = additionalRequest.text.toString()

        val confirmBookingRequest =
            ConfirmBookingRequest(
                meeting_room_id, nameYourBooking, startTime, endTime,
                booking_hours, "5", "5", "45", userId, "", additionalRequestText
            )
        val apiService = APIConfig().apiClientPost

        val deviceToken = CommonMethods.getSavedPreferences(this, "device_token", "")

        // The saved device token is sent as a Bearer header; !! throws if the preference lookup
        // returns null.
        val call: Call<String> = apiService.confirmBooking(
            "Bearer " + deviceToken!!, confirmBookingRequest
        )
        // The reply arrives in callBackFunction under the "meetingroombooking" tag.
        ConnectToRetrofit(
            this@MeetingRoomBookingSummaryActivity,
            this,
            call,
            "meetingroombooking",
            true
        )
    }

    /**
     * meeting_time has the "h:m" form built in init, e.g. "1:30". The request is built from the
     * credits_per_hour field.
     */
    private fun callRequireCreditService(meeting_time: String, cph: String) {

        val confirmRequireCreditRequest = RequireCreditRequest(meeting_time, credits_per_hour)
        val apiService = APIConfig().apiClientPost

        val deviceToken = CommonMethods.getSavedPreferences(this, "device_token", "")

        val call: Call<String> = apiService.requireCredits(
            "Bearer " + deviceToken!!, confirmRequireCreditRequest
        )
        ConnectToRetrofit(
            this@MeetingRoomBookingSummaryActivity,
            this,
            call,
            "requireCredit",
            false
        )
    }

    /**
     * Sends the search text together with the ids already chosen. Stripping "one" from the joined
     * ids turns "12,7,one" into "12,7,".
     */
    private fun hitSearchingAPIs(email: String) {
        userId = "${guestIdList.joinToString(",")}"

        val apiService = APIConfig().apiClientPost
        val deviceToken = CommonMethods.getSavedPreferences(this, "device_token", "")

        val call: Call<String> = apiService.getUsers(
            "Bearer " + deviceToken!!,
            email,
            userId.replace("one", "")
        )
        ConnectToRetrofit(this@MeetingRoomBookingSummaryActivity, this, call, "findusers", false)
    }

    /**
     * Every result is first parsed into a JSONObject, so a reply that is not JSON throws
     * JSONException before any action branch runs. The action strings match the tags passed to
     * ConnectToRetrofit.
     */
    @Throws(JSONException::class)
    override fun callBackFunction(result: String, action: String) {
        val jsonObject = JSONObject(result)

        if (action == "requireCredit") {
            val requireCreditModel = Gson().fromJson(
                result,
                RequireCreditModel::class.java
            )
            showCredits(requireCreditModel)
        }
        if (action == "findusers") {
            val wmsInvitation = Gson().fromJson(
                result,
                Invitation::class.java
            )
            setData(wmsInvitation)
        }
        if (action == "meetingroombooking") {

            Log.d("bookingConfirmed==", result)
            val bookingConfirmation =
                Gson().fromJson(result, BookingConfirmation::class.java)

            // On success the booking id is kept in orderid for the calendar links, and the
            // confirmed screen receives the server's credits_required. Both branches read
            // "message" from the raw JSON, and getString throws if it is absent.
            if (bookingConfirmation.status.equals("success")) {
                orderid = bookingConfirmation.data.booking_id.toString()
                val message = jsonObject.getString("message")
                showToast(this, message).show()
                Navigator.instance.moveToBookingConfirmedScreen(
                    this,
                    "${bookingConfirmation.data.credits_required}"
                )

            } else {
                Toast.makeText(
                    this, jsonObject.getString("message"),
                    Toast.LENGTH_SHORT
                ).show()
            }

        }

    }

    /**
     * Shows the server's required and remaining credits. A negative remaining value, e.g. -3,
     * hides the number and shows a red insufficient-credits label; zero or more shows the number
     * under the grey label.
     */
    private fun showCredits(requireCreditModel: RequireCreditModel?) {

        tvCreditsRequired.text = "${requireCreditModel!!.data.credits_required}"
        val remaining_credit = requireCreditModel.data.remaining_credit
        tvCreditsRequiredRemaining.text = remaining_credit.toString()

        Log.d("remainingcredits==", remaining_credit.toString())

        if (remaining_credit < 0) {
            tvCreditsRequiredRemaining.visibility = View.GONE
            tvCreditRemainingText.text = "INSUFFICIENT CREDITS"
            tvCreditRemainingText.setTextColor(getColor(R.color.red))
        } else {
            tvCreditsRequiredRemaining.visibility = View.VISIBLE
            tvCreditRemainingText.text = "CREDITS REMAINING AFTER BOOKING"
            tvCreditRemainingText.setTextColor(getColor(R.color.creditGrey))
        }
    }


    /**
     * orderid is set only by a successful booking response, so the link carries that booking's id
     * only after one.
     */
    private fun addEventGoogle() {
        val browserIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse("https://app.coworkhub.example/add-to-google-cal?booking_id=$orderid"))
        startActivity(browserIntent)
    }

    private fun addEventOutlook() {
        val browserIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse("https://app.coworkhub.example/add-to-outlook-cal?booking_id=$orderid"))
        startActivity(browserIntent)
    }


    /**
     * Rebuilds the suggestion list from scratch on each search reply; tapping a suggestion goes
     * through setAdapter.
     */
    private fun setData(model: Invitation?) {
        guestlist = model?.data
        // A response with no guest list clears the suggestions.
        val guestlist1: List<User> = guestlist ?: emptyList()
        val callback: GuestsAdapter.onGuestclickListener = object : GuestsAdapter.onGuestclickListener {
            override fun sendData(guest: User) {
                setAdapter(guest.name, guest.id)
            }
        }
        guestsAdapter = GuestsAdapter(this, guestlist1, text1, callback)
        guestSuggestionRv.adapter = guestsAdapter
        guestSuggestionRv.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Clears the search box, then adds a guest only if the name is not already a chip and is not
     * the sentinel. The sentinels are removed and added again so they stay last: ["A","edit"] plus
     * "B" gives ["A","B","edit"], and guestIdList gains the id before "one". setLinearLayout runs
     * even when nothing is added.
     */
    fun setAdapter(name: String, id: Int) {
        etGuests.text.clear()
        if (!guestlist2.contains(name)) {
            if (!name.equals("edit")) {
                guestlist2.remove("edit")
                guestIdList.remove("one")
                guestlist2.add(name)
                guestIdList.add("" + id)
                guestIds.add(id)
                guestlist2.add("edit")
                guestIdList.add("one")
            }
        }
        setLinearLayout()
    }

    /**
     * Builds a new chip adapter and flexbox layout manager on every call, so chips wrap in rows
     * starting at the left. The view then scrolls to the bottom so the newest chip is visible.
     */
    private fun setLinearLayout() {
        Log.d("TAG", "setAdapter: " + guestIdList.joinToString(","))
        guestsAdapter2 = GuestsAdapter2(
            this,
            guestlist2,
            guestIdList,
            object : GuestsAdapter2.onDeleteGuestclickListener {
                // Removes the guest from all three lists by value, then redraws; id must parse as
                // an Int or toInt throws.
                override fun sentData(name: String, id: String) {
                    guestlist2.remove(name)
                    guestIdList.remove(id)
                    guestIds.remove(id.toInt())
                    setLinearLayout()
                }

                override fun addData(name: String, id: String) {
                    setAdapter(name, id.toInt())
                }

            })
        tv_recycler.adapter = guestsAdapter2
        val manager = FlexboxLayoutManager(this)
        manager.flexDirection = FlexDirection.ROW
        manager.justifyContent = JustifyContent.FLEX_START
        tv_recycler.layoutManager = manager
        nestedScroll.fullScroll(View.FOCUS_DOWN)
    }

    /**
     * Saves the chosen calendar under "primary_calendar" before opening its link, then closes the
     * dialog.
     */
    private fun setCalendar() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.calendar_popup)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        val googleTV = dialog.findViewById<TextView>(R.id.googleTV)
        val outlookTV = dialog.findViewById<TextView>(R.id.outlookTV)
        val titleTV1 = dialog.findViewById<TextView>(R.id.titleTV1)
        val messageTV1 = dialog.findViewById<TextView>(R.id.messageTV1)

        titleTV1.text = "Calendar"
        messageTV1.text = "Select primary calendar"

        googleTV.setOnClickListener {

            CommonMethods.savePreferences(this, "primary_calendar", "Google")
            addEventGoogle()
            dialog.dismiss()
        }

        outlookTV.setOnClickListener {
            CommonMethods.savePreferences(this, "primary_calendar", "Outlook")
            addEventOutlook()
            dialog.dismiss()
        }

    }

    /**
     * Handles only results for request code 1010 with RESULT_OK. It checks the extras in order
     * back, notificationList, managebooking, returns the first one found to its own caller, and
     * finishes; with none of them it just passes RESULT_OK back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1010 && resultCode == RESULT_OK) {

            if (data != null && data.hasExtra("back")) {

                val intent = Intent()
                intent.putExtra("back", "back")
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else if (data != null && data.hasExtra("notificationList")) {

                val intent = Intent()
                intent.putExtra("notificationList", "back")
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else if (data != null && data.hasExtra("managebooking")) {

                val intent = Intent()
                intent.putExtra("managebooking", "back")
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                setResult(RESULT_OK)
                finish()
            }

        }
    }

    /**
     * Sets the badge text in every case; visibility alone decides whether the badge is shown.
     */
    fun setNotificationCount(visibility: Boolean, count: String) {
        tvBadgeCount.text = count
        if (visibility) {
            badgCountRl.visibility = View.VISIBLE
        } else {
            badgCountRl.visibility = View.GONE
        }
    }

    override fun getLayout(): Int = R.layout.activity_meeting_room_booking_summary
    override fun subscribeObservers() {}

}
