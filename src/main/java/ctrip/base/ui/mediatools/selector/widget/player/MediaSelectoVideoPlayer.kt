/*
 * Plays a single video inside a frame layout that stacks a VideoView under a cover ImageView on a
 * black background. Playback is created lazily on the first play(). Once the VideoView reports it
 * is prepared, the captured MediaPlayer handles volume, seeking and pausing, and the cover is
 * hidden when the first frame renders. Public calls record a forced pause, a mute and a pending
 * seek position as fields, so they can be set before the player exists; these are re-applied on
 * prepare and on rendering start. A main-looper handler polls progress every 300 ms while playing,
 * and release() resets the player state.
 */
package ctrip.base.ui.mediatools.selector.widget.player

import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView

import ctrip.business.imageloader.CtripImageLoader
import ctrip.business.imageloader.DisplayImageOptions
import ctrip.foundation.FoundationContextHolder

class MediaSelectoVideoPlayer : FrameLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Set once createVideoPlayer has handed the URI to the VideoView; play() uses it to choose
     * between resuming and creating, and release() clears it.
     */
    private var mHasCallCreate: Boolean = false

    //是否已经开始渲染
    private var mHasRenderingStart: Boolean = false

    //是否已经释放
    private var mIsReleased: Boolean = false

    //是否是主动暂停播放视频
    private var mIsForcePause: Boolean = false

    //是否静音
    private var mIsForceMute: Boolean = false

    /**
     * Seek target saved while no MediaPlayer is captured; -1 means none, and onPreparedCallback
     * applies it once and then resets it.
     */
    private var mSeekWhenPreparedPosition: Int = -1

    private var mOnProgressChangedListener: OnProgressChangedListener? = null

    private var mOnPlayerStatusChangedListener: OnPlayerStatusChangedListener? = null

    // 播放视频所需参数
    private var mVideoPlayParams: MediaSelectoVideoPlayerParams? = null

    private var mVideoView: VideoView? = null

    private var mCoverView: ImageView? = null

    private var mMediaPlayer: MediaPlayer? = null

    /**
     * Each tick reposts itself after 300 ms, so after startTimer the listener keeps receiving
     * (position, duration) until stopTimer clears the queue.
     */
    private val mWorkHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                TIMER_DELAYED_WHAT -> {
                    mOnProgressChangedListener?.onProgressChanged(getCurrentPosition().toLong(), getDuration().toLong())
                    this.sendEmptyMessageDelayed(TIMER_DELAYED_WHAT, 300)
                }
            }
        }
    }

    companion object {
        const val TIMER_DELAYED_WHAT = 0x01
    }

    private fun init(context: Context) {
        mVideoView = VideoView(context)
        addView(mVideoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        mCoverView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        addView(mCoverView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        setBackgroundColor(Color.BLACK)
    }

    private fun createVideoPlayer() {
        // With a null or empty URL nothing is created and mHasCallCreate stays false, so a later
        // play() tries again.
        if (mVideoPlayParams?.videoUrl.isNullOrEmpty()) return
        try {
            mVideoView?.setVideoURI(Uri.parse(mVideoPlayParams?.videoUrl))
        } catch (e: Exception) {
            return
        }
        mHasCallCreate = true
        mIsReleased = false
        mHasRenderingStart = false
        mVideoView?.requestFocus()
        mVideoView?.setOnPreparedListener { onPreparedCallback(it) }
        // Returning true marks the error as handled, so the VideoView shows no error dialog.
        mVideoView?.setOnErrorListener { _, _, _ -> true }
        // Calling start on the VideoView before preparation only records the target state; the
        // timer still starts and reports zeros until mMediaPlayer is captured.
        if (!mIsForcePause) {
            callStartAction()
        }
    }

    private fun onPreparedCallback(mp: MediaPlayer?) {
        // A prepare that arrives after release() is ignored, so the stale player is never
        // captured.
        if (mIsReleased) {
            return
        }
        mMediaPlayer = mp
        // Mute and pause are applied again at the first rendered frame, since either may have
        // changed after prepare; the cover is hidden only once per creation.
        mp?.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                if (mIsReleased) {
                    stopTimer()
                } else {
                    callSetVolume(mIsForceMute)
                    if (mIsForcePause) {
                        pause()
                    }
                    if (!mHasRenderingStart) {
                        mHasRenderingStart = true
                        mCoverView?.visibility = GONE
                    }
                }
            }
            true
        }
        mMediaPlayer?.setOnCompletionListener {
            if (!mIsReleased) {
                keepScreenOn = false
                stopTimer()
                // Duration is passed as both position and total, so listeners see full progress at
                // the end.
                mOnProgressChangedListener?.onProgressChanged(getDuration().toLong(), getDuration().toLong())
                mOnPlayerStatusChangedListener?.onCompletion()
            }
        }
        callSetVolume(mIsForceMute)
        // Example: seekToPosition(5000) before preparation stores 5000, which is sought to here
        // and then reset to -1 so later prepares don't repeat it.
        if (mSeekWhenPreparedPosition >= 0) {
            callSeekTo(mSeekWhenPreparedPosition)
            mSeekWhenPreparedPosition = -1
        }
        if (mIsForcePause) {
            callPause()
        }
    }

    /**
     * Both getters return 0 before prepare or after release, so progress ticks report (0, 0) then.
     */
    private fun getDuration(): Int {
        return if (isPlayerEnable()) mVideoView?.duration ?: 0 else 0
    }

    private fun getCurrentPosition(): Int {
        return if (isPlayerEnable()) mVideoView?.currentPosition ?: 0 else 0
    }

    /**
     * 初始化参数
     */
    fun initParams(params: MediaSelectoVideoPlayerParams) {
        mVideoPlayParams = params
        displayCover()
    }

    /**
     * 设置-静音与否
     */
    fun setVolumeMute(isMute: Boolean) {
        mIsForceMute = isMute
        callSetVolume(isMute)
    }

    /**
     * 调用-是否静音
     * @param isMute
     */
    private fun callSetVolume(isMute: Boolean) {
        if (isPlayerEnable()) {
            try {
                // Muting also gives up audio focus, while unmuting sets the music stream, takes
                // transient focus and restores full volume.
                if (isMute) {
                    mMediaPlayer?.setVolume(0f, 0f)
                    cancelAudioFocus()
                } else {
                    mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    requestAudioFocus()
                    mMediaPlayer?.setVolume(1f, 1f)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 调用-开始视频播放
     */
    private fun callStart() {
        if (isPlayerEnable()) {
            callStartAction()
        }
    }

    /**
     * Unlike callStart this skips the readiness check, because createVideoPlayer calls it before
     * the player is prepared.
     */
    private fun callStartAction() {
        mVideoView!!.start()
        keepScreenOn = true
        startTimer()
    }

    /**
     * 调用-暂停视频播放
     */
    private fun callPause() {
        if (isPlayerEnable()) {
            mVideoView!!.pause()
        }
        // Screen-on and the timer are cleared even when the player is not yet usable.
        keepScreenOn = false
        stopTimer()
    }

    /**
     * 调用-跳转到指定进度
     */
    private fun callSeekTo(position: Int) {
        if (isPlayerEnable()) {
            try {
                // On API 26+ the seek uses SEEK_NEXT_SYNC, landing on the next sync frame at or
                // after position; older versions and any thrown error fall back to
                // VideoView.seekTo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mMediaPlayer?.seekTo((position).toLong(), MediaPlayer.SEEK_NEXT_SYNC)
                } else {
                    mVideoView?.seekTo(position.toInt())
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                mVideoView?.seekTo(position.toInt())
            }
        }
    }

    /**
     * 跳转到指定时间
     */
    fun seekToPosition(position: Long) {
        // Negative positions are ignored; the Long is truncated to Int.
        if (position >= 0) {
            if (isPlayerEnable()) {
                callSeekTo(position.toInt())
            } else {
                mSeekWhenPreparedPosition = position.toInt()
            }
        }
    }

    /**
     * 开始视频播放
     */
    fun play() {
        mIsForcePause = false
        // The first call creates the player, and later calls resume through callStart, which does
        // nothing until prepare has run.
        if (mHasCallCreate) {
            callStart()
        } else {
            createVideoPlayer()
        }
    }

    /**
     * 后台切前台
     */
    fun backendToFrontend(): Boolean {
        // Resumes and returns true only if a player was created and not released since; otherwise
        // returns false without touching state.
        return if (mHasCallCreate) {
            play()
            true
        } else {
            false
        }
    }

    /**
     * 暂停视频播放
     */
    fun pause() {
        mIsForcePause = true
        callPause()
    }

    /**
     * 释放播放器相关
     */
    fun release() {
        // Forced pause stays set, so the next play() must clear it; mIsReleased turns any pending
        // prepare, info or completion callbacks into no-ops.
        mIsForcePause = true
        mMediaPlayer = null
        mHasCallCreate = false
        mIsReleased = true
        keepScreenOn = false
        mHasRenderingStart = false
        stopTimer()
        cancelAudioFocus()
        mCoverView?.visibility = VISIBLE
        try {
            mVideoView!!.stopPlayback()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startTimer() {
        if (!mIsReleased) {
            // Pending ticks are removed first, so repeated starts never run two polling chains.
            mWorkHandler.removeMessages(TIMER_DELAYED_WHAT)
            mWorkHandler.sendEmptyMessageDelayed(
                TIMER_DELAYED_WHAT,
                0
            )
        }
    }

    private fun stopTimer() {
        // Clears every message and callback on this handler, not only timer ticks.
        mWorkHandler.removeCallbacksAndMessages(null)
    }

    private fun requestAudioFocus() {
        try {
            val am = FoundationContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The stream-type request passes a null listener, so focus changes from other apps are
            // not reported here.
            @Suppress("DEPRECATION")
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun cancelAudioFocus() {
        try {
            val am = FoundationContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            @Suppress("DEPRECATION")
            am.abandonAudioFocus(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun displayCover() {
        // The cover is shown again for the new params; the loader shows no image while loading, on
        // failure or for an empty URL.
        mCoverView?.visibility = VISIBLE
        val displayOptions = DisplayImageOptions.Builder()
            .setTapToRetryEnabled(false)
            .showImageOnFail(null)
            .showImageOnLoading(null)
            .showImageForEmptyUri(null)
        displayOptions.setStaticImage(true)
        CtripImageLoader.getInstance().displayImage(mVideoPlayParams?.coverImageUrl, mCoverView, displayOptions.build())
    }

    private fun isPlayerEnable(): Boolean {
        // The player counts as usable only between prepare and release.
        return !mIsReleased && mMediaPlayer != null
    }

    fun setOnPlayerStatusChangedListener(listener: OnPlayerStatusChangedListener) {
        this.mOnPlayerStatusChangedListener = listener
    }

    fun setOnProgressChangedListener(listener: OnProgressChangedListener) {
        this.mOnProgressChangedListener = listener
    }

}
