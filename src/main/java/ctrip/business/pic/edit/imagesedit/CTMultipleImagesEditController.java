/*
 * Controls a screen that edits a list of images, shared with the activity that shows them one page
 * at a time. It handles deleting and adding images, adding tags, cropping and the back and done
 * actions. Bitmaps load on a background thread and are drawn on the UI thread. Work for a model
 * stops once it is no longer within one page of the current index, or once the screen has
 * finished. On done, every image is flattened with its stickers and filter, saved to storage, and
 * the same list is returned through the callback registered under the activity's callback id.
 */
package ctrip.business.pic.edit.imagesedit;

import android.graphics.Bitmap;
import android.text.TextUtils;

import ctrip.android.basecupui.dialog.CtripUIDialog;
import ctrip.android.basecupui.dialog.CtripUIDialogConfig;
import ctrip.android.basecupui.dialog.IBaseDialogInterface;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumCallback;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.pic.edit.CTImageEditMode;
import ctrip.business.pic.edit.CTImageEditUtils;
import ctrip.business.pic.edit.CTImageEditView;
import ctrip.business.pic.edit.clip.CTImageClipScaleType;
import ctrip.business.pic.edit.imagesedit.model.CTImageClipModel;
import ctrip.business.pic.edit.imagesedit.model.CTImageFilterModel;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditConfig;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditImageModel;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditResult;
import ctrip.business.pic.edit.imagesedit.model.Coordinate;
import ctrip.business.pic.edit.imagesedit.utils.ImageEditPicExifUtil;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesCompressUtil;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesEditLogUtil;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesEditUtil;
import ctrip.business.pic.edit.stickerv2.StickerDataManager;
import ctrip.business.pic.edit.stickerv2.model.StickerItemModel;
import ctrip.business.pic.edit.stickerv2.model.StickerItemPropertyModel;
import ctrip.business.pic.edit.stickerv2.templates.StickerSupportTemplateTypeManager;
import ctrip.business.pic.edit.tags.CTAddTagModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class CTMultipleImagesEditController {
    /**
     * The activity's adapter is notified of index changes in this list, so positions here match
     * adapter positions. The last entry may be a blank placeholder rather than a real image (see
     * hasBlank).
     */
    private volatile ArrayList<CTMultipleImagesEditImageModel> mImages;
    private CTMultipleImagesEditActivity view;
    /**
     * Set by finish and onDestroy; isCanStopTask reads it so that background loads and their UI
     * posts do nothing after the screen closes.
     */
    private boolean isFinished;

    /**
     * Both values are overwritten from the config in the constructor and passed to every
     * MultipleImagesCompressUtil.getBitmap call.
     */
    private float minAspectRatio = 0f, maxAspectRatio = 0f;//宽高比限制

    private CTMultipleImagesEditConfig mConfig;

    /**
     * The config must be non-null because its aspect ratio limits are read at once; the EXIF
     * lookup starts here, so coordinates for images without one arrive later on the UI thread.
     */
    public CTMultipleImagesEditController(CTMultipleImagesEditActivity activity, ArrayList<CTMultipleImagesEditImageModel> images, CTMultipleImagesEditConfig config) {
        this.view = activity;
        this.mImages = images;
        this.mConfig = config;
        this.minAspectRatio = mConfig.getMinAspectRatio();
        this.maxAspectRatio = mConfig.getMaxAspectRatio();
        fetchImagesExif();
    }

    /**
     * The delete is logged even when position is out of range; the dialog appears only for a valid
     * position, and the removal itself waits for the primary button.
     */
    public void onDeleteBtnClick(final int position) {
        MultipleImagesEditLogUtil.deleteLog(view.getBaseLogMap());
        if (mImages != null && mImages.size() > 0) {
            if (mImages.size() > position) {
                CtripUIDialogConfig config = new CtripUIDialogConfig(CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL);
                config.setCancelAble(true);
                config.setTitle("要删除当前已选图片吗?");
                config.setPrimaryBtnText("删除");
                config.setMinorBtn0Text("取消");
                config.setCancelAble(true);
                config.setPrimaryBtnClickListener(new IBaseDialogInterface.IbuttonOnClickListener() {
                    @Override
                    public void onClick() {
                        doRemoveCurrentItem(position);
                    }
                });
                // Any exception while showing the dialog is only printed, and the image stays in
                // the list.
                try {
                    new CtripUIDialog(view, config).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bounds are checked again because the list may have changed between the click and the
     * confirmation; emptying the list delivers the result and closes the screen.
     */
    private void doRemoveCurrentItem(int position) {
        if (mImages != null && mImages.size() > position) {
            mImages.remove(position);
            view.adapterNotifyItemRemoved(position);
        }
        if (mImages != null && mImages.size() == 0) {
            callbackDataAndClose();
        }
    }

    public void onClickAddItem() {
        if (mImages == null) {
            return;
        }

        AlbumConfig albumConfig = new AlbumConfig();
        // The picker limit keeps the total at 30 real images, e.g. 27 images plus the blank gives
        // a list size of 28, a real count of 27, and a limit of 3.
        albumConfig.showViewMode(AlbumConfig.ViewMode.IMG)
                .setAlbumTheme(AlbumConfig.AlbumTheme.BLUE)
                .setFinishText("下一步")
                .setMaxCount(30 - getRelImageCount());

        AlbumCore.create(albumConfig).start(view, new AlbumCallback() {

            @Override
            public void videoSelectedCancel() {

            }

            @Override
            public void videoSelected(VideoInfo mVideoInfo) {
            }

            @Override
            public void imageSelectedCancel() {

            }

            @Override
            public void imageSelected(ArrayList<ImagePickerImageInfo> picResults) {
                doAddImages(picResults);
            }

            @Override
            public void imageFilterSelected(ImagePickerImageInfo originalImageInfo, ImagePickerImageInfo filterImageInfo) {
                // doAddImages reads only imagePath from each entry, so the filter for this image
                // is taken from the existing models, not from these fields.
                ArrayList<ImagePickerImageInfo> list = new ArrayList<>();
                ImagePickerImageInfo innerModel = new ImagePickerImageInfo();
                innerModel.filterName = filterImageInfo.filterName;
                innerModel.filterStrength = filterImageInfo.filterStrength;
                innerModel.imagePath = filterImageInfo.imagePath;
                innerModel.originImagePath = originalImageInfo.originImagePath;
                list.add(innerModel);
                doAddImages(list);
            }

            @Override
            public void videoSelectedRecord() {

            }
        });
    }

    /**
     * Each new model gets its own copy of the filter from the last existing model whose applied
     * name equals its filter name, or an empty filter if there is none.
     */
    private void doAddImages(ArrayList<ImagePickerImageInfo> pics) {
        if (pics == null || pics.size() == 0) {
            return;
        }
        //add 时需要带上选中的特权图滤镜逻辑
        CTMultipleImagesEditImageModel imageModelWithTarget = null;

        // There is no break, so when several models match, the last one in the list wins.
        for (CTMultipleImagesEditImageModel model : mImages) {
            if (model.getFilter() != null && !TextUtils.isEmpty(model.getFilter().getAppliedName())) {
                if (model.getFilter().getAppliedName().equals(model.getFilter().getFilterName())) {
                    imageModelWithTarget = model;
                }
            }
        }

        ArrayList<CTMultipleImagesEditImageModel> addImagesList = new ArrayList<>();
        CTImageFilterModel targetFilterModel;
        for (ImagePickerImageInfo c : pics) {
            CTMultipleImagesEditImageModel mm = new CTMultipleImagesEditImageModel();
            mm.setImagePath(c.imagePath);
            // A fresh filter model per image keeps later edits to one image from changing another.
            targetFilterModel = new CTImageFilterModel();
            if (imageModelWithTarget != null && imageModelWithTarget.getFilter() != null) {
                CTImageFilterModel targetModel = imageModelWithTarget.getFilter();
                targetFilterModel.setAppliedName(targetModel.getAppliedName());
                targetFilterModel.setFilterName(targetModel.getFilterName());
                targetFilterModel.setStrength(targetModel.getStrength());
            }
            mm.setFilter(targetFilterModel);
            // Example: 28 real images plus blank and 5 picked; the checks are 28+0<30 and 28+1<30,
            // which pass, then 28+2<30, which fails, so only 2 are queued.
            if (getRelImageCount() + addImagesList.size() < 30) {
                addImagesList.add(mm);
            }
        }
        // New images go just before the trailing blank and are inserted only when the blank is
        // present; in the example they go in at index 28.
        if (hasBlank()) {
            int insert = mImages.size() - 1;
            mImages.addAll(insert, addImagesList);
            view.adapterNotifyItemRangeInserted(insert, addImagesList.size());
        }
        // When the cap is reached the blank is dropped; in the example the size becomes 31 with 30
        // real images, so index 30 is removed.
        if (hasBlank() && getRelImageCount() >= 30) {
            int m = mImages.size() - 1;
            mImages.remove(m);
            view.adapterNotifyItemRemoved(m);
        }
    }

    /**
     * Counts real images, leaving out a trailing blank placeholder.
     */
    private int getRelImageCount() {
        return hasBlank() ? mImages.size() - 1 : mImages.size();
    }

    /**
     * Only the last element is checked; an empty list has no blank.
     */
    private boolean hasBlank() {
        if (mImages.size() > 0) {
            return mImages.get(mImages.size() - 1).innerGetImageAttribute().isBlank();
        }
        return false;
    }

    /**
     * Positions out of range or without a bound edit view are skipped; a reload happens only when
     * the view still shows its default bitmap or its filter differs from the model's.
     */
    public void updateDisplayByPosition(int position) {
        if (position < 0 || position >= mImages.size()) {
            return;
        }
        CTImageEditView imageEditView = view.getImageEditViewByPosition(position);
        CTMultipleImagesEditImageModel imgModel = mImages.get(position);
        if (imageEditView == null) {
            return;
        }
        if (imgModel == null) {
            return;
        }

        //当前没有bitmap或者滤镜发生变化
        if (imageEditView.isDefaultBitmap() || needRefreshFilter(imageEditView.getFilterModel(), imgModel.getFilter())) {
            showBitmapOnEditView(imgModel, imageEditView);
        }
    }

    /**
     * The stop check runs before the background task, at each step inside it, and again on the UI
     * thread, because the user can page away or close the screen while decoding.
     */
    private void showBitmapOnEditView(final CTMultipleImagesEditImageModel imgModel, final CTImageEditView imageEditView) {
        imgModel.innerGetImageAttribute().setErrorLoad(false);
        if (isCanStopTask(imgModel)) {
            return;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (isCanStopTask(imgModel)) {
                    return;
                }
                Bitmap filterBitmap = null;
                Bitmap bitmap = null;
                //要显示的图改为优先显示
                if (!TextUtils.isEmpty(imgModel.getEditPath()) && (imgModel.getStickers() == null || imgModel.getStickers().size() == 0)) {
                    filterBitmap = MultipleImagesCompressUtil.getBitmap(imgModel.getEditPath(), minAspectRatio,
                            maxAspectRatio);
                } else if (isCanStopTask(imgModel)) {
                    return;
                } else {
                    bitmap = MultipleImagesCompressUtil.getBitmap(imgModel.getImagePath(), minAspectRatio, maxAspectRatio);
                    if (isCanStopTask(imgModel)) {
                        return;
                    }
                    // A filter is applied only when the model's filter is not empty and the filter
                    // SDK reports it can be used.
                    if (imgModel.getFilter() != null && !imgModel.getFilter().emptyFilterState() && MultipleImagesEditUtil.isFilterSDKUserAble()) {//直接优先显示当前需要显示的
                        filterBitmap = view.syncProduceFilter(bitmap, imgModel.getFilter().getFilterName(), imgModel.getFilter().getStrength());
                        // The unfiltered bitmap is recycled only when the filter returned a
                        // different object, so a bitmap handed back unchanged is never recycled.
                        if (bitmap != filterBitmap && bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                }
                if (isCanStopTask(imgModel)) {
                    return;
                }
                //回主线程处理UI
                final Bitmap finalFilterBitmap = filterBitmap;
                final Bitmap finalBitmap = bitmap;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isCanStopTask(imgModel)) {
                            return;
                        }
                        // With no bitmap from either path the model is flagged as a failed load,
                        // and the view is still given the null bitmap.
                        if (finalFilterBitmap == null && finalBitmap == null) {//标记加载错误
                            imgModel.innerGetImageAttribute().setErrorLoad(true);
                        }
                        if (finalFilterBitmap != null) {//显示滤镜覆盖图
                            // The view keeps the filter it was drawn with, so needRefreshFilter
                            // can compare it with the model later.
                            imageEditView.setNewFilterModel(imgModel.getFilter());
                            drawImageViewCover(imageEditView, finalFilterBitmap, imgModel);
                        } else {//显示默认图
                            imageEditView.setNewFilterModel(null);
                            drawImageViewCover(imageEditView, finalBitmap, imgModel);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true when the screen is finished or the model is not within one page of the current
     * index.
     */
    private boolean isCanStopTask(CTMultipleImagesEditImageModel imgModel) {
        boolean isCanStopTask = !(isClosePosition(imgModel) && !isFinished);
        if (isCanStopTask) {
            LogUtil.d("isCanStopTask = true p=");
        }
        return isCanStopTask;
    }

    /**
     * Matches by identity; e.g. with current index 3, models at 2, 3 and 4 are close and one at 5
     * is not. A model no longer in the list counts as close, so its load goes on unless the screen
     * is finished, while a null list counts as not close.
     */
    private boolean isClosePosition(CTMultipleImagesEditImageModel imgModel) {
        if (mImages == null) {
            return false;
        }
        int currentIndex = view.getCurrentIndex();
        int index = -1;
        for (int i = 0; i < mImages.size(); i++) {
            if (imgModel == mImages.get(i)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return true;
        }
        return index == currentIndex || index - 1 == currentIndex || index + 1 == currentIndex;
    }

    /**
     * Decides whether the drawn filter differs from the model's. For example, origin "A" at 0.5
     * and new "A" at 0.8 gives true, and two empty filters give false. When only one side exists,
     * a refresh is needed only if that side has a filter name; two nulls give false.
     */
    private static boolean needRefreshFilter(CTImageFilterModel originModel, CTImageFilterModel newModel) {
        if (originModel != null && newModel != null) {
            //一个都不用的，不要刷新
            if (originModel.emptyFilterState() && newModel.emptyFilterState()) {
                return false;
            }
            //新model的名称不匹配
            if (originModel.getFilterName() == null || !originModel.getFilterName().equals(newModel.getFilterName())) {
                return true;
            }
            //新model的强度不匹配
            if (newModel.getStrength() != originModel.getStrength()) {
                return true;
            }
        } else if (originModel == null && newModel != null) {
            if (!TextUtils.isEmpty(newModel.getFilterName())) {
                return true;
            }
        } else if (newModel == null && originModel != null) {
            if (!TextUtils.isEmpty(originModel.getFilterName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by the load and crop paths: setWillNotDraw(false) lets the view run its own drawing,
     * then the bitmap goes down first and the watermark, tags and stickers are layered over it.
     */
    private void drawImageViewCover(CTImageEditView imageEditView, final Bitmap finalBitmap, CTMultipleImagesEditImageModel imgModel) {
        imageEditView.setWillNotDraw(false);
        imageEditView.setImageBitmap(finalBitmap);
        addWatermark(imageEditView);
        addAllTagsViews(imgModel, imageEditView);
        addStickersViews(imgModel, imageEditView);
    }

    /**
     * The parameter named view shadows the activity field, so this.view is the activity and view
     * is the edit view; stickers whose metadata resolves to no item are skipped.
     */
    private void addStickersViews(CTMultipleImagesEditImageModel model, CTImageEditView view) {
        if (model.getStickers() == null) {
            return;
        }
        for (StickerItemPropertyModel c : model.getStickers()) {
            StickerItemModel stickerItemModel = StickerDataManager.getStickerItemModel(c.getMetaData());
            if (stickerItemModel == null) {
                continue;
            }
            // The sticker's own log map is copied first and the page's base map second, so base
            // keys win when both hold the same key.
            Map<String, String> protoMap = new HashMap<>();
            protoMap.putAll(stickerItemModel.getInnerLogMap());
            protoMap.putAll(this.view.getBaseLogMap());
            view.addStickerV2(StickerSupportTemplateTypeManager.getStickerTemplateViewByType(view.getContext(), stickerItemModel), stickerItemModel, c, protoMap);
        }
    }

    /**
     * Tag views are added 100 ms later on the view's queue; existing tag views are removed first
     * so repeated redraws do not stack duplicates, and each tag is given the full list.
     */
    private void addAllTagsViews(final CTMultipleImagesEditImageModel model, final CTImageEditView imageEditView) {
        if (imageEditView == null || model == null) {
            return;
        }
        final List<CTAddTagModel> tags = model.getTags();
        if (tags == null) {
            return;
        }
        imageEditView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageEditView.setMode(CTImageEditMode.TAG);
                imageEditView.removeAllStickerTagView();
                for (CTAddTagModel c : tags) {
                    imageEditView.addStickerTagView(view, tags, c, view.getSelectTagUrl(model.getCoordinate()));
                }
            }
        }, 100);
    }

    /**
     * A watermark is drawn only when the config has one with both text and an icon set.
     */
    private void addWatermark(CTImageEditView imageEditView) {
        if (mConfig.getWatermarkConfig() == null) {
            return;
        }
        if (TextUtils.isEmpty(mConfig.getWatermarkConfig().getWatermarkText()) || TextUtils.isEmpty(mConfig.getWatermarkConfig().getWatermarkIcon())) {
            return;
        }
        imageEditView.addWatermark(mConfig.getWatermarkConfig());
    }

    /**
     * A null poiObj throws inside the try and ends in the catch, leaving tagName null; a missing
     * key does the same. Only an empty scene code or "MediaEdit" is accepted.
     */
    public void addTag(JSONObject poiObj, String tagKey) {
        String tagName = null;
        try {
            String scenCode = poiObj.optString("scen");
            if (poiObj != null && (TextUtils.isEmpty(scenCode) || "MediaEdit".equals(scenCode))) {
                tagName = poiObj.getString(tagKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(tagName)) {
            return;
        }
        CTMultipleImagesEditImageModel imageModel = view.getCurrentImageModel();
        CTImageEditView editView = view.getCurrentImageEditView();
        if (imageModel == null || editView == null) {
            return;
        }
        CTAddTagModel addTagModel = new CTAddTagModel();
        addTagModel.setITag(tagName);
        addTagModel.setPoi(poiObj.toString());
        // The tag is stored on the current model before its view is added, so a later redraw
        // through addAllTagsViews rebuilds it.
        if (imageModel.getTags() == null) {
            imageModel.setTags(new ArrayList<>());
        }
        imageModel.getTags().add(addTagModel);
        addTagView(editView, imageModel.getTags(), addTagModel, imageModel.getCoordinate());
    }

    /**
     * The tag URL depends on the model's coordinate, which fetchImagesExif may have filled in from
     * the photo's location.
     */
    private void addTagView(CTImageEditView editView, List<CTAddTagModel> tags, CTAddTagModel addTagModel, Coordinate coordinate) {
        editView.addStickerTagView(view, tags, addTagModel, view.getSelectTagUrl(coordinate));
    }

    /**
     * The cropped bitmap replaces the image only after it is saved; if saving fails, nothing
     * changes.
     */
    public void onClipCallback(Bitmap newBitmap, CTImageClipScaleType clipScaleType, CTImageEditView imageEditView, CTMultipleImagesEditImageModel imageModel) {
        if (newBitmap == null || imageEditView == null || imageModel == null) {
            return;
        }

        String path = CTImageEditUtils.saveBitmapToInternalSDCard(newBitmap);
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // An existing clip model is reused, so only its scale type changes.
        CTImageClipModel clipModel = imageModel.getClip();
        if (clipModel == null) {
            clipModel = new CTImageClipModel();
        }
        clipModel.setScaleType(clipScaleType.getScaleType());
        imageModel.setClip(clipModel);
        imageModel.setImagePath(path);
        // The edit path and filter are cleared because they belonged to the uncropped image; the
        // new bitmap is drawn directly with no reload.
        imageModel.setEditPath(null);
        imageModel.setFilter(null);
        drawImageViewCover(imageEditView, newBitmap, imageModel);
    }

    /**
     * Confirming the dialog, or passing needAsk as false, closes the screen without delivering any
     * result.
     */
    public void onBackPress(boolean needAsk) {
        if (needAsk) {
            CtripUIDialogConfig config = new CtripUIDialogConfig(CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL);
            config.setCancelAble(true);
            config.setTitle("是否放弃当前图片编辑?");
            config.setPrimaryBtnText("确定");
            config.setMinorBtn0Text("继续编辑");
            config.setCancelAble(true);
            config.setPrimaryBtnClickListener(() -> finish());
            try {
                new CtripUIDialog(view, config).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }

    }

    public void onDoneClick() {
        callbackDataAndClose();
    }

    /**
     * Export runs on a background thread behind a loading view; the result wraps the same mImages
     * list after processing, and the screen is finished before the callback is looked up by id,
     * which may find none.
     */
    private void callbackDataAndClose() {
        view.showLoading();
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                handleCallbackImages();
                CTMultipleImagesEditResult result = new CTMultipleImagesEditResult();
                result.setImages(mImages);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissLoading();
                        finish();
                        CTMultipleImagesEditManager.CTMultipleImagesEditCallback callback = CTMultipleImagesEditManager.getCallbackByCallbackId(view.mCallBackId);
                        if (callback != null) {
                            callback.onResultCallback(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the background thread. It drops the blank, clears each model's image attribute, and
     * leaves every model with an editPath pointing to a saved, flattened image.
     */
    private void handleCallbackImages() {
        if (hasBlank() && mImages.size() > 0) {
            mImages.remove(mImages.size() - 1);
        }
        //优先处理sticker
        for (int i = 0; i < mImages.size(); i++) {
            CTMultipleImagesEditImageModel model = mImages.get(i);
            model.innerSetImageAttribute(null);
            // The sticker bitmap, when present, is the base that the filter is applied to, so
            // stickers end up inside the filtered output.
            Bitmap stickerBitmap = handSticker(model, i);
            //有滤镜的要处理
            if (model.getFilter() != null && !model.getFilter().emptyFilterState()) {
                String originPath = model.getImagePath();
                String editPath = model.getEditPath();
                Bitmap bitmap = stickerBitmap;
                if (bitmap == null) {
                    bitmap = MultipleImagesCompressUtil.getBitmap(model.getImagePath(), minAspectRatio, maxAspectRatio);
                }
                // If no bitmap can be decoded, both paths keep their current values.
                if (bitmap == null) {
                    originPath = model.getImagePath();
                    editPath = model.getEditPath();
                } else {
                    Bitmap filterBitmap = view.syncProduceFilter(bitmap, model.getFilter().getFilterName(), model.getFilter().getStrength());
                    if (bitmap != null && bitmap != filterBitmap) {
                        bitmap.recycle();
                    }
                    // If saving fails, the previous edit path is kept, and if that is empty too, a
                    // copy of the original in internal storage is used.
                    editPath = CTImageEditUtils.saveBitmapToInternalSDCard(filterBitmap);
                    if (TextUtils.isEmpty(editPath)) {
                        editPath = model.getEditPath();
                    }
                    if (filterBitmap != null) {
                        filterBitmap.recycle();
                    }
                }
                if (TextUtils.isEmpty(editPath)) {
                    editPath = MultipleImagesEditUtil.copyToInternalSDCardIfNotInternal(model.getImagePath());
                }
                // imagePath keeps its value; only editPath changes in this branch.
                model.setImagePath(originPath);
                model.setEditPath(editPath);
            } else {
                Bitmap bitmap = stickerBitmap;
                if (bitmap == null) {
                    bitmap = MultipleImagesCompressUtil.getBitmap(model.getImagePath(), minAspectRatio, maxAspectRatio);
                }
                // Without a filter, the sticker bitmap or the decoded original is saved, and the
                // image path is used when saving yields no path.
                String path = CTImageEditUtils.saveBitmapToInternalSDCard(bitmap);
                if (TextUtils.isEmpty(path)) {
                    path = model.getImagePath();
                }
                model.setEditPath(path);
            }
        }
    }

    /**
     * Called from the background export, so UI work is pushed to the UI thread with a wait.
     * Stickers are cleared first, so a model ends with stickers only when its view currently holds
     * some.
     */
    private Bitmap handSticker(CTMultipleImagesEditImageModel model, int position) {
        CTImageEditView imageEditView = view.getImageEditViewByPosition(position);
        model.setStickers(null);
        if (imageEditView == null) {
            return null;
        }
        ArrayList<StickerItemPropertyModel> stickers = imageEditView.getStickersV2PropertyData();
        if (stickers == null || stickers.size() <= 0) {
            return null;
        }
        model.setStickers(stickers);

        // The sticker selection is dismissed and finished on the UI thread, followed by a 100 ms
        // pause, before the view is captured.
        runOnUiThreadAndWait(() -> imageEditView.setAllStickersV2Dismiss());

        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A one-element array lets the UI-thread lambda hand the captured bitmap back to this
        // thread.
        final Bitmap[] stickerBitmap = new Bitmap[1];
        runOnUiThreadAndWait(() -> stickerBitmap[0] = imageEditView.saveBitmap());

        return stickerBitmap[0];
    }

    /**
     * Blocks the calling thread until the task has run on the UI thread. countDown sits in finally
     * so a throwing task still releases the wait, and an interrupt restores the flag and returns,
     * possibly before the task has run.
     */
    private static void runOnUiThreadAndWait(final Runnable task) {
        final CountDownLatch latch = new CountDownLatch(1);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }


    /**
     * Paths are map keys, so duplicate paths are read once. Only models without a coordinate are
     * looked up, and with none of them nothing is started.
     */
    public void fetchImagesExif() {
        final Map<String, Coordinate> map = new HashMap<>();
        for (CTMultipleImagesEditImageModel c : mImages) {
            if (c.getCoordinate() == null) {
                map.put(c.getImagePath(), null);
            }
        }
        if (map.size() == 0) {
            return;
        }

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Set<String> set = map.keySet();
                for (String key : set) {
                    // Only values of existing keys are replaced, so writing to the map while
                    // iterating its key set does not change the map's structure.
                    Coordinate coordinate = ImageEditPicExifUtil.getPhotoLocation(key);
                    if (coordinate != null) {
                        map.put(key, coordinate);
                    }
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every model whose path has a found coordinate gets it, including models
                        // with the same path added after the lookup began.
                        for (CTMultipleImagesEditImageModel c : mImages) {
                            Coordinate coordinate = map.get(c.getImagePath());
                            if (coordinate != null) {
                                c.setCoordinate(coordinate);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The flag is set right after the activity finishes, so any load still in flight stops at its
     * next check.
     */
    void finish() {
        view.finish();
        isFinished = true;
    }

    /**
     * Covers destruction that does not go through finish, so pending tasks also stop then.
     */
    void onDestroy() {
        isFinished = true;
    }

}
