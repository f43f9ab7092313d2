package ctrip.android.basebusiness;

import android.graphics.Bitmap;

/** Loads images for the base UI; the app hands its image loader in through BaseImageLoaderProxy.init. */
public interface BaseImageLoader {
    void loadBitmap(String uri, BaseImageLoaderProxy.ImageLoadListener listener);

    Bitmap loadBitmapSync(String uri);
}
