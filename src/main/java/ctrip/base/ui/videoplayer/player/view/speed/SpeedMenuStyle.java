package ctrip.base.ui.videoplayer.player.view.speed;

/**
 * Where the speed menu slides in from: the bottom (vertical player) or the right.
 */
public enum SpeedMenuStyle {
    BOTTOM_ENTER,
    RIGHT_ENTER
}
