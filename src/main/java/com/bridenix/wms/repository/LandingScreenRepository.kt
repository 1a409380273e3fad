/*
 * Keeps the landing screen's feed, notification, membership-partner and access-right results as
 * MediatorLiveData fed by one shared LandingScreenApiClient. It also records, for the three paged
 * lists, whether the last page has been reached. getInstance builds the single instance, and its
 * init takes the client and wires one mediator per client LiveData before any getter is used.
 * fetchFeed stores the page, clears the feed's exhausted flag and asks the client. When a client
 * LiveData changes, the matching observer runs a done*Query check that may set the flag to true,
 * then republishes the model; callers read models and flags through the getters and page forward
 * with the *Next methods.
 */
package com.bridenix.wms.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.bridenix.wms.models.AccessRightModels.AccessRightMainModel
import com.bridenix.wms.models.HomeModels.HomeResponseModels
import com.bridenix.wms.models.MembershipPartnersModels.MembershipPartnersModel
import com.bridenix.wms.models.NotificationListingModel.NotificationsMainModels
import com.bridenix.wms.models.SettingModel.SettingModels
import com.bridenix.wms.requests.LandingScreenApiClient

class LandingScreenRepository {

    /**
     * Last feed page requested: fetchFeed stores it here after turning 0 into 1, and fetchFeedNext
     * asks for this value plus one.
     */
    var pageNumber = 0
    var pageNumberForMemberPartners = 0
    /**
     * Last notification page, kept the same way by fetchNotification and read by
     * fetchNotificationNext.
     */
    var pageNumberForNotification = 0
    /**
     * Feed exhausted flag: fetchFeed sets it false before each request, and doneQuery sets it true
     * on a short, empty or data-less page. It holds no value until one of them runs.
     */
    private val mIsQueryExhausted = MutableLiveData<Boolean>()
    private val mIsNotificationQueryExhausted = MutableLiveData<Boolean>()
    private val mIsMembershipPartnersQueryExhausted = MutableLiveData<Boolean>()
    /**
     * These mediators republish the client's LiveData after the exhausted checks. MediatorLiveData
     * observes its sources only while it has active observers, so the checks run only while
     * something observes these.
     */
    private val mHomeResponseModelsLiveData: MediatorLiveData<HomeResponseModels> = MediatorLiveData()
    private val mAccessRightMainModel: MediatorLiveData<AccessRightMainModel> = MediatorLiveData()
    private val mNotificationListLiveData: MediatorLiveData<NotificationsMainModels> = MediatorLiveData()
    private val mMembershipPartnersModelLiveData: MediatorLiveData<MembershipPartnersModel> = MediatorLiveData()
    private var mLandingScreenApiClient: LandingScreenApiClient? = null

    companion object {
        private var instances: LandingScreenRepository? = null

        /**
         * Creates the repository on the first call and returns that same instance afterwards, so
         * all callers share its page counters, flags and LiveData.
         */
        fun getInstance(): LandingScreenRepository {
            if (instances == null) {
                instances =
                    LandingScreenRepository()
            }
            return instances!!
        }
    }

    init {
        // The client must be set before initMediators, which reads it and throws
        // NullPointerException if it is null.
        mLandingScreenApiClient = LandingScreenApiClient.getInstance()
        initMediators()
    }

    fun getSettings(): LiveData<SettingModels> {
        // Hands out the client's settings LiveData directly, with no mediator; throws
        // NullPointerException if there is no client.
        return (mLandingScreenApiClient?.settings) ?: throw NullPointerException()
    }

    fun getSettingsApi(token: String) {
        // Results of this call are read through getSettings; with no client it does nothing.
        mLandingScreenApiClient?.fetchSettings(token)
    }

    fun isFeedQueryExhausted(): MutableLiveData<Boolean> {
        return mIsQueryExhausted
    }

    fun isNotificationQueryExhausted(): MutableLiveData<Boolean> {
        return mIsNotificationQueryExhausted
    }

    fun isMembershipPartnersQueryExhausted(): MutableLiveData<Boolean> {
        return mIsMembershipPartnersQueryExhausted
    }

    private fun initMediators() {
        // Every source is read here up front, so a missing client or source fails construction
        // rather than a later call.
        val feedListApi: LiveData<HomeResponseModels> =
            (mLandingScreenApiClient?.getFeedResponse())
                ?: throw NullPointerException()

        val notificationLiveData: LiveData<NotificationsMainModels> =
            (mLandingScreenApiClient?.getNotificationListResponse())
                ?: throw NullPointerException()

        val membershipPartnersListApi: LiveData<MembershipPartnersModel> =
            (mLandingScreenApiClient?.getMembershipPartnersResponse())
                ?: throw NullPointerException()

        val accessRightLiveData: LiveData<AccessRightMainModel> =
            (mLandingScreenApiClient?.getAccessRightResponse())
                ?: throw NullPointerException()


        // A non-null feed runs doneQuery before it is published, so the exhausted flag is already
        // current when observers see the page. A null model runs doneQuery on a new
        // HomeResponseModels and publishes nothing.
        mHomeResponseModelsLiveData.addSource(
            feedListApi,
            object : Observer<HomeResponseModels> {
                override fun onChanged(models: HomeResponseModels?) {
                    if (models != null) {
                        doneQuery(models)
                        mHomeResponseModelsLiveData.value = models
                    } else {
                        doneQuery(HomeResponseModels())
                    }
                }
            })
        // Access rights are passed through as they arrive, null included.
        mAccessRightMainModel.addSource(
            accessRightLiveData,
            object : Observer<AccessRightMainModel> {
                override fun onChanged(models: AccessRightMainModel?) {
                    if (models != null) {
                        mAccessRightMainModel.value = models
                    } else {
                        mAccessRightMainModel.value = null
                    }

                }
            })

        // Follows the feed pattern: check first, then publish. A null model only runs the check on
        // a new NotificationsMainModels.
        mNotificationListLiveData.addSource(
            notificationLiveData,
            object : Observer<NotificationsMainModels> {
                override fun onChanged(models: NotificationsMainModels?) {
                    if (models != null) {
                        doneNotificationQuery(models)
                        mNotificationListLiveData.value = models
                    } else {
                        doneNotificationQuery(NotificationsMainModels())
                    }
                }
            })

        // Unlike the feed, a null partners model is published as null and leaves its exhausted
        // flag unchanged.
        mMembershipPartnersModelLiveData.addSource(
            membershipPartnersListApi,
            object : Observer<MembershipPartnersModel> {
                override fun onChanged(models: MembershipPartnersModel?) {
                    if (models != null) {
                        doneMembershipPartnersQuery(models)
                        mMembershipPartnersModelLiveData.value = models
                    } else {
                        mMembershipPartnersModelLiveData.value = null
                    }
                }
            })
    }

    /**
     * Returns the mediator itself typed as MutableLiveData, so a caller can also set its value.
     */
    fun getFeeds(): MutableLiveData<HomeResponseModels> {
        return mHomeResponseModelsLiveData
    }

    fun getAccessRight(): MutableLiveData<AccessRightMainModel> {
        return mAccessRightMainModel
    }

    fun getNotifications(): MutableLiveData<NotificationsMainModels> {
        return mNotificationListLiveData
    }

    fun getMembershipPartners(): MutableLiveData<MembershipPartnersModel> {
        return mMembershipPartnersModelLiveData
    }

    // A page of less than 30 items means the last page was reached.
    private fun doneQuery(list: HomeResponseModels) {
        // For example, 25 items and 0 items set true. 30 or 60 items leave the flag as
        // fetchFeed set it. Throws NullPointerException if data is set but home_contents or its
        // list is null.
        if (list.data != null) {
            if (list.data?.home_contents?.data?.size!! > 0) {
                if (list.data?.home_contents?.data?.size!! % 30 != 0) {
                    mIsQueryExhausted.value = true
                }
            } else {
                mIsQueryExhausted.value = true
            }
        } else {
            // A model without data also counts as the end of the feed.
            mIsQueryExhausted.value = true
        }
    }

    private fun doneNotificationQuery(list: NotificationsMainModels) {
        // A failed response without data sets the flag false, so another page can still be asked
        // for; any other response without data ends the list.
        if (list.data == null && list.status == "fail") {
            mIsNotificationQueryExhausted.value = false
        } else {
            if (list.data != null) {
                // Same page rule as the feed: 12 items sets true, while 30 or 60 leave the false
                // that fetchNotification set. A null notifications object or list throws
                // NullPointerException.
                if (list.data?.notifications?.data?.size!! > 0) {
                    if (list.data?.notifications?.data?.size!! % 30 != 0) {
                        mIsNotificationQueryExhausted.value = true
                    }
                } else {
                    mIsNotificationQueryExhausted.value = true
                }
            } else {
                mIsNotificationQueryExhausted.value = true
            }
        }
    }

    private fun doneMembershipPartnersQuery(list: MembershipPartnersModel?) {
        // A null model or null partners means there is nothing more to load.
        if (list?.partners == null) {
            mIsMembershipPartnersQueryExhausted.value = true
        } else {
            if (list.partners?.data != null) {
                // For example, 7 partners sets true, while 30 leaves the flag as it was.
                if (list.partners?.data!!.size > 0) {
                    if (list.partners?.data!!.size % 30 != 0) {
                        mIsMembershipPartnersQueryExhausted.value = true
                    }
                } else {
                    mIsMembershipPartnersQueryExhausted.value = true
                }
            } else {
                mIsMembershipPartnersQueryExhausted.value = true
            }
        }
    }

    fun fetchFeed(token: String, page: Int) {
        // A page of 0 is treated as 1, so fetchFeed(token, 0) asks for page 1 and a following
        // fetchFeedNext asks for page 2.
        pageNumber = page
        if (pageNumber == 0) {
            pageNumber = 1
        }
        // Cleared before the request, so a full page, which doneQuery leaves alone, reads as not
        // exhausted.
        mIsQueryExhausted.value = false
        mLandingScreenApiClient?.fetchFeed(token, pageNumber.toString())
    }

    fun fetchNotification(token: String, page: Int) {
        // Only records the page, with 0 taken as 1, and clears the notification exhausted flag.
        pageNumberForNotification = page
        if (pageNumberForNotification == 0) {
            pageNumberForNotification = 1
        }
        mIsNotificationQueryExhausted.value = false
    }

    fun fetchAccessRight(token: String) {
        mLandingScreenApiClient?.fetchAccessRight(token)
    }

    fun fetchFeedNext(token: String) {
        // Builds on the stored page, so calling it before any fetchFeed asks for page 1 (0 + 1).
        fetchFeed(token, pageNumber + 1)
    }

    fun fetchNotificationNext(token: String) {
        // Same stepping as fetchFeedNext, using the notification page counter.
        fetchNotification(token, pageNumberForNotification + 1)
    }

    fun cancelRequest() {
        // The elvis throws NullPointerException whenever the safe call yields null, as it does
        // with no client.
        mLandingScreenApiClient?.cancelRequest() ?: throw NullPointerException()
    }

    fun isHomeRequestTimedOut(): LiveData<Boolean>? {
        // Unlike most getters here, a missing client gives null instead of an exception.
        return mLandingScreenApiClient?.isHomeRequestTimedOut
    }
}
