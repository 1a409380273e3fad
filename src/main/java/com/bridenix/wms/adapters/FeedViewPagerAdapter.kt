/*
 * Pages through a post's images, with one inflated row_feed_image view per Image. Glide loads each
 * image when its page is created. A tap hands the position, the Image and its view to the
 * onImageClick listener. The view returned by instantiateItem is the page's key, and destroyItem
 * removes that same view.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.viewpager.widget.PagerAdapter

import com.bridenix.wms.CustomImageView
import com.bridenix.wms.R
import com.bridenix.wms.models.FeedPostModels.Image
import com.bumptech.glide.Glide

class FeedViewPagerAdapter(
    var context: Context,
    val images: List<Image>,
    var listener: onImageClick
) : PagerAdapter() {
    override fun getCount(): Int {
        return images.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.row_feed_image, container, false)
        val imageView = view.findViewById<CustomImageView>(R.id.feedImageView)
        // Every page uses the transition name "imageOpen", so the image view passed to the
        // listener serves as the shared-element source.
        ViewCompat.setTransitionName(imageView, "imageOpen")
        Glide.with(context).load(images[position].image).into(imageView)
        imageView.setOnClickListener {
            if (imageView != null) {
                listener.sentImage(position, images[position], imageView)
            }
        }
        container.addView(view, 0)
        return view

    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * A page matches only the object instantiateItem returned for it, and that object is its own
     * view.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    interface onImageClick {
        fun sentImage(position: Int, model: Image, imageView: CustomImageView)
    }
}
