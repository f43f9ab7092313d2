/*
 * Builds two full-size children in code, a loading column and an error column, stacked in one
 * FrameLayout, and starts with the layout and both children hidden. showLoading and showErrorInfo
 * each show one child and hide the other. hideLoading and hideError each hide one child, and hide
 * the whole layout only when the other child is not showing, so the two can be hidden in either
 * order. The retry button's look is fixed here, and its action comes from
 * setRefreashClickListener.
 */
package ctrip.android.view.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctrip.android.basebusiness.sotp.models.ResponseModel;

/**
 * A page area that shows a loading state (spinner, tips) or an error state (message and a
 * retry button) over its content.
 */
public class CtripLoadingLayout extends FrameLayout {
    private final LinearLayout loadingView;
    private final TextView tipsView;
    private final TextView tipsDescriptView;
    private final LinearLayout errorView;
    private final TextView errorText;
    private final TextView refreshButton;
    private boolean showEmptyStateView;

    public CtripLoadingLayout(Context context) {
        this(context, null);
    }

    public CtripLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        loadingView.setGravity(Gravity.CENTER);
        // The spinner comes first, with the tips line and then the description line centred below
        // it.
        loadingView.addView(new ProgressBar(context));
        tipsView = new TextView(context);
        tipsDescriptView = new TextView(context);
        loadingView.addView(tipsView);
        loadingView.addView(tipsDescriptView);
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER);
        errorView.setBackgroundColor(0xFFFFFFFF);
        errorText = new TextView(context);
        errorText.setTextColor(0xFF333333);
        refreshButton = new TextView(context);
        refreshButton.setText("重新加载");
        refreshButton.setTextColor(0xFFFFFFFF);
        refreshButton.setBackgroundColor(0xFF0086F6);
        refreshButton.setPadding(40, 20, 40, 20);
        errorView.addView(errorText);
        errorView.addView(refreshButton);
        // Added after the loading column, the error column draws on top, and its white background
        // covers the content beneath.
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        // Nothing shows until showLoading or showError is called.
        setVisibility(GONE);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
        // Example: while an error is showing, hiding the loading keeps the layout visible so the
        // error stays on screen.
        if (errorView.getVisibility() != VISIBLE) {
            setVisibility(GONE);
        }
    }

    public void showError() {
        showErrorInfo(null, false);
    }

    /** shows the response's error text (or a default one); inBackEnd: the page is not shown, so nothing changes */
    public void showErrorInfo(ResponseModel responseModel, boolean inBackEnd) {
        if (inBackEnd) {
            return;
        }
        String info = responseModel != null ? responseModel.getErrorInfo() : null;
        // A null response, or a null or empty error info, shows the default failure text.
        errorText.setText(info == null || info.length() == 0 ? "加载失败，请稍后再试" : info);
        // The empty-state flag is read only at this point, so setShowEmptyStateView must be called
        // before the error shows to affect the retry button.
        refreshButton.setVisibility(showEmptyStateView ? GONE : VISIBLE);
        setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    public void hideError() {
        errorView.setVisibility(GONE);
        if (loadingView.getVisibility() != VISIBLE) {
            setVisibility(GONE);
        }
    }

    /**
     * True only while the layout itself and its error child are both visible.
     */
    public boolean getErrorViewVisible() {
        return getVisibility() == VISIBLE && errorView.getVisibility() == VISIBLE;
    }

    public void setTips(String tips) {
        tipsView.setText(tips);
    }

    public void setTipsDescript(String descript) {
        tipsDescriptView.setText(descript);
    }

    /** an empty-state page: the error shows no retry button */
    public void setShowEmptyStateView(boolean show) {
        showEmptyStateView = show;
    }

    public void setRefreashClickListener(View.OnClickListener listener) {
        // The listener stays set after the error hides and is reused by the next error.
        refreshButton.setOnClickListener(listener);
    }
}
