package ctrip.base.ui.videoplayer.player;

/**
 * What a {@link CTVideoPlayer} tells its host; override the callbacks wanted.
 */
public class CTVideoPlayerEvent {

    /** The back button of the full-screen (embedded full-screen) window was pressed. */
    public void onEmbedWindowBackBtnClick() {
    }

    public void onClickToHorizontalScreen() {
    }

    public void onClickToVerticalScreen() {
    }

    /** The function-entry button (its text and schema url come from the model) was pressed. */
    public void onFunctionButtonClick() {
    }

    public void onTopRightCustomBtnClick() {
    }

    /** "embed" or "fullScreen". */
    public void onWindowModeChanged(String windowMode) {
    }

    /** One of the player's state names, e.g. "playing", "paused", "completed", "error". */
    public void onPlayerStateChanged(String state) {
    }

    /** The play/pause button was pressed; true when it starts playing. */
    public void onVideoPlayerPlayOrPauseClick(boolean play) {
    }

    /** Position and duration in ms. */
    public void onProgressChanged(long position, long total) {
    }
}
