/*
 * Shows a sticker's first text entry in one centered wrap-content text view, limited to two lines
 * and using a half-transparent black hint color. Tapping inside the text opens the edit dialog for
 * it. The dashed outline is drawn only between onShowing and onDismiss.
 */
package ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import ctrip.android.ctimageeditor.R;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerTextModeModel;

import java.util.Arrays;
import java.util.List;

public class StickerText17TemplateView extends StickerTemplateBaseView {
    /**
     * Created in init, so init must run before setData and the other overrides that use it.
     */
    private SingleTextView mTextView;

    public StickerText17TemplateView(Context context) {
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
        // With no text entries the view is hidden and no style is applied.
        if (itemModel.getTexts() == null || itemModel.getTexts().size() <= 0) {
            this.mTextView.setVisibility(View.GONE);
            return;
        }
        this.mTextView.setMaxLines(2);
        this.mTextView.setTextStyleModel((StickerTextModeModel) itemModel.getTexts().get(0));
        // The hint color is set after the style model, so it takes precedence over any hint color
        // the style applies.
        this.mTextView.setHintTextColor(getResources().getColor(R.color.ct_imageeditor_color_black_a50));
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
        // A fixed-size one-element list holding the single text view.
        return Arrays.asList(this.mTextView);
    }

    @Override // ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView
    public void onShowing() {
        super.onShowing();
        this.mTextView.showsDash(true);
    }

    @Override // ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView
    public void onDismiss() {
        super.onDismiss();
        this.mTextView.showsDash(false);
    }
}
