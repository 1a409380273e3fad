/*
 * Fronts a shared repository singleton. Property getters hand out the repository's LiveData for
 * feeds, settings, notifications, membership partners, access rights and the timeout and
 * exhaustion flags. Fetch methods build a bearer header from the saved "device_token" preference
 * and start requests. The page counters and the in-flight flag sit in the companion object, so
 * every instance of the class shares them. Observers pass each response to a paginatedData method,
 * which merges it into a cached list and hands that list to the callback they supply.
 */
package com.bridenix.wms.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bridenix.wms.models.AccessRightModels.AccessRight
import com.bridenix.wms.models.AccessRightModels.AccessRightMainModel
import com.bridenix.wms.models.HomeModels.DataX
import com.bridenix.wms.models.HomeModels.HomeResponseModels
import com.bridenix.wms.models.MembershipPartnersModels.Favourite
import com.bridenix.wms.models.MembershipPartnersModels.MembershipPartnersData
import com.bridenix.wms.models.MembershipPartnersModels.MembershipPartnersModel
import com.bridenix.wms.models.NotificationListingModel.NotificationsMainModels
import com.bridenix.wms.models.SettingModel.SettingModels
import com.bridenix.wms.repository.LandingScreenRepository
import com.bridenix.wms.repository.NotificationSettingRepository
import com.bridenix.wms.util.CommonMethods

class LandingScreenViewModel : ViewModel() {
    /**
     * Assigned in init, so the non-null assertions in the getters below hold for any constructed
     * instance.
     */
    private var mLandingScreenRepository: LandingScreenRepository?

    var pass: PaginatedDataList? = null

    private var mNotificationSettingRepository: NotificationSettingRepository?

    interface PaginatedDataList {
        fun updateList(list: ArrayList<Any>)
    }
    interface PaginatedDataListMembership {
        fun updateList(list: ArrayList<MembershipPartnersData>)
    }

    interface PaginatedDataListFavouriteMembership {
        fun updateList(list: ArrayList<Favourite>)
    }

    var passMembershipData: PaginatedDataListMembership? = null
    var passFavouriteMembershipData: PaginatedDataListFavouriteMembership? = null


    /**
     * Each read calls the repository again rather than caching, so the instance seen is whatever
     * the repository returns at that moment.
     */
    val feeds : MutableLiveData<HomeResponseModels>
        get() = mLandingScreenRepository!!.getFeeds()
    val accessRight : MutableLiveData<AccessRightMainModel>
        get() = mLandingScreenRepository!!.getAccessRight()


    /**
     * The result arrives through the settings getter, not as a return value.
     */
    fun getSettingsApi(context: Context) {
        val savedToken: String = CommonMethods.getSavedPreferences(context,
            "device_token", "")!!
        val authToken = "Bearer $savedToken"
        mLandingScreenRepository!!.getSettingsApi(authToken)
    }
    val settings : LiveData<SettingModels>
        get() = mLandingScreenRepository!!.getSettings()
    val notifications : MutableLiveData<NotificationsMainModels>
        get() = mLandingScreenRepository!!.getNotifications()
    val membershipPartners : MutableLiveData<MembershipPartnersModel>
            get() = mLandingScreenRepository!!.getMembershipPartners()
    /**
     * Both assertions throw if the repository returns null instead of a LiveData.
     */
    val isHomeRequestTimedOut: LiveData<Boolean>
        get() = mLandingScreenRepository!!.isHomeRequestTimedOut()!!
    var list: ArrayList<DataX>? = null
    var listNotification: ArrayList<Any>? = null
    var listMembershipPartners: ArrayList<MembershipPartnersData>? = null
    var listFavouriteMembershipPartners: ArrayList<Favourite>? = null
    var listAccessRight: ArrayList<AccessRight>? = null
    /**
     * Setting mPageNumber to 0 before the request makes paginatedDataList treat the next feed
     * response as the first page.
     */
    fun fetchfeed(context: Context){
        val savedToken: String = CommonMethods.getSavedPreferences(context,
            "device_token", "")!!
        val authToken = "Bearer $savedToken"
        mPageNumber = 0
        list?.clear()
        mLandingScreenRepository!!.fetchFeed(authToken, 0)
    }
    fun fetchNotification(context: Context){
        val savedToken: String = CommonMethods.getSavedPreferences(context,
            "device_token", "")!!
        val authToken = "Bearer $savedToken"
        mNotificationPageNumber = 0
        listNotification?.clear()
        mLandingScreenRepository!!.fetchNotification(authToken, 0)
    }

    /**
     * No page counter is kept, so access rights come back from one request.
     */
    fun fetchAccessRight(context: Context){
        val savedToken: String = CommonMethods.getSavedPreferences(context,
            "device_token", "")!!
        val authToken = "Bearer $savedToken"
        listAccessRight?.clear()
        mLandingScreenRepository!!.fetchAccessRight(authToken)
    }



    fun searchNextPage(context: Context){
        if (!mIsPerformingQuery){
            // The exhaustion LiveData must already hold a value, because the non-null assertion
            // throws on an unset value.
            if (!isFeedQueryExhausted.getValue()!!){
                // fetchfeed must run first: mPageNumber starts null, and the assertion throws.
                // After fetchfeed it is 0, so the first call here makes it 1.
                mPageNumber = mPageNumber!! + 1
                // The flag is shared with searchNextPageNotification, so while it is true, neither
                // method sends another page request.
                mIsPerformingQuery = true
                val savedToken: String = CommonMethods.getSavedPreferences(context,
                    "device_token", "")!!
                val authToken = "Bearer $savedToken"
                // Only the header is passed; the incremented counter is used when merging
                // responses, not in this call.
                mLandingScreenRepository?.fetchFeedNext(authToken)
            }
        }
    }
    fun searchNextPageNotification(context: Context){
        if (!mIsPerformingQuery){
            if (!isNotificationQueryExhausted.getValue()!!){
                mNotificationPageNumber = mNotificationPageNumber!! + 1
                mIsPerformingQuery = true
                val savedToken: String = CommonMethods.getSavedPreferences(context,
                    "device_token", "")!!
                val authToken = "Bearer $savedToken"
                mLandingScreenRepository?.fetchNotificationNext(authToken)
            }
        }
    }

    val isFeedQueryExhausted: MutableLiveData<Boolean>
        get() = mLandingScreenRepository?.isFeedQueryExhausted()!!
    val isNotificationQueryExhausted: MutableLiveData<Boolean>
        get() = mLandingScreenRepository?.isNotificationQueryExhausted()!!
    val isMembershipPartnersQueryExhausted: MutableLiveData<Boolean>
        get() = mLandingScreenRepository?.isMembershipPartnersQueryExhausted()!!

    // An existing list is cleared on page 0 and extended otherwise; without one, the response list is taken over.
    fun paginatedDataList(pass : PaginatedDataList, models : HomeResponseModels){
        this.pass = pass
        if (list != null && (list as ArrayList<DataX>).size > 0){
            if (mPageNumber == 0){
                list?.clear()
            }
            list?.addAll(models.data!!.home_contents.data)
        }
        else{
            // The cast does not copy, so later clear and addAll calls change the response's own
            // list. A list that is not an ArrayList throws ClassCastException.
            list = models.data!!.home_contents.data as ArrayList<DataX>
        }
        if (list!= null) {
            // The callback gets the same list instance on every call, not a snapshot.
            pass.updateList(list as ArrayList<Any>)
        }
    }
    /**
     * Follows the same merge rule, keyed on mNotificationPageNumber. Example: fetchNotification
     * empties the list, so a 10-item first page is taken over whole. A 10-item page 1 is then
     * appended, giving 20 items.
     */
    fun paginatedDataNotificationList(pass : PaginatedDataList, models : NotificationsMainModels){
        this.pass = pass
        if (listNotification != null && listNotification!!.size > 0){
            if (mNotificationPageNumber == 0){
                listNotification?.clear()
            }
            listNotification?.addAll(models.data!!.notifications.data as ArrayList<Any>)
        }
        else{
            listNotification = models.data!!.notifications.data as ArrayList<Any>
        }
        if (listNotification!= null) {
            pass.updateList(listNotification as ArrayList<Any>)
        }
    }
    /**
     * Existing entries are cleared only when mMembershipPartnersPageNumber equals 0. While it is
     * null, new pages are only appended.
     */
    fun paginatedDataMembership(pass : PaginatedDataListMembership, models : MembershipPartnersModel){
        this.passMembershipData = pass
        if (listMembershipPartners != null && listMembershipPartners!!.size > 0){
            if (mMembershipPartnersPageNumber == 0){
                listMembershipPartners?.clear()
            }
            // Throws if partners or its data is null.
            listMembershipPartners?.addAll(models.partners?.data!!)
        }
        else{
            listMembershipPartners = models.partners?.data as ArrayList<MembershipPartnersData>
        }
        if (listMembershipPartners!= null) {
            pass.updateList(listMembershipPartners as ArrayList<MembershipPartnersData>)
        }
    }
    /**
     * Favourites come from the same model as the partners but go to a separate list and callback.
     * They still depend on the same page counter.
     */
    fun paginatedDataFavouriteMembership(pass : PaginatedDataListFavouriteMembership, models : MembershipPartnersModel){
        this.passFavouriteMembershipData = pass
        if (listFavouriteMembershipPartners != null && listFavouriteMembershipPartners!!.size > 0){
            if (mMembershipPartnersPageNumber == 0){
                listFavouriteMembershipPartners?.clear()
            }
            listFavouriteMembershipPartners?.addAll(models.favourites!!)
        }
        else{
            listFavouriteMembershipPartners = models.favourites as ArrayList<Favourite>
        }
        if (listFavouriteMembershipPartners!= null) {
            pass.updateList(listFavouriteMembershipPartners as ArrayList<Favourite>)
        }
    }

    companion object {
        /**
         * Stays null until fetchfeed sets it to 0.
         */
        var mPageNumber: Int? = null
        var mNotificationPageNumber: Int? = null
        var mMembershipPartnersPageNumber: Int? = null


        /**
         * One guard covers both the feed and notification paging paths, across all instances.
         */
        var mIsPerformingQuery = false

    }

    init {
        mLandingScreenRepository = LandingScreenRepository.getInstance()
        mNotificationSettingRepository = NotificationSettingRepository.getInstance()
    }

    /**
     * Kept per instance, and only callers change it, through setRetrievedHomeResponse.
     */
    private var mDidRetrieveResponse: Boolean = false

    fun setRetrievedHomeResponse(retrievedResponse: Boolean) {
        mDidRetrieveResponse = retrievedResponse
    }


    fun didRetrievedHomeResponse() : Boolean {
        return mDidRetrieveResponse
    }


}
