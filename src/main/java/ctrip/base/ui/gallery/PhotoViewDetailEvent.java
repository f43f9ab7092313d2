package ctrip.base.ui.gallery;

/**
 * Caller's callback of a photo detail page, told once when the page closes.
 */
public interface PhotoViewDetailEvent {
    void onClose();
}
