/*
 * Shows the device's images as a paged grid, lets the user pick up to the configured maximum,
 * previews them, and turns the picks (or a new camera shot) into result objects for the host
 * activity. Pages are appended to the shared images list under PAGE_INDEX, COUNT_NUM and
 * mLoadGeneration, so a late page from an earlier album is dropped. Selection state lives in the
 * host's AlbumConfig.checkedImages and is shared with the preview and creation-template views.
 * Loading starts only after the media permission result arrives. Progress, album-list and result
 * hand-offs go through mHandler on the main looper, while thumbnailing and compression run on
 * background threads.
 */
package ctrip.business.pic.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.camera.CtripCameraActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basecupui.dialog.CtripUIDialog;
import ctrip.android.basecupui.dialog.CtripUIDialogConfig;
import ctrip.android.basecupui.dialog.IBaseDialogInterface;
import ctrip.android.ctmediatools.R;
import ctrip.base.ui.imageeditor.filter.STLicenseUtils;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsLogApiProvider;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.styleimpl.editor.IImageEditor;
import ctrip.base.ui.mediatools.styleimpl.editor.ImageEditorManager;
import ctrip.base.ui.mediatools.styleimpl.pictitleBar.PicSelectBaseTitleBar;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtilV2;
import ctrip.base.ui.mediatools.widget.CTMediaPermissionTip;
import ctrip.business.pic.album.CameraStartManager;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.core.AlbumManager;
import ctrip.business.pic.album.core.CameraFilterCallback;
import ctrip.business.pic.album.core.CreationTemplateConfig;
import ctrip.business.pic.album.model.AlbumInfo;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.TakePhotoResultInfo;
import ctrip.business.pic.album.task.IAlbumTaskCallback;
import ctrip.business.pic.album.task.IImageTaskCallback;
import ctrip.business.pic.album.ui.adapter.ImageGridAdapter;
import ctrip.business.pic.album.ui.creationtemplete.PicSelectCreationTemplateSelectedView;
import ctrip.business.pic.album.utils.AIbumImageUtils;
import ctrip.business.pic.album.utils.AIbumInfoUtil;
import ctrip.business.pic.album.utils.AlbumGalleryHelper;
import ctrip.business.pic.album.utils.CheckDoubleClick;
import ctrip.business.pic.album.utils.CustomGridLayoutManager;
import ctrip.business.pic.album.utils.ImageGetMetadataUtil;
import ctrip.business.pic.album.widget.PicSelectAddMoreButtonWidget;
import ctrip.business.pic.album.widget.PicSelectEmptyStateWidget;
import ctrip.business.pic.album.widget.PicSelectNextButtonWidget;
import ctrip.business.pic.edit.data.CTImageEditImageModel;
import ctrip.business.pic.picupload.ImagePickerUtil;
import ctrip.business.plugin.model.ImageEditParams;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Supplies the hooks SelectMediaListFragment asks for (permission tip, add-more widget,
 * empty-state check, list bottom margin, picker permissions) and drives the image grid, camera
 * entry points and result delivery on top of them.
 */
public class SelectImageFragment extends SelectMediaListFragment {
    private static final String TAG = "SelectImageFragment";
    /**
     * Message codes for mHandler. Messages sent with what = -1, or any other unmatched code, fall
     * into the default branch, which only removes the progress view.
     */
    private static final int WHAT_MSG_RESULT = 1;
    private static final int WHAT_MSG_EXCEPTION = 3;
    private static final int WHAT_MSG_START = 0;
    private static final int WHAT_MSG_INIT_PUP = 4;
    private static final int WHAT_MSG_INT_LOADING = 5;
    public static final int REQUEST_FILTER_CAMERA = 9999;
    private static final String BundleKey_VALUE = "KEY_VALUE";


    /**
     * Returning true marks the back press as handled here; onBackEvents either asks for
     * confirmation or cancels the selection and finishes the activity.
     */
    @Override
    public boolean onBack() {
        LogUtil.e("PicSelectActivity", "onBack==SelectImageFragment");
        onBackEvents();
        return true;
    }

    /**
     * mfragment keeps a reference to this fragment for the camera permission request made from
     * anonymous callbacks. callTimestamp is read once by callTime on the first resume to measure
     * the time from creation to display.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mfragment = this;
        callTimestamp = System.currentTimeMillis();
        callPV();
    }

    /**
     * Builds the view tree in a fixed order. mPermissionsHelper must exist before initView(root),
     * because initView ends by starting the permission request. isHideTakePhoto must be set before
     * any grid click is mapped through getRelPositionInPicPreView. originImageHooker is created
     * last and must exist before reFreshSelectData or any preview is created, since both read it.
     */
    @Override
    public View initView(View container, ViewGroup rootView, Bundle savedInstanceState) {
        View root = layoutInflater().inflate(R.layout.common_select_image_fragment, null);
        // Outside MULTI view mode, the fragment fills its own status-bar spacer with the title-bar
        // color from the resource manager.
        if (getAlbumConfig().getViewMode() != AlbumConfig.ViewMode.MULTI) {
            setStatusBarHeight(root.findViewById(R.id.pic_select_image_status_bar_height), MediaToolsResourceManager.getInstance().getPicSelectTitleBarColor(getContext()));
        }
        isHideTakePhoto = getAlbumConfig().isHideTakePhoto();
        isMaxConutOne = getAlbumConfig().getMaxCount() == 1;
        mPermissionsHelper = new SelectMediaPermissionsHelper(this);
        initView(root);
        initEvents();

        // The origin-image controls share the theme color and the inflated root. Their preview
        // button opens a preview of the checked images only, added under the same tag that
        // getPreviewFragment looks up.
        originImageParams = new OriginImageHooker.OriginImageParams();
        originImageParams.setSelectColor(getAlbumConfig().getThemecolor())
                .setItemView(root)
                .setOnPreViewClickedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PicPreViewFragment picPreViewFragment = getPicPreViewFragmentForSelectImage();
                        CtripFragmentExchangeController.addFragment(selectActivity.getSupportFragmentManager(),
                                picPreViewFragment, R.id.pic_select_detail_fragment_container, "PicPreViewFragment");
                    }
                })
                .setShowOriginImageAction(getAlbumConfig().isShowOriginImageAction());
        originImageHooker = new OriginImageHooker(originImageParams);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Concatenation of every loaded page, in load order. An adapter position maps into it through
     * getRelPositionInPicPreView, and resetPageIndex clears it.
     */
    protected ArrayList<ImageInfo> images = new ArrayList<>();
    private ImageGridAdapter gridAdapter;
    private RecyclerView pic_select_image_recycler;
    private ViewGroup pic_select_image_refresh;
    private PicSelectNextButtonWidget mOriginImageNextWidget;
    private PicSelectAddMoreButtonWidget mAddMoreButtonWidget;
    private AlbumsPopWindow albumsPopWindow;
    private PicSelectActivity selectActivity;
    private HandlerThread thread;
    private LinkedList<AlbumInfo> mAlbumInfos;
    /**
     * Id of the album being shown; 0 stands for the all-photos list that loadPicData(null)
     * selects.
     */
    private int albumId = 0;
    /**
     * PAGE_INDEX counts pages already appended and COUNT_NUM holds the total the last page
     * reported. loadData stops once PAGE_INDEX * PAGE_NUM exceeds COUNT_NUM: with 120 images, page
     * 3 is still requested at PAGE_INDEX 2 (100 is not above 120), and PAGE_INDEX 3 gives 150 and
     * stops.
     */
    private int PAGE_INDEX = 0;
    protected int COUNT_NUM = 0;
    private int PAGE_NUM = 50;
    /**
     * True while a page request is in flight. It keeps scroll and preview load-more triggers from
     * asking for the same page twice.
     */
    private boolean isPageLoading;
    /**
     * Bumped by every resetPageIndex. Each load captures the value, and a result whose captured
     * value no longer matches is discarded, so switching albums mid-load never mixes two albums in
     * images.
     */
    private int mLoadGeneration;
    private String mAlbumDisplayName;  // 当前专辑的名称
    /**
     * Keeps initLoadMedia from running more than once per start. It is cleared when a page
     * arrives.
     */
    private boolean isInitLoading;
    private boolean isMaxConutOne = false;
    private boolean mIsSupportCreationTemplate;
    private PicListSpaceItemDecoration mDecoration;

    private CTMediaPermissionTip mMediaPermissionTip;
    private PicSelectBaseTitleBar mTitleBar;
    private PicSelectEmptyStateWidget mEmptyStateWidget;
    /**
     * Last grid position seen when scrolling changed state; used to detect that the final item is
     * on screen.
     */
    private int mLastVisibleItemPosition;
    /**
     * Makes requestLocationPermissions run its check at most once per fragment instance.
     */
    private boolean hasRequestLocationPermissions;
    private SelectMediaPermissionsHelper mPermissionsHelper;

    private long callTimestamp;
    private boolean hasCallTime;
    private boolean isHideTakePhoto;
    private Fragment mfragment;
    private OriginImageHooker.OriginImageParams originImageParams;
    private OriginImageHooker originImageHooker;

    /**
     * When creation templates are supported (outside the international SDK) and at least one image
     * is checked, the back press only opens the abandon dialog. Otherwise it logs, tells the
     * activity the selection was cancelled and finishes.
     */
    private void onBackEvents() {
        if (!CTMediaToolsExternalApiProvider.isInternationalSDK() && mIsSupportCreationTemplate
                && getAlbumConfig().checkedImages.size() > 0) {
            showCreationTemplateBackDialog();
            return;
        }

        Map<String, Object> map = getLogBaseMap();
        map.put("mode", "picture");
        CTMediaToolsLogApiProvider.logAction("c_album_back", map);
        selectActivity.imageSelectedCancel();
        finishCurrentActivity();
    }

    /**
     * Builds the title bar, grid and bottom widgets, then seeds the next-button state from
     * checkedImages, which may already hold images when the page opens. selectActivity is cast
     * from getActivity here, so the host must be a PicSelectActivity.
     */
    private void initView(View root) {
        FrameLayout titleBarContainer = root.findViewById(R.id.pic_select_titlebar_container);
        mTitleBar = PicSelectBaseTitleBar.createTitleBar(root.getContext(), mTitleBarInfoChannel);
        titleBarContainer.addView(mTitleBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTitleBar.setAlbumName(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getAllPicData()));

        mMediaPermissionTip = root.findViewById(R.id.pic_select_image_permissionTip);

        mAddMoreButtonWidget = root.findViewById(R.id.pic_select_add_more_widget);

        selectActivity = (PicSelectActivity) getActivity();

        // The back button is shown only in IMG view mode.
        mTitleBar.setBackBtnShowing(getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.IMG);

        // 图片选择完成
        mOriginImageNextWidget = root.findViewById(R.id.pic_select_origin_image_next_widget);
        mOriginImageNextWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNextAction();
            }
        });
        // 是否支持画册编辑秀功能
        mIsSupportCreationTemplate = initCreationTemplateSelectedViewConfig(getAlbumConfig().getAlbumTheme()
                , getAlbumConfig().getCreationTemplateConfig());

        // The album popup stays hidden until the user opens it. showPopWindow ignores taps until
        // the popup has been given the album list.
        albumsPopWindow = root.findViewById(R.id.pic_album_popView);
        albumsPopWindow.setVisibility(View.GONE);
        // The title-bar next button is hidden when single-select preview, creation templates or
        // the origin-image action is on, because those paths supply their own next control.
        mTitleBar.setNextShowing(!getAlbumConfig().isAllowSingleSelectAndPreview() && !mIsSupportCreationTemplate && !getAlbumConfig().isShowOriginImageAction());

        pic_select_image_refresh = root.findViewById(R.id.pic_select_image_refresh);
        pic_select_image_recycler = root.findViewById(R.id.pic_select_image_recycler);
        // The grid stays invisible until permission is granted or the first page is posted.
        pic_select_image_recycler.setVisibility(View.INVISIBLE);

        gridAdapter = new ImageGridAdapter(selectActivity, getAlbumConfig());

        // With no item animator, the many notifyItemChanged calls used for selection badges redraw
        // cells without change animations.
        pic_select_image_recycler.setItemAnimator(null);
        pic_select_image_recycler.setHasFixedSize(true);
        pic_select_image_recycler.setItemViewCacheSize(20);
        pic_select_image_recycler.setDrawingCacheEnabled(true);
        pic_select_image_recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The grid uses SPAN_COUNT columns, and the spacing decoration is built from the same span
        // count so gaps and the last-row bottom margin line up.
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(selectActivity, SPAN_COUNT, RecyclerView.VERTICAL, false);
        pic_select_image_recycler.setLayoutManager(layoutManager);

        pic_select_image_recycler.setAdapter(gridAdapter);

        mDecoration = new PicListSpaceItemDecoration(layoutManager.getSpanCount());
        pic_select_image_recycler.addItemDecoration(mDecoration);
        pic_select_image_recycler.addOnScrollListener(monScrollListener);

        mEmptyStateWidget = root.findViewById(R.id.pic_select_empty_state_widget);
        // The empty state's take-photo button runs the same permission-checked camera flow as the
        // grid's camera cell.
        mEmptyStateWidget.setData(getAlbumConfig().isHideTakePhoto(), new PicSelectEmptyStateWidget.OnEmptyStateWidgetEvent() {
            @Override
            public void onTakePhotoBtnClick() {
                startCamera();
            }

            @Override
            public Map<String, Object> getLogMap() {
                return getLogBaseMap();
            }
        });

        // Next is clickable only with at least one checked image, and its label carries the
        // current count.
        if (getAlbumConfig().checkedImages.size() > 0) {
            setNextClickable(true);
            setNextText(getAlbumConfig().getNextText(), getAlbumConfig().checkedImages.size());
        } else {
            setNextClickable(false);
            setNextText(getAlbumConfig().getNextText(), 0);
        }

        // The permission request comes last, since its result shows the grid and starts loading,
        // which needs every view above to exist.
        if(mPermissionsHelper != null) {
            mPermissionsHelper.initRequestPermission();
        }
    }

    /**
     * With query permission granted, the empty state is hidden, the grid is shown, and a loading
     * indicator is queued at once while the first load starts 200 ms later. When the first page
     * arrives, postMedia removes that queued indicator message. Without permission, the grid is
     * GONE and the empty state is shown.
     */
    @Override
    public void onMediaPermissionResult(CTMediaToolsPermissionsUtilV2.PermissionStatus status) {
        boolean hasPermission = CTMediaToolsPermissionsUtilV2.hasQueryPermission(status);
        mEmptyStateWidget.setShowStatus(!hasPermission);
        pic_select_image_recycler.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
        if (hasPermission) {
            mHandler.sendEmptyMessageDelayed(WHAT_MSG_INT_LOADING, 0);
            pic_select_image_refresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initLoadMedia();
                }
            }, 200);

            requestLocationPermissions();
        }
    }

    /**
     * The location check is posted to the UI thread and only asked for when the config needs media
     * location or a multi-image edit config is set. The flag is set either way, so later
     * permission results never ask again.
     */
    private void requestLocationPermissions() {

        if (!hasRequestLocationPermissions) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getAlbumConfig().isNeedMediaLocation() || getAlbumConfig().getMultipleImagesEditConfig() != null) {
                        // 用户需要原始的图片时需要动态申请系统权限
                        MediaLocationPermissions.checkMediaLocationPermissionsIfNeed(SelectImageFragment.this, null);
                    }
                }
            });
        }
        hasRequestLocationPermissions = true;
    }

    /**
     * Starts the all-photos first page and the album list together. The isInitLoading guard stops
     * a second permission result from restarting both while they are still pending.
     */
    private void initLoadMedia() {
        if (isInitLoading) {
            return;
        }
        isInitLoading = true;

        resetPageIndex();
        loadPicData(null);
        preloadAlbumList();
    }

    /**
     * Returns null when no permission helper was created.
     */
    @Override
    public String[] getPickerPermission() {
        if (mPermissionsHelper != null) {
            return mPermissionsHelper.getPickerPermission();
        }
        return null;
    }

    @Override
    public boolean isShowingEmptyStateWidget() {
        return mEmptyStateWidget != null && mEmptyStateWidget.isShowingStatus();
    }


    /**
     * Adjusts only the last row's bottom margin through the item decoration; this does nothing
     * before initView has created it.
     */
    @Override
    public void setListContentMarginBottom(int marginBottom) {
        if (mDecoration != null) {
            mDecoration.updateLastRowMarginBottom(marginBottom);
        }
    }

    /**
     * The album list is handed to mHandler with WHAT_MSG_INIT_PUP, so the popup is filled on the
     * main looper whatever thread runs the callback.
     */
    private void preloadAlbumList() {
        AlbumManager.getInstance().loadAlbum(getAlbumConfig(), selectActivity, false, new IAlbumTaskCallback() {
            @Override
            public void postAlbumList(LinkedList<AlbumInfo> albumInfos) {
                LogUtil.e(TAG, "loadData page==" + albumInfos.size());
                mAlbumInfos = albumInfos;
                mHandler.sendEmptyMessage(WHAT_MSG_INIT_PUP);
            }
        });
    }

    /**
     * Wires the title-bar and grid callbacks. Next, the camera cell and select ignore fast
     * repeated taps through CheckDoubleClick; back, album and open do not.
     */
    private void initEvents() {
        mTitleBar.setTitleBarEventListener(new PicSelectBaseTitleBar.TitleBarEventListener() {
            @Override
            public void onBackClick() {
                onBackEvents();
            }

            @Override
            public void onAlbumClick() {
                SelectImageFragment.this.showPopWindow();
            }

            @Override
            public void onNextClick() {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                SelectImageFragment.this.clickNextAction();
            }
        });

        gridAdapter.setItemClickListener(new ImageGridAdapter.ItemClickListener() {

            @Override
            public void doCamera(int position, View view) {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                Map<String, Object> map = getLogBaseMap();
                map.put("mode", "picture");
                CTMediaToolsLogApiProvider.logAction("c_album_photo", map);
                startCamera();
            }

            // Taps on unsupported formats only show a toast. Otherwise the adapter position is
            // shifted past the camera cell before it is used as the preview's index into images.
            @Override
            public void open(int position, View view, String path) {
                Map<String, Object> map = getLogBaseMap();
                map.put("mode", "picture");
                CTMediaToolsLogApiProvider.logAction("c_img_click", map);
                if (!AIbumInfoUtil.isSupportImg(path)) {
                    CTMediaToolsExternalApiProvider.showToast(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getUnspportImageData()));
                } else {
                    int pos = getRelPositionInPicPreView(position);
                    toPicPreViewFragment(pos, view);
                }
            }

            @Override
            public void select(int position, View view) {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                selectPic(position, view);
            }
        });

    }

    /**
     * Next only proceeds with at least one checked image; with none, it shows the select-an-image
     * toast.
     */
    private void clickNextAction() {
        if (getAlbumConfig().checkedImages.size() > 0)
        {
            nextStep();
            CTMediaToolsLogApiProvider.logTrace("o_img_icloud", getLogBaseMap());
        } else {
            CTMediaToolsExternalApiProvider.showToast(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSelectImageToastData()));
        }
    }


    /**
     * At most one preview is open at a time, detected through the preview's fragment tag.
     */
    private void toPicPreViewFragment(int pos, View view) {
        if (getPreviewFragment() != null) {
            return;
        }
        PicPreViewFragment picPreViewFragment = getPicPreViewFragment(pos, view);
        CtripFragmentExchangeController.addFragment(selectActivity.getSupportFragmentManager(),
                picPreViewFragment, R.id.pic_select_detail_fragment_container, "PicPreViewFragment");
    }

    /**
     * Toggles the album popup. While it is open, the grid subtree is hidden from accessibility
     * services and the title arrow points up. The selection listener is set again on every open.
     * Picking the album already shown only updates the title and arrow and keeps the loaded list.
     * The logged loadingtime covers only the work inside this method.
     */
    private void showPopWindow() {
        long startTime = System.currentTimeMillis();
        if (!this.albumsPopWindow.isInit()) {
            return;
        }
        if (this.albumsPopWindow.getVisibility() == View.VISIBLE) {
            mTitleBar.setAlbumArrowStatus(false);
            this.albumsPopWindow.setVisibility(View.GONE);
            pic_select_image_refresh.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        } else {
            this.albumsPopWindow.setVisibility(View.VISIBLE);
            pic_select_image_refresh.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            mTitleBar.setAlbumArrowStatus(true);
            this.albumsPopWindow.setOnItemSelectedListener(new AlbumsPopWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    if (mAlbumInfos != null && mAlbumInfos.size() > position) {
                        AlbumInfo info = mAlbumInfos.get(position);
                        mTitleBar.setAlbumArrowStatus(false);
                        pic_select_image_refresh.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                        mTitleBar.setAlbumName(info.displayName);
                        if (albumId != info.id) {
                            loadPicData(info);
                        }
                    }
                }

                @Override
                public void onNothingSelected() {
                    mTitleBar.setAlbumArrowStatus(false);
                    albumsPopWindow.setVisibility(View.GONE);
                    pic_select_image_refresh.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            });
        }
        long timer = System.currentTimeMillis() - startTime;
        Map<String, Object> map = getLogBaseMap();
        map.put("mode", "picture");
        map.put("loadingtime", timer);
        CTMediaToolsLogApiProvider.logAction("c_album_change", map);
    }

    /**
     * Resets paging and loads page 0 of the given album; null means all photos, with albumId 0 and
     * no display name.
     */
    private void loadPicData(AlbumInfo info) {
        resetPageIndex();
        if (info == null) {
            albumId = 0;
            mAlbumDisplayName = null;
        } else {
            albumId = info.id;
            mAlbumDisplayName = info.displayName;
            LogUtil.e(TAG, "Album getDisplayName " + mAlbumDisplayName);
        }
        loadData(PAGE_INDEX, null);
    }

    /**
     * Besides clearing the list and counters, it bumps mLoadGeneration and clears isPageLoading.
     * That lets a new load start at once while an older request is still running, whose late
     * result is then discarded.
     */
    private void resetPageIndex() {
        mLoadGeneration++;
        isPageLoading = false;
        PAGE_INDEX = 0;
        COUNT_NUM = 0;
        images.clear();
    }

    /**
     * Builds a preview over a snapshot of checkedImages taken at creation time, so later changes
     * to the checked list do not alter what it shows. It reports a count of 1 and position 0.
     */
    public PicPreViewFragment getPicPreViewFragmentForSelectImage() {
        ArrayList<ImageInfo> selectImageList = new ArrayList<>();
        if (getAlbumConfig().checkedImages != null) {
            selectImageList.addAll(getAlbumConfig().checkedImages);
        }
        return getPicPreViewFragment(new PicPreViewListener() {
            @Override
            public ArrayList<ImageInfo> getImages() {
                return selectImageList;
            }

            @Override
            public int getImageCount() {
                return 1;
            }

            @Override
            public int getImagePosition() {
                return 0;
            }

            @Override
            public View getSelectView() {
                return null;
            }

            @Override
            public void onShowing() {
                onSelfHiddenChanged(true);
            }

            @Override
            public void onDismiss() {
                onSelfHiddenChanged(false);
            }

            @Override
            public void itemClick(int pos) {
                if (gridAdapter != null) {
                    LogUtil.e("PicSelectActivity", "itemClick==" + pos);
                    int index = -1;
                    for (int i = 0; i < selectImageList.size(); i++) {
                        ImageInfo info = selectImageList.get(i);
                        if (info.position == pos) {
                            index = i;
                            break;
                        }
                    }
                    if (index > -1 && index < selectImageList.size() ) {
                        ImageInfo info = selectImageList.get(index);
                        gridAdapter.notifyItemChanged(info.position);
                        reFreshSelectData(getAlbumConfig().checkedImages);
                    }
                }
            }

            @Override
            public void reloadListItemImage(int pos) {
                // Maps pos through getRelPositionInPicPreView and redraws grid cell pos only when
                // the mapped index falls inside the snapshot's size.
                if (gridAdapter != null) {
                    LogUtil.e("PicSelectActivity", "reloadListItemImage==" + pos);
                    int selectPos = getRelPositionInPicPreView(pos);
                    if (selectPos < selectImageList.size()) {
                        ImageInfo info = selectImageList.get(selectPos);
                        gridAdapter.notifyItemChanged(pos);
                    }
                }
            }

            @Override
            public void onLoadMore() {
                loadData(PAGE_INDEX, new LoadMoreCallback() {
                    @Override
                    public void onResult() {

                    }
                });
            }

            @Override
            public boolean isSupportCreationTemplate() {
                return mIsSupportCreationTemplate;
            }

            @Override
            public String getAlbumName() {
                return getCurrentSelectedAlbumName();
            }
        });
    }

    public interface LoadMoreCallback {
        void onResult();
    }

    /**
     * Creates a preview that starts with the current origin-image choice in the
     * "origin_image_state" argument. Toggling origin inside the preview writes back to
     * originImageHooker, so both screens share one choice.
     */
    public PicPreViewFragment getPicPreViewFragment(PicPreViewListener picPreViewListener) {
        PicPreViewFragment picPreViewFragment = new PicPreViewFragment();
        Bundle bundle = picPreViewFragment.getArguments();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putBoolean("origin_image_state", originImageHooker.isChooseOriginImage());
        picPreViewFragment.setArguments(bundle);

        picPreViewFragment.setOnOriginCheckedStateChangedListener(new PicPreViewFragment.OnOriginCheckedStateChangedListener() {
            @Override
            public void onOriginStateChanged(boolean isOriginImage) {
                originImageHooker.setOriginSelected(isOriginImage);
            }
        });
        picPreViewFragment.setPicPreViewListener(picPreViewListener);
        return picPreViewFragment;
    }

    /**
     * Preview over the whole loaded list. getImageCount returns COUNT_NUM, the reported total,
     * rather than the loaded size, and pos is already an index into images. Because images is the
     * live list, later pages show up in the preview after refreshPreviewmages.
     */
    private PicPreViewFragment getPicPreViewFragment(int pos, View view) {
        return getPicPreViewFragment(new PicPreViewListener() {
            @Override
            public ArrayList<ImageInfo> getImages() {
                return images;
            }

            @Override
            public int getImageCount() {
                return COUNT_NUM;
            }

            @Override
            public View getSelectView() {
                return view;
            }

            @Override
            public void onShowing() {
                onSelfHiddenChanged(true);
            }

            @Override
            public void onDismiss() {
                onSelfHiddenChanged(false);
            }

            @Override
            public void itemClick(int pos) {
                if (gridAdapter != null) {
                    LogUtil.e("PicSelectActivity", "itemClick==" + pos);
                    gridAdapter.notifyItemChanged(pos);
                    reFreshSelectData(getAlbumConfig().checkedImages);
                }
            }

            @Override
            public void reloadListItemImage(int pos) {
                if (gridAdapter != null) {
                    LogUtil.e("PicSelectActivity", "reloadListItemImage==" + pos);
                    gridAdapter.notifyItemChanged(pos);
                }
            }

            @Override
            public void onLoadMore() {
                loadData(PAGE_INDEX, new LoadMoreCallback() {
                    @Override
                    public void onResult() {

                    }
                });
            }

            @Override
            public boolean isSupportCreationTemplate() {
                return mIsSupportCreationTemplate;
            }

            @Override
            public String getAlbumName() {
                return getCurrentSelectedAlbumName();
            }

            @Override
            public int getImagePosition() {
                return pos;
            }
        });
    }


    /**
     * Requests one page for albumId and returns at once when a request is pending or every page
     * has been fetched. Callers pass PAGE_INDEX as page.
     */
    private void loadData(final int page, LoadMoreCallback callback) {
        LogUtil.e(TAG, "loadData page==" + page);
        if (isPageLoading || (PAGE_INDEX * PAGE_NUM) > COUNT_NUM) {
            return;
        }
        isPageLoading = true;
        final int generation = mLoadGeneration;
        final long startCallTime = System.currentTimeMillis();
        AlbumManager.getInstance().loadMedia(getAlbumConfig(), selectActivity, page, albumId, new IImageTaskCallback() {
                    @Override
                    public boolean needFilter(String path) {
                        return false;
                    }

                    @Override
                    public void postMedia(ArrayList<ImageInfo> list, int countNum) {
                        // Results from a request started before the last resetPageIndex are
                        // discarded here, leaving isPageLoading to the newer request.
                        if (generation != mLoadGeneration) {
                            return;
                        }
                        isPageLoading = false;
                        LogUtil.e(TAG, "postMedia list.medias==" + list.size());
                        LogUtil.e(TAG, "postMedia count==" + countNum + ",PAGE_INDEX=" + PAGE_INDEX);
                        // Load time is reported only for the first page, in seconds, e.g. 850 ms
                        // gives 0.85. This check runs before PAGE_INDEX is incremented below.
                        if (SelectImageFragment.this.PAGE_INDEX == 0 ) {
                            double timeMillis = (double) (System.currentTimeMillis() - startCallTime) / 1000;
                            if( SelectImageFragment.this.selectActivity != null) {
                                SelectImageFragment.this.selectActivity.logCall(timeMillis, countNum);
                            }
                        }
                        isInitLoading = false;
                        // Drops the loading indicator if it is still queued. The -1 message sent
                        // at the end of this callback then removes any progress view already
                        // shown.
                        mHandler.removeMessages(WHAT_MSG_INT_LOADING);
                        // COUNT_NUM is replaced by the latest total, and the page is appended
                        // before the adapter and any open preview are refreshed from the same
                        // list.
                        COUNT_NUM = countNum;
                        PAGE_INDEX++;
                        images.addAll(list);
                        refreshPreviewmages();
                        gridAdapter.notifyData(images);
                        pic_select_image_recycler.setVisibility(View.VISIBLE);
                        if(callback !=null)
                            callback.onResult();
                        mHandler.sendEmptyMessageDelayed(-1, 0);
                    }
                });
    }


    /**
     * An open preview reads the shared images list, so it only needs to reload after a page is
     * appended.
     */
    private void refreshPreviewmages() {
        PicPreViewFragment previewFragment = getPreviewFragment();
        if (previewFragment != null) {
            previewFragment.refreshImages();
        }
    }

    /**
     * Returns null when the fragment is detached, and otherwise looks up the preview by its tag
     * and type.
     */
    private PicPreViewFragment getPreviewFragment() {
        if (selectActivity == null || getActivity() == null || selectActivity.getSupportFragmentManager() == null) {
            return null;
        }
        Fragment fragment = selectActivity.getSupportFragmentManager().findFragmentByTag("PicPreViewFragment");
        if (fragment != null && fragment instanceof PicPreViewFragment) {
            return (PicPreViewFragment) fragment;
        }
        return null;
    }

    /**
     * Toggles the image at an adapter position. Before the format check, the entry records its
     * grid position, list index and album name, which later refreshes use to find its cell. Adding
     * is refused with the max-count tip once checkedImages has reached getMaxCount, e.g. 9 of 9.
     * Every accepted change ends by refreshing the counters and badges.
     */
    private void selectPic(int position, View view) {
        if (CheckDoubleClick.isFastDoubleClick()) {
            return;
        }
        int realPos = this.getRelPositionInPicPreView(position);
        LogUtil.e(TAG, "selectPic position==" + position);
        LogUtil.e(TAG, "selectPic realPos==" + realPos);
        ImageInfo info = images.get(realPos);
        info.position = position;
        info.index = realPos;
        info.album = this.getCurrentSelectedAlbumName();
        if (realPos < images.size() && !AIbumInfoUtil.isSupportImg(info.allPath)) {
            CTMediaToolsExternalApiProvider.showToast(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getUnspportImageData()));
            return;
        }
        if (getAlbumConfig().hasContains(info)) {
            getAlbumConfig().removeImage(info);
            this.gridAdapter.notifyItemChanged(position);
            CTMediaToolsAccessibilityUtil.announceForAccessibility(view, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getUnSelectedTextData()));
        } else if (!getAlbumConfig().hasContains(info)) {
            if (getAlbumConfig().checkedImages.size() >= getAlbumConfig().getMaxCount()) {
                CTMediaToolsExternalApiProvider.showToast(getMaxTip());
                return;
            }
            getAlbumConfig().checkedImages.add(info);
            getAlbumConfig().getSelectorNumber(info);
            CTMediaToolsAccessibilityUtil.announceForAccessibility(view, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSelectedTextData()));
            Map<String, Object> map = getLogBaseMap();
            map.put("mode", "picture");
            CTMediaToolsLogApiProvider.logTrace("c_album_choose", map);
        }

        reFreshSelectData(getAlbumConfig().checkedImages);

    }

    /**
     * Rebinds every cell currently on screen. The layout manager reports -1 when nothing is laid
     * out, and then nothing is rebound.
     */
    public void refreshSelection() {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) pic_select_image_recycler.getLayoutManager();
        int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
        if (firstVisibleItemPosition == -1 || lastVisibleItemPosition == -1) {
            return;
        }
        while (firstVisibleItemPosition <= lastVisibleItemPosition) {
            gridAdapter.notifyItemChanged(firstVisibleItemPosition);
            ++firstVisibleItemPosition;
        }
    }

    /**
     * Updates the origin-image count and the next controls. While fewer than getMaxCount() - 1
     * images are checked, only the cells at the selected entries' stored positions are rebound,
     * skipping -1. Otherwise every visible cell is rebound. With a maximum of 9, 7 checked images
     * rebind 7 cells and 8 checked images rebind the visible range.
     */
    public void reFreshSelectData(ArrayList<ImageInfo> imgs) {
        int size = imgs == null ? 0 : imgs.size();
        originImageHooker.notifySelectCountChange(size);
        if (getAlbumConfig().checkedImages.size() > 0) {
            setNextClickable(true);
            setNextText(getAlbumConfig().getNextText(), getAlbumConfig().checkedImages.size());
        } else {
            setNextClickable(false);
            setNextText(getAlbumConfig().getNextText(), 0);
        }
        if (getAlbumConfig().checkedImages.size() < getAlbumConfig().getMaxCount() - 1) {
            if (imgs != null) {
                for (ImageInfo selectedInfo : imgs) {
                    LogUtil.e(TAG, "imageInfo.position=reFreshSelectData=" + selectedInfo.position);
                    String num = getAlbumConfig().getSelectorNumber(selectedInfo);
                    LogUtil.e(TAG, "imageInfo.position=reFreshSelectData getAlbumConfig().getSelectorNumber(info)=" + num);
                    if (selectedInfo.position != -1) {
                        gridAdapter.notifyItemChanged(selectedInfo.position);
                    }
                }
            }
        } else {
            //只刷新显示的item
            refreshSelection();
        }

        refreshTemplateSelectedView(imgs);
    }

    /**
     * Requests camera permissions through this fragment and checks the real grant state afterwards
     * instead of reading the returned result array. On denial or an error, only the progress view
     * is removed.
     */
    public void startCamera() {
        String[] requestPermissions = CTMediaToolsPermissionsUtilV2.getOpenCameraPermissions();
        CTPermissionHelper.requestPermissionsByFragment(mfragment, requestPermissions, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                if (CTMediaToolsPermissionsUtilV2.checkHasPermissions(requestPermissions)) {
                    startCameraAction();
                } else {
                    mHandler.sendEmptyMessage(-1);
                }
            }

            @Override
            public void onPermissionsError(String errorMsg, String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                LogUtil.e(TAG, "requestPermissionsByFragment error. " + errorMsg);
                mHandler.sendEmptyMessage(-1);
            }
        });
    }

    /**
     * Chooses the camera. A custom camera is delegated to the activity. A mask image URL opens the
     * camera activity with request code 1111, handled in onActivityResult. Otherwise the system
     * camera is used when there is no filter config, the config asks for the system camera, or
     * filter cameras are not enabled by STLicenseUtils; the filter camera is used in any other
     * case.
     */
    private void startCameraAction() {
        if (getAlbumConfig().getImageSelectUsingCustomerCamera()) {
            selectActivity.imageSelectCustomeCamera();
        } else if (!StringUtil.emptyOrNull(getAlbumConfig().getMaskImageUrl())) {
            Intent intent = new Intent(getActivity(), CtripCameraActivity.class);
            intent.putExtra("portrait_url", getAlbumConfig().getMaskImageUrl());
            startActivityForResult(intent, 1111);
        } else {
            try {
                if (getAlbumConfig().getFilterConfig() == null || getAlbumConfig().getFilterConfig().isSystemCamera() || !STLicenseUtils.getIsUseFilterCameraFromMCD()) {
                    AlbumFilterConfig albumFilterConfig = new AlbumFilterConfig();
                    albumFilterConfig.setLogMap(getLogBaseMap());
                    albumFilterConfig.setSystemCamera(true);
                    CameraStartManager.start(this, albumFilterConfig, new CameraFilterCallback() {
                        @Override
                        public void onResult(TakePhotoResultInfo info) {
                            super.onResult(info);
                            cameraCallBack(info, false);
                        }
                    });
                    logSystemCameraPageCode();
                } else {
                    // Empty biz type, source and ext on the filter config are filled from the
                    // album config before launch, and these writes stay on the shared config
                    // object.
                    if (TextUtils.isEmpty(getAlbumConfig().getFilterConfig().getBizType())) {
                        getAlbumConfig().getFilterConfig().setBizType(getAlbumConfig().getBuChannel());
                    }
                    if (TextUtils.isEmpty(getAlbumConfig().getFilterConfig().getSource())) {
                        getAlbumConfig().getFilterConfig().setSource(getAlbumConfig().getSource());
                    }
                    if (TextUtils.isEmpty(getAlbumConfig().getFilterConfig().getExt())) {
                        getAlbumConfig().getFilterConfig().setExt(getAlbumConfig().getExt());
                    }
                    getAlbumConfig().getFilterConfig().setLogMap(getLogBaseMap());
                    CameraStartManager.start(this, getAlbumConfig().getFilterConfig(), new CameraFilterCallback(){
                        @Override
                        public void onResult(TakePhotoResultInfo info) {
                            cameraCallBack(info, true);
                        }
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
                CTMediaToolsExternalApiProvider.showToast(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCameraLaunchFailData()));
                return;
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Number of grid columns, also used for the spacing decoration.
     */
    public static final int SPAN_COUNT = 4;

    /**
     * Logs the selection, then takes one route. A multi-image edit config opens the edit page.
     * Force upload 1 crops a single image when a cut config exists, or otherwise passes every path
     * to uploadImage. Every other case shows progress and runs selectResult on a new
     * HandlerThread, which quits after that single task.
     */
    private void nextStep() {
        if (selectActivity != null) {
            selectActivity.logAllSelected(getAlbumConfig().checkedImages);
        }
        if (getAlbumConfig().getMultipleImagesEditConfig() != null) {
            removeProcessView();
            if (selectActivity != null) {
                selectActivity.openMultipleImagesEditPage((List) getAlbumConfig().checkedImages);
            }
            return;
        }
        if (getAlbumConfig().isForceUpload() == 1) {
            if (getAlbumConfig().checkedImages != null && getAlbumConfig().checkedImages.size() > 0) {
                if (getAlbumConfig().getCutConfig() != null && getAlbumConfig().checkedImages.size() == 1) {
                    selectActivity.cropImageFromAlbum(getAlbumConfig().checkedImages.get(0));
                } else {
                    ArrayList<String> images = new ArrayList<>();
                    for (ImageInfo info : getAlbumConfig().checkedImages) {
                        images.add(info.allPath);
                    }
                    uploadImage(images, getAlbumConfig().getBuChannel(), getAlbumConfig().isPublic(), getAlbumConfig().isNeedPicInfo());
                }
            } else {
                // Force upload with nothing checked only removes the progress view.
                mHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
            }
        } else {
            LogUtil.e(TAG, "获取图片==");
            mHandler.sendEmptyMessage(WHAT_MSG_START);
            thread = new HandlerThread("pic");
            thread.start();
            final HandlerThread picThread = thread;
            Handler handler = new Handler(thread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectResult();
                    picThread.quit();
                }
            });
        }
    }

    /**
     * Runs on the worker thread. Builds one result per checked image, preferring the edited file
     * over the original, with a thumbnail and a size-capped copy in the temp folder, EXIF
     * coordinates, and original and returned dimensions. A thumbnail or compression failure is
     * printed and the image is still added with whatever paths were set.
     */
    private void selectResult() {
        try {
            ArrayList<ImagePickerImageInfo> result = new ArrayList<>();
            for (ImageInfo info : getAlbumConfig().checkedImages) {
                ImagePickerImageInfo imageInfo = new ImagePickerImageInfo();
                imageInfo.selectOriginImage = originImageHooker.isChooseOriginImage();
                imageInfo.originImagePath = StringUtil.emptyOrNull(info.editPath) ? info.allPath : info.editPath;
                String name = AlbumGalleryHelper.getFileName(imageInfo.originImagePath);
                // The thumbnail and scaled copies reuse the source file name with a prefix in the
                // temp folder, e.g. a.jpg gives thumbnail_a.jpg and scaled_a.jpg. Later images get
                // their index in front (1_scaled_a.jpg), so equal file names stay apart.
                String prefix = result.size() == 0 ? "" : result.size() + "_";
                String thumbnailPath = PicSelectActivity.PICSELECT_TEMPFOLDER_PATH + "/" + prefix + "thumbnail_" + name;
                String imagePath = PicSelectActivity.PICSELECT_TEMPFOLDER_PATH + "/" + prefix + "scaled_" + name;
                try {
                    // The "im" channel uses AIbumImageUtils' thumbnail routine, and every other
                    // channel uses ImagePickerUtil with 100 passed as its third argument.
                    if (!StringUtil.emptyOrNull(getAlbumConfig().getBuChannel()) && getAlbumConfig().getBuChannel().equals("im")) {
                        imageInfo.thumbnailPath = AIbumImageUtils.createThumbnail(imageInfo.originImagePath, thumbnailPath);
                    } else {
                        imageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(imageInfo.originImagePath, thumbnailPath, 100);
                    }
                    imageInfo.imagePath = AIbumImageUtils.compressImageIfFailReturnOriginImage(imageInfo.originImagePath, imagePath, getAlbumConfig().getMaxReturnImageFileSize());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                imageInfo.creationDate = info.dateTakenTime;
                imageInfo.modificationDate = info.modifiedTime;
                imageInfo.originalFileName = info.displayName;
                imageInfo.localIdentifier = info.getLocalIdentifier();
                // Coordinates are read from the album file even when an edited file is returned.
                imageInfo.coordinate = AIbumImageUtils.getCoordinateFromExif(info.allPath);
                ImageGetMetadataUtil.ImageData data = ImageGetMetadataUtil.getImageMetadata(imageInfo.originImagePath);
                if (data != null) {
                    imageInfo.originalWidth = data.width;
                    imageInfo.originalHeight = data.height;
                }
                data = ImageGetMetadataUtil.getImageMetadata(imageInfo.imagePath);
                if (data != null) {
                    imageInfo.width = data.width;
                    imageInfo.height = data.height;
                }
                result.add(imageInfo);

            }
            LogUtil.e(TAG, "获取图片==获取缩略图完成" + result.size());
            // A single image with a cut config goes to cropping instead of being returned. The
            // progress view is removed first through the main-looper handler.
            if (getAlbumConfig().getCutConfig() != null && result.size() == 1) {
                mHandler.sendEmptyMessage(-1);
                if (result.size() > 0) {
                    ImagePickerImageInfo imagePickerImageInfo = result.get(0);
                    selectActivity.cropImageFromAlbum(imagePickerImageInfo);
                }
            } else {
                LogUtil.e(TAG, "获取图片==回调" + result.size());
                // The finished list crosses to the main thread as a WHAT_MSG_RESULT message, whose
                // handler returns it and closes the activity.
                Message message = new Message();
                message.what = WHAT_MSG_RESULT;
                message.obj = result;
                mHandler.sendMessage(message);
            }
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "获取图片==获取缩略图完成");
            LogUtil.e(TAG, "获取图片==获取缩略图完成" + throwable);
            throwable.printStackTrace();
            mHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
            try {
                thread.quit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Name recorded on selected images and shown to previews; when no album is chosen, the fixed
     * all-photos label is used.
     */
    String getCurrentSelectedAlbumName() {
        return mAlbumDisplayName == null ? "所有照片" : mAlbumDisplayName;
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
     * Bound to the main looper, so every branch runs on the UI thread even when background threads
     * send the message.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Removes progress, then hands the built list to the activity, which returns it
                // and closes.
                case WHAT_MSG_RESULT:
                    removeProcessView();
                    ArrayList<ImagePickerImageInfo> result = new ArrayList<>();
                    result = (ArrayList<ImagePickerImageInfo>) msg.obj;
                    selectActivity.imageSelectedCallbackAndClose(result);
                    break;
                case WHAT_MSG_START:
                    // The blocking progress view for result building is shown only while the
                    // fragment is attached.
                    if (getActivity() != null) {
                        showProcessView(false, "", false, false, false, "", null);
                    }
                    break;
                case WHAT_MSG_EXCEPTION:
                    removeProcessView();
                    break;
                case WHAT_MSG_INIT_PUP:
                    // Fills the album popup once both the popup and the album list exist.
                    if (albumsPopWindow != null && mAlbumInfos != null) {
                        albumsPopWindow.init(mAlbumInfos);
                    }
                    break;
                case WHAT_MSG_INT_LOADING:
                    showProcessView(true, "", true, true, true, "", null);
                    break;

                default:
                    removeProcessView();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Every result other than RESULT_OK, whatever its request code, cancels the selection and
     * finishes the activity. For 1111 (mask camera), the returned image-path becomes both camera
     * and original path with the current time as both dates, and an empty path cancels. For
     * request code 272, the extras choose between retaking, returning the given result (cancelling
     * when it is missing) and opening the editor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("Fragment onActivityResult", "resultCode==" + resultCode);
        LogUtil.e("Fragment onActivityResult", "requestCode==" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            LogUtil.e("Fragment onActivityResult", "RESULT_OK==");
            if (requestCode == 1111) {
                String filePath = data.getStringExtra("image-path");
                if (!StringUtil.emptyOrNull(filePath)) {
                    long currentTime = System.currentTimeMillis();
                    String fileName = AIbumImageUtils.getOriginalFileNameFromPath(filePath);
                    TakePhotoResultInfo takePhotoResultInfo = new TakePhotoResultInfo();
                    takePhotoResultInfo.setCameraImagePath(filePath);
                    takePhotoResultInfo.setOriginalImagePath(filePath);
                    takePhotoResultInfo.setCreationDate(currentTime);
                    takePhotoResultInfo.setModificationDate(currentTime);
                    takePhotoResultInfo.setOriginalFileName(fileName);
                    takePhotoResultInfo.setCoordinate(AIbumImageUtils.getCurrentLocationCoordinateInfo());
                    selectActivity.onNoFilterCameraCallbackAndClose(takePhotoResultInfo);
                } else {
                    selectActivity.imageSelectedCancel();
                    selectActivity.finish();
                }
            } else {
                if (requestCode == 272) {
                    boolean isReCamera = data.getBooleanExtra("isReCamera", false);
                    boolean isNext = data.getBooleanExtra("isNext", false);
                    boolean isEdit = data.getBooleanExtra("isEdit", false);
                    TakePhotoResultInfo completeTakePhotoResultInfo = (TakePhotoResultInfo) data.getSerializableExtra("Take_PhotoResultInfo_key");
                    if (isReCamera) {
                        startCamera();
                    } else if (isNext) {
                        if (completeTakePhotoResultInfo == null) {
                            selectActivity.imageSelectedCancel();
                            selectActivity.finish();
                        } else {
                            selectActivity.onNoFilterCameraCallbackAndClose(completeTakePhotoResultInfo);
                        }
                    } else if (isEdit) {
                        editImageFromCamera(completeTakePhotoResultInfo);
                    }
                }
            }
        } else {
            LogUtil.e("Fragment onActivityResult", "RESULT_CANCELED==");
            selectActivity.imageSelectedCancel();
            selectActivity.finish();
        }
    }

    /**
     * Removes progress first, and ignores a null result or one without a camera path. The checks
     * run in order and the first match wins: the activity's image-edit handling, a named filter
     * (returned at once), a cut config (crop), editing allowed with no pre-photo preview (editor),
     * the preview page when a preview config exists and the filter camera was used, and finally
     * compression on a background thread.
     */
    public void cameraCallBack(TakePhotoResultInfo takePhotoResultInfo, boolean isFilterCamera) {
        mHandler.sendEmptyMessage(-1);
        if (takePhotoResultInfo != null && !TextUtils.isEmpty(takePhotoResultInfo.getCameraImagePath())) {
            if (selectActivity.filterCameraForImagesEdit(takePhotoResultInfo)) {
                selectActivity.logAllSelected(takePhotoResultInfo);
                return;
            }
            if (!TextUtils.isEmpty(takePhotoResultInfo.getFilterName())) {
                selectActivity.onImageFilterSelected(takePhotoResultInfo);
                selectActivity.finish();
                return;
            }
            if (getAlbumConfig().getCutConfig() != null) {
                cropImageFromCamera(takePhotoResultInfo);
                return;
            }
            final boolean isShowPreTakePhotoPage = getAlbumConfig().getImageTakePreConfig() != null && isFilterCamera;
            if (getAlbumConfig().isCanEditImage() && !isShowPreTakePhotoPage) {
                editImageFromCamera(takePhotoResultInfo);
                return;
            }
            if (isShowPreTakePhotoPage) {
                gotoTakePhotoPreview(takePhotoResultInfo);
            } else {
                mHandler.sendEmptyMessage(WHAT_MSG_START);
                ThreadUtils.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        compressCameraImageAndCallback(takePhotoResultInfo);
                    }
                });
            }
        }
    }

    /**
     * Runs on a background thread. Force upload 0 builds the thumbnail, size-capped copy and
     * dimensions, then returns the single result on the UI thread. Force upload 1 builds the same
     * files and passes the compressed path to uploadImage. The temp names carry no index prefix,
     * since there is only one image.
     */
    private void compressCameraImageAndCallback(final TakePhotoResultInfo takePhotoResultInfo) {
        selectActivity.logAllSelected(takePhotoResultInfo);
        final ArrayList<ImagePickerImageInfo> resultPics = new ArrayList<>();
        ImagePickerImageInfo imageInfo = new ImagePickerImageInfo();
        imageInfo.isFromCamera = true;
        // The original path falls back to the camera path when the camera reported no separate
        // original.
        imageInfo.originImagePath = TextUtils.isEmpty(takePhotoResultInfo.getOriginalImagePath()) ? takePhotoResultInfo.getCameraImagePath() : takePhotoResultInfo.getOriginalImagePath();
        imageInfo.imagePath = takePhotoResultInfo.getCameraImagePath();
        imageInfo.selectOriginImage = originImageHooker.isChooseOriginImage();
        imageInfo.originalFileName = takePhotoResultInfo.getOriginalFileName();
        imageInfo.coordinate = takePhotoResultInfo.getCoordinate();
        imageInfo.creationDate = takePhotoResultInfo.getCreationDate();
        imageInfo.modificationDate = takePhotoResultInfo.getModificationDate();
        String name = AlbumGalleryHelper.getFileName(imageInfo.originImagePath);
        String thumbnailPath = PicSelectActivity.PICSELECT_TEMPFOLDER_PATH + File.separator + "thumbnail_" + name;
        String imagePath = PicSelectActivity.PICSELECT_TEMPFOLDER_PATH + File.separator + "scaled_" + name;
        if (getAlbumConfig().isForceUpload() == 0) {
            // 返回本地路径给用户
            try {
                imageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(imageInfo.originImagePath, thumbnailPath, 100);
                imageInfo.imagePath = AIbumImageUtils.compressImageIfFailReturnOriginImage(imageInfo.originImagePath, imagePath, getAlbumConfig().getMaxReturnImageFileSize());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            ImageGetMetadataUtil.ImageData data = ImageGetMetadataUtil.getImageMetadata(imageInfo.originImagePath);
            if (data != null) {
                imageInfo.originalWidth = data.width;
                imageInfo.originalHeight = data.height;
            }
            data = ImageGetMetadataUtil.getImageMetadata(imageInfo.imagePath);
            if (data != null) {
                imageInfo.width = data.width;
                imageInfo.height = data.height;
            }
            resultPics.add(imageInfo);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(-1);
                    selectActivity.imageSelectedCallbackAndClose(resultPics);
                }
            });
        } else if (getAlbumConfig().isForceUpload() == 1) {
            try {
                imageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(imageInfo.originImagePath, thumbnailPath, 100);
                imageInfo.imagePath = AIbumImageUtils.compressImageIfFailReturnOriginImage(imageInfo.originImagePath, imagePath, getAlbumConfig().getMaxReturnImageFileSize());
                imageInfo.isFromCamera = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }


            resultPics.add(imageInfo);
            mHandler.sendEmptyMessage(-1);
            ArrayList<String> images = new ArrayList<>();
            images.add(imageInfo.imagePath);
            uploadImage(images, getAlbumConfig().getBuChannel(), getAlbumConfig().isPublic(), getAlbumConfig().isNeedPicInfo());
        }
    }
    void uploadImage(ArrayList<String> imagepaths, String bizType, boolean isPublic, boolean needPicInfo) {
    }

    /**
     * Opens the cropper on the shot. An empty crop path cancels and finishes; cancelling the
     * cropper reopens the camera for another shot.
     */
    private void cropImageFromCamera(final TakePhotoResultInfo takePhotoResultInfo) {
        mHandler.sendEmptyMessage(-1);
        ImageEditorManager.getInstance().openCropImage(getActivity(), takePhotoResultInfo.getCameraImagePath(), true, getAlbumConfig(), new IImageEditor.OpenCropImageCallback() {
            @Override
            public void onImageEditorCallback(final String imagePath) {
                if (TextUtils.isEmpty(imagePath)) {
                    selectActivity.imageSelectedCancel();
                    selectActivity.finish();
                } else {
                    takePhotoResultInfo.setOriginalImagePath(imagePath);
                    takePhotoResultInfo.setCameraImagePath(imagePath);
                    selectActivity.onNoFilterCameraCallbackAndClose(takePhotoResultInfo);
                }
            }

            @Override
            public void onCancel() {
                startCamera();
            }
        });

    }

    /**
     * Fills the localized max-count format with getMaxCount(), e.g. a maximum of 9 puts 9 into the
     * tip.
     */
    public String getMaxTip() {
        String tipFormat = MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSpportMaxNumData());

        String tip = String.format(tipFormat, getAlbumConfig().getMaxCount());
        return tip;
    }

    /**
     * Opens the editor on the shot with the album's biz type, ext and source. The first returned
     * model's edit path is used, falling back to its original path. Empty or missing results
     * cancel and finish, while cancelling the editor leaves the activity open. Progress is removed
     * right after the editor is opened, not when it returns.
     */
    private void editImageFromCamera(final TakePhotoResultInfo takePhotoResultInfo) {
        if (takePhotoResultInfo == null) {
            return;
        }
        String cameraImagePath = takePhotoResultInfo.getCameraImagePath();

        ImageEditParams imageEditParams = new ImageEditParams();
        imageEditParams.originImagePath = cameraImagePath;
        imageEditParams.biztype = getAlbumConfig().getBuChannel();
        imageEditParams.ext = getAlbumConfig().getExt();
        imageEditParams.source = getAlbumConfig().getSource();

        ImageEditorManager.getInstance().openImageEditor(getActivity(), imageEditParams, true, new IImageEditor.OpenImageEditCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onResult(ArrayList<CTImageEditImageModel> result) {
                CTImageEditImageModel imageEditModel = null;
                if (result != null && result.size() != 0) {
                    imageEditModel = result.get(0);
                }
                if (imageEditModel != null) {
                    String editImagePath = imageEditModel.getEditImagePath();
                    String imageOrgPath = imageEditModel.getOrgImagePath();
                    editImagePath = TextUtils.isEmpty(editImagePath) ? imageOrgPath : editImagePath;
                    if (takePhotoResultInfo != null && StringUtil.isNotEmpty(editImagePath)) {
                        takePhotoResultInfo.setOriginalImagePath(editImagePath);
                        takePhotoResultInfo.setCameraImagePath(editImagePath);
                        selectActivity.onNoFilterCameraCallbackAndClose(takePhotoResultInfo);
                    } else {
                        selectActivity.imageSelectedCancel();
                        selectActivity.finish();
                    }
                } else {
                    selectActivity.imageSelectedCancel();
                    selectActivity.finish();
                }
            }
        });
        mHandler.sendEmptyMessage(-1);
    }

    /**
     * Removes progress and opens the pre-photo preview with the filter config and the edit flag.
     */
    private void gotoTakePhotoPreview(TakePhotoResultInfo takePhotoResultInfo) {
        mHandler.sendEmptyMessage(-1);
        TakePhotoPreviewManager.toTakePhotoPreviewWithRequestCode(this, getAlbumConfig().getFilterConfig(), takePhotoResultInfo,getAlbumConfig().isCanEditImage());
    }


    /**
     * Cell height depends on the screen width, so after a configuration change such as rotation
     * the adapter recalculates it and rebinds every cell.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gridAdapter != null) {
            gridAdapter.resetItemHeight();
            gridAdapter.notifyDataSetChanged();
        }
    }


    /**
     * callTime logs only on the first resume. The permission helper is told about every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        callTime();
        if(mPermissionsHelper != null) {
            mPermissionsHelper.onResume();
        }
    }

    /**
     * When detached, returns a new default AlbumConfig, so callers never get null, but changes
     * made to it are not kept.
     */
    public AlbumConfig getAlbumConfig() {
        if (getActivity() != null) {
            return ((PicSelectActivity) getActivity()).getAlbumConfig();
        } else {
            return new AlbumConfig();
        }
    }

    /**
     * Returns null when detached; callers check for it before use.
     */
    public PicSelectCreationTemplateSelectedView getCreationTemplateSelectedView() {
        if (getActivity() != null) {
            return ((PicSelectActivity) getActivity()).getCreationTemplateSelectedView();
        } else {
            return null;
        }
    }


    /**
     * When detached, returns an empty map so logging calls still have something to add to.
     */
    @Override
    public Map<String, Object> getLogBaseMap() {
        if (getActivity() != null) {
            return ((PicSelectActivity) getActivity()).getLogBaseMap();
        } else {
            return new HashMap<String, Object>();
        }
    }

    /**
     * With the camera cell shown, adapter position 5 maps to images index 4; with it hidden,
     * positions and indices match.
     */
    private int getRelPositionInPicPreView(int position) {
        // 预览界面不显示拍照item 需要 -1
        return isHideTakePhoto ? position : position - 1;
    }



    private void logSystemCameraPageCode() {
        Map<String, Object> map = getLogBaseMap();
        map.put("type", "system");
        CTMediaToolsLogApiProvider.logPageView("widget_img_take", map);
    }

    /**
     * Reads theme and view mode from the live config each time the title bar asks.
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
     * Loads the next page when scrolling stops with the adapter's last item visible; e.g. with 51
     * items, a last visible position of 50 triggers it. loadData's own guards drop the request
     * when one is pending or all pages are in.
     */
    private RecyclerView.OnScrollListener monScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                mLastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }

            LogUtil.e(TAG, "请求获取更多数据 mLastVisibleItemPosition==" + mLastVisibleItemPosition);
            LogUtil.e(TAG, "请求获取更多数据 gridAdapter==" + gridAdapter);
            if (gridAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && mLastVisibleItemPosition + 1 == gridAdapter.getItemCount()) {
                LogUtil.e(TAG, "请求获取更多数据");
                loadData(PAGE_INDEX, null);
            }
        }
    };

    /**
     * Page-view trace sent once from onCreate in picture mode.
     */
    private void callPV() {
        Map<String, Object> map = this.getLogBaseMap();
        map.put("mode", "picture");
        CTMediaToolsLogApiProvider.logTrace("o_bbz_imageselected_call_pv", map);
    }


    /**
     * Logs the seconds from onCreate to the first resume once, e.g. 1200 ms gives 1.2.
     */
    private void callTime() {
        if (!hasCallTime) {
            hasCallTime = true;
            if (callTimestamp > 0) {
                float time = (float) (System.currentTimeMillis() - callTimestamp) / 1000;
                Map<String, Object> map = this.getLogBaseMap();
                map.put("mode", "picture");
                CTMediaToolsLogApiProvider.logMetric("o_bbz_imageselected_call_time", time, map);
            }
        }
    }

    /**
     * 画册编辑：设置模板选中视图的数据和监听，返回是否支持画册编辑
     */
    public boolean initCreationTemplateSelectedViewConfig(final AlbumConfig.AlbumTheme albumTheme,
                                                          final CreationTemplateConfig creationTemplateConfig) {
        // Returns false, hiding the view, when there is no template config, and also returns false
        // when the host has no template view. Its next button refuses to continue below the
        // config's minimum count. Deleting a thumbnail rebinds the whole grid, since its cell
        // position is not tracked here, then refreshes the bottom controls and any open preview.
        // Tapping a thumbnail opens the preview at the loaded image with the same id, or at 0 when
        // none matches.
        PicSelectCreationTemplateSelectedView creationTemplateSelectedView = getCreationTemplateSelectedView();
        if (creationTemplateSelectedView == null) {
            return false;
        }
        if (creationTemplateConfig == null) {
            creationTemplateSelectedView.setVisibility(View.GONE);
            return false;
        }
        creationTemplateSelectedView.setVisibility(View.VISIBLE);
        //设置数据、监听
        creationTemplateSelectedView.initConfig(albumTheme, creationTemplateConfig, new PicSelectCreationTemplateSelectedView.CreationTemplateSelectedViewEventListener() {
            @Override
            public void onNextBtnClick() {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                if (getAlbumConfig().checkedImages.size() < creationTemplateConfig.getMinCount()) {
                    CTMediaToolsExternalApiProvider.showToast("至少选择" + creationTemplateConfig.getMinCount() + "张图片哦");
                } else {
                    clickNextAction();
                }
            }

            @Override
            public void onDeleteBtnClick(ImageInfo imageInfo) {
                getAlbumConfig().removeImage(imageInfo);
                gridAdapter.notifyDataSetChanged();
                //刷新底部
                reFreshSelectData(getAlbumConfig().checkedImages);
                //刷预览
                PicPreViewFragment previewFragment = getPreviewFragment();
                if (previewFragment != null) {
                    previewFragment.onRemoveCheckedImageItem(imageInfo);
                }
            }

            @Override
            public void onItemClick(ImageInfo imageInfo) {
                // 点击模板小图，跳转大图预览页
                if (getPreviewFragment() != null) {
                    return;
                }
                if (images.size() == 0) {
                    return;
                }
                int pos = 0;
                for (int i = 0; i < images.size(); i++) {
                    if (imageInfo.id == images.get(i).id) {
                        pos = i;
                        break;
                    }
                }
                if (pos < 0) {
                    pos = 0;
                }
                toPicPreViewFragment(pos, null);
            }
        });

        return true;
    }

    /**
     * Does nothing unless creation templates were enabled in initView and the host still supplies
     * the view.
     */
    public void refreshTemplateSelectedView(ArrayList<ImageInfo> imageInfos) {
        if (!mIsSupportCreationTemplate) {
            return;
        }
        PicSelectCreationTemplateSelectedView templateSelectedView = getCreationTemplateSelectedView();
        if (templateSelectedView == null) {
            return;
        }
        templateSelectedView.refreshDataList(imageInfos);
    }

    /**
     * Two-choice dialog. The primary button finishes the activity, and the other button gets no
     * listener here. A failure to show it is only printed.
     */
    private void showCreationTemplateBackDialog() {
        CtripUIDialogConfig uiDialogConfig = new CtripUIDialogConfig(CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL);
        uiDialogConfig.setCancelAble(true);
        uiDialogConfig.setTitle("都已经选好了，要放弃发布吗?");
        uiDialogConfig.setPrimaryBtnText("确认放弃");
        uiDialogConfig.setMinorBtn0Text("继续编辑");
        uiDialogConfig.setCancelAble(true);

        uiDialogConfig.setPrimaryBtnClickListener(new IBaseDialogInterface.IbuttonOnClickListener() {
            @Override
            public void onClick() {
                finishCurrentActivity();
            }
        });

        try {
            CtripUIDialog dialog = new CtripUIDialog(getActivity(), uiDialogConfig);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Number of images loaded so far, not the reported total in COUNT_NUM.
     */
    int getImageCount() {
        return images.size();
    }

    /**
     * Keeps the title-bar next button and the bottom next widget in the same clickable state.
     */
    private void setNextClickable(boolean value) {
        mTitleBar.setNextClickable(value);
        mOriginImageNextWidget.setWidgetClickable(getAlbumConfig().getAlbumTheme(), value);
    }

    /**
     * Keeps both next controls showing the same label and count.
     */
    private void setNextText(String value, int count) {
        mTitleBar.setNextText(value, count);
        mOriginImageNextWidget.setShowText(value, count);
    }


    /**
     * While a preview covers this fragment, its subtree is hidden from accessibility services.
     * Dark status-bar text is used only when the fragment is visible again and dark mode is off.
     */
    private void onSelfHiddenChanged(boolean hidden) {
        if (!hidden) {
            if (getView() != null) {
                getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        } else {
            if (getView() != null) {
                getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }

        boolean black = !hidden&&!CTMediaToolsExternalApiProvider.isDarkMode();
        PicSelectStatusBarManager.setStatusBarTextColorMode(selectActivity, black);
    }

    private int completeCount = 0;

    /**
     * Resets completeCount to zero.
     */
    public void clearCompleteCount() {
        completeCount = 0;
    }
}
