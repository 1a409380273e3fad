/*
 * Shows the guest list as chips in a RecyclerView, where the entry "edit" becomes a text field and
 * every other entry becomes a name chip with a delete button. All events go through the listener:
 * each text change sends the field and its text to sentEditData, and a chip's delete button sends
 * that chip's name and id to sentData. A backspace on an empty field, when the list holds more
 * than one entry, calls deleteChip and then redraws every row. The context is used only for
 * inflating rows.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.R

/**
 * guestList and guestIdList must stay index-aligned, since a delete tap reads both at the same
 * position.
 */
class GuestsAdapter3(
    var context: Context,
    var guestList: ArrayList<String>,
    var guestIdList: ArrayList<String>,
    var listener: onDeleteGuestclickListener,
) :
    RecyclerView.Adapter<GuestsAdapter3.GuestHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuestHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.chips_edittext, parent, false)
        return GuestHolder(view)
    }

    override fun onBindViewHolder(holder: GuestHolder, position: Int) {
        // The marker string "edit" selects the input row, so any guest entry equal to "edit" is
        // drawn as the field too.
        if (guestList[position] == "edit") {
            holder.search.visibility = View.VISIBLE
            // Requesting focus on each bind keeps the cursor in the field after
            // notifyDataSetChanged redraws the rows.
            holder.search.requestFocus()
            holder.rl_tag.visibility = View.GONE
            // The watcher of an earlier bind of this holder is removed first, so each keystroke
            // runs one watcher however often the row is rebound.
            holder.search.removeTextChangedListener(holder.watcher)
            holder.watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable) {


                    // The listener gets the live EditText and Editable, so it can read the text or
                    // change the field directly.
                    listener.sentEditData(holder.search, s)
                    // Replaces the key listener set at bind time with an identical one after each
                    // text change and also logs every key code.
                    holder.search.setOnKeyListener(View.OnKeyListener { view, keyCode, event ->
                        Log.d("keycode", event.getKeyCode().toString())
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {


                            if (guestList.size > 1) {
                                if (holder.search.text.length == 0) {
                                    listener.deleteChip()
                                    // The adapter redraws every row after deleteChip and makes no
                                    // list change of its own.
                                    notifyDataSetChanged()
                                }
                            }
                        }
                        // Returning false lets the EditText still handle the key, so backspace
                        // removes a character when the field has text.
                        false
                    })
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }
            }
            holder.search.addTextChangedListener(holder.watcher)
            // A backspace in an empty field changes no text and fires no watcher, so this listener
            // set at bind time is what handles that case.
            holder.search.setOnKeyListener(View.OnKeyListener { view, keyCode, event ->

                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {


                    if (guestList.size > 1) {
                        if (holder.search.text.length == 0) {
                            listener.deleteChip()
                            notifyDataSetChanged()
                        }
                    }
                }
                false
            })

        } else {
            holder.search.visibility = View.GONE
            holder.rl_tag.visibility = View.VISIBLE
            holder.name.text = guestList[position]
            Log.d("TAG", "onBindViewHolder: " + guestList)
            holder.deleteGuest.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The position was captured at bind, and both lists are read at that index
                    // when the button is tapped.
                    listener.sentData(guestList[position], guestIdList[position])
                }

            })

        }

    }

    private fun isValidEmail(email: String): Boolean {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    override fun getItemCount(): Int {
        return guestList.size
    }

    /**
     * Child views are looked up once per holder and reused on every bind.
     */
    class GuestHolder(var view: View) : RecyclerView.ViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.name)
        val search = view.findViewById<EditText>(R.id.etSearch)

        val deleteGuest = view.findViewById<ImageButton>(R.id.deleteGuestBtn)
        val rl_tag = view.findViewById<LinearLayout>(R.id.rl_tag)
        /**
         * Null until the first bind in edit mode, and replaced on each later one.
         */
        var watcher: TextWatcher? = null

    }

    interface onDeleteGuestclickListener {
        fun sentData(name: String, id: String)

        fun addData(name: String, id: String)
        fun deleteChip()

        fun sentEditData(editText: EditText, editable: Editable)
    }

}
