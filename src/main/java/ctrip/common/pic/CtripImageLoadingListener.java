/*
 * Image-load callback that shows a placeholder while loading and on failure. It clears the URL
 * from the loader's caches when a load fails or completes without an image. Otherwise it shows the
 * view with a configurable scale type.
 */
package ctrip.common.pic;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.listener.DrawableInfoListener;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.business.imageloader.view.CtripImageInfo;
import ctrip.common.R;
import ctrip.foundation.util.StringUtil;

public class CtripImageLoadingListener implements DrawableLoadListener, DrawableInfoListener {

    /**
     * Sentinel meaning that no custom placeholder was set; hasLoadingImg compares against it.
     */
    public static int RES_EMPTY_IMAGE = -1;

    protected ScaleType mScaleType = ScaleType.CENTER_CROP;

    /**
     * Placeholder used for loading and failure; while it equals the sentinel, common_pic_loading_s
     * is shown instead.
     */
    protected int mDefStateRes = RES_EMPTY_IMAGE;

    @Override
    public void onLoadingStarted(String requestUrl, ImageView imageView) {
        if (null == imageView) {
            return;
        }
        // Placeholders are stretched with FIT_XY; mScaleType applies only after a successful load.
        imageView.setScaleType(ScaleType.FIT_XY);
        imageView.setImageResource(hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
    }

    protected boolean hasLoadingImg() {
        return mDefStateRes != RES_EMPTY_IMAGE;
    }

    @Override
    public void onLoadingFailed(String requestUrl, ImageView imageView, Throwable exception) {
        // A null view returns before anything else, so the caches are not cleared in that case.
        if (null == imageView) {
            return;
        }
        // Removes the URL from both disk and memory caches, so a later request for it is not
        // served from either cache.
        cleanMemByUrl(requestUrl);

        imageView.setScaleType(ScaleType.FIT_XY);
        imageView.setImageResource(hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
    }

    protected void cleanMemByUrl(String requestUrl) {
        CtripImageLoader.getInstance().clearDiskCacheByUrl(requestUrl);
        CtripImageLoader.getInstance().clearMemorycacheByUrl(requestUrl);
    }

    @Override
    public void onLoadingComplete(String requestUrl, ImageView imageView,
            Drawable loadedImage) {
        if (null == imageView) {
            return;
        }
        // An empty or null URL, or a null drawable, is treated like a failure: the caches are
        // cleared and the placeholder is shown.
        if (StringUtil
                .emptyOrNull(requestUrl)
                || null == loadedImage) {
            cleanMemByUrl(requestUrl);

            imageView.setScaleType(ScaleType.FIT_XY);
            imageView.setImageResource(hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
            return;
        }

        // On success the view is made visible and given mScaleType, which is CENTER_CROP unless it
        // has been changed.
        imageView.setVisibility(View.VISIBLE);
        imageView.setScaleType(mScaleType);
    }

    /**
     * The variant that carries image info does nothing.
     */
    @Override
    public void onLoadingComplete(String imageUri, ImageView view, Drawable loadedImage, CtripImageInfo ctripImage) {
    }

    public void setImageStateRes(int defState) {
        mDefStateRes = defState;
    }

    /**
     * 设置正常状态访问图片后展示模式，详情ScaleType
     *
     * @param scaleType
     */
    public void setLoadingCompleteScaleType(ScaleType scaleType) {
        this.mScaleType = scaleType;
    }
}
