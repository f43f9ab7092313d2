/*
 * Shows one of two guide bubbles for the template feature and limits how often each appears. Type
 * 1 is anchored above a template entry view and may appear up to three times, counted in
 * key_template_tab_click. Type 2 is placed at a fixed spot on the root view and appears only once,
 * remembered by key_template_click. Both types wait for the anchor's next global layout before
 * being shown, and each show is reported through MultipleImagesEditLogUtil.
 */
package ctrip.base.ui.imageeditor.multipleedit.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import ctrip.android.ctimageeditor.R;
import ctrip.base.ui.imageeditor.multipleedit.utils.MultipleImagesEditLogUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

public class TemplateClickGuidePopupWindow extends PopupWindow {

    public TemplateClickGuidePopupWindow(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.common_multiple_images_edit_guide_click_template_tips_view, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(false);

    }

    /**
     * Exceptions from the framework dismiss are caught and ignored, so onActivityDestroy can call
     * this on a window whose host is already going away.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * @param type 1 模板更多位置气泡 2 点击模板气泡
     */
    public static TemplateClickGuidePopupWindow showPopupWindowWithPosition(final View view, final int type) {
        // Any type other than 1 or 2 passes this check, yet the layout callback below shows
        // nothing for it.
        if (view != null && !hasShow(type)) {
            final TemplateClickGuidePopupWindow popupWindow = new TemplateClickGuidePopupWindow(view.getContext());
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the bubble is placed at most once; if the anchor still has
                    // zero height, the bubble is skipped for good.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (view.getHeight() > 0) {
                        int xoff = view.getWidth() / 2 - FoundationContextHolder.context.getResources().getDimensionPixelOffset(R.dimen.mul_image_edit_tag_pop_triangle_left) - DeviceUtil.getPixelFromDip(2f);
                        if (type == 1) {
                            MultipleImagesEditLogUtil.tempItemBubbleShow("0");
                            // The counter is raised on each type 1 show, so hasShow(1) becomes
                            // true after the third show (0, 1, 2 reach 3).
                            GuideTipsUtil.put("key_template_tab_click", GuideTipsUtil.getIntValue("key_template_tab_click") + 1);
                            // Same arrow-centring xoff as the sticker bubble, lifted by the view
                            // height plus 52dp so it sits above the anchor.
                            popupWindow.showAsDropDown(view, xoff, -(view.getHeight() + DeviceUtil.getPixelFromDip(52)));
                        } else if (type == 2) {
                            // Placed 48dp from the left edge at the top of the root view,
                            // independent of where the anchor sits on screen.
                            popupWindow.showAtLocation(view.getRootView(), Gravity.NO_GRAVITY, DeviceUtil.getPixelFromDip(48), 0);
                            MultipleImagesEditLogUtil.tempItemBubbleShow("1");
                            GuideTipsUtil.put("key_template_click", "1");
                        }
                    }
                }
            });
            return popupWindow;
        }
        return null;
    }

    public void onActivityDestroy() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Type 1 is tied to the show counter and type 2 to a single stored flag whose value is not
     * checked; any other type reports false.
     */
    public static boolean hasShow(int type) {
        if (type == 1) {
            return GuideTipsUtil.getIntValue("key_template_tab_click") >= 3;
        } else if (type == 2) {
            return GuideTipsUtil.getValue("key_template_click") != null;
        }
        return false;
    }
}
