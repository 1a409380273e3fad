/*
 * Shows the announcement text of the AnnouncementBar handed in at construction. There is no load
 * and no click handling, so the text is exactly what the feed already had.
 */
package com.bridenix.wms.fragment

import android.widget.TextView
import com.bridenix.wms.R
import com.bridenix.wms.models.HomeModels.AnnouncementBar

/**
 * Shows the whole pinned announcement, which the feed's bar cuts short.
 */
class PinnedAnnouncementDetailFragment(var announcementBar: AnnouncementBar) : MyBaseFragment() {

    override fun layout(): Int {
        return R.layout.fragment_pinned_announcement_detail
    }

    override fun init() {
        requireView().findViewById<TextView>(R.id.tvAnnouncement).text = announcementBar.announcement
    }

    override fun initClickListener() {
    }

    override fun startLoad() {
    }
}
