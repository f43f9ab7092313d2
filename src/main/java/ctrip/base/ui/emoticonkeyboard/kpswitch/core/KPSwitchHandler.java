package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Keyboard and panel switching for a window that resizes with the keyboard: the window makes the
 * keyboard's room itself, so the panel container only shows while the keyboard is down.
 */
class KPSwitchHandler extends BaseKPSwitchHandler {

    private final int[] mMeasureSpec = new int[2];
    private Window mWindow;
    private ViewGroup mContentView;
    private KeyboardStatusListener mKeyboardStatusListener;
    /** Null until the first report, and again after detach. */
    private Boolean mIsShowKeyboard;

    KPSwitchHandler(KPSwitchContainer kpSwitchContainer, Window window) {
        super(kpSwitchContainer);
        setWindow(window);
    }

    /**
     * A hidden container measures to no height, so the layout around it keeps no room for it.
     */
    @Override
    int[] processOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureSpec[0] = widthMeasureSpec;
        mMeasureSpec[1] = mContainer.getVisibility() == View.GONE ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY)
                : getDefaultHeightMeasureSpec(heightMeasureSpec);
        return mMeasureSpec;
    }

    @Override
    void setWindow(Window window) {
        mWindow = window;
        if (mKeyboardStatusListener != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardStatusListener);
        }
        mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        mKeyboardStatusListener = new KeyboardStatusListener(this, window, mContentView, false);
        if (mContentView.isAttachedToWindow()) {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardStatusListener);
        }
    }

    @Override
    void showKeyboard(Activity activity) {
        if (!isShowKeyboard()) {
            KPSwitchKeyboardUtils.showSoftInput(activity);
        }
    }

    /**
     * The panel stays until the keyboard reports it is up, so the input does not jump.
     */
    @Override
    void showKeyboard(View currentFocus) {
        if (!isShowKeyboard()) {
            KPSwitchKeyboardUtils.showSoftInput(currentFocus);
        }
    }

    @Override
    void hideKeyboard() {
        if (isShowKeyboard() && mWindow != null) {
            KPSwitchKeyboardUtils.hideSoftInput(mWindow);
        }
    }

    @Override
    void showPanel() {
        hideKeyboard();
        mContainer.setVisibility(View.VISIBLE);
    }

    @Override
    void hidePanel() {
        mContainer.setVisibility(View.GONE);
    }

    @Override
    void hidePanelAndKeyboard() {
        if (isShowKeyboard()) {
            hideKeyboard();
        } else if (isShowPanel()) {
            hidePanel();
        }
    }

    @Override
    boolean isShowKeyboard() {
        return mIsShowKeyboard != null && mIsShowKeyboard;
    }

    @Override
    boolean isShowPanel() {
        return mContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    void setKeyboardHeight(int keyboardHeight) {
        super.setKeyboardHeight(keyboardHeight);
        for (KPSwitchContainer.OnSoftInputChangedListener listener : mKPSwitchContainer.mOnSoftInputChangedListener) {
            listener.onKeyboardHeightChange(keyboardHeight);
        }
    }

    /**
     * Only changes are passed on; the keyboard coming up hides the panel.
     */
    @Override
    void onKeyboardShowing(boolean showing) {
        if (mIsShowKeyboard != null && mIsShowKeyboard == showing) {
            return;
        }
        mIsShowKeyboard = showing;
        if (showing) {
            mContainer.setVisibility(View.GONE);
        }
        for (KPSwitchContainer.OnSoftInputChangedListener listener : mKPSwitchContainer.mOnSoftInputChangedListener) {
            listener.onSoftInputShowChanged(showing);
        }
    }

    @Override
    protected void onViewAttachedToWindow() {
        if (mKeyboardStatusListener != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardStatusListener);
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardStatusListener);
        }
    }

    @Override
    protected void onViewDetachedFromWindow() {
        if (mKeyboardStatusListener != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardStatusListener);
        }
        mIsShowKeyboard = null;
        mContainer.setVisibility(View.GONE);
    }
}
