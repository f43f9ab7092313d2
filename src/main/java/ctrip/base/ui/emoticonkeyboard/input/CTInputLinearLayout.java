/*
 * Root layout of the input dialog, which watches measure passes, touches and back presses. When
 * the measured size changes, or when a touch starts, it posts the emoji wrapper's guide-dismiss
 * action so that it runs later. When only the height spec changes, it asks the bound
 * keyboard/panel container to lay out again. It keeps the latest specs so callers can read them. A
 * back press that arrives before the IME sees it closes the owning dialog while that dialog is
 * resumed.
 */
package ctrip.base.ui.emoticonkeyboard.input;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui.EmojiContextWrapper;
import ctrip.base.ui.emoticonkeyboard.kpswitch.core.IKPSRootViewGroup;
import ctrip.foundation.util.threadUtils.ThreadUtils;

class CTInputLinearLayout extends LinearLayout implements IKPSRootViewGroup {

    /**
     * Owning dialog: its isResume() gates back handling and its dismiss() closes it.
     */
    private CTInputPannelDialog mCTInputPannelDialog;
    private EmojiContextWrapper mEmojiContextWrapper;
    /**
     * Container bound by the dialog after construction; while it is null, height changes relayout
     * nothing.
     */
    private View mKPSContainer;
    private int mLatestHeightMeasureSpec;
    private int mLatestWidthMeasureSpec;

    public CTInputLinearLayout(Context context, CTInputPannelDialog ctInputPannelDialog) {
        super(context);
        this.mCTInputPannelDialog = ctInputPannelDialog;
        this.mEmojiContextWrapper = EmojiContextWrapper.getEmojiContextWrapper(this);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final EmojiContextWrapper emojiContextWrapper = mEmojiContextWrapper;
        // The guide is dismissed only when either spec actually changes, so repeated measures with
        // equal specs post nothing. Both fields start at 0, so the first real measure counts as a
        // change.
        if (emojiContextWrapper != null && emojiContextWrapper.getGuideDismissRunnable() != null && (mLatestHeightMeasureSpec != heightMeasureSpec || mLatestWidthMeasureSpec != widthMeasureSpec)) {
            ThreadUtils.post(new Runnable() {
                public void run() {
                    mEmojiContextWrapper.runGuideDismissRunnable();
                }
            });
        }
        // Only a height change, such as the window resizing for the keyboard, relayouts the
        // container; a width-only change does not.
        if (mLatestHeightMeasureSpec != heightMeasureSpec) {
            View view = mKPSContainer;
            if (view != null) {
                view.requestLayout();
            }
        }
        // Stored before super.onMeasure so the next pass compares against this pass's specs.
        mLatestWidthMeasureSpec = widthMeasureSpec;
        mLatestHeightMeasureSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean dispatchKeyEventPreIme(KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK. Consuming it here closes the dialog instead of passing it
        // on; when the dialog is not resumed, normal dispatch runs.
        if (keyEvent.getKeyCode() == 4 && mCTInputPannelDialog.isResume()) {
            mCTInputPannelDialog.dismiss();
            return true;
        }
        return super.dispatchKeyEventPreIme(keyEvent);
    }

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Action 0 is ACTION_DOWN, so each gesture posts the dismiss only once, at its start.
        if (motionEvent.getAction() == 0) {
            final EmojiContextWrapper emojiContextWrapper = mEmojiContextWrapper;
            if (emojiContextWrapper != null && emojiContextWrapper.getGuideDismissRunnable() != null) {
                ThreadUtils.post(new Runnable() {
                    public void run() {
                        mEmojiContextWrapper.runGuideDismissRunnable();
                    }
                });
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    public void bindKPSContainer(View view) {
        this.mKPSContainer = view;
    }

    public int getLatestHeightMeasureSpec() {
        return this.mLatestHeightMeasureSpec;
    }
}
