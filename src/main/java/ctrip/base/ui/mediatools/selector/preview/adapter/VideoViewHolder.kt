/*
 * Drives one video preview page, which has a player, a centre play button and a bottom bar with a
 * play icon, a seek bar and times. bindData loads a video only when the path changes, resets the
 * controls and wires player callbacks that move the seek bar. The player view, the centre button
 * and the bar's play area all toggle through play and pause, which keep isPlayingState and the
 * icons in step. The adapter calls onStop and onResume for the page lifecycle, and release when
 * the page leaves; release clears itemData so the next bind loads again.
 */
package ctrip.base.ui.mediatools.selector.preview.adapter

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import ctrip.android.ctmediatools.R
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorVideoInfo
import ctrip.base.ui.mediatools.selector.widget.player.MediaSelectoVideoPlayer
import ctrip.base.ui.mediatools.selector.widget.player.MediaSelectoVideoPlayerParams
import ctrip.base.ui.mediatools.selector.widget.player.OnPlayerStatusChangedListener
import ctrip.base.ui.mediatools.selector.widget.player.OnProgressChangedListener
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil
import ctrip.base.ui.mediatools.util.isVisibility
import ctrip.base.ui.mediatools.util.setHidden
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil
import ctrip.base.ui.videoplayer.player.view.CTVideoPlayerSeekbarView

class VideoViewHolder(val view: View, globalState: PreviewAdapter.GlobalState) : BaseViewHolder(view) {
    private var itemData: CTMediaSelectorVideoInfo? = null
    /**
     * The seek bar runs from 0 to 100, so its progress is a percentage of the duration.
     */
    private val MAX_PROGRESS: Int = 100
    /**
     * 播放器
     */
    private val player: MediaSelectoVideoPlayer = view.findViewById(R.id.common_media_tools_preview_video)
    private val playerBtn: View = view.findViewById(R.id.common_media_tools_preview_video_btn)
    private val controlView: View = view.findViewById(R.id.common_media_tools_preview_bottom)

    /**
     * 控制器
     */
    private val controlPlayer: View = view.findViewById(R.id.common_media_tools_play_container)
    private val controlPlayerIcon: ImageView = view.findViewById(R.id.common_media_tools_play_iv)
    private val controlSeekbarView: CTVideoPlayerSeekbarView = view.findViewById(R.id.common_media_tools_video_seekBar)
    private val controlCurrTime: TextView = view.findViewById(R.id.common_media_tools_video_curr_time_tv)
    private val controlTotalTime: TextView = view.findViewById(R.id.common_media_tools_video_total_time_tv)

    /**
     * 记录当前播放状态
     */
    private var lastPlayPosition = -1L
    /**
     * Records whether play or pause was last requested; controlPlay uses it to choose which one to
     * call.
     */
    private var isPlayingState = false
    /**
     * True while the user drags, so player progress callbacks do not move the thumb under the
     * finger.
     */
    private var isStartTrackingTouchState = false
    private var mGlobalState: PreviewAdapter.GlobalState = globalState


    init {
        controlSeekbarView.max = MAX_PROGRESS
        controlSeekbarView.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isStartTrackingTouchState = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isStartTrackingTouchState = false
                // 滑动结束后跳转到指定位置
                itemData?.let { info ->
                    seekBar?.let { bar ->
                        val targetPlayPosition = (info.duration * bar.progress) / MAX_PROGRESS
                        // Turns the percentage back into time: a duration of 60000 ms at progress
                        // 25 gives 15000 ms. Playback then starts whether or not it was playing
                        // before the drag.
                        seekToPosition(targetPlayPosition)
                        play()
                    }
                }
            }
        })
        controlPlayer.setOnClickListener {
            controlPlay()
        }
        player?.setOnClickListener {
            controlPlay()
        }
        playerBtn.setOnClickListener {
            controlPlay()
        }
    }


    private fun controlPlay() {
        if (isPlayingState) {
            pause()
        } else {
            play()
        }
    }

    override fun bindData(item: CTMediaSelectorMediaInfo?, isMute: Boolean) {
        // Skips rebinding when the path is the same reference as the bound one, so a page that was
        // not released keeps its player; when both paths are null it also returns.
        if (itemData?.originalFilePath === item?.originalFilePath) {
            return
        }

        // Image items leave this holder unchanged.
        if (item !is CTMediaSelectorVideoInfo) {
            return
        }

        reset()

        itemData = item

        val params = MediaSelectoVideoPlayerParams().apply {
            videoUrl = item.originalFilePath
            coverImageUrl = CTMediaToolsUtil.getLocalImgUrl(item.originalFilePath)
        }

        controlTotalTime.text = CTVideoPlayerUtil.formatTime(item.duration)
        // 播放按钮可见时才初始化播放器
        if (playerBtn.isVisibility) {
            player.initParams(params)
            setMute(mGlobalState.isMute)
            player.setOnProgressChangedListener(object : OnProgressChangedListener {
                override fun onProgressChanged(currentTime: Long, totalTime: Long) {
                    //拖动进度条时 不根据播放器回调刷新控制器中的进度
                    if (isStartTrackingTouchState) return

                    // Keeps the percentage division away from a zero or unknown total.
                    if (totalTime <= 0) {
                        return
                    }

                    lastPlayPosition = currentTime
                    controlTotalTime.text = CTVideoPlayerUtil.formatTime(totalTime)
                    controlCurrTime.text = CTVideoPlayerUtil.formatTime(currentTime)
                    // For example, 30000 ms of 120000 ms gives progress 25.
                    controlSeekbarView.progress = (100 * currentTime / totalTime).toInt()
                }
            })
            player.setOnPlayerStatusChangedListener(object : OnPlayerStatusChangedListener {
                override fun onCompletion() {
                    // At the end the page shows the paused state and the resume point goes back to
                    // the start, so a later onResume seeks to 500 ms.
                    pause()
                    lastPlayPosition = 0L
                }
            })
        }
    }

    fun setMute(isMute: Boolean){
        player.setVolumeMute(isMute)
    }

    private fun reset() {
        // Returns the controls to a stopped, zero-time look; the player itself is left alone, and
        // release is what frees it.
        controlPlayerIcon.setImageResource(R.drawable.common_i_videoplayer_pausing)

        controlSeekbarView.progress = 0
        controlSeekbarView.secondaryProgress = 0
        controlCurrTime.text = CTVideoPlayerUtil.formatTime(0)
        controlTotalTime.text = CTVideoPlayerUtil.formatTime(0)

        isPlayingState = false
        lastPlayPosition = -1L
    }


    fun onResume() {
        // 恢复播放状态
        isPlayingState = player.backendToFrontend()

        // 跳转到上一次播放位置，往后500毫秒
        if (lastPlayPosition >= 0) {
            // A value of -1 means no progress was recorded since the last bind or release, so no
            // seek happens. Stopping at 8000 ms resumes at 8500 ms. isPlayingState comes from the
            // player's backendToFrontend result.
            player.seekToPosition(lastPlayPosition + 500)
        }

        // 恢复静音状态
        player.setVolumeMute(mGlobalState.isMute)
        onPlayStateChanged()
    }

    fun onStop() {
        pause()
    }

    fun play() {
        // Mute is set again on every play, so a change to the shared flag made while another page
        // was current takes effect here.
        setMute(mGlobalState.isMute)
        player.play()
        isPlayingState = true
        onPlayStateChanged()
    }

    fun pause() {
        player.pause()
        isPlayingState = false
        onPlayStateChanged()
    }

    fun seekToPosition(position: Long) {
        player.seekToPosition(position)
    }

    /**
     * The state is cleared before the icons are refreshed, so the page shows as paused. Clearing
     * itemData makes the next bindData with a non-null path load the player again.
     */
    override fun release() {
        reset()
        isPlayingState = false
        onPlayStateChanged()
        player.release()
        itemData = null
        lastPlayPosition = -1L
    }

    private fun onPlayStateChanged() {
        // The centre button is hidden while playing and shown while paused; bindData sets up the
        // player only when this button is visible.
        playerBtn.setHidden(isPlayingState)
        controlPlayerIcon.setImageResource(
            if (isPlayingState) R.drawable.common_i_videoplayer_playing else R.drawable.common_i_videoplayer_pausing
        )
    }
}
