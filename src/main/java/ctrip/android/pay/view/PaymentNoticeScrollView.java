/*
 * Limits the view to a height of at most 270dp, whatever height the parent offers.
 */
package ctrip.android.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import ctrip.android.pay.foundation.util.ViewUtil;

/**
 * 高度最多为270dp的ScrollView
 * */
public class PaymentNoticeScrollView extends ScrollView {
    public PaymentNoticeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PaymentNoticeScrollView(Context context) {
        super(context);
    }

    public PaymentNoticeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by AT_MOST 270dp, so the view can be shorter but
        // never taller, and content beyond that scrolls. The width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ViewUtil.INSTANCE.dp2px(270f), MeasureSpec.AT_MOST));
    }
}
