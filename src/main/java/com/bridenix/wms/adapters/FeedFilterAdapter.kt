package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.models.FeedFilterCatagories.HomeContent

/**
 * ids holds the preselected filter ids, written as temp writes them. A row starts checked when
 * ids names its id.
 */
class FeedFilterAdapter(
    var context: Context,
    var homeContentList: List<HomeContent>,
    var ids: String,
    var listener: onItemclickListener
) :
    RecyclerView.Adapter<FeedFilterAdapter.FeedHolder>() {
    var showAllFilter: Boolean = false
    /**
     * Holds the selected ids, each written as " id,". Checking 3 and then 7 gives "  3, 7,".
     * Unchecking 3 afterwards gives "  7,". It starts from the preselected ids.
     */
    var temp: String = ids.ifBlank { " " }
    var isNotSelected = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedHolder {
        return FeedHolder(
            LayoutInflater.from(context).inflate(R.layout.row_feed_filter, parent, false)
        )
    }

    /**
     * Clears the selection and reports the blank string. isNotSelected makes every rebound box
     * unchecked until the user checks one again.
     */
    fun unSelectAll() {
        temp = " "
        isNotSelected = true
        notifyDataSetChanged()
        listener.sendData(temp)
    }

    fun showAll() {
        showAllFilter = true
        notifyDataSetChanged()
    }

    fun showLess() {
        showAllFilter = false
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // When collapsed, lists of five or more show five rows. Shorter lists show all of them.
        return if (showAllFilter)
            homeContentList.size
        else {
            when {
                homeContentList.size >= 5 -> {
                    5
                }
                homeContentList.size >= 4 -> {
                    4
                }
                homeContentList.size >= 3 -> {
                    3
                }
                homeContentList.size >= 2 -> {
                    2
                }
                else -> {
                    homeContentList.size
                }
            }
        }
    }

    override fun onBindViewHolder(holder: FeedHolder, position: Int) {

        holder.title.text = homeContentList[position].name
        // A row is checked when temp holds its id exactly, so a recycled box never keeps the
        // last row's state.
        holder.filterCheckBox.isChecked =
            temp.split(",").any { it.trim() == homeContentList[position].id.toString() }
        // Once unSelectAll has run, every rebound box stays unchecked until the user checks one.
        if (isNotSelected) {
            holder.filterCheckBox.isChecked = false
        }
        holder.filterCheckBox.setOnClickListener {
            if (holder.filterCheckBox.isChecked) {
                isNotSelected = false
                temp += " " + homeContentList[position].id.toString() + ","
                holder.filterCheckBox.isChecked = true
                listener.sendData(temp)
            } else {
                // Removes the item's " id," entry whole, so a longer id ending in the same digits
                // stays intact.
                temp = temp.replace(" " + homeContentList[position].id.toString() + ",", "")
                listener.sendData(temp)
            }
        }

    }

    class FeedHolder(var view: View) : RecyclerView.ViewHolder(view) {
        val title = view.findViewById<TextView>(R.id.tvFilterTitle)
        val filterCheckBox = view.findViewById<CheckBox>(R.id.filterCheckBox)
    }

    interface onItemclickListener {
        fun sendData(category: String)
    }
}
