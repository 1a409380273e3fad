/*
 * A single walkthrough page that shows a title and an image loaded by Glide, and reports events
 * back through three listener interfaces. newInstance builds the page: it sets the listeners as
 * fields and packs the image URL, title and alignment into the arguments Bundle. onCreate reads
 * those arguments back, onCreateView inflates the layout and finds the views, and
 * onActivityCreated styles the title, starts the image load and wires the long-press and touch
 * handlers. The dark muted colour of the loaded image goes to PassColour, while a hold and its
 * release go to HoldReleasedState.
 */
package com.bridenix.wms.fragment

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.palette.graphics.Palette

import com.bridenix.wms.R
import com.bridenix.wms.activities.WalkthroughActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class WalkthroughScreenFragment : Fragment() {

    private var imageUrl = ""
    private var titleText = ""
    private var alignment = ""

    /**
     * Bundle keys shared by newInstance and onCreate. They are instance vals, so newInstance can
     * only be reached through an existing instance.
     */
    private val IMG_ID = "imgId"
    private val TIT_ID = "titId"
    private val TIT_ALIGNMENT = "alignment"

    /**
     * Each listener is nullable and is called with a null check or ?., so an unset listener just
     * drops its event.
     */
    var colorListeners: PassColour? = null
    var dismissToastListener: DismissToastListener? = null

    interface PassColour {
        fun passColor(color: Int)
    }

    interface HoldReleasedState {
        fun passState(state: Boolean)
    }

    var mHoldReleasedState: HoldReleasedState? = null

    var rootView: View? = null
    private var parentLayout: RelativeLayout? = null
    private var image: ImageView? = null
    private var title: TextView? = null
    private var bottomView: LinearLayout? = null

    /**
     * Set true by the long click and cleared on the next ACTION_UP, so passState(false) fires only
     * after a passState(true).
     */
    var isScreenReleased: Boolean = false

    var expandCollapses = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments the three fields stay empty strings. If a Bundle is present but a key
        // is missing, the !! throws a NullPointerException.
        arguments?.let {
            imageUrl = it.getString(IMG_ID)!!
            titleText = it.getString(TIT_ID)!!
            alignment = it.getString(TIT_ALIGNMENT)!!
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.walkthrough_fragment, container, false) as ViewGroup

        image = rootView?.findViewById<View>(R.id.tutorial_screen_image) as ImageView
        title = rootView?.findViewById<View>(R.id.tutorial_screen_title) as TextView
        parentLayout = rootView?.findViewById<View>(R.id.parentLayout) as RelativeLayout
        bottomView = rootView?.findViewById<View>(R.id.bottomView) as LinearLayout

        parentLayout?.setOnClickListener {
            dismissToastListener?.dismissToastListener()
            Log.d("INdia", "abc ")
        }


        return rootView
    }

    /**
     * If this runs before onCreateView, bottomView is still null and only expandCollapses is
     * recorded.
     */
    fun dynamicallyManageLayoutParams(
        expandCollapse: Boolean
    ) {

        expandCollapses = expandCollapse

        if (expandCollapse) {

            bottomView?.visibility = View.GONE

        } else {
            bottomView?.visibility = View.VISIBLE

        }


    }

    /**
     * Converts dp to pixels and truncates the result, e.g. 10 dp at density 2.75 gives 27 px. It
     * throws if the fragment is not attached to a context.
     */
    private fun getValueDp(dpValue: Int): Int {
        val d = requireContext().resources.displayMetrics.density
        return (dpValue * d).toInt()
    }

    /**
     * Margins are in pixels. Views whose layout params do not support margins are left unchanged.
     */
    private fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val typeface = Typeface.createFromAsset(activity?.assets, "fonts/Arsenal_Regular_400.ttf")

        title!!.typeface = typeface

        // The title text, alignment and image are applied only when the host is a
        // WalkthroughActivity. Other hosts get only the font and the touch handlers.
        if (WalkthroughActivity::class.java.isInstance(activity)) {
            title!!.text = titleText

            // An alignment other than center, right or left keeps the gravity set by the layout.
            if (alignment.isNotEmpty()) {
                when (alignment) {
                    "center" -> title?.gravity = Gravity.CENTER
                    "right" -> title?.gravity = Gravity.END
                    "left" -> title?.gravity = Gravity.START
                }
            }


            val requestBuilder = Glide.with(this)
                .asDrawable()
                .load(imageUrl).listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide go on with its normal failure handling for
                        // the target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (resource != null) {
                            val bitmap = resource.toBitmap()
                            // Palette runs synchronously on the full bitmap. getDarkMutedColor
                            // returns app_color when the image has no dark muted swatch.
                            val palette = Palette.from(bitmap).generate()
                            if (colorListeners != null)
                                colorListeners!!.passColor(palette.getDarkMutedColor(ContextCompat.getColor(activity!!, R.color.app_color)))
                            println("CheckColourValue " + palette.getMutedColor(ContextCompat.getColor(activity!!, R.color.app_color)).toString())
                        }
                        // Returning false lets Glide still place the drawable into the image view.
                        return false
                    }

                })
            requestBuilder.into(image!!)
        }

        // Returning true consumes the long click, so no click is also delivered for the same
        // press.
        rootView?.setOnLongClickListener {
            isScreenReleased = true
            mHoldReleasedState?.passState(true)
            return@setOnLongClickListener true
        }
        rootView?.setOnTouchListener { view, event ->
            view?.onTouchEvent(event)
            // Only ACTION_UP is checked. A plain tap never sets isScreenReleased, so it sends no
            // state change.
            if (event != null) {
                if(event.action == MotionEvent.ACTION_UP) {
                    // the screen is no longer being pressed down
                    if (isScreenReleased) {
                        isScreenReleased = false
                        mHoldReleasedState?.passState(false)
                    }
                }
            }
            return@setOnTouchListener false
        }



    }

    /**
     * Listeners are stored as plain fields rather than in the arguments, so only the fragment
     * returned here has them set.
     */
    fun newInstance(
        imageUrl: String,
        titleText: String,
        alignment: String,
        colorListener: PassColour,
        holdReleasedState: HoldReleasedState,
        dismissToastListener: DismissToastListener
    ): WalkthroughScreenFragment {
        val fragment = WalkthroughScreenFragment()
        fragment.colorListeners = colorListener
        fragment.mHoldReleasedState = holdReleasedState
        fragment.dismissToastListener = dismissToastListener

        val args = Bundle()
        args.putString(IMG_ID, imageUrl)
        args.putString(TIT_ID, titleText)
        args.putString(TIT_ALIGNMENT, alignment)
        fragment.arguments = args

        return fragment
    }

    interface DismissToastListener {
        fun dismissToastListener()
    }
}
