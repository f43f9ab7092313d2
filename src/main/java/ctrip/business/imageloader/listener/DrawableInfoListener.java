package ctrip.business.imageloader.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import ctrip.business.imageloader.view.CtripImageInfo;

/** Stages of displaying an image, with its decoded size on success (a drawable listener that also takes the size). */
public interface DrawableInfoListener extends DrawableLoadListener {
    void onLoadingStarted(String imageUri, ImageView view);

    void onLoadingComplete(String imageUri, ImageView view, Drawable drawable, CtripImageInfo ctripImageInfo);

    void onLoadingFailed(String imageUri, ImageView view, Throwable failReason);
}
