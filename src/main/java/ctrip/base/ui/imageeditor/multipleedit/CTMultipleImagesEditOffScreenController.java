/*
 * Renders edited images without showing them on screen, reusing one offscreen edit view that is
 * sized by hand. Each image is drawn into that view with its stickers and the result is saved to a
 * new file. onDoneClick moves the work to a background thread. There handleCallbackImages walks
 * mImages, stores each saved file as the image's edit path and marks the image complete.
 * checkIsAllDataComplete then waits for pending metadata work, and the result is built and
 * delivered on the UI thread. onClipCallback separately replaces an image's source file with a
 * clipped bitmap. The image list is changed in place, including removal of a trailing blank entry.
 */
package ctrip.base.ui.imageeditor.multipleedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import ctrip.base.ui.imageeditor.multipleedit.editview.CTMulImageEditView;
import ctrip.base.ui.imageeditor.multipleedit.editview.CTMulImageOffscreenEditView;
import ctrip.base.ui.imageeditor.multipleedit.editview.clip.CTMulImageClipScaleType;
import ctrip.base.ui.imageeditor.multipleedit.helper.ImageMetadataHelper;
import ctrip.base.ui.imageeditor.multipleedit.model.CTImageClipModel;
import ctrip.base.ui.imageeditor.multipleedit.model.CTImageFilterModel;
import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditConfig;
import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditImageModel;
import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditResult;
import ctrip.base.ui.imageeditor.multipleedit.model.Coordinate;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.StickerDataManager;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.action.CTImageEditEditStickerV2View;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.action.ICTImageEditStickerV2EventProvider;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.action.pop.StickerV2PopupWindowOptionsView;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemPropertyModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerLogFrom;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerSupportTemplateTypeManager;
import ctrip.base.ui.imageeditor.multipleedit.tags.CTAddTagModel;
import ctrip.base.ui.imageeditor.multipleedit.utils.MultipleImagesCompressUtil;
import ctrip.base.ui.imageeditor.multipleedit.utils.MultipleImagesEditLogUtil;
import ctrip.base.ui.imageeditor.multipleedit.utils.MultipleImagesEditUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CTMultipleImagesEditOffScreenController {
    private static final String TAG = "CTMultipleImagesEditOffScreenController";

    private float minAspectRatio = 0;
    private float maxAspectRatio = 0;

    /**
     * Volatile because the list is read and changed both on the caller's thread and on the
     * background worker started by callbackDataAndClose.
     */
    private volatile ArrayList<CTMultipleImagesEditImageModel> mImages;
    private CTMultipleImagesEditConfig mConfig;
    private CTMulImageOffscreenEditView ctMulImageEditView;
    private boolean isFinished;

    /**
     * config must not be null, because its ratio bounds are read directly here.
     */
    public CTMultipleImagesEditOffScreenController(Context context, ArrayList<CTMultipleImagesEditImageModel> images, CTMultipleImagesEditConfig config) {
        ctMulImageEditView = new CTMulImageOffscreenEditView(context);
        mImages = images;
        mConfig = config;
        minAspectRatio = config.getMinAspectRatio();
        maxAspectRatio = mConfig.getMaxAspectRatio();
        setUpImages();
        setUpImageEditView();
    }

    private void setUpImages() {
        if (mImages == null || mImages.isEmpty()) {
            return;
        }

        for (CTMultipleImagesEditImageModel imageModel : mImages) {
            if (imageModel == null) continue;
            // Records each image's starting path in its inner attribute before onClipCallback can
            // replace getImagePath. Null entries are skipped.
            imageModel.innerGetImageAttribute().setInitImagePath(imageModel.getImagePath());
        }
    }

    private void setUpImageEditView() {
        // The view is created in code and is not added to any parent here, so no window ever
        // measures or lays it out. It is therefore measured with EXACTLY specs and laid out by
        // hand at a width of one screen and a height of two screens. For example, a
        // 1080-pixel-wide screen gives a view of 1080 by 2160, so snapshots have a real size.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(DeviceUtil.getScreenWidth(), DeviceUtil.getScreenWidth() * 2);//宽为屏幕宽度，高为2倍宽度
        ctMulImageEditView.setLayoutParams(params);
        int widthSize = DeviceUtil.getScreenWidth();
        int widthMeasure = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
        int heightMeasure = View.MeasureSpec.makeMeasureSpec(DeviceUtil.getScreenWidth() * 2, View.MeasureSpec.EXACTLY);
        ctMulImageEditView.measure(widthMeasure, heightMeasure);
        ctMulImageEditView.layout(0, 0, DeviceUtil.getScreenWidth(), DeviceUtil.getScreenWidth() * 2);
    }

    private int getRelImageCount() {
        // A trailing blank placeholder is not a real image, so it is left out of the count. Five
        // entries whose last entry is blank give 4.
        if (hasBlank()) {
            return mImages.size() - 1;
        } else {
            return mImages.size();
        }
    }

    private boolean hasBlank() {
        // Only the last entry is checked, and an empty list gives false.
        if (mImages.size() > 0)
            return mImages.get(mImages.size() - 1).innerGetImageAttribute().isBlank();
        return false;
    }

    private void drawImageViewCover(CTMulImageOffscreenEditView imageView, Bitmap bm, CTMultipleImagesEditImageModel imageModel) {
        // Clears the will-not-draw flag so the view's own drawing runs. The bitmap, tags and
        // stickers are then applied, and the overlay flag is set last, once every layer is in
        // place.
        imageView.setWillNotDraw(false);
        imageView.setImageBitmap(bm);
        addAllTagsViews(imageModel, imageView);
        addAllStickersViews(imageModel, imageView);
        imageView.setHasDrawOverlay(true);
    }

    /**
     * 处理数据完成回调
     */
    public interface OnDataCompleteCallback {
        void onDataCompleteCallback();
    }

    /**
     * 渲染完成回调
     */
    public interface OnRenderCompleteCallback {
        void onCallback();
    }

    private void addAllTagsViews(CTMultipleImagesEditImageModel imageModel, CTMulImageOffscreenEditView imageView) {

    }

    private void addAllStickersViews(CTMultipleImagesEditImageModel imageModel, CTMulImageOffscreenEditView imageView) {
        if (imageView == null || imageModel == null) return;
        // The same view is reused for every image, so stickers from the previously drawn image are
        // removed first. Without this they would be baked into the next snapshot.
        imageView.removeAllStickerV2View();

        if (imageModel.getStickers() != null && imageModel.getStickers().size() > 0) {
            for (StickerItemPropertyModel stickerPropertyModel : imageModel.getStickers()) {
                // Sticker metadata that StickerDataManager cannot turn into a model is skipped.
                StickerItemModel stickerModel = StickerDataManager.getStickerItemModel(stickerPropertyModel.getMetaData());
                if (stickerModel == null) continue;

                // Each sticker gets its own copy of the log map, so the provider never hands out
                // the model's map itself.
                Map logMap = new HashMap<>();
                if (stickerModel.getInnerLogMap() != null) {
                    logMap.putAll(stickerModel.getInnerLogMap());
                }

                // The offscreen provider reports no current edit view and no config, offers only
                // the DELETE option, and ignores every edit, move and removal event.
                ICTImageEditStickerV2EventProvider eventProvider = new ICTImageEditStickerV2EventProvider() {

                    @Override
                    public CTMulImageEditView getCurrentImageEditView() {
                        return null;
                    }

                    @Override
                    public boolean isPopOutsideTouchDismiss() {
                        return true;
                    }

                    @Override
                    public List<StickerV2PopupWindowOptionsView.Option> getPopOptions() {
                        List<StickerV2PopupWindowOptionsView.Option> options = new ArrayList<>();
                        options.add(StickerV2PopupWindowOptionsView.Option.DELETE);
                        return options;
                    }

                    @Override
                    public void onRemoveStickerItem(StickerItemModel stickerItemModel) {

                    }

                    @Override
                    public void onMoveStop() {
                    }


                    @Override
                    public StickerLogFrom logFrom() {
                        return StickerLogFrom.IMAGE_EDITOR;
                    }

                    @Override
                    public Map logMap() {
                        return logMap;
                    }

                    @Override
                    public void onStickerEditStateChange(CTImageEditEditStickerV2View ctImageEditEditStickerV2View, boolean isEdit) {
                    }

                    @Override
                    public void onDoOtherOption(StickerV2PopupWindowOptionsView.Option option, CTImageEditEditStickerV2View imageEdit2View) {

                    }

                    @Override
                    public CTMultipleImagesEditConfig getImageEditConfig() {
                        return null;
                    }
                };

                // The template view is chosen per sticker type and is attached with the sticker's
                // saved properties.
                imageView.addStickerV2(StickerSupportTemplateTypeManager.getStickerTemplateViewByType(imageView.getContext(), stickerModel),
                        stickerModel, stickerPropertyModel, eventProvider);
            }
        }
    }

    public void onClipCallback(Bitmap bitmap, CTMulImageClipScaleType clipScaleType,
                               CTMulImageOffscreenEditView offscreenEditView, CTMultipleImagesEditImageModel imageModel) {
        // Any null argument ends the call and leaves the model unchanged.
        if (clipScaleType == null || bitmap == null) {
            return;
        }

        if (offscreenEditView == null || imageModel == null) {
            return;
        }

        // If the bitmap cannot be saved, the method returns before touching the model.
        String imagePath = MultipleImagesEditUtil.saveBitmapToInternalSDCard(bitmap, imageModel.getImagePath());
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        CTImageClipModel imageClipModel = imageModel.getClip();
        if (imageClipModel == null) {
            imageClipModel = new CTImageClipModel();
        }
        // An existing clip model is kept and only its scale type is replaced; a new one is created
        // when none exists.
        imageClipModel.setScaleType(clipScaleType.getScaleType());

        imageModel.setClip(imageClipModel);
        imageModel.setImagePath(imagePath);
        // The edit path and filter are cleared so that earlier output and a filter made for the
        // old pixels are not carried onto the new clipped file. The view is then redrawn from it.
        imageModel.setEditPath(null);
        imageModel.setFilter(null);

        drawImageViewCover(offscreenEditView, bitmap, imageModel);

    }


    /**
     * 完成按钮点击事件
     */
    public void onDoneClick(CTMultiEditImageOffScreenRenderCallback mImageOffScreenRenderCallback) {
        callbackDataAndClose(mImageOffScreenRenderCallback);
    }


    /**
     * 异步返回数据的方法
     */
    private void callbackDataAndClose(CTMultiEditImageOffScreenRenderCallback ctMultiEditImageOffScreenRenderCallback) {
        // The view is prepared on the calling thread before decoding and saving move to a
        // background thread.
        clearEmptyViewOnUIThread();

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                handleCallbackImages(new OnDataCompleteCallback() {
                    @Override
                    public void onDataCompleteCallback() {
                        LogUtil.d("dataComplete onDataCompleteCallback");
                        // Inner attributes are dropped only at this point because processing and
                        // the completeness check both read them. Afterwards every model's
                        // attribute is null and every model is flagged as modified.
                        setImagesAttributeNUll();
                        final CTMultipleImagesEditResult resultModel = new CTMultipleImagesEditResult();
                        resultModel.setImages(mImages);

                        MultipleImagesEditLogUtil.callbackLog(new HashMap<>(), resultModel);
                        // The result is handed over on the UI thread. With a null callback the
                        // processing still happens, but the result is dropped.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ctMultiEditImageOffScreenRenderCallback != null) {
                                    ctMultiEditImageOffScreenRenderCallback.onResultCallback(resultModel);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 输入数据处理
     *
     * @param dataCompleteCallback 数据处理完成回调
     */
    private void handleCallbackImages(OnDataCompleteCallback dataCompleteCallback) {
        //过滤空白图
        if (hasBlank() && mImages.size() > 0) {
            // The blank placeholder is removed from the shared list itself, so it is absent from
            // the result.
            mImages.remove(mImages.size() - 1);
        }

        // An empty list completes at once, skipping the metadata wait.
        if (mImages.size() == 0) {
            dataCompleteCallback.onDataCompleteCallback();
            return;
        }

        //始终保存在新生成的文件夹里,原文件不作修改
        for (int i = 0; i < mImages.size(); i++) {
            CTMultipleImagesEditImageModel imageModel = mImages.get(i);
            // Bounds come from getRealClipRatio, so a clipped image is decoded at its fixed ratio
            // and any other image within the config range.
            float[] realClipRatio = CTMultipleImagesEditOffScreenController.getRealClipRatio(mConfig, imageModel);
            Bitmap resourceBitmap = MultipleImagesCompressUtil.getBitmap(imageModel.getImagePath(), realClipRatio[0], realClipRatio[1]);
            // Every image is drawn into the single shared view in turn, which is why
            // drawImageViewCover clears old stickers.
            CTMulImageOffscreenEditView offscreenEditView = ctMulImageEditView;
            drawImageViewCover(offscreenEditView, resourceBitmap, imageModel);
            Bitmap bitmap = offscreenEditView.saveBitmapForMultipleImagesEdit();
            String newPath = MultipleImagesEditUtil.saveBitmapToInternalSDCard(bitmap, imageModel.getImagePath());
            // If saving fails, the original image path becomes the edit path, so the result still
            // names a file.
            if (TextUtils.isEmpty(newPath)) {
                newPath = imageModel.getImagePath();
            }
            imageModel.setEditPath(newPath);

            imageModel.innerGetImageAttribute().setDataComplete(true);
            // The snapshot is recycled once its file is written, because only the path is kept.
            recycleBitmap(bitmap);
            // Runs after each image, but it returns early while any image is still unmarked, so
            // only a pass with every image marked goes on to the callback.
            checkIsAllDataComplete(dataCompleteCallback);
        }
    }

    /**
     * Synchronized so that concurrent calls cannot both pass the check and start the metadata wait
     * twice. The data-complete callback fires only from the metadata helper once its pending
     * background tasks for mImages finish.
     */
    private synchronized void checkIsAllDataComplete(OnDataCompleteCallback dataCompleteCallback) {
        //回调前等待getImageMetaDataTask完成
        for (int i = 0; i < mImages.size(); i++) {
            if (!mImages.get(i).innerGetImageAttribute().isDataComplete()) return;
        }

        ImageMetadataHelper.waitGetImageMetadataBackgroundTask(mImages, new ImageMetadataHelper.OnImageMetadataCallback() {
            @Override
            public void onMetadataComplete() {
                dataCompleteCallback.onDataCompleteCallback();
            }
        });
    }

    private void setImagesAttributeNUll() {
        //图片属性设置为null
        for (int i = 0; i < mImages.size(); i++) {
            CTMultipleImagesEditImageModel model = mImages.get(i);
            // Clearing the attribute also removes the blank and data-complete flags, so hasBlank
            // must not be called on these models afterwards.
            model.innerSetImageAttribute(null);
            model.setModify(true);
        }
    }

    private static void recycleBitmap(Bitmap bitmap) {
        try {
            // A null or already recycled bitmap is skipped, and exceptions from recycle are
            // printed rather than thrown.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearEmptyViewOnUIThread() {

    }

    /**
     * 获取真实裁剪比例
     */
    public static float[] getRealClipRatio(CTMultipleImagesEditConfig config, CTMultipleImagesEditImageModel imageModel) {
        // Defaults to the config's range and is narrowed only by a clip whose scale type has a
        // fixed ratio. For example, a config of 0.75 to 1.33 with a clip type of ratio 1 gives {1,
        // 1}. An unknown type name or a null ratio keeps {0.75, 1.33}, and a null config or model
        // gives {0, 0}.
        float minAspectRatio = 0;
        float maxAspectRatio = 0;
        if (config != null && imageModel != null) {
            minAspectRatio = config.getMinAspectRatio();
            maxAspectRatio = config.getMaxAspectRatio();
            if (imageModel.getClip() != null) {
                CTMulImageClipScaleType clipScaleType = CTMulImageClipScaleType.getCTMulImageClipScaleTypeByName(imageModel.getClip().getScaleType());
                if (clipScaleType != null && clipScaleType.getAspectRatio() != null) {
                    minAspectRatio = clipScaleType.getAspectRatio();
                    maxAspectRatio = clipScaleType.getAspectRatio();
                }
            }
        }
        return new float[]{minAspectRatio, maxAspectRatio};
    }

    private static boolean needRefreshFilter(CTImageFilterModel ctImageFilterModel, CTImageFilterModel resultFilterModel) {
        return false;
    }

    public boolean existLivePhoto() {
        // A null list gives false; the first live photo found returns true.
        if (mImages != null) {
            for (CTMultipleImagesEditImageModel imageModel : mImages) {
                if (imageModel.isLivePhoto()) {
                    return true;
                }
            }
        }
        return false;
    }

    void onDestroy() {
        isFinished = true;
    }

    public void onClickAddItem() {

    }

    public void addTag(JSONObject tagsListData, String currentDateString) {
    }

    private void addTagView(CTMulImageEditView ctMulImageEditView, List<CTAddTagModel> tagModels, CTAddTagModel ctAddTagModel, Coordinate coordinate) {
    }

    public interface CTMultiEditImageOffScreenRenderCallback {
        void onResultCallback(CTMultipleImagesEditResult result);
    }


}
