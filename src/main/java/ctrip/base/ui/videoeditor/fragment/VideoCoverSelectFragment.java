/*
 * Lets the user pick a video cover either by dragging a seek bar along a strip of frame thumbnails
 * or by choosing one image from the album. initView binds the views and creates the handler, then
 * initData reads the config and sizes the layout, and initVideoThumbs extracts thumbnails on a
 * background thread and passes them to MyHandler, whose setCoverList fills mCoverList and enables
 * the seek bar. Each drag seeks the player and, 10 ms later, shows the chosen frame in the preview
 * and as the seek bar thumb. The shown cover (a Bitmap frame or a String album path) and its
 * position live in currentShowImage and currentShowProgress. Confirming copies them into the
 * lastConfim fields, and showing the fragment again restores that confirmed state.
 */
package ctrip.base.ui.videoeditor.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.ctmediatools.R;
import ctrip.common.view.CtripBaseFragment;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsDrawableUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil;
import ctrip.base.ui.videoeditor.CTVideoEditorActivity;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.model.FrameImageModel;
import ctrip.base.ui.videoeditor.model.VideoEditVideoInfo;
import ctrip.base.ui.videoeditor.player.VideoEditorPlayerView;
import ctrip.base.ui.videoeditor.utils.VideoEditCheckDoubleClick;
import ctrip.base.ui.videoeditor.utils.VideoEditUtil;
import ctrip.base.ui.videoeditor.view.VideoEditorBottomMenuView;
import ctrip.base.ui.videoeditor.view.VideoEditorTopMenuView;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.RoundParams;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumCallback;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频封面选择fragment（选取封面和编辑封面）
 */
public class VideoCoverSelectFragment extends CtripBaseFragment {

    /**
     * Message code that tells MyHandler it is receiving the extracted thumbnail list.
     */
    private static int WHAT_GET_COVER_BITMAP = 0x001;
    /**
     * Bundle key under which the thumbnail bitmaps travel from the background callback to the
     * handler.
     */
    private static final String COVER_THUMBS = "cover_thumbs";
    /**
     * One entry per thumbnail in the strip. It stays empty until the handler delivers the bitmaps,
     * and while it is empty updateFrameWhenProgressChange does nothing and the seek bar stays
     * disabled.
     */
    private List<FrameImageModel> mCoverList = new ArrayList<>();
    /**
     * Side length in pixels of each square thumbnail, set in initViewSize. It also sets the album
     * slot size, the thumb crop size and the seek bar padding.
     */
    private int coverItemWidth;
    /**
     * Number of thumbnails to extract: 6 when the album slot is shown and 7 otherwise, so the
     * strip and the album slot fill seven squares in both cases.
     */
    private int frameImageSize;
    private CoverAdapter mAdapter;
    private VideoEditorPlayerView mPlayerView;
    private RecyclerView mRecyclerView;
    private SeekBar mSeekBar;
    private ImageView mAddAlbumIv, mSelectAlbumIv, mFrameIv;
    private ViewGroup mCoverBottomLayout;
    private ViewGroup mSelectAlbumLayout;
    private FrameLayout mCoverListContainer;
    private VideoEditorTopMenuView mTopMenuView;
    private VideoEditorBottomMenuView mBottomMenuView;
    /**
     * Outline layer for the seek bar thumb. It is created on first use and reused for every thumb
     * built afterwards.
     */
    private Drawable coverDrawable;
    // 暂存最后一次确认的图片
    private Object lastConfimImage;
    /**
     * Cover on screen now: a Bitmap for a video frame, a String path for an album image, or null.
     * resetConfimPosition compares it by reference with lastConfimImage.
     */
    private Object currentShowImage;
    private View albumForegroundBg;
    /**
     * Copied from the config in initData. It decides the width formula in initViewSize and whether
     * the album slot is visible.
     */
    private boolean showSelectAlbum;
    /**
     * Seek bar positions in milliseconds, since getBitmapFromMediaMetaByTime multiplies by 1000 to
     * get microseconds. A null lastConfimProgress means the confirmed cover is an album image or
     * nothing has been confirmed.
     */
    private Integer currentShowProgress = 0, lastConfimProgress = null;
    private TextView bottomTipsTv;
    /**
     * Created on the first fallback frame grab and released in onDestroyView.
     */
    private MediaMetadataRetriever mmr;
    private VideoEditConfig videoEditConfig;
    private MyHandler mHandler;
    // 保存第一帧图片
    private Bitmap firstFrameBitmap;
    private String mVideoPath;
    /**
     * Video info from the host activity. Its videoLength becomes the seek bar maximum and its
     * first frame becomes the initial cover.
     */
    private VideoEditVideoInfo mVideoEditVideoInfo;
    /**
     * Two-slot array reused to build each thumb: the frame bitmap in slot 0 and the outline on top
     * in slot 1.
     */
    private Drawable[] arrayDrawable = new Drawable[2];

    @Override
    protected Map<String, Object> generatePageInfo() {
        // Page info for logging is the host activity's base map.
        return getLogBaseMap();
    }

    /**
     * Returns the activity's map when hosted by CTVideoEditorActivity and a new empty map
     * otherwise, so callers never get null.
     */
    public Map<String, Object> getLogBaseMap() {
        if (getActivity() instanceof CTVideoEditorActivity) {
            return ((CTVideoEditorActivity) getActivity()).getLogBaseMap();
        }
        return new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_fragment_select_video_cover, null);
        initView(view);
        return view;
    }

    /**
     * Binds the views, sets the initial hidden or disabled states, then loads data and attaches
     * listeners. mHandler is created before initData because initData starts the background
     * thumbnail work that posts to it.
     */
    private void initView(View view) {
        mPlayerView = view.findViewById(R.id.select_cover_player_view);
        mFrameIv = view.findViewById(R.id.select_cover_frame_iv);
        mSelectAlbumIv = view.findViewById(R.id.select_cover_album_iv);
        mAddAlbumIv = view.findViewById(R.id.select_cover_add_iv);
        mCoverBottomLayout = view.findViewById(R.id.select_cover_bottom_layout);
        mFrameIv = view.findViewById(R.id.select_cover_frame_iv);
        mSelectAlbumLayout = view.findViewById(R.id.select_album_layout);
        mRecyclerView = view.findViewById(R.id.select_cover_list_rv);
        mCoverListContainer = view.findViewById(R.id.select_cover_image_list_container);
        albumForegroundBg = view.findViewById(R.id.select_cover_album_foreground_view);
        // Outline shown over the album slot while an album image is the cover: white for the
        // international SDK, blue otherwise, with a 4 dp stroke.
        Drawable albumForegroundDrawable = CTMediaToolsDrawableUtil.createRectangleDrawableWithStroke(0, 0, CTMediaToolsExternalApiProvider.isInternationalSDK() ? getResources().getColor(R.color.cmt_white) : getResources().getColor(R.color.cmt_blue), DeviceUtil.getPixelFromDip(4));
        albumForegroundBg.setBackground(albumForegroundDrawable);
        mBottomMenuView = view.findViewById(R.id.select_cover_bottom_menu_view);
        mTopMenuView = view.findViewById(R.id.select_cover_top_menu_view);
        mSeekBar = view.findViewById(R.id.select_cover_seekBar);
        bottomTipsTv = view.findViewById(R.id.select_cover_bottomtips_tv);
        bottomTipsTv.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getVideoEditSliderTextData()));
        // Seek bar starts at 0 and disabled. setCoverList enables it once at least one thumbnail
        // exists.
        mSeekBar.setProgress(0);
        mSeekBar.setEnabled(false);
        albumForegroundBg.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new CoverAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // 默认展示加号
        mSelectAlbumIv.setImageResource(R.drawable.common_video_edit_add_image);
        mAddAlbumIv.setVisibility(View.GONE);
        // The thumbnail strip and the slider tip stay hidden until setCoverList makes them
        // visible.
        mCoverBottomLayout.setVisibility(View.INVISIBLE);
        bottomTipsTv.setVisibility(View.INVISIBLE);
        mHandler = new MyHandler(this);
        initData();
        setListener();

        CTMediaToolsAccessibilityUtil.setViewContentDescription(mPlayerView, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getPicTitleData()));
        // 设置相册封面按钮无障碍
        CTMediaToolsAccessibilityUtil.setViewsAccessibilityButton(mSelectAlbumLayout);
        // 设置相册封面按钮无障碍描述
        CTMediaToolsAccessibilityUtil.setViewContentDescription(mSelectAlbumLayout, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getAlbumCoverSelectTextData()));
    }

    /**
     * Reads the VideoEditConfig from the arguments and configures the layout from it. The config
     * must be present, because every later step reads it.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            videoEditConfig = (VideoEditConfig) bundle.getSerializable("video_edit_config_key");
            mVideoPath = videoEditConfig.getVideoPath();
        }
        // 选择封面，展示加号
        showSelectAlbum = videoEditConfig.isCoverSelectImage();
        if (showSelectAlbum) {
            mSelectAlbumLayout.setVisibility(View.VISIBLE);
        } else {
            mSelectAlbumLayout.setVisibility(View.GONE);
        }
        frameImageSize = videoEditConfig.isCoverSelectImage() ? 6 : 7;
        // COVER edit type uses the top bar (back finishes the activity, complete hands off to it).
        // Other types use the bottom bar, which returns to the preview fragment.
        if (videoEditConfig.getEditType() == VideoEditConfig.EditType.COVER) {
            mTopMenuView.setVisibility(View.VISIBLE);
            mBottomMenuView.setVisibility(View.GONE);
        } else {
            mTopMenuView.setVisibility(View.GONE);
            mBottomMenuView.setVisibility(View.VISIBLE);
        }
        // Sizes must be set before initVideoThumbs, because coverItemWidth is passed as the
        // thumbnail width.
        initViewSize();
        initVideoThumbs();
    }

    private void setListener() {
        mSelectAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored so the album does not open twice.
                if (VideoEditCheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                // 选取相册视频封面
                slelectFromAlbum();
            }
        });
        mTopMenuView.setTopMenuClickListener(new VideoEditorTopMenuView.OnTopMenuBtnClickListener() {
            @Override
            public void onTopBackBtnClick() {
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
        mBottomMenuView.setBottomMenuClickListener(new VideoEditorBottomMenuView.OnBottomMenuBtnClickListener() {
            @Override
            public void onBottomCancleBtnClick() {
                if (getActivity() != null) {
                    // 取消选取或者编辑封面，回到编辑页面
                    ((CTVideoEditorActivity) getActivity()).showVideoPreviewFragment();
                }
            }

            @Override
            public void onBottomConfirmBtnClick() {
                // 确认选取或编辑封面，保存此时的封面以及封面位置
                if (currentShowImage instanceof Bitmap) {
                    lastConfimImage = Bitmap.createBitmap((Bitmap) currentShowImage);
                    lastConfimProgress = currentShowProgress;
                } else if (currentShowImage instanceof String) {
                    lastConfimImage = new String((String) currentShowImage);
                    lastConfimProgress = null;
                }
                if (getActivity() != null) {
                    // 回到编辑页面
                    ((CTVideoEditorActivity) getActivity()).showVideoPreviewFragment();
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the frame and the stored position. Programmatic
                // setProgress calls in setSeekBarProgress and onConfigurationChanged leave both
                // alone.
                if (fromUser) {
                    updateFrameWhenProgressChange(progress);
                    // 保存当前有效显示的封面位置
                    currentShowProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag makes a video frame the cover, so the album slot outline is
                // removed.
                if (albumForegroundBg.getVisibility() != View.GONE) {
                    albumForegroundBg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One final update at the release position, so the last frame shown matches where
                // the thumb stopped.
                updateFrameWhenProgressChange(seekBar.getProgress());
            }
        });
    }

    /**
     * Takes the video info from the activity (null if detached) and shows its first frame at once
     * as the cover. Thumbnail extraction then runs in the background and its result is posted to
     * mHandler, so setCoverList runs on the handler's thread.
     */
    private void initVideoThumbs() {
        mVideoEditVideoInfo = getActivity() != null ? ((CTVideoEditorActivity) getActivity()).initVideoEditVideoInfo() : null;
        firstFrameBitmap = mVideoEditVideoInfo != null ? mVideoEditVideoInfo.firstFrameBitmap : null;
        updateSeekBarImage(firstFrameBitmap);
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                VideoEditUtil.getFrameBitmapsWithWidth(coverItemWidth, mVideoPath, frameImageSize, new VideoEditUtil.BitmapCallback() {
                    @Override
                    public void callback(ArrayList<Bitmap> frameBitmaps) {
                        // The bitmap list is packed into a Bundle as a parcelable list under
                        // COVER_THUMBS for MyHandler to unpack.
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList(COVER_THUMBS, frameBitmaps);
                        Message message = Message.obtain();
                        message.what = WHAT_GET_COVER_BITMAP;
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });
            }
        });
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayerView.setVideoUrl(mVideoPath);
                mPlayerView.startPrepare();
            }
        });
    }

    /**
     * Width formula. With the album slot it is (screen − 2·margin − marginLeft) / 7, and without
     * it (screen − 2·margin) / 7, using integer division. For example, screen 1080 px and margin
     * 24 px with no album slot gives (1080 − 48) / 7 = 147 px.
     */
    private void initViewSize() {
        int videoCoverWidth = 0, videoCoverMarginWidth = 0;
        if (showSelectAlbum) {
            videoCoverWidth = DeviceUtil.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.videoeditor_video_cover_bottom_margin) * 2;
            videoCoverMarginWidth = getResources().getDimensionPixelSize(R.dimen.videoeditor_video_cover_bottom_margin_left);
        } else {
            videoCoverWidth = DeviceUtil.getScreenWidth();
            videoCoverMarginWidth = getResources().getDimensionPixelSize(R.dimen.videoeditor_video_cover_bottom_margin) * 2;
        }
        coverItemWidth = (videoCoverWidth - videoCoverMarginWidth) / 7;
        ViewGroup.LayoutParams coverBottomLayoutParams = mCoverBottomLayout.getLayoutParams();
        coverBottomLayoutParams.height = coverItemWidth;
        mCoverBottomLayout.setLayoutParams(coverBottomLayoutParams);
        ViewGroup.LayoutParams selectAlbumLayoutParams = mSelectAlbumLayout.getLayoutParams();
        selectAlbumLayoutParams.height = coverItemWidth;
        selectAlbumLayoutParams.width = coverItemWidth;
        mSelectAlbumLayout.setLayoutParams(selectAlbumLayoutParams);
        ViewGroup.LayoutParams addAlbumLayoutParams = mAddAlbumIv.getLayoutParams();
        // The plus icon is a square half the slot's side.
        addAlbumLayoutParams.width = coverItemWidth / 2;
        addAlbumLayoutParams.height = addAlbumLayoutParams.width;
        mAddAlbumIv.setLayoutParams(addAlbumLayoutParams);
    }

    /**
     * Fallback frame grab. It creates and opens the retriever on first use. Progress ≤ 1 uses the
     * no-argument getFrameAtTime. Otherwise it takes the key frame nearest to progress·1000 µs,
     * for example 2500 ms gives 2,500,000 µs, which may not match the exact position. Any
     * exception is printed and null is returned.
     */
    private Bitmap getBitmapFromMediaMetaByTime(int progress) {
        Bitmap bitmap = null;
        try {
            if (mmr == null && mVideoPath != null) {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(mVideoPath);
            }
            if (mmr != null) {
                if (progress <= 1) {
                    // 重设置第一帧图片
                    bitmap = mmr.getFrameAtTime();
                } else {
                    bitmap = mmr.getFrameAtTime(progress * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Skipped until thumbnails have loaded. It seeks the player, then reads a frame 10 ms later so
     * the player has time to reach the new position. It tries the stored first frame, then the
     * player's current frame, then the retriever, skipping any null or recycled bitmap.
     */
    private void updateFrameWhenProgressChange(final int progress) {
        if (mCoverList.size() == 0) {
            return;
        }
        mPlayerView.seekTo(progress);
        mPlayerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // 优先获取第一帧画面
                if (progress <= 1) {
                    bitmap = firstFrameBitmap;
                }
                // 第一帧画面不可用，获取当前帧
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = mPlayerView.getCurrentBitmap();
                }
                // 当前帧不可用，使用getFrameAtTime获取（可能不准）
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = getBitmapFromMediaMetaByTime(progress);
                }
                updateSeekBarImage(bitmap);
            }
        }, 10);
    }


    /**
     * Makes the bitmap the current cover. The preview shows it at full size and the seek bar thumb
     * gets a center-cropped square of coverItemWidth under the outline.
     */
    private void updateSeekBarImage(Bitmap bitmap) {
        // 当前显示图片改为封面
        currentShowImage = bitmap;
        mFrameIv.setImageBitmap(bitmap);
        Bitmap resizeBitmap = VideoEditUtil.resizeAndCropCenter(bitmap, coverItemWidth);
        mSeekBar.setThumb(getSeekBarDrawable(resizeBitmap));
    }

    /**
     * Switches to the album-cover state: position 0, no seek bar thumb, outline and plus icon
     * shown. The image loads twice: rounded and center-cropped into the album slot, and uncropped
     * with fit-center into the preview. The null placeholders show nothing while loading or on
     * failure.
     */
    private void onSelectAlbumSuccess(String originImagePath) {
        // 选取相册封面，对应展示选取封面状态UI
        currentShowProgress = 0;
        currentShowImage = originImagePath;
        albumForegroundBg.setVisibility(View.VISIBLE);
        mSeekBar.setThumb(null);
        mAddAlbumIv.setVisibility(View.VISIBLE);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .showImageOnLoading(null)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .setScaleType(ImageView.ScaleType.CENTER_CROP)
                .setRoundParams(new RoundParams(DeviceUtil.getPixelFromDip(4.f), 0.f, Color.TRANSPARENT))
                .build();
        CtripImageLoader.getInstance().displayImage(CTMediaToolsUtil.getLocalImgUrl(originImagePath), mSelectAlbumIv, options);
        DisplayImageOptions noRoundOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .showImageOnLoading(null)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .setScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();
        CtripImageLoader.getInstance().displayImage(CTMediaToolsUtil.getLocalImgUrl(originImagePath), mFrameIv, noRoundOptions);
    }

    /**
     * Runs on the handler's thread with the extracted bitmaps. The seek bar maximum becomes the
     * video length in milliseconds, or 0 without video info, and dragging is enabled only if at
     * least one thumbnail arrived.
     */
    private void setCoverList(ArrayList<Bitmap> bitmaps) {
        mCoverBottomLayout.setVisibility(View.VISIBLE);
        bottomTipsTv.setVisibility(View.VISIBLE);
        mCoverList.clear();
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            FrameImageModel frameImageModel = new FrameImageModel();
            frameImageModel.setBitmap(bitmap);
            mCoverList.add(frameImageModel);
        }
        mSeekBar.setMax(mVideoEditVideoInfo != null ? (int) mVideoEditVideoInfo.videoLength : 0);
        refreshCoverList();
        if (mCoverList.size() > 0) {
            mSeekBar.setEnabled(true);
        }
    }

    private void refreshCoverList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mSeekBar.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the seek bar has its measured width. Example: width 1000, item 140, 7
                // thumbnails give 980, so paddingRight is 20, start padding is 70 and end padding
                // is 90. The track then runs from the first thumbnail's center to the last one's.
                int paddingRight = mSeekBar.getWidth() - coverItemWidth * mCoverList.size();
                mSeekBar.setPaddingRelative(coverItemWidth / 2, 0, coverItemWidth / 2 + paddingRight, 0);
            }
        });
    }

    /**
     * Returns null for a null bitmap, which clears the thumb. Otherwise it layers the frame under
     * the shared outline.
     */
    private Drawable getSeekBarDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (coverDrawable == null) {
            // 设置选中状态下seekbar的背景
            coverDrawable = CTMediaToolsDrawableUtil.createRectangleDrawableWithStroke(0, 0, CTMediaToolsExternalApiProvider.isInternationalSDK() ? getResources().getColor(R.color.cmt_white) : getResources().getColor(R.color.cmt_blue), DeviceUtil.getPixelFromDip(4));
        }
        arrayDrawable[0] = new BitmapDrawable(getResources(), bitmap);
        arrayDrawable[1] = coverDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);
        // Zero insets make the frame and the outline fill the same bounds.
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, 0, 0, 0, 0);
        return layerDrawable;
    }

    // 从相册选取图片作为封面
    private void slelectFromAlbum() {
        // Album opens in image mode with exactly one selectable item.
        AlbumConfig config = new AlbumConfig();
        config.showViewMode(AlbumConfig.ViewMode.IMG).setMaxCount(1).canClickSelect();
        // The fragment's context must be an Activity for this cast. Only imageSelected acts, so
        // cancelling leaves the current cover unchanged.
        AlbumCore.create(config).start((Activity) getContext(), new AlbumCallback() {
            @Override
            public void imageSelected(ArrayList<ImagePickerImageInfo> imagePickerImageInfos) {
                // 相册选取成功
                if (imagePickerImageInfos == null || imagePickerImageInfos.size() == 0) {
                    return;
                }
                // Only the first image is used, matching the max count of 1.
                ImagePickerImageInfo imageInfo = imagePickerImageInfos.get(0);
                onSelectAlbumSuccess(imageInfo.originImagePath);
            }

            @Override
            public void imageFilterSelected(ImagePickerImageInfo imagePickerFilterImageInfo, ImagePickerImageInfo imagePickerImageInfo) {

            }

            @Override
            public void imageSelectedCancel() {

            }

            @Override
            public void videoSelected(VideoInfo videoInfo) {

            }

            @Override
            public void videoSelectedCancel() {

            }

            @Override
            public void videoSelectedRecord() {
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mPlayerView.release();
        if (mmr != null) {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mmr = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // 隐藏时关闭播放
            mPlayerView.reset();
        } else {
            mPlayerView.startPrepare();
            resetConfimPosition();
        }
    }

    /**
     * Holds the thumbnail image and the shadow overlay view of one strip item.
     */
    private class CoverViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverIv;
        private View foregroundView;

        public CoverViewHolder(View itemView) {
            super(itemView);
            coverIv = itemView.findViewById(R.id.video_cover_item_iv);
            foregroundView = itemView.findViewById(R.id.video_cover_foreground_view);
        }
    }

    /**
     * Binds mCoverList into the horizontal strip. Each item is a coverItemWidth square showing its
     * thumbnail under a shadow color chosen by SDK variant.
     */
    class CoverAdapter extends RecyclerView.Adapter {

        @Override
        public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_select_videocover_view, parent, false);
            return new CoverViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Guards binds requested while the list is empty.
            if (mCoverList.size() == 0) {
                return;
            }
            CoverViewHolder coverViewHolder = (CoverViewHolder) holder;
            FrameImageModel frameImageModel = mCoverList.get(position);
            ViewGroup.LayoutParams layoutParams = coverViewHolder.itemView.getLayoutParams();
            layoutParams.width = coverItemWidth;
            layoutParams.height = coverItemWidth;
            coverViewHolder.itemView.setLayoutParams(layoutParams);
            coverViewHolder.coverIv.setImageBitmap(frameImageModel.getBitmap());
            int shadowColor = CTMediaToolsExternalApiProvider.isInternationalSDK() ? getResources().getColor(R.color.trip_videoeditor_seekbar_shadow_color) : getResources().getColor(R.color.videoeditor_seekbar_shadow_color);
            coverViewHolder.foregroundView.setBackgroundColor(shadowColor);
        }

        @Override
        public int getItemCount() {
            return mCoverList == null ? 0 : mCoverList.size();
        }
    }

    /**
     * Static, with only a weak reference to the fragment, so a queued message does not keep the
     * fragment alive. A message that arrives after the fragment has been collected is dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<VideoCoverSelectFragment> viewWeakReference;

        public MyHandler(VideoCoverSelectFragment videoCoverSelectFragment) {
            viewWeakReference = new WeakReference<>(videoCoverSelectFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_GET_COVER_BITMAP) {
                if (viewWeakReference == null || viewWeakReference.get() == null) {
                    return;
                }
                // Unpacks the list posted by the initVideoThumbs callback under COVER_THUMBS.
                ArrayList<Bitmap> bitmaps = msg.getData().getParcelableArrayList(COVER_THUMBS);
                viewWeakReference.get().setCoverList(bitmaps);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCoverListContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                initViewSize();
                mSeekBar.setProgress(currentShowProgress == null ? 0 : currentShowProgress);
                if (currentShowImage instanceof Bitmap) {
                    updateSeekBarImage((Bitmap) currentShowImage);
                }
                refreshCoverList();
            }
        }, 100);
    }

    // 重置确认的封面位置和封面
    private void resetConfimPosition() {
        // Reference comparison. Before any confirmation, lastConfimImage is null, neither branch
        // below runs, and the current frame stays.
        if (lastConfimImage == currentShowImage) {
            // 此时有选中的封面是修改后的封面无需重置
            return;
        }
        if (lastConfimImage instanceof String) {
            // 相册选取
            onSelectAlbumSuccess((String) lastConfimImage);
        } else if (lastConfimImage instanceof Bitmap) {
            // 设置封面时的bitmap
            mFrameIv.setImageBitmap((Bitmap) lastConfimImage);
            // This sets currentShowImage to the confirmed bitmap itself, so the next reshow
            // returns early at the identity check.
            updateSeekBarImage((Bitmap) lastConfimImage);
            // 重置bitmap时对应的位置
            setSeekBarProgress();
        }
    }

    // 重置seekbar的位置
    private void setSeekBarProgress() {
        if (lastConfimProgress == currentShowProgress) {
            return;
        }
        // A null confirmed position maps to 0. currentShowProgress is updated by hand because
        // programmatic setProgress does not update it.
        int lastPosition = lastConfimProgress != null ? lastConfimProgress : 0;
        mSeekBar.setProgress(lastPosition);
        currentShowProgress = lastPosition;
    }

    // 获取确认过的封面图片
    public Object getLastConfimImage() {
        return lastConfimImage;
    }

    @Override
    public String getPageCode() {
        // Page code used for logging this page.
        return "widget_video_cover_edit";
    }

    // 获取视频路径
    public String getVideoPath() {
        return mVideoPath;
    }
}
