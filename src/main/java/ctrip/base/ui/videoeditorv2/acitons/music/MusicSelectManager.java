/*
 * Decides whether the music entry widget is shown, based on the music list from
 * MusicSelectDataManager, and connects that widget to a selection dialog. The constructor first
 * restores the track named in the passed data model into the widget. When the config has tip text,
 * it then schedules a tip popup below the widget. A click on the widget opens a dialog that is
 * created once and reused, and the dialog hides the activity's top menu while it is open.
 * getMusicCallbackData turns the widget's current state back into a data model, and onDestroy
 * removes any tip popup still showing.
 */
package ctrip.base.ui.videoeditorv2.acitons.music;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import ctrip.base.ui.videoeditorv2.CTMultipleVideoEditorActivity;
import ctrip.base.ui.videoeditorv2.callback.CTMultipleVideoEditorMusicDataModel;
import ctrip.base.ui.videoeditorv2.configs.CTMultipleVideoEditorMusicConfig;
import ctrip.base.ui.videoeditorv2.filedownload.CTVideoEditorFileDownLoadConst;
import ctrip.base.ui.videoeditorv2.filedownload.CTVideoEditorFileDownLoadUtil;
import ctrip.base.ui.videoeditorv2.guide.MusicTipsView;
import ctrip.base.ui.videoeditorv2.player.EditorPlayerController;
import ctrip.base.ui.videoeditorv2.util.MultipleVideoEditorLogUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.List;
import java.util.Map;

public class MusicSelectManager implements View.OnClickListener {

    private MusicPlayerWidget mMusicPlayerWidget;
    private EditorPlayerController mPlayerController;
    private MusicSelectDialog mMusicSelectDialog;
    private CTMultipleVideoEditorActivity mMultipleVideoEditorActivity;

    /**
     * Music list from MusicSelectDataManager; it is the only source of items for the dialog and
     * for the restore lookup.
     */
    private List<MusicItemModel> mMusicListFormMCD;
    private CTMultipleVideoEditorMusicConfig mMusicConfig;
    /**
     * Music chosen earlier, passed in by the caller; it is read only by
     * findLastSelectedMusicByParam.
     */
    private CTMultipleVideoEditorMusicDataModel mMusicParamData;
    private MusicSelectTipsPopupWindow mTipsPopupWindow;

    /**
     * Returns null when the list is null or empty, so callers must handle a missing manager. The
     * widget is hidden first and made visible only in the branch that builds a manager.
     */
    public static MusicSelectManager create(CTMultipleVideoEditorActivity activity,
                                            CTMultipleVideoEditorMusicDataModel data,
                                            EditorPlayerController playerController,
                                            MusicPlayerWidget musicPlayerWidget,
                                            CTMultipleVideoEditorMusicConfig musicConfig) {
        List<MusicItemModel> musicsFromMCD = MusicSelectDataManager.getMusicsFromMCD();
        musicPlayerWidget.setVisibility(View.GONE);
        if (musicsFromMCD != null && musicsFromMCD.size() > 0) {
            musicPlayerWidget.setVisibility(View.VISIBLE);
            return new MusicSelectManager(activity, data, playerController, musicPlayerWidget, musicsFromMCD, musicConfig);
        }
        return null;
    }

    MusicSelectManager(CTMultipleVideoEditorActivity activity,
                       CTMultipleVideoEditorMusicDataModel data,
                       EditorPlayerController playerController,
                       MusicPlayerWidget musicPlayerWidget,
                       List<MusicItemModel> list,
                       CTMultipleVideoEditorMusicConfig musicConfig) {
        this.mMusicPlayerWidget = musicPlayerWidget;
        this.mPlayerController = playerController;
        mMusicPlayerWidget.bindVideoPlayerController(playerController);
        this.mMultipleVideoEditorActivity = activity;
        this.mMusicListFormMCD = list;
        this.mMusicParamData = data;
        this.mMusicPlayerWidget.setOnClickListener(this);
        this.mMusicConfig = musicConfig;
        // Restore runs before the tip is scheduled. showTipsPopupWindow checks isNoMusic, so a
        // restored track suppresses the tip.
        findLastSelectedMusicByParam();
        if (mMusicConfig != null && !TextUtils.isEmpty(mMusicConfig.getTipToast())) {
            // Delays the tip by 300 ms. showTipsPopupWindow also requires the widget height to be
            // above zero, so the tip is skipped, with no retry, if the widget is not laid out by
            // then.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTipsPopupWindow();
                }
            }, 300);
        }
    }

    private void showDialog() {
        // Built lazily on first click and reused afterwards. The event listener below is replaced
        // on every show.
        if (mMusicSelectDialog == null) {
            mMusicSelectDialog = new MusicSelectDialog(mMusicPlayerWidget.getContext(), mPlayerController, mMusicPlayerWidget, mMusicListFormMCD);
        }
        mMusicSelectDialog.setOnMusicSelectDialogEventListener(new MusicSelectDialog.OnMusicSelectDialogEventListener() {
            @Override
            public void onShow() {
                // While the dialog is visible the activity's top menu is hidden, and onDismiss
                // shows it again.
                mMultipleVideoEditorActivity.setTopMenuViewShow(false);
            }

            @Override
            public void onDismiss() {
                mMultipleVideoEditorActivity.setTopMenuViewShow(true);
            }

            @Override
            public Map getBaseLogMap() {
                return mMultipleVideoEditorActivity.getBaseLogMap();
            }
        });
        mMusicSelectDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == mMusicPlayerWidget) {
            mMultipleVideoEditorActivity.hasEditAction();
            MultipleVideoEditorLogUtil.musicClickLog(mMultipleVideoEditorActivity.getBaseLogMap());
            showDialog();
        }
    }


    /**
     * 查找上次用户选中的音乐
     */
    private void findLastSelectedMusicByParam() {
        // Restoring needs the list, the data model and a non-empty id; ids are matched with
        // equals.
        if (mMusicListFormMCD == null || mMusicParamData == null || TextUtils.isEmpty(mMusicParamData.getId())) {
            return;
        }
        for (MusicItemModel musicItemModel : mMusicListFormMCD) {
            if (mMusicParamData.getId().equals(musicItemModel.getId())) {
                // Resolves the local file downloaded for the track URL. If the path is empty the
                // track is not restored, and the break still ends the search at the first id
                // match.
                String path = CTVideoEditorFileDownLoadUtil.getCompleteFilePath(CTVideoEditorFileDownLoadConst.MUSIC_DOWNLOAD_DIR_PATH, musicItemModel.getUrl());
                if (!TextUtils.isEmpty(path)) {
                    mMusicPlayerWidget.setMusicItemModel(musicItemModel, path);
                    // Arguments go in (origin, background) order, matching how
                    // getMusicCallbackData reads them back as video and music volume.
                    mMusicPlayerWidget.setConfirmVolume(mMusicParamData.getOriginVolume(), mMusicParamData.getBgVolume());
                    mMusicPlayerWidget.setMusicStartEndTime(mMusicParamData.getStartTime(), mMusicParamData.getEndTime(), true);
                }
                break;
            }
        }
    }


    /**
     * Returns null when the widget is null or no track is selected. Otherwise it returns a fresh
     * model holding id, inner asset path, both confirmed volumes and the start and end times.
     */
    public CTMultipleVideoEditorMusicDataModel getMusicCallbackData() {
        if(mMusicPlayerWidget != null){
            MusicItemModel itemModel = mMusicPlayerWidget.getCurrentMusicItemModel();
            if(itemModel != null){
                CTMultipleVideoEditorMusicDataModel dataModel = new CTMultipleVideoEditorMusicDataModel();
                dataModel.setId(itemModel.getId());
                dataModel.setAssetPath(itemModel.getInnerMusicPath());
                dataModel.setBgVolume(mMusicPlayerWidget.getConfirmMusicVolume());
                dataModel.setOriginVolume(mMusicPlayerWidget.getConfirmVideoVolume());
                dataModel.setStartTime(mMusicPlayerWidget.getMusicStartTime());
                dataModel.setEndTime(mMusicPlayerWidget.getMusicEndTime());
                return dataModel;
            }
        }
        return null;
    }

    private void showTipsPopupWindow() {
        // Removes any earlier popup first, so at most one tip is tracked in mTipsPopupWindow.
        dismissTipsPopupWindow();
        if (mMusicPlayerWidget.isNoMusic() &&
                mMusicPlayerWidget.getHeight() > 0 &&
                !mMultipleVideoEditorActivity.isFinishing() &&
                !mMultipleVideoEditorActivity.isDestroyed()) {
            MusicTipsView musicTipsView = new MusicTipsView(mMusicPlayerWidget.getContext());
            musicTipsView.setContentTv(mMusicConfig.getTipToast());

            int[] point = new int[2];
            // Gets window coordinates, because the popup is anchored to the decor view with TOP
            // gravity.
            mMusicPlayerWidget.getLocationInWindow(point);

            mTipsPopupWindow = new MusicSelectTipsPopupWindow(mMusicPlayerWidget.getContext(), musicTipsView);
            // With CENTER_HORIZONTAL and x = 0 the tip is centred horizontally. For y, take a
            // widget top of 1200 px, height 120 and 6 dp at density 3 (18 px): the tip sits at
            // 1338 px, just below the widget.
            mTipsPopupWindow.showAtLocation(
                    mMultipleVideoEditorActivity.getWindow().getDecorView(),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    0,
                    point[1] + mMusicPlayerWidget.getHeight() + DeviceUtil.getPixelFromDip(6));
            MultipleVideoEditorLogUtil.musicTipToastShowLog(mMusicConfig.getTipToast(), mMultipleVideoEditorActivity.getBaseLogMap());
            // Auto-hides the tip after 5000 ms. If it was already dismissed, the isShowing guard
            // makes this a no-op.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissTipsPopupWindow();
                }
            }, 5000);
        }
    }


    private void dismissTipsPopupWindow() {
        if (mTipsPopupWindow != null && mTipsPopupWindow.isShowing()) {
            mTipsPopupWindow.dismiss();
        }
    }

    /**
     * Removes the tip so it does not stay attached to a finishing window.
     */
    public void onDestroy() {
        dismissTipsPopupWindow();
    }
}
