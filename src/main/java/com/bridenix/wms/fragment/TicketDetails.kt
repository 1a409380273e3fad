/*
 * Requests one ticket, by the id given at construction, once the view exists, and fills the screen
 * from the reply in bindValues. The request carries the saved device token as a bearer header. The
 * reply arrives in callBackFunction, which ignores it if the fragment is no longer added or the
 * body is empty or "null". A failure while parsing or binding is caught and reported with a toast.
 */
package com.bridenix.wms.fragment

import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bridenix.wms.R
import com.bridenix.wms.models.TicketModels.TicketData
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
import com.google.gson.Gson

/**
 * One help desk ticket: its number, status, subject, description and attachments. Tapping an
 * attachment opens its URL outside the app.
 */
class TicketDetails(var ticketId: String) : MyBaseFragment(), CallBackListener {

    override fun layout(): Int {
        return R.layout.fragment_ticket_details
    }

    override fun init() {
    }

    override fun initClickListener() {
    }

    override fun startLoad() {
        val token = CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!
        ConnectToRetrofit(
            this, requireActivity(),
            APIConfig().apiClientPost.getTicketsDetails("Bearer $token", ticketId),
            "ticketdetail", true
        )
    }

    override fun callBackFunction(result: String, action: String) {
        if (!isAdded || result.isEmpty() || result == "null") return
        try {
            bindValues(Gson().fromJson(result, TicketData::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
            CommonMethods.showToastIn(requireActivity(), "Something went wrong")
        }
    }

    private fun bindValues(ticket: TicketData) {
        val root = requireView()
        root.findViewById<TextView>(R.id.tvTicketNumber).text = "Ticket #" + ticket.id
        root.findViewById<TextView>(R.id.tvStatus).text = statusName(ticket.status)
        root.findViewById<TextView>(R.id.tvSubject).text = ticket.subject
        // The description is rendered from HTML; a missing one shows as empty text.
        root.findViewById<TextView>(R.id.tvDescription).text = Html.fromHtml(ticket.description ?: "")

        val attachments = ticket.attachments ?: emptyList()
        // The attachments heading is hidden when the ticket has none, so an empty list shows no
        // section.
        root.findViewById<TextView>(R.id.tvAttachmentsTitle).visibility =
            if (attachments.isEmpty()) View.GONE else View.VISIBLE
        val llAttachments = root.findViewById<LinearLayout>(R.id.llAttachments)
        // Old rows are cleared first, so binding again does not stack duplicate rows.
        llAttachments.removeAllViews()
        for (attachment in attachments) {
            val row = TextView(requireActivity())
            row.text = attachment.name
            row.setTextColor(ContextCompat.getColor(requireActivity(), R.color.musk_green))
            row.setPadding(0, 12, 0, 12)
            row.setOnClickListener {
                // Each row keeps its own attachment, so a tap opens that file's URL in whatever
                // app handles ACTION_VIEW for it.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(attachment.attachment_url)))
            }
            llAttachments.addView(row)
        }
    }

    /**
     * The same reading of the status code as the ticket list: 2, 3 and 4 are Open, Pending and
     * Resolved, anything else Closed.
     */
    private fun statusName(status: Int): String {
        return when (status) {
            2 -> "Open"
            3 -> "Pending"
            4 -> "Resolved"
            else -> "Closed"
        }
    }
}
