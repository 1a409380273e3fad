/*
 * Shows the questions of one help topic in a list, plus a link that opens the helpdesk screen.
 * Only the first onCreateView inflates the layout, finds the views, sends the request and sets the
 * click listener. Later calls return the cached view without fetching again. callBackFunction
 * parses a non-empty, non-"null" reply into AllTopicQuestions. setQuestionsAdapters then sets the
 * title and installs a new adapter over a fresh list. The companion getInstance keeps one shared
 * fragment for the most recently requested topic.
 */
package com.bridenix.wms.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.QuestionsAdapter
import com.bridenix.wms.models.AllTopicQuestionsModel.AllTopicQuestions
import com.bridenix.wms.models.AllTopicQuestionsModel.Question
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.google.gson.Gson

class QuestionsFragment(topicId: Int) : Fragment(), CallBackListener {
    // The system recreates a fragment through a no-argument constructor.
    constructor() : this(0)
    /**
     * Cached root view; once set it is returned by every later onCreateView call, so the fragment
     * keeps its list across view recreation.
     */
    var views:View?=null
    var questionsAdapter: QuestionsAdapter?=null
    var submitTicketPage: TextView?=null
    /**
     * Replaced with a new list on each successful reply.
     */
    var questionsList:ArrayList<Question>?=null
    var topicTitle: TextView?=null
    var topicQuestionsRv: RecyclerView?=null
    /**
     * Sent as a string in the questions request; it is 0 when the fragment was created through the
     * no-argument constructor.
     */
    var topicId: Int = topicId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?,): View? {
        if (views == null) {
            views = inflater.inflate(R.layout.fragment_questions, container, false)
            findViews()
            hitTopicsQuestionsApi()
            initClickListener()
        }
        return views
    }



    private fun initClickListener(){
        // Opens HomePageActivity with the extra name set to "helpdesk".
        submitTicketPage?.setOnClickListener {
            val intent = Intent(context, HomePageActivity::class.java)
            intent.putExtra("name","helpdesk")
            startActivity(intent)
        }
    }

    private fun setQuestionsAdapters(allTopicQuestions: AllTopicQuestions?) {
        if (topicTitle != null)
            topicTitle?.setText(allTopicQuestions?.data?.topic)
        // Empties the list the previous adapter still holds before a new list and adapter take its
        // place.
        questionsList?.clear()
        questionsList = ArrayList<Question>()
        // If data or questions is null, this throws. The exception is caught in callBackFunction,
        // so the previous adapter stays in place.
        questionsList?.addAll(allTopicQuestions?.data?.questions!!)
        questionsAdapter = QuestionsAdapter(requireActivity(), questionsList!!)
        topicQuestionsRv?.adapter = questionsAdapter
        topicQuestionsRv?.layoutManager = LinearLayoutManager(activity)
    }

    private fun hitTopicsQuestionsApi(){
        val token = CommonMethods.getSavedPreferences(
            requireActivity(),
            "device_token",
            ""
        )!!
        val api_service = APIConfig().getApiClientPost()
        // The third argument of the request is passed as an empty string.
        ConnectToRetrofit(
            this,
            requireActivity(),
            api_service.getTopicsQuestion(
                "Bearer $token",
                topicId.toString(),
                ""
            ),
            "getTopicQuestion",
            false
        )
    }


    private fun findViews(){
        submitTicketPage = views?.findViewById(R.id.submitTicketPage)
        topicQuestionsRv = views?.findViewById(R.id.TopicQuestionsRv)
        topicTitle = views?.findViewById<TextView>(R.id.tvTopicQuestionsTitle)
    }

    override fun callBackFunction(result: String, action: String) {
        // An empty reply is skipped. The literal text "null" is skipped too, because Gson would
        // parse it to a null model.
        if (result.length > 0) {
            // Any parse error or exception from setQuestionsAdapters is caught here and only its
            // stack trace is printed.
            try {
                if (result.length > 0) {
                    if (!result.equals("null")) {
                        val model = Gson().fromJson(result, AllTopicQuestions::class.java)
                        setQuestionsAdapters(model)
                        Log.d("Dev","dfhgdfhfghfgfgfghgf"+result)
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }

        }


    }

    /**
     * getInstance returns the same fragment while the topicId stays the same; another topic gets
     * a new fragment.
     */
    companion object {
        var mInstance: QuestionsFragment? = null
        /**
         * Example: getInstance(5) twice returns the same object. getInstance(7) then replaces it,
         * and a later getInstance(5) creates a new fragment that fetches again.
         */
        fun getInstance(topicId: Int): QuestionsFragment {
            if (mInstance == null || mInstance!!.topicId != topicId) {
                mInstance = QuestionsFragment(topicId)
            }
            return mInstance!!
        }
    }

}
