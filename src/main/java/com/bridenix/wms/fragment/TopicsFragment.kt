/*
 * Shows a help screen with a list of topics and a list of popular articles loaded from the server,
 * and lets the user open one topic to see its questions. hitTopicsApi and hitTopicsQuestionsApi
 * send requests through ConnectToRetrofit with this fragment as the listener. Each reply returns
 * to callBackFunction tagged by its action, which parses it with Gson and passes it to setAdapters
 * or setQuestionsAdapters. Each request first calls showProgressBar(true) to block touches on the
 * window, and each reply calls showProgressBar(false) to restore them. alltopicsVisible and
 * topicIds, set when a topic is tapped, decide which API hitSearchingAPIs sends a search to.
 */
package com.bridenix.wms.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.AllTopicsAdapter
import com.bridenix.wms.adapters.PopularArticleAdapter
import com.bridenix.wms.adapters.QuestionsAdapter
import com.bridenix.wms.models.AllTopicQuestionsModel.AllTopicQuestions
import com.bridenix.wms.models.TopicModels.AllTopic
import com.bridenix.wms.models.TopicModels.PopularArticle
import com.bridenix.wms.models.TopicModels.Topics
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.google.gson.Gson

class TopicsFragment : Fragment(), CallBackListener {
    var submitTicketPage: TextView? = null
    var popularArticleRv: RecyclerView? = null
    var allTopicsRv: RecyclerView? = null
    var tvTitleArticle: TextView? = null
    var tvTitleTopics: TextView? = null
    /**
     * Root view inflated on the first onCreateView; because it is never reset to null, later
     * onCreateView calls neither inflate nor load again.
     */
    var views: View? = null
    var tvnoRecord: TextView? = null
    var allTopicsLl: LinearLayout? = null
    var views1: View? = null
    /**
     * Runs on the UI thread because replies can arrive from network callbacks. With true it
     * enables srlLanding and shows its spinner. With false it hides the spinner and disables the
     * layout again, so the user cannot pull to refresh between loads.
     */
    fun showProgressBar(visibility: Boolean) {
        requireActivity().runOnUiThread {
            if (visibility) {
                if (srlLanding != null){
                    srlLanding!!.isEnabled = true
                    srlLanding!!.isRefreshing = true
                }
                // Block touches while loading
                requireActivity().window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
            } else {
                if (srlLanding != null)
                    srlLanding!!.isRefreshing = false
                if (requireActivity().window != null)
                    requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                if (srlLanding != null)
                    srlLanding!!.isEnabled = false
            }
        }
    }

    var layout: LinearLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only the first call inflates, finds views and starts the load; later calls return the
        // same view, which onDestroyView has already detached from its old container.
        if (views == null) {
            views = inflater.inflate(R.layout.fragment_topics, container, false)
            findViews()
            // An empty search asks for the full topic and article lists.
            hitTopicsApi("")
            initClickListener()
        }
        return views
    }

    private fun initClickListener() {
        submitTicketPage?.setOnClickListener {
            val intent = Intent(context, HomePageActivity::class.java)
            intent.putExtra("name", "helpdesk")
            startActivity(intent)
        }
    }

    companion object {
        var mInstance: TopicsFragment? = null
        /**
         * Created lazily and shared, so every caller gets the same fragment with its cached view
         * until that fragment is destroyed.
         */
        val instance: TopicsFragment
            get() {
                if (mInstance == null) {
                    mInstance = TopicsFragment()
                }
                return mInstance!!
            }
    }

    var srlLanding: SwipeRefreshLayout? = null
    /**
     * Rebuilds both lists from a topics reply. If all_topics or popular_articles is null, the !!
     * throws and the catch only prints the trace, so every step after that point is skipped.
     */
    private fun setAdapters(topics: Topics) {
        try {
            if (allTopicList != null)
                allTopicList!!.clear()
            allTopicList = ArrayList()
            allTopicList?.addAll(topics.data.all_topics!!)
            // A topic tap hides the topic section and stores the topic id with alltopicsVisible
            // set, so later searches go to that topic's questions. The questions then load with no
            // search text.
            topicAdapter = AllTopicsAdapter(requireActivity(), allTopicList!!, object : AllTopicsAdapter.onItemclickListener {
                override fun sendData(topicId: Int) {
                    alltopicsVisible =true
                    allTopicsLl?.visibility =View.GONE
                    views1?.visibility =View.GONE
                    topicIds =topicId.toString()
                    hitTopicsQuestionsApi(topicId.toString(),"")
                }

            })
            allTopicsRv?.adapter = topicAdapter
            allTopicsRv?.layoutManager = LinearLayoutManager(activity)

            if (popularArticleList != null)
                popularArticleList!!.clear()
            popularArticleList = ArrayList()
            popularArticleList?.addAll(topics.data.popular_articles!!)
            articleAdapter  = PopularArticleAdapter(
                requireActivity(),
                popularArticleList!!,
                object : PopularArticleAdapter.OnItemClickListener{
                    // Opens the article inside the hosting activity; the casts throw if the
                    // context is not a HomePageActivity.
                    override fun onItemClick(model: PopularArticle) {
                        (context as HomePageActivity).changeBackArrowICON()
                        (context as HomePageActivity).changeFragment(ArticleFragment(model.id!!),"popularArticles")
                    }
                }
            )
            popularArticleRv?.adapter = articleAdapter
            popularArticleRv?.layoutManager = LinearLayoutManager(activity)
            // For example, zero topics and three articles hides the topic title and the no-record
            // text but keeps the article title. Zero of both shows only the no-record text.
            if(topics.data.all_topics!!.size > 0
                || topics.data.popular_articles!!.size > 0) {
                if(topics.data.all_topics!!.size == 0) {
                    tvTitleTopics?.visibility = View.GONE
                    views1?.visibility = View.GONE
                }else{
                    tvTitleTopics?.visibility = View.VISIBLE
                    views1?.visibility = View.VISIBLE
                }
                tvnoRecord?.visibility =View.GONE
                tvTitleArticle?.visibility =View.VISIBLE
            }else{
                tvnoRecord?.visibility =View.VISIBLE
                tvTitleArticle?.visibility =View.GONE
                tvTitleTopics?.visibility =View.GONE
                views1?.visibility =View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the saved device_token as a bearer token along with the topic id and the search text.
     * The reply comes back to callBackFunction under action getTopicQuestion.
     */
    private fun hitTopicsQuestionsApi(topicId: String, search: String) {
        showProgressBar(true)
        ConnectToRetrofit(
            this,
            requireActivity(),
            APIConfig().apiClientPost.getTopicsQuestion( "Bearer " + CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!,topicId,search),
            "getTopicQuestion",
            false
        )
    }

    /**
     * Before sending, it shows the topic section again, so a search made here also leaves the
     * single-topic view. The reply arrives under action getArticlesTopics.
     */
    fun hitTopicsApi(search: String) {
        showViews()
        showProgressBar(true)
        ConnectToRetrofit(
            this,
            requireActivity(),
            APIConfig().apiClientPost.getArticlesTopics("Bearer " + CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!,search),
            "getArticlesTopics",
            false
        )
    }

    private fun showViews() {
        // With the topic list back, searches go to the topics API again.
        alltopicsVisible = false
        allTopicsLl?.visibility =View.VISIBLE
        views1?.visibility = View.VISIBLE
    }

    private fun findViews() {
        submitTicketPage = views?.findViewById(R.id.submitTicketPage)
        popularArticleRv = views?.findViewById(R.id.popularArticleRv)
        allTopicsRv = views?.findViewById(R.id.allTopicsRv)
        tvTitleArticle = views?.findViewById(R.id.tvTitleArticle)
        tvTitleTopics = views?.findViewById(R.id.tvTitleTopics)
        tvnoRecord =views?.findViewById(R.id.tvnoRecord)
        allTopicsLl =views?.findViewById(R.id.allTopicsLl)
        srlLanding = views?.findViewById(R.id.srlLanding)
        layout = views?.findViewById(R.id.topicSubLayout)
    }

    var topicAdapter : AllTopicsAdapter? = null
    var articleAdapter: PopularArticleAdapter? = null
    var allTopicList: ArrayList<AllTopic>? = null
    var popularArticleList: ArrayList<PopularArticle>? = null
    /**
     * Id of the last tapped topic, kept as text for the questions API; empty until a topic is
     * tapped.
     */
    var topicIds : String =""
    var questionsAdapter: QuestionsAdapter? = null
    /**
     * True while one topic's questions fill the lower list. A topic tap sets it, and showViews
     * clears it.
     */
    var alltopicsVisible: Boolean = false
    /**
     * Routes search text by what the screen shows: inside a topic it searches that topic's
     * questions, otherwise the topic lists. The length check skips the request when no topic id is
     * stored.
     */
    fun hitSearchingAPIs(value: String) {
        if (alltopicsVisible) {
            if (topicIds.length > 0)
                hitTopicsQuestionsApi(topicIds,value)
        } else {
            hitTopicsApi(value)
        }
    }

    /**
     * Dispatches by action. getTopicQuestion goes to setQuestionsAdapters, and any other action is
     * read as a topics reply. An empty result, or the literal text null, changes nothing but the
     * loader. Parse or null errors are caught and only printed.
     */
    override fun callBackFunction(result: String, action: String) {
        // Every reply, even an empty one, hides the loader and restores touches.
        showProgressBar(false)
        if (result.isNotEmpty()) {
            try {
                if (action == "getTopicQuestion") {
                    if (result.isNotEmpty() && result != "null")
                        setQuestionsAdapters(
                            Gson().fromJson(
                                result,
                                AllTopicQuestions::class.java
                            )
                        )
                } else {
                    if (result != "null") {
                        val topics = Gson().fromJson(
                            result,
                            Topics::class.java
                        )
                        // The API key and call-us number are saved before the lists are built, so
                        // they stay stored even if setAdapters fails, since setAdapters catches
                        // its own errors.
                        CommonMethods.savePreferences(
                            requireActivity(),
                            "freshdesk_token",
                            topics.data.freshdesk_api_key
                        )
                        CommonMethods.savePreferences(
                            requireActivity(),
                            "callus",
                            topics.data.call_us_number
                        )
                        setAdapters(topics)
                    }
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows the chosen topic's questions in popularArticleRv under the article title, in place of
     * the articles. The !! on questions throws when the reply, its data or its questions is null,
     * so the no-record text here appears only for an empty question list.
     */
    private fun setQuestionsAdapters(fromJson: AllTopicQuestions?) {
        tvTitleArticle?.text = fromJson?.data?.topic
        questionsAdapter = QuestionsAdapter(requireActivity(),fromJson?.data?.questions!!)
        popularArticleRv?.adapter = questionsAdapter
        popularArticleRv?.layoutManager = LinearLayoutManager(activity)
        if (fromJson?.data!= null && fromJson.data!!.questions!= null && fromJson.data!!.questions!!.size > 0) {
            tvnoRecord?.visibility = View.GONE
        } else {
            tvnoRecord?.visibility = View.VISIBLE
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // A reply that comes after this cannot reach the window, so its touch block goes now.
        showProgressBar(false)
        // The shared instance is dropped with its activity, so it does not keep the old views alive.
        if (mInstance === this) mInstance = null
        if (FaqFragment.mInstance === this) FaqFragment.mInstance = null
    }

    /**
     * Detaches the cached view from its container so the next onCreateView can hand it to a new
     * one, because a view that still has a parent cannot be added to another. This assumes
     * onCreateView has already set views.
     */
    override fun onDestroyView() {
        if (views!!.parent != null) (views!!.parent as ViewGroup).removeView(views)
        super.onDestroyView()
    }

}
