/*
 * Fetches notifications page by page through ConnectToRetrofit. Every reply lands in
 * callBackFunction, which merges it into the notifications list that the adapter shows. Paging
 * state lives in page, lastPage and isLoading: startLoad asks for page 1, and the scroll listener
 * asks for the next page near the end of the list. The raw reply is also read as JSON to record
 * each notification's type, and showDetails uses that type to choose where a tap goes.
 */
package com.bridenix.wms.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.adapters.NotificationListAdapter
import com.bridenix.wms.models.NotificationListingModel.DataX
import com.bridenix.wms.models.NotificationListingModel.NotificationsMainModels
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.Navigator
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The user's notifications, newest first, a page at a time as the list is scrolled. Unread ones
 * carry a dot. A tap opens the notification, the invitation screen for a meeting invitation, or
 * the post itself for a notification about a feed post.
 */
class NotificationListFragment : MyBaseFragment(), CallBackListener {

    lateinit var notificationRv: RecyclerView
    lateinit var tvnoRecord: TextView
    lateinit var adapter: NotificationListAdapter
    /**
     * The shown list, which may end with one marker row: a LOADING row while a page is fetched, or
     * an EXHAUSTED row once the last page is in.
     */
    var notifications = ArrayList<DataX>()

    /**
     * The "type" the server sends with each notification, by notification id. The list model has
     * no such field, so it is read from the reply alongside it.
     */
    var types = HashMap<Int, String>()
    /**
     * page is the last page received and lastPage is the server's last_page, so more pages exist
     * while page < lastPage.
     */
    var page = 1
    var lastPage = 1
    /**
     * isLoading blocks another page request until callBackFunction runs; waitingForDetail makes
     * onResume apply the counter only after a tap.
     */
    var isLoading = false
    var waitingForDetail = false

    override fun layout(): Int {
        return R.layout.fragment_notification_list
    }

    override fun init() {
        notificationRv = requireView().findViewById(R.id.notificationRv)
        tvnoRecord = requireView().findViewById(R.id.tvnoRecord)
        adapter = NotificationListAdapter(requireActivity(), object : NotificationListAdapter.NotificationDetail {
            override fun showDetails(msg: DataX) {
                // -1 marks the count as not yet reported, so onResume skips it unless the detail
                // screen calls setNotificationCounter after this tap.
                notificationCounter = -1
                waitingForDetail = true
                if (types[msg.id] == "feed") {
                    (activity as HomePageActivity).changeFragment(FeedDetailFragment(msg.feed_id), "feedpostdetail")
                } else if (types[msg.id].orEmpty().contains("invit", true)) {
                    Navigator.instance.navigateInviteNotificationDetail(requireActivity(), msg.id.toString())
                } else {
                    Navigator.instance.navigateNotificationDetail(requireActivity(), msg.id.toString())
                }
            }
        })
        notificationRv.layoutManager = LinearLayoutManager(requireActivity())
        notificationRv.adapter = adapter
    }

    override fun initClickListener() {
        notificationRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastVisible = (notificationRv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Asks for the next page only when all hold: scrolling down, nothing in flight,
                // pages remain, and the last visible row is within 3 of the end. For example, with
                // 20 rows, row 17 becoming visible triggers page + 1.
                if (dy > 0 && !isLoading && page < lastPage && lastVisible >= notifications.size - 3) {
                    if (CommonMethods.checkNetworkConnection(requireActivity())) {
                        isLoading = true
                        // The placeholder row shows progress inside the list; callBackFunction
                        // removes it by title before the new page is added.
                        notifications.add(DataX(0, LOADING, null, null, "read"))
                        adapter.updateList(notifications)
                        load(page + 1)
                    } else {
                        CommonMethods.showToastIn(requireActivity(), "Check your internet connection")
                    }
                }
            }
        })
    }

    override fun startLoad() {
        isLoading = true
        load(1)
    }

    private fun load(pageNumber: Int) {
        val token = CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!
        ConnectToRetrofit(
            this, requireActivity(),
            APIConfig().apiClientPost.getNotifications("Bearer $token", pageNumber.toString(), ""),
            "notifications", pageNumber == 1
        )
    }

    override fun onResume() {
        super.onResume()
        // The detail screen reports the server's unread count through setNotificationCounter.
        if (waitingForDetail && notificationCounter >= 0) {
            CommonMethods.savePreferences(requireActivity(), "notificationcount", notificationCounter.toString())
            (activity as HomePageActivity).setNotificationCount(true, notificationCounter.toString())
            waitingForDetail = false
        }
    }

    override fun callBackFunction(result: String, action: String) {
        if (!isAdded) return
        isLoading = false
        // Markers are dropped before merging, so a failed page leaves no spinner row and a later
        // page lands after the real items.
        notifications.removeAll { it.title == LOADING }
        try {
            val model = Gson().fromJson(result, NotificationsMainModels::class.java)
            val pageData = model.data!!.notifications
            val items = JSONObject(result).getJSONObject("data").getJSONObject("notifications").getJSONArray("data")
            for (i in 0 until items.length()) {
                types[items.getJSONObject(i).optInt("id")] = items.getJSONObject(i).optString("type")
            }
            // A first page replaces the list, so calling startLoad again on the same fragment does
            // not duplicate rows; later pages append.
            if (pageData.current_page == 1) notifications.clear()
            notifications.addAll(pageData.data)
            page = pageData.current_page
            lastPage = pageData.last_page
            // The EXHAUSTED row is added only when something is listed, so an empty result shows
            // tvnoRecord instead.
            if (page >= lastPage && notifications.isNotEmpty()) {
                notifications.add(DataX(0, EXHAUSTED, null, null, "read"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed later page stays quiet and leaves page unchanged, so further scrolling asks
            // for the same page again.
            if (page == 1) CommonMethods.showToastIn(requireActivity(), "Something went wrong")
        }
        adapter.updateList(notifications)
        tvnoRecord.visibility = if (notifications.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        private const val LOADING = "LOADING..."
        private const val EXHAUSTED = "EXHAUSTED..."

        /**
         * The unread count last reported by a notification's detail screen.
         */
        @JvmField
        var notificationCounter: Int = 0

        fun setNotificationCounter(count: Int) {
            notificationCounter = count
        }
    }
}
