package ctrip.base.ui.videoplayer.player.view.speed;

/**
 * One playback rate of the speed menu.
 */
public class SpeedItem {
    public float speed;

    public SpeedItem(float speed) {
        this.speed = speed;
    }
}
