package ctrip.business.pic.album.ui;

import android.view.View;

import java.util.ArrayList;

import ctrip.business.pic.album.model.ImageInfo;

/**
 * What the preview page asks of the list it was opened from: the images and the start position,
 * the selection bar view, and what to do on show, dismiss, item click, reload and paging.
 */
public interface PicPreViewListener {
    ArrayList<ImageInfo> getImages();

    int getImageCount();

    int getImagePosition();

    View getSelectView();

    String getAlbumName();

    boolean isSupportCreationTemplate();

    void onShowing();

    void onDismiss();

    void itemClick(int position);

    void reloadListItemImage(int position);

    void onLoadMore();
}
