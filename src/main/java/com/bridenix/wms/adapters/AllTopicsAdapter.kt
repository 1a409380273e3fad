/*
 * Shows each topic's name in a row_topics row, from the list passed at construction. A tapped
 * row's topic id goes to onItemclickListener.sendData, so the caller decides what opens.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.R
import com.bridenix.wms.models.TopicModels.AllTopic

/**
 * Lists the FAQ topics by name. A tap hands the topic's id to the listener.
 */
class AllTopicsAdapter(
    var context: Context,
    var list: ArrayList<AllTopic>,
    var listener: onItemclickListener
) :
    RecyclerView.Adapter<AllTopicsAdapter.TopicHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicHolder {
        return TopicHolder(
            LayoutInflater.from(context).inflate(R.layout.row_topics, parent, false)
        )
    }

    override fun onBindViewHolder(holder: TopicHolder, position: Int) {
        holder.topic.text = list[position].topic
    }

    override fun getItemCount(): Int = list.size

    inner class TopicHolder(var view: View) : RecyclerView.ViewHolder(view) {
        val topic = view.findViewById<TextView>(R.id.tvTopics)

        /**
         * The listener is set once per holder and looks up the id by adapterPosition when tapped,
         * so a recycled holder reports the topic it shows now.
         */
        init {
            view.setOnClickListener {
                listener.sendData(list[adapterPosition].id)
            }
        }
    }

    interface onItemclickListener {
        fun sendData(id: Int)
    }
}
