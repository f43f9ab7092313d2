/*
 * Callbacks for moving to another image group and for closing the gallery.
 */
package ctrip.common.view.gallery;

public interface GroupChangeListener {
	void onScrollToNextGroup(int newGroup, ImageItem imgItem,int position);
	void onCloseGallery(int groupId,ImageItem imgItem);
}
