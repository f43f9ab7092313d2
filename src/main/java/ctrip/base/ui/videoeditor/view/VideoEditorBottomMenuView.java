/*
 * Builds a bar with two white text buttons pinned to the left and right edges of this frame,
 * labelled with the localized cancel and complete texts. This view is the click handler of both
 * buttons. onClick drops a click when no listener is set or the fast-double-click guard trips, and
 * otherwise dispatches by which button was clicked.
 */
package ctrip.base.ui.videoeditor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.videoeditor.utils.VideoEditCheckDoubleClick;
import ctrip.foundation.util.DeviceUtil;

/**
 * Bottom bar of an editor page with a cancel button on the left and a confirm button on the
 * right; both clicks go to one listener.
 */
public class VideoEditorBottomMenuView extends FrameLayout implements View.OnClickListener {
    private final TextView mCancelBtn;
    private final TextView mConfirmBtn;
    private OnBottomMenuBtnClickListener mListener;

    public interface OnBottomMenuBtnClickListener {
        void onBottomCancleBtnClick();

        void onBottomConfirmBtnClick();
    }

    public VideoEditorBottomMenuView(Context context) {
        this(context, null);
    }

    public VideoEditorBottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16dp in pixels, applied on all four sides so the touch area reaches past the text.
        int padding = DeviceUtil.getPixelFromDip(16);
        mCancelBtn = createButton(context, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCancelTextData()), Gravity.START | Gravity.CENTER_VERTICAL, padding);
        mConfirmBtn = createButton(context, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCompleteData()), Gravity.END | Gravity.CENTER_VERTICAL, padding);
        // Both text views are announced as buttons by accessibility services.
        CTMediaToolsAccessibilityUtil.setViewsAccessibilityButton(mCancelBtn, mConfirmBtn);
    }

    /**
     * Adds the button to this frame, where the gravity alone decides which edge it sits on; it
     * registers this view as the click listener, so it is only called once the frame exists.
     */
    private TextView createButton(Context context, String text, int gravity, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    public void setBottomMenuClickListener(OnBottomMenuBtnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // A click made while no listener is set is dropped, not replayed later; the double-click
        // guard is consulted only when a listener exists.
        if (mListener == null || VideoEditCheckDoubleClick.isFastDoubleClick()) {
            return;
        }
        // Matched by reference to the two fields; clicks from any other view do nothing.
        if (view == mCancelBtn) {
            mListener.onBottomCancleBtnClick();
        } else if (view == mConfirmBtn) {
            mListener.onBottomConfirmBtnClick();
        }
    }
}
