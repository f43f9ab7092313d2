/*
 * Manages which template each image in the multi-image editor uses, and the dialog for picking
 * one. isDataLegal must run first: it builds mTemplateMetaData from the config, and the later
 * calls return early or fail quietly without it. doInitRenderTemplate downloads the initially
 * selected template's resources behind a loading indicator, then onResourcesReady may ask about
 * live photos before opening the dialog. The dialog reports back through the listener methods,
 * which toggle the activity's top menu and push the selection into the activity and its template
 * tab cover. Static helpers copy a template's stickers, filter and clip onto an image model, and
 * diffTemplateAndProduct drops the template link once the image's edits no longer match it.
 */
package ctrip.base.ui.imageeditor.multipleedit.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import ctrip.base.ui.imageeditor.language.CTImageEditorLanguageData;
import ctrip.base.ui.imageeditor.language.CTImageEditorLanguageManager;
import ctrip.base.ui.imageeditor.multipleedit.CTMultipleImagesEditActivity;
import ctrip.base.ui.imageeditor.multipleedit.config.CTImageTemplateConfig;
import ctrip.base.ui.imageeditor.multipleedit.editview.CTMulImageEditView;
import ctrip.base.ui.imageeditor.multipleedit.guide.GuideTipsUtil;
import ctrip.base.ui.imageeditor.multipleedit.model.CTImageFilterModel;
import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditImageModel;
import ctrip.base.ui.imageeditor.multipleedit.model.CTTemplateSelectedModel;
import ctrip.base.ui.imageeditor.multipleedit.resources.download.ResourcesDownLoadManager;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemEditedModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemPropertyModel;
import ctrip.base.ui.imageeditor.multipleedit.template.CTTemplateDataHandle;
import ctrip.base.ui.imageeditor.multipleedit.template.CTTemplateDialog;
import ctrip.base.ui.imageeditor.multipleedit.template.CTTemplateResources;
import ctrip.base.ui.imageeditor.multipleedit.template.CTTemplateWidget;
import ctrip.base.ui.imageeditor.multipleedit.template.CTTemplateWrapModel;
import ctrip.base.ui.imageeditor.multipleedit.template.model.CTTemplateModel;
import ctrip.base.ui.imageeditor.multipleedit.utils.MultipleImagesEditLogUtil;
import ctrip.base.ui.imageeditor.styleimpl.dialogbox.CDialogBox;
import ctrip.base.ui.imageeditor.styleimpl.dialogbox.DialogBoxConfig;
import ctrip.base.ui.imageeditor.styleimpl.dialogbox.OnDialogBoxClickCallback;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 管理图片模版
 */
public class CTMultipleImagesEditTemplateManager implements CTTemplateDialog.TemplateDialogListener{
    /**
     * The editing activity. It is both the host for dialogs and loading UI, and the source of the
     * current image model and its edit views.
     */
    private final CTMultipleImagesEditActivity mView;
    /**
     * Copied from the config in isDataLegal. When true, needExpandTemplatesTab returns true
     * whatever the other conditions are.
     */
    private boolean mIsExpand;
    /**
     * Set only when isDataLegal receives a non-empty id. While set, the initial render does not
     * call onItemSelected after the download finishes.
     */
    private String mInitOnlySelectTemplateId;//图片模版只可选的id

    /**
     * Replaced on every showDialog call. It stays null until the first one, and
     * getTemplateItemView reads it directly.
     */
    private CTTemplateDialog dialog;
    /**
     * Null when createTemplateMetaData returns null. In that case doInitRenderTemplate and
     * showDialog do nothing.
     */
    private CTTemplateDataHandle.TemplateMetaData mTemplateMetaData;

    public CTMultipleImagesEditTemplateManager(CTMultipleImagesEditActivity view) {
        mView = view;
    }

    /**
     * Returns whether usable template metadata could be built. A non-empty onlySelectTemplateId is
     * written into the config as its selected identifier before the metadata is created, so that
     * id becomes the initial selection. A null config is still passed on to
     * createTemplateMetaData.
     */
    public boolean isDataLegal(CTImageTemplateConfig config, String onlySelectTemplateId) {
        if(config!=null){
            mIsExpand = config.isExpand();
            if(!TextUtils.isEmpty(onlySelectTemplateId)){
                config.setSelectedIdentifier(onlySelectTemplateId);
                mInitOnlySelectTemplateId = onlySelectTemplateId;
            }
        }
        mTemplateMetaData = CTTemplateDataHandle.createTemplateMetaData(config);
        return mTemplateMetaData!=null;
    }

    public void doInitRenderTemplate() {
        if(mTemplateMetaData==null){
            return;
        }
        // With no initial selection nothing is downloaded, and the flow goes straight to the
        // live-photo check and the dialog.
        final CTTemplateWrapModel initSelectTemplate = mTemplateMetaData.getSelectedModel();
        if(initSelectTemplate==null){
            onResourcesReady();
        }else {
            // The start time is used to keep the loading indicator up for at least 200 ms.
            final long initTime = System.currentTimeMillis();
            mView.showLoading("合成中");
            ResourcesDownLoadManager.downLoad(CTTemplateResources.getResourceSetByTemplateWrapModel(initSelectTemplate), new ResourcesDownLoadManager.OnResourcesDownLoadListener() {
                @Override
                public void onDownLoadSuccess(Map<String, String> map) {
                    long usedTime = System.currentTimeMillis()-initTime;
                    // Pads the wait up to 200 ms. A 50 ms download gives a 150 ms delay, and a 300
                    // ms download gives 0.
                    int delayTime = usedTime<200L?(int)(200L-usedTime):0;
                    // The selection is applied and loading is dismissed on the UI thread, because
                    // both touch views.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(TextUtils.isEmpty(mInitOnlySelectTemplateId)){
                                onItemSelected(initSelectTemplate,true);
                            }
                            mView.dismissLoading();
                            onResourcesReady();
                        }
                    },delayTime);
                }
                @Override
                public void onDownLoadFail() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.dismissLoading();
                        }
                    });
                }
            });
        }
    }

    private void onResourcesReady(){
        filterLivePhoto(new Runnable() {
            @Override
            public void run() {
                // The dialog opens preselected on the current image's template, if it has one.
                if(needExpandTemplatesTab()&&mView.getCurrentImageModel()!=null){
                    showDialog(mView.getCurrentImageModel().getTemplate());//展示模版排列
                }
            }
        });
    }

    /**
     * Does nothing without metadata or once the activity is finishing or destroyed, so no dialog
     * is attached to a dead window.
     */
    public void showDialog(CTTemplateSelectedModel selectedModel){
        if(mTemplateMetaData==null||mView.isFinishing()||mView.isDestroyed()){
            return;
        }
        // Only one dialog is shown at a time. The old dialog's listener is cleared so it no longer
        // calls back into this manager.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
            dialog.setDialogListener(null);
        }
        String selectedIdentifier = null;
        if(selectedModel!=null){
            selectedIdentifier = selectedModel.getIdentifier();
        }
        // A null identifier leaves the dialog with no template highlighted.
        mTemplateMetaData.refreshCurrentSelectedData(selectedIdentifier);
        dialog = CTTemplateDialog.create(mView,mTemplateMetaData);
        dialog.setDialogListener(this);
        dialog.show();
    }

    @Override
    public void onDialogDismiss() {
        // The top menu is hidden while the dialog is showing and restored when it closes.
        mView.setTopMenuViewVisibility(true);
    }

    @Override
    public void onDialogShow() {
        mView.setTopMenuViewVisibility(false);
    }

    @Override
    public void onItemSelected(CTTemplateWrapModel selectedModel,boolean innerInitRender) {
        String coverImageUrl = null;
        if(selectedModel!=null&&selectedModel.getCtTemplateModel()!=null){
            mView.updateImageEditViewWhenTemplateChanged(selectedModel,innerInitRender);
            CTTemplateModel ctTemplateModel = selectedModel.getCtTemplateModel();
            coverImageUrl = ctTemplateModel.getCoverImageUrl();
            MultipleImagesEditLogUtil.tempItemSelectedLog(mView.getBaseLogMap(),ctTemplateModel.getIdentifier(),ctTemplateModel.getName());
        }else {
            mView.updateImageEditViewWhenTemplateChanged(selectedModel,innerInitRender);
            MultipleImagesEditLogUtil.tempClickClearLog(mView.getBaseLogMap());
        }
        mView.updateTemplateTabCover(coverImageUrl);
    }

    /**
     * 当图片编辑参数和模版不同时，清除模版选项
     */
    public void diffTemplateAndProduct(CTMultipleImagesEditImageModel imageModel,int currentImageIndex) {
        if(imageModel==null||imageModel.getTemplate()==null){
            return;
        }
        String url = null;
        try {
            CTTemplateSelectedModel selectedModelByLoop = imageModel.getTemplate();
            String templateId = selectedModelByLoop.getIdentifier();
            CTTemplateWrapModel selectedData = CTTemplateDataHandle.getTemplateSelectedData(mTemplateMetaData, templateId).selectedModel;
            url = selectedData.getCtTemplateModel().getCoverImageUrl();
            List<StickerItemEditedModel> templateStickerModel = selectedData.getCtTemplateModel().getStickers();
            CTImageFilterModel templateFilterModel = selectedData.getCtTemplateModel().getFilter();
            CTMulImageEditView imageEditView = mView.getImageEditViewByPosition(currentImageIndex);
            ArrayList<StickerItemPropertyModel> stickerItemPropertyModels = imageEditView!=null?imageEditView.getStickersV2PropertyData():null;
            if(!hasSameFilter(imageModel.getFilter(),templateFilterModel)&&!hasSameSticker(templateStickerModel,stickerItemPropertyModels)){
                imageModel.setTemplate(null);
                url = null;
            }
        } catch (Exception ignore) { }finally {
            mView.updateTemplateTabCover(url);
        }
    }

    /**
     * 判断图片的滤镜是否与模板的滤镜相同
     *
     * @param imageFilterModel 滤镜，可能为空
     *
     * @return true, 如果两者滤镜名称相同；否则 false
     */
    private boolean hasSameFilter(CTImageFilterModel imageFilterModel,CTImageFilterModel templateFilterModel) {
        if (imageFilterModel == null || imageFilterModel.emptyFilterState()) {
            return false;
        }
        try {
            return imageFilterModel.getFilterName().equals(templateFilterModel.getFilterName());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断模板的贴纸列表与给定的贴纸列表是否有相同的贴纸
     *
     * @param stickerItemPropertyModels 贴纸列表，可能为空
     *
     * @return true, 如果存在标识相同的贴纸；否则 false
     */
    private boolean hasSameSticker(List<StickerItemEditedModel> templateStickerModel,ArrayList<StickerItemPropertyModel> stickerItemPropertyModels) {
        if(templateStickerModel==null||templateStickerModel.size()==0){
            return false;
        }
        try {
            for (StickerItemModel templateStickerModelItem:templateStickerModel) {
                for (StickerItemPropertyModel stickerItemPropertyModel : stickerItemPropertyModels) {
                    if(templateStickerModelItem.getIdentifier()!=null&&templateStickerModelItem.getIdentifier().equals(stickerItemPropertyModel.getStickerItemModel().getIdentifier())){
                        return true;
                    }
                }
            }
        } catch (Exception ignore) { }
        return false;
    }

    /**
     * A null template wipes the image's stickers, filter, clip and template. Otherwise those
     * fields are replaced from the template, and only the template's identifier is kept as the
     * image's selection.
     */
    public static void setImageTemplateData(CTMultipleImagesEditImageModel imageModel, CTTemplateWrapModel templateWrapModel){
        if(imageModel==null){
            return;
        }
        if(templateWrapModel==null){
            imageModel.setStickers(null);
            imageModel.setFilter(null);
            imageModel.setClip(null);
            imageModel.setTemplate(null);
        }else {
            CTTemplateModel ctTemplateModel = templateWrapModel.getCtTemplateModel();
            imageModel.setStickers(getStickersPropertyByTemplateModel(ctTemplateModel));
            imageModel.setFilter(ctTemplateModel.getFilter());
            imageModel.setClip(ctTemplateModel.getClip());
            CTTemplateSelectedModel selectedModel = new CTTemplateSelectedModel();
            selectedModel.setIdentifier(ctTemplateModel.getIdentifier());
            imageModel.setTemplate(selectedModel);
        }
    }

    /**
     * Turns each template sticker into a property model carrying its position percentages, scale
     * and angle, with the sticker serialized to JSON as metadata. A null template or sticker list
     * gives an empty list.
     */
    private static ArrayList<StickerItemPropertyModel> getStickersPropertyByTemplateModel(CTTemplateModel ctTemplateModel){
        if(ctTemplateModel==null){
            return new ArrayList<>();
        }
        ArrayList<StickerItemPropertyModel> stickerItemPropertyModels = new ArrayList<>();
        List<StickerItemEditedModel> templateStickerModel = ctTemplateModel.getStickers();
        if(templateStickerModel!=null){
            for(StickerItemEditedModel stickerItemEditedModel:templateStickerModel){
                StickerItemPropertyModel stickerItemPropertyModel = new StickerItemPropertyModel();
                stickerItemPropertyModel.setStickerItemModel(stickerItemEditedModel);
                stickerItemPropertyModel.setMetaData(JSONObject.toJSONString(stickerItemEditedModel));
                stickerItemPropertyModel.setPercentX(stickerItemEditedModel.getPercentX());
                stickerItemPropertyModel.setPercentY(stickerItemEditedModel.getPercentY());
                stickerItemPropertyModel.setScale(stickerItemEditedModel.getScale());
                stickerItemPropertyModel.setAngle(stickerItemEditedModel.getAngle());
                // Marks the sticker as having come from a template, as opposed to one the user
                // added.
                stickerItemPropertyModel.setInnerIsFromTemplate(true);
                stickerItemPropertyModels.add(stickerItemPropertyModel);
            }
        }
        return stickerItemPropertyModels;
    }

    /**
     * Only valid after showDialog has created a dialog.
     */
    public CTTemplateWidget getTemplateItemView() {
        return dialog.getTemplateItemView();
    }

    /**
     * 根据是否可展示模版、模版引导是否点击过以及配置，决定是否展开模版选择tab
     */
    private boolean needExpandTemplatesTab() {
        return mView.canShowTemplate()&&GuideTipsUtil.getValue("key_template_click")==null||mIsExpand;
    }

    /**
     * 实况图处理，需要先询问是否转为静态图再执行后续操作
     */
    private void filterLivePhoto(final Runnable nextTask) {
        CTMultipleImagesEditImageModel imageModel = mView.getCurrentImageModel();
        if (imageModel != null && imageModel.isLivePhoto() && needExpandTemplatesTab()) {
            showLivePhotoEditDialog(new OnDialogBoxClickCallback() {
                @Override
                public void onClickPositiveBtn() {
                    // 转为静态图后，走后续执行
                    setLivePhotoStatic();
                    nextTask.run();
                    mView.showRouteTipsGuideIfNeed();
                }
                @Override
                public void onClickNegativeBtn() { }
            });
        } else {
            // 无需处理实况图时，直接走后续执行
            nextTask.run();
            mView.showRouteTipsGuideIfNeed();
        }
    }

    /**
     * 实况图处理对应用户操作弹框
     * @param callback 处理用户操作的回调
     */
    private void showLivePhotoEditDialog(OnDialogBoxClickCallback callback) {
        CDialogBox cDialogBox = new CDialogBox();
        DialogBoxConfig config = new DialogBoxConfig();
        config.title = CTImageEditorLanguageManager.getLanguageText(CTImageEditorLanguageData.getLivePicEditTipsData());
        config.btnNegativeText = CTImageEditorLanguageManager.getLanguageText(CTImageEditorLanguageData.getCancelTextData());
        config.btnPositiveText = CTImageEditorLanguageManager.getLanguageText(CTImageEditorLanguageData.getConfirmTextData());
        config.callback = callback;
        cDialogBox.show(mView, config);
    }

    /**
     * 设置当前操作的图片为静态图
     */
    private void setLivePhotoStatic() {
        CTMultipleImagesEditImageModel imageModel = mView.getCurrentImageModel();
        CTMulImageEditView imageEditView = mView.getCurrentImageEditView();
        if (imageEditView != null && imageModel != null) {
            imageModel.setLivePhoto(false);
            imageModel.setLivePhotoVideoPath(null);
            imageModel.setModify(true);
            imageEditView.setShowLivePhotoMark(false);
        }
    }
    /**
     * 获取当前图片所选模版的封面
     */
    public String getCurrentCoverImageUrl() {
        String url = null;
        try {
            CTTemplateSelectedModel selectedModelByLoop = mView.getCurrentImageModel().getTemplate();
            String templateId = selectedModelByLoop.getIdentifier();
            CTTemplateWrapModel selectedData = CTTemplateDataHandle.getTemplateSelectedData(mTemplateMetaData, templateId).selectedModel;
            url = selectedData.getCtTemplateModel().getCoverImageUrl();
        } catch (Exception ignore) { }
        return url;
    }
}
