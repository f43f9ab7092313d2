/*
 * Fills a container with at most one promotion view, chosen in a fixed order: the caller's image
 * when it has a url, then the caller's banner when it has a title, then the configured share-layer
 * image. Without any of them the container is hidden. Only the caller's image or banner can carry
 * a link; clicking it opens the link through CTRouter and then calls the jump listener.
 */
package ctrip.business.share.promo;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.business.share.CTSharePromoModel;
import ctrip.business.share.util.CTShareConfig;
import ctrip.business.share.util.CTShareImageLoader;
import ctrip.business.share.util.CTUtil;
import ctrip.foundation.crouter.CTRouter;

/**
 * The promotion area above the channels: the caller's promotion image, else its banner, else the
 * configured promotion of this business; hidden when there is none. Opening its link closes the
 * sheet through the jump listener.
 */
public class CTSharePromoActivityManager {

    /**
     * Called after the link is opened, so the sheet can close.
     */
    public interface OnCustomPromoActivityJumpListener {
        void onJump();
    }

    private final Activity mActivity;
    private final FrameLayout mContainer;
    private final CTSharePromoModel mPromoModel;
    private final CTShareCustomPromoActivityModel mActivityModel;
    private final CTShareCustomPromoImageModel mImageModel;

    public CTSharePromoActivityManager(Activity activity, FrameLayout container, CTSharePromoModel promoModel,
                                       CTShareCustomPromoActivityModel activityModel, CTShareCustomPromoImageModel imageModel) {
        mActivity = activity;
        mContainer = container;
        mPromoModel = promoModel;
        mActivityModel = activityModel;
        mImageModel = imageModel;
    }

    public void initDisplay(final OnCustomPromoActivityJumpListener listener) {
        if (mContainer == null) {
            return;
        }
        // Cleared first so that calling initDisplay again replaces the earlier content instead of
        // stacking a second view.
        mContainer.removeAllViews();
        View content = null;
        String link = null;
        if (mImageModel != null && !CTUtil.emptyOrNull(mImageModel.imageUrl)) {
            content = image(mImageModel.imageUrl);
            link = mImageModel.linkUrl;
        } else if (mActivityModel != null && !CTUtil.emptyOrNull(mActivityModel.title)) {
            TextView text = new TextView(mActivity);
            // The subtitle goes on a second line only when it is non-empty.
            text.setText(CTUtil.emptyOrNull(mActivityModel.subTitle) ? mActivityModel.title : mActivityModel.title + "\n" + mActivityModel.subTitle);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setTextColor(0xFF333333);
            // Padding is in raw pixels, not dp.
            text.setPadding(24, 16, 24, 16);
            content = text;
            link = mActivityModel.linkUrl;
        } else if (mPromoModel != null && !CTUtil.emptyOrNull(mPromoModel.shareLayerImg)) {
            // The configured image gets no link here, so it shows without a click action.
            content = image(mPromoModel.shareLayerImg);
        }
        if (content == null) {
            mContainer.setVisibility(View.GONE);
            return;
        }
        mContainer.setVisibility(View.VISIBLE);
        mContainer.addView(content);
        final String finalLink = link;
        // An empty link leaves the view without a listener, so tapping it does nothing.
        if (!CTUtil.emptyOrNull(finalLink)) {
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CTRouter.openUri(mActivity, finalLink);
                    if (listener != null) {
                        listener.onJump();
                    }
                }
            });
        }
    }

    /**
     * Loads through the configured image source; with adjustViewBounds the height follows the
     * image's aspect ratio at full width.
     */
    private View image(String url) {
        ImageView image = new ImageView(mActivity);
        image.setAdjustViewBounds(true);
        image.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CTShareConfig.getInstance().getShareConfigSource().displayImage(url, image, CTShareImageLoader.getPromoImageLoaderOptions(), null);
        return image;
    }
}
