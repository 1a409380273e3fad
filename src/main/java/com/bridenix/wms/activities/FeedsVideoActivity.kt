/*
 * Plays one video, full screen, from a URL passed in the launching intent, with a close button
 * that finishes the screen. The lifecycle drives playback: onResume calls playMedia, which builds
 * a new player, binds it to the PlayerView and starts it, and onPause and onDestroy call stopMedia
 * to stop and release it. A listener shows the loading spinner only while the player is buffering
 * and shows player errors as a toast. The player fields are lateinit and set only in playMedia, so
 * stopMedia relies on onResume having run first.
 */
package com.bridenix.wms.activities

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bridenix.wms.R
import com.bridenix.wms.util.CommonMethods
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

class FeedsVideoActivity : AppCompatActivity() {

    /**
     * Holds the "video_url" extra read in onCreate, and stays empty until then; playMedia parses
     * it into the Uri it plays.
     */
    var videoUrl: String = ""
    private var mLoopingMediaSource: LoopingMediaSource? = null
    /**
     * Assigned only in playMedia; reading it before the first onResume throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSimpleExoPlayer: SimpleExoPlayer
    lateinit var mAdaptiveTrackSelectionFactory: AdaptiveTrackSelection.Factory
    lateinit var mTrackSelector: TrackSelector
    lateinit var mLoadControl: LoadControl
    lateinit var mBandwidthMeter: DefaultBandwidthMeter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feeds_video)

        CommonMethods.statusTransparent(this)

        if (intent != null) {
            // The !! throws if the launching intent has no "video_url" extra, so every caller must
            // supply it.
            videoUrl = intent.getStringExtra("video_url")!!
        }

        findViewById<ImageView>(R.id.closeVideo).setOnClickListener {
            finish()
        }
    }

    /**
     * Builds a whole new player on each call, because onResume follows every onPause and the
     * previous player was released there. No playback position is kept between calls, so after a
     * pause the video starts again from the beginning.
     */
    private fun playMedia() {

        mBandwidthMeter = DefaultBandwidthMeter()
        mAdaptiveTrackSelectionFactory = AdaptiveTrackSelection.Factory()

        mTrackSelector = DefaultTrackSelector(mAdaptiveTrackSelectionFactory)
        mLoadControl = DefaultLoadControl()

        mSimpleExoPlayer = SimpleExoPlayer.Builder(this).setTrackSelector(mTrackSelector).setLoadControl(mLoadControl).build()

        val mPlayerView = findViewById<PlayerView>(R.id.videoPlayer)
        mPlayerView.setPlayer(mSimpleExoPlayer)

        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "com.exoplayerdemo"), bandwidthMeter)
        val extractorsFactory = DefaultExtractorsFactory()
        // ProgressiveMediaSource reads the URL as a single media file, using the extractors to
        // detect its container format.
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)))

        mLoopingMediaSource = LoopingMediaSource(mediaSource)

        mSimpleExoPlayer.prepare(mediaSource)
        // With playWhenReady true, playback starts by itself as soon as enough data is buffered.
        mSimpleExoPlayer.playWhenReady = true

        mSimpleExoPlayer.addListener(object : Player.EventListener {

            override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            }

            override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
            }

            override fun onLoadingChanged(isLoading: Boolean) {
            }

            // The spinner is visible only in STATE_BUFFERING; idle, ready and ended all hide it.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_BUFFERING) {
                    findViewById<ProgressBar>(R.id.amPrgbrLoading).visibility = View.VISIBLE
                } else {
                    findViewById<ProgressBar>(R.id.amPrgbrLoading).visibility = View.GONE
                }
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            }

            override fun onSeekProcessed() {
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            }

            // Only shows the error message as a short toast; the player is not prepared again, so
            // playback stays stopped.
            override fun onPlayerError(error: ExoPlaybackException) {
                Toast.makeText(this@FeedsVideoActivity, error.message, Toast.LENGTH_SHORT).show()
            }

            fun onPositionDiscontinuity() {
            }

            override fun onPositionDiscontinuity(reason: Int) {
            }

            fun onTimelineChanged(timeline: Timeline?, manifest: Any?) {
            }

        })
    }

    /**
     * Releases the player whenever the screen leaves the foreground; onResume builds the next one.
     */
    override fun onPause() {
        super.onPause()
        stopMedia()
    }

    override fun onResume() {
        super.onResume()
        playMedia()
    }

    /**
     * Runs after onPause, so it stops and releases the same player instance a second time.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopMedia()
    }

    /**
     * Stops first, then releases; a released player cannot be used again, which is why playMedia
     * always builds a fresh one.
     */
    private fun stopMedia() {
        mSimpleExoPlayer.stop()
        mSimpleExoPlayer.release()
    }
}
