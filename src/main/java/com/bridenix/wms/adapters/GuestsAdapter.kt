package com.bridenix.wms.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.models.InvitationModels.User

/**
 * searchText is the text that gets highlighted inside each guest's e-mail.
 */
class GuestsAdapter(
    var context: Context,
    var guestList: List<User>,
    var searchText: String,
    var listener: onGuestclickListener
) : RecyclerView.Adapter<GuestsAdapter.GuestHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuestHolder {

        return GuestHolder(LayoutInflater.from(context).inflate(R.layout.row_guests, parent, false))
    }

    override fun onBindViewHolder(holder: GuestHolder, position: Int) {
        holder.name.text = guestList[position].name
        // Spaces are dropped from searchText and matching ignores case. The inserted copy is
        // lowercase, so searchText "Ab" in "xabc" becomes "x<font color='#c5a176'>ab</font>c".
        var emailText = guestList[position].email

        // highlight the search text inside the e-mail
        emailText = emailText.replace(
            searchText.replace(" ", ""),
            ("<font color='#C5A176'>" + searchText.replace(" ", "") + "</font>").toLowerCase(),
            true
        )
        // fromHtml turns the font tag into coloured text.
        holder.email.text = Html.fromHtml(emailText)
        holder.itemView.setOnClickListener {
            // Reports the guest at the position this row was bound with.
            listener.sendData(guestList[position])
        }


    }

    override fun getItemCount(): Int {
        return guestList.size
    }

    class GuestHolder(var view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.guestNameTv)
        val email: TextView = view.findViewById(R.id.guestEmailTv)
    }

    interface onGuestclickListener {
        fun sendData(guest: User)
    }
}
