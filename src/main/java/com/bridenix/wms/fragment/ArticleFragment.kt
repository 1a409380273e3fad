/*
 * Shows one FAQ article and its related articles. On first view creation it requests topic details
 * for faqId through Retrofit, using the saved device token as a bearer token. ConnectToRetrofit
 * delivers the JSON reply to callBackFunction, which parses it into DetailsData and fills the
 * title, description and related-article list. Tapping a related article calls the same request
 * with that article's id, so this fragment then shows the new article. The host must be
 * HomePageActivity, because context and activity are cast to it for the progress bar and the back
 * arrow.
 */
package com.bridenix.wms.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.RelatedArticleAdapter
import com.bridenix.wms.models.TopicDetailsModel.DetailsData
import com.bridenix.wms.models.TopicDetailsModel.RelatedArticle
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.google.gson.Gson

import retrofit2.Call

class ArticleFragment(var faqId:Int) : Fragment(), CallBackListener {
    var views: View? = null
    var submitTicketPage: TextView? = null
    var articleTitle: TextView? = null
    var articleDescription: TextView? = null
    var relatedArticleRv: RecyclerView? = null
    var relatedArticleList: ArrayList<RelatedArticle>? = null
    var relatedArticleAdapter: RelatedArticleAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept, so when the fragment's view is created again the cached view
        // is returned and the request is not repeated.
        if (views == null) {
            views = inflater.inflate(R.layout.fragment_article, container, false)
            findViews()
            topicDetailsApi(faqId.toString())
            initClickListener()
        }
        return views
    }

    override fun onResume() {
        super.onResume()
        (activity as HomePageActivity).changeBackArrowICON()
    }

    /**
     * Shows the progress bar before the request, and callBackFunction hides it when the reply
     * arrives.
     */
    private fun topicDetailsApi(faqId: String) {
        (context as HomePageActivity).showProgressBar(true)
        val device_token =
            CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!
        val caller: Call<String> = APIConfig().apiClientPost.getTopicsDetails(
            "Bearer $device_token",
            faqId
        )
        // The reply comes back to this fragment's callBackFunction with the action name
        // "getTopicsDetails".
        ConnectToRetrofit(
            this,
            requireActivity(),
            caller, "getTopicsDetails", false
        )
    }


    private fun initClickListener() {
        if (submitTicketPage != null)
            submitTicketPage!!.setOnClickListener {
                // Opens a new HomePageActivity with extra name set to "helpdesk" rather than
                // navigating inside the current activity.
                startActivity(
                    Intent(
                        getContext(), HomePageActivity::class.java
                    ).putExtra("name", "helpdesk")
                )
            }
    }

    private fun findViews() {
        submitTicketPage = views?.findViewById(R.id.submitTicketPage)
        articleTitle = views?.findViewById(R.id.articleTitle)
        articleDescription = views?.findViewById(R.id.articleDescription)
        relatedArticleRv = views?.findViewById(R.id.relatedTopicRv)
    }


    private fun setValues(topicDetail: DetailsData?) {

        if (articleTitle != null)
            // Html.fromHtml renders the HTML markup in the question and answer as styled text.
            articleTitle!!.text = Html.fromHtml(topicDetail?.data?.faq?.question.toString())
        if (articleDescription != null)
            articleDescription!!.text = Html.fromHtml(topicDetail?.data?.faq?.answer.toString())


        relatedArticleList?.clear()
        // A new list and adapter are built for each reply, so the related articles of a previously
        // shown article are replaced. The !! throws if the reply has no related_articles.
        relatedArticleList = ArrayList()
        relatedArticleList?.addAll(topicDetail?.data?.related_articles!!)
        relatedArticleAdapter = RelatedArticleAdapter(
            requireActivity(), relatedArticleList!!,
            object : RelatedArticleAdapter.OnItemClickListener {
                // Reloads this fragment with the tapped article's id through the same API call.
                override fun onItemClick(id: String) {
                    topicDetailsApi(id)
                }

            })
        if (relatedArticleRv != null) {
            relatedArticleRv!!.adapter = relatedArticleAdapter
        }
        relatedArticleRv?.layoutManager = LinearLayoutManager(activity)
    }

    /**
     * The action argument is ignored, so every reply is parsed as DetailsData.
     */
    override fun callBackFunction(result: String, action: String) {
        (context as HomePageActivity).showProgressBar(false)
        val topicDetail = Gson().fromJson(result, DetailsData::class.java)
        setValues(topicDetail)
    }


}
