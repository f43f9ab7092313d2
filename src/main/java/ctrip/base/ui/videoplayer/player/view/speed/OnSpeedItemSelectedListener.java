package ctrip.base.ui.videoplayer.player.view.speed;

/**
 * Told the rate picked in the speed menu.
 */
public interface OnSpeedItemSelectedListener {
    void onItemSelected(float speed);
}
