/*
 * A ScrollView that forwards the new vertical offset of each scroll change to one optional
 * listener; setting a listener replaces the old one, and null stops the reports.
 */
package ctrip.android.pay.view.orderdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The cashier's pay-type scroll area; reports each vertical scroll position to its listener.
 */
public class PayTypeContentScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener mOnScrollListener;

    public PayTypeContentScrollView(Context context) {
        super(context);
    }

    public PayTypeContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call keeps ScrollView's own handling; only the new top offset t is passed on.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(t);
        }
    }
}
