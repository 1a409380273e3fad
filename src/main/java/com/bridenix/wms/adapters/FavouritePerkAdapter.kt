/*
 * Shows each Favourite perk as a row with its benefit text, category, expiry and partner logo. Two
 * taps are reported through OpenDetailInformation: the favourite area passes the perk's id, and
 * the rest of the row passes the whole Favourite. The adapter never changes the list itself, so
 * removing a perk depends on the caller handing back a new list.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R
import com.bridenix.wms.models.MembershipPartnersModels.Favourite
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList

/**
 * Shows favourite perks. data stays null until updateList is called, so the list starts with zero
 * rows.
 */
class FavouritePerkAdapter(var context: Context, var listener :OpenDetailInformation) : RecyclerView.Adapter<FavouritePerkAdapter.MembershipHolder>() {
    var data : ArrayList<Favourite>?=null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembershipHolder {
        return MembershipHolder(LayoutInflater.from(context).inflate(R.layout.membership_row_layout,parent,false))
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so nothing is bound before updateList has run.
        return data?.size?:0
    }

    override fun onBindViewHolder(holder: MembershipHolder, position: Int) {
        data?.let {
            if (it.size>0){
                bindViews(holder,it.get(position))
            }
        }
    }

    private fun bindViews(holder: MembershipHolder, favourite: Favourite?) {
        // Every bind resets the icon to favourite, so a recycled holder that was tapped earlier
        // does not keep showing the unfavourite icon.
        holder.favouriteButton.setImageResource(R.drawable.icon_favourite)
        // The listeners are set again on every bind and capture this row's Favourite, so a
        // recycled holder reports the perk it is showing now.
        holder.favouriteLl.setOnClickListener {
            holder.favouriteButton.setImageResource(R.drawable.icon_unfavourite)
            // A tap swaps the icon and reports the id. The row stays until updateList gets a new
            // list.
            listener.passId(favourite!!.id!!)
        }
        holder.view.setOnClickListener {
            listener.passInformationData(favourite!!)
        }
        holder.tvTitle.text = favourite?.partner_benefits
        holder.category.text = favourite?.category
        holder.validUntil.text  = "Valid until "+favourite?.valid_until
        // The placeholder drawable is shown while Glide loads the partner logo into the row image.
        var options = RequestOptions()
        options = options.placeholder(R.drawable.image_icon)
        Glide.with(context).setDefaultRequestOptions(options).load(favourite?.partner_logo).into(holder.imgView)
    }
    inner class MembershipHolder(var view: View):RecyclerView.ViewHolder(view) {
        var tvTitle=view.findViewById<TextView>(R.id.tvBenifits)
        var imgView=view.findViewById<ImageView>(R.id.imgView)
        var category=view.findViewById<TextView>(R.id.tvPartnerCategory)
        var validUntil=view.findViewById<TextView>(R.id.tvParkExpiryDate)
        var favouriteButton=view.findViewById<ImageView>(R.id.ivFavourite)
        var favouriteLl=view.findViewById<LinearLayout>(R.id.ivFavouriteLl)
    }
    interface OpenDetailInformation{
        fun passInformationData(data: Favourite)
        fun passId(id:Int)
    }

    /**
     * The given list is kept as it is and all rows are redrawn. Later changes to that list show up
     * only after another notify call.
     */
    fun updateList(data: ArrayList<Favourite>) {
        this.data=data
        notifyDataSetChanged()
    }

}
