/*
 * Full-screen image and video browser page. onCreate takes the image list from
 * PhotoViewDetailDataManager by intent key, from the static initalImages slot, or from the
 * "images" extra. It then reads display flags from intent extras, inflates the layout, sets the
 * header offset and hands everything to GalleryView in a GalleryOption. The activity stays
 * registered on CtripEventBus until onDestroy, so other code can append pages, prepend pages or
 * close the browser through the nested event classes, and it posts LoadMoreGalleryEvent when the
 * gallery moves to another group. The close callback fires at most once, from finish or from
 * onDestroy.
 */
package ctrip.base.ui.gallery;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.ctrip.apm.uiwatch.UIWatchIgnore;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.utils.CtripNotchUtil;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.base.ui.gallery.util.GalleryUtil;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerEvent;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerSensorEvent;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

@UIWatchIgnore
public class PhotoViewDetailActivity extends CtripBaseActivity {

    /**
     * Page code returned by getPageCode and written as "pageid" in the log map, independent of the
     * requestPageId extra.
     */
    private static final String DEFAULT_PAGE_CODE = "platform_image_broswing";

    /**
     * Extra whose value keys the callback, the image list and the right custom image string held
     * in PhotoViewDetailDataManager; onDestroy removes all three entries under this key.
     */
    public static String INTENT_KEY = "intentKey";
    private String intentKey;

    private GalleryView mGalleryView;
    private ProgressBar mProgressBar;
    private String businessCode;
    public CTVideoPlayerModel.DescribeStyleEnum describeStyle;
    private Map logExtra;
    private String pageId;
    private String customPageId;
    private boolean mNeedHideShareBtn;

    // 从第几个开始显示
    private int position;
    private int currentListIndex;
    private boolean hideDownload;
    private boolean fromCRN;
    /**
     * Static hand-off slot for the image list, used only when no intent key is passed; initImages
     * takes it and sets it back to null, so a later launch does not reuse the same list.
     */
    public static ArrayList<ImageItem> initalImages;
    /**
     * Close callback looked up by intent key; callbackClose calls it at most once and then drops
     * the reference.
     */
    private PhotoViewDetailEvent callkback;
    /**
     * Guards callbackClose, which both finish and onDestroy invoke, so onClose runs only once per
     * page.
     */
    private boolean hasCallBackClose;

    /**
     * Decoded from a base64 string stored under the intent key; stays null when no string was
     * stored.
     */
    private Bitmap mRightCustomBitmap;
    private boolean hideIndexIndicator;
    private boolean hideQR;
    private boolean showPageControl;

    /**
     * Parsed from the "ShareDataList" extra; stays null when the extra is missing, parses to an
     * empty array or fails to parse.
     */
    private JSONArray shareDataListJSONArray = null;

    private boolean notTransparentPage;

    /**
     * When this id is set, onDestroy skips releasing the gallery view.
     */
    private String mVideoPlayerInstanceId;
    private CTVideoPlayerSensorEvent ctDebugSensorEvent;

    private ArrayList<ImageItem> allImageList = new ArrayList<>();
    /**
     * Copied into every video player model built by buildCTVideoPlayerModel.
     */
    private boolean isOffsetStatusBarInFullScreen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first because setWindowBackground and initView both depend on it.
        notTransparentPage = getIntent().getBooleanExtra("gallery_notTransparentPage", false);
        if (!notTransparentPage) setWindowBackground();
        CtripEventBus.register(this);
        isSlideSwitch = false;
        // Images and callback are loaded before the layout exists; initData later closes the page
        // if no images were found.
        initImages();
        registerSensorEventListener();
        position = getIntent().getIntExtra("position", 0);
        businessCode = getIntent().getStringExtra("businessCode");
        pageId = getIntent().getStringExtra("requestPageId");
        customPageId = getIntent().getStringExtra("customPageId");
        // Defaults to true, so the share button stays hidden unless the caller passes false.
        mNeedHideShareBtn = getIntent().getBooleanExtra("needHideShareBtn", true);
        hideDownload = getIntent().getBooleanExtra("gallery_hide_download", false);
        // Defaults to true and is copied onto every LoadMoreGalleryEvent this page posts.
        fromCRN = getIntent().getBooleanExtra("fromCRN", true);
        hideIndexIndicator = getIntent().getBooleanExtra("hideIndexIndicator", false);
        mVideoPlayerInstanceId = getIntent().getStringExtra("VideoPlayerInstanceId");
        describeStyle = (CTVideoPlayerModel.DescribeStyleEnum) getIntent().getSerializableExtra("gallery_describestyle");
        logExtra = (Map) getIntent().getSerializableExtra("gallery_logExtra");
        showPageControl = getIntent().getBooleanExtra("gallery_showPageControl", false);
        hideQR = getIntent().getBooleanExtra("gallery_hideQR", false);

        // The layout must be set before initView looks up views and before setSaftTop uses
        // mGalleryView.
        setContentView(R.layout.crn_activity_photo_view_detail);
        initView();

        setSaftTop();

        initData();
    }

    @Override
    public String getPageCode() {
        return DEFAULT_PAGE_CODE;
    }

    @Override
    public Map<String, Object> getPageCodeData() {
        return getLogBaseMap();
    }

    private void setWindowBackground() {
        try {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Picks the image source in priority order. With a non-empty intent key only the data manager
     * is consulted, and allImageList keeps its empty list if the stored data is not an ArrayList.
     * Without a key the static initalImages slot wins over the "images" extra, which may leave
     * allImageList null.
     */
    private void initImages() {
        intentKey = getIntent().getStringExtra(INTENT_KEY);
        if (!TextUtils.isEmpty(intentKey)) {
            callkback = PhotoViewDetailDataManager.getCallback(intentKey);
            Object imageList = PhotoViewDetailDataManager.getData(intentKey);
            if (imageList != null && imageList instanceof ArrayList) {
                allImageList = (ArrayList<ImageItem>) PhotoViewDetailDataManager.getData(intentKey);
            }
        } else {
            if (initalImages != null) {
                allImageList = initalImages;
                initalImages = null;
            } else {
                allImageList = getIntent().getParcelableArrayListExtra("images");
            }
        }
    }

    /**
     * Requests landscape only for SCREEN_ORIENTATION_LANDSCAPE; any other value forces portrait.
     * Does nothing until mGalleryView has been found.
     */
    private void changeOrientationViewStyle(int orientation) {
        if (mGalleryView != null) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mGalleryView.onOrientationChanged(true);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mGalleryView.onOrientationChanged(false);
            }
        }
    }

    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.gallery_progressbar);
        mGalleryView = (GalleryView) findViewById(R.id.hotel_gallery_view);
        if (notTransparentPage) {
            // Non-transparent pages ask the gallery to skip its entry animation.
            mGalleryView.setNoAnimaFroActivity();
        }
        mGalleryView.setOnLoadMoreListener(new GroupChangeListener() {

            @Override
            public void onScrollToNextGroup(int listIndex, ImageItem item, int count) {
                currentListIndex = listIndex;
                LoadMoreGalleryEvent event = new LoadMoreGalleryEvent();
                event.imageItem = item;
                event.listIndex = listIndex;
                event.fromCRN = fromCRN;
                CtripEventBus.post(event);
                // Ungrouped items (groupCount 0) show their list position over the whole cell
                // count; grouped items show their in-group id over the group size. Example: an
                // item with groupCount 5 and itemIdInGroup 2 passes index 2 and max 5, whatever
                // listIndex is.
                int maxIndex = item.groupCount == 0 ? mGalleryView.getRelCellCount() : item.groupCount;
                int index = item.groupCount == 0 ? listIndex : item.itemIdInGroup;
                mGalleryView.setViewText(index, maxIndex, item.name, item.description);
            }

            @Override
            public void onCloseGallery(int index, ImageItem item) {
                // finish also fires the close callback through callbackClose.
                PhotoViewDetailActivity.this.finish();
                currentListIndex = 0;
            }
        });
    }

    private void initData() {
        // A null or empty list, or a negative start position, closes the page at once, before
        // share data is parsed or video models are built.
        if (allImageList == null || allImageList.size() == 0 || position < 0) {
            this.finish();
            return;
        }

        // Runs before the option is built, so shareDataListJSONArray and mRightCustomBitmap are
        // already set when the runnable reads them.
        initShareData();

        // Each video item gets a player model built from its params and wired to this page's
        // close, rotation and click handlers.
        for (ImageItem imageItem : allImageList) {
            if (imageItem.videoPlayerModelParams != null) {
                imageItem.videoPlayerModel = buildCTVideoPlayerModel(imageItem.videoPlayerModelParams);
            }
        }

        // Even with zero delay the option is applied in a message posted to the view, so it runs
        // after onCreate returns.
        long delay = 0;
        mGalleryView.postDelayed(new Runnable() {
            @Override
            public void run() {
                GalleryView.GalleryOption option = new GalleryView.GalleryOption();
                option.arrayList = allImageList;
                option.thumbView = null;
                option.position = position;
                option.buName = businessCode;
                option.isShowLeftBackButton = true;
                option.needHideShareBtn = mNeedHideShareBtn;
                option.needHideTopDowloadBtn = hideDownload;
                option.rightCustomBitmap = mRightCustomBitmap;
                option.shareDataListJSONArray = shareDataListJSONArray;
                option.hideIndexIndicator = hideIndexIndicator;
                option.describeStyle = describeStyle;
                option.logExtra = logExtra;
                option.showPageControl = showPageControl;
                option.hideQR = hideQR;

                option.listener = new GalleryView.GalleryClickListener() {
                    @Override
                    public void onCalleryClick() {
                        // A tap closes the page only while the pager is visible, and closes it
                        // without animation.
                        if (mGalleryView.isViewPagerVisiableNew()) {
                            if (mGalleryView.isViewPagerVisiableNew()) mGalleryView.finishPageViewWithNoAnim();
                            PhotoViewDetailActivity.this.finish();
                            mGalleryView.finishPageViewWithNoAnim();
                        }
                    }
                };

                option.descriptionClickListener = new Gallery.OnDescriptionClickListener() {

                    @Override
                    public void onDescriptionClick(GalleryCallbackModel model) {
                        if (model != null) {
                            GalleryUtil.sendGalleryDetailClickMsg("ct_image_browser_description_text_click", model.currentIndex, model.imageItem, pageId);
                        }
                    }
                };

                option.rightCustomClickListener = new Gallery.OnRightCustomClickListener() {

                    @Override
                    public void OnClickListener(GalleryCallbackModel model) {
                        if (model != null) {
                            GalleryUtil.sendGalleryDetailClickMsg("ct_image_browser_right_custom_button_click", model.currentIndex, model.imageItem, pageId);
                        }
                    }
                };
                mGalleryView.initData(option);

                // The gallery is shown and the progress bar hidden only after the option has been
                // applied.
                mGalleryView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        }, delay);
    }

    private void initShareData() {
        try {
            String shareStrList = getIntent().getStringExtra("ShareDataList");
            if (shareStrList != null) {
                shareDataListJSONArray = new JSONArray(shareStrList);
                if (shareDataListJSONArray.length() == 0) {
                    shareDataListJSONArray = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            shareDataListJSONArray = null;
        }

        // The right custom image string is removed from the manager right after it is read,
        // whether or not it decoded to a bitmap.
        String rightCustomImageArrayStringItem = PhotoViewDetailDataManager.getImageArrayStringItem(intentKey);
        if (!TextUtils.isEmpty(rightCustomImageArrayStringItem)) {
            mRightCustomBitmap = GalleryUtil.base64ToBitmap(rightCustomImageArrayStringItem);
        }
        PhotoViewDetailDataManager.removeImageArrayStringItem(intentKey);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshImageItems(final RefreshImageItemsEvent event) {
        // Null or empty lists are ignored.
        if (event.photoList == null || event.photoList.isEmpty()) return;
        // Applied 10 ms later through the gallery view rather than inside the event handler;
        // returnRightData receives the new items.
        mGalleryView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGalleryView.returnRightData(event.photoList);
            }
        }, 10);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertFrontImageItems(final InsertFrontPhotoEvent event) {
        // Same checks and delay as onRefreshImageItems, but the items go to returnLeftData.
        if (event.photoList == null || event.photoList.isEmpty()) return;
        mGalleryView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGalleryView.returnLeftData(event.photoList);
            }
        }, 10);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClosePhotoBrowserEvent(CloseEvent event) {
        // Gives other code the same animated close that the back key uses.
        mGalleryView.closeCurrentViewAnimal();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is paused when the page leaves the screen and resumed in onRestart.
        if (mGalleryView != null) mGalleryView.switchToBackgroundPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mGalleryView != null) mGalleryView.switchToForegroundPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish with zero resources so the page closes without a transition
        // animation.
        overridePendingTransition(0, 0);
        callbackClose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CtripEventBus.unregister(this);
        // The gallery is released only when no external player instance id was passed in.
        if (TextUtils.isEmpty(mVideoPlayerInstanceId) && mGalleryView != null) mGalleryView.release();
        unregisterSensorEventListener();
        PhotoViewDetailDataManager.removeData(intentKey);
        PhotoViewDetailDataManager.removeCallback(intentKey);
        PhotoViewDetailDataManager.removeImageArrayStringItem(intentKey);
        // Called again here in case the page was destroyed without finish; the flag keeps it to
        // one onClose.
        callbackClose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is handled, and it is always consumed: either
        // the gallery's own back handling takes it or the current view closes with animation.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mGalleryView.onBackPressd()) return true;
            mGalleryView.closeCurrentViewAnimal();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @ProguardKeep
    public static class LoadMoreGalleryEvent {
        public int listIndex;
        public ImageItem imageItem;
        public boolean fromCRN;
    }

    @ProguardKeep
    public static class RefreshImageItemsEvent {
        public List<ImageItem> photoList;
    }

    @ProguardKeep
    public static class InsertFrontPhotoEvent {
        public List<ImageItem> photoList;
    }

    @ProguardKeep
    public static class CloseEvent {
    }

    /**
     * Builds a model embedded in full screen that shows the operation menu on first display. Its
     * callbacks route back here: the back button closes the current view, the rotation buttons go
     * through changeOrientationViewStyle, and both the function button and the top-right button
     * log a click with the gallery's current index and item.
     */
    public CTVideoPlayerModel buildCTVideoPlayerModel(final CTVideoPlayerPagerParams params) {
        CTVideoPlayerModel.Builder builder = CTVideoPlayerPagerParams.buildBuilder(params);
        builder.setIsFullScreenEmbed(true);
        builder.setIsShowOperationMenuFirstIn(true);
        builder.setIsOffsetStatusBarInFullScreen(isOffsetStatusBarInFullScreen);
        CTVideoPlayerEvent ctVideoPlayerEvent = new CTVideoPlayerEvent() {
            @Override
            public void onEmbedWindowBackBtnClick() {
                super.onEmbedWindowBackBtnClick();
                mGalleryView.closeCurrentViewAnimal();
            }

            @Override
            public void onClickToHorizontalScreen() {
                super.onClickToHorizontalScreen();
                changeOrientationViewStyle(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onClickToVerticalScreen() {
                super.onClickToVerticalScreen();
                changeOrientationViewStyle(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public void onFunctionButtonClick() {
                super.onFunctionButtonClick();
                // The function button opens entrySchemaUrl only when it is non-empty, but the
                // click is logged either way.
                if (params != null && !TextUtils.isEmpty(params.entrySchemaUrl)) {
                    ComponentApiProvideUtil.openUri(PhotoViewDetailActivity.this, params.entrySchemaUrl);
                }
                GalleryUtil.sendGalleryDetailClickMsg("onFuncButtonClickCallback",
                        mGalleryView.getCurrentIndex(), mGalleryView.getCurrentImageItem(), pageId);
            }

            @Override
            public void onTopRightCustomBtnClick() {
                super.onTopRightCustomBtnClick();
                GalleryUtil.sendGalleryDetailClickMsg("ct_image_browser_right_custom_button_click",
                        mGalleryView.getCurrentIndex(), mGalleryView.getCurrentImageItem(), pageId);
            }
        };
        builder.setCtVideoPlayerEvent(ctVideoPlayerEvent);
        return builder.build();
    }

    /**
     * Re-registering first drops any existing listener. In privacy restricted mode no listener is
     * created, so the device sensor never rotates the page.
     */
    public void registerSensorEventListener() {
        if (ctDebugSensorEvent != null) {
            unregisterSensorEventListener();
        }
        if (ComponentApiProvideUtil.isPrivacyRestrictedMode()) {
            return;
        }
        ctDebugSensorEvent = new CTVideoPlayerSensorEvent();
        ctDebugSensorEvent.registerSensorEventListener(this);
        ctDebugSensorEvent.setScreenOrientationListener(new CTVideoPlayerSensorEvent.ScreenOrientationListener() {
            @Override
            public void onPortrait() {
                // Sensor readings change orientation only while the system auto-rotate setting is
                // on.
                if (isOpenSystemRotation()) {
                    changeOrientationViewStyle(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            @Override
            public void onHorizontal() {
                if (isOpenSystemRotation()) {
                    changeOrientationViewStyle(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }

    public void unregisterSensorEventListener() {
        if (ctDebugSensorEvent != null) {
            ctDebugSensorEvent.unregisterSensorEventListener();
            ctDebugSensorEvent = null;
        }
    }

    /**
     * True only when ACCELEROMETER_ROTATION reads 1; a missing setting is printed and treated as
     * off.
     */
    private boolean isOpenSystemRotation() {
        boolean flag = false;
        try {
            if (android.provider.Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                flag = true;
            }
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return flag;
    }

    private void callbackClose() {
        if (!hasCallBackClose) {
            hasCallBackClose = true;
            // When no callback was stored the flag is still set, so no close message is logged
            // later either.
            if (callkback != null) {
                callkback.onClose();
                GalleryUtil.sendGalleryDetailCloseEventMsg("ct_image_browser_close", pageId);
                callkback = null;
            }
        }
    }

    /**
     * Forces full screen; on Android P and later also lets content extend into the short-edge
     * display cutout. Failures there are ignored.
     */
    private void setSaftTop() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            } catch (Exception e) {

            }
        }
        // A cached cutout inset gives a header offset of inset plus 10 dp; for example an 80 px
        // inset at 3x density (10 dp = 30 px) gives 110 px. Otherwise the status bar height minus
        // 5 dp is used until a notch check returns a positive inset.
        if (Gallery.safeInsetTop != null) {
            mGalleryView.setHeadOffsetHeight(Gallery.safeInsetTop + DeviceUtil.getPixelFromDip(10));
        } else {
            mGalleryView.setHeadOffsetHeight(DeviceUtil.getStatusBarHeight(this) - DeviceUtil.getPixelFromDip(5));
            CtripNotchUtil.checkNotchScreen(this, new CtripNotchUtil.NotchScreenCheckListener() {
                @Override
                public void onNotchScreenCheckResult(CtripNotchUtil.NotchScreenCheckResult result) {
                    // A null result or a zero inset keeps the status-bar offset; a positive inset
                    // is cached in Gallery.safeInsetTop so later pages skip the check.
                    int safeInsetTop = result != null ? result.getSafeInsetTop() : 0;
                    if (safeInsetTop > 0) {
                        Gallery.safeInsetTop = safeInsetTop;
                        mGalleryView.setHeadOffsetHeight(Gallery.safeInsetTop + DeviceUtil.getPixelFromDip(10));
                    }
                }

                @Override
                public void onNotchScreenCheckException(CtripNotchUtil.NotchScreenCheckException exception) {

                }

                @Override
                public void onNotchScreenNotExist() {

                }
            });
        }
    }

    /**
     * Base log fields returned from getPageCodeData; biztype may be null when no businessCode
     * extra was passed.
     */
    private Map<String, Object> getLogBaseMap() {
        Map<String, Object> logMap = new HashMap<>();
        logMap.put("biztype", businessCode);
        logMap.put("pageid", DEFAULT_PAGE_CODE);
        logMap.put("mode", "page");
        return logMap;
    }
}
