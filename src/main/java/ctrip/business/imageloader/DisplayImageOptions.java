/*
 * Holds the display settings for CtripImageLoader and is filled through its Builder. Placeholders
 * can be a resource id or a drawable, and the getters resolve them against the view's Resources
 * when used. The loader reads the scale type, the three placeholders, both cache switches, the
 * bitmap config and the resize options.
 */
package ctrip.business.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** How an image is shown: placeholders, caching, scale type, size and rounding. */
public class DisplayImageOptions {
    private int imageResOnLoading;
    private int imageResForEmptyUri;
    private int imageResOnFail;
    private Drawable imageOnLoading;
    private Drawable imageForEmptyUri;
    private Drawable imageOnFail;
    /**
     * Defaults are both caches on, WebP on and ARGB_8888 bitmaps. The other flags start off and
     * the references start null.
     */
    private boolean cacheInMemory = true;
    private boolean cacheOnDisk = true;
    private boolean tapToRetryEnabled;
    private boolean staticImage;
    private boolean webpEnable = true;
    private int fadeDuration;
    private ImageView.ScaleType scaleType;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * When width and height are both above zero, the loader subsamples while decoding and caches
     * the result under its own key. Otherwise it decodes at full size.
     */
    private ImageResizeOptions imageResizeOptions;
    private RoundParams roundParams;

    public Drawable getImageOnLoading(android.content.res.Resources res) {
        // A nonzero resource id wins over a drawable. With neither set the result is null, and the
        // loader then sets a null drawable, which clears the view.
        return imageResOnLoading != 0 ? res.getDrawable(imageResOnLoading) : imageOnLoading;
    }

    public Drawable getImageForEmptyUri(android.content.res.Resources res) {
        return imageResForEmptyUri != 0 ? res.getDrawable(imageResForEmptyUri) : imageForEmptyUri;
    }

    public Drawable getImageOnFail(android.content.res.Resources res) {
        return imageResOnFail != 0 ? res.getDrawable(imageResOnFail) : imageOnFail;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public boolean isTapToRetryEnabled() {
        return tapToRetryEnabled;
    }

    /** options with the defaults: memory and disk cache, no placeholders */
    public static DisplayImageOptions createSimple() {
        return new Builder().build();
    }

    public boolean isWebpEnable() {
        return webpEnable;
    }

    public boolean isStaticImage() {
        return staticImage;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public ImageResizeOptions getImageResizeOptions() {
        return imageResizeOptions;
    }

    /**
     * Changes the options after build. The loader keys its memory cache by the resize size, so the
     * same options then look up a different entry.
     */
    public void setResizeOptions(ImageResizeOptions options) {
        this.imageResizeOptions = options;
    }

    public RoundParams getRoundParams() {
        return roundParams;
    }

    public static class Builder {
        private final DisplayImageOptions o = new DisplayImageOptions();

        public Builder showImageOnLoading(int resId) { o.imageResOnLoading = resId; return this; }

        /**
         * Setting a drawable clears the resource id so that the drawable is used. Setting an id
         * does not clear the drawable, but the id wins while it is nonzero.
         */
        public Builder showImageOnLoading(Drawable drawable) { o.imageOnLoading = drawable; o.imageResOnLoading = 0; return this; }

        public Builder showImageForEmptyUri(int resId) { o.imageResForEmptyUri = resId; return this; }

        public Builder showImageForEmptyUri(Drawable drawable) { o.imageForEmptyUri = drawable; o.imageResForEmptyUri = 0; return this; }

        public Builder showImageOnFail(int resId) { o.imageResOnFail = resId; return this; }

        public Builder showImageOnFail(Drawable drawable) { o.imageOnFail = drawable; o.imageResOnFail = 0; return this; }

        public Builder cacheInMemory(boolean cacheInMemory) { o.cacheInMemory = cacheInMemory; return this; }

        public Builder cacheOnDisk(boolean cacheOnDisk) { o.cacheOnDisk = cacheOnDisk; return this; }

        public Builder setTapToRetryEnabled(boolean enabled) { o.tapToRetryEnabled = enabled; return this; }

        public Builder setStaticImage(boolean staticImage) { o.staticImage = staticImage; return this; }

        public Builder setWebpEnable(boolean webpEnable) { o.webpEnable = webpEnable; return this; }

        public Builder setFadeDuration(int fadeDuration) { o.fadeDuration = fadeDuration; return this; }

        public Builder setScaleType(ImageView.ScaleType scaleType) { o.scaleType = scaleType; return this; }

        public Builder setBitmapConfig(Bitmap.Config config) { o.bitmapConfig = config; return this; }

        public Builder setImageResizeOptions(ImageResizeOptions options) { o.imageResizeOptions = options; return this; }

        public Builder setRoundParams(RoundParams roundParams) { o.roundParams = roundParams; return this; }

        /**
         * Returns the object the builder fills, not a copy. A setter called after build also
         * changes options already handed out, and a second build returns the same instance.
         */
        public DisplayImageOptions build() {
            return o;
        }
    }
}
