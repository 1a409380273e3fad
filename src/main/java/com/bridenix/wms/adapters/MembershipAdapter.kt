/*
 * Lists membership partner offers and starts empty until updateList supplies the data. Each row
 * shows benefits, category, an expiry line and the partner logo. Tapping the favourite area
 * switches the icon to favourite and sends the partner id to OpenDetailInformation.passId. Tapping
 * anywhere else on the row sends the whole record to passInformationData.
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
import com.bridenix.wms.models.MembershipPartnersModels.MembershipPartnersData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class MembershipAdapter(var context: Context,var listener: OpenDetailInformation) : RecyclerView.Adapter<MembershipAdapter.MembershipHolder>() {

    /**
     * This stays null until updateList runs, and while it is null getItemCount reports 0 rows.
     */
    var data: ArrayList<MembershipPartnersData>? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):MembershipHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.membership_row_layout, parent, false)
        return MembershipHolder(view)
    }
    interface OpenDetailInformation {
        fun passId(id: Int)
        fun passInformationData(data: MembershipPartnersData)
    }
    override fun getItemCount() = if(data != null) data!!.size else 0

    override fun onBindViewHolder(holder: MembershipHolder, position: Int) {
        // Because getItemCount already returns 0 for null data, this guard only skips binding when
        // no list is set.
        if (data != null && data!!.size > 0){
            var currentData = data?.get(position)
            bindViews(holder, currentData)
        }
    }
    private fun bindViews(holder: MembershipAdapter.MembershipHolder, currentData: MembershipPartnersData?){
        // The icon is reset to unfavourite on every bind because holders are recycled, so a
        // favourite tap is not remembered once the row is rebound.
        holder.favouriteButton.setImageResource(R.drawable.icon_unfavourite)
        holder.favouriteLl.setOnClickListener{
            holder.favouriteButton.setImageResource(R.drawable.icon_favourite);
            // The !! makes this throw a NullPointerException if the record or its id is null.
            listener.passId(currentData?.id!!)
        }
        holder.view.setOnClickListener{
            listener.passInformationData(currentData!!)
        }
        holder.tvTitle.text = currentData?.partner_benefits
        holder.category.text = currentData?.category
        // A null valid_until renders as the literal text "null" inside the template.
        holder.validUntil.text = "Valid until ${currentData?.valid_until}"
        val options: RequestOptions = RequestOptions().placeholder(R.drawable.image_icon)
        Glide.with(context).setDefaultRequestOptions(options).load(currentData?.partner_logo).into(holder.imgView)
    }
    /**
     * This stores the caller's list reference directly, and notifyDataSetChanged rebinds every
     * visible row.
     */
    fun updateList(data: ArrayList<MembershipPartnersData>){
        this.data = data
        notifyDataSetChanged()

    }
    inner class MembershipHolder(var view: View): RecyclerView.ViewHolder(view) {
        var tvTitle: TextView = view.findViewById<TextView>(R.id.tvBenifits)
        var imgView: ImageView = view.findViewById(R.id.imgView)
        var category: TextView = view.findViewById(R.id.tvPartnerCategory)
        var validUntil: TextView = view.findViewById(R.id.tvParkExpiryDate)
        var favouriteButton: ImageView = view.findViewById(R.id.ivFavourite)
        var favouriteLl : LinearLayout = view.findViewById(R.id.ivFavouriteLl)
    }
}
