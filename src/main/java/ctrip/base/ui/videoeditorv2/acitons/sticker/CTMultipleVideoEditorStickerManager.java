/*
 * Connects the video editor's sticker tab to the shared sticker picker dialog and to a sticker
 * range widget that the actions container builds. The constructor loads the sticker catalogue and
 * rebuilds any given stickers in the widget. showDialog opens the picker, and each pick is copied,
 * logged and passed to the widget as a new sticker. The manager is also the dialog's show
 * listener: it hides the activity's top menu while the picker is up and restores it on dismiss
 * unless the widget is on screen. Final sticker data is read from the player's edit view, not from
 * the widget.
 */
package ctrip.base.ui.videoeditorv2.acitons.sticker;

import com.alibaba.fastjson.JSONObject;

import ctrip.base.ui.imageeditor.multipleedit.stickerv2.StickerDataManager;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.menu.CTImageEditStickerMenuDialog;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.menu.StickerListAdapter;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemPropertyModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerModel;
import ctrip.base.ui.videoeditorv2.CTMultipleVideoEditorActivity;
import ctrip.base.ui.videoeditorv2.acitons.CTMultipleVideoEditorDynamicActionsContainer;
import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorTabModel;
import ctrip.base.ui.videoeditorv2.player.EditorPlayerController;
import ctrip.base.ui.videoeditorv2.util.MultipleVideoEditorLogUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 视频编辑器贴纸功能的控制器
 */
public class CTMultipleVideoEditorStickerManager implements StickerListAdapter.OnItemClickListener,
                                                            CTImageEditStickerMenuDialog.OnDialogShowListener {

    private CTMultipleVideoEditorActivity mActivity;
    private CTImageEditStickerMenuDialog mDialog;
    private EditorPlayerController mPlayerController;
    private CTMultipleVideoEditorDynamicActionsContainer mActionsContainer;
    /**
     * Null when the catalogue lookup finds nothing; showDialog and isStickerDataAvailable check
     * for null, so without catalogue data the picker never opens.
     */
    private StickerModel mStickerModel;

    // 贴纸功能UI控制器
    private CTMultipleVideoEditorStickerRangeWidget mStickerRangeWidget;

    /**
     * 初始化
     */
    public CTMultipleVideoEditorStickerManager(CTMultipleVideoEditorActivity mActivity,
                                               CTMultipleVideoEditorDynamicActionsContainer mActionsContainer,
                                               ArrayList<StickerItemPropertyModel> allStickerPropertyData,
                                               String stickerId) {
        this.mActivity = mActivity;
        mPlayerController = mActivity.getPlayerController();
        this.mActionsContainer = mActionsContainer;

        // Looks up the catalogue for stickerId on the video-edit channel; a null result leaves the
        // feature without a picker.
        mStickerModel = StickerDataManager.getStickerModelFromMCD(false,
                                                                  stickerId,
                                                                  StickerDataManager.CHANNEL_VIDEO_EDIT);

        mStickerRangeWidget = this.mActionsContainer.createStickerRangeWidget(CTMultipleVideoEditorTabModel.STICKER);
        // Height 0 keeps the widget collapsed at first; the widget is created even when no
        // catalogue was found.
        mStickerRangeWidget.setLayoutParamsHeight(0);
        mStickerRangeWidget.setDataEventTransfer(mActivity);

        // Rebuilds sticker views from the given property list; with null the widget starts with
        // none.
        if (null != allStickerPropertyData) {
            mStickerRangeWidget.initAndAllStickersViews(allStickerPropertyData);
        }
    }

    /**
     * 展示贴纸列表Dialog
     */
    public void showDialog() {
        if (null != mStickerModel) {

            // The dialog is built once and reused, so later calls only show it again; this object
            // is both its item-click listener and its show listener.
            if (null == mDialog) {
                mDialog = CTImageEditStickerMenuDialog.create(mActivity, mStickerModel, this, this);
            }
            mDialog.show();
        }
    }

    private void dismissDialog() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isStickerDataAvailable () {
        return (null != mStickerModel);
    }

    // --------------------------------------------------------
    //           OnItemClickListener of dialog
    // --------------------------------------------------------

    @Override
    public void OnItemStickerClick(StickerItemModel item, Map extension) {
        dismissDialog();
        // The picker is closed and the sticker tab's pop animation is started before the sticker
        // is added.
        mActionsContainer.startViewPopAnimal(CTMultipleVideoEditorTabModel.STICKER, true);

        StickerItemModel stickerItemModel = null;
        try {
            // Round-trips the picked item through JSON to get a separate instance, so the widget's
            // sticker is not the dialog's catalogue object; if this throws, the error is only
            // printed and nothing is added.
            stickerItemModel = JSONObject.parseObject(JSONObject.toJSONString(item), StickerItemModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != stickerItemModel) {
            //埋点: 添加贴纸
            MultipleVideoEditorLogUtil.videoStickerStyleClickLog(mActivity.getBaseLogMap(), stickerItemModel.getCn_name());

            mStickerRangeWidget.addStickerItem(stickerItemModel, null);
        }
    }

    @Override
    public boolean isDialogShowing() {
        return (null != mDialog && mDialog.isShowing());
    }

    @Override
    public Map getBaseLog() {
        return mActivity.getBaseLogMap();
    }

    @Override
    public void onDialogShow() {
        // 隐藏菜单栏
        mActivity.setTopMenuViewShow(false);
    }

    @Override
    public void onDialogDismiss() {
        // 判断贴纸编辑功能的UI显示状态，以决定菜单栏的显示与否
        if (null != mStickerRangeWidget && !mStickerRangeWidget.isShowing()) {
            mActivity.setTopMenuViewShow(true);
        }
    }

    /**
     * 获取贴纸片段Model数据
     */
    public ArrayList<StickerItemPropertyModel> getResultData() {
        // Collected from the player's video edit view, not from this manager or the range widget.
        return mPlayerController.getVideoEditView().getStickersV2PropertyData();
    }
}
