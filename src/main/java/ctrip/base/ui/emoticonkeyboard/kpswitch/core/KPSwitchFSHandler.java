/*
 * Drives the panel container for windows that KPSwitchContainer.setWindow treats as full-screen or
 * translucent. While the keyboard is up, the container stays INVISIBLE but is sized to the
 * keyboard height, which reserves that space. Showing the panel makes it VISIBLE at the height its
 * layout params had when this handler was built. A KeyboardStatusListener is registered on the
 * window's content view. Keyboard state arrives through onKeyboardShowing and setKeyboardHeight,
 * which update the container and notify the container's soft-input listeners, and attach and
 * detach re-register the listener and reset the state.
 */
package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 *  全屏模式下的代理处理
 */
class KPSwitchFSHandler extends BaseKPSwitchHandler {

    /**
     * Captured once from the container's layout params, so the container must already have layout
     * params when the handler is built.
     */
    private final int mPannelHeight;
    /**
     * The same array is reused on every measure pass, so callers must read it before the next one.
     */
    private final int[] mMeasureSpec = new int[2];
    private Window mWindow;
    /**
     * null means the keyboard state is unknown, before the first report and after detach, so the
     * next report is always applied.
     */
    private Boolean mIsShowKeyboard;
    private ViewGroup mContentView;
    private KeyboardStatusListener mKeyboardStatusListener;

    public KPSwitchFSHandler(KPSwitchContainer kpSwitchContainer, Window window) {
        super(kpSwitchContainer);
        mPannelHeight = mContainer.getLayoutParams().height;
        setWindow(window);
    }

    @Override
    public int[] processOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureSpec[0] = widthMeasureSpec;
        mMeasureSpec[1] = getDefaultHeightMeasureSpec(heightMeasureSpec);
        return mMeasureSpec;
    }

    @Override
    public void setWindow(Window window) {
        this.mWindow = window;
        mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        if (mKeyboardStatusListener != null) {
            // 移除原有监听器
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardStatusListener);
        }
        mKeyboardStatusListener = new KeyboardStatusListener(this, window, mContentView, true);
        // If the content view is not attached yet, registration waits for onViewAttachedToWindow.
        if (mContentView.isAttachedToWindow()) {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardStatusListener);
        }
    }

    @Override
    public void showKeyboard(Activity activity) {
        if (isShowKeyboard()) {
            return;
        }
        KPSwitchKeyboardUtils.showSoftInput(activity);
        // INVISIBLE still takes layout space, so the container holds a keyboard-sized gap without
        // drawing the panel.
        mContainer.setVisibility(View.INVISIBLE);
        setContainerHeight(mKeyboardHeight);
    }

    @Override
    public void showKeyboard(View editText) {
        if (isShowKeyboard()) {
            return;
        }
        KPSwitchKeyboardUtils.showSoftInput(editText);
        mContainer.setVisibility(View.INVISIBLE);
        setContainerHeight(mKeyboardHeight);
    }

    @Override
    public void hideKeyboard() {
        // The keyboard is hidden only when it is known to be showing, and only once a window is
        // set.
        if (isShowKeyboard()) {
            if (mWindow != null) {
                KPSwitchKeyboardUtils.hideSoftInput(mWindow);
            }
        }
    }

    @Override
    public void showPanel() {
        hideKeyboard();
        // Resizes from the keyboard height back to the layout height before showing. For example,
        // a layout height of 600 with a keyboard of 800 gives a visible panel 600 high.
        setContainerHeight(mPannelHeight);
        if (mContainer.getVisibility() != View.VISIBLE) {
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hidePanel() {
        // While the keyboard is up, the container is the invisible gap, and
        // onKeyboardShowing(false) removes it later.
        if (isShowKeyboard()) {
            // keyboard is showing
            return;
        }
        mContainer.setVisibility(View.GONE);
    }

    @Override
    public void hidePanelAndKeyboard() {
        // Each call takes one step. With the keyboard up, only the keyboard is closed, and the
        // invisible gap goes once the keyboard reports that it has closed.
        if (isShowKeyboard()) {
            hideKeyboard();
        } else if (isShowPanel()) {
            hidePanel();
        }
    }

    @Override
    public boolean isShowKeyboard() {
        return mIsShowKeyboard != null && mIsShowKeyboard;
    }

    @Override
    public boolean isShowPanel() {
        // The INVISIBLE keyboard gap does not count as a shown panel.
        return mContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    void setKeyboardHeight(int keyboardHeight) {
        super.setKeyboardHeight(keyboardHeight);
        // Listeners get the height as passed in, before any clamping.
        if (isShowKeyboard()) {
            setContainerHeight(mKeyboardHeight);
        }
        for (KPSwitchContainer.OnSoftInputChangedListener softInputChangedListener : mKPSwitchContainer.mOnSoftInputChangedListener) {
            softInputChangedListener.onKeyboardHeightChange(keyboardHeight);
        }
    }

    @Override
    void onKeyboardShowing(boolean isShowing) {
        // A repeated report of the same state is ignored, and listeners are not notified again.
        if (mIsShowKeyboard != null && mIsShowKeyboard == isShowing) {
            return;
        }
        // Must be set before hidePanel below, which returns early while isShowKeyboard is true.
        this.mIsShowKeyboard = isShowing;
        if (!isShowing && mContainer.getVisibility() == View.INVISIBLE) {
            hidePanel();
        }

        for (KPSwitchContainer.OnSoftInputChangedListener softInputChangedListener : mKPSwitchContainer.mOnSoftInputChangedListener) {
            softInputChangedListener.onSoftInputShowChanged(isShowing);
        }
    }

    private void setContainerHeight(int height) {
        ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
        layoutParams.height = height;
        mContainer.setLayoutParams(layoutParams);
    }

    @Override
    protected void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        if (mKeyboardStatusListener != null) {
            // Removing first keeps the same listener from being added twice across repeated
            // attaches.
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardStatusListener);
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardStatusListener);
        }
    }

    @Override
    protected void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        if (mKeyboardStatusListener != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardStatusListener);
        }
        // Resets to unknown so the first report after the next attach is applied, then hides the
        // container.
        mIsShowKeyboard = null;
        mContainer.setVisibility(View.GONE);
    }
}
