/*
 * Shows one event's details from a serialized Data extra and opens the event's booking URL in
 * WebActivity. init stores the extra in the event field and must run before any click, because the
 * reserve button reads its URL from that field.
 */
package com.bridenix.wms.activities

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bridenix.wms.R
import com.bridenix.wms.models.EventsModel.Data
import com.bumptech.glide.Glide

import java.text.SimpleDateFormat

class EventListingActivity : AppCompatActivity() {
    var event: Data? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_listing)
        init()
        initClickListener()
    }

    private fun initClickListener() {

        findViewById<ImageView>(R.id.hamburger).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btnReserveTicket).setOnClickListener {
            // The !! throws if the event has no URL.
            startActivity(WebActivity.newIntent(this@EventListingActivity, event?.event_url!!))
        }
    }

    private fun init() {
        // The cast throws if the "event_details" extra is absent or not a Data.
        event = intent.getSerializableExtra("event_details") as Data

        // One formatter parses with the storage pattern, then applyPattern switches it to the
        // display pattern. A 14:30:00 time shows as 02:30 with an AM/PM marker.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val startDate = dateFormat.parse(event?.start_time!!)
        val endDate = dateFormat.parse(event?.end_time!!)
        dateFormat.applyPattern("EEE, dd MMM yyyy, hh:mm aa")
        val dateStr1 = dateFormat.format(startDate!!)
        val dateStr2 = dateFormat.format(endDate!!)
        Log.d("url====", event?.event_url!!)
        Glide.with(this).load(event?.image_url).into(findViewById(R.id.eventImageIv))
        findViewById<TextView>(R.id.eventTitleTv).text = event?.event_name
        // The newline puts the end time on its own line under the start.
        findViewById<TextView>(R.id.eventDateTimeTv).text = "$dateStr1 - \n$dateStr2"
        findViewById<TextView>(R.id.eventLocationTv).text = event?.event_location
        findViewById<TextView>(R.id.eventDescriptionTv).text = event?.event_description

    }
}
