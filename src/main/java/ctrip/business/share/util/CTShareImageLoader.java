/*
 * Builds placeholder options for image loading in the share module and declares the types an image
 * loader exchanges with callers. Each factory method wraps one drawable in an ImageLoaderOptions.
 * The drawable is a flat light-gray or transparent ColorDrawable, or a resource placeholder.
 * Callback reports start, failure and completion for a URI bound to an ImageView, and completion
 * carries the loaded Drawable and an ImageInfo with size and GIF duration.
 */
package ctrip.business.share.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import ctrip.business.share.R;
import ctrip.foundation.FoundationContextHolder;

public class CTShareImageLoader {

    public static ImageLoaderOptions getDefaultImageLoaderOptions(){
        ColorDrawable drawable = new ColorDrawable(Color.parseColor("#EEEEEE"));
        return new ImageLoaderOptions(drawable);
    }

    public static ImageLoaderOptions getPromoImageLoaderOptions(){
        ColorDrawable drawable = new ColorDrawable(Color.parseColor("#E9E9E9"));
        return new ImageLoaderOptions(drawable);
    }

    public static ImageLoaderOptions getTransparentDefaultImageLoaderOptions(){
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        return new ImageLoaderOptions(drawable);
    }

    /**
     * If the context or resource lookup throws, the exception is swallowed and the returned
     * options carry a null default drawable instead.
     */
    public static ImageLoaderOptions getIMListImageLoaderOptions(){
        Drawable drawable = null;
        try {
            drawable = FoundationContextHolder.getContext().getResources().getDrawable(R.drawable.ico_share_sdk_head_placeholder);
        }catch (Exception e){

        }
        return new ImageLoaderOptions(drawable);
    }

    public static class ImageLoaderOptions {
        public Drawable defaultDrawable;
        public ImageLoaderOptions(Drawable drawable){
            this.defaultDrawable = drawable;
        }
    }

    public static class ImageInfo {
        public int width;
        public int height;
        public int gifDurationMs;
    }

    public interface Callback {
        void onLoadingStarted(String uri, ImageView view);

        void onLoadingFailed(String uri, ImageView view, Throwable throwable);

        void onLoadingComplete(String uri, ImageView view, Drawable resource, ImageInfo info);
    }
}
