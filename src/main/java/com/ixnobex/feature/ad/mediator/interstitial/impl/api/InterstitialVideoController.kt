/*
 * Provides the control layer for an interstitial video ad. It inflates a layout with a progress
 * bar and a mute button, gives mediaPlayerCore the URL and a listener, creates the player and
 * attaches itself as the controller view. Player events become Callback calls for success,
 * failure, completion, percent progress and clicks. Playback starts only when startPlay is called.
 * onDestroy detaches and destroys the player, while destroy only stops the progress loop through
 * isDestory.
 */
package com.ixnobex.feature.ad.mediator.interstitial.impl.api

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.ixnobex.feature.ad.sdk.R
import com.ixnobex.library.player.MediaPlayerCore
import app.player2.PlayerListener
import app.video.util.PlayerUtils
import player.controller.ControllerListener
import player.controller.PlayerController
import player.controller.PlayerMarker
import player.format.PlayerStats
import com.ixnobex.library.encrypt.EncryptIndex
import com.media.kit.player.subtitle.TimedTextSource

/**
 * Construction has side effects: the init block creates the player and registers this controller,
 * so a new instance is ready for startPlay.
 */
class InterstitialVideoController(context: Context, videoUrl: String, val mediaPlayerCore: MediaPlayerCore, val callback: Callback) : PlayerController {

    private val layout: View = LayoutInflater.from(context).inflate(R.layout.layout_interstitial_video_control, null, false)
    /**
     * Set by destroy and checked first in updateProgress, so the 150 ms polling chain stops on its
     * next tick.
     */
    private var isDestory = false
    private val progressBar: ProgressBar
    private val btnMute: ImageView

    init {
        layout.setOnClickListener {
            callback.onVideoClick()
        }
        progressBar = layout.findViewById<ProgressBar>(R.id.progress_bar)!!
        //精度保持一位：千分比
        progressBar.max = 1000
        // Local state shared by the mute button and onPrepared. It starts muted, and onPrepared
        // applies it again so the player matches the button icon.
        var mute = true
        btnMute = layout.findViewById<ImageView>(R.id.iv_mute)!!
        btnMute.setOnClickListener {
            mute = !mute
            mediaPlayerCore.setMute(mute)
            val res = if (mute) {
                R.drawable.player_mute
            } else {
                R.drawable.player_unmute
            }
            btnMute.setImageResource(res)
        }

        val callback = object : PlayerListener {

            override fun onSurfaceChanged() {}

            override fun onSeekComplete() {}

            override fun onVideoSizeChanged(width: Int, height: Int) {}

            override fun onBufferingUpdate(percent: Int) {
                log("onBufferingUpdate")
            }

            override fun onPrepared(position: Int) {
                log("onPrepared")
                mediaPlayerCore.setMute(mute)
            }

            override fun onCompletion() {
                log("onCompletion")
                // 循环播放
                mediaPlayerCore.rePlay()
                // Completion is reported each time the player finishes, even though playback is
                // restarted just above.
                this@InterstitialVideoController.callback.onVideoPlayComplete()
            }

            override fun onPlayerPause() {
                log("onPlayerPause")
            }

            override fun onVM3U8Info(width: Int, height: Int) {
                log("onVM3U8Info")
            }

            override fun onError(what: Int, extra: Int, msg: String): Boolean {
                // extra and msg are folded into the message text, for example what 1 with extra -5
                // and msg "timeout" gives "code: -5 msg:timeout".
                this@InterstitialVideoController.callback.onVideoPlayFail(what, "code: $extra msg:$msg")
                return false
            }

            override fun onPlayerPlay() {
                log("onPlayerPlay")
                // Each onPlayerPlay starts another updateProgress chain, because updateProgress
                // reschedules itself.
                updateProgress()
            }

            override fun onRenderedFirstFrame() {
                log("onRenderedFirstFrame")
                this@InterstitialVideoController.callback.onVideoPlaySuccess()
            }

            override fun onMediaInfoBufferingStart() {}
            override fun onMediaInfoBufferingEnd() {}
            override fun onSeekTo(position: Int, duration: Int) {}
            override fun isVid(): Boolean = false
            override fun isApolloInstall(): Boolean = false
            override fun onTimeUpdate(position: Int) {}
            override fun onStop() {}
            override fun onIndexReady(encryptIndex: EncryptIndex?) {}
            override fun onMessage(isError: Boolean, msg: String?) {}
            override fun onInfoChanged(isDecoder: Boolean, info: PlayerStats?) {}
            override fun onPositionChanged(position: Long) {}
        }
        // Order matters: the URL and the listener are set before the player is created, and the
        // controller view is added last.
        mediaPlayerCore.setMediaUrl(arrayOf(videoUrl))
        mediaPlayerCore.setMediaPlayerCallback(callback)
        mediaPlayerCore.createPlayer(PlayerUtils.TYPE_EXO, 1)
        mediaPlayerCore.addControllerView(this)
    }

    private fun updateProgress() {
        if (isDestory) {
            return
        }
        log("updateProgress")
        val curPos = mediaPlayerCore.getCurrentPosition().toDouble()
        val total = mediaPlayerCore.getDuration().toDouble()
        // Progress is in thousandths. At 4,500 ms of 30,000 ms this gives 150.0, so the bar shows
        // 150 of 1000 and the callback receives 15 percent.
        val currentProgress = curPos * 1000f / total
        progressBar.progress = currentProgress.toInt()
        callback.onVideoPlayPercent((currentProgress / 10f).toInt())
        // Reschedules itself on the progress bar's handler every 150 ms until destroy sets
        // isDestory.
        progressBar.postDelayed({
            updateProgress()
        }, 150)
    }

    override fun initState() {

    }

    override fun preparedStatus() {

    }

    override fun prepareState() {
    }

    override fun replayState() {
    }

    override fun playingState() {
        log("playingState")
    }

    override fun pauseState() {
    }

    override fun completeState() {
    }

    override fun playErrorState() {
    }

    override fun renderedFirstFrame() {
    }

    override fun addTimedTextSource(source: TimedTextSource?) {}

    override fun getControllerId(): Int = 0

    /**
     * Returns the inflated layout, which mediaPlayerCore receives through addControllerView in
     * init.
     */
    override fun getView(): View = layout

    override fun initView() {
    }

    fun setControllerCallback(marker: PlayerMarker?) {
    }

    override fun onMediaInfoBufferingStart() {

    }

    override fun onMediaInfoBufferingEnd() {

    }

    override fun onBufferingUpdate(percent: Int) {
    }

    override fun reset() {
    }

    override fun destroy() {
        // Only stops the progress loop. Releasing the player is done by onDestroy.
        isDestory = true
    }

    override fun setControllerListener(callback: ControllerListener?) {
    }

    fun startPlay() {
        log("video: start play")
        // Starts playback from position 0.
        mediaPlayerCore.play(0)
    }

    fun onDestroy() {
        log("video: on destroy")
        // The view is removed and the listener cleared before the player is destroyed.
        mediaPlayerCore.removeControllerView()
        mediaPlayerCore.setMediaPlayerCallback(null)
        mediaPlayerCore.destroy()
    }

    private fun log(msg: String) {
        Log.d("ad-video-control", msg)
    }

    /**
     * Events reported to the ad's owner. onVideoPlayPercent receives the thousandths progress
     * divided by ten.
     */
    interface Callback {
        fun onVideoPlaySuccess()
        fun onVideoPlayFail(code: Int, msg: String)
        fun onVideoPlayComplete()
        fun onVideoPlayPercent(percent: Int)
        fun onVideoClick()
    }
}
