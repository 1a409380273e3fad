/*
 * Lists events as rows with a formatted start date, a title and an image, and opens the event
 * screen when a row is tapped. Each bind parses the event's start time from one text pattern and
 * reformats it for display. It then loads the image URL through Glide and attaches a click
 * handler. That handler starts EventListingActivity with the event record put into the intent as a
 * Serializable under the key "event_details".
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.activities.EventListingActivity
import com.bridenix.wms.models.EventsModel.Data
import com.bumptech.glide.Glide

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

class EventsAdapter(
    val context: Context,
    val allEvents: List<Data>
) :
    RecyclerView.Adapter<EventsAdapter.EventsViewHolder>() {
    /**
     * Nested rather than inner, so the holder keeps no reference to the adapter.
     */
    class EventsViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var tvDate: TextView = view.findViewById(R.id.eventDateTv)
        var tvTitle: TextView = view.findViewById(R.id.eventTitle)
        var ivImage: ImageView = view.findViewById(R.id.eventsIv)
        var rlEvent: RelativeLayout = view.findViewById(R.id.eventRl)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventsViewHolder {

        val view: View = LayoutInflater.from(context).inflate(R.layout.event_row_layout, parent, false)
        return EventsViewHolder(view)
    }

    override fun onBindViewHolder(holder: EventsViewHolder, position: Int) {
        Log.d("data==================",allEvents[position].toString())
        // The start time text must match the pattern of year-month-day, then hour:minute:second,
        // for parsing to give a date.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date: Date? = sdf.parse(allEvents[position].start_time)
        // The display pattern gives the full weekday name, then " | ", then the two-digit day, the
        // short month name and the four-digit year.
        val sdf2 = SimpleDateFormat("EEEE | dd MMM yyyy")
        val outputText: String = sdf2.format(date!!)
        holder.tvDate.text = outputText
        holder.tvTitle.text = allEvents[position].event_name
        // Glide loads the event image into this row's image view; loading again into the same view
        // when it is recycled replaces the earlier request.
        Glide.with(context).load(allEvents[position].image_url).into(holder.ivImage)
        holder.rlEvent.setOnClickListener {

            val intent = Intent(context, EventListingActivity::class.java)
            // The cast selects the Serializable overload of putExtra, and it succeeds only if the
            // event record implements Serializable.
            intent.putExtra("event_details", allEvents[position] as Serializable)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return allEvents.size
    }

}
