package com.bridenix.wms.activities

import com.bridenix.wms.models.FeedPostModels.Image

/**
 * Shows one image of a feed post's gallery full screen. The "image_name" extra is the transition
 * name of the tapped image, so the shared-element animation lands on this screen's image.
 */
class FeedDetailShowImageActivity : FeedImageDetailActivity() {

    override fun imageUrl(): String? = (intent.extras?.get("modelsend") as Image?)?.image
}
