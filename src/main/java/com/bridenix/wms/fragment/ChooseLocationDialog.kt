package com.bridenix.wms.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bridenix.wms.R

/**
 * Asks before a booking's location is changed, since a new room means choosing the date and times
 * again. "Choose room" closes it and opens the editor in location mode through the opener the
 * booking details screen handed over.
 */
class ChooseLocationDialog : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_location_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnChooseRoom).setOnClickListener {
            parentFragmentManager.popBackStack()
            editClickListener?.onClick(it)
            editClickListener = null
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
    }

    companion object {
        /**
         * LocationEditClickListener for the booking on screen, set before this is shown.
         */
        var editClickListener: View.OnClickListener? = null
    }
}
