/*
 * Runs the clip-editing panel of the multi-video editor. It shows one strip of thumbnail frames
 * per asset in a horizontal scroll view, a range slider laid over the selected strip, a play/pause
 * button and two time labels. setData must run before any interaction: it binds the shared player
 * controller, snapshots each asset's clip data and loads the thumbnails in the background. Tapping
 * a strip makes it mCurrentClipItemView; dragging the slider thumbs resizes that strip and the
 * container padding, and on release the new start and end become the player's play range. Close
 * restores the snapshots and confirm keeps the edits, but while the sort view is showing both
 * buttons only act on that view.
 */
package ctrip.base.ui.videoeditorv2.acitons.clip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basecupui.toast.ToastUtil;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditor.utils.VideoEditUtil;
import ctrip.base.ui.videoeditorv2.CTMultipleVideoEditorConfig;
import ctrip.base.ui.videoeditorv2.acitons.clip.slider.RangeSlider;
import ctrip.base.ui.videoeditorv2.configs.CTMultipleVideoEditorClipConfig;
import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorAssetItem;
import ctrip.base.ui.videoeditorv2.model.FrameItem;
import ctrip.base.ui.videoeditorv2.player.EditorPlayerCallback;
import ctrip.base.ui.videoeditorv2.player.EditorPlayerController;
import ctrip.base.ui.videoeditorv2.player.EditorPlayerUtil;
import ctrip.base.ui.videoeditorv2.player.EditorPlayerView;
import ctrip.base.ui.videoeditorv2.util.FetchVideoInfoUtil;
import ctrip.base.ui.videoeditorv2.widget.CTMultipleVideoEditorBottomConfirmView;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class CTMultipleVideoEditorClipView extends FrameLayout
        implements View.OnClickListener,
        CTMultipleVideoEditorBottomConfirmView.OnBottomMenuClickListener,
        ClipFrameListAdapter.OnItemClickListener, EditorPlayerCallback, RangeSlider.OnRangeChangeListener,
        View.OnScrollChangeListener, EditorPlayerView.OnPlayerStateCallback,
        ClipHorizontalScrollView.HorizontalScrollViewEventListener {
    private CTMultipleVideoEditorBottomConfirmView mBottomConfirmView;
    private ImageView mPlayPauseIv;
    private TextView mCurrTimeTv, mTotalTimeTv;
    private View mPlayPauseBtn;
    private LinearLayout mClipFrameListContainer;
    private ClipHorizontalScrollView mHorizontalScrollView;
    private RangeSlider mRangeSlider;
    private EditorPlayerController mPlayerController;
    private CTMultipleVideoEditorConfig mConfig;
    private CTMultipleVideoEditorClipConfig mClipConfig;
    private List<CTMultipleVideoEditorAssetItem> mAssets;
    /**
     * Strip chosen by the last item click. It is null until a strip is tapped and is cleared by
     * close or confirm, and the progress and slider handlers return early while it is null.
     */
    private ClipItemView mCurrentClipItemView;
    /**
     * Subtracted from the scroll target after a right-thumb release, so the right edge lands a
     * little before the thumb's full width.
     */
    private int mThumbShadowWidth = DeviceUtil.getPixelFromDip(3);
    /**
     * One thumb width is added on each side of the selected strip, so the slider is two thumbs
     * wider than the strip and is shifted left by one thumb.
     */
    private int mThumbWidth = DeviceUtil.getPixelFromDip(14);
    /**
     * onDrag refuses to shrink a strip to this width or less, so a strip is never narrower than
     * one frame item.
     */
    private final int itemWidth =
            FoundationContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.multiple_video_editor_frame_item_width);
    private ViewGroup mSortBtn, mDeleteBtn;
    private ClipSortView mSortView;
    private OnClipBottomMenuClickListener onClipBottomMenuClickListener;
    private ClipTipsView mClipTipsView;

    public CTMultipleVideoEditorClipView(Context context) {
        this(context, null);
    }

    public CTMultipleVideoEditorClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTMultipleVideoEditorClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout into this view and routes every click, slider and scroll callback to
     * this object, so the interface methods below receive all user input.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_video_editor_clip_layout, this, true);
        mBottomConfirmView = findViewById(R.id.clip_bottom_confirm_view);
        mClipFrameListContainer = findViewById(R.id.clip_frame_list_container);
        mHorizontalScrollView = findViewById(R.id.clip_frame_scrollview);
        mRangeSlider = findViewById(R.id.clip_range_slider_view);

        mSortBtn = findViewById(R.id.clip_bottom_action_sort_btn);
        mDeleteBtn = findViewById(R.id.clip_bottom_action_delete_btn);

        mSortView = findViewById(R.id.clip_sort_view);
        mCurrTimeTv = findViewById(R.id.clip_title_curr_time_tv);
        mTotalTimeTv = findViewById(R.id.clip_title_total_time_tv);
        mPlayPauseIv = findViewById(R.id.clip_player_play_pause_iv);
        mPlayPauseBtn = findViewById(R.id.clip_player_play_pause_btn);

        mSortBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);

        mBottomConfirmView.setBottomMenuClickListener(this);
        mRangeSlider.setRangeChangeListener(this);
        mPlayPauseBtn.setOnClickListener(this);
        mHorizontalScrollView.setOnScrollChangeListener(this);
        mHorizontalScrollView.setScrollViewEventListener(this);
    }

    /**
     * Rebuilds the strip list from scratch: it removes old strips, scrolls back to the start and
     * pauses playback, then adds one ClipItemView per asset in config order.
     */
    public void setData(CTMultipleVideoEditorConfig config, EditorPlayerController playerController) {
        mConfig = config;
        mPlayerController = playerController;
        mAssets = mConfig.getAssets();
        mClipConfig = mConfig.getClipConfig();
        mPlayerController.addEditorPlayerCallback(this);
        mPlayerController.setOnPlayerStateCallback(this);

        updatePlayerStateIcon(mPlayerController.getCurrentState());
        playerController.pause();
        mClipFrameListContainer.removeAllViews();
        mHorizontalScrollView.scrollTo(0, 0);
        for (final CTMultipleVideoEditorAssetItem assetItem : mAssets) {
            long startTime, duration;
            // Stores a copy so that drags can change the live clip data; onBottomCloseBtnClick
            // copies it back to undo the session.
            assetItem.innerAttribute().cacheClipData =
                    assetItem.getClipData() != null ? assetItem.getClipData().copySelf() : null;
            final ClipItemView clipItemView = new ClipItemView(getContext());
            clipItemView.initData(assetItem);
            clipItemView.setOnItemClickListener(this);
            showFrameList(assetItem, clipItemView);
            // With an existing cut, the player range and the strip are set to it and both labels
            // show the cut length. For example, start 2000 and end 7000 give the range 2000 to
            // 7000 and 5000 in both labels. Each asset with a cut sets the range again, so the
            // last such asset in the loop decides it.
            if (assetItem.getClipData() != null && assetItem.getClipData().hasCutTime()) {
                startTime = assetItem.getClipData().getStartTime();
                long endTime = assetItem.getClipData().getEndTime();
                duration = endTime - startTime;
                mPlayerController.setPlayRange(startTime, endTime);
                clipItemView.setVideoCutTime(startTime, endTime);
                setTopTimeText(duration, duration);
            } else {
                // Without a cut, the labels take the player's total and current times, in that
                // order.
                long[] progresses = playerController.getProgressTimes();
                setTopTimeText(progresses[0], progresses[1]);
            }
            mClipFrameListContainer.addView(clipItemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Half-screen padding on both sides lets the first and last strips scroll to the centre of
        // the screen.
        mClipFrameListContainer.setPadding(getLeftWidth(), 0, getLeftWidth(), 0);
    }

    /**
     * Fetches 50dp thumbnails for the asset off the UI thread, fills the strip back on the UI
     * thread and, after the strip's next layout, scrolls so the current playback position lines up
     * with the screen centre.
     */
    private void showFrameList(final CTMultipleVideoEditorAssetItem assetItem, final ClipItemView clipItemView) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                int frameSize = DeviceUtil.getPixelFromDip(50);
                FetchVideoInfoUtil.fetchOnVideoThumbnailList(false, frameSize, assetItem, new FetchVideoInfoUtil.FetchOnVideoThumbnailListCallback() {
                    @Override
                    public void callback(final List<FrameItem> frameItems) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clipItemView.refreshFrameList(frameItems);
                                clipItemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        // The listener removes itself first, so the scroll runs
                                        // once and later layouts do not repeat it.
                                        clipItemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        long totalTime = mPlayerController.getProgressTimes()[0];
                                        long progress = mPlayerController.getProgressTimes()[1];
                                        // This is the fraction played. For example, 3000 of 12000
                                        // ms gives 0.25, and a 600px frame list then gives 150px
                                        // before the strip's left distance is subtracted.
                                        double scale = (double) progress / totalTime;
                                        LogUtil.d("scale = " + scale + "-" + progress + "-" + totalTime);
                                        double scrollX = (clipItemView.getRecyclerViewWidth() * scale) - clipItemView.getDistanceLeft();

                                        mHorizontalScrollView.scrollTo((int) (scrollX), 0);
                                        clipItemView.resetViewPosition();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The tag also serves as the playing flag: onClick reads a non-null tag as playing and pauses,
     * and otherwise plays.
     */
    private void updatePlayerStateIcon(EditorPlayerView.State state) {
        if (state == EditorPlayerView.State.PLAYING) {
            mPlayPauseIv.setImageResource(R.drawable.common_mul_video_editor_playing_icon);
            mPlayPauseIv.setTag("playing");
        } else {
            mPlayPauseIv.setImageResource(R.drawable.common_mul_video_editor_pausing_icon);
            mPlayPauseIv.setTag(null);
        }
    }

    /**
     * Takes the total first and the current time second, the reverse of how the labels read.
     */
    private void setTopTimeText(long totalTime, long currTime) {
        mCurrTimeTv.setText(EditorPlayerUtil.formatTime(currTime));
        mTotalTimeTv.setText(EditorPlayerUtil.formatTime(totalTime));
        long mTotalSeconds = totalTime / 1000;
        long mMaxTimeLimit = mClipConfig.getMaxTimeLimit();
    }

    @Override
    public void onPlayerStateChange(EditorPlayerView.State state) {
        updatePlayerStateIcon(state);
    }

    /**
     * Follows playback only while the player is playing, a strip is selected and no thumb is being
     * dragged, so it never moves the scroll during a drag or while paused.
     */
    @Override
    public void onPlayProgressChange(long totalTime, long progress) {
        if (mCurrentClipItemView == null || mRangeSlider.isDragging())
            return;

        EditorPlayerView.State currentState = mPlayerController.getCurrentState();
        if (currentState != EditorPlayerView.State.PLAYING)
            return;

        long start = mCurrentClipItemView.getStartTime();
        // The label time is relative to the cut. For example, start 2000, end 7000 and progress
        // 4500 show 2500 of 5000.
        long seekProgress = progress - start;
        long duration = mCurrentClipItemView.getEndTime() - start;

        setTopTimeText(duration, seekProgress);
        // Uses the same scroll formula as showFrameList, applied to the selected strip.
        double scale = (double) progress / totalTime;
        LogUtil.d("scale = " + scale + "-" + progress + "-" + totalTime);
        double scrollX = (mCurrentClipItemView.getRecyclerViewWidth() * scale) - mCurrentClipItemView.getDistanceLeft();

        mHorizontalScrollView.scrollTo((int) (scrollX), 0);
    }

    @Override
    public void onClick(View v) {
        if (v == mSortBtn) {
            setSortViewVisibility(true);
            // The covers are rebuilt from the current asset order each time the sort view opens,
            // with one frame decoded per asset on this thread.
            mSortView.setData(getVideoCovers());
        } else if (v == mDeleteBtn) {
            ToastUtil.show("删除");
        } else if (v == mPlayPauseBtn) {
            if (mPlayPauseIv.getTag() != null) {
                mPlayerController.pause();
            } else {
                mPlayerController.play();
            }
        }
    }

    private boolean isSortViewShowing() {
        return mSortView.getVisibility() == VISIBLE;
    }

    private void setSortViewVisibility(boolean visible) {
        mSortView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * With the sort view open, close hides it without applying its order. Otherwise it tells the
     * listener and puts back each asset's clip data from its snapshot, as a fresh copy or null
     * when the asset had none.
     */
    @Override
    public void onBottomCloseBtnClick() {
        if (isSortViewShowing()) {
            setSortViewVisibility(false);
        } else {
            if (onClipBottomMenuClickListener != null) {
                onClipBottomMenuClickListener.onBottomCloseBtnClick();
            }
            if (null != mAssets) {
                for (CTMultipleVideoEditorAssetItem assetItem : mAssets) {
                    assetItem.setClipData(assetItem.innerAttribute().cacheClipData != null ?
                            assetItem.innerAttribute().cacheClipData.copySelf() : null);
                    // Clearing the snapshot limits it to one setData session.
                    assetItem.innerAttribute().cacheClipData = null;
                }
            }
            mCurrentClipItemView = null;
        }
    }

    /**
     * With the sort view open, confirm applies the new order. Otherwise the edited clip data stays
     * on the assets and only the selection is dropped; the snapshots remain until the next setData
     * overwrites them.
     */
    @Override
    public void onBottomConfirmBtnClick() {
        if (isSortViewShowing()) {
            setSortViewVisibility(false);
            resetAssetsSort();
        } else {
            if (onClipBottomMenuClickListener != null) {
                onClipBottomMenuClickListener.onBottomConfirmBtnClick();
            }
            mCurrentClipItemView = null;
        }
    }

    /**
     * The parameter shadows the field. The tapped strip becomes current, playback pauses, and the
     * slider is shown and fitted over that strip.
     */
    @Override
    public void onItemClick(FrameItem frameItem, ClipItemView mCurrentClipItemView) {
        this.mCurrentClipItemView = mCurrentClipItemView;
        mPlayerController.pause();
        mRangeSlider.setVisibility(VISIBLE);
        resetItemRangeSlider();
    }

    /**
     * Skips a strip that has not been measured yet (width 0). The slider is the strip width plus
     * two thumbs and is placed one thumb left of the strip's position in the container. For
     * example, with 14px thumbs, a 300px strip at x 540 in a container at x -200 gives a 328px
     * slider at x 326.
     */
    private void resetItemRangeSlider() {
        if (mCurrentClipItemView == null || mCurrentClipItemView.getWidth() == 0) return;

        int pl = mThumbWidth * 2;
        int width = mCurrentClipItemView.getWidth() + pl;

        ViewGroup.LayoutParams params = mRangeSlider.getLayoutParams();
        params.width = width;
        mRangeSlider.setLayoutParams(params);
        mRangeSlider.setX(mCurrentClipItemView.getX() + mClipFrameListContainer.getX() - mThumbWidth);

        mRangeSlider.showDurationText(mCurrentClipItemView.getEndTime() - mCurrentClipItemView.getStartTime());
    }

    public void hideRangeSlider() {
        mRangeSlider.setVisibility(GONE);
    }

    @Override
    public void onKeyDown(RangeSlider.ThumbType thumbType) {

    }

    /**
     * Completes a drag: the padding returns to half a screen on each side, the slider margins
     * reset so it again follows the strip's x, and the duration uses the end time computed from
     * the new strip width. The rest waits for the next layout, when the strip's new position is
     * known.
     */
    @Override
    public void onKeyUp(final RangeSlider.ThumbType thumbType, float minValue, float maxValue) {
        if (mCurrentClipItemView == null) return;
        mClipFrameListContainer.setPadding(getLeftWidth(), 0, getLeftWidth(), 0);
        FrameLayout.LayoutParams rangeParams = (FrameLayout.LayoutParams) mRangeSlider.getLayoutParams();
        rangeParams.width = mCurrentClipItemView.getWidth() + mThumbWidth * 2;
        rangeParams.leftMargin = 0;
        rangeParams.rightMargin = 0;
        mRangeSlider.setLayoutParams(rangeParams);
        mRangeSlider.showDurationText(mCurrentClipItemView.getEndTime(mCurrentClipItemView.getWidth()) - mCurrentClipItemView.getStartTime());

        mClipFrameListContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the commit runs once per release; a
                // selection cleared in the meantime cancels it.
                mClipFrameListContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mCurrentClipItemView == null)
                    return;
                // Scrolls so that the edited edge sits at the screen centre: the strip's left edge
                // for the left thumb, or its right edge plus a thumb minus the shadow for the
                // right thumb.
                if (thumbType == RangeSlider.ThumbType.LEFT) {
                    mHorizontalScrollView.scrollTo((int) (mCurrentClipItemView.getX() - getLeftWidth()), 0);
                } else {
                    int lw = (int) (mCurrentClipItemView.getX() - getLeftWidth());
                    mHorizontalScrollView.scrollTo(lw + mCurrentClipItemView.getWidth() + mThumbWidth - mThumbShadowWidth, 0);
                }
                mRangeSlider.setX(mCurrentClipItemView.getX() + mClipFrameListContainer.getX() - mThumbWidth);
                long start = mCurrentClipItemView.getStartTime();
                long end = mCurrentClipItemView.getEndTime();
                // The committed cut becomes the player range. The seek lands on the edited edge,
                // and the label starts at 0 for the left thumb or at the full length for the right
                // thumb.
                mCurrentClipItemView.setVideoCutTime(start, end);
                mPlayerController.setPlayRange(start, end);
                if (thumbType == RangeSlider.ThumbType.LEFT) {
                    mPlayerController.seek(start);
                    setTopTimeText(end - start, 0);
                } else {
                    mPlayerController.seek(end);
                    setTopTimeText(end - start, end - start);
                }
            }
        });
    }

    /**
     * Called for each drag step; returning false rejects the step. The slider width is dy minus dx
     * for the left thumb and dy plus dx for the right, and the strip gets that width minus two
     * thumbs. For example, dy 400 and dx 20 on the left thumb give a 380px slider and, with 14px
     * thumbs, a 352px strip.
     */
    @Override
    public boolean onDrag(RangeSlider.ThumbType thumbType, float dx, float dy, float distanceX) {
        if (mCurrentClipItemView == null)
            return false;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCurrentClipItemView.getLayoutParams();
        FrameLayout.LayoutParams rangeParams = (FrameLayout.LayoutParams) mRangeSlider.getLayoutParams();
        float width;
        if (thumbType == RangeSlider.ThumbType.LEFT) {
            width = dy - dx;
            params.width = (int) (width - mThumbWidth * 2);
            // Shrinking stops once the strip would be one frame item wide or less, but growing is
            // still allowed at that size.
            if (dx > 0 && params.width <= itemWidth) {
                return false;
            }
            // The step is also rejected when the strip's own check says the left edge has reached
            // its limit.
            if (mCurrentClipItemView.isOverLeftMaxSize(dx)) {
                return false;
            }
            // Shifts the frame list inside the strip by dx; the returned value is only logged.
            float l = mCurrentClipItemView.setRecyclerViewX(dx);
            LogUtil.d(" params.width = " + params.width + " l = " + l + " leftX = " + dx + " rightX = " + dy + " distanceX = " + distanceX);
            mCurrentClipItemView.setLayoutParams(params);
            int leftWidth = getLeftWidth();
            // The left padding is half a screen plus distanceX, which moves the container content
            // to follow the left thumb.
            int x = (int) distanceX + leftWidth;
            mClipFrameListContainer.setPadding(x, 0, leftWidth, 0);
        } else {
            width = dy + dx;
            params.width = (int) (width - mThumbWidth * 2);
            // This mirrors the left thumb: shrinking stops at one frame item, and growth is
            // bounded by the strip's right-side check on the new width.
            if (dx < 0 && params.width <= itemWidth) {
                return false;
            }
            if (mCurrentClipItemView.isOverRightMaxSize(params.width)) {
                return false;
            }
            mCurrentClipItemView.setLayoutParams(params);
            int leftWidth = getLeftWidth();
            // The right padding drops by distanceX as the strip is widened to the right.
            int rightPadding = leftWidth - (int) distanceX;
            mClipFrameListContainer.setPadding(leftWidth, 0, rightPadding, 0);
            LogUtil.d(" params.width = " + params.width + " leftX = " + dx + " rightX = " + dy + " distanceX = " + distanceX);
        }

        rangeParams.width = (int) width;
        if (thumbType == RangeSlider.ThumbType.LEFT) {
            // Only the left thumb moves the slider's left margin; onKeyUp sets the margin back to
            // zero.
            rangeParams.leftMargin += (int) dx;
        }
        mRangeSlider.setLayoutParams(rangeParams);

        long start = mCurrentClipItemView.getStartTime();
        // The end time is computed from the new width because setLayoutParams only requests a
        // layout. lazySeek then previews the edge that is moving.
        long end = mCurrentClipItemView.getEndTime(params.width);
        mRangeSlider.showDurationText(end - start);
        if (thumbType == RangeSlider.ThumbType.LEFT) {
            mPlayerController.lazySeek(start);
        } else {
            mPlayerController.lazySeek(end);
        }
        return true;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (mPlayerController != null && mPlayerController.getCurrentState() == EditorPlayerView.State.PLAYING) {
            return;
        }
    }

    /**
     * Manual scrolling pauses playback, and onPlayProgressChange ignores updates while paused, so
     * the two never compete for the scroll position.
     */
    @Override
    public void onScrollViewTouchMove() {
        if (mPlayerController != null) {
            mPlayerController.pause();
        }
    }

    /**
     * Half the screen width, used as the container's side padding and as the offset that brings a
     * position to the screen centre.
     */
    private int getLeftWidth() {
        return DeviceUtil.getScreenWidth() / 2;
    }

    /**
     * Compares the sort view's order with mAssets position by position. Any differing or null id,
     * or a sort entry beyond the end of mAssets, counts as a change, and then a new list in sort
     * order is set on the config.
     */
    private void resetAssetsSort() {
        List<ClipSortImageListAdapter.VideoCoverItemModel> data = mSortView.getData();
        if (data == null || data.size() == 0)
            return;
        boolean isChange = false;
        for (int i = 0; i < data.size(); i++) {
            ClipSortImageListAdapter.VideoCoverItemModel videoCoverItemModel = data.get(i);
            CTMultipleVideoEditorAssetItem assetItem = null;
            try {
                assetItem = mAssets.get(i);
            } catch (Exception e) {
            }
            // 是否换位置
            if (assetItem == null || videoCoverItemModel.id == null
                    || !videoCoverItemModel.id.equals(assetItem.innerAttribute().id)) {
                isChange = true;
            }
        }
        if (isChange) {
            List<CTMultipleVideoEditorAssetItem> items = new ArrayList<>();
            // Each sorted entry adds every asset whose id passes the equality test, so the new
            // list follows the order of the sort view.
            for (ClipSortImageListAdapter.VideoCoverItemModel videoCoverItemModel : data) {
                for (CTMultipleVideoEditorAssetItem assetItem : mAssets) {
                    if (videoCoverItemModel.id == assetItem.innerAttribute().id) {
                        items.add(assetItem);
                    }
                }
            }
            mConfig.setAssets(items);
        }
    }

    /**
     * Builds one cover per asset in the current order, keyed by the asset's id, with the bitmap
     * decoded from the asset path using a time argument of 1.
     */
    private List<ClipSortImageListAdapter.VideoCoverItemModel> getVideoCovers() {
        List<ClipSortImageListAdapter.VideoCoverItemModel> beans = new ArrayList<>();
        for (CTMultipleVideoEditorAssetItem assetItem : mAssets) {
            ClipSortImageListAdapter.VideoCoverItemModel model = new ClipSortImageListAdapter.VideoCoverItemModel();
            model.id = assetItem.innerAttribute().id;
            model.bitmap = VideoEditUtil.getFrameBitmapByTimeMs(assetItem.getAssetPath(), 1);
            beans.add(model);
        }
        return beans;
    }

    public void setBottomMenuClickListener(OnClipBottomMenuClickListener onClipBottomMenuClickListener) {
        this.onClipBottomMenuClickListener = onClipBottomMenuClickListener;
    }

    /**
     * Lets the host react after close or confirm; it is only called when the sort view is not
     * showing.
     */
    public interface OnClipBottomMenuClickListener {
        void onBottomCloseBtnClick();

        void onBottomConfirmBtnClick();
    }
}
