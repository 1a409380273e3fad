/*
 * Lists related articles by their question text in row_related_topics rows. A tap is passed on to
 * the caller's OnItemClickListener together with the article's id, so the caller decides what to
 * open.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.R
import com.bridenix.wms.models.TopicDetailsModel.RelatedArticle

class RelatedArticleAdapter(
    var context: Context, var relatedTopicList: List<RelatedArticle>,
    var listener: OnItemClickListener
) : RecyclerView.Adapter<RelatedArticleAdapter.RelatedArticleHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedArticleHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.row_related_topics, parent, false)
        return RelatedArticleHolder(view)

    }

    override fun onBindViewHolder(holder: RelatedArticleHolder, position: Int) {
        holder.relatedTopic.text  = relatedTopicList[position].question
        holder.relatedTopic.setOnClickListener {
            // The id is turned into a String before it is handed over, so the listener never sees
            // the model's own id type.
            listener.onItemClick(relatedTopicList[position].id.toString())
        }
    }

    /**
     * The owner of the list implements this to get the id of the tapped article as text.
     */
    interface OnItemClickListener {
        fun onItemClick(id: String)
    }

    class RelatedArticleHolder(var view: View) : RecyclerView.ViewHolder(view) {
        val relatedTopic = view.findViewById<TextView>(R.id.tvRelatedTopics)
    }

    override fun getItemCount(): Int {
        return relatedTopicList.size
    }
}
