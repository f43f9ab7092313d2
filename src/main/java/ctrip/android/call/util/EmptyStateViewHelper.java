/*
 * Builds the call screens' empty-history view and load-failed view from one layout, each set to
 * full width and wrapped height and centred in a RelativeLayout parent.
 */
package ctrip.android.call.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ctrip.android.basebusiness.ui.vacantstate.CtripEmptyStateView;
import ctrip.android.basebusiness.ui.vacantstate.EmptyStateViewType;
import ctrip.android.call.R;
import ctrip.voip.uikit.util.UikitCommonUI;

public class EmptyStateViewHelper implements UikitCommonUI.IEmptyStateView {
    @Override
    public View getEmptyStateView(Context context) {
        // Inflated without a parent, so the layout params are set by hand below.
        CtripEmptyStateView mStateView = (CtripEmptyStateView) LayoutInflater.from(context).inflate(R.layout.call_empty_state, null);
        mStateView.setupCtripEmptyStateView(EmptyStateViewType.NO_ORDER, "voip");
        mStateView.setMainText("暂无通话记录");
        // The empty state gets a blank retry label and no click listener, unlike the failed view.
        mStateView.setRetryButtonText("", null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These params take effect only when the view is added to a RelativeLayout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mStateView.setLayoutParams(params);
        return mStateView;
    }

    @Override
    public View getLoadFailedView(Context context, final UikitCommonUI.IEmptyStateViewListener listener) {
        CtripEmptyStateView mStateView = (CtripEmptyStateView) LayoutInflater.from(context).inflate(R.layout.call_empty_state, null);
        mStateView.setupCtripEmptyStateView(EmptyStateViewType.ERROR, "voip");
        mStateView.setMainText("加载失败");
        mStateView.setRetryButtonText("重新加载", new CtripEmptyStateView.OnEmptyStateViewClickListener() {
            @Override
            public void onClick() {
                // With a null listener the retry button is still shown, but clicking it does
                // nothing.
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mStateView.setLayoutParams(params);
        return mStateView;
    }
}
