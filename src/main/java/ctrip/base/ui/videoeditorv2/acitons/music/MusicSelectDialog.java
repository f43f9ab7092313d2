/*
 * Bottom-sheet dialog that lets the user pick a background track from a horizontal list and opens
 * volume and trim sub-dialogs for the chosen track. The current selection is not stored here: it
 * is read from the music player widget. The list adapter reports clicks and completed selections
 * back through a listener that writes into that widget and toggles the two buttons. onCreate must
 * run before any scroll or button helper, since those dereference the views it looks up. Showing
 * the dialog recentres the list on the selected track and resumes playback when real music is set;
 * dismissing notifies the outer listener and logs the close.
 */
package ctrip.base.ui.videoeditorv2.acitons.music;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditorv2.acitons.music.cut.MusicCutDialog;
import ctrip.base.ui.videoeditorv2.player.EditorPlayerController;
import ctrip.base.ui.videoeditorv2.player.tx.PlayerState;
import ctrip.base.ui.videoeditorv2.player.tx.TXEditorPlayerView;
import ctrip.base.ui.videoeditorv2.util.MultipleVideoEditorLogUtil;
import ctrip.foundation.util.DeviceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicSelectDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener, TXEditorPlayerView.OnPlayerStateCallback {
    private View mVolumeBtn;
    private View mCutBtn;

    /**
     * Callbacks for the host: show and dismiss notifications, plus the base map that every log
     * call in this dialog starts from.
     */
    public interface OnMusicSelectDialogEventListener {
        void onShow();

        void onDismiss();

        Map getBaseLogMap();
    }

    private OnMusicSelectDialogEventListener mListener;
    private IMusicPlayerWidget mIMusicPlayerWidget;
    private RecyclerView mRecyclerView;
    private MusicSelectListAdapter mAdapter;
    private EditorPlayerController mPlayerController;
    private List<MusicItemModel> mMusicList;
    private MusicSelectScrollLinearLayoutManger mLinearLayoutManager;
    /**
     * Static, so the 300 ms double-click window in isFastDoubleClick is shared by all dialog
     * instances and by both buttons.
     */
    private static long lastClickTime;

    /**
     * Pads list items horizontally: 12 dp before the first item, 9 dp between neighbours and 12 dp
     * after the last. itemCount holds the last index, so with 5 items position 4 gets left 9 dp
     * and right 12 dp. With a single item the first branch wins and no trailing space is added. A
     * view reporting position -1 falls to the middle case.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int leftRightSpace = DeviceUtil.getPixelFromDip(12f);
        private int innerSpace = DeviceUtil.getPixelFromDip(9f);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int itemPosition = parent.getChildAdapterPosition(view);
            int itemCount = parent.getAdapter().getItemCount() - 1;
            if (itemPosition == 0) {
                outRect.left = leftRightSpace;
                outRect.right = 0;
            } else if (itemPosition == itemCount) {
                outRect.left = innerSpace;
                outRect.right = leftRightSpace;
            } else {
                outRect.left = innerSpace;
                outRect.right = 0;
            }
        }
    }

    /**
     * Only stores its collaborators and registers as a player state listener; the views are
     * created later, in onCreate.
     */
    public MusicSelectDialog(@NonNull Context context, EditorPlayerController controller, IMusicPlayerWidget musicPlayerWidget, List<MusicItemModel> musicItemModelList) {
        super(context, R.style.CTMultipleVideosEditDialogStyle);
        mIMusicPlayerWidget = musicPlayerWidget;
        mPlayerController = controller;
        mMusicList = musicItemModelList;
        mPlayerController.addOnPlayerStateCallback(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_multiple_video_editor_select_music_dialog_layout);
        // Views are looked up before initRecyclerViewData and the button setters run, because
        // those return early on a null list view or dereference these fields directly.
        mRecyclerView = (RecyclerView) findViewById(R.id.music_select_music_list_rv);
        mVolumeBtn = findViewById(R.id.music_select_volume_btn_layout);
        mCutBtn = findViewById(R.id.music_select_cut_btn_layout);
        mVolumeBtn.setOnClickListener(this);
        mCutBtn.setOnClickListener(this);

        mLinearLayoutManager = new MusicSelectScrollLinearLayoutManger(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration());
        // Tapping outside or pressing back dismisses the dialog, which then reaches onDismiss
        // through the listener set below.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnShowListener(this);
        setOnDismissListener(this);
        Window window = getWindow();
        // Anchors the window to the bottom of the screen at full width and content height.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.CTMultipleVideosEditDialogAnimation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initRecyclerViewData();
        // Both buttons start enabled. The delayed auto-selection queued in initRecyclerViewData
        // can turn them off again once it runs.
        setCutBtnEnable(true);
        setVolumeBtnEnable(true);
    }

    /**
     * Builds the adapter and wires its events to the widget and the buttons. A click on an item
     * disables both buttons until OnMusicSelectedSuccess reports a ready track. They come back
     * only for real music, not for the no-music entry.
     */
    private void initRecyclerViewData() {
        if (mRecyclerView == null) {
            return;
        }
        mAdapter = new MusicSelectListAdapter(this);
        mAdapter.setDataList(mMusicList);
        mAdapter.setMusicSelectListEventListener(new MusicSelectListAdapter.MusicSelectListEventListener() {
            @Override
            public void onItemClick(MusicItemModel model, int position) {
                MultipleVideoEditorLogUtil.musicStyleLog(getLogBase(), model.isInnerIsNoMusic() ? "null" : model.getName());
                smoothToCenterPosition(position, false);
                setCutBtnEnable(false);
                setVolumeBtnEnable(false);
            }

            @Override
            public void OnMusicSelectedSuccess(MusicItemModel model, String path) {
                mIMusicPlayerWidget.setMusicItemModel(model, path);
                if (model.isInnerIsNoMusic()) {
                    setCutBtnEnable(false);
                    setVolumeBtnEnable(false);
                } else {
                    setCutBtnEnable(true);
                    setVolumeBtnEnable(true);
                }
            }

            @Override
            public boolean isDialogShowing() {
                return isShowing();
            }

            @Override
            public boolean isMainViewForeground() {
                return mIMusicPlayerWidget.isMainViewForeground();
            }

            @Override
            public boolean isGenerateVideoing() {
                return mIMusicPlayerWidget.isGenerateVideoing();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        autoScrollToCenterPosition();
        // After 200 ms, if no list entry matches the current track and at least one real track
        // exists, this auto-selects index 1, the first real track, since index 0 is the adapter's
        // built-in no-music entry. Example: the list [no-music, A, B] with nothing set selects A.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (findSelectedPosition() < 0 && mAdapter.getDataList().size() > 1) {
                    mAdapter.onClickItem(mAdapter.getDataList().get(1), 1);
                }
            }
        }, 200);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (mAdapter != null) {
            autoScrollToCenterPosition();
        }
        if (mListener != null) {
            mListener.onShow();
        }
        MusicItemModel model = getCurrentMusicItemModel();
        if (model != null && !model.isInnerIsNoMusic()) {
            mPlayerController.play();
        }
        MultipleVideoEditorLogUtil.musicVolumeLog(getLogBase(), true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mListener != null) {
            mListener.onDismiss();
        }
        mIMusicPlayerWidget.setMarqueeFocused();
        MultipleVideoEditorLogUtil.musicVolumeLog(getLogBase(), false);
    }

    /**
     * The music selected by the user, the currently set music
     */
    public MusicItemModel getCurrentMusicItemModel() {
        if (mIMusicPlayerWidget != null) {
            return mIMusicPlayerWidget.getCurrentMusicItemModel();
        }
        return null;
    }

    private void autoScrollToCenterPosition() {
        int position = findSelectedPosition();
        if (position >= 0) {
            smoothToCenterPosition(position, true);
        }
    }

    /**
     * Linear scan that matches by id against the widget's current model. It returns -1 when the
     * adapter is not built, no model is set or no id matches; for example, current B in [no-music,
     * A, B] gives 2. Entries with a null id never match.
     */
    private int findSelectedPosition() {
        if (mAdapter != null) {
            List<MusicItemModel> musicItemModelList = mAdapter.getDataList();
            MusicItemModel selectedModel = getCurrentMusicItemModel();
            if (selectedModel != null) {
                for (int i = 0; i < musicItemModelList.size(); i++) {
                    MusicItemModel model = musicItemModelList.get(i);
                    if (model.getId() != null && model.getId().equals(selectedModel.getId())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Posts the scroll to run 100 ms later on the list's handler, setting the layout manager's
     * centre flag right before each scroll. isFast is true for automatic recentring and false
     * after a user click.
     */
    private void smoothToCenterPosition(final int position, final boolean isFast) {
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLinearLayoutManager.setIsScrollCenter(true, isFast);
                mRecyclerView.smoothScrollToPosition(position);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        // Each button press is filtered by isFastDoubleClick; only the cut press is logged before
        // its dialog opens.
        if (v == mVolumeBtn) {
            if (isFastDoubleClick()) {
                return;
            }
            openMusicVolumeDialog();
        } else if (v == mCutBtn) {
            if (isFastDoubleClick()) {
                return;
            }
            MultipleVideoEditorLogUtil.musicCutLog(getLogBase());
            openCutDialog();
        }
    }

    /**
     * The volume button only changes colour, so it still receives clicks when dimmed; this guard
     * returns early when no track or the no-music entry is set. Slider moves change playback
     * volume live, and confirm stores both volumes in the widget. Cancel restores playback to the
     * last confirmed pair.
     */
    private void openMusicVolumeDialog() {
        MusicItemModel model = getCurrentMusicItemModel();
        if (model == null || model.isInnerIsNoMusic()) {
            return;
        }
        MusicVolumeDialog dialog = new MusicVolumeDialog(getContext());
        dialog.setMusicVolumeListener(new MusicVolumeDialog.MusicVolumeListener() {
            @Override
            public void onConfirm(float videoVolume, float musicVolume) {
                mIMusicPlayerWidget.setConfirmVolume(videoVolume, musicVolume);
            }

            @Override
            public void onPlayVideoVolumeChange(float volume) {
                mIMusicPlayerWidget.setPlayVideoVolume(volume);
            }

            @Override
            public void onPlayMusicVolumeChange(float volume) {
                mIMusicPlayerWidget.setPlayMusicVolume(volume);
            }

            @Override
            public void onCancel() {
                mIMusicPlayerWidget.setPlayVideoVolume(mIMusicPlayerWidget.getConfirmVideoVolume());
                mIMusicPlayerWidget.setPlayMusicVolume(mIMusicPlayerWidget.getConfirmMusicVolume());
            }
        });
        dialog.show();
        // The initial slider values are the confirmed volumes, so reopening shows the last
        // confirmed mix. They are set after show(), the same order used for the cut dialog.
        dialog.setVolume(mIMusicPlayerWidget.getConfirmVideoVolume(), mIMusicPlayerWidget.getConfirmMusicVolume());
    }

    private void openCutDialog() {
        // Same guard as the volume dialog. The trim range is seeded from the widget's stored start
        // and end times and from the video length after cut.
        MusicItemModel model = getCurrentMusicItemModel();
        if (model == null || model.isInnerIsNoMusic()) {
            return;
        }
        MusicCutDialog dialog = new MusicCutDialog(getContext(), mPlayerController);
        dialog.show();
        // Data is set after the dialog is shown
        dialog.setData(getCurrentMusicItemModel(), mPlayerController.getVideoDurationAfterCut(), mIMusicPlayerWidget.getMusicStartTime(),
                mIMusicPlayerWidget.getMusicEndTime());
        dialog.setMusicCutListener(new MusicCutDialog.MusicCutListener() {
            @Override
            public void onMusicCutConfirm(long startTime, long endTime) {
                mIMusicPlayerWidget.setMusicStartEndTime(startTime, endTime, false);
            }

            // Cancelling leaves the widget's stored start and end times unchanged.
            @Override
            public void onMusicCutCancel() {

            }
        });
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Returns true for a click less than 300 ms after the last accepted one; a rejected click does
     * not move lastClickTime. Example: after a click accepted at 1000 ms, a click at 1200 (gap
     * 200) is rejected and one at 1350 (gap 350) is accepted. A zero or negative gap is accepted.
     */
    private static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 300) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Builds a new map on each call and copies the host's base log entries into it; without a host
     * listener the map is empty.
     */
    public Map getLogBase() {
        Map logMap = new HashMap();
        if (mListener != null) {
            logMap.putAll(mListener.getBaseLogMap());
        }
        return logMap;
    }

    /**
     * Set the audio cutting button status
     *
     * @param enable
     */
    private void setCutBtnEnable(boolean enable) {
        // Disabling removes the cut button from the layout entirely rather than greying it.
        mCutBtn.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Set the audio adjustment volume button status
     *
     * @param enable
     */
    private void setVolumeBtnEnable(boolean enable) {
        // Enabled shows white. Disabled only recolours the icon with a fixed non-white colour,
        // leaving the button clickable.
        IconFontView fontView = (IconFontView) findViewById(R.id.music_select_volume_btn_if);
        fontView.setTextColor(enable ? Color.WHITE : Color.parseColor("#878787"));
    }

    @Override
    public void onPlayerStateChange(PlayerState playerState) {

    }

    public void setOnMusicSelectDialogEventListener(OnMusicSelectDialogEventListener listener) {
        mListener = listener;
    }
}
