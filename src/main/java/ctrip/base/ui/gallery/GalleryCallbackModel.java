package ctrip.base.ui.gallery;

/**
 * The item and its index handed to the gallery's click listeners.
 */
public class GalleryCallbackModel {
    public ImageItem imageItem;
    public int currentIndex;
}
