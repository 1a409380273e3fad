/*
 * Plays one YouTube video full screen, taking its ID from the "videoId" intent extra. The player
 * view is registered as a lifecycle observer so it follows the activity's lifecycle, and the video
 * is loaded once the player reports it is ready.
 */
package com.bridenix.wms.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bridenix.wms.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class TestingActivity : AppCompatActivity() {
    var videoId :String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_testing)
        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.youtube_player_view)
        // Lets the player view react to this activity's lifecycle events without manual
        // forwarding.
        lifecycle.addObserver(youTubePlayerView)
        youTubePlayerView.enterFullScreen()

        youTubePlayerView.isFullScreen()
        if(intent != null){
            // The "videoId" extra must be present, because getStringExtra returns null otherwise
            // and !! then throws.
            videoId = intent.getStringExtra("videoId")!!
        }
         youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                 // The 0f argument starts playback at the beginning of the video.
                 youTubePlayer.loadVideo(videoId, 0f)
            }
         })
    }
}
