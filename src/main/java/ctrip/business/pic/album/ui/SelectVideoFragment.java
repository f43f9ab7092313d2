/*
 * Shows the device's videos in a four-column grid, loaded page by page from AlbumManager, and lets
 * the user switch album from a popup or open the camera. A tapped video is checked for existence,
 * type, file size and duration before it is passed to the host PicSelectActivity. Control runs
 * from initView through initRecyclerView, whose permission request leads to
 * onMediaPermissionResult; that calls initLoadMedia, which loads the first page and preloads the
 * album list. Scrolling to the end loads the next page, and choosing an album restarts paging
 * through resetPageIndex. Paging state (PAGE_INDEX, COUNT_NUM, isPageLoading, mLoadGeneration) is
 * shared by these paths, and the main-looper mHandler shows or removes the loading view and fills
 * the album popup.
 */
package ctrip.business.pic.album.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsLogApiProvider;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.styleimpl.pictitleBar.PicSelectBaseTitleBar;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtilV2;
import ctrip.base.ui.mediatools.widget.CTMediaPermissionTip;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumManager;
import ctrip.business.pic.album.model.AlbumInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.pic.album.task.IAlbumTaskCallback;
import ctrip.business.pic.album.task.IVideoTaskCallback;
import ctrip.business.pic.album.ui.adapter.VideoGridAdapter;
import ctrip.business.pic.album.utils.CheckDoubleClick;
import ctrip.business.pic.album.utils.CustomGridLayoutManager;
import ctrip.business.pic.album.widget.PicSelectAddMoreButtonWidget;
import ctrip.business.pic.album.widget.PicSelectEmptyStateWidget;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 选择视频Fragment
 */
public class SelectVideoFragment extends SelectMediaListFragment {
    private static final String TAG = "SelectVideoFragment";

    private ViewGroup pic_select_video_refresh;
    //视频
    private RecyclerView pic_select_video_recycler;
    /**
     * Number of grid columns; the item decoration reads the same value back from the layout
     * manager's span count.
     */
    static final int SPAN_COUNT = 4;//视频每行显示4张
    private PicListSpaceItemDecoration mDecoration;

    /**
     * Holds every page loaded so far for the current album and is cleared by resetPageIndex;
     * adapter positions map to indexes here through getRelPositionInListView.
     */
    private ArrayList<VideoInfo> videoList = new ArrayList<>();
    private VideoGridAdapter gridAdapter;
    //相册id
    private int albumId = 0;
    /**
     * PAGE_INDEX is the next page to request and goes up by one per accepted callback, while
     * COUNT_NUM is the total from the last callback. For example, with COUNT_NUM 120 and PAGE_NUM
     * 50, loading stops once PAGE_INDEX reaches 3, because 150 > 120.
     */
    private int PAGE_INDEX = 0;
    protected int COUNT_NUM = 0;
    private int PAGE_NUM = 50;
    private int mLastVisibleItemPosition;
    /**
     * Blocks a second page request while one is in flight; resetPageIndex clears it so an album
     * switch can load at once.
     */
    private boolean isPageLoading;
    /**
     * Incremented by every reset; each request captures the value and drops its callback if it no
     * longer matches, so a slow page from an old album can't be appended.
     */
    private int mLoadGeneration;

    /**
     * Filled by preloadAlbumList's callback and read by the popup's init and by album selection.
     */
    private LinkedList<AlbumInfo> mAlbumInfos;
    private AlbumsPopWindow albumsPopWindow;
    /**
     * Handler message codes; any other code, such as the -1 this class sends, falls to the default
     * branch and removes the progress view.
     */
    private static final int WHAT_MSG_INIT_PUP = 1;
    private static final int WHAT_MSG_INT_LOADING = 5;
    private PicSelectActivity selectActivity;

    /**
     * 视频是否隐藏拍摄按钮
     */
    private boolean isHideTakeVideo;

    /**
     * 是否正在初始化加载
     */
    private boolean isInitLoading;

    /**
     * 视频选择开始时长（毫秒）
     */
    private int mSelectVideoTimeMin;

    /**
     * 视频选择结束时长（毫秒）
     */
    private int mSelectVideoTimeMax;
    /**
     * Maximum video size in megabytes from the config; a value of 0 or less turns the size check
     * off.
     */
    private double mSelectVideoSizeMax;

    /**
     * The duration limits below are in milliseconds, and initConfig clamps the configured values
     * against them.
     */
    private int SELECT_VIDEO_TIME_MIN_LIMIT = 1000; // 最小开始时长为1s

    private int SELECT_VIDEO_TIME_MAX_LIMIT = 5 * 60 * 1000; // 最大时长为5分钟

    private int SELECT_VIDEO_TIME_MIN_DEFAULT = 5 * 1000; //默认的最短时长为5s

    private PicSelectBaseTitleBar mTitleBar;
    private CTMediaPermissionTip mMediaPermissionTip;
    private PicSelectAddMoreButtonWidget mAddMoreButtonWidget;
    private PicSelectEmptyStateWidget mEmptyStateWidget;
    private Fragment mfragment;

    private SelectMediaPermissionsHelper mPermissionsHelper;

    private String mAlbumDisplayName;

    /**
     * Bound to the main looper so that results posted from loading callbacks can touch views
     * safely on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_MSG_INIT_PUP:
                    if (albumsPopWindow != null && mAlbumInfos != null) {
                        // Runs only after preloadAlbumList has stored the list; showPopWindow
                        // ignores clicks until this init has happened.
                        albumsPopWindow.init(mAlbumInfos);
                    }
                    break;
                case WHAT_MSG_INT_LOADING:
                    showProcessView(true, "", true, true, true, "", null);
                    break;
                default:
                    // Reached by the -1 messages from loadVideoData and permissionDenied.
                    removeProcessView();
                    break;
            }
        }
    };

    @Override
    public boolean onBack() {
        // Always consumes the back event; onBackEvents cancels the selection and closes the
        // activity.
        LogUtil.e("PicSelectActivity", "onBack==" + TAG);
        onBackEvents();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mfragment = this;
        // Creation time; callTime reports the gap to the first onResume only once.
        callTimestamp = System.currentTimeMillis();
        callPV();
    }

    @Override
    public View initView(View container, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater().inflate(R.layout.common_select_video_fragment, null);
        // The status bar spacer is only set when the album is not in MULTI view mode.
        if (getAlbumConfig().getViewMode() != AlbumConfig.ViewMode.MULTI) {
            setStatusBarHeight(view.findViewById(R.id.pic_select_video_status_bar_height), MediaToolsResourceManager.getInstance().getPicSelectTitleBarColor(getContext()));
        }
        // Assumes the host activity is PicSelectActivity; the cast fails for any other host.
        selectActivity = (PicSelectActivity) getActivity();
        isHideTakeVideo = getAlbumConfig().isHideTakeVideo();
        // Must exist before initRecyclerView, which ends by calling initRequestPermission on it.
        mPermissionsHelper = new SelectMediaPermissionsHelper(this);
        initRecyclerView(view);
        initConfig();
        return view;
    }

    /**
     * Turns the configured seconds into milliseconds. The minimum becomes 5000 ms when the config
     * gives 0 or less; a value of 3 gives 3000. For the maximum, 0 with no multi-editor flow means
     * no limit (Integer.MAX_VALUE). With the multi-editor flow, 0 becomes 300000. A value of 120
     * with a 5 s minimum stays 120000, while 600 is capped at 300000.
     */
    private void initConfig() {
        final int config_time_min = getAlbumConfig().getSelectVideoLessTime() * 1000;
        final int config_time_max = getAlbumConfig().getSelectVideoLongTime() * 1000;

        // 设置最小时长
        if (config_time_min <= 0) {
            mSelectVideoTimeMin = SELECT_VIDEO_TIME_MIN_DEFAULT;
        } else if (config_time_min < SELECT_VIDEO_TIME_MIN_LIMIT) {
            mSelectVideoTimeMin = SELECT_VIDEO_TIME_MIN_LIMIT;
        } else {
            mSelectVideoTimeMin = config_time_min;
        }

        // 设置最大时长
        if ((config_time_max <= 0) && (getAlbumConfig().getVideoEditConfig() == null || !getAlbumConfig().isToMultipleVideoEditor())) {
            mSelectVideoTimeMax = Integer.MAX_VALUE;
        } else if (config_time_max >= mSelectVideoTimeMin && config_time_max <= SELECT_VIDEO_TIME_MAX_LIMIT) {
            mSelectVideoTimeMax = config_time_max;
        } else {
            mSelectVideoTimeMax = SELECT_VIDEO_TIME_MAX_LIMIT;
        }
        // Read once here; a config change after initView is not picked up.
        mSelectVideoSizeMax = getAlbumConfig().getVideoLimitSize();
    }

    private void initRecyclerView(View view) {
        FrameLayout frameLayout = view.findViewById(R.id.pic_select_video_titlebar_container);
        // mTitleBarInfoChannel is a field initializer, so it is already set when initView runs.
        mTitleBar = PicSelectBaseTitleBar.createTitleBar(view.getContext(), mTitleBarInfoChannel);
        frameLayout.addView(mTitleBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitleBar.setAlbumName(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getAllVideoData()));
        mMediaPermissionTip = view.findViewById(R.id.pic_select_image_permissionTip);
        albumsPopWindow = view.findViewById(R.id.video_album_popView);
        // Stays hidden until the title bar album button toggles it through showPopWindow.
        albumsPopWindow.setVisibility(View.GONE);
        mTitleBar.setBackBtnShowing(getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.VIDEO);
        mTitleBar.setNextShowing(false);//隐藏下一步
        pic_select_video_refresh = view.findViewById(R.id.pic_select_video_refresh);
        pic_select_video_recycler = (RecyclerView) view.findViewById(R.id.pic_select_video_recycler);

        CustomGridLayoutManager mGridLayoutManager = new CustomGridLayoutManager(selectActivity, SPAN_COUNT, RecyclerView.VERTICAL, false);
        pic_select_video_recycler.setLayoutManager(mGridLayoutManager);
        gridAdapter = new VideoGridAdapter(selectActivity, getAlbumConfig());
        pic_select_video_recycler.setAdapter(gridAdapter);
        mDecoration = new PicListSpaceItemDecoration(mGridLayoutManager.getSpanCount());
        pic_select_video_recycler.addItemDecoration(mDecoration);
        // Kept invisible until a permission result or the first page of data makes it visible.
        pic_select_video_recycler.setVisibility(View.INVISIBLE);

        pic_select_video_recycler.addOnScrollListener(monScrollListener);
        mAddMoreButtonWidget = view.findViewById(R.id.pic_select_video_add_more_widget);
        mEmptyStateWidget = view.findViewById(R.id.pic_select_video_empty_state_widget);
        // The empty state is shown when media query permission is missing, and its button reuses
        // the camera flow.
        mEmptyStateWidget.setData(getAlbumConfig().isHideTakePhoto(), new PicSelectEmptyStateWidget.OnEmptyStateWidgetEvent() {
            @Override
            public void onTakePhotoBtnClick() {
                onClickCameraBtn();
            }

            @Override
            public Map<String, Object> getLogMap() {
                return getLogBaseMap();
            }
        });
        // Needs mTitleBar and gridAdapter, which are created above.
        initEvents();
        // Clears any progress view before the permission request starts.
        removeProcessView();
        if (mPermissionsHelper != null) {
            // Starts the permission flow whose outcome arrives in onMediaPermissionResult.
            mPermissionsHelper.initRequestPermission();
        }
    }

    @Override
    public void onMediaPermissionResult(CTMediaToolsPermissionsUtilV2.PermissionStatus permissionStatus) {
        // Without query permission the grid is hidden and the empty-state widget is shown instead.
        final boolean hasQueryPermission = CTMediaToolsPermissionsUtilV2.hasQueryPermission(permissionStatus);
        mEmptyStateWidget.setShowStatus(!hasQueryPermission);
        pic_select_video_recycler.setVisibility(hasQueryPermission ? View.VISIBLE : View.GONE);

        if (hasQueryPermission) {
            // Queues the loading indicator; the first accepted page or permissionDenied removes
            // it.
            mHandler.sendEmptyMessageDelayed(WHAT_MSG_INT_LOADING, 0);
            // 延迟加载
            pic_select_video_refresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initLoadMedia();
                }
            }, 200);
        }

    }

    /**
     * Resets paging so PAGE_INDEX is 0, loads that first page, then fetches the album list in
     * parallel; isInitLoading is cleared only by an accepted postVideoList.
     */
    private void initLoadMedia() {
        if (isInitLoading) {
            return;
        }
        isInitLoading = true;
        resetPageIndex();
        loadVideoData(PAGE_INDEX);
        //预加载相册列表
        preloadAlbumList();
    }

    @Override
    public String[] getPickerPermission() {
        return mPermissionsHelper != null ? mPermissionsHelper.getPickerPermission() : null;
    }

    @Override
    public boolean isShowingEmptyStateWidget() {
        return mEmptyStateWidget != null ? mEmptyStateWidget.isShowingStatus() : false;
    }

    @Override
    public void setListContentMarginBottom(int marginBottom) {
        if (mDecoration != null) {
            mDecoration.updateLastRowMarginBottom(marginBottom);
        }
    }

    /**
     * 预加载相册列表
     */
    private void preloadAlbumList() {
        // The callback only stores the list and posts WHAT_MSG_INIT_PUP, so the popup is built on
        // the main thread.
        AlbumManager.getInstance().loadAlbum(getAlbumConfig(), selectActivity, true, new IAlbumTaskCallback() {
            @Override
            public void postAlbumList(LinkedList<AlbumInfo> albumInfos) {
                LogUtil.e(TAG, "loadData page==" + albumInfos.size());
                mAlbumInfos = albumInfos;
                mHandler.sendEmptyMessage(WHAT_MSG_INIT_PUP);
            }
        });
    }


    private void initEvents() {
        // The next button is hidden in initRecyclerView, so onNextClick has nothing to do.
        mTitleBar.setTitleBarEventListener(new PicSelectBaseTitleBar.TitleBarEventListener() {
            @Override
            public void onNextClick() {

            }

            @Override
            public void onBackClick() {
                onBackEvents();
            }

            @Override
            public void onAlbumClick() {
                showPopWindow();
            }
        });
        gridAdapter.setOnItemClickListener(new VideoGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                // When the camera tile is shown it sits at position 0, and tapping it opens the
                // camera instead of selecting a video.
                if (isHideTakeVideo || position != 0) {
                    Map<String, Object> map = getLogBaseMap();
                    map.put("mode", "video");
                    UBTLogUtil.logAction("c_img_click", map);
                    // Converts the adapter position to a list index and stamps the index and album
                    // name on the item before any checks run.
                    final VideoInfo info = videoList.get(getRelPositionInListView(position));
                    info.setIndex(getRelPositionInListView(position));
                    info.setAlbum(getCurrentSelectedAlbumName());
                    String toastMessage = MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getVideoNotFindData());

                    // Checks run in order: path, file on disk, type, size, duration; the first
                    // failure shows a toast and stops the selection.
                    if (info == null || TextUtils.isEmpty(info.getVideoPath())) {
                        CTMediaToolsExternalApiProvider.showToast(toastMessage);
                        return;
                    }

                    File videoFile = new File(info.getVideoPath());
                    if (!videoFile.exists()) {
                        CTMediaToolsExternalApiProvider.showToast(toastMessage);
                        return;
                    }

                    if (isNotSupportType(info)) {
                        String unSupportVideo = MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getUnspportVideoData());
                        CTMediaToolsExternalApiProvider.showToast(unSupportVideo);
                        return;
                    }

                    //视频大小限制
                    if (mSelectVideoSizeMax > 0) {
                        // Bytes to megabytes; for example 31457280 / 1048576 = 30.0, which a limit
                        // of 20 rejects.
                        double videoSizeMb = (double) videoFile.length() / (1024 * 1024);
                        if (videoSizeMb > mSelectVideoSizeMax) {
                            String mSelectVideoSizeMaxStr = null;
                            try {
                                // The pattern drops trailing zeros, so 20.0 prints as "20" and
                                // 20.5 as "20.5"; if formatting fails or yields nothing,
                                // String.valueOf is used.
                                mSelectVideoSizeMaxStr = new DecimalFormat("###################.###########").format(mSelectVideoSizeMax);
                            } catch (Exception ignored) {

                            }
                            if (TextUtils.isEmpty(mSelectVideoSizeMaxStr)) {
                                mSelectVideoSizeMaxStr = String.valueOf(mSelectVideoSizeMax);
                            }
                            Map<String, Object> sizeMap = new HashMap<>();
                            sizeMap.put("biztype", getAlbumConfig().getBuChannel());
                            sizeMap.put("size", videoSizeMb);
                            CTMediaToolsLogApiProvider.logTrace("c_album_video_sizelimit", sizeMap);
                            String tip = MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getLimitVideoSizeToastData());
                            tip = String.format(tip, mSelectVideoSizeMaxStr);
                            CTMediaToolsExternalApiProvider.showToast(tip);
                            return;
                        }
                    }

                    // Durations are compared in milliseconds, but the toast shows whole seconds
                    // through integer division, so 5000 appears as 5.
                    if (info.getDuration() < mSelectVideoTimeMin) {
                        String spportMinTciemVideo = MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSpportMinVideoTimeData());
                        CTMediaToolsExternalApiProvider.showToast(String.format(spportMinTciemVideo, mSelectVideoTimeMin / 1000));
                    } else if (info.getDuration() > mSelectVideoTimeMax) {
                        final String selectedMaxVideoTip = MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSelectedVideoMaxData());
                        CTMediaToolsExternalApiProvider.showToast(String.format(selectedMaxVideoTip, mSelectVideoTimeMax / 1000));
                    } else {
                        // When going to the multiple video editor with compression enabled, the
                        // file is compressed first; an empty result path keeps the original file,
                        // and selection goes ahead either way.
                        if (getAlbumConfig().isToMultipleVideoEditor() && PicSelectMCDConfig.isCompressVideoForTXVideoEditer()) {
                            int timeout = PicSelectMCDConfig.getCompressVideoTimeOut();
                            CTMediaToolsExternalApiProvider.doCompress(getActivity(), "videoSelector", "videoSelector", info.getVideoPath(), timeout, new SelectVideoCompressCallback() {
                                @Override
                                public void onResult(String newFilePath) {
                                    if (!TextUtils.isEmpty(newFilePath)) {
                                        info.setVideoPath(newFilePath);
                                    }
                                    videoSelectedCallback(info);
                                }
                            });
                        } else {
                            videoSelectedCallback(info);
                        }
                    }
                } else {
                    onClickCameraBtn();
                }
            }
        });
    }

    /**
     * Asks for camera permissions only when the microphone is switched off in the config, and for
     * video record permissions otherwise; if granted it starts recording in the activity, and if
     * not it runs permissionDenied.
     */
    private void onClickCameraBtn() {
        Map<String, Object> map = getLogBaseMap();
        map.put("mode", "video");
        UBTLogUtil.logAction("c_album_photo", map);

        if (getAlbumConfig().isClosePermissionMicrophone()) {
            // 不需要录音权限
            final String[] cameraPermissions = CTMediaToolsPermissionsUtilV2.getOpenCameraPermissions();
            CTPermissionHelper.requestPermissionsByFragment(mfragment, cameraPermissions, new CTPermissionHelper.CTPermissionCallback() {
                @Override
                public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                    // Success is judged by checking the permissions again, not by reading the
                    // results array.
                    if (CTMediaToolsPermissionsUtilV2.checkHasPermissions(cameraPermissions)) {
                        selectActivity.videoSelectedRecord();
                    } else {
                        permissionDenied();
                    }
                }

                @Override
                public void onPermissionsError(String message, String[] permissions, CTPermissionHelper.PermissionResult[] results) {

                }
            });
        } else {
            final String[] permissionsRequest = CTMediaToolsPermissionsUtilV2.getOpenVideoRecordPermissions();
            CTPermissionHelper.requestPermissionsByFragment(mfragment, permissionsRequest, new CTPermissionHelper.CTPermissionCallback() {
                @Override
                public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                    if (CTMediaToolsPermissionsUtilV2.checkHasPermissions(permissionsRequest)) {
                        selectActivity.videoSelectedRecord();
                    } else {
                        permissionDenied();
                    }
                }

                @Override
                public void onPermissionsError(String message, String[] permissions, CTPermissionHelper.PermissionResult[] results) {

                }
            });
        }
    }

    private void videoSelectedCallback(VideoInfo info) {
        selectActivity.videoSelected(info);
    }

    /**
     * mov 不支持
     *
     * @param info 当前视频
     * @return *.mov 不支持 || 文件类型不是video/mp4
     */
    private boolean isNotSupportType(VideoInfo info) {
        if (info == null || info.getVideoPath() == null)
            return true;

        // Suffix and MIME check: "a.MOV" and a path with no dot are rejected, and a non-mp4 MIME
        // type is rejected; an empty MIME type is accepted.
        int lastIndex = info.getVideoPath().lastIndexOf(".");
        if (lastIndex < 0)
            return true;

        String fileSuffix = info.getVideoPath().substring(lastIndex + 1);
        if (fileSuffix.equalsIgnoreCase("mov")) {
            return true;
        }

        //仅支持mp4类型
        return !TextUtils.isEmpty(info.getMimeType()) && !"video/mp4".equalsIgnoreCase(info.getMimeType());

    }

    /**
     * 权限被拒绝
     */
    private void permissionDenied() {
        // Drops any queued loading message and sends -1 so the progress view is removed.
        mHandler.removeMessages(WHAT_MSG_INT_LOADING);
        mHandler.sendEmptyMessage(-1);
        CTMediaToolsExternalApiProvider.showToast(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getFetchVideoFailData()));
    }

    /**
     * 返回退出
     */
    private void onBackEvents() {
        // Logs the back action, tells the activity the selection was cancelled, then finishes it.
        Map<String, Object> map = getLogBaseMap();
        map.put("mode", "video");
        UBTLogUtil.logAction("c_album_back", map);
        selectActivity.videoSelectedCancel();
        finishCurrentActivity();
    }

    private void loadVideoData(int page) {
        LogUtil.e(TAG, "loadData page==" + page);
        // Skips the request while another is in flight or once every reported item has been paged
        // in, as in the PAGE_INDEX example above.
        if (isPageLoading || PAGE_INDEX * PAGE_NUM > COUNT_NUM) return;
        isPageLoading = true;
        // The generation captured here lets the callback spot that a reset happened while it was
        // loading.
        final int generation = mLoadGeneration;
        final long startTime = System.currentTimeMillis();
        AlbumManager.getInstance().loadVideo(getAlbumConfig(), selectActivity, page, albumId, new IVideoTaskCallback() {
            @Override
            public void postVideoList(LinkedList<VideoInfo> list, int count) {
                // A stale callback returns before touching any state, because the reset already
                // cleared isPageLoading for the newer request.
                if (generation != mLoadGeneration) return;
                isPageLoading = false;
                LogUtil.e(TAG, "postVideoList list.VideoInfo==" + list.size());
                LogUtil.e(TAG, "postVideoList count==" + count);
                // PAGE_INDEX is still 0 here only for the first page after a reset, so only that
                // page's load time is reported.
                if (PAGE_INDEX == 0) {//返回首屏数据时
                    double time = (System.currentTimeMillis() - startTime) / 1000.0;
                    if (selectActivity != null) {
                        selectActivity.logCall(time, count);
                    }
                }
                isInitLoading = false;
                mHandler.removeMessages(WHAT_MSG_INT_LOADING);
                // Accepting a page updates the total, advances the page, appends the items,
                // refreshes the adapter and removes the progress view.
                COUNT_NUM = count;
                PAGE_INDEX++;
                videoList.addAll(list);
                pic_select_video_recycler.setVisibility(View.VISIBLE);
                gridAdapter.notifyData(videoList);
                mHandler.sendEmptyMessageDelayed(-1, 0);
            }
        });
    }

    /**
     * Toggles the album popup and does nothing until the album list has initialized it;
     * loadingTime covers only the work done in this method.
     */
    private void showPopWindow() {
        long startTime = System.currentTimeMillis();
        if (!albumsPopWindow.isInit()) {
            return;
        }

        if (albumsPopWindow.getVisibility() == View.VISIBLE) {
            mTitleBar.setAlbumArrowStatus(false);
            albumsPopWindow.setVisibility(View.GONE);
            pic_select_video_refresh.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            return;
        } else {
            albumsPopWindow.setVisibility(View.VISIBLE);
            // While the popup is open, the grid area is hidden from accessibility services so they
            // don't read the content behind it.
            pic_select_video_refresh.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            mTitleBar.setAlbumArrowStatus(true);
            albumsPopWindow.setOnItemSelectedListener(new AlbumsPopWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {

                    // Ignores positions outside the stored album list.
                    if (mAlbumInfos != null && mAlbumInfos.size() > position) {
                        final AlbumInfo info = mAlbumInfos.get(position);
                        mTitleBar.setAlbumArrowStatus(false);
                        pic_select_video_refresh.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                        mTitleBar.setAlbumName(info.displayName);
                        // Switching album restarts paging from page 0 for the chosen album id.
                        loadData(info);
                    }
                }

                @Override
                public void onNothingSelected() {
                    mTitleBar.setAlbumArrowStatus(false);
                    albumsPopWindow.setVisibility(View.GONE);
                    pic_select_video_refresh.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            });
        }
        long loadingTime = System.currentTimeMillis() - startTime;
        Map<String, Object> map = getLogBaseMap();
        map.put("mode", "video");
        map.put("loadingtime", loadingTime);
        UBTLogUtil.logAction("c_album_change", map);
    }

    /**
     * 加载分页数据
     *
     * @param info 选中的相册，为null时加载全部视频
     */
    private void loadData(AlbumInfo info) {
        // Resets paging first so the new album's list starts empty; a null album means id 0 and
        // the "all videos" name.
        resetPageIndex();
        if (info == null) {
            albumId = 0;
            mAlbumDisplayName = null;
        } else {
            albumId = info.id;
            mAlbumDisplayName = info.displayName;
            LogUtil.e(TAG, "Album getDisplayName " + mAlbumDisplayName);
        }
        loadVideoData(PAGE_INDEX);
    }

    /**
     * Clears the list and counters, frees the loading flag and bumps the generation, so any
     * request still in flight is ignored when it returns.
     */
    private void resetPageIndex() {
        PAGE_INDEX = 0;
        COUNT_NUM = 0;
        isPageLoading = false;
        mLoadGeneration++;
        videoList.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Item height is recomputed after a configuration change, then the whole grid is redrawn.
        if (gridAdapter != null) {
            gridAdapter.resetItemHeight();
            gridAdapter.notifyDataSetChanged();
        }
    }

    private long callTimestamp;
    private boolean hasCallTime;

    @Override
    public void onResume() {
        super.onResume();
        callTime();
        if (mPermissionsHelper != null) {
            mPermissionsHelper.onResume();
        }
    }

    /**
     * Falls back to a fresh default AlbumConfig when the fragment is detached, so callers never
     * receive null.
     */
    public AlbumConfig getAlbumConfig() {
        if (getActivity() != null) {
            return ((PicSelectActivity) getActivity()).getAlbumConfig();
        }
        return new AlbumConfig();
    }

    @Override
    public Map<String, Object> getLogBaseMap() {
        // Without an activity it returns an empty map, so callers can still add keys to it.
        if (getActivity() != null) {
            return ((PicSelectActivity) getActivity()).getLogBaseMap();
        }
        return new HashMap<>();
    }

    private void callPV() {
        Map<String, Object> map = getLogBaseMap();
        map.put("mode", "video");
        CTMediaToolsLogApiProvider.logTrace("o_bbz_videoselected_call_pv", map);
    }

    /**
     * Reports the time from onCreate to the first onResume once per fragment instance.
     */
    private void callTime() {
        if (hasCallTime) return;
        hasCallTime = true;
        if (callTimestamp > 0) {
            float time = (System.currentTimeMillis() - callTimestamp) / 1000f;
            Map<String, Object> map = getLogBaseMap();
            map.put("mode", "video");
            CTMediaToolsLogApiProvider.logMetric("o_bbz_videoselected_call_time", time, map);
        }
    }

    /**
     * Counts only the loaded videos, not the camera tile.
     */
    int getVideoCount() {
        return videoList.size();
    }

    /**
     * For example, with the camera tile shown, adapter position 3 maps to list index 2.
     */
    private int getRelPositionInListView(int position) {
        // 1.不隐藏拍摄按钮，position=0的时候，为拍摄按钮，所以真正的选择位置需要减去1
        // 2.隐藏拍摄按钮，position从0开始
        return isHideTakeVideo ? position : position - 1;
    }

    String getCurrentSelectedAlbumName() {
        // A null name means no album was chosen, so the default "all videos" label is returned.
        return mAlbumDisplayName == null ? "所有视频" : mAlbumDisplayName;
    }

    @Override
    public CTMediaPermissionTip getMediaPermissionTip() {
        return mMediaPermissionTip;
    }

    @Override
    public PicSelectAddMoreButtonWidget getPicSelectAddMoreButtonWidget() {
        return mAddMoreButtonWidget;
    }


    /**
     * Supplies the title bar with the theme and view mode read from the current album config.
     */
    private final PicSelectBaseTitleBar.TitleBarInfoChannel mTitleBarInfoChannel = new PicSelectBaseTitleBar.TitleBarInfoChannel() {
        @Override
        public AlbumConfig.AlbumTheme getAlbumTheme() {
            return getAlbumConfig().getAlbumTheme();
        }

        @Override
        public AlbumConfig.ViewMode getViewMode() {
            return getAlbumConfig().getViewMode();
        }
    };

    /**
     * When scrolling stops with the last adapter item visible, the next page is requested;
     * loadVideoData's own guards stop duplicate or extra loads.
     */
    private RecyclerView.OnScrollListener monScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                // Updated on every scroll state change, not only when scrolling stops.
                mLastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            LogUtil.e(TAG, "请求获取更多数据 mLastVisibleItemPosition==" + mLastVisibleItemPosition);
            LogUtil.e(TAG, "请求获取更多数据 gridAdapter==" + gridAdapter);
            if (gridAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mLastVisibleItemPosition + 1 == gridAdapter.getItemCount()) {
                    LogUtil.e(TAG, "请求获取更多数据");
                    loadVideoData(PAGE_INDEX);
                }
            }
        }
    };
}
