/*
 * Shows each Question's text in a row_topics row and, when the text is tapped, asks the hosting
 * HomePageActivity to switch to an ArticleFragment built from that question's id, with the tag
 * "popularArticles". The list is fixed when the adapter is built, and the row count is its size.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.fragment.ArticleFragment
import com.bridenix.wms.models.AllTopicQuestionsModel.Question

class QuestionsAdapter(var context: Context, var topicQuestions : List<Question>) : RecyclerView.Adapter<QuestionsAdapter.TopicQuestionHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicQuestionHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.row_topics, parent, false)
        return TopicQuestionHolder(view)

    }

    override fun onBindViewHolder(holder: TopicQuestionHolder, position: Int) {
        holder.topic.text = topicQuestions[position].question
        // The listener is set again on every bind, so a recycled row opens the question that was
        // bound to it last.
        holder.topic.setOnClickListener {
            (context as HomePageActivity).changeFragment(ArticleFragment(topicQuestions[position].id),"popularArticles")

        }
    }

    class TopicQuestionHolder(var view : View) : RecyclerView.ViewHolder(view) {
        /**
         * The TextView is looked up once per holder, so each bind reuses it.
         */
        val topic = view.findViewById<TextView>(R.id.tvTopics)
    }

    override fun getItemCount(): Int {
        return topicQuestions.size
    }
}
