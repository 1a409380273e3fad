package com.bridenix.wms.activities

import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.bridenix.wms.MyBaseActivity
import com.bridenix.wms.R
import com.bridenix.wms.models.HomeModels.DataX
import com.bumptech.glide.Glide

/**
 * Shows a home-feed card's image full screen. The "image_name" extra is the transition name of the
 * tapped image, so the shared-element animation lands on this screen's image.
 */
open class FeedImageDetailActivity : MyBaseActivity() {

    lateinit var imageDetail: ImageView

    override fun getLayout(): Int {
        return R.layout.activity_feed_image_detail
    }

    override fun init() {
        imageDetail = findViewById(R.id.imageDetail)
        ViewCompat.setTransitionName(imageDetail, intent.getStringExtra("image_name"))
        Glide.with(this).load(imageUrl()).into(imageDetail)
    }

    /** The address of the image the "modelsend" extra carries. */
    open fun imageUrl(): String? = (intent.extras?.get("modelsend") as DataX?)?.image

    override fun subscribeObservers() {
    }

    override fun initClickListener() {
        imageDetail.setOnClickListener {
            supportFinishAfterTransition()
        }
    }
}
