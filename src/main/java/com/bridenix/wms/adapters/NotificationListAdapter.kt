/*
 * Shows notifications in a RecyclerView, picking one of three row layouts from each item's title:
 * a loading row, an end-of-list row or a notification row. The whole list arrives through
 * updateList, which redraws every row. Until then the count is zero. Tapping a notification row
 * marks an unread item read in that same list, hides its dot and passes the item to the
 * NotificationDetail listener.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.R
import com.bridenix.wms.models.NotificationListingModel.DataX

class NotificationListAdapter (
    var context: Context,
    var listener: NotificationDetail
) : RecyclerView.Adapter<NotificationListAdapter.NotificationHolder>() {
    /**
     * Null until updateList runs, so getItemCount gives 0. Items titled "LOADING..." or
     * "EXHAUSTED..." stand for placeholder rows, not notifications.
     */
    var data: ArrayList<DataX>? = null

    /**
     * The type comes from getItemViewType. Any type it does not name falls back to the
     * notification row layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): NotificationHolder = when (viewType) {
        LOADING_TYPE -> NotificationHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_loading_list_item, viewGroup, false)
        )
        EXHAUSTED_TYPE -> NotificationHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_search_exhausted, viewGroup, false)
        )
        DATA_TYPE -> NotificationHolder(
            LayoutInflater.from(context).inflate(R.layout.notification_row_layout, viewGroup, false)
        )
        else -> NotificationHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.notification_row_layout, viewGroup, false)
        )
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0;
    }

    /**
     * Only DATA_TYPE rows get values and a click listener. Loading and exhausted rows keep their
     * inflated layout as it is.
     */
    override fun onBindViewHolder(holder: NotificationHolder, position: Int) {
        if(getItemViewType(position)== DATA_TYPE) {
            holder.bindValues(data?.get(position))
            holder.itemView.setOnClickListener {
                // Setting the status to "read" in data means a later rebind of this row keeps the
                // dot hidden too.
                if (data!![position].status == "unread") {
                    data?.get(position)?.status = "read"
                    holder.readUnreadDot.visibility = View.GONE
                }
                listener.showDetails(data!![position])
            }
        }
    }


    /**
     * Html.fromHtml turns markup in the description into styled text. The dot stays visible for
     * any status other than "read", including a null item.
     */
    private fun NotificationHolder.bindValues(data: DataX?) {
        titleTxt.text = data?.title
        description.text = Html.fromHtml(data?.description)
        time.text = data?.created_at

        if(data?.status == "read") {
            readUnreadDot.visibility = View.GONE
        } else {
            readUnreadDot.visibility = View.VISIBLE
        }
    }


    inner class NotificationHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var titleTxt = view.findViewById<TextView>(R.id.titleNotification)
        var description = view.findViewById<TextView>(R.id.notificationDescription)
        var time = view.findViewById<TextView>(R.id.time)
        var readUnreadDot = view.findViewById<ImageView>(R.id.readUnreadDot)
    }



    /**
     * The title checks run in order. For example, "LOADING..." gives 2, "EXHAUSTED..." gives 3,
     * and an ordinary title falls through to 1.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data?.get(position)?.title == "data") {
            DATA_TYPE
        } else if (data?.get(position)?.title == "LOADING...") {
            LOADING_TYPE
        } else if (data?.get(position)?.title == "EXHAUSTED...") {
            EXHAUSTED_TYPE
        } else {
            // the last-item check has no effect on the returned type
            if (position == data!!.size - 1 && position != 0) {
                data?.get(position)!!.title != "EXHAUSTED..."
            }
            DATA_TYPE
        }
    }

    /**
     * Stores the given list itself, not a copy. notifyDataSetChanged then rebinds every row.
     */
    fun updateList(data: ArrayList<DataX>) {
        this.data = data
        notifyDataSetChanged()
    }


    /**
     * Receives the tapped item after its status has been updated.
     */
    interface NotificationDetail {
        fun showDetails(msg: DataX)
    }


    companion object{
        private const val LOADING_TYPE = 2
        private const val DATA_TYPE = 1
        private const val EXHAUSTED_TYPE = 3
    }
}
