/*
 * Supplies the horizontal track list, prepending a built-in no-music entry at index 0 to the
 * caller's tracks. Which item is selected is not kept here: each bind asks the owning dialog for
 * its current model and compares ids, while mCurrentLoadingId marks the one item being downloaded.
 * A click either selects at once, for the no-music entry or an already downloaded file, or starts
 * a download. That download's result is applied on the UI thread only if the item is still the
 * latest click. Every state change redraws the whole list with notifyDataSetChanged.
 */
package ctrip.base.ui.videoeditorv2.acitons.music;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basecupui.toast.ToastUtil;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditorv2.filedownload.CTVideoEditorFileDownLoadManager;
import ctrip.base.ui.videoeditorv2.util.MultipleVideoEditorUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicSelectListAdapter extends RecyclerView.Adapter<MusicSelectListAdapter.MusicItemHolder> {

    private MusicSelectListEventListener mListener;
    private List<MusicItemModel> mDataList = new ArrayList<>();
    /**
     * Id of the item whose download is pending, or null when none is. Only the most recent click
     * is kept, which lets stale download results be ignored.
     */
    private String mCurrentLoadingId;
    private MusicSelectDialog mMusicSelectDialog;

    public interface MusicSelectListEventListener {
        void onItemClick(MusicItemModel model, int position);

        void OnMusicSelectedSuccess(MusicItemModel model, String path);

        boolean isDialogShowing();

        boolean isMainViewForeground();

        boolean isGenerateVideoing();
    }

    public MusicSelectListAdapter(MusicSelectDialog musicSelectDialog) {
        this.mMusicSelectDialog = musicSelectDialog;
    }

    /**
     * Rebuilds the list with the no-music entry first; a null list leaves only that entry. It does
     * not notify observers, so callers set the data before attaching the adapter.
     */
    public void setDataList(List<MusicItemModel> dataList) {
        mDataList.clear();
        // The first item is the built-in "no music" entry
        MusicItemModel innerIsNoMusic = new MusicItemModel();
        innerIsNoMusic.setId("id_innerIsNoMusic");
        innerIsNoMusic.setInnerIsNoMusic(true);
        mDataList.add(innerIsNoMusic);
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
    }

    @NonNull
    @Override
    public MusicItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MusicItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_multiple_video_editor_select_music_item,
                parent, false));
    }

    /**
     * Derives selected and loading state on each bind from ids. The selected item hides its
     * duration and shows the mask and the playing icon. Clicks on the selected item are ignored;
     * other items go to onClickItem with the position captured at bind time.
     */
    @Override
    public void onBindViewHolder(@NonNull MusicItemHolder holder, int position) {
        MusicItemModel selectedModel = mMusicSelectDialog.getCurrentMusicItemModel();
        final MusicItemModel itemModel = mDataList.get(position);
        final int curPos = position;
        boolean isSelect = selectedModel != null
                && selectedModel.getId() != null
                && selectedModel.getId().equals(itemModel.getId());
        boolean isLoading = mCurrentLoadingId != null && mCurrentLoadingId.equals(itemModel.getId());

        if (itemModel.isInnerIsNoMusic()) {
            holder.musicLayout.setVisibility(View.GONE);
            holder.noMusicLayout.setVisibility(View.VISIBLE);
        } else {
            holder.musicLayout.setVisibility(View.VISIBLE);
            holder.noMusicLayout.setVisibility(View.GONE);
            holder.musicNameTv.setText(itemModel.getName());
            holder.musicTimeTv.setText(formatSecond(itemModel.getDuration()));
        }
        if (isSelect) {
            holder.selectedMaskView.setBackground(getSelectedBgDrawable());
            holder.selectedMaskView.setVisibility(View.VISIBLE);
            holder.musicTimeTv.setVisibility(View.GONE);
        } else {
            holder.musicTimeTv.setVisibility(View.VISIBLE);
            holder.selectedMaskView.setVisibility(View.GONE);
        }
        if (isSelect) {
            holder.playingIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playingIcon.setVisibility(View.GONE);
        }
        if (isLoading) {
            holder.loadingView.setVisibility(View.VISIBLE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
        }
        final boolean finalIsSelect = isSelect;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalIsSelect) {
                    return;
                }
                onClickItem(itemModel, curPos);
            }
        });
    }

    /**
     * There are three paths. The no-music entry and already downloaded tracks report onItemClick,
     * then OnMusicSelectedSuccess, at once. A missing file marks the item as loading, reports
     * onItemClick only, and starts a download. Listener calls are skipped when no listener is set,
     * but the list is still redrawn.
     */
    public void onClickItem(final MusicItemModel itemModel, final int position) {
        // The built-in "no music" entry needs no download
        if (itemModel.isInnerIsNoMusic()) {
            mCurrentLoadingId = null;
            if (mListener != null) {
                mListener.onItemClick(itemModel, position);
                mListener.OnMusicSelectedSuccess(itemModel, null);
            }
            notifyDataSetChanged();
            return;
        }
        // An empty result means no complete local file exists for this item's url and directory.
        String path = CTVideoEditorFileDownLoadManager.getInstance().isCompleteFileExit(itemModel.fetchDownLoadDirPath(), itemModel.fetchDownLoadUrl());
        if (TextUtils.isEmpty(path)) {
            mCurrentLoadingId = itemModel.getId();
            if (mListener != null) {
                mListener.onItemClick(itemModel, position);
            }
            notifyDataSetChanged();
            CTVideoEditorFileDownLoadManager.getInstance().addDownLoadTask(itemModel, new CTVideoEditorFileDownLoadManager.OnFileDownLoadListener<MusicItemModel>() {
                @Override
                public void onResult(final MusicItemModel model, final String path) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener == null) {
                                return;
                            }
                            // Drops results for any item other than the latest click. Example: the
                            // user taps A, then B before A finishes; mCurrentLoadingId now holds
                            // B's id, so A's result returns here with no change.
                            if (mCurrentLoadingId == null || !mCurrentLoadingId.equals(model.getId())) {
                                // If the user is not the last click, do nothing
                                return;
                            }
                            // Loading is cleared before the environment check. A result that
                            // arrives while the dialog is hidden, the main view is in the
                            // background or a video is being generated is therefore dropped, and
                            // nothing gets selected.
                            mCurrentLoadingId = null;
                            boolean validEnv = mListener.isDialogShowing() &&
                                    mListener.isMainViewForeground() && !mListener.isGenerateVideoing();
                            if (validEnv) {
                                if (TextUtils.isEmpty(path)) {
                                    // An empty path means the download failed; a toast is shown
                                    // and the current selection stays unchanged.
                                    ToastUtil.show("下载失败了，请选择其他音乐");
                                } else {
                                    mListener.OnMusicSelectedSuccess(itemModel, path);
                                }
                            }
                            //Set selected
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        } else {
            mCurrentLoadingId = null;
            if (mListener != null) {
                mListener.onItemClick(itemModel, position);
                mListener.OnMusicSelectedSuccess(itemModel, path);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class MusicItemHolder extends RecyclerView.ViewHolder {
        private View musicLayout;
        private TextView musicNameTv;
        private TextView musicTimeTv;
        private View loadingView;
        private View noMusicLayout;
        private View selectedMaskView;
        private View playingIcon;

        public MusicItemHolder(@NonNull View itemView) {
            super(itemView);
            noMusicLayout = itemView.findViewById(R.id.select_music_item_no_music_layout);
            musicLayout = itemView.findViewById(R.id.select_music_item_music_name_layout);
            musicNameTv = (TextView) itemView.findViewById(R.id.select_music_item_music_name_tv);
            musicTimeTv = (TextView) itemView.findViewById(R.id.select_music_item_music_time_tv);
            loadingView = itemView.findViewById(R.id.select_music_item_loading);
            selectedMaskView = itemView.findViewById(R.id.select_music_item_selected_mask);
            playingIcon = itemView.findViewById(R.id.select_music_playing_icon);
        }
    }

    /**
     * Creates a fresh drawable on each bind: a rounded rectangle with a 2 dp white stroke, drawn
     * over the selected item.
     */
    private GradientDrawable getSelectedBgDrawable() {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setGradientType(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(DeviceUtil.getPixelFromDip(7.3f));
        bgDrawable.setStroke(DeviceUtil.getPixelFromDip(2), Color.WHITE);
        return bgDrawable;
    }

    /**
     * Durations are held in seconds and converted to milliseconds for formatTime; for example, 65
     * becomes 65000.
     */
    private static String formatSecond(long duration) {
        return MultipleVideoEditorUtil.formatTime(duration * 1000L);
    }

    /**
     * Returns the internal list itself, including the no-music entry at index 0; the dialog reads
     * sizes and items from it directly.
     */
    public List<MusicItemModel> getDataList() {
        return mDataList;
    }


    public void setMusicSelectListEventListener(MusicSelectListEventListener listener) {
        mListener = listener;
    }
}
