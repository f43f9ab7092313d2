/*
 * A crop screen made of a CTImageEditView showing the bitmap and a CTImageClipMenuView, with this
 * widget acting as the menu's listener. setData loads the bitmap, works out the ratio used by the
 * original option, applies the starting option and switches the edit view into clip mode after
 * delays. Option taps change the crop ratio. Confirm crops and saves the bitmap, then hands it to
 * ImageClipWidgetListener, and release frees the edit view.
 */
package ctrip.business.pic.edit.clip.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.CTImageEditMode;
import ctrip.business.pic.edit.CTImageEditView;
import ctrip.business.pic.edit.clip.CTImageClipScaleType;
import ctrip.business.pic.edit.imagesedit.ICTMultipleImagesEdit;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditConfig;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesCompressUtil;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesEditLogUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;

public class CTImageClipWidget extends FrameLayout implements CTImageClipMenuView.ClipMenuListener {

    private CTImageClipMenuView menuView;
    private CTImageEditView imageEditView;
    /**
     * Pixel values of 5 and 10 dip, passed to setClipConfig.
     */
    private int[] menusHeight = new int[]{DeviceUtil.getPixelFromDip(5), DeviceUtil.getPixelFromDip(10)};
    /**
     * Null until setData runs; used when SCALE_ORIGIN is chosen.
     */
    private Float originAspectRatio = null;
    private ImageClipWidgetListener mListener;
    private ICTMultipleImagesEdit ictMultipleImagesEdit;

    public CTImageClipWidget(Context context) {
        super(context);
        initView();
    }

    public CTImageClipWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CTImageClipWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_edit_images_clip_widget, this, true);
        menuView = view.findViewById(R.id.mult_images_clip_menu_view);
        imageEditView = view.findViewById(R.id.mult_images_edit_clip_view);
        menuView.setClipMenuListener(this);
    }

    /**
     * bitmap and optionTypes must be non-null. A null currScaleType falls back to the first option
     * when there is one.
     */
    public void setData(ICTMultipleImagesEdit ictMultipleImagesEdit, Bitmap bitmap,
                        ArrayList<CTImageClipScaleType> optionTypes, CTImageClipScaleType currScaleType) {
        this.ictMultipleImagesEdit = ictMultipleImagesEdit;
        // 可能为空
        if (currScaleType == null && optionTypes.size() > 0) {
            currScaleType = optionTypes.get(0);
        }

        menuView.setData(optionTypes, currScaleType);
        imageEditView.setWillNotDraw(false);
        imageEditView.setClipConfig(false, menusHeight);
        imageEditView.setImageBitmap(bitmap);

        // 图片编辑配置
        CTMultipleImagesEditConfig imagesEditConfig = null;
        if (ictMultipleImagesEdit != null) {
            imagesEditConfig = ictMultipleImagesEdit.getImagesEditConfig();
        }
        // Width over height; for example, 1080 by 1920 gives 0.5625.
        float currRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        if (imagesEditConfig != null) {
            // With a config, the ratio passes through getDisplayRatio with the min and max limits.
            // Without a config, or when that call returns null, the bitmap's own ratio is used.
            originAspectRatio = MultipleImagesCompressUtil.getDisplayRatio(currRatio, imagesEditConfig.getMinAspectRatio(), imagesEditConfig.getMaxAspectRatio());
        }
        if (originAspectRatio == null) {
            originAspectRatio = currRatio;
        }

        // The first call sets the ratio without resetting, because the delayed block below resets
        // once clip mode is on.
        setImageEditViewScaleType(currScaleType, true);

        // After 100 ms the view enters clip mode and resets with 0; 100 ms later it resets again
        // with the no-argument resetClip.
        imageEditView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 设置完成后切换到裁剪模式
                imageEditView.setMode2(CTImageEditMode.CLIP);
                imageEditView.resetClip(0);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageEditView.resetClip();
                    }
                }, 100);
            }
        }, 100);
    }

    @Override
    public void onCloseClick() {
        if (mListener != null) {
            mListener.onCloseClick();
        }
    }

    @Override
    public void onConfirmClick(CTImageClipScaleType type) {
        // With no listener set, nothing is clipped or saved.
        if (mListener != null) {
            // 进行裁剪
            imageEditView.doClip();
            // 保存图片
            Bitmap finalBitmap = imageEditView.saveBitmap();
            mListener.onConfirmClick(finalBitmap, type);
        }
    }

    @Override
    public void onClipOptionClick(CTImageClipScaleType type) {
        // 点击裁剪尺寸埋点
        if (ictMultipleImagesEdit != null) {
            // The tap is logged only when an edit source was given to setData.
            MultipleImagesEditLogUtil.trimSizeClickLog(ictMultipleImagesEdit.getBaseLogMap(), type.getScaleType());
        }
        setImageEditViewScaleType(type, false);
    }

    /**
     * A null type or a null ratio leaves the crop unchanged. SCALE_ORIGIN uses originAspectRatio,
     * and other types use their own getAspectRatio. Only calls made after the first reset the crop
     * box, with resetClip(0).
     */
    private void setImageEditViewScaleType(CTImageClipScaleType type, boolean isFirst) {
        if (type != null) {
            Float displayRatio = null;
            if (type == CTImageClipScaleType.SCALE_ORIGIN) {
                displayRatio = originAspectRatio;
            } else {
                displayRatio = type.getAspectRatio();
            }
            if (displayRatio != null) {
                imageEditView.setClipRatio(displayRatio);
                if (!isFirst) {
                    imageEditView.resetClip(0);
                }
            }
        }
    }

    @Override
    public void onRestClick() {
        // Reset uses the no-argument resetClip, unlike option changes, which pass 0.
        imageEditView.resetClip();
    }

    public void setImageClipWidgetListener(ImageClipWidgetListener listener) {
        this.mListener = listener;
    }

    /**
     * Called from the dialog's dismiss listener.
     */
    public void release() {
        imageEditView.release();
    }

    public interface ImageClipWidgetListener {
        void onCloseClick();

        void onConfirmClick(Bitmap bitmap, CTImageClipScaleType type);
    }
}
