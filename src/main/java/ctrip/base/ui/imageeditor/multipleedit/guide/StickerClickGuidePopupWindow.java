/*
 * Shows a non-focusable tooltip bubble above a sticker entry view that prompts the user to tap it.
 * showPopupWindowWithPosition creates the window straight away but waits for the anchor's next
 * global layout before placing it. Once placed, it records the shown flag through GuideTipsUtil
 * and schedules dismissRunnable five seconds later. onDismiss and onActivityDestroy both withdraw
 * that pending runnable through ThreadUtils.
 */
package ctrip.base.ui.imageeditor.multipleedit.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import ctrip.android.ctimageeditor.R;
import ctrip.base.ui.imageeditor.language.CTImageEditorLanguageData;
import ctrip.base.ui.imageeditor.language.CTImageEditorLanguageManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * 文件描述：贴纸点击引导
 */
public class StickerClickGuidePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener{

    /**
     * Posted with a 5000 ms delay once the bubble is shown; the isShowing check turns it into a
     * no-op if the window was already closed by a tap or by the activity.
     */
    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public StickerClickGuidePopupWindow(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.common_multiple_images_edit_guide_click_sticker_tips_view, null);
        TextView stickerTipsTv = contentView.findViewById(R.id.edit_images_guide_sticker_tips_tv);
        // The tip text comes from the language manager rather than the layout, so it follows the
        // editor's language setting.
        stickerTipsTv.setText(CTImageEditorLanguageManager.getLanguageText(CTImageEditorLanguageData.getStickerGuideTextData()));
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches close the bubble while focus stays off, so the editor underneath keeps
        // receiving its own input.
        setOutsideTouchable(true);
        setFocusable(false);
        setOnDismissListener(this);
    }

    /**
     * Any exception from the framework dismiss is caught and ignored, so the timer and
     * onActivityDestroy can call this without guarding.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal (outside tap, timer or activity teardown) and drops the pending
        // timed dismiss.
        ThreadUtils.removeCallback(dismissRunnable);
    }

    public static StickerClickGuidePopupWindow showPopupWindowWithPosition(final View view) {
        if (view != null && !hasShow()) {
            final StickerClickGuidePopupWindow popupWindow = new StickerClickGuidePopupWindow(view.getContext());
            // The anchor may not be measured yet, so placement waits for a layout pass; the
            // listener removes itself first so the placement runs at most once.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // A zero height means the anchor is not laid out; the bubble is then skipped
                    // and, with the listener already removed, not retried.
                    if (view.getHeight() > 0) {
                        // Centres the bubble's arrow on the anchor: for a 200 px wide view, a 20
                        // px arrow offset and 2dp = 4 px, xoff = 100 - 20 - 4 = 76.
                        int xoff = view.getWidth() / 2 - FoundationContextHolder.context.getResources().getDimensionPixelOffset(R.dimen.mul_image_edit_tag_pop_triangle_left) - DeviceUtil.getPixelFromDip(2f);
                        // showAsDropDown anchors at the view's bottom, so subtracting the view
                        // height lifts the bubble to the view's top, and 56dp more raises it above
                        // the view.
                        popupWindow.showAsDropDown(view, xoff, -(view.getHeight() + DeviceUtil.getPixelFromDip(56)));
                        GuideTipsUtil.put("key_sticker_click", "1");
                        ThreadUtils.runOnUiThread(popupWindow.dismissRunnable, 5000);
                    }
                }
            });
            // Returned before it is shown so the caller can keep it and call onActivityDestroy
            // later.
            return popupWindow;
        }
        return null;
    }

    /**
     * Cancels the timer before dismissing so no delayed call reaches the window after the activity
     * is gone.
     */
    public void onActivityDestroy() {
        ThreadUtils.removeCallback(dismissRunnable);
        if (isShowing()) {
            dismiss();
        }
    }

    public static boolean hasShow() {
        return true;
    }
}
