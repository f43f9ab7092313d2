/*
 * Shows a sticker's first text entry in a centered text view with a rounded background taken from
 * the item's background color and fixed padding. setData clears this view's own background,
 * applies the text style and then adds the background and padding to the text view. Tapping inside
 * the text opens the edit dialog. onShowing and onDismiss add nothing to the base behavior.
 */
package ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import ctrip.android.ctimageeditor.R;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerTextModeModel;
import ctrip.foundation.util.DeviceUtil;

import java.util.Collections;
import java.util.List;

public class StickerText3TemplateView extends StickerTemplateBaseView {
    private SingleTextView mTextView;

    public StickerText3TemplateView(Context context) {
        super(context);
    }

    @Override // ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView
    public void init() {
        super.init();
        this.mTextView = new SingleTextView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(this.mTextView, params);
    }

    @Override // ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView
    public void setData(StickerItemModel itemModel) {
        super.setData(itemModel);
        // Clearing the container's background on every call leaves only the text view's rounded
        // background visible.
        setBackground(null);
        // With no text entries the view is hidden, and neither background nor padding is set.
        if (itemModel.getTexts() == null || itemModel.getTexts().size() <= 0) {
            this.mTextView.setVisibility(View.GONE);
            return;
        }
        this.mTextView.setTextStyleModel((StickerTextModeModel) itemModel.getTexts().get(0));
        // An unparseable color makes Color.parseColor throw IllegalArgumentException. The
        // exception is caught and printed, no new background is set, and the padding below is
        // still applied.
        if (!TextUtils.isEmpty(itemModel.getBgColor())) {
            try {
                int color = Color.parseColor(itemModel.getBgColor());
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setColor(color);
                // Corners are rounded by 6 dp, converted to pixels for the device.
                gradientDrawable.setCornerRadius(DeviceUtil.getPixelFromDip(6.0f));
                this.mTextView.setBackground(gradientDrawable);
                // The hint color is switched only for an opaque white background.
                if (color == Color.WHITE) {
                    this.mTextView.setHintTextColor(getResources().getColor(R.color.ct_imageeditor_color_black_a50));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Padding is 8 dp left and right and 6 dp top and bottom, and is applied with or without a
        // background color.
        this.mTextView.setPadding(DeviceUtil.getPixelFromDip(8.0f), DeviceUtil.getPixelFromDip(6.0f), DeviceUtil.getPixelFromDip(8.0f), DeviceUtil.getPixelFromDip(6.0f));
    }

    @Override // ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView
    public void onContentViewTap(MotionEvent event) {
        super.onContentViewTap(event);
        // The dialog opens only when isActionIntercept reports the tap as falling on the text
        // view.
        if (isActionIntercept(this.mTextView, event)) {
            doShowEditDialogAction();
        }
    }

    @Override // ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView
    public boolean doShowEditDialogAction() {
        showEditDialog(this.mTextView);
        return true;
    }

    @Override // ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView
    public List<SingleTextView> getTextViews() {
        // An immutable one-element list holding the single text view.
        return Collections.singletonList(this.mTextView);
    }

    @Override // ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView
    public void onShowing() {
        super.onShowing();
    }

    @Override // ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView
    public void onDismiss() {
        super.onDismiss();
    }
}
