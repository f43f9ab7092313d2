package ctrip.base.ui.videoeditor.interfaces;

/**
 * Receives the frames taken from a video, its duration and the width of one frame.
 */
public interface ShootVideoCallback<T, D> {
    void onSingleCallback(T data, D duration, int thumbWidth);
}
