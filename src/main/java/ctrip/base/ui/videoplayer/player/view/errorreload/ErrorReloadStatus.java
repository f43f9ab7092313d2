package ctrip.base.ui.videoplayer.player.view.errorreload;

/**
 * Why the reload view shows: a playback error or no network.
 */
public enum ErrorReloadStatus {
    ERROR,
    NO_NET
}
