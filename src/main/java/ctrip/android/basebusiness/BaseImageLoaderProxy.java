package ctrip.android.basebusiness;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 图片加载代理类
 */
public class BaseImageLoaderProxy implements BaseImageLoader{
    /**
     * Set by init(); every load call throws IllegalStateException until then.
     */
    private BaseImageLoader mImageLoader;

    /**
     * The holder class is initialized the first time getInstance() reads it, so the instance is
     * created lazily and only once per class loader.
     */
    private static class Holder {
        private static final BaseImageLoaderProxy instance = new BaseImageLoaderProxy();
    }

    private BaseImageLoaderProxy() {
    }

    public static BaseImageLoaderProxy getInstance() {
        return Holder.instance;
    }

    @Override
    public void loadBitmap(String uri, ImageLoadListener listener) {
        // Fails with a clear message instead of a NullPointerException when init() has not run.
        checkImageLoaderProxy();
        mImageLoader.loadBitmap(uri,listener);
    }

    @Override
    public Bitmap loadBitmapSync(String uri) {
        checkImageLoaderProxy();
        return  mImageLoader.loadBitmapSync(uri);
    }

    private void checkImageLoaderProxy() {
        if (mImageLoader == null) {
            throw new IllegalStateException("BaseUIImageLoaderProxy must init before use it");
        }
    }

    /**
     * Can be called again to replace the delegate. Passing null makes later load calls throw
     * again.
     */
    public void init(BaseImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public  interface ImageLoadListener {
        /**
         * Is called when image loading task was started
         *
         * @param imageUri Image URI
         * @param view     View for image
         */
        void onLoadingStarted(String imageUri, ImageView view);

        /**
         * Is called when an image is loaded successfully (and displayed in view if view is specified).
         *
         * @param imageUri     Image URI
         * @param view         View for image (Can be null)
         * @param bitmap       Decoded bitmap
         */
        void onLoadingComplete(String imageUri, ImageView view, Bitmap bitmap);

        /**
         * Is called when an error was occurred during loading task. Detail info should be located in {@linkplain Throwable exception}
         */
        void onLoadingFailed(String imageUri, ImageView view, Throwable throwable);

    }

    /**
     * Same callback sequence as ImageLoadListener, but the result is delivered as a Drawable
     * instead of a Bitmap.
     */
    public interface DrawableLoadListener {
        /**
         * Is called when image loading task was started
         *
         * @param imageUri Image URI
         * @param view     View for image
         */
        void onLoadingStarted(String imageUri, ImageView view);

        /**
         * Is called when an image is loaded successfully (and displayed in view if view is specified).
         *
         * @param imageUri     Image URI
         * @param view         View for image (Can be null)
         * @param drawable       Decoded drawable
         */
        void onLoadingComplete(String imageUri, ImageView view, Drawable drawable);

        /**
         * Is called when an error was occurred during loading task. Detail info should be located in {@linkplain Throwable exception}
         */
        void onLoadingFailed(String imageUri, ImageView view, Throwable throwable);
    }

}
