/*
 * Closes the guest filter overlay on the booking details screen. The inner panel slides down by
 * its own height over 500 ms, after which the outer overlay is hidden and the bottom navigation
 * and toolbar are shown again. The click also removes the "edit" entry from guestlist2 and the
 * "one" entry from guestIdList, then rewrites the selected-tenant count.
 */
package com.bridenix.wms.fragment

import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.makeVisible

class FilterCloseClickListener(var fragment: BookingDetailsFragments) :View.OnClickListener {
    override fun onClick(view: View?) {
        CommonMethods.hideKeyboard(fragment.requireActivity())
        // Moves only along Y, from 0 to the panel's height, so the panel slides straight down out
        // of its frame.
        val animate: Animation = TranslateAnimation(
            0f,
            0f,
            0f,
            fragment.innerFilterOverlay.height.toFloat()
        )
        animate.duration = 500
        animate.fillAfter = true
        fragment.innerFilterOverlay.startAnimation(animate)
        fragment.innerFilterOverlay.visibility = View.GONE
        // The 500 ms delay matches the animation duration, so the overlay hides and the bars
        // return only after the slide ends. A fragment detached by then has no activity to touch.
        Handler().postDelayed(Runnable {
            fragment.filterOverlay.visibility = View.GONE
            (fragment.context as? HomePageActivity)?.bottomNav?.makeVisible()
            (fragment.context as? HomePageActivity)?.toolbar?.makeVisible()
        } ,500)

        // Each remove drops one matching entry if present; when it is absent the list is
        // unchanged.
        fragment.guestlist2.remove("edit")
        fragment.guestIdList.remove("one")
        // Zero or one id gives the singular form, for example "1 Arcc Spaces tenant selected" or
        // "0 Arcc Spaces tenant selected"; two or more use "tenants".
        if (fragment.guestIdList.size<=1){
            fragment.tvSelectedPerson.text="${fragment.guestIdList.size} Arcc Spaces tenant selected"
        }else{
            fragment.tvSelectedPerson.text="${fragment.guestIdList.size} Arcc Spaces tenants selected"
        }
        Log.d("dev586586","${fragment.guestlist2}, ${fragment.guestIdList}")
    }
}
