package ctrip.business.imageloader.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Stages of displaying an image as a drawable. */
public interface DrawableLoadListener {
    void onLoadingStarted(String imageUri, ImageView view);

    void onLoadingComplete(String imageUri, ImageView view, Drawable drawable);

    void onLoadingFailed(String imageUri, ImageView view, Throwable failReason);
}
