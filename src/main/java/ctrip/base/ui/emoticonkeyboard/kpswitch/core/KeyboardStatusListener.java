package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Tells the handler, on each layout of the content, whether the soft keyboard is up and how tall
 * it is: the keyboard is what the visible frame lost at the bottom.
 */
class KeyboardStatusListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final BaseKPSwitchHandler mHandler;
    private final Window mWindow;
    private final ViewGroup mContentView;
    private final Rect mFrame = new Rect();
    /** The lowest visible bottom seen, which is the bottom with the keyboard down. */
    private int mMaxBottom;

    /**
     * Full-screen and resizing windows are read alike, from the window's visible frame.
     */
    KeyboardStatusListener(BaseKPSwitchHandler handler, Window window, ViewGroup contentView, boolean fullScreen) {
        mHandler = handler;
        mWindow = window;
        mContentView = contentView;
    }

    @Override
    public void onGlobalLayout() {
        mWindow.getDecorView().getWindowVisibleDisplayFrame(mFrame);
        mMaxBottom = Math.max(mMaxBottom, Math.max(mFrame.bottom, mContentView.getResources().getDisplayMetrics().heightPixels));
        int keyboardHeight = mMaxBottom - mFrame.bottom;
        boolean showing = keyboardHeight > BaseKPSwitchHandler.minKeyboardHeight;
        mHandler.onKeyboardShowing(showing);
        if (showing && keyboardHeight != mHandler.mKeyboardHeight) {
            KPSwitchConfig.saveKeyboardHeight(keyboardHeight);
            mHandler.setKeyboardHeight(keyboardHeight);
        }
    }
}
