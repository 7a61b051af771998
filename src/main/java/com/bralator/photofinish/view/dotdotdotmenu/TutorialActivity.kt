package com.bralator.photofinish.view.dotdotdotmenu

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core3.ClickDispatcher
import camera.CameraActivity
import com.bralator.photofinish.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The tutorial videos: a list of them, and a player for the picked one. The extra
 * "videoToWatchId" opens that video at once.
 */
class TutorialActivity : CameraActivity() {
    /** A tutorial: its title, description and preview picture, and its video in each language. */
    class TutorialVideo(
        @JvmField val titleRes: Int,
        @JvmField val descriptionRes: Int,
        @JvmField val previewRes: Int,
        private val videoIds: Map<String, String>
    ) {
        /** The video in the device's language, else the English one. */
        fun getVideoId(): String = videoIds[Locale.getDefault().language] ?: videoIds.getValue("en")
    }

    @JvmField
    var layoutInitialLoading: View? = null

    @JvmField
    var youTubePlayerLayout: View? = null

    @JvmField
    var youTubePlayer: YouTubePlayer? = null

    /** What to play once the player is ready. */
    @JvmField
    var pendingAction: Runnable? = null

    @JvmField
    var selectedVideo: TutorialVideo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        layoutInitialLoading = findViewById(R.id.layoutInitialLoading)
        youTubePlayerLayout = findViewById(R.id.youTubePlayerLayout)
        findViewById<RecyclerView>(R.id.tutorialList).apply {
            layoutManager = LinearLayoutManager(this@TutorialActivity)
            adapter = TutorialAdapter(this@TutorialActivity, TutorialList.tutorials) { play(it) }
        }
        val playerView = findViewById<YouTubePlayerView>(R.id.youTubePlayerView)
        lifecycle.addObserver(playerView)
        val isReady = Ref.BooleanRef()
        playerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                PlayerReadyAction(isReady, youTubePlayer, this@TutorialActivity).invoke()
                findViewById<Button>(R.id.buttonPlay).setOnClickListener(ClickDispatcher(7, findViewById<Button>(R.id.buttonPlay), youTubePlayer))
            }
        })
        val videoToWatchId = intent.getStringExtra("videoToWatchId")
        TutorialList.tutorials.firstOrNull { it.getVideoId() == videoToWatchId }?.let { play(it) }
    }

    /** Loads the video into the player, or once the player is ready. */
    fun play(video: TutorialVideo) {
        selectedVideo = video
        val load = Runnable { youTubePlayer!!.loadVideo(video.getVideoId(), 0f) }
        if (youTubePlayer == null) {
            pendingAction = load
        } else {
            youTubePlayerLayout!!.visibility = View.VISIBLE
            load.run()
        }
    }
}
