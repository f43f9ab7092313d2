/*
 * Computes pixel sizes for the share panel's horizontal row from dimension resources and the
 * screen width. calculateItemWidth fits five and a half items per screen within min and max
 * bounds. The two move-left helpers derive a centring offset from item and image widths, and
 * getTextViewLength measures text with a view's paint.
 */
package ctrip.business.share.util;

import android.widget.TextView;

import ctrip.business.share.R;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

public class CTShareViewCalculateUtil {
    public static int calculateItemWidth() {
        int marginLeft = FoundationContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.share_sdk_horizontal_item_margin_left);
        int space = FoundationContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.share_sdk_horizontal_item_space);
        //item width (5.5)
        int selfAdaptWidth = (int) ((DeviceUtil.getScreenWidth() - marginLeft - 5 * space) / 5.5f);
        //item min width
        int minWidth = FoundationContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.share_sdk_horizontal_item_min_width);
        //item max width
        int maxWidth = FoundationContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.share_sdk_horizontal_item_max_width);
        // The width fits five items plus half of a sixth after the left margin and five gaps, then
        // is clamped. For example, a 1080 px screen with a 48 margin and gaps of 24 gives (1080 -
        // 48 - 120) / 5.5 ≈ 165. Below min returns min, above max returns max.
        if (selfAdaptWidth >= minWidth) {
            return selfAdaptWidth > maxWidth ? maxWidth : selfAdaptWidth;
        } else {
            return minWidth;
        }
    }


    /**
     *
     * @return 获取IM模块需要向左移动的值
     */
    public static int getMoveLeftWidthFroIM() {
        int itemImageViewWidth = FoundationContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.share_sdk_item_imageview_size);
        // The offset is half the spare width around the image inside one computed item, plus 1;
        // for example item 165 and image 100 give 65 / 2 + 1 = 33.
        int lastLeftImageWidth = CTShareViewCalculateUtil.calculateItemWidth() - itemImageViewWidth;
        return lastLeftImageWidth / 2 + 1;
    }
    /**
     *
     * @return 获取需要向左移动的值
     */
    public static int getMoveLeftWidth() {
        int itemImageViewWidth = FoundationContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.share_sdk_item_imageview_size);
        // Same formula, but using the fixed content-width dimension instead of the computed item
        // width.
        int lastLeftImageWidth = FoundationContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.share_sdk_item_content_width) - itemImageViewWidth;
        return lastLeftImageWidth / 2 + 1;
    }

    /**
     * Returns 0 when text or view is null, otherwise the width in pixels as measured by the view's
     * paint.
     */
    public static float getTextViewLength(TextView view, String text) {
        float textLength = 0f;
        if (text != null && view != null) {
                textLength = view.getPaint().measureText(text);
        }
        return textLength;
    }

}
