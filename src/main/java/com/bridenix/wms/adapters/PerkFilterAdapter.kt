package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridenix.wms.R
import com.bridenix.wms.fragment.MembershipFragment
import com.bridenix.wms.models.PerkCategoryModel.Category

/**
 * ids holds the preselected ids, written as temp writes them. A category starts checked when ids
 * names its id.
 */
class PerkFilterAdapter(var context: Context, var perkCategory: List<Category>, var ids: String, var listener: onItemclickListener,var fragment: MembershipFragment) : RecyclerView.Adapter<PerkFilterAdapter.FeedHolder>() {
    var isSelected:Boolean = false
    private var isUnselected:Boolean = false
    /**
     * Holds the checked ids as " id," entries after a leading space, so " " means nothing is
     * picked one by one. For example, checking 3 and then 7 gives "  3, 7,". It starts from the
     * preselected ids.
     */
    var temp:String = ids.ifBlank { " " }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedHolder {
        return FeedHolder(
            LayoutInflater.from(context).inflate(
                R.layout.row_feed_filter,
                parent,
                false
            )
        )
    }

    interface onItemclickListener{
        fun sendData(category: String)
    }
    /**
     * Both reset methods set the two flags opposite each other, so a rebind applies only one of
     * them. The listener receives the reset " " value.
     */
    fun unSelectAll(){
        temp = " "
        isUnselected = true
        notifyDataSetChanged()
        listener.sendData(temp)
        isSelected = false
    }
    fun selectAll() {
        temp = " "
        isSelected = true
        notifyDataSetChanged()
        listener.sendData(temp)
        isUnselected = false
    }

    var showAllFilter:Boolean = false

    fun showAll() {
        showAllFilter = true
        notifyDataSetChanged()
    }

    fun showLess(){
        showAllFilter = false
        notifyDataSetChanged()
    }

    /**
     * When collapsed, the count is the list size capped at 4.
     */
    override fun getItemCount(): Int {
        if (showAllFilter) {
         return perkCategory.size
        }
       return   if(perkCategory.size >= 4){
            4
        }else if(perkCategory.size >= 3){
            3
        }else if(perkCategory.size >= 2){
            2
        }else{
            perkCategory.size
        }
    }



    override fun onBindViewHolder(holder: FeedHolder, position: Int) {



        holder.title.text = perkCategory[position].name
        // The order matters: the exact match against temp runs first, then the unselect-all and
        // select-all flags override it. Setting it every bind keeps a recycled box from showing
        // the last row's state.
        holder.filterCheckBox.isChecked = temp.split(",").any { it.trim() == perkCategory[position].id.toString() }

        if(isUnselected)
            holder.filterCheckBox.isChecked = false

        if(isSelected)
            holder.filterCheckBox.isChecked = true


        // Checking a box appends " id,". Unchecking while all are selected first rebuilds temp to
        // the full list and clears the all box, then removes this id, e.g. "  1, 2," loses " 2,".
        holder.filterCheckBox.setOnClickListener {
            if(holder.filterCheckBox.isChecked){
                isUnselected = false
                temp = (temp + " " + perkCategory[position].id + ",")
                checkSelected()
                // If checkSelected switched to all mode, the listener receives " ".
                listener.sendData(temp)
            }else{
                if(isSelected){
                    setCategory()
                    fragment.allCategoryCheckBox?.isChecked = false
                    isSelected = false
                }
                temp =  temp.replace(" " + perkCategory[position].id.toString() +",","")
                listener.sendData(temp)
            }

        }




    }

    /**
     * Builds " " plus " id," for every category, e.g. ids 1 and 2 give "  1, 2,".
     */
    private fun setCategory() {
        temp = " "
        for(i in perkCategory.indices){
            temp += " " + perkCategory[i].id + ","
        }
    }

    /**
     * When temp is found to hold every category, it ticks the all box, enters all mode and resets
     * temp to " ".
     */
    private fun checkSelected() {
        var tempString = ""
        for(i in perkCategory.indices){
            tempString += " " + perkCategory[i].id + ","
        }

        if((temp.toCharArray().sort().toString() == tempString.toCharArray().sort().toString()) &&  tempString.replace(" ","").length == temp.replace(" ","").length){
            fragment.allCategoryCheckBox?.isChecked = true
            isSelected = true
            temp = " "
        }
    }


    class FeedHolder(var view: View) : RecyclerView.ViewHolder(view) {
        val title = view.findViewById<TextView>(R.id.tvFilterTitle)
        val filterCheckBox = view.findViewById<CheckBox>(R.id.filterCheckBox)
    }
}
