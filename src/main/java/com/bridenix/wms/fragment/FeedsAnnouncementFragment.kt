/*
 * Shows a paged feed list under an announcement header, with a category filter panel that slides
 * over it. onCreateView builds the view once, then requests page 1 of the feed and the category
 * list. Both replies come back through callBackFunction, which tells them apart by their action
 * tag. Scrolling to the end asks for the next page while the loading flag is set, and each page is
 * appended to homeDataList and handed to the adapter. The filter adapter's callback writes
 * selectedCategory, and Apply reloads from page 1; the host context is cast to HomePageActivity
 * throughout, so it must be one.
 */
package com.bridenix.wms.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.activities.FeedImageDetailActivity
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.FeedFilterAdapter
import com.bridenix.wms.adapters.FeedsAnnouncementAdapter
import com.bridenix.wms.models.FeedFilterCatagories.FeedFilterData
import com.bridenix.wms.models.FeedFilterCatagories.HomeContent
import com.bridenix.wms.models.HomeModels.DataX
import com.bridenix.wms.models.HomeModels.HomeResponseModels
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.makeInVisible
import com.bridenix.wms.util.makeVisible
import com.bridenix.wms.util.showLog
import com.bridenix.wms.util.VerticalSpacingItemDecorator
import com.bridenix.wms.viewmodels.LandingScreenViewModel
import com.google.gson.Gson

class FeedsAnnouncementFragment : Fragment(), CallBackListener {

    /**
     * Cached root view; once set, later onCreateView calls return it as is, without finding views
     * again, re-running setup or refetching.
     */
    var _rootView: View? = null

    lateinit var expandableTextLl: LinearLayout
    var txtOnTop: TextView? = null
    lateinit var viewModel: LandingScreenViewModel
    lateinit var feedsAnnouncementRv: RecyclerView

    var progressBar: RelativeLayout? = null
    var tvnoRecord: TextView? = null

    var filterOverlay: RelativeLayout? = null
    var innerFilterOverlay: RelativeLayout? = null
    var closeFilter: TextView? = null

    var filterTitleRv: RecyclerView? = null
    var tvClearCheckbox: TextView? = null

    var btnApplyFeedFilter: Button? = null
    var showAllCategoriesTv: TextView? = null

    var mAdapter: FeedsAnnouncementAdapter? = null

    var homeDataList: ArrayList<DataX>? = null

    var feedContentList: ArrayList<HomeContent>? = null

    var modelData: HomeResponseModels? = null

    var filterTitleAdapter: FeedFilterAdapter? = null

    var showExhauseQueryOnce = true

    /**
     * These three counts are refreshed on every downward scroll and only read by the next-page
     * check in onScrolled.
     */
    var visibleItemCount: Int? = 0
    var pastVisibleItemCount: Int? = 0
    var totalItemCount: Int? = 0
    /**
     * Page most recently requested; callService resets it from its argument, scrolling increments
     * it, and a failed later page steps it back by one.
     */
    var pageno = 1

    var showAllCategory = true


    /**
     * Category string sent with every feed request; it starts empty and changes only through the
     * filter adapter's sendData callback.
     */
    var selectedCategory = ""


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The null check makes setup and the first network calls happen once per fragment
        // instance, even if the view is requested again.
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.fragment_feeds_announcement, container, false)

            findViews()
            init()
            initClickListener()
        } else {
            print("HEHEHEH")
        }

        return _rootView
    }

    private fun findViews() {
        // The !! calls throw at once if the layout lacks any of these three ids; the other views
        // are kept nullable and used with ?. later.
        expandableTextLl = _rootView?.findViewById<LinearLayout>(R.id.expandableTextLl)!!
        txtOnTop = _rootView?.findViewById<TextView>(R.id.txtOnTop)!!
        feedsAnnouncementRv = _rootView?.findViewById<RecyclerView>(R.id.feedsAnnouncementRv)!!
        progressBar = _rootView?.findViewById(R.id.progressBar)
        tvnoRecord = _rootView?.findViewById(R.id.tvnoRecord)

        closeFilter = _rootView?.findViewById(R.id.closeFilter)
        filterOverlay = _rootView?.findViewById(R.id.filterOverlay)
        innerFilterOverlay = _rootView?.findViewById(R.id.innerFilterOverlay)

        filterTitleRv = _rootView?.findViewById(R.id.filterTitleRv)
        tvClearCheckbox = _rootView?.findViewById(R.id.tvClearCheckbox)
        showAllCategoriesTv = _rootView?.findViewById(R.id.showAllCategoriesTv)
        btnApplyFeedFilter = _rootView?.findViewById(R.id.btnApplyFeedFilter)


    }

    fun init() {

        (context as HomePageActivity).filter?.let { makeVisible(it) }

        // The filter panel starts hidden and is shown only by the host activity's filter button,
        // wired in initClickListener.
        filterOverlay?.visibility = View.INVISIBLE

        // In this class the view model is only used in onStop, to remove observers from its feeds
        // and isFeedQueryExhausted.
        viewModel = ViewModelProviders.of(this).get(LandingScreenViewModel::class.java)

        initRecyclerView()
        // Both requests start together; whichever answers first is handled first, since
        // callBackFunction matches on the tag and not on order.
        callService("1", selectedCategory)
        callCategoriesService()
    }

    private fun callCategoriesService() {
        val activity = requireActivity()
        // The saved device token, or an empty string if none is stored, is sent as a Bearer
        // authorization header.
        val token = CommonMethods.getSavedPreferences(activity, "device_token", "")!!
        val apiCall = APIConfig().getApiClientPost().fetchContentCategories("Bearer " + token)
        // The tag "contentCategories" is what callBackFunction matches on to route this reply to
        // setFilterTitle.
        ConnectToRetrofit(this, activity, apiCall, "contentCategories", false)

    }

    /**
     * Each time the fragment resumes, it updates the host's home icon and bottom-bar highlight
     * again.
     */
    override fun onResume() {
        super.onResume()
        (context as HomePageActivity).changeHomeICON()
        (context as HomePageActivity).selectedBottomIcons(6)
    }

    private fun initRecyclerView() {
        homeDataList = ArrayList()

        val feedImageItemClickListener = object :
            FeedsAnnouncementAdapter.FeedImageItemClickListener {

            override fun onFeedItemClick(pos: Int, model: DataX, sharedImageView: ImageView) {
                // open feed image detail activity

                val intent = Intent(requireContext(), FeedImageDetailActivity::class.java)
                // putExtra with a DataX only compiles if DataX is Serializable or Parcelable; the
                // detail screen also gets the image's transition name under "image_name".
                intent.putExtra("modelsend", model)
                intent.putExtra("image_name", ViewCompat.getTransitionName(sharedImageView))
                // Runs a shared-element transition from the tapped image; the !! throws if that
                // ImageView has no transition name set.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    requireActivity(),
                    sharedImageView,
                    ViewCompat.getTransitionName(sharedImageView)!!
                )
                startActivity(intent, options.toBundle())
            }
        }
        mAdapter = FeedsAnnouncementAdapter(requireActivity(), feedImageItemClickListener)

        val verticalSpacingItemDecorator = VerticalSpacingItemDecorator(30)
        feedsAnnouncementRv.addItemDecoration(verticalSpacingItemDecorator)
        feedsAnnouncementRv.adapter = mAdapter
        feedsAnnouncementRv.layoutManager = LinearLayoutManager(activity)


        feedsAnnouncementRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = feedsAnnouncementRv.layoutManager!!.childCount
                    totalItemCount = feedsAnnouncementRv.layoutManager!!.itemCount
                    pastVisibleItemCount =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                    if (CommonMethods.checkNetworkConnection(requireActivity())) {
                        if (loading) {
                            // Example: 5 children visible, first visible position 15, 20 items in
                            // total gives 5 + 15 >= 20, so page pageno + 1 is requested; clearing
                            // loading first keeps later scroll events from sending a second
                            // request before the reply.
                            if (visibleItemCount!! + pastVisibleItemCount!! >= totalItemCount!!) {
                                loading = false
                                pageno++
                                callService(pageno.toString(), selectedCategory)
                            }
                        }

                    } else {
                        Toast.makeText(
                            requireContext(),
                            "Check your internet connection",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

            }
        })
    }

    var loading = false
    /**
     * Loads one feed page. Page 1 uses the activity-wide progress indicator, later pages use the
     * fragment's bottom spinner, and the reply arrives in callBackFunction under the tag
     * "getfeeds".
     */
    fun callService(page: String, categories: String) {

        pageno = page.toInt()

        if (pageno == 1) {
            (context as HomePageActivity).showProgressBar(true)
        } else {
            // This reads last_page from the previous reply, so the bottom spinner is not shown
            // when the last loaded reply reported last_page as 1.
            if (modelData?.data?.home_contents?.last_page != 1)
                progressBar?.let { makeVisible(it) }
        }


        val activity = requireActivity()
        val token = CommonMethods.getSavedPreferences(activity, "device_token", "")!!
        val apicall = APIConfig().getApiClientPost()
            .getFeeds("Bearer " + token, page, categories.replace(" ", ""))
        ConnectToRetrofit(this, activity, apicall, "getfeeds", false)

    }

    fun initClickListener() {

        btnApplyFeedFilter?.setOnClickListener {
            // Apply always reloads from page 1 with the current selectedCategory, so the reply
            // replaces the list instead of adding to it.
            callService("1", selectedCategory)

            // Slides the inner panel from its place down by its own height; fillAfter holds it at
            // the end position, and the outer overlay is hidden 500 ms later, matching the
            // animation's duration.
            val filterSlideAnimation = TranslateAnimation(
                0f, 0f,
                0f, innerFilterOverlay!!.height.toFloat()
            )

            filterSlideAnimation.duration = 500
            filterSlideAnimation.fillAfter = true
            innerFilterOverlay?.startAnimation(filterSlideAnimation)
            innerFilterOverlay?.visibility = View.INVISIBLE
            val handler = Handler()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    filterOverlay?.visibility = View.INVISIBLE
                    (context as? HomePageActivity)?.bottomNav?.let { makeVisible(it) }
                    (context as? HomePageActivity)?.toolbar?.let { makeVisible(it) }
                }
            }, 500)
        }

        showAllCategoriesTv?.setOnClickListener {

            // The label shows what the next tap will do, so it reads "SHOW LESS" while all
            // categories are shown.
            if (showAllCategory) {
                filterTitleAdapter?.showAll()
                showAllCategoriesTv?.setText("SHOW LESS")
                showAllCategory = false
            } else {
                filterTitleAdapter?.showLess()
                showAllCategoriesTv?.setText("SHOW ALL CATEGORIES")
                showAllCategory = true
            }
        }

        tvClearCheckbox?.setOnClickListener {
            // Only the adapter's checkboxes are cleared here; selectedCategory keeps its value
            // until sendData is called again.
            filterTitleAdapter?.unSelectAll()
        }


        (context as HomePageActivity).filter?.setOnClickListener {
            (context as HomePageActivity).bottomNav?.let { makeInVisible(it) }
            (context as HomePageActivity).toolbar?.let {
                makeInVisible(it)
            }
            // The bottom navigation and toolbar are hidden first, so the panel covers the screen
            // while it is open.
            filterOverlay?.visibility = View.VISIBLE
            innerFilterOverlay?.visibility = View.VISIBLE


            // Opening runs the close animation in reverse, from one panel height below its place
            // up to 0.
            val filterSlideAnimation = TranslateAnimation(
                0f, 0f,
                innerFilterOverlay!!.height.toFloat(), 0f
            )
            filterSlideAnimation.duration = 500
            filterSlideAnimation.fillAfter = true
            innerFilterOverlay?.startAnimation(filterSlideAnimation)
        }

        // Closing matches Apply's slide-out and restore steps but sends no request.
        closeFilter?.setOnClickListener {

            val filterSlideAnimation = TranslateAnimation(
                0f, 0f,
                0f, innerFilterOverlay!!.height.toFloat()
            )
            filterSlideAnimation.duration = 500
            filterSlideAnimation.fillAfter = true
            innerFilterOverlay?.startAnimation(filterSlideAnimation)
            innerFilterOverlay?.visibility = View.INVISIBLE

            val handler = Handler()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    filterOverlay?.visibility = View.INVISIBLE

                    (context as? HomePageActivity)?.bottomNav?.let { makeVisible(it) }
                    (context as? HomePageActivity)?.toolbar?.let { makeVisible(it) }
                }
            }, 500)


        }

        // click on the announcement to see it in full when it is longer than 100 characters
        expandableTextLl.setOnClickListener {
            if (modelData != null) {
                if (modelData?.data != null) {
                    if (modelData?.data?.announcement_bar!!.announcement.length > 100) {
                        //open detail frragment
                        (activity as HomePageActivity).changeFragment(
                            PinnedAnnouncementDetailFragment(
                                modelData?.data?.announcement_bar!!
                            ), "feeddetailfragment"
                        )
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Removes any observers this fragment holds on these two view-model values when it leaves
        // the screen.
        viewModel.feeds.removeObservers(this)
        viewModel.isFeedQueryExhausted.removeObservers(this)
    }

    /**
     * Handles both request tags. The activity-wide progress indicator is hidden for every reply,
     * including category replies and failures.
     */
    override fun callBackFunction(result: String, action: String) {

        (context as HomePageActivity).showProgressBar(false)

        // An empty body or the literal text "null" counts as a failure for either tag.
        if (result.length > 0 && result != "null") {

            if (action.equals("contentCategories")) {
                val feedFilterData = Gson().fromJson(result, FeedFilterData::class.java)
                setFilterTitle(feedFilterData)
            }


            if (action.equals("getfeeds")) {
                showLog("Hhhh $result")
                // The parsed reply stays in modelData; callService later reads its last_page, and
                // the announcement click reads its announcement_bar.
                modelData = Gson().fromJson<HomeResponseModels>(
                    result,
                    HomeResponseModels::class.java
                )

                // The status check is case-sensitive, so only "success" exactly counts.
                if (modelData?.status.equals("success", false)) {

                    setHeader(modelData)

                    if (pageno >= 1) {
                        // Hides the bottom spinner that callService may have shown for a later
                        // page.
                        progressBar?.let { makeInVisible(it) }

                    }

                    if (modelData?.data != null && modelData?.data?.home_contents != null && modelData?.data?.home_contents?.data != null) {

                        // Page 1 replaces the list, whether it came from the first load or from
                        // Apply.
                        if (pageno == 1) {
                            homeDataList?.clear()
                        }

                        if (modelData?.data?.home_contents?.data!!.size > 0) {
                            tvnoRecord?.let { makeInVisible(it) }
                            // Loading is re-armed only when a page brings items. After an empty
                            // page it stays false, so further scrolling requests no more pages
                            // until page 1 is loaded again.
                            loading = true
                            homeDataList!!.addAll(modelData?.data?.home_contents?.data!!)
                        } else {
                            // An empty later page keeps the items already shown; the no-record
                            // text appears only when nothing has been loaded at all.
                            if (homeDataList?.size!! > 0)
                                tvnoRecord?.let { makeInVisible(it) }
                            else
                                tvnoRecord?.let { makeVisible(it) }
                        }

                        // The whole accumulated list is passed on every page, not just the new
                        // items.
                        mAdapter?.updateList(homeDataList!!)

                    } else {
                        // A successful reply without content data clears the list and shows the
                        // no-record text.
                        homeDataList?.clear()
                        mAdapter?.updateList(homeDataList!!)
                        tvnoRecord?.let { makeVisible(it) }
                    }

                    // A non-positive unread count is shown as "0"; without data the badge stays.
                    if (modelData?.data != null && modelData?.data!!.unread_count > 0) {
                        (context as HomePageActivity).setNotificationCount(
                            true,
                            modelData?.data!!.unread_count.toString()
                        )
                    } else if (modelData?.data != null) {
                        (context as HomePageActivity).setNotificationCount(true, "0")
                    }

                } else {
                    // A failed later page hides its spinner and is asked for again on the next
                    // scroll.
                    progressBar?.let { makeInVisible(it) }
                    if (pageno > 1) { pageno--; loading = true }
                    Toast.makeText(requireContext(), "Data not found", Toast.LENGTH_SHORT).show()
                }

            }
        } else {
            // For a feed request, a failed reply rolls back the page number so the next scroll
            // asks for the same page again; a failed category request only shows the toast.
            if (action.equals("getfeeds")) {
                progressBar?.let { makeInVisible(it) }
                if (pageno > 1) { pageno--; loading = true }
            }
            Toast.makeText(requireContext(), "Something went wrong", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Builds a new category list and adapter on each categories reply, seeded with the current
     * selectedCategory. The adapter's sendData callback is the only place selectedCategory
     * changes.
     */
    private fun setFilterTitle(feedFilterData: FeedFilterData) {

        feedContentList?.clear()
        feedContentList = ArrayList<HomeContent>()

        feedContentList?.addAll(feedFilterData.data.home_contents)

        filterTitleAdapter = FeedFilterAdapter(
            context!!,
            feedContentList!!,
            selectedCategory,
            object : FeedFilterAdapter.onItemclickListener {
                override fun sendData(category: String) {
                    if (selectedCategory.replace(" ", "") != "") {
                        selectedCategory = " "
                    }
                    // selectedCategory always ends up holding the last category passed here,
                    // whatever it held before.
                    selectedCategory = category

                }
            })
        filterTitleRv?.adapter = filterTitleAdapter
        filterTitleRv?.layoutManager = LinearLayoutManager(activity)

    }

    /**
     * Shows the announcement bar with its text when the reply carries one; otherwise it hides the
     * bar and clears the text.
     */
    private fun setHeader(modelData: HomeResponseModels?) {

        if (modelData != null) {
            if (modelData.data != null && modelData.data.announcement_bar != null) {
                makeVisible(expandableTextLl)
                txtOnTop?.setText(modelData.data.announcement_bar.announcement)
            } else {
                makeInVisible(expandableTextLl)
                txtOnTop?.setText("")
            }
        } else {
            makeInVisible(expandableTextLl)
            txtOnTop?.setText("")
        }

    }

    override fun onPause() {
        super.onPause()
        // Stops adapter media whenever the fragment pauses, and again in onDestroy.
        mAdapter?.stopMedia()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.stopMedia()

    }

}
