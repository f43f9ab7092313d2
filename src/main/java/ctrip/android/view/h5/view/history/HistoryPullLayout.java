package ctrip.android.view.h5.view.history;

import ctrip.android.view.h5.view.history.services.HistoryInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page area that, pulled down, offers the user's browsing history of one product; a page sets
 * it up through the "setup history widget" business job.
 */
public class HistoryPullLayout extends FrameLayout {
    private boolean pullEnable;
    private String bizType;
    private String productId;
    private int saleCityId;
    private int departCityId;
    private String sailingId;
    private HistoryInfoListener historyListener;

    public HistoryPullLayout(Context context) {
        this(context, null);
    }

    public HistoryPullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** the pulled content (the page's WebView), filling the layout */
    public void setContentView(android.view.View view) {
        removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setPullEnable(boolean enable) {
        pullEnable = enable;
    }

    public boolean isPullEnable() {
        return pullEnable;
    }

    public void updateHistoryParams(String bizType, String productId, int saleCityId, int departCityId, String sailingId) {
        this.bizType = bizType;
        this.productId = productId;
        this.saleCityId = saleCityId;
        this.departCityId = departCityId;
        this.sailingId = sailingId;
    }

    public void setHistoryListener(HistoryInfoListener listener) {
        historyListener = listener;
    }

    /** the user picked an entry of the history list */
    public void onHistoryInfoClicked(HistoryInfo info) {
        if (pullEnable && historyListener != null) {
            historyListener.onHistoryInfoClicked(info);
        }
    }
}
