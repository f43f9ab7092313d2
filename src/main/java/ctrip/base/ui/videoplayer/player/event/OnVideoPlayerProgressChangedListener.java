package ctrip.base.ui.videoplayer.player.event;

/**
 * Playback progress (ms): the position, the duration and how far the video is buffered.
 */
public interface OnVideoPlayerProgressChangedListener {
    void onProgressChanged(long current, long total, long bufferedDuration);
}
