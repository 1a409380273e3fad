/*
 * Shows end-time slots, lets the user pick one available slot, and reports that pick through
 * EndTimeListener. The caller supplies the slots with updateRecyclerViews and the chosen start
 * time with setStartTimeBackground. Both of these, and restoreValues, redraw every row. Binding
 * and the holder's click handler both read timeSlots, startTimeVal and tappedIndex. As a result,
 * the slot equal to the start time is marked musk_green and cannot be picked, and only the tapped
 * available slot shows an underline.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.R
import com.bridenix.wms.models.AvailableEndTimeModel

class SelectEndTimeAdapter(var ctx: Context, var listener: EndTimeListener) :
    RecyclerView.Adapter<SelectEndTimeAdapter.SelectEndTimeHolder>() {

    /**
     * A value of -1 means nothing has been tapped, so no position matches and every available row
     * hides its underline.
     */
    var tappedIndex: Int = -1
    /**
     * Empty means no start time has been chosen, so binding and clicks skip the comparison against
     * it.
     */
    var startTimeVal: String = ""
    /**
     * This is null until updateRecyclerViews runs, and getItemCount reports 0 while it is null.
     */
    var timeSlots: List<AvailableEndTimeModel>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectEndTimeHolder {
        val view: View =
            LayoutInflater.from(ctx).inflate(R.layout.start_time_row_layout, parent, false)
        return SelectEndTimeHolder(view)
    }

    /**
     * The value is compared with whole endTimes strings, so it must use the same format, for
     * example "10:30 AM".
     */
    fun setStartTimeBackground(value: String) {
        startTimeVal = value
        notifyDataSetChanged()
    }

    /**
     * Clears only the tapped slot and keeps the slots and the start time.
     */
    fun restoreValues() {
        tappedIndex = -1
        notifyDataSetChanged()
    }

    /**
     * tappedIndex is kept, so an earlier index now points at the same position in the new list.
     */
    fun updateRecyclerViews(list: ArrayList<AvailableEndTimeModel>) {
        timeSlots = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return timeSlots?.size ?: 0
    }

    override fun onBindViewHolder(holder: SelectEndTimeHolder, position: Int) {

            timeSlots?.let {

                // endTimes must contain a space. For example, "10:30 AM" splits into "10:30" and
                // "AM". With no space, get(1) throws.
                holder.startTimeTv.text = timeSlots!![position].endTimes.split(" ").get(0)
                holder.startTimeTvAMPM.text = timeSlots!![position].endTimes.split(" ").get(1)

                // Only the exact, case-sensitive string "yes" counts as available. Every other
                // value is drawn as unavailable.
                if (timeSlots!![position].availableYesNo == "yes") {

                    holder.startTimeTv.setTextColor(ctx.getColor(R.color.musk_green))
                    holder.startTimeTvAMPM.setTextColor(ctx.getColor(R.color.musk_green))

                    if (startTimeVal.length>0){
                        if (startTimeVal == timeSlots!![position].endTimes){
                            holder.underLineStartEndTime.visibility = View.VISIBLE
                            holder.underLineStartEndTime.setBackgroundColor(ctx.getColor(R.color.musk_green))
                        }else{
                            // For every available slot other than the start time, the underline is
                            // cream_gold and is visible only on the tapped row.
                            holder.underLineStartEndTime.setBackgroundColor(ctx.getColor(R.color.cream_gold))

                            if (tappedIndex==position){
                                holder.underLineStartEndTime.visibility = View.VISIBLE
                            }else
                                holder.underLineStartEndTime.visibility = View.INVISIBLE
                        }
                    }else{
                        // With no start time set, only the visibility follows tappedIndex.
                        if (tappedIndex==position){
                            holder.underLineStartEndTime.visibility = View.VISIBLE
                        }else
                            holder.underLineStartEndTime.visibility = View.INVISIBLE
                    }
                } else {
                    // An unavailable slot is greyed with ashtone_greynew, except when it equals
                    // the start time. That slot is drawn in musk_green like a selected one.
                    if (startTimeVal == timeSlots!![position].endTimes){
                        holder.underLineStartEndTime.visibility = View.VISIBLE
                        holder.underLineStartEndTime.setBackgroundColor(ctx.getColor(R.color.musk_green))
                        holder.startTimeTv.setTextColor(ctx.getColor(R.color.musk_green))
                        holder.startTimeTvAMPM.setTextColor(ctx.getColor(R.color.musk_green))
                    }else{
                        holder.underLineStartEndTime.visibility = View.INVISIBLE
                        holder.underLineStartEndTime.setBackgroundColor(ctx.getColor(R.color.cream_gold))
                        holder.startTimeTv.setTextColor(ctx.getColor(R.color.ashtone_greynew))
                        holder.startTimeTvAMPM.setTextColor(ctx.getColor(R.color.ashtone_greynew))
                    }
                }

            }


    }

    /**
     * The class is inner so that the click handler can read and change the adapter's state and
     * call notifyDataSetChanged.
     */
    inner class SelectEndTimeHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var startTimeTv = view.findViewById<TextView>(R.id.startTimeTv)
        var startTimeTvAMPM = view.findViewById<TextView>(R.id.startTimeTvAMPM)
        var underLineStartEndTime = view.findViewById<View>(R.id.underLineStartEndTime)

        init {
            // The listener is set once per holder and reads adapterPosition at tap time, so it
            // follows whichever slot is currently bound.
            itemView.setOnClickListener(View.OnClickListener {
                if (timeSlots!![adapterPosition].availableYesNo == "yes") {
                    underLineStartEndTime.visibility = View.VISIBLE
                    if (startTimeVal.length>0){
                        if (startTimeVal == timeSlots!![adapterPosition].endTimes){
                            // Choosing the start time as the end time is refused with a Toast.
                            // tappedIndex and the listener are left alone.
                            Toast.makeText(ctx,"Please choose different end time", Toast.LENGTH_SHORT).show()
                        }else{
                            // The index is stored before the redraw, so the redraw hides the
                            // underline on every other row.
                            tappedIndex = adapterPosition
                            listener.endTimeValue(timeSlots!![adapterPosition].endTimes)
                            notifyDataSetChanged()
                        }
                    }else{
                        tappedIndex = adapterPosition
                        listener.endTimeValue(timeSlots!![adapterPosition].endTimes)
                        notifyDataSetChanged()
                    }
                } else {
                    // Tapping an unavailable slot only restyles this row. Nothing is selected and
                    // the listener is not called.
                    if (startTimeVal == timeSlots!![adapterPosition].endTimes){
                        underLineStartEndTime.visibility = View.VISIBLE
                        underLineStartEndTime.setBackgroundColor(ctx.getColor(R.color.musk_green))

                    }else{
                        underLineStartEndTime.visibility = View.INVISIBLE
                        underLineStartEndTime.setBackgroundColor(ctx.getColor(R.color.cream_gold))
                    }
                }

            })
        }
    }

    /**
     * Receives the full endTimes string of the chosen slot, for example "10:30 AM".
     */
    interface EndTimeListener {
        fun endTimeValue(value: String)
    }
}
