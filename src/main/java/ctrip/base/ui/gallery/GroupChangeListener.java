package ctrip.base.ui.gallery;

/**
 * Paging callbacks of the gallery: a page of another group came into view, or the gallery closes.
 */
public interface GroupChangeListener {
    void onScrollToNextGroup(int listIndex, ImageItem item, int count);

    void onCloseGallery(int index, ImageItem item);
}
