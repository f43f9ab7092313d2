package ctrip.base.ui.videoplayer.player.event;

/**
 * Told when the user switches the player's sound on or off.
 */
public class CTVideoPlayerMuteClickEvent {
    public void onChanged(boolean isMute) {
    }
}
