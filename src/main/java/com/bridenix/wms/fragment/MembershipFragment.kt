/*
 * Shows the member's card, a paged list of membership partners and a list of favourite perks, with
 * two sort tabs and a category filter panel that slides up and down. init styles the first sort
 * tab, wires the lists and sends the first partner-list request and a categories request. Each
 * response comes back as a JSON string to callBackFunction, tagged with an action name, and is
 * parsed with Gson into the lists or the filter adapter. Paging runs through pageno, loading and
 * models, which the scroll listener, callService and callBackFunction share. Marking or unmarking
 * a favourite reloads page 1.
 */
package com.bridenix.wms.fragment

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.FavouritePerkAdapter
import com.bridenix.wms.adapters.MembershipAdapter
import com.bridenix.wms.adapters.PerkFilterAdapter
import com.bridenix.wms.models.MembershipPartnersModels.Favourite
import com.bridenix.wms.models.MembershipPartnersModels.MembershipPartnersData
import com.bridenix.wms.models.MembershipPartnersModels.MembershipPartnersModel
import com.bridenix.wms.models.PerkCategoryModel.Category
import com.bridenix.wms.models.PerkCategoryModel.PerkFilterCategory
import com.bridenix.wms.requests.responses.MarkUnmarkFavourite
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.util.makeInVisible
import com.bridenix.wms.util.makeVisible
import com.bridenix.wms.viewmodels.LandingScreenViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

class MembershipFragment : MyBaseFragment(), CallBackListener {
    lateinit var viewModel: LandingScreenViewModel
    /**
     * Only setQueryExhausted touches this: it clears the flag the first time it runs.
     */
    var showExhauseQueryOnce = true
    var partnerAdapter: MembershipAdapter? = null
    var favouriteAdapter: FavouritePerkAdapter? = null
    /**
     * Last parsed partner-list response. The scroll listener reads partners.last_page from it to
     * cap pageno. loading only turns true after this is set from a response with a larger
     * last_page, so the listener's !! reads a parsed value.
     */
    var models: MembershipPartnersModel? = null
    /**
     * True means the next tap on showAllCategoriesTv expands the category list; false means it
     * collapses it.
     */
    var showAllCategory = true
    var allCategoryCheckBox: CheckBox? = null
    var membershipPartnerListingLiveData: MutableLiveData<MembershipPartnersModel>? = null
    var perkTitleAdapter: PerkFilterAdapter? = null
    /**
     * Starts as a single space. callService strips every space before sending, so this initial
     * value goes out as an empty category. The filter adapter's sendData overwrites it.
     */
    var selectedCategory = " "
    /**
     * Either "brand_name" or "latest", set by the two sort tabs. Changing it sends nothing by
     * itself; the value goes out with the next request.
     */
    var sort_by = "brand_name"
    /**
     * These three are snapshots of the partner list's layout manager, taken on each scroll event
     * and used only by the next-page test.
     */
    var visibleItemCount: Int? = 0
    var pastVisibleItemCount: Int? = 0
    var totalItemCount: Int? = 0
    /**
     * True while more pages remain and no next-page request is in flight. The scroll listener
     * clears it before asking for a page, and callBackFunction sets it again from the new
     * response.
     */
    var loading = false
    /**
     * Current page, overwritten by callService from its page argument on every request.
     */
    var pageno = 1
    var perkCategoryList: ArrayList<Category>? = null

    override fun layout(): Int {
        return R.layout.fragment_membership
    }

    /**
     * setAdapters needs the inflated view, so this must run after the fragment's view exists.
     * callService("1", ...) sets pageno to 1 before any scroll can page.
     */
    override fun init() {
        requireView().findViewById<TextView>(R.id.tvBrandName)
            .setBackgroundResource(R.drawable.shape_login_walkthrough)
        requireView().findViewById<TextView>(R.id.tvBrandName).setTextColor(this.resources.getColor(R.color.white))
        viewModel = ViewModelProviders.of(this).get(LandingScreenViewModel::class.java)
        setAdapters()
        callService("1", sort_by, selectedCategory)
        callCategoriesService()
        findViews()
    }

    private fun findViews() {
        allCategoryCheckBox = view?.findViewById(R.id.allCategoryCheckBox)
    }


    /**
     * Sends the saved device_token as a bearer token. The reply reaches callBackFunction with
     * action "partnerCategories", where it becomes the filter list.
     */
    private fun callCategoriesService() {
        val token = CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!
        val apiService = APIConfig().apiClientPost.fetchPartnerCategories(
            "Bearer " + token
        )
        ConnectToRetrofit(
            this,
            requireActivity(),
            apiService,
            "partnerCategories",
            false
        )
    }

    /**
     * Observes the view model's LiveData, which is a separate route from the Retrofit callbacks.
     * Both observers first hide the activity's progress bar.
     */
    fun initObserver() {
        viewModel.isMembershipPartnersQueryExhausted
            .observe(this, object : Observer<Boolean?> {
                override fun onChanged(aBoolean: Boolean?) {
                    Log.d("QueryActivated", "onChanged: the query is exhausted...$aBoolean")
                    (activity as HomePageActivity).showProgressBar(false)
                    if (aBoolean!!) {
                        setQueryExhausted()
                    }
                }
            })
        viewModel.membershipPartners
            .observe(this, object : Observer<MembershipPartnersModel?> {
                override fun onChanged(membershipPartnersModel: MembershipPartnersModel?) {
                    (activity as HomePageActivity).showProgressBar(false)
                    // A response that has partner data clears the shared mIsPerformingQuery flag
                    // and records that a response was retrieved. A card value of "fail" sends the
                    // user to the walkthrough and posts null to clear the LiveData. A response
                    // without partner data shows the no-record text.
                    if (membershipPartnersModel!!.partners?.data != null) {
                        LandingScreenViewModel.mIsPerformingQuery = false
                        viewModel.setRetrievedHomeResponse(true)
                        if (membershipPartnersModel.membership_card.equals("fail")) {
                            Navigator.instance
                                .moveToWalkthroughScreen(requireContext(), true, "")
                            viewModel.membershipPartners.postValue(null)
                        } else {
                            updateUI(membershipPartnersModel)
                        }
                    } else {
                        noRecordFound()
                    }
                }
            })
    }

    /**
     * Both RecyclerViews sit inside a NestedScrollView with nested scrolling turned off, so paging
     * is driven by the scroll view's listener, not by the RecyclerView. Tapping a partner row
     * opens its detail and its favourite action sends "mark". A favourite row's action sends
     * "unmark".
     */
    private fun setAdapters() {
        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.memberShipRv).layoutManager=linearLayoutManager
        partnerAdapter =
            MembershipAdapter(requireActivity(), object : MembershipAdapter.OpenDetailInformation {
                override fun passInformationData(data: MembershipPartnersData) {
                    Navigator.instance.navigatePartnerInformationActivity(activity!!, data)
                }

                override fun passId(id: Int) {
                    callFavouriteService(id, "mark")
                }
            })
        requireView().findViewById<RecyclerView>(R.id.memberShipRv).adapter = partnerAdapter
        val linearLayoutManager1 = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.favouritePerkRv).layoutManager=linearLayoutManager1
        favouriteAdapter =
            FavouritePerkAdapter(requireActivity(), object : FavouritePerkAdapter.OpenDetailInformation {
                override fun passInformationData(data: Favourite) {
                    Navigator.instance.navigatePartnerInformationActivity1(activity!!, data)

                }

                override fun passId(id: Int) {
                    callFavouriteService(id, "unmark")
                }
            })
        requireView().findViewById<RecyclerView>(R.id.favouritePerkRv).adapter = favouriteAdapter
        (requireView().findViewById<View>(R.id.nestedMembershipScrollView) as NestedScrollView)
            .setOnScrollChangeListener(object : View.OnScrollChangeListener {
                override fun onScrollChange(
                    v: View?,
                    scrollX: Int,
                    scrollY: Int, oldScrollX: Int, oldScrollY: Int
                ) {
                    // Next-page test, for example: 10 children, first visible position 5 and 15
                    // items gives 10 + 5 >= 15, so page pageno + 1 is requested. This only runs
                    // for scroll positions below the top, and only while loading is true.
                    if (scrollY > 0) {
                        visibleItemCount =
                            requireView().findViewById<RecyclerView>(R.id.memberShipRv).layoutManager!!.childCount
                        totalItemCount =
                            requireView().findViewById<RecyclerView>(R.id.memberShipRv).layoutManager!!.itemCount
                        pastVisibleItemCount =
                            (requireView().findViewById<RecyclerView>(R.id.memberShipRv)
                                .layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                        // Offline, each qualifying scroll event shows the toast instead of paging.
                        if (CommonMethods.checkNetworkConnection(requireActivity())) {
                            if (loading) {
                                if (visibleItemCount!! + pastVisibleItemCount!! >= totalItemCount!!
                                ) {
                                    // Cleared before the request so later scroll events can't send
                                    // the same page again before its response sets loading.
                                    loading = false
                                    pageno += 1
                                    // Caps the page at the last one the server reported. For
                                    // example, with last_page 3 and pageno 3, the step to 4 is
                                    // pulled back to 3.
                                    if (pageno > models?.partners?.last_page!!) {
                                        pageno = models?.partners?.last_page!!
                                    }
                                    callService(pageno.toString(), sort_by, selectedCategory)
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
            })
        requireView().findViewById<RecyclerView>(R.id.memberShipRv).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.favouritePerkRv).isNestedScrollingEnabled=false
    }


    /**
     * The request body carries the item id as a string and type "mark" or "unmark". The reply
     * comes back as action "markunmarkfavourite".
     */
    private fun callFavouriteService(id: Int, type: String) {
        val markUnmarkFavourite = MarkUnmarkFavourite(id.toString(), type)
        val token = CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!
        val apiService = APIConfig().apiClientPost.getFavouritePerk(
            "Bearer " + token,
            markUnmarkFavourite
        )
        ConnectToRetrofit(
            this,
            requireActivity(),
            apiService,
            "markunmarkfavourite",
            false
        )
    }


    /**
     * Hides the progress_bar view. It is called only from the exhausted-query observer.
     */
    fun setQueryExhausted() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        if (showExhauseQueryOnce) {
            showExhauseQueryOnce = false
        }
    }

    fun noRecordFound() {
        requireView().findViewById<TextView>(R.id.tvnoRecord).visibility = View.VISIBLE
    }

    /**
     * Runs once for each partner-list response. The card image and user name are set only when
     * membership_card is non-empty, with image_icon shown until Glide loads. Partners are paged,
     * so their rows are appended or replaced. Favourites are never paged: the whole list is
     * replaced on every response.
     */
    fun updateUI(models: MembershipPartnersModel) {
        if (models.membership_card.length > 0) {
            val options = RequestOptions().placeholder(R.drawable.image_icon)
            Glide.with(this).setDefaultRequestOptions(options)
                .load(models.membership_card).into(
                    requireView().findViewById<ImageView>(
                        R.id.membershipCard
                    )
                )
            requireView().findViewById<TextView>(R.id.userNameTv)
                .setText(models.user_name)
        }

        // An empty or missing data list on any page hides the partner list and shows tvnoRecord.
        // An empty later page therefore also hides the rows already loaded.
        if (models.partners?.data != null && !models.partners!!.data.isEmpty()) {
            Log.d("partnersData", models.partners!!.data.toString())
            // Both branches set the same visibility. Only the adapter branch changes the rows.
            if (partnerAdapter != null) {
                // The cast relies on Gson building JSON arrays as ArrayList; any other List type
                // would throw here. Page 1 replaces the rows; a later page is added below them.
                if (pageno > 1 && partnerAdapter!!.data != null) {
                    partnerAdapter!!.data!!.addAll(models.partners!!.data)
                    partnerAdapter!!.notifyDataSetChanged()
                } else
                    partnerAdapter!!.updateList(models.partners!!.data as ArrayList<MembershipPartnersData>)
                requireView().findViewById<TextView>(R.id.tvnoRecord).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.memberShipRv).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvnoRecord).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.memberShipRv).visibility =
                    View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvnoRecord).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.memberShipRv).visibility = View.GONE
        }
        // Empty or missing favourites hide the favourites block and show tvnoRecord1. Otherwise
        // the list is replaced with the same ArrayList cast that is used for partners.
        if (models.favourites != null && !models.favourites.isEmpty()) {
            Log.d("favouritepartnersData", models.favourites.toString())
            if (favouriteAdapter != null) {
                favouriteAdapter!!.updateList(models.favourites as ArrayList<Favourite>)
                requireView().findViewById<TextView>(R.id.tvnoRecord1).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.favPerkLL).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.favouritePerkRv).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvnoRecord1).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.favPerkLL).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.favouritePerkRv).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvnoRecord1).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.favPerkLL).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.favouritePerkRv).visibility = View.GONE
        }
    }


    override fun startLoad() {}

    override fun onResume() {
        super.onResume()

    }

    /**
     * allCategoryCheckBox is set by findViews, which init calls. If this runs while the box is
     * null, the ?. attaches no listener to it.
     */
    override fun initClickListener() {
        // The box ticks or unticks every category in the filter adapter. selectedCategory changes
        // only through the adapter's sendData.
        allCategoryCheckBox?.setOnClickListener {
            if (allCategoryCheckBox!!.isChecked){
                perkTitleAdapter?.selectAll()
            }else{
                perkTitleAdapter?.unSelectAll()
            }
        }
        // The two sort tabs swap background and text colour and set sort_by. Neither one sends a
        // request.
        requireView().findViewById<TextView>(R.id.tvBrandName).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                requireView().findViewById<TextView>(R.id.tvBrandName).setBackgroundResource(R.drawable.shape_login_walkthrough)
                requireView().findViewById<TextView>(R.id.tvLatest).setBackgroundResource(R.drawable.white_rounded_bg)
                requireView().findViewById<TextView>(R.id.tvBrandName).setTextColor(resources.getColor(R.color.white))
                requireView().findViewById<TextView>(R.id.tvLatest).setTextColor(resources.getColor(R.color.musk_green))
                sort_by = "brand_name"
            }
        })
        requireView().findViewById<TextView>(R.id.tvLatest).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                requireView().findViewById<TextView>(R.id.tvLatest).setBackgroundResource(R.drawable.shape_login_walkthrough)
                requireView().findViewById<TextView>(R.id.tvBrandName).setBackgroundResource(R.drawable.white_rounded_bg)
                requireView().findViewById<TextView>(R.id.tvLatest).setTextColor(resources.getColor(R.color.white))
                requireView().findViewById<TextView>(R.id.tvBrandName).setTextColor(resources.getColor(R.color.musk_green))
                sort_by = "latest"
            }
        })
        requireView().findViewById<Button>(R.id.btnApplyPerkFilter).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // Applies the filter from page 1, with the current sort order and selected
                // category.
                callService("1", sort_by, selectedCategory)
                // Slides the inner panel down by its own height over 500 ms. fillAfter holds the
                // end position, and the panel is also set to GONE at once.
                val animate = TranslateAnimation(
                    0f,  // fromXDelta
                    0f,  // toXDelta
                    0f,  // fromYDelta
                    requireView().findViewById<RelativeLayout>(R.id.innerFilterOverlay)!!.height.toFloat()
                ) // toYDelta
                animate.duration = 500
                animate.fillAfter = true
                requireView().findViewById<RelativeLayout>(R.id.innerFilterOverlay)?.startAnimation(animate)
                requireView().findViewById<RelativeLayout>(R.id.innerFilterOverlay)?.visibility = View.GONE

                // Runs after 500 ms, the same as the animation, then hides the outer overlay and
                // brings back the bottom nav and toolbar. as? gives null if the context is not a
                // HomePageActivity by then, and the calls are skipped.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        view?.findViewById<RelativeLayout>(R.id.filterOverlay)?.visibility =
                            View.GONE
                        (context as? HomePageActivity)?.bottomNav?.makeVisible()
                        (context as? HomePageActivity)?.toolbar?.makeVisible()
                    }
                }, 500)
            }
        })
        // Toggles the category list between full and short and flips the label to match.
        // showAllCategory tracks which state comes next.
        requireView().findViewById<TextView>(R.id.showAllCategoriesTv)?.setOnClickListener {
            if (showAllCategory) {
                perkTitleAdapter?.showAll()
                requireView().findViewById<TextView>(R.id.showAllCategoriesTv)?.setText("SHOW LESS")
                showAllCategory = false
            } else {
                perkTitleAdapter?.showLess()
                requireView().findViewById<TextView>(R.id.showAllCategoriesTv)?.setText("SHOW ALL CATEGORIES")
                showAllCategory = true
            }
        }
        // Clears every category selection and unticks "all categories" to match. selectedCategory
        // is left as it was.
        requireView().findViewById<TextView>(R.id.tvClearCheckbox)?.setOnClickListener {
            perkTitleAdapter?.unSelectAll()
            allCategoryCheckBox!!.isChecked=false
        }

        // Opening the filter hides the bottom nav and toolbar, shows both overlays and slides the
        // inner panel up from its own height to 0 over 500 ms. This mirrors the close animation.
        requireView().findViewById<Button>(R.id.membershipFilterBtn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    (context as HomePageActivity).bottomNav?.makeInVisible()
                    (context as HomePageActivity).toolbar?.makeInVisible()
                    requireView().findViewById<RelativeLayout>(R.id.filterOverlay)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.innerFilterOverlay)?.visibility = View.VISIBLE
                    val animate = TranslateAnimation(
                        0f,  // fromXDelta
                        0f,  // toXDelta
                        requireView().findViewById<RelativeLayout>(R.id.innerFilterOverlay)!!.height.toFloat(),
                        0f
                    ) // toYDelta
                    animate.duration = 500
                    animate.fillAfter = true
                    requireView().findViewById<RelativeLayout>(R.id.innerFilterOverlay)?.startAnimation(animate)
                }
            })
        // Closes the panel the same way Apply does but sends no request, so category and sort
        // changes stay pending until the next request.
        requireView().findViewById<TextView>(R.id.closeFilterTv).setOnClickListener {
            val animate = TranslateAnimation(
                0f,  // fromXDelta
                0f,  // toXDelta
                0f,  // fromYDelta
                requireView().findViewById<RelativeLayout>(R.id.innerFilterOverlay)!!.height.toFloat()
            ) // toYDelta
            animate.duration = 500
            animate.fillAfter = true
            requireView().findViewById<RelativeLayout>(R.id.innerFilterOverlay)?.startAnimation(animate)
            requireView().findViewById<RelativeLayout>(R.id.innerFilterOverlay)?.visibility = View.GONE
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    view?.findViewById<RelativeLayout>(R.id.filterOverlay)?.visibility =
                        View.GONE
                    (context as? HomePageActivity)?.bottomNav?.makeVisible()
                    (context as? HomePageActivity)?.toolbar?.makeVisible()
                }
            }, 500)
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Dispatches on the action tag given to ConnectToRetrofit. The three tags are independent, so
     * only the matching block runs for each reply.
     */
    override fun callBackFunction(result: String, action: String) {

        if (action.equals("markunmarkfavourite")) {
            // After a mark or unmark, page 1 is fetched again with the current sort and category,
            // so both lists show the new favourite state.
            callService("1", sort_by, selectedCategory)
            (context as HomePageActivity).showProgressBar(false)
            Log.d("marked", result)
        }
        // Rebuilds the filter adapter each time the categories reply arrives.
        if (action == "partnerCategories") {
            var partnerFilterData = Gson().fromJson(result, PerkFilterCategory::class.java)
            setFilterTitle(partnerFilterData)
        }
        // The length and empty-string tests are both true only for a non-empty result. Any parse
        // or UI error inside is caught and printed. If fromJson throws, models keeps the previous
        // response and loading is unchanged.
        if (action.equals("getMembershipPartnerList")) {
            try {
                (context as HomePageActivity).showProgressBar(false)
                if (result.length > 0 || result != "") {
                    models = Gson().fromJson(result, MembershipPartnersModel::class.java)
                    updateUI(models!!)
                    // The next page is asked for on scrolling only while pages remain.
                    loading = pageno < (models!!.partners?.last_page ?: 0)
                    // Shown callers pass page 1 or higher, so the footer spinner that callService
                    // shows for later pages is hidden after every response. For example, with
                    // last_page 3, loading stays true after pages 1 and 2 and turns false after
                    // page 3.
                    if (pageno >= 1) {
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).makeInVisible()
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Empties the previous list object before swapping in a new one, then builds a fresh adapter
     * with the current selectedCategory. data!! throws if the parsed reply has no data.
     */
    private fun setFilterTitle(partnerFilterData: PerkFilterCategory?) {
        perkCategoryList?.clear()
        perkCategoryList = ArrayList()
        perkCategoryList!!.addAll(partnerFilterData!!.data.categories)
        perkTitleAdapter = PerkFilterAdapter(context!!, perkCategoryList!!, selectedCategory,
            object : PerkFilterAdapter.onItemclickListener {
                // Only one category is kept: each selection overwrites selectedCategory, so the last
                // one sent is the one applied on the next request.
                override fun sendData(category: String) {
                    if (selectedCategory.replace(" ", "") != "") {
                        selectedCategory = " "
                    }
                    selectedCategory = category
                }
            }, this
        )
        // Nested scrolling is off here as well, so the category list scrolls with its enclosing
        // container.
        requireView().findViewById<RecyclerView>(R.id.perkTitleRv).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.perkTitleRv).adapter = perkTitleAdapter
        requireView().findViewById<RecyclerView>(R.id.perkTitleRv).layoutManager = LinearLayoutManager(activity)
    }

    /**
     * The sort_by parameter shadows the field of the same name. page.toInt() throws on a
     * non-numeric page, and the three callers in this class pass "1" or pageno. Page 1 uses the
     * activity's progress bar and later pages use the footer progressBar. Spaces are stripped from
     * category, so "a b" is sent as "ab". The reply returns to callBackFunction as
     * "getMembershipPartnerList".
     */
    internal fun callService(page: String, sort_by: String, category: String) {
        Log.d("categories", category)
        pageno = page.toInt()

        if (pageno == 1) {
            (context as HomePageActivity).showProgressBar(true)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.progressBar)?.makeVisible()
        }
        val token = CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!
        val apiService = APIConfig().apiClientPost.getMembershipPartnerList(
            "Bearer " + token,
            page,
            sort_by,
            category.replace(" ", "")
        )
        ConnectToRetrofit(
            this,
            requireActivity(),
            apiService,
            "getMembershipPartnerList",
            false
        )
    }
}
