package com.bridenix.wms.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.R
import com.bridenix.wms.adapters.TicketListingAdapter
import com.bridenix.wms.models.MyTicketsModels.MyTicketsMainModels
import com.bridenix.wms.models.MyTicketsModels.MyTicketsMainModelsItem
import com.bridenix.wms.models.ProfileModels.ProfileMainModel
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.bridenix.wms.util.DateTimeConverter
import com.google.gson.Gson

/**
 * Help desk page "My tickets": the user's tickets grouped under their creation date. The tickets
 * request needs the user's e-mail, which is not stored at login, so the profile is fetched first.
 * A ticket row opens TicketDetails (TicketSubListingAdapter does that itself).
 */
class MyTicketsFragment : MyBaseFragment(), CallBackListener {

    lateinit var ticketsRv: RecyclerView
    lateinit var tvnoRecord: TextView

    override fun layout(): Int {
        return R.layout.fragment_my_tickets
    }

    override fun init() {
        ticketsRv = requireView().findViewById(R.id.ticketsRv)
        tvnoRecord = requireView().findViewById(R.id.tvnoRecord)
        ticketsRv.layoutManager = LinearLayoutManager(requireActivity())
    }

    override fun initClickListener() {
    }

    override fun startLoad() {
    }

    /** Loaded each time the page comes back, so a ticket just sent from the New Ticket page is listed. */
    override fun onResume() {
        super.onResume()
        ConnectToRetrofit(
            this, requireActivity(),
            APIConfig().apiClientPost.getProfileData("Bearer " + token()),
            "profile", false
        )
    }

    private fun token(): String {
        return CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!
    }

    override fun callBackFunction(result: String, action: String) {
        if (!isAdded || result.isEmpty() || result == "null") return
        try {
            if (action == "profile") {
                val email = Gson().fromJson(result, ProfileMainModel::class.java).data.email
                ConnectToRetrofit(
                    this, requireActivity(),
                    APIConfig().apiClientPost.getTickets("Bearer " + token(), email, "100", "1"),
                    "tickets", true
                )
            } else if (action == "tickets") {
                showTickets(Gson().fromJson(result, MyTicketsMainModels::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            tvnoRecord.visibility = View.VISIBLE
        }
    }

    private fun showTickets(tickets: List<MyTicketsMainModelsItem>) {
        // groupBy keeps the server's order, both between the dates and within each date.
        val byDate = tickets.groupBy {
            DateTimeConverter.convert(requireActivity(), "yyyy-MM-dd", "dd MMM yyyy", it.created_at.take(10), null)
        }
        ticketsRv.adapter = TicketListingAdapter(requireActivity(), byDate, object : TicketListingAdapter.OnItemClickListener {
            override fun onItemClick(model: MyTicketsMainModelsItem) {
            }
        })
        tvnoRecord.visibility = if (tickets.isEmpty()) View.VISIBLE else View.GONE
    }
}
