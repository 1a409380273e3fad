/*
 * Binds a list of feed announcement items to RecyclerView rows, each with a category title and
 * icon, HTML content that can be expanded, an optional image, a "visit site" link, a share action
 * and, for video items, playback. updateList stores the list and redraws, then onBindViewHolder
 * reads each item by position to set text, visibility and click handlers. Image taps go out
 * through FeedImageItemClickListener, YouTube taps go to Navigator, and taps on "video" items
 * build an ExoPlayer in playMedia. One player, held in adapter fields, is shared by all rows;
 * stopMedia pauses it and runs whenever any row is attached to the window.
 */
package com.bridenix.wms.adapters

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.bridenix.wms.CustomImageView
import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.activities.WebActivity
import com.bridenix.wms.models.HomeModels.DataX
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.Navigator
import com.bridenix.wms.util.makeInVisible
import com.bridenix.wms.util.makeVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The context must be a HomePageActivity whenever a "video" item with a non-empty video_url is
 * bound, because onBindViewHolder casts it for such items and any other Context throws
 * ClassCastException there.
 */
class FeedsAnnouncementAdapter(var context: Context, var listener: FeedImageItemClickListener) : RecyclerView.Adapter<FeedsAnnouncementAdapter.FeedsAnnouncementHolder>() {

    /**
     * Stays null until updateList runs; getItemCount then reports 0, so onBindViewHolder, which
     * uses data!!, is not called while it is null.
     */
    var data: ArrayList<DataX>? = null
    // Kind of media last set up in this adapter: "video" or "youtube"
    var mediaType = ""
    /**
     * Assigned only in playMedia, so code outside it must check isInitialized before use, as
     * stopMedia does.
     */
    lateinit var mSimpleExoPlayer: SimpleExoPlayer
    lateinit var mTrackSelector: TrackSelector
    lateinit var mLoadControl: LoadControl
    lateinit var mBandwidthMeter: DefaultBandwidthMeter
    lateinit var mAdaptiveTrackSelectionFactory: AdaptiveTrackSelection.Factory
    private var mLoopingMediaSource: LoopingMediaSource? = null

    /**
     * The image view passed is the row's imgIcon, whose transition name onBindViewHolder sets to
     * the item's category_name.
     */
    interface FeedImageItemClickListener{
        fun onFeedItemClick(pos: Int, model: DataX, sharedImageView: ImageView)
    }

    /**
     * Looks up every child view once per inflated row so binding does not repeat findViewById;
     * each id is assumed to exist in feeds_rowlayout.
     */
    inner class FeedsAnnouncementHolder(var view: View) :
        RecyclerView.ViewHolder(view) {


        var titleTxt = view.findViewById<TextView>(R.id.titleTxt)

        var timeTxt = view.findViewById<TextView>(R.id.timeTxt)
        var description = view.findViewById<TextView>(R.id.description)
        var continueReadingTv = view.findViewById<TextView>(R.id.continueReadingTv)
        var imgIcon = view.findViewById<CustomImageView>(R.id.img)
        var expanded_list_image = view.findViewById<ImageView>(R.id.expanded_list_image)
        var main_rltv = view.findViewById<RelativeLayout>(R.id.main_rltv)
        var expanded_list_rltv = view.findViewById<RelativeLayout>(R.id.expanded_list_rltv)
        var playButton = view.findViewById<ImageView>(R.id.playButton)
        var imageLoader = view.findViewById<ProgressBar>(R.id.imageLoader)
        var expanded_image_progress = view.findViewById<ProgressBar>(R.id.expanded_image_progress)
        var frameLayoutImage = view.findViewById<FrameLayout>(R.id.frameLayoutImage)
        var categoryIcon = view.findViewById<CircleImageView>(R.id.categoryIcon)
        var feedVisitSiteLl1 = view.findViewById<LinearLayout>(R.id.feedVisitSiteLl1)
        var feedShareLl1 = view.findViewById<LinearLayout>(R.id.feedShareLl1)
        var feedVisitSiteTv1 = view.findViewById<TextView>(R.id.feedVisitSiteTv1)
        var textRl = view.findViewById<RelativeLayout>(R.id.textRl)
        var videoPlayer = view.findViewById<PlayerView>(R.id.videoPlayer)
        var amPrgbrLoading = view.findViewById<ProgressBar>(R.id.amPrgbrLoading)
        var videoPlayerRl = view.findViewById<RelativeLayout>(R.id.videoPlayerRl)
        var youTubePlayer= view.findViewById<YouTubePlayerView>(R.id.youtube_player_view)

    }



    /**
     * The parent is passed only for layout params; attachToRoot is false because RecyclerView
     * attaches the row itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): FeedsAnnouncementHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.feeds_rowlayout, viewGroup, false);
        return FeedsAnnouncementHolder(
            view
        );
    }

    override fun getItemCount(): Int {
        return data?.size?:0
    }

    /**
     * Holders are recycled, so most views here are set both ways in each branch, and every click
     * handler captures this bind's position and holder.
     */
    override fun onBindViewHolder(holder: FeedsAnnouncementHolder, position: Int) {
        holder.titleTxt.text = data!![position].category_name

        // An empty label falls back to the fixed text "Visit site"; any other value is shown as
        // given.
        if(data!![position].label_on_link.equals("")){
            holder.feedVisitSiteTv1.text = "Visit site"
        }else{
            holder.feedVisitSiteTv1.text = data!![position].label_on_link
        }

        // Renders the HTML markup in content as styled text instead of showing the tags.
        holder.description.text = Html.fromHtml(data!![position].content)
        holder.timeTxt.text = data!![position].updated_at
        // The limit counts the raw content string, markup included: content of 130 characters
        // hides the link, 131 shows it, even if the rendered text is shorter.
        if (data!![position].content.length <= 130) {
            holder.continueReadingTv.visibility = View.INVISIBLE
        } else {
            holder.continueReadingTv.visibility = View.VISIBLE
        }

        // A non-empty image URL shows the frame and image and loads it with Glide; both callbacks
        // hide the spinner and return false, so Glide still puts the result into imgIcon itself.
        if (data!![position].image.isNotEmpty()) {
            holder.imgIcon.visibility = View.VISIBLE
            holder.frameLayoutImage.visibility = View.VISIBLE
            ViewCompat.setTransitionName(holder.imgIcon, data!![position].category_name)
            Glide.with(context).load(data?.get(position)?.image)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.imageLoader.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.imageLoader.visibility = View.GONE
                        return false
                    }
                })
                .into(holder.imgIcon)
        } else {
            // With no image to load, the spinner is hidden at once, since no Glide callback will
            // do it.
            holder.imgIcon.visibility = View.GONE
            holder.imageLoader.visibility = View.GONE
            holder.frameLayoutImage.visibility = View.GONE

        }

        // The category icon is loaded on every bind with no listener and no check for an empty
        // URL.
        Glide.with(context).load(data?.get(position)?.category_icon)
            .into(holder.categoryIcon)


        // Expanding lifts the line limit to Integer.MAX_VALUE and hides the link, so the full
        // description shows in place.
        holder.continueReadingTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                holder.description.maxLines = Integer.MAX_VALUE
                holder.continueReadingTv.makeInVisible()
            }
        })

        // The link shows only when visit_site is not "off" and site_url is non-empty; for example
        // visit_site "on" with site_url "" leaves it INVISIBLE, which keeps its space in the
        // layout.
        if(data!![position].visit_site!="off")
        {
            if(data!![position].site_url!="")
            {
                holder.feedVisitSiteLl1.makeVisible()
            }else
            {
                holder.feedVisitSiteLl1.makeInVisible()
            }
            }else
        {
            holder.feedVisitSiteLl1.makeInVisible()
        }

        holder.feedVisitSiteLl1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Opens the in-app web screen with the site_url of the item at the position
                // captured at bind time.
                context.startActivity(WebActivity.newIntent(context, data!![position].site_url))
            }
        })

        var model = data!![position]
        // Both video kinds need a video_url; when it is empty a Toast shows each time the row is
        // bound and no media click handler is set here.
        if(model.file_type=="video" ||model.file_type=="youtube_url"){
            if(model.video_url!=""){
                if (model.file_type=="video"){
                    CommonMethods.statusTransparent(context as HomePageActivity)
                    holder.imageLoader.makeInVisible()
                    // A holder that played a video before shows the image again until its play is
                    // tapped.
                    holder.videoPlayerRl.makeInVisible()
                    holder.imgIcon.makeVisible()
                    holder.youTubePlayer.makeInVisible()
                    // Tapping the image swaps it for the inline player in this holder and starts
                    // playback through playMedia.
                    holder.imgIcon.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            holder.imgIcon.makeInVisible()
                            holder.videoPlayerRl.makeVisible()
                            holder.videoPlayer.makeVisible()
                            holder.playButton.visibility = View.GONE
                            playMedia(holder,position)
                        }
                    })
                }else {
                    // YouTube rows never show the inline YouTubePlayerView; the tap passes the id
                    // that CommonMethods.getVideoId extracts from video_url to Navigator.
                    mediaType = "youtube"
                    holder.amPrgbrLoading.makeInVisible()
                    holder.videoPlayerRl.makeInVisible()
                    holder.imgIcon.makeVisible()
                    holder.youTubePlayer.makeInVisible()
                    holder.imageLoader.makeInVisible()

                    holder.imgIcon.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            Navigator.instance.navigateVideoActivityTesting(context,CommonMethods.getVideoId(data!![position].video_url))
                        }
                    })
                }
            }else{
                Toast.makeText(context, "Video or url is not available", Toast.LENGTH_SHORT).show()
            }
        }


        // Image items send taps to the listener with the item and imgIcon, and hide both players a
        // recycled holder may have shown.
        when(model.file_type){
            "image"->{
                holder.videoPlayerRl.makeInVisible()
                holder.imgIcon.makeVisible()
                holder.youTubePlayer.makeInVisible()
                holder.imgIcon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        listener.onFeedItemClick(position,data!![position],holder.imgIcon)
                    }
                })
            }
        }

        // Both video kinds show the play overlay; every other file_type hides it.
        when (data!![position].file_type){
            "video" -> {
                holder.playButton.visibility = View.VISIBLE
            }
            "youtube_url" -> {
                holder.playButton.visibility = View.VISIBLE
            }
            else -> {
                holder.playButton.visibility = View.GONE

            }
        }
        holder.feedShareLl1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var model = data!![position]

                if(model.file_type=="image"){
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "image/*"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "text")
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "subject")
                    sendIntent.putExtra(Intent.EXTRA_TITLE, "title")
                    context.startActivity(Intent.createChooser(sendIntent, "share via"))
                }else{
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "video/*"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "text")
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "subject")
                    sendIntent.putExtra(Intent.EXTRA_TITLE, "title")
                    context.startActivity(Intent.createChooser(sendIntent, "share via"))

                }

            }
        })

    }

    /**
     * Keeps the caller's list itself rather than a copy, and redraws every row because no finer
     * change is reported.
     */
    fun updateList(data: ArrayList<DataX>){
        this.data = data
        notifyDataSetChanged()
    }

    fun playMedia(holder: FeedsAnnouncementHolder, position: Int){
        // Records that inline video was the last media set up.
        mediaType="video"
        // Track selection and load control are rebuilt on every call and handed to the new player
        // below.
        mBandwidthMeter = DefaultBandwidthMeter()
        mAdaptiveTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        mTrackSelector = DefaultTrackSelector(mAdaptiveTrackSelectionFactory)
        mLoadControl = DefaultLoadControl()
        // Each tap builds a new player and releases the one before it, so only the player in
        // mSimpleExoPlayer is alive for stopMedia and the STATE_ENDED handling to reach.
        if (::mSimpleExoPlayer.isInitialized) mSimpleExoPlayer.release()
        mSimpleExoPlayer = SimpleExoPlayer.Builder(context).setTrackSelector(mTrackSelector).setLoadControl(mLoadControl).build()
        holder.videoPlayer.setPlayer(mSimpleExoPlayer)

        // A separate bandwidth meter feeds the data source; the user agent is built from the
        // context and a fixed app name.
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "com.exoplayerdemo"), bandwidthMeter)
        val extractorsFactory = DefaultExtractorsFactory()
        // A progressive source reads a single media file from the item's video_url.
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(data!![position].video_url)))
        // The looping wrapper is kept in the field, while the player below is prepared with the
        // plain source.
        mLoopingMediaSource = LoopingMediaSource(mediaSource)
        mSimpleExoPlayer.prepare(mediaSource)
        // Playback starts as soon as enough has buffered, without a further call.
        mSimpleExoPlayer.setPlayWhenReady(true)
        // The listener captures this holder, so spinner updates go to the row that was tapped even
        // if that holder is later rebound.
        mSimpleExoPlayer.addListener(object : Player.EventListener {
            override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) {
            }

            override fun onSeekProcessed() {
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                // Shows the error's message briefly; the player stays as it is.
                Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
            }

            override fun onLoadingChanged(isLoading: Boolean) {
            }

            fun onPositionDiscontinuity() {
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            }

            override fun onTimelineChanged(
                timeline: Timeline,
                manifest: Any?,
                reason: Int
            ) {
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

            }

            override fun onRepeatModeChanged(repeatMode: Int) {
            }

            // Buffering shows the row's spinner and READY hides it; at the end the player rewinds
            // to 0 and pauses, so the video stops at its start instead of repeating.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when(playbackState){
                    Player.STATE_BUFFERING -> holder.amPrgbrLoading.makeVisible()
                    Player.STATE_ENDED -> {
                        mSimpleExoPlayer.seekTo(0)
                        mSimpleExoPlayer.setPlayWhenReady(false)
                    }
                    Player.STATE_READY -> {
                        holder.amPrgbrLoading.makeInVisible()
                    }
                }
            }

            override fun onPositionDiscontinuity(reason: Int) {
            }

        })
    }

    /**
     * Any row attaching, including rows newly scrolled into view, pauses the current video.
     */
    override fun onViewAttachedToWindow(holder: FeedsAnnouncementHolder) {
        super.onViewAttachedToWindow(holder)
        stopMedia()
    }

    /**
     * Pauses only once playMedia has assigned mSimpleExoPlayer, because it is lateinit; reading it
     * earlier would throw UninitializedPropertyAccessException. A YouTube row bound since then does
     * not stop the pause.
     */
    fun stopMedia(){
        if (::mSimpleExoPlayer.isInitialized){
            mSimpleExoPlayer.setPlayWhenReady(false)
        }
    }
}
