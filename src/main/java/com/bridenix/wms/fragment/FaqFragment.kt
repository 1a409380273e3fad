/*
 * Shows a help screen that lists topics and popular articles, lets the user open a topic's
 * questions or an article, and filters either list by the text typed into the search field. The
 * view is built once, and the first request for topics and articles is sent as it is built. Every
 * request goes out through ConnectToRetrofit with this fragment as the listener, and
 * callBackFunction routes each reply by its action tag to a method that fills the lists. The
 * fields alltopicsVisible and topicIds record whether a topic is open, so a later search goes to
 * that topic's questions instead of to the topic list.
 */
package com.bridenix.wms.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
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

import java.util.Timer
import java.util.TimerTask

import retrofit2.Call

/**
 * Holds the inflated view and its child views in nullable fields that findViews fills, so they
 * stay null until onCreateView has run once.
 */
class FaqFragment : Fragment(), CallBackListener {
    var views: View? = null
    var submitTicketPage: TextView? = null
    var popularArticleRv: RecyclerView? = null
    var allTopicsRv: RecyclerView? = null
    var popularArticleList: ArrayList<PopularArticle>? = null
    var articleAdapter: PopularArticleAdapter? = null
    var topicAdapter: AllTopicsAdapter? = null
    var questionsAdapter: QuestionsAdapter? = null
    var allTopicList: ArrayList<AllTopic>? = null
    var tvTitleArticle: TextView? = null
    var tvTitleTopics: TextView? = null
    var tvnoRecord: TextView? = null
    var allTopicsLl: LinearLayout? = null
    var srlLanding: SwipeRefreshLayout? = null
    var layout: LinearLayout? = null
    var searchingListing: EditText? = null
    var timer: Timer? = null
    /**
     * Holds the id of the topic the user last picked, as text; it stays empty until a topic is
     * tapped.
     */
    var topicIds: String = ""
    /**
     * Becomes true once a topic is picked and stays true, so from then on every search goes to
     * that topic's questions.
     */
    var alltopicsVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Caches the view, so inflation, the first topics request and the listeners happen only
        // once per fragment instance; a later onCreateView returns the same view without
        // reloading.
        if (views == null) {
            views = inflater.inflate(R.layout.fragment_faq, container, false)
            findViews()
            hitTopicsApi("")
            initClickListener()
        }
        return views
    }

    private fun initClickListener() {
        // The help-desk link opens HomePageActivity with the extra name set to helpdesk.
        submitTicketPage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(context, HomePageActivity::class.java)
                intent.putExtra("name", "helpdesk")
                startActivity(intent)
            }
        })
        searchingListing?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Cancels the pending search on each keystroke, so afterTextChanged always starts from
            // a timer that will no longer fire.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (timer != null) {
                    timer!!.cancel()
                }
            }

            override fun afterTextChanged(s: Editable?) {
                Log.d("search text=====", s.toString())
                // Makes a new Timer on every change, so only the last one, left uncancelled,
                // reaches hitSearchingAPIs.
                timer = Timer()
                // Debounce: search only after typing pauses for 600 ms
                timer!!.schedule(object : TimerTask() {
                    override fun run() {
                        // Runs on the timer's own thread, not the UI thread, which is why
                        // showProgressBar posts its work with runOnUiThread.
                        hitSearchingAPIs(s.toString())
                    }
                }, 600L)
            }

        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // A search still pending would run on the timer thread after the fragment is gone.
        timer?.cancel()
        // A reply that comes after this cannot reach the window, so its touch block goes now.
        showProgressBar(false)
    }

    /**
     * The swipe layout is turned on only to show its spinner and turned off again when hidden, so
     * the user cannot start a refresh by pulling.
     */
    fun showProgressBar(visibility: Boolean) {
        requireActivity().runOnUiThread {
            if (visibility) {

                srlLanding?.isEnabled = true
                srlLanding?.isRefreshing = true
                // While a request is in flight, FLAG_NOT_TOUCHABLE blocks every touch on the
                // window. Only the hide branch below clears it, and callBackFunction runs it for
                // every reply, empty or not.
                requireActivity().window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
            } else {
                srlLanding?.isRefreshing = false
                requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                srlLanding?.isEnabled = false
            }
        }

    }

    /**
     * Builds fresh lists and new adapters on each call instead of updating the old ones, so a
     * search reply fully replaces what was shown.
     */
    private fun setAdapters(model: Topics) {
        try {
            allTopicList?.clear()
            this.allTopicList = ArrayList()
            allTopicList?.addAll(model.data.all_topics)

            this.topicAdapter = AllTopicsAdapter(
                requireActivity(),
                this.allTopicList!!,
                object : AllTopicsAdapter.onItemclickListener {
                    // Tapping a topic hides the topic block and requests that topic's questions
                    // with an empty search, so the question list first appears unfiltered.
                    override fun sendData(id: Int) {
                        alltopicsVisible = true
                        allTopicsLl?.visibility = View.GONE
                        topicIds = id.toString()
                        hitTopicsQuestionsApi(id.toString(), "")
                    }
                })
            allTopicsRv?.adapter = topicAdapter
            allTopicsRv?.layoutManager = LinearLayoutManager(activity)
            popularArticleList?.clear()
            this.popularArticleList = ArrayList()
            popularArticleList?.addAll(model.data.popular_articles)
            articleAdapter = PopularArticleAdapter(requireActivity(), popularArticleList!!,
                object : PopularArticleAdapter.OnItemClickListener {
                    // The cast requires the host to be HomePageActivity, or it throws
                    // ClassCastException; the article opens with its id.
                    override fun onItemClick(model: PopularArticle) {
                        (context as HomePageActivity).changeBackArrowICON()
                        (context as HomePageActivity)
                            .changeFragment(ArticleFragment(model.id), "popularArticles")
                    }
                })
            popularArticleRv?.adapter = articleAdapter
            popularArticleRv?.layoutManager = LinearLayoutManager(activity)

            // For example, with 0 topics and 3 articles the topic block is hidden, the no-record
            // text is hidden and the article title shows. With 0 of both, only the no-record text
            // shows.
            if (model.data.all_topics.size > 0 || model.data.popular_articles.size > 0) {
                if (model.data.all_topics.size == 0)
                    allTopicsLl?.visibility = View.GONE
                else
                    allTopicsLl?.visibility = View.VISIBLE

                tvnoRecord?.visibility = View.GONE
                tvTitleArticle?.visibility = View.VISIBLE

            } else {
                tvnoRecord?.visibility = View.VISIBLE
                tvTitleArticle?.visibility = View.GONE
                allTopicsLl?.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Sends the saved device_token as a Bearer header, with the topic id and the search text. The
     * tag getTopicQuestion is the one callBackFunction checks to parse the reply as questions.
     */
    private fun hitTopicsQuestionsApi(id: String, search: String) {
        showProgressBar(true)
        var auth_token = CommonMethods.getSavedPreferences(
            requireActivity(),
            "device_token",
            ""
        )!!
        val api = APIConfig().getApiClientPost()
        val call: Call<String> = api.getTopicsQuestion("Bearer $auth_token", id, search)
        ConnectToRetrofit(this, requireActivity(), call, "getTopicQuestion", false)
    }

    /**
     * Requests topics and popular articles filtered by search; an empty string is used for the
     * first, unfiltered load.
     */
    fun hitTopicsApi(search: String) {
        showViews()
        showProgressBar(true)
        var auth_token = CommonMethods.getSavedPreferences(
            requireActivity(),
            "device_token",
            ""
        )!!
        val api = APIConfig().getApiClientPost()
        val call: Call<String> = api.getArticlesTopics("Bearer $auth_token", search)
        ConnectToRetrofit(this, requireActivity(), call, "getArticlesTopics", false)
    }

    private fun findViews() {
        submitTicketPage = views?.findViewById(R.id.submitTicketPage)
        popularArticleRv = views?.findViewById(R.id.popularArticleRv)
        allTopicsRv = views?.findViewById(R.id.allTopicsRv)
        tvTitleArticle = views?.findViewById(R.id.tvTitleArticle)
        tvTitleTopics = views?.findViewById(R.id.tvTitleTopics)
        tvnoRecord = views?.findViewById(R.id.tvnoRecord)
        allTopicsLl = views?.findViewById(R.id.allTopicsLl)
        srlLanding = views?.findViewById(R.id.srlLanding)
        layout = views?.findViewById(R.id.topicSubLayout)
        searchingListing = views?.findViewById(R.id.searchingListing)
    }

    private fun showViews() {
    }


    /**
     * If a topic is open but topicIds is empty, no request is sent at all.
     */
    fun hitSearchingAPIs(value: String) {
        if (this.alltopicsVisible) {
            if (this.topicIds.length > 0)
                hitTopicsQuestionsApi(topicIds, value)
        } else
            hitTopicsApi(value)
    }

    override fun callBackFunction(result: String, action: String) {
        // Every reply, even an empty one, ends the progress state and the touch block.
        showProgressBar(false)
        // An empty reply only clears the progress state; the literal text null is also skipped
        // below before parsing.
        if (result.length > 0) {
            try {
                // Any action other than getTopicQuestion is parsed as Topics, so the reply to
                // getArticlesTopics falls into the else branch.
                if (action.equals("getTopicQuestion")) {
                    if (result.length > 0 && result != "null") {
                        var model = Gson().fromJson(result, AllTopicQuestions::class.java)
                        setQuestionsAdapters(model)
                    }
                } else {
                    if (result != "null") {
                        var model = Gson().fromJson(result, Topics::class.java)
                        // Stores the API key and call number from each topics reply before the
                        // lists are built, so they are saved even if setAdapters then fails.
                        CommonMethods.savePreferences(
                            requireActivity(),
                            "freshdesk_token",
                            model.data.freshdesk_api_key
                        )
                        CommonMethods.savePreferences(
                            requireActivity(),
                            "callus",
                            model.data.call_us_number
                        )
                        setAdapters(model)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()


            }

        }
    }

    companion object {
        var mInstance: TopicsFragment? = null

        /**
         * Creates one TopicsFragment lazily and keeps it in mInstance, returning that same object
         * on every later call.
         */
        fun getInstance(): TopicsFragment {
            if (mInstance == null) mInstance = TopicsFragment()
            return mInstance!!
        }
    }

    /**
     * Reuses the article list and its title for the open topic: the title shows the topic name and
     * the list shows its questions.
     */
    private fun setQuestionsAdapters(model: AllTopicQuestions?) {
        tvTitleArticle?.let {
            it.setText(model?.data?.topic)

        }
        // If questions is null, the not-null assertion throws here, before the list or the
        // no-record text changes; callBackFunction's catch then handles it.
        this.questionsAdapter = QuestionsAdapter(requireActivity(), model?.data?.questions!!)
        popularArticleRv?.adapter = questionsAdapter
        popularArticleRv?.layoutManager = LinearLayoutManager(activity)

        // An empty question list shows the no-record text, and a list with one or more questions
        // hides it.
        if (model?.data != null && model?.data?.questions != null && model.data.questions.size > 0) {
            tvnoRecord?.visibility = View.GONE

        } else {
            tvnoRecord?.visibility = View.VISIBLE

        }


    }
}
