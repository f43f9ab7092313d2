/*
 * Lets the user trim a video to a time range: a VideoView plays the file from the path in the
 * fragment arguments, a strip of frame thumbnails fills the screen between two margins, and a
 * two-thumb range view above it picks the start and the end. Thumb pixel positions and the strip's
 * scroll offset become milliseconds through PixToTime and TimeToPix, both scaled by pixelRangeMax,
 * which is only set once the player is prepared. A Handler loop moves a SeekBar inside the chosen
 * range and sends playback back to the start near its end. Confirming checks the length against
 * the configured limits and keeps a snapshot that the host activity reads through
 * getLastConfimPositions.
 */
package ctrip.base.ui.videoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.ctmediatools.R;
import ctrip.common.view.CtripBaseFragment;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.videoeditor.CTVideoEditorActivity;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.interfaces.OnRangeSeekBarListener;
import ctrip.base.ui.videoeditor.interfaces.ShootVideoCallback;
import ctrip.base.ui.videoeditor.model.VideoThumbModel;
import ctrip.base.ui.videoeditor.utils.VideoCutUtils;
import ctrip.base.ui.videoeditor.utils.VideoEditUiThreadExecutor;
import ctrip.base.ui.videoeditor.view.ShootRangeSeekBarView;
import ctrip.base.ui.videoeditor.view.VideoEditorBottomMenuView;
import ctrip.base.ui.videoeditor.view.VideoEditorTopMenuView;
import ctrip.base.ui.videoeditor.view.VideoFrameHorizontalListView;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoRangeCutFragment extends CtripBaseFragment implements View.OnClickListener {

    /**
     * Message code for the Handler loop that polls the playback position; it is removed whenever
     * playback pauses or the thumbs are dragged.
     */
    private static final int SHOW_PROGRESS = 1;

    // edit做长度限制
    private static final int VIDEO_EDIT_TIME_MAX_LIMIT = 300000;// 5min
    /**
     * All limits here are in milliseconds; a configured minimum below this one is not trusted and
     * is replaced by the default below.
     */
    private static final int VIDEO_EDIT_TIME_MIN_LIMIT = 1000;
    private static final int VIDEO_EDIT_TIME_MIN_DEFAULT = 5000;

    /**
     * Gap in pixels between the screen edge and the left edge of the left range thumb; a left
     * thumb value equal to this means time zero.
     */
    public static final int MARGIN_SAPCE = DeviceUtil.getPixelFromDip(20);
    /**
     * Pixel width of the whole video timeline; it is wider than the visible strip when the video
     * is longer than the maximum edit length, and stays 0 until the player is prepared.
     */
    public float pixelRangeMax;
    private int thumbWidth;
    /**
     * Thumb width plus MARGIN_SAPCE, the inset of the thumbnail strip on each side, so the left
     * thumb sits just left of the strip.
     */
    private int listShowMargin;
    private SeekBar mSeekBarView;
    private ShootRangeSeekBarView mShootRangeView;
    private VideoFrameHorizontalListView mListView;
    private VideoView mVideoView;
    private IconFontView mVolumeIF;
    private VideoEditorTopMenuView mTopMenuView;
    private VideoEditorBottomMenuView mBottomMenuView;
    private VideoThumbAdapter videoThumbAdapter;
    private View mCutStatusBarHeight;

    private VideoEditConfig videoEditConfig;
    private MediaPlayer mMediaPlayer;

    private int mVideoTimeMin;
    private int mVideoTimeMax;
    private String mVideoPath;

    private int mStartPosition = 0;
    private int mEndPosition = 0;
    private int mDuration;
    private int mMaxDuration;

    /**
     * Snapshot taken when a cut is confirmed, so the confirmed range survives later thumb drags
     * that are never confirmed.
     */
    private int mLastConfimStartPosition = 0;
    private int mLastConfimEndPosition = 0;
    private Float mLastConfimLeftThumbValue = null;
    private Float mLastConfimRightThumbValue = null;
    private List<VideoThumbModel> mLastConfimThumbs;

    private int currentPixMax;
    private int useAbleWidth;
    /**
     * Pixels the thumbnail strip has scrolled, kept at zero or above; it is added to thumb
     * positions so they measure from the start of the whole timeline.
     */
    private int mScrolledOffset;
    private int screen_width = DeviceUtil.getScreenWidth();
    /**
     * Left-edge x of each range thumb in timeline pixels, including the scroll offset.
     */
    private float leftThumbValue;
    private float rightThumbValue;
    private boolean isActivityPause;
    private boolean hasPrepared;
    private boolean hasConfimCut;


    @Override
    protected Map<String, Object> generatePageInfo() {
        return getLogBaseMap();
    }

    /**
     * The log map comes from the host activity when it is the video editor activity, otherwise an
     * empty map.
     */
    public Map<String, Object> getLogBaseMap() {

        if (getActivity() instanceof CTVideoEditorActivity) {
            return ((CTVideoEditorActivity) getActivity()).getLogBaseMap();
        }
        return new HashMap<>();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_videoeditor_cut_fragment, null);
        Bundle bundle = getArguments();
        // Without arguments mVideoPath stays null, so the empty-path check below closes the
        // activity.
        if (bundle != null) {
            videoEditConfig = (VideoEditConfig) bundle.getSerializable("video_edit_config_key");
            mVideoPath = videoEditConfig.getVideoPath();
        }

        if (StringUtil.isEmpty(mVideoPath)) {
            getActivity().finish();
            return rootView;
        }

        // The order matters: initData reads videoEditConfig, and initVideo starts loading only
        // after the views and listeners exist.
        initView(rootView);
        initData();
        setListener();
        initVideo();

        return rootView;
    }


    private void initView(View rootView) {
        mSeekBarView = (SeekBar) rootView.findViewById(R.id.video_cut_seekbar_view);
        mSeekBarView.setThumb(MediaToolsResourceManager.getInstance().getVideoEditorSeekBarThumbDrawable(getContext()));
        mSeekBarView.setEnabled(false);
        mSeekBarView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        mShootRangeView = (ShootRangeSeekBarView) rootView.findViewById(R.id.video_cut_shootrange_view);

        mListView = (VideoFrameHorizontalListView) rootView.findViewById(R.id.video_cut_thumb_listview);
        mVideoView = (VideoView) rootView.findViewById(R.id.video_cut_video_view);
        mVolumeIF = (IconFontView) rootView.findViewById(R.id.video_cut_volume_btn);
        mCutStatusBarHeight = rootView.findViewById(R.id.videoeditor_cut_status_bar_height);
        mTopMenuView = (VideoEditorTopMenuView) rootView.findViewById(R.id.video_cut_top_menu_view);
        mBottomMenuView = (VideoEditorBottomMenuView) rootView.findViewById(R.id.video_cut_bottom_menu_view);
        videoThumbAdapter = new VideoThumbAdapter(getContext());
        mListView.setAdapter(videoThumbAdapter);

        // The left cut icon is decoded only to measure it; its width sets the inset of the
        // thumbnail strip and the SeekBar thumb offset.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), MediaToolsResourceManager.getInstance().getVideoEditorCutLeftIconResId(getContext()));
        thumbWidth = thumb.getWidth();
        listShowMargin = thumbWidth + MARGIN_SAPCE;

        mSeekBarView.setThumbOffset(thumbWidth / 2);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        layoutParams.leftMargin = listShowMargin;
        layoutParams.rightMargin = listShowMargin;
        mListView.setLayoutParams(layoutParams);
        // The strip is not touchable on its own; only its scroll callback feeds the range logic.
        mListView.setEnabled(false);
        mListView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // Both views stay hidden until onPrepared computes their geometry in initSeekBarPosition.
        mShootRangeView.setVisibility(View.INVISIBLE);
        mSeekBarView.setVisibility(View.INVISIBLE);

        CTMediaToolsAccessibilityUtil.setViewContentDescription(mVolumeIF, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getVolumeOnTextData()));
        CTMediaToolsAccessibilityUtil.setViewContentDescription(mVideoView, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getVideoTitleData()));
        CTMediaToolsAccessibilityUtil.setViewContentDescription(mShootRangeView, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getEditVideoCutData()));
    }


    private void initData() {
        // EDIT mode shows the top back/complete menu; any other mode shows the bottom
        // cancel/confirm menu plus a status-bar spacer.
        if (videoEditConfig.getEditType() == VideoEditConfig.EditType.EDIT) {
            mTopMenuView.setVisibility(View.VISIBLE);
            mBottomMenuView.setVisibility(View.GONE);
        } else {
            mTopMenuView.setVisibility(View.GONE);
            mBottomMenuView.setVisibility(View.VISIBLE);
            //适配不同手机的状态栏高度
            VideoEditorTopMenuView.setStatusBarHeight(mCutStatusBarHeight);
        }
        int[] videoTimeLimit = getVideoTimeLimit(videoEditConfig);
        mVideoTimeMin = videoTimeLimit[0];
        mVideoTimeMax = videoTimeLimit[1];
    }


    /**
     * Converts the configured limits from seconds to milliseconds and clamps them. Example: a
     * minimum of 0 s gives 0 ms, below 1000, so 5000 is used; a maximum of 600 s gives 600000,
     * above 300000, so 300000 is used; a maximum of 3 s with a minimum of 5 s is below the
     * minimum, so it also becomes 300000.
     */
    public static int[] getVideoTimeLimit(VideoEditConfig videoEditConfig) {

        if (videoEditConfig == null) return null;

        int videoTimeMin = videoEditConfig.getEditTimeMinLenth() * 1000;
        int videoTimeMax = videoEditConfig.getEditTimeMaxLenth() * 1000;

        if (videoTimeMin < VIDEO_EDIT_TIME_MIN_LIMIT) {
            videoTimeMin = VIDEO_EDIT_TIME_MIN_DEFAULT;
        }
        if (videoTimeMax < videoTimeMin || videoTimeMax > VIDEO_EDIT_TIME_MAX_LIMIT) {
            videoTimeMax = VIDEO_EDIT_TIME_MAX_LIMIT;
        }

        return new int[]{videoTimeMin, videoTimeMax};
    }


    private void initVideo() {
        hasPrepared = false;
        mVideoView.setVideoURI(Uri.parse(mVideoPath));
        mVideoView.requestFocus();
        // onPrepared can fire again when the fragment is shown again, so the one-time geometry and
        // thumbnail work is guarded by hasPrepared, while the player reference and volume are
        // refreshed every time.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                changeVolume(getCurrentMute());

                // fragment显示隐藏会导致进入本方法，需要防止重复进入
                if (!hasPrepared) {
                    // This must run before refreshVideoThumb, because the thumbnail request uses
                    // useAbleWidth, which is computed here.
                    initSeekBarPosition();
                    refreshVideoThumb(Uri.parse(mVideoPath));
                    if (!isPageShowing()) {
                        //当前页面非激活状态，暂停视频播放
                        mVideoView.pause();
                    }
                }

                hasPrepared = true;
            }
        });
        mVideoView.start();
    }


    /**
     * Used on resume, on being shown again and after a thumb drag: playback restarts from the
     * range start and the progress loop is rescheduled.
     */
    private void restartVideo() {
        //激活状态方可开始播放
        if (isPageShowing() && mVideoView != null) {
            seekTo(mStartPosition);
            updateVideoProgress(mStartPosition);
            playVideo();
        }
    }


    /**
     * isClose true mutes the player; the icon glyph is swapped, and the mute state is stored on
     * the host activity so other pages share it. It does nothing until the player is prepared.
     */
    private void changeVolume(boolean isClose) {
        if (mMediaPlayer == null) return;

        if (isClose) {
            mMediaPlayer.setVolume(0, 0);
            mVolumeIF.setCode("\uED9A");// 没声音
        } else {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setVolume(1, 1);
            mVolumeIF.setCode("\uEDA3");// 有声音
        }
        setCurrentMute(isClose);

        // The description names the action a tap performs, so a muted state is described with the
        // "volume on" text.
        CTMediaToolsAccessibilityUtil.setViewContentDescription(mVolumeIF, MediaToolsLanguageManager.getLanguageText(isClose ? MediaToolsLanguageData.getVolumeOnTextData() : MediaToolsLanguageData.getVolumeOffTextData()));

    }

    private void onClickVideoView() {

        if (!hasPrepared) return;

        if (mVideoView.isPlaying()) {
            pauseVideo();
        } else {
            // Playback that was left before the range start, for example after a seek, is moved to
            // the start before resuming.
            if (mVideoView.getCurrentPosition() < mStartPosition) {
                seekTo(mStartPosition);
            }
            playVideo();
        }
    }

    /**
     * Playback may only run while the activity is resumed and the fragment is not hidden; both are
     * checked because either one can change alone.
     */
    private boolean isPageShowing() {
        //当前页面非pause状态，且未被隐藏
        return !isActivityPause && !isHidden();
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityPause = true;
        pauseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityPause = false;
        restartVideo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            pauseVideo();
        } else {
            restartVideo();
        }
    }

    @Override
    public void onClick(View v) {

        if (v == mVideoView) {
            onClickVideoView();
        } else if (v == mVolumeIF) {
            changeVolume(!getCurrentMute());
        }

    }

    /**
     * @Description 计算开始和结束的各个参数
     */
    private void initSeekBarPosition() {
        mShootRangeView.setVisibility(View.VISIBLE);
        mSeekBarView.setVisibility(View.VISIBLE);
        // Computes the timeline geometry. Example: screen 1080 px and listShowMargin 100 give
        // useAbleWidth 880; a 600000 ms video caps mMaxDuration at 300000, so pixelRangeMax is 880
        // × 600000 / 300000 = 1760 and the strip scrolls, while a 60000 ms video gives
        // pixelRangeMax 880.
        mDuration = mVideoView.getDuration();// 得到视频总长度
        screen_width = DeviceUtil.getScreenWidth();//更新剪切页面长度
        useAbleWidth = screen_width - listShowMargin * 2;// seekbar可用宽度，即屏幕宽度-左右两边外间距-滚动条thumb的宽度

        seekTo(mStartPosition);

        if (mDuration <= VIDEO_EDIT_TIME_MAX_LIMIT) {
            mMaxDuration = mDuration;
        } else {
            mMaxDuration = VIDEO_EDIT_TIME_MAX_LIMIT;
        }

        // The long cast keeps width times duration from overflowing int for long videos before the
        // division.
        pixelRangeMax = (long) useAbleWidth * mDuration / mMaxDuration;// 视频总长度对应的像素宽度

        mShootRangeView.initThumbForRangeSeekBar(mDuration, pixelRangeMax, mMaxDuration / 1000);

        // mEndPosition ends up equal to mMaxDuration, so the initial range is the whole visible
        // strip.
        if (mDuration >= mMaxDuration) {
            mEndPosition = mMaxDuration;
        } else {
            mEndPosition = mDuration;
        }
        // TimeToPix(mEndPosition) equals useAbleWidth here, so the right margin works out to
        // listShowMargin and the SeekBar covers the whole strip.
        setUpProgressBarMarginsAndWidth(listShowMargin, screen_width - (int) TimeToPix(mEndPosition) - listShowMargin);

        // Index 0 is the left thumb at MARGIN_SAPCE (time 0); index 1 is the right thumb whose
        // left edge sits at the strip's right end.
        mShootRangeView.setThumbValue(0, MARGIN_SAPCE);
        mShootRangeView.setThumbValue(1, listShowMargin + TimeToPix(mEndPosition));
        setProgressBarMax();
        setSeekBarPosition(mStartPosition);
        mShootRangeView.initMaxWidth();

        mShootRangeView.setStartEndTime(mStartPosition, mEndPosition);
        leftThumbValue = MARGIN_SAPCE;
        rightThumbValue = listShowMargin + TimeToPix(mDuration > mMaxDuration ? mMaxDuration : mDuration);
        mLastConfimStartPosition = mStartPosition;
        mLastConfimEndPosition = mEndPosition;
    }

    /**
     * @Description 刷新缩略图
     */
    public void refreshVideoThumb(Uri mUri) throws RuntimeException {
        // Frames are extracted in the background for a strip useAbleWidth wide; the result is
        // posted to the UI thread, where the item width must be set before the bitmaps are added
        // so that new rows use it.
        VideoCutUtils.backgroundShootVideoThumb(getContext(), mUri, new ShootVideoCallback<ArrayList<Bitmap>, Integer>() {
            @Override
            public void onSingleCallback(final ArrayList<Bitmap> bitmaps, Integer duration, final int thumb_Width) {
                VideoEditUiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        videoThumbAdapter.setWidth(thumb_Width);
                        videoThumbAdapter.addAll(bitmaps);
                        videoThumbAdapter.notifyDataSetChanged();
                    }
                }, 0L);
            }
        }, useAbleWidth, VIDEO_EDIT_TIME_MAX_LIMIT);
    }

    /**
     * @Description 监听
     */
    private void setListener() {
        mVideoView.setOnClickListener(this);
        mVolumeIF.setOnClickListener(this);
        mTopMenuView.setTopMenuClickListener(new VideoEditorTopMenuView.OnTopMenuBtnClickListener() {
            @Override
            public void onTopBackBtnClick() {
                // Back closes the whole editor; the complete button hands the result to the host
                // activity.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onTopCompleteBtnClick() {
                if (getActivity() != null) {
                    ((CTVideoEditorActivity) getActivity()).completeVideoAndCallBack();
                }
            }
        });
        // 底部菜单按钮点击事件
        mBottomMenuView.setBottomMenuClickListener(new VideoEditorBottomMenuView.OnBottomMenuBtnClickListener() {
            @Override
            public void onBottomCancleBtnClick() {
                if (getActivity() != null) {
                    ((CTVideoEditorActivity) getActivity()).showVideoPreviewFragment();
                }
            }

            @Override
            public void onBottomConfirmBtnClick() {
                if (preClickConfirmBtn() && getActivity() != null) {
                    ((CTVideoEditorActivity) getActivity()).showVideoPreviewFragment();
                }
            }
        });

        /**
         * seekbar滑动监听，包括时间刻度的滚动监听，用来给编辑长时间的视频时可以看到全部的缩略图时的监听
         * */
        mShootRangeView.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {
            @Override
            public void onCreate(ShootRangeSeekBarView rangeSeekBarView, int index, float value) {

            }

            @Override
            public void onSeek(ShootRangeSeekBarView rangeSeekBarView, int index, float value) {
                // The range view reports a value relative to the screen; adding the scroll offset
                // turns it into a position on the full timeline.
                onSeekThumbs(index, value + Math.abs(mScrolledOffset));
            }

            @Override
            public void onSeekStart(ShootRangeSeekBarView rangeSeekBarView, int index, float value) {
                // The progress SeekBar is hidden and playback paused while a thumb is dragged, so
                // the bar does not fight the seeks that onSeekThumbs makes.
                if (mSeekBarView.getVisibility() != View.GONE) {
                    mSeekBarView.setVisibility(View.GONE);
                }
                pauseVideo();
            }

            @Override
            public void onSeekStop(ShootRangeSeekBarView rangeSeekBarView, int index, float value) {
                if (mSeekBarView.getVisibility() != View.VISIBLE) {
                    mSeekBarView.setVisibility(View.VISIBLE);
                }
                onStopSeekThumbs();
            }
        });

        // 缩略图滑动监听
        mListView.setOnScrollStateChangedListener(new VideoFrameHorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState scrollState, int scrolledOffset) {

                // Callbacks are ignored while the strip is at its leftmost position.
                if (mListView.getCurrentX() == 0) {
                    return;
                }

                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                    case SCROLL_STATE_FLING:
                    case SCROLL_STATE_TOUCH_SCROLL:

                        int lastScrolledOffset = mScrolledOffset;
                        // Scrolling back lowers the offset but not below 0; scrolling forward is
                        // taken only while the time at the right edge of the visible window,
                        // offset + useAbleWidth, is still within the video.
                        if (scrolledOffset < 0) {
                            mScrolledOffset -= Math.abs(scrolledOffset);
                            if (mScrolledOffset <= 0) {
                                mScrolledOffset = 0;
                            }
                        } else {
                            if (PixToTime(mScrolledOffset + useAbleWidth) <= mDuration) {
                                mScrolledOffset += scrolledOffset;
                            }
                        }

                        // Both thumbs are moved by the change in offset, so their times shift with
                        // the scrolled frames. Example: the offset goes from 0 to 30 and the left
                        // value from 60 to 90, so the start moves to PixToTime(90 - MARGIN_SAPCE).
                        onSeekThumbs(0, mScrolledOffset - lastScrolledOffset + leftThumbValue);
                        onSeekThumbs(1, mScrolledOffset - lastScrolledOffset + rightThumbValue);
                        mShootRangeView.invalidate();

                        break;
                }
            }
        });
    }


    /**
     * @Description 点击确定，对时间做一些处理
     */
    public boolean preClickConfirmBtn() {
        // Lengths are checked in milliseconds; the upper check allows 500 ms of slack from pixel
        // rounding. Example: with a 15000 max, a 15400 selection passes and 15500 is rejected with
        // a toast.
        int duration = mEndPosition - mStartPosition;
        if (duration < mVideoTimeMin) {
            CTMediaToolsExternalApiProvider.showToast(String.format(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getVideoEditMinData()), (int) mVideoTimeMin / 1000));
            return false;
        }
        if (duration >= mVideoTimeMax + 500) {
            CTMediaToolsExternalApiProvider.showToast(String.format(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getVideoEditMaxData()), (int) mVideoTimeMax / 1000));
            return false;
        }

        // Only a valid confirm updates the snapshot and sets hasConfimCut, which
        // getLastConfimPositions needs.
        mLastConfimStartPosition = mStartPosition;
        mLastConfimEndPosition = mEndPosition;
        mLastConfimLeftThumbValue = leftThumbValue;
        mLastConfimRightThumbValue = rightThumbValue;
        mLastConfimThumbs = mShootRangeView.getThumbs();
        hasConfimCut = true;

        return true;
    }


    /**
     * @Description 设置progressbar的位置，宽度
     * 主要针对的是剪切的时候，seekbar的同步问题
     */
    private void setUpProgressBarMarginsAndWidth(int marginleft, int marginright) {

        // A left margin of 0 falls back to the strip inset, so the bar never starts at the screen
        // edge.
        if (marginleft == 0) {
            marginleft = listShowMargin;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSeekBarView.getLayoutParams();
        layoutParams.setMargins(marginleft, 0, marginright, 0);
        mSeekBarView.setLayoutParams(layoutParams);

        // The bar spans exactly the pixels between the two margins, which match the selected range
        // on screen.
        currentPixMax = screen_width - marginleft - marginright;
        mSeekBarView.getLayoutParams().width = (currentPixMax);
    }


    /**
     * @Description 滑动视频页面出现阴影的时候，重置开始，结束位置
     */
    private void onSeekThumbs(int index, float value) {
        int marginleft = 0;
        int marginright = 0;
        switch (index) {
            case 0:
                leftThumbValue = value;
                // For the left thumb, MARGIN_SAPCE is subtracted because that position is time 0;
                // the player seeks to the new start so the frame under the thumb is shown.
                mStartPosition = PixToTime(value - MARGIN_SAPCE);
                seekTo(mStartPosition);
                // The bar starts at the left thumb's right edge and ends where the current end
                // time lies on the strip.
                marginleft = (int) (leftThumbValue) + thumbWidth;
                marginright = screen_width - (int) TimeToPix(mEndPosition) - listShowMargin;
                break;
            case 1:
                rightThumbValue = value;
                // For the right thumb, listShowMargin is subtracted because its left edge touches
                // the strip's start at time 0; the end is clamped to the video length and shown as
                // a frame.
                mEndPosition = PixToTime(value - listShowMargin);
                if (mEndPosition > mDuration) {
                    mEndPosition = mDuration;
                }
                seekTo(mEndPosition);
                marginleft = listShowMargin + (int) TimeToPix(mStartPosition);
                marginright = (int) (screen_width - rightThumbValue);
                break;
        }
        // After either thumb moves, the bar's max is the new range length, its progress returns to
        // the start, and the range view gets the new times.
        setProgressBarMax();
        setSeekBarPosition(mStartPosition);
        mShootRangeView.setStartEndTime(mStartPosition, mEndPosition);
        setUpProgressBarMarginsAndWidth(marginleft, marginright);
    }

    /**
     * @Description 滑动结束
     */
    private void onStopSeekThumbs() {
        // A pending progress tick is dropped first, so it cannot move the bar past the start that
        // was just set.
        mHandler.removeMessages(SHOW_PROGRESS);
        setSeekBarPosition(mStartPosition);
        restartVideo();
    }


    private void seekTo(int msec) {
        mVideoView.seekTo(msec);
    }


    private void setProgressBarMax() {
        // The bar's max is the range length in milliseconds, so progress counts from
        // mStartPosition.
        mSeekBarView.setMax(mEndPosition - mStartPosition);
        int thumbOffset = thumbWidth;
        mSeekBarView.setThumbOffset(thumbOffset / 2);
    }


    /**
     * @param time: 更新的时间值
     * @Description 更新小三角移动的值
     */
    private void updateVideoProgress(int time) {
        // mEndPosition is 0 before the player is prepared, so no progress is drawn then.
        if (mEndPosition == 0) {
            return;
        }
        // Within 120 ms of the end, the bar is pinned at the end and playback jumps back to the
        // start, looping the range. Example: an end of 10000 and a time of 9890 give 10010, so it
        // loops.
        if ((time + 120) >= mEndPosition) {
            setSeekBarPosition(mEndPosition);
            seekTo(mStartPosition);
            mVideoView.start();
        } else {
            setSeekBarPosition(time);
        }
    }


    /**
     * @param pixelTime 某段像素长度对应的时间长度
     * @return 毫秒
     */
    private int PixToTime(float pixelTime) {
        // Returns 0 before prepare (pixelRangeMax still 0) and for negative pixels; otherwise it
        // scales by duration / pixelRangeMax, rounding up. Example: duration 60000, pixelRangeMax
        // 880 and 440 px give 30000 ms.
        if (pixelRangeMax == 0) {
            return 0;
        }
        if (pixelTime < 0) {
            return 0;
        }
        return (int) Math.ceil((double) (mDuration * pixelTime) / pixelRangeMax);
    }

    /**
     * Inverse of PixToTime, without rounding, so it returns fractional pixels.
     */
    private float TimeToPix(long pixTime) {
        return (pixelRangeMax * pixTime) / mDuration;
    }


    // 视频开始播放和暂停
    private void pauseVideo() {
        // Pausing before prepare is skipped, but the progress loop is stopped in every case.
        if (hasPrepared && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    private void playVideo() {
        mVideoView.start();
        // The first tick comes 200 ms after start; the Handler then polls every 50 ms until a
        // pause or drag removes the message.
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 200);
    }

    /**
     * Created with the looper of the thread that builds the fragment; each tick moves the bar to
     * the current position and schedules the next tick.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHOW_PROGRESS) {
                updateVideoProgress(mVideoView.getCurrentPosition());
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 50);
            }
        }
    };


    /**
     * @Description 设置进度条位置
     */
    private void setSeekBarPosition(int time) {
        // Progress is relative to the range start and clamped at 0, for positions before the
        // start.
        int newTime = time - mStartPosition;
        if (newTime < 0) {
            newTime = 0;
        }
        mSeekBarView.setProgress(newTime);
    }

    /**
     * The mute state lives on the host activity; when detached, the read side treats the video as
     * muted.
     */
    private void setCurrentMute(boolean isMute) {
        if (getActivity() != null) {
            ((CTVideoEditorActivity) getActivity()).setCurrentMute(isMute, true);
        }
    }

    private boolean getCurrentMute() {
        if (getActivity() != null) {
            return ((CTVideoEditorActivity) getActivity()).getCurrentMute();
        } else {
            return true;
        }
    }

    private void resetPositionOnReShow() {

        if (mStartPosition == mLastConfimStartPosition && mEndPosition == mLastConfimEndPosition) {
            return;
        }

        mStartPosition = mLastConfimStartPosition;
        mEndPosition = mLastConfimEndPosition;

        initSeekBarPosition();

        if (mLastConfimThumbs == null) return;

        mShootRangeView.setThumbs(mLastConfimThumbs);
        mShootRangeView.invalidate();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pending progress ticks are removed so they do not reach the VideoView after the view is
        // destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        try {
            // Any exception from stopping the player is caught and printed, so teardown goes on.
            mVideoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * @Description 缩略图adapter
     */
    private static class VideoThumbHolder {
        public ImageView frameIv;
    }

    /**
     * Bitmap list for the thumbnail strip; every row uses the width given by setWidth.
     */
    private class VideoThumbAdapter extends VideoFrameHorizontalListView.CompatArrayAdapter<Bitmap> {
        private int width;

        VideoThumbAdapter(Context context) {
            super(context, 0);
        }

        public void setWidth(int itemWidth) {
            width = itemWidth;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoThumbHolder holder = null;
            View view = convertView;
            if (convertView == null) {
                holder = new VideoThumbHolder();
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.listitem_video_range_cut_view, null);
                holder.frameIv = (ImageView) view.findViewById(R.id.video_frame_iv);
                ViewGroup.LayoutParams layoutParams = holder.frameIv.getLayoutParams();
                // The width is applied only when a row is inflated; recycled rows keep the width
                // they were created with.
                layoutParams.width = width;
                holder.frameIv.setLayoutParams(layoutParams);
                view.setTag(holder);
            } else {
                holder = (VideoThumbHolder) view.getTag();
            }
            if (holder.frameIv != null) {
                holder.frameIv.setImageBitmap(this.getItem(position));
            }
            return view;
        }
    }

    /**
     * Returns null until a cut has been confirmed; a confirmed end of 0 or less is replaced by the
     * full video length.
     */
    public int[] getLastConfimPositions() {
        if (hasConfimCut) {
            if (mLastConfimEndPosition <= 0) {
                mLastConfimEndPosition = mDuration;
            }
            return new int[] {mLastConfimStartPosition, mLastConfimEndPosition};
        } else {
            return null;
        }
    }


    @Override
    public String getPageCode() {
        // Page code reported with this page's log data.
        return "widget_video_edit";
    }
}
