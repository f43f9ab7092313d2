/*
 * Adds dynamic v2 stickers to a CTImageEditView and keeps them in step through the view's shared
 * allStickersV2 list. addStickerV2 fills the sticker model with saved or blank text and wraps the
 * template view in a CTImageEditEditStickerV2View. It adds the sticker to the edit view and
 * registers callbacks that dismiss other stickers when one is shown, remove deleted stickers from
 * both the list and their parent, and log scale and delete events. Restored stickers are laid out
 * invisibly and positioned after the first layout pass, while new ones are centred and shown
 * selected. getStickersV2PropertyData reads back each sticker's current properties.
 */
package ctrip.business.pic.edit;

import android.content.Context;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import ctrip.business.pic.edit.imagesedit.CTMultipleImagesEditActivity;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesEditLogUtil;
import ctrip.business.pic.edit.stickerv2.action.CTImageEditEditStickerV2;
import ctrip.business.pic.edit.stickerv2.action.CTImageEditEditStickerV2View;
import ctrip.business.pic.edit.stickerv2.action.CTImageEditStickerV2Portrait;
import ctrip.business.pic.edit.stickerv2.model.StickerItemModel;
import ctrip.business.pic.edit.stickerv2.model.StickerItemPropertyModel;
import ctrip.business.pic.edit.stickerv2.model.StickerItemPropertyTextModel;
import ctrip.business.pic.edit.stickerv2.model.StickerTextModeModel;
import ctrip.business.pic.edit.stickerv2.templates.StickerImageTemplateView;
import ctrip.business.pic.edit.stickerv2.templates.StickerTemplateBaseView;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 动态贴片v2处理类
 *
 */

public class CTImageEditStickerV2Helper {

    /**
     * Host view whose allStickersV2 list this helper adds to, removes from and iterates.
     */
    private CTImageEditView mImageEditView;

    public CTImageEditStickerV2Helper(CTImageEditView imageEditView) {
        this.mImageEditView = imageEditView;
    }

    /**
     * Does nothing when the model or the template view is null. A non-null propertyModel means a
     * saved sticker is being restored. logmap is passed unchanged to the adjust and delete log
     * calls.
     */
    public void addStickerV2(final StickerTemplateBaseView stickerTemplateView, final StickerItemModel stickerItemModel, final StickerItemPropertyModel propertyModel, final Map logmap) {
        if (stickerItemModel == null) {
            return;
        }
        if (stickerTemplateView == null) {
            return;
        }

        // Image templates keep the exact model size, while other templates treat that size as a
        // minimum and wrap their content.
        final boolean isNeedExtendSize = isNeedExtendSize(stickerTemplateView);
        final boolean canRotation = canRotation(stickerItemModel);

        // Model sizes go through toPX, so a width of 200 becomes getPixelFromDip(100). Zero or
        // negative sizes turn into WRAP_CONTENT.
        int viewWidth = toPX(stickerItemModel.getWidth());
        int viewHeight = toPX(stickerItemModel.getHeight());
        if (viewWidth <= 0) {
            viewWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (viewHeight <= 0) {
            viewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        if (isNeedExtendSize) {
            // WRAP_CONTENT is negative, so the minimum is set only when both sizes came from the
            // model.
            if (viewWidth >= 0 && viewHeight >= 0) {
                stickerTemplateView.setMinimumWidth(viewWidth);
                stickerTemplateView.setMinimumHeight(viewHeight);
            }
        }

        // Mutates the model's texts in place before the template view binds to it.
        StickerItemModel stickerItemModel1 = getStickerItemModelData(stickerItemModel, propertyModel);
        stickerTemplateView.setData(stickerItemModel1);

        final int finalViewWidth = viewWidth;
        final int finalViewHeight = viewHeight;
        // The anonymous subclass supplies the template as content, the chosen layout params, the
        // original model and the rotation flag. It also supplies the image frame, read from the
        // edit view's helper on each call.
        final CTImageEditEditStickerV2View stickerV2View = new CTImageEditEditStickerV2View(mImageEditView.getContext()) {
            @Override
            public View onCreateContentView(Context context) {
                return stickerTemplateView;
            }

            @Override
            protected ViewGroup.LayoutParams getContentLayoutParams() {
                if (isNeedExtendSize) {
                    return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Fixed-size path, taken only for image templates.
                return new ViewGroup.LayoutParams(finalViewWidth, finalViewHeight);
            }

            @Override
            protected StickerItemModel getStickerItemModel() {
                return stickerItemModel;
            }

            @Override
            protected boolean canRotation() {
                return canRotation;
            }

            @Override
            public RectF getImageFrame() {
                return mImageEditView.getImageEditHelper().getFrame();
            }
        };

        // With no saved percent position the sticker is centred; otherwise setPropertyShow places
        // it after layout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (propertyModel == null || propertyModel.getPercentX() == null || propertyModel.getPercentY() == null) {
            layoutParams.gravity = Gravity.CENTER;
        }
        stickerV2View.setLayoutParams(layoutParams);

        boolean needShow = false;
        if (propertyModel != null) {
            // Kept invisible until laid out, so a restored sticker does not appear at the default
            // position before setPropertyShow applies its saved state.
            stickerV2View.setAlpha(0f);
            mImageEditView.addView(stickerV2View);
            stickerV2View.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the listener runs once, on the first layout pass only.
                    stickerV2View.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    stickerV2View.setAlpha(1f);
                    stickerV2View.setPropertyShow(propertyModel);
                }
            });
        } else {
            // 取消其它贴片的选中状态
            setAllStickersV2Dismiss();

            // A new sticker is added after all others lose selection, and it is shown only after
            // its callbacks are registered below.
            mImageEditView.addView(stickerV2View);
            needShow = true;
        }

        // Both paths register the sticker in the shared list, which the dismiss loops and
        // getStickersV2PropertyData iterate.
        mImageEditView.allStickersV2.add(stickerV2View);

        stickerV2View.registerCallback(new CTImageEditStickerV2Portrait.Callback() {
            @Override
            public <V extends View & CTImageEditEditStickerV2> void onDismiss(final V view, boolean byUser) {
                // Template callbacks are posted to the UI thread through ThreadUtils.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stickerTemplateView.onDismiss();
                    }
                });
            }

            @Override
            public <V extends View & CTImageEditEditStickerV2> void onShowing(final V stickerView) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Selecting this sticker dismisses every other showing sticker, so one
                        // selection frame is visible at a time.
                        setOtherStickersV2Dismiss(stickerView);
                        stickerTemplateView.onShowing();
                    }
                });
            }

            @Override
            public boolean isShowing() {
                return stickerV2View.isShowing();
            }

            /**
             * 缩放监听
             */
            @Override
            public void onScale() {
                MultipleImagesEditLogUtil.stickerItemAdjustLog(logmap);
            }

            /**
             * 删除监听
             *
             * @param fromView 被删除的view
             */
            @Override
            public <V extends View & CTImageEditEditStickerV2> boolean onRemove(V fromView) {
                //删除内容贴纸，主要执行删除操作
                onRemoveSticker(fromView);
                ((CTImageEditStickerV2Portrait) fromView).unregisterCallback(this);
                // Before logging, removal takes the view out of the list and out of its parent and
                // unregisters this callback; the method then returns true.
                MultipleImagesEditLogUtil.stickerItemDeleteLog(logmap);
                return true;
            }
        });

        stickerTemplateView.setOnStickerTemplateViewListener(new StickerTemplateBaseView.onStickerTemplateViewListener() {
            @Override
            public void onEditDialogShow() {
                // Opening the template's edit dialog hides the activity's top menu and dismisses
                // this sticker's selection; closing the dialog restores the menu.
                whenEditDialogShow();
                stickerV2View.dismiss();
            }

            @Override
            public void onEditDialogDismiss() {
                whenEditDialogDismiss();
            }
        });
        // Shown last so the onShowing callback is already registered and dismisses the others.
        if (needShow) {
            stickerV2View.show();
        }
        // Switches the edit view to sticker mode for both new and restored stickers.
        mImageEditView.setMode(CTImageEditMode.STICKER);
    }

    /**
     * Mutates and returns the same model. Each text slot is first cleared, except for type
     * text_h_main_sub_7, which keeps its text. When propertyModel exists, the saved text at the
     * same index then overwrites the slot.
     */
    private StickerItemModel getStickerItemModelData(StickerItemModel stickerItemModel, StickerItemPropertyModel propertyModel) {
        if (stickerItemModel != null && stickerItemModel.getTexts() != null && stickerItemModel.getTexts().size() > 0) {
            for (int i = 0; i < stickerItemModel.getTexts().size(); i++) {
                if ("text_h_main_sub_7".equals(stickerItemModel.getType())) {
                    //踢出编辑内容
                } else {
                    ((StickerTextModeModel) stickerItemModel.getTexts().get(i)).setText("");
                }
                if (propertyModel != null) {
                    try {
                        // An index past the end of the saved list, or a null texts list, throws
                        // and is caught, leaving that slot as set above.
                        StickerItemPropertyTextModel stickerItemPropertyTextModel = (StickerItemPropertyTextModel) propertyModel.getTexts().get(i);
                        if (stickerItemPropertyTextModel != null) {
                            ((StickerTextModeModel) stickerItemModel.getTexts().get(i)).setText(stickerItemPropertyTextModel.getText());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return stickerItemModel;
    }

    //删除内容贴纸
    private void onRemoveSticker(View fromView) {
        // Removes by reference from the shared list, then detaches the view from whichever parent
        // holds it. A view with no parent is only removed from the list.
        mImageEditView.allStickersV2.remove(fromView);
        ViewParent viewParent = fromView.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(fromView);
        }
    }

    private boolean canRotation(StickerItemModel stickerItemModel) {
        return true;
    }

    /**
     * Returns false only for StickerImageTemplateView instances.
     */
    private boolean isNeedExtendSize(StickerTemplateBaseView stickerTemplateView) {
        if (stickerTemplateView instanceof StickerImageTemplateView) {
            return false;
        }
        return true;
    }

    /**
     * Dismisses every showing sticker except the given one, compared by reference.
     */
    public void setOtherStickersV2Dismiss(View stickerV2View) {
        List<CTImageEditEditStickerV2View> stickerV2Views = mImageEditView.allStickersV2;
        for (CTImageEditEditStickerV2View eView : stickerV2Views) {
            if (stickerV2View == eView) {
                continue;
            }
            if (eView.isShowing()) {
                eView.dismiss();
            }
        }
    }

    /**
     * Dismisses every showing sticker; addStickerV2 calls it before adding a new one.
     */
    public void setAllStickersV2Dismiss() {
        List<CTImageEditEditStickerV2View> stickerV2Views = mImageEditView.allStickersV2;
        for (CTImageEditEditStickerV2View eView : stickerV2Views) {
            if (eView.isShowing()) {
                eView.dismiss();
            }
        }
    }

    /**
     * Returns properties in list order and skips stickers whose getStickerItemProperty is null.
     * The result is empty when there are no stickers.
     */
    public ArrayList<StickerItemPropertyModel> getStickersV2PropertyData() {
        ArrayList<StickerItemPropertyModel> propertyModels = new ArrayList<>();
        for (CTImageEditEditStickerV2View stickerV2View : mImageEditView.allStickersV2) {
            StickerItemPropertyModel stickerItemProperty = stickerV2View.getStickerItemProperty();
            if (stickerItemProperty != null) {
                propertyModels.add(stickerItemProperty);
            }
        }
        return propertyModels;
    }


    /**
     * Non-positive sizes give 0. Other sizes are halved and then converted from dip, so 100
     * becomes getPixelFromDip(50).
     */
    private static int toPX(float px) {
        if (px <= 0) return 0;
        return DeviceUtil.getPixelFromDip(px / 2);
    }

    /**
     * Acts only when the edit view's context is a CTMultipleImagesEditActivity; in any other
     * context it does nothing.
     */
    public void whenEditDialogShow() {
        if (mImageEditView.getContext() instanceof CTMultipleImagesEditActivity) {
            ((CTMultipleImagesEditActivity) mImageEditView.getContext()).setTopMenuViewVisibility(false);
        }
    }

    public void whenEditDialogDismiss() {
        if (mImageEditView.getContext() instanceof CTMultipleImagesEditActivity) {
            ((CTMultipleImagesEditActivity) mImageEditView.getContext()).setTopMenuViewVisibility(true);
        }
    }
}
