/*
 * Shows each popular article's question in a row and reports a tap to OnItemClickListener with the
 * tapped article. The holder sets its click listener once, at creation.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.R
import com.bridenix.wms.models.TopicModels.PopularArticle

class PopularArticleAdapter(
    var context: Context,
    var popularArticleList: ArrayList<PopularArticle>,
    var listener: OnItemClickListener
) :
    RecyclerView.Adapter<PopularArticleAdapter.ArticleHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleHolder {
        return ArticleHolder(
            LayoutInflater.from(context).inflate(
                R.layout.row_topics,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ArticleHolder, position: Int) {
        holder.question.text = popularArticleList[position].question
    }

    override fun getItemCount(): Int = popularArticleList.size

    inner class ArticleHolder(var view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The article is looked up by adapterPosition when the tap happens, not when the row is
         * bound. A recycled holder therefore reports whichever article it is showing at that
         * moment.
         */
        init {
            view.setOnClickListener {
                listener.onItemClick(popularArticleList.get(adapterPosition))
            }
        }

        val question = view.findViewById<TextView>(R.id.tvTopics)
    }

    interface OnItemClickListener {
        fun onItemClick(item: PopularArticle)

    }


}
