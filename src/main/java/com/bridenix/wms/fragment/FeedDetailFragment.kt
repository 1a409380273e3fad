/*
 * Shows one feed post. onCreateView inflates the layout once and asks the server for the post with
 * feedId. The response comes back through callBackFunction, and setData fills in the header, the
 * visit-site link and a media area chosen by file_type. Images appear either as a single poster or
 * as a paged gallery whose taps open a full-screen activity with a shared-element transition;
 * "video" posts play inline in ExoPlayer after the poster is tapped, and "youtube_url" posts hand
 * a video id to another screen. The cached _rootView and the mediaType flag are shared state:
 * mediaType tells stopMedia, run from onPause and onDestroy, whether a player exists to release.
 */
package com.bridenix.wms.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.util.Log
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

import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bridenix.wms.CustomImageView
import com.bridenix.wms.CustomViewPager
import com.bridenix.wms.R
import com.bridenix.wms.activities.FeedDetailShowImageActivity
import com.bridenix.wms.activities.HomePageActivity
import com.bridenix.wms.activities.WebActivity
import com.bridenix.wms.adapters.FeedViewPagerAdapter
import com.bridenix.wms.models.FeedPostModels.FeedPostDetailsModel
import com.bridenix.wms.models.FeedPostModels.Image
import com.bridenix.wms.util.APIConfig
import com.bridenix.wms.util.CallBackListener
import com.bridenix.wms.util.CommonMethods
import com.bridenix.wms.util.ConnectToRetrofit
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
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.viewpagerindicator.CirclePageIndicator

import de.hdodenhof.circleimageview.CircleImageView

/**
 * feedId is read only when serviceApi builds the request, so it must hold the wanted post before
 * the first onCreateView; the no-argument path fetches post 0.
 */
class FeedDetailFragment(var feedId: Int) : Fragment(), CallBackListener {
    // The system recreates a fragment through a no-argument constructor.
    constructor() : this(0)

    /**
     * Caches the inflated tree across view recreation. While it is non-null, onCreateView returns
     * it without inflating or fetching again; only callBackFunction clears it.
     */
    var _rootView: View? = null
    /**
     * Set only when the post has a non-empty images list, and stays null for single-image and
     * video posts.
     */
    var viewPager: CustomViewPager? = null
    /**
     * Empty until a post is bound. It then becomes "youtube" or "video", and stopMedia resets it
     * to empty.
     */
    var mediaType: String = ""
    lateinit var mBandwidthMeter: DefaultBandwidthMeter
    private var mLoopingMediaSource: LoopingMediaSource? = null
    /**
     * The lateinit player parts are assigned only in playMedia. stopMedia touches mSimpleExoPlayer
     * only when mediaType is "video", which only playMedia sets, so the player exists whenever it
     * is read.
     */
    lateinit var mSimpleExoPlayer: SimpleExoPlayer
    lateinit var mAdaptiveTrackSelectionFactory: AdaptiveTrackSelection.Factory
    lateinit var mTrackSelector: TrackSelector
    lateinit var mLoadControl: LoadControl


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflation, setup and the network request run only on the first call or after _rootView
        // was cleared. Later calls reuse the cached tree, so coming back to this fragment does not
        // refetch the post.
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.fragment_feed_detail, container, false)
            init()
            initClickListener()
            serviceApi()
        }
        return _rootView
    }

    private fun serviceApi() {
        // The saved "device_token" preference, defaulting to an empty string, is sent as the
        // Bearer token for the detail request.
        var sessionToken = CommonMethods.getSavedPreferences(requireActivity(), "device_token", "")!!
        val apiService = APIConfig().apiClientPost
        // This fragment is the listener, so the response lands in callBackFunction. The
        // "getfeedDetail" tag travels with it, but that callback never reads it.
        ConnectToRetrofit(
            this, requireActivity(),
            apiService.getFeedPostDetail("Bearer " + sessionToken, feedId.toString()), "getfeedDetail",
            false
        )
    }

    /**
     * Any non-empty result is parsed as FeedPostDetailsModel without checking action. An empty
     * result leaves the views unchanged. A result that comes after the view is gone is dropped
     * with the cached view, so coming back inflates and fetches the post again.
     */
    override fun callBackFunction(result: String, action: String) {
        if (view == null) {
            _rootView = null
            return
        }
        if (!result.isNullOrEmpty() || result != "") {
            // Gson builds the whole model from the response body. Header, link and media are then
            // bound in one setData call.
            val modelData = Gson().fromJson(result, FeedPostDetailsModel::class.java)
            setData(modelData)
        }
    }

    //Binds the post details to the views
    private fun setData(modelData: FeedPostDetailsModel?) {
        // updated_at is shown exactly as the server sends it, with no date formatting.
        requireView().findViewById<TextView>(R.id.feedTimeTxt).text = modelData?.data?.content?.updated_at
        // content holds HTML, so Html.fromHtml renders its tags as styled text instead of showing
        // them literally.
        requireView().findViewById<TextView>(R.id.feedDescription)?.text = Html.fromHtml(modelData?.data?.content?.content)
        requireView().findViewById<TextView>(R.id.feedTitleTxt)?.text =
            modelData?.data?.content?.category_name
        Log.e("feedDescription========", modelData?.data?.content?.content.toString())
        Log.e("feedTitle========", modelData?.data?.content?.category_name.toString())

        // An empty label falls back to the fixed text "Visit site". A null label is not equal to
        // "", so the else branch sets null and the view shows nothing.
        if (modelData?.data?.content?.label_on_link.equals("")) {
            requireView().findViewById<TextView>(R.id.feedVisitSiteTv)?.text = "Visit site"
        } else {
            requireView().findViewById<TextView>(R.id.feedVisitSiteTv)?.text =
                modelData?.data?.content?.label_on_link
        }
        Glide.with(requireContext())
            .load(modelData?.data?.content?.category_icon)
            .into(requireView().findViewById<CircleImageView>(R.id.feedCategoryIcon))

        // The link row is hidden when visit_site is "off" or site_url is empty. A null site_url
        // does not equal "", so the row is shown for it.
        if (modelData?.data?.content?.visit_site!!.equals("off") || modelData.data.content.site_url.equals(
                ""
            )
        ) {
            requireView().findViewById<LinearLayout>(R.id.feedVisitSiteLl).makeInVisible()
        } else {
            requireView().findViewById<LinearLayout>(R.id.feedVisitSiteLl).makeVisible()
        }
        requireView().findViewById<LinearLayout>(R.id.feedVisitSiteLl).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                // site_url is read from the captured model at tap time and opened in WebActivity.
                requireContext().startActivity(
                    WebActivity.newIntent(
                        requireContext(),
                        modelData.data.content.site_url
                    )
                )
            }

        })
        // file_type picks the layout: "image", then "video" or "youtube_url", and any other value
        // hides all media containers.
        if (modelData.data.content.file_type.equals("image")) {
            // An empty or missing images list falls back to the single image field; only a
            // non-empty list builds the gallery.
            if (modelData.data.content.images.isNullOrEmpty() || modelData.data.content.images.equals("")) {
                requireView().findViewById<RelativeLayout>(R.id.relativeLayoutImage).makeInVisible()
                if (modelData.data.content.image.isNullOrEmpty() || modelData.data.content.image.equals(
                        ""
                    )
                ) {
                    // With neither a gallery nor a single image, the post shows text only.
                    requireView().findViewById<FrameLayout>(R.id.frameLayoutImage1).makeInVisible()
                } else {
                    requireView().findViewById<FrameLayout>(R.id.frameLayoutImage1).makeVisible()
                    // The listener only hides the imageLoader1 spinner on success or failure.
                    // Returning false lets Glide still put the drawable or failure result on the
                    // target itself.
                    Glide.with(requireContext()).load(modelData.data.content.image)
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Goes through _rootView with safe calls instead of requireView,
                                // which throws if the fragment has no view when Glide calls back.
                                _rootView?.findViewById<ProgressBar>(R.id.imageLoader1)?.visibility =
                                    View.GONE
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                _rootView?.findViewById<ProgressBar>(R.id.imageLoader1)?.visibility =
                                    View.GONE
                                return false
                            }

                        })
                        .into(
                            requireView().findViewById<ImageView>(R.id.img1)
                        )
                }
            } else {
                requireView().findViewById<RelativeLayout>(R.id.relativeLayoutImage).visibility =
                    View.VISIBLE
                viewPager = view?.findViewById<CustomViewPager>(R.id.feedImagesViewPager)
                // The adapter gets the image list and a click callback. sentImage receives the
                // tapped Image and the CustomImageView it sits in, for the transition.
                viewPager?.adapter = FeedViewPagerAdapter(requireActivity(), modelData.data.content.images,
                    object : FeedViewPagerAdapter.onImageClick {
                        override fun sentImage(position: Int, model: Image, imageview: CustomImageView) {
                            val intent = Intent(requireContext(), FeedDetailShowImageActivity::class.java)
                            // The Image travels as a Parcelable extra, so the cast throws unless
                            // the model class implements Parcelable.
                            intent.putExtra("modelsend", model as Parcelable)
                            // The same transition name goes into the intent as image_name and is
                            // used as the shared-element name. The !! below requires the adapter
                            // to have given each image view a transition name.
                            intent.putExtra("image_name", ViewCompat.getTransitionName(imageview))
                            val activityOptions =
                                ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    requireActivity(),
                                    imageview,
                                    ViewCompat.getTransitionName(imageview)!!
                                )
                            startActivity(intent, activityOptions.toBundle())
                        }
                    })
                // The indicator is bound after the adapter is set, because it reads the pager's
                // adapter for its page count.
                requireView().findViewById<CirclePageIndicator>(R.id.circle_indicator1).setViewPager(viewPager!!)
                // The dot radius is 3 dp converted to pixels; at a density of 2.0 that is 6 px.
                val density = resources.displayMetrics.density
                requireView().findViewById<CirclePageIndicator>(R.id.circle_indicator1)
                    .setRadius(3 * density)

            }
            // Registered for every image post, but skipped through the safe call when viewPager is
            // null, as in the single-image case.
            viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // After each page change, asks the pager to re-measure the newly selected page
                    // by its index.
                    viewPager?.let { viewPager?.currentItem?.let { viewPager?.reMeasureCurrentPage(it) } }
                }

            })
        } else if (modelData.data.content.file_type.equals("video") || modelData.data.content.file_type.equals(
                "youtube_url"
            )
        ) {
            // A video post without a poster hides the frame here. When video_url is non-empty, the
            // branches below show the frame again so it can take the tap.
            if (modelData.data.content.image.isNullOrEmpty()) {
                requireView().findViewById<FrameLayout>(R.id.frameLayoutImage1).visibility =
                    View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.img1).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.frameLayoutImage1).visibility =
                    View.VISIBLE
                // The poster's transition name is the post's category name.
                ViewCompat.setTransitionName(
                    requireView().findViewById<ImageView>(R.id.img1),
                    modelData.data.content.category_name
                )
                Glide.with(requireContext()).load(modelData.data.content.image)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            _rootView?.findViewById<ProgressBar>(R.id.imageLoader1)?.visibility =
                                View.GONE
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            _rootView?.findViewById<ProgressBar>(R.id.imageLoader1)?.visibility =
                                View.GONE
                            return false
                        }

                    })
                    .into(
                        requireView().findViewById<ImageView>(R.id.img1)
                    )

            }
            // A null video_url does not equal "", so it enters this branch; only an empty string
            // ends in the toast.
            if (!modelData.data.content.video_url.equals("")) {
                if (modelData.data.content.file_type.equals("video")) {
                    // context is cast to HomePageActivity, so for video posts this fragment must
                    // be hosted there or the cast throws.
                    CommonMethods.statusTransparent(context as HomePageActivity)
                    requireView().findViewById<ProgressBar>(R.id.imageLoader1).makeInVisible()

                    requireView().findViewById<YouTubePlayerView>(R.id.youtubePlayerView)
                        .makeInVisible()
                    requireView().findViewById<RelativeLayout>(R.id.relativeLayoutImage)
                        .makeInVisible()
                    requireView().findViewById<FrameLayout>(R.id.frameLayoutImage1).makeVisible()
                    // A tap hides the poster, shows the inline player and starts playback. Only
                    // stopMedia shows the poster again, so a second tap comes after the earlier
                    // player was released.
                    requireView().findViewById<FrameLayout>(R.id.frameLayoutImage1)
                        .setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(view: View?) {
                                requireView().findViewById<FrameLayout>(R.id.frameLayoutImage1)
                                    .makeInVisible()
                                requireView().findViewById<RelativeLayout>(R.id.videoPlayerRl)
                                    .makeVisible()
                                requireView().findViewById<PlayerView>(R.id.videoPlayer)
                                    .makeVisible()
                                requireView().findViewById<ImageView>(R.id.playButton1).visibility =
                                    View.GONE
                                playMedia(modelData)
                            }

                        })
                } else {
                    // mediaType records which kind of media is shown. stopMedia only touches
                    // ExoPlayer when mediaType is "video", so YouTube posts skip it.
                    mediaType = "youtube"
                    requireView().findViewById<RelativeLayout>(R.id.relativeLayoutImage)
                        .makeInVisible()
                    requireView().findViewById<ProgressBar>(R.id.amPrgbrLoading).makeInVisible()
                    requireView().findViewById<RelativeLayout>(R.id.videoPlayerRl).makeInVisible()
                    requireView().findViewById<FrameLayout>(R.id.frameLayoutImage1).makeVisible()
                    requireView().findViewById<YouTubePlayerView>(R.id.youtubePlayerView)
                        .makeInVisible()
                    requireView().findViewById<ProgressBar>(R.id.imageLoader1).makeInVisible()
                    requireView().findViewById<FrameLayout>(R.id.frameLayoutImage1)
                        .setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(p0: View?) {
                                // Only the id that CommonMethods.getVideoId extracts from
                                // video_url is passed on. Playback happens on another screen, so
                                // nothing here needs releasing.
                                Navigator.instance.navigateVideoActivityTesting(
                                    requireContext(),
                                    CommonMethods.getVideoId(modelData.data.content.video_url)
                                )
                            }

                        })

                }
            } else {
                // No poster click handler is attached in this case, so the video cannot be started
                // from this screen.
                Toast.makeText(
                    context,
                    "Video or url is not available",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // Any other file_type, such as a text-only post, hides the gallery, poster, YouTube
            // view and player.
            requireView().findViewById<RelativeLayout>(R.id.relativeLayoutImage).visibility =
                View.GONE

            requireView().findViewById<FrameLayout>(R.id.frameLayoutImage1).visibility =
                View.GONE
            requireView().findViewById<YouTubePlayerView>(R.id.youtubePlayerView)
                .makeInVisible()

            requireView().findViewById<RelativeLayout>(R.id.videoPlayerRl).makeInVisible()

        }

        // The play button follows file_type alone, so it also shows when video_url is empty.
        if (modelData.data.content.file_type.equals("video") || modelData.data.content.file_type.equals(
                "youtube_url"
            )
        ) {
            requireView().findViewById<ImageView>(R.id.playButton1).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.playButton1).visibility = View.GONE
        }
    }

    //Plays the post's video with ExoPlayer
    private fun playMedia(modelData: FeedPostDetailsModel) {
        // Set before the player exists, so stopMedia will release whatever this call builds.
        mediaType = "video"
        mBandwidthMeter = DefaultBandwidthMeter()
        mAdaptiveTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        mTrackSelector = DefaultTrackSelector(mAdaptiveTrackSelectionFactory)
        mLoadControl = DefaultLoadControl()
        // Every call builds a new player around the selector and load control created just above.
        mSimpleExoPlayer = SimpleExoPlayer.Builder(requireContext()).setTrackSelector(mTrackSelector).setLoadControl(mLoadControl).build()
        requireView().findViewById<PlayerView>(R.id.videoPlayer)
            .setPlayer(mSimpleExoPlayer)
        val transferBandwidthMeter = DefaultBandwidthMeter()
        // The data source reads the URL with a user agent built from a fixed string.
        val dataSourceFactory = DefaultDataSourceFactory(
            requireContext(),
            Util.getUserAgent(
                requireContext(),
                "com.exoplayerdemo"
            ), transferBandwidthMeter
        )
        val defaultExtractorsFactory = DefaultExtractorsFactory()
        // video_url is parsed as it stands, with no scheme or encoding check.
        val videoPath: Uri = Uri.parse(modelData?.data?.content?.video_url)
        // A progressive source streams one whole media file rather than an adaptive manifest.
        val extractorMediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, defaultExtractorsFactory)
            .createMediaSource(MediaItem.fromUri(videoPath))
        mLoopingMediaSource = LoopingMediaSource(extractorMediaSource)
        // The player is prepared with extractorMediaSource itself. playWhenReady then starts
        // playback as soon as enough data is buffered.
        mSimpleExoPlayer.prepare(extractorMediaSource)
        mSimpleExoPlayer.playWhenReady = true
        mSimpleExoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // BUFFERING shows amPrgbrLoading and READY hides it. At ENDED the player seeks to
                // 0 and stops, so it does not replay by itself; release is left to stopMedia.
                if (playbackState == Player.STATE_BUFFERING) {
                    requireView().findViewById<ProgressBar>(R.id.amPrgbrLoading).makeVisible()
                } else if (playbackState == Player.STATE_ENDED) {
                    mSimpleExoPlayer.seekTo(0)
                    mSimpleExoPlayer.stop()
                } else if (playbackState == Player.STATE_READY) {
                    requireView().findViewById<ProgressBar>(R.id.amPrgbrLoading).makeInVisible()
                }
            }

            // The remaining callbacks are empty overrides needed to implement the listener
            // interface.
            override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
            }

            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onPlayerError(error: ExoPlaybackException) {
            }

            override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) {
            }

            override fun onPositionDiscontinuity(reason: Int) {
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            }

            override fun onSeekProcessed() {
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen stops and releases any inline video, and the poster comes back.
        stopMedia()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also runs stopMedia, but after onPause has already done so this call does nothing,
        // because mediaType was reset to empty.
        stopMedia()
    }

    /**
     * This only acts after playMedia has run, which is the only place mediaType becomes "video".
     * The poster comes back, so a tap after resuming builds a new player.
     */
    private fun stopMedia() {
        if (mediaType == "video") {
            // stop then release frees the decoder and network resources. The released player is
            // never reused, because playMedia builds a new one.
            mSimpleExoPlayer.stop()
            mSimpleExoPlayer.release()
            mediaType = ""
            // Uses _rootView with safe calls, so it still works from onDestroy even if the view is
            // gone.
            _rootView?.findViewById<RelativeLayout>(R.id.videoPlayerRl)?.makeInVisible()
            _rootView?.findViewById<FrameLayout>(R.id.frameLayoutImage1)?.makeVisible()
            _rootView?.findViewById<ImageView>(R.id.playButton1)?.visibility = View.VISIBLE
        }
    }

    /**
     * Empty, though onCreateView still calls it on first inflation.
     */
    private fun init() {
    }

    /**
     * Empty, though onCreateView still calls it on first inflation, before the request is sent.
     */
    private fun initClickListener() {

    }
}
