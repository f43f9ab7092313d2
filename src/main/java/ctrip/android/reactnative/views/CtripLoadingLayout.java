package ctrip.android.reactnative.views;

import android.content.Context;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ctrip.apm.uiwatch.CTUIWatchRefreshConfig;

/**
 * The loading and load-failed cover of a CRN page: a spinner with the loading text and tips, or
 * the failed text with a retry button and a feedback line; a back button stays on top.
 */
public class CtripLoadingLayout extends FrameLayout {

    /** What the loading is shown for; reported as the loading source. */
    public enum Type {
        business, container, page
    }

    private final ProgressBar mProgressBar;
    private final TextView mLoadingText;
    private final TextView mTipsText;
    private final TextView mFailedText;
    private final TextView mFeedbackText;
    private final Button mRetryButton;
    private final Button mBackButton;
    private final LinearLayout mLoadingGroup;
    private final LinearLayout mFailedGroup;
    private Type mType = Type.business;
    private long mStartLoadingTime;
    private long mEndLoadingTime;
    private boolean mAsLoadingComponent;

    public CtripLoadingLayout(Context context) {
        this(context, null);
    }

    public CtripLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoadingGroup = column(context);
        mProgressBar = new ProgressBar(context);
        mLoadingText = new TextView(context);
        mTipsText = new TextView(context);
        mLoadingGroup.addView(mProgressBar);
        mLoadingGroup.addView(mLoadingText);
        mLoadingGroup.addView(mTipsText);
        mFailedGroup = column(context);
        mFailedText = new TextView(context);
        mRetryButton = new Button(context);
        mFeedbackText = new TextView(context);
        // by default retry reloads the page that shows the cover
        mRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof CTUIWatchRefreshConfig) {
                    ((CTUIWatchRefreshConfig) getContext()).refreshPage();
                }
            }
        });
        mFailedGroup.addView(mFailedText);
        mFailedGroup.addView(mRetryButton);
        mFailedGroup.addView(mFeedbackText);
        mFailedGroup.setVisibility(GONE);
        mBackButton = new Button(context);
        mBackButton.setText("<");
        addView(mLoadingGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(mFailedGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(mBackButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        return layout;
    }

    /** Shows the spinner; with showBack the back button shows too. */
    public void showLoading(boolean showBack) {
        mStartLoadingTime = SystemClock.elapsedRealtime();
        mEndLoadingTime = 0;
        mFailedGroup.setVisibility(GONE);
        mLoadingGroup.setVisibility(VISIBLE);
        mProgressBar.setVisibility(VISIBLE);
        mBackButton.setVisibility(showBack ? VISIBLE : GONE);
    }

    public void hideLoading() {
        if (mStartLoadingTime > 0 && mEndLoadingTime == 0) {
            mEndLoadingTime = SystemClock.elapsedRealtime();
        }
        mLoadingGroup.setVisibility(GONE);
    }

    /** Shows the failed text and retry button instead of the spinner. */
    public void showError() {
        hideLoading();
        mFailedGroup.setVisibility(VISIBLE);
        mBackButton.setVisibility(mAsLoadingComponent ? GONE : VISIBLE);
    }

    /** Shows the failed cover with the given text. */
    public void showErrorInfo(String text) {
        setLoadingFailedText(text);
        showError();
    }

    public boolean isErrorShown() {
        return mFailedGroup.getVisibility() == VISIBLE;
    }

    public void setLoadingText(String text) {
        mLoadingText.setText(text);
    }

    public CharSequence getLoadingText() {
        return mLoadingText.getText();
    }

    public void setTipsDescript(String tips) {
        mTipsText.setText(tips);
    }

    public void setLoadingFailedText(String text) {
        mFailedText.setText(text);
    }

    /** The feedback line under the retry button; the span makes the whole line clickable. */
    public void setLoadingFailFeedbackText(String text, ClickableSpan clickableSpan) {
        if (text == null) {
            mFeedbackText.setText(null);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        if (clickableSpan != null) {
            spannable.setSpan(clickableSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mFeedbackText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        mFeedbackText.setText(spannable);
    }

    public void setRefreashBtnText(String text) {
        mRetryButton.setText(text);
    }

    public void setRefreashClickListener(View.OnClickListener listener) {
        mRetryButton.setOnClickListener(listener);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        mBackButton.setOnClickListener(listener);
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    /** As a component inside a page the cover has no back button and only centres its text. */
    public void setAsLoadingComponent(boolean asComponent) {
        mAsLoadingComponent = asComponent;
        mBackButton.setVisibility(asComponent ? GONE : mBackButton.getVisibility());
    }

    public boolean isLoadingComponent() {
        return mAsLoadingComponent;
    }

    public void setmType(Type type) {
        mType = type == null ? Type.business : type;
    }

    public String mType() {
        return mType.name();
    }

    /** Loading times are reported once the cover has been shown and then hidden. */
    public boolean enableSetLoadinCostTime() {
        return mStartLoadingTime > 0 && mEndLoadingTime > 0;
    }

    public long bbzPageStartLoadingTime() {
        return mStartLoadingTime;
    }

    public long bbzPageEndLoadingTime() {
        return mEndLoadingTime;
    }
}
