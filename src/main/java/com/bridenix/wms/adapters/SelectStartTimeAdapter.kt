/*
 * Shows one row per start time, with each time split into a time label and an AM/PM label, and
 * lets the user pick one available slot. updateRecyclerViews supplies the slot models.
 * onBindViewHolder colours each row by its availability and underlines only the row at
 * tappedIndex. A tap on an available row stores its position, passes its time string to
 * StartTimeListener and redraws every row so the underline moves. restoreValues clears the choice.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.models.AvailableEndTimeModel

/**
 * Rows are counted from list, but text, colour and tap handling read timeSlots at the
 * same position, so the two lists must line up by index.
 */
class SelectStartTimeAdapter(
    var ctx: Context,
    var list: ArrayList<String>,
    var listener: StartTimeListener
) :
    RecyclerView.Adapter<SelectStartTimeAdapter.SelectStartTimeHolder>() {

    /**
     * Position of the chosen row. -1 means nothing is chosen, because no row position can match it
     * in onBindViewHolder.
     */
    var tappedIndex = -1
    /**
     * Stays null until updateRecyclerViews runs. While it is null or empty, rows bind without text
     * or colour changes, and taps only hide the underline.
     */
    var timeSlots: List<AvailableEndTimeModel>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectStartTimeHolder {
        val view =
            LayoutInflater.from(ctx).inflate(R.layout.start_time_row_layout, parent, false)
        return SelectStartTimeHolder(view)
    }

    /**
     * Replaces the slot models and redraws all rows. The list is not touched, so the row count
     * stays as it was.
     */
    fun updateRecyclerViews(list: ArrayList<AvailableEndTimeModel>) {
        timeSlots = list
        notifyDataSetChanged()
    }

    inner class SelectStartTimeHolder(var view: View) :
        RecyclerView.ViewHolder(view) {
        var startTimeTv = view.findViewById<TextView>(R.id.startTimeTv)
        var startTimeTvAMPM = view.findViewById<TextView>(R.id.startTimeTvAMPM)
        var underLineStartEndTime = view.findViewById<View>(R.id.underLineStartEndTime)

        init {
            itemView.setOnClickListener {
                if (timeSlots != null) {
                    if (timeSlots!!.size > 0) {
                        // Only slots marked exactly "yes" can be chosen. Any other value leaves
                        // the current selection as it is.
                        if (timeSlots!![adapterPosition].availableYesNo == "yes") {
                            underLineStartEndTime.visibility = View.VISIBLE
                            tappedIndex = adapterPosition
                            listener.startTimeValue(timeSlots!![adapterPosition].endTimes)
                            // A full redraw is needed so the previously chosen row loses its
                            // underline, because bind shows the underline only where the position
                            // equals tappedIndex.
                            notifyDataSetChanged()
                        } else {
                            underLineStartEndTime.visibility = View.INVISIBLE
                            underLineStartEndTime.setBackgroundColor(
                                ctx.getColor(
                                    R.color.cream_gold
                                )
                            )
                        }

                    } else {
                        underLineStartEndTime.visibility = View.INVISIBLE
                        underLineStartEndTime.setBackgroundColor(
                            ctx.getColor(
                                R.color.cream_gold
                            )
                        )
                    }
                } else {
                    underLineStartEndTime.visibility = View.INVISIBLE
                    underLineStartEndTime.setBackgroundColor(
                        ctx.getColor(
                            R.color.cream_gold
                        )
                    )
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Clears the selection so every row binds without an underline.
     */
    fun restoreValues() {
        tappedIndex = -1
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SelectStartTimeHolder, position: Int) {

        if (tappedIndex == position) {
            holder.underLineStartEndTime.visibility = View.VISIBLE
        } else {
            holder.underLineStartEndTime.visibility = View.INVISIBLE
        }

        if (timeSlots != null) {
            if (timeSlots!!.size > 0) {
                // endTimes must contain a space. For example, "10:30 AM" splits into "10:30" and
                // "AM", while a value with no space makes get(1) throw.
                holder.startTimeTv.text =
                    timeSlots!![position].endTimes.split(" ").get(0)
                holder.startTimeTvAMPM.text =
                    timeSlots!![position].endTimes.split(" ").get(1)
                if (timeSlots!![position].availableYesNo == "yes") {
                    holder.startTimeTv.setTextColor(ctx.getColor(R.color.musk_green))
                    holder.startTimeTvAMPM.setTextColor(ctx.getColor(R.color.musk_green))
                } else {
                    // An unavailable slot never shows the underline, even when its position equals
                    // tappedIndex.
                    holder.underLineStartEndTime.visibility = View.INVISIBLE
                    holder.underLineStartEndTime.setBackgroundColor(ctx.getColor(R.color.cream_gold))
                    holder.startTimeTv.setTextColor(ctx.getColor(R.color.ashtone_greynew))
                    holder.startTimeTvAMPM.setTextColor(ctx.getColor(R.color.ashtone_greynew))
                }
            }
        }
    }


    /**
     * Receives the full endTimes string of the tapped available slot, such as "10:30 AM".
     */
    interface StartTimeListener {
        fun startTimeValue(value: String)
    }
}
