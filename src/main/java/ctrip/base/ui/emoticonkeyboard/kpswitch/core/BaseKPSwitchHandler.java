/*
 * Base for the strategies that size and show the panel container of a KPSwitchContainer. It keeps
 * the container view, the owning KPSwitchContainer, and a keyboard height first read from
 * KPSwitchConfig. It also supplies a measure helper that clamps that height to a panel range and
 * turns it into an exact height spec. Subclasses implement the show and hide calls, the measure
 * hook and the keyboard-state callbacks.
 */
package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;

abstract class BaseKPSwitchHandler {

    /**
     * These bounds are computed once, when the class loads, so maxPanelHeight is half the screen
     * height at that moment and is not recomputed after rotation.
     */
    static int minKeyboardHeight = EmoticonKeyboardUtils.dp2px(EmoticonKeyboardUtils.getApp(), 60);
    static int minPanelHeight = EmoticonKeyboardUtils.getAdapterPx(456);
    static int maxPanelHeight = EmoticonKeyboardUtils.getScreenHeight() / 2;

    protected final ViewGroup mContainer;
    protected KPSwitchContainer mKPSwitchContainer;
    protected int mKeyboardHeight;

    public BaseKPSwitchHandler(KPSwitchContainer kpSwitchContainer) {
        mKPSwitchContainer = kpSwitchContainer;
        mContainer = kpSwitchContainer.mContainer;
        mKeyboardHeight = KPSwitchConfig.getKeyboardHeight();
    }

    protected void onViewAttachedToWindow() {
    }

    protected void onViewDetachedFromWindow() {
    }

    abstract int[] processOnMeasure(int widthMeasureSpec, int heightMeasureSpec);

    /**
     * 获取默认高度
     * @param heightMeasureSpec
     * @return
     */
    protected int getDefaultHeightMeasureSpec(int heightMeasureSpec) {
        // UNSPECIFIED takes the clamped default, AT_MOST takes the smaller of the limit and the
        // default, and EXACTLY keeps the given size; the result is always EXACTLY. For example,
        // AT_MOST 1000 with a default of 700 gives EXACTLY 700.
        int specHeightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int height = specHeightMode == View.MeasureSpec.UNSPECIFIED ? getDefaultPannelHeight() :
            specHeightMode == View.MeasureSpec.AT_MOST ?
                Math.min(View.MeasureSpec.getSize(heightMeasureSpec), getDefaultPannelHeight()) :
                View.MeasureSpec.getSize(heightMeasureSpec);
        return View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
    }

    private int getDefaultPannelHeight() {
        // Clamps mKeyboardHeight in place, so later reads of the field see the clamped value. The
        // max check runs first, so if minPanelHeight exceeds maxPanelHeight, a small height ends
        // at minPanelHeight.
        if (mKeyboardHeight > maxPanelHeight) {
            mKeyboardHeight = maxPanelHeight;
        } else if (mKeyboardHeight < minPanelHeight) {
            mKeyboardHeight = minPanelHeight;
        }
        return mKeyboardHeight;
    }

    abstract void setWindow(Window window);

    abstract void showKeyboard(Activity activity);

    abstract void showKeyboard(View currentFocus);

    abstract void hideKeyboard();

    abstract void showPanel();

    abstract void hidePanel();

    abstract void hidePanelAndKeyboard();

    abstract boolean isShowKeyboard();

    abstract boolean isShowPanel();

    /**
     * Stores the raw value; clamping happens only at the next measure.
     */
    void setKeyboardHeight(int keyboardHeight) {
        mKeyboardHeight = keyboardHeight;
    }

    abstract void onKeyboardShowing(boolean showing);
}
