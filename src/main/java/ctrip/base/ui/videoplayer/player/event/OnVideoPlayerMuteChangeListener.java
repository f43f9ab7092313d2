package ctrip.base.ui.videoplayer.player.event;

/**
 * Told when a player's sound is switched on or off.
 */
public interface OnVideoPlayerMuteChangeListener {
    void onMuteChanged(boolean isMute);
}
