package ctrip.business.imageloader.listener;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Stages of loading an image as a bitmap. */
public interface ImageLoadListener {
    void onLoadingStarted(String imageUri, ImageView view);

    void onLoadingComplete(String imageUri, ImageView view, Bitmap bitmap);

    void onLoadingFailed(String imageUri, ImageView view, Throwable failReason);
}
