/*
 * Runs a custom camera screen: a GLSurfaceView preview driven by CameraDisplayDoubleInput, with
 * filters picked from a strip or by swiping, flash cycling, front/back switching, an aspect-ratio
 * toggle, optional overlay masks and an album shortcut. A shutter tap asks the display to save an
 * image. Messages 10001 (pixels) and 10002 (original path) arrive on mHandler, which is handed to
 * the display. Message 10001 writes a JPEG, then MSG_SAVED_IMG builds a TakePhotoResultInfo and
 * either opens a preview page or answers the callback cached under intentId and sets the activity
 * result, then finishes. Accelerometer events rotate the header icons, and the chosen filter index
 * and strength persist in SharedPreferences.
 */
package ctrip.business.pic.album.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ctrip.apm.uiwatch.UIWatchIgnore;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.ctmediatools.R;
import ctrip.base.ui.imageeditor.filter.FilterModel;
import ctrip.base.ui.imageeditor.filter.FilterModelUtils;
import ctrip.base.ui.imageeditor.filter.STLicenseUtils;
import ctrip.base.ui.mediatools.base.CTMediaToolsBaseActivity;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.base.ui.mediatools.styleimpl.resource.type.FlashType;
import ctrip.base.ui.mediatools.styleimpl.resource.type.RatioType;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsDrawableUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtilV2;
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.business.imageloader.listener.DrawableInfoListener;
import ctrip.business.imageloader.view.CtripImageInfo;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.CameraStartManager;
import ctrip.business.pic.album.camera.CameraPhotoUtil;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.core.CameraFilterCallback;
import ctrip.business.pic.album.filter.Accelerometer;
import ctrip.business.pic.album.filter.CameraDisplayDoubleInput;
import ctrip.business.pic.album.filter.CameraProxy;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.TakePhotoResultInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.pic.album.ui.adapter.FilterItemAdapter;
import ctrip.business.pic.album.utils.AIbumImageUtils;
import ctrip.business.pic.album.utils.CameraAnimaUtil;
import ctrip.business.pic.album.utils.PicCompPermissionsUtil;
import ctrip.business.pic.album.utils.SavePhotoToSystemAlbum;
import ctrip.business.pic.album.utils.SpaceItemDecoration;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义相机Activity
 */
@UIWatchIgnore
public class CameraFilterActivity extends CTMediaToolsBaseActivity implements View.OnClickListener, SensorEventListener {

    private static final String TAG = "CameraFilterActivity";

    /**
     * Intent extra key under which the TakePhotoResultInfo is returned together with RESULT_OK.
     */
    public static final String TAKE_PHOTO_RESULT_INFO_KEY = "Take_PhotoResultInfo_key";
    /**
     * Message code mHandler treats as image ready: it packs the result and finishes the screen. It
     * is sent after a capture is written and also after an album pick.
     */
    public static final int MSG_SAVED_IMG = 2;

    /**
     * Set to this in onCreate; used for setResult and for resource lookups in showFilter.
     */
    private Activity mContext;

    private Paint mPaint = new Paint();
    private SurfaceView surfaceView;
    private FrameLayout camera_preview_layout;
    /**
     * Background thread started in onCreate whose looper backs workHanler; onDestroy quits it so
     * the thread ends with the screen.
     */
    private HandlerThread handlerThread;
    private Handler workHanler;

    private Accelerometer mAccelerometer = null;
    private GLSurfaceView glSurfaceView;
    private FilterItemAdapter mFilterAdapter = null;
    private RecyclerView mFilterRecycleView;
    private ImageView camera_filter_flash;
    private ImageView camera_filter_change;
    private ImageView camera_filter_ratio;
    private View camera_filter_header;
    private View camera_filter_camera;
    private View cameraIconView;

    private CameraFocusImageView camera_filter_focus_view;
    private View camera_select_pic_btn;
    private View camera_filter_back;

    private IconFontView camera_filter_close;
    private TextView camera_filter_toast_name;
    private LinearLayout camera_filter_show;
    private LinearLayout camera_filter_strength;
    private SeekBar camera_filter_strength_sb;
    private TextView camera_filter_strength_text;

    private List<FilterModel> mFilterList = null;

    /**
     * Cache of the display's flash mode; it is read back from mCameraDisplay before each use
     * rather than tracked on its own.
     */
    private CameraProxy.FlashMode mFlashMode;

    //当前滤镜的位置
    private int mCurrentFilterIndex = -1;

    /**
     * Created in initCameraDisplay during initView. onResume, onStop and onDestroy forward to it,
     * and its handler receives the capture messages.
     */
    private CameraDisplayDoubleInput mCameraDisplay;

    private AlbumFilterConfig mFlterConfig;
    private AlbumConfig imageSelectedConfigs;


    /**
     * True while the filter strip is open; showFilter sets it and closeFilter clears it.
     */
    private boolean isFilterShow = false;
    /**
     * Last non-zero list item tapped, so a repeat tap on it can toggle the strength bar. -1 means
     * none yet; initFilterView seeds it from the saved index.
     */
    private int itemLastPosition = -1;
    /**
     * Parity counter for the strength-bar toggle in the item click listener; item 0 resets it to
     * 0.
     */
    private int itemClickCount = 1;
    /**
     * Filter strength in SeekBar units, default 100, replaced from preferences in initView. The
     * display gets it divided by 100, e.g. 75 becomes 0.75f.
     */
    private int strengthProcess = 100;

    private static final int ST_LICENSE_SUCCESS = 3;
    private static final int ST_LICENSE_FAIL = 4;

    /**
     * Name of the preferences file holding the last filter index and strength under the two keys
     * below.
     */
    private static final String KEY_FILTER_SAVE = "KEY_FILTER_SAVE";
    private static final String KEY_FILTER_LAST_POSITION = "KEY_FILTER_LAST_POSITION";
    private static final String KEY_FILTER_LAST_PROCESS = "KEY_FILTER_LAST_PROCESS";

    private String biztype;
    private String source;
    private String ext;
    private String intentId;
    private MaskResizableImageView maskImaegView;
    /**
     * Created only when the config carries a CRN mask URL; otherwise it stays null.
     */
    private CameraCustomMaskHelper mCustomMaskHelper;

    /**
     * Returns the saved filter index, or 0 when none is stored. initFilterView resets a value at
     * or past the list end to 0 before using it.
     */
    private int loadFilterPosition() {
        LogUtil.d("wangxiaoyu,读取");
        SharedPreferences sharedPreferences = getSharedPreferences(KEY_FILTER_SAVE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_FILTER_LAST_POSITION, 0);

    }

    //保存滤镜的位置;
    private void saveFilterPosition(int position) {
        // Runs on every filter selection, so the last filter shown is restored next time. commit()
        // writes synchronously on the calling thread.
        LogUtil.d("wangxiaoyu,保存");

        SharedPreferences sharedPreferences = getSharedPreferences(KEY_FILTER_SAVE, Context.MODE_PRIVATE);
        // 使用SharedPreferences.Editor对象修改配置文件
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_FILTER_LAST_POSITION, position);
        editor.commit();
    }

    //加载滤镜的浓度
    private int loadFilterStrength() {
        // Defaults to full strength 100 when no value has been saved.
        LogUtil.d("wangxiaoyu,读取");

        SharedPreferences sharedPreferences = getSharedPreferences(KEY_FILTER_SAVE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_FILTER_LAST_PROCESS, 100);
    }


    /**
     * Called only when the user releases the SeekBar, so the drag itself writes nothing and only
     * the final value is kept.
     */
    private void saveFilterStrength(int process) {

        LogUtil.d("wangxiaoyu,保存滤镜进度");

        SharedPreferences sharedPreferences = getSharedPreferences(KEY_FILTER_SAVE, Context.MODE_PRIVATE);
        // 使用SharedPreferences.Editor对象修改配置文件
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_FILTER_LAST_PROCESS, process);

        editor.commit();
    }

    @Override
    public Map<String, Object> getPageCodeData() {
        // Page data is the same biztype/source/ext map used for trace logging.
        return getLogBaseMap();
    }

    /**
     * Builds a new map on each call, so callers can add keys such as size or filtername without
     * affecting one another. Values are null when no config arrived with the intent.
     */
    public Map<String, Object> getLogBaseMap() {
        Map<String, Object> logMap = new HashMap<>();
        logMap.put("biztype", biztype);
        logMap.put("source", source);
        logMap.put("ext", ext);
        return logMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isSlideSwitch = false;

        // The thread must be started before getLooper(), which blocks until the looper exists.
        handlerThread = new HandlerThread("ST_LICENSE");
        handlerThread.start();
        workHanler = new Handler(handlerThread.getLooper());
        workHanler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        mContext = this;

        // The layout must be set before initView, which binds every view with findViewById.
        setContentView(R.layout.common_pic_select_camera);

        // Order matters. initIntentData fills mFlterConfig, showFilter and isOriginImage, which
        // initView and initCameraDisplay read. initView creates camera_filter_header, the SeekBar,
        // surfaceView and mFilterAdapter, which initTopMenuHeight and initEvents use.
        initIntentData();
        initView();
        initTopMenuHeight();
        initEvents();

        // Registers the accelerometer listener at the normal rate through the privacy hook;
        // onResume registers again at the game rate.
        registerSensorListener();


        //看申请权限的结果
        if (savedInstanceState != null
                || !PicCompPermissionsUtil.checkHasPermissions(CTMediaToolsPermissionsUtilV2.getOpenCameraPermissions())) {
            // A non-null bundle means the activity is being recreated (onSaveInstanceState always
            // writes one), and a missing camera permission also ends the screen here instead of
            // showing a preview.
            finish();
        }
    }

    @Override
    public String getPageCode() {
        return "widget_img_take";
    }

    @Override
    protected Boolean isLightBars() {
        return false;
    }

    @Override
    protected boolean navigationBarTransparent() {
        return true;
    }

    @Override
    public boolean needDefaultKeyDown() {
        return true;
    }

    private void initIntentData() {
        // Without this extra, every config-derived field keeps its default: showFilter and
        // isOriginImage false, no ratio toggle, no masks and no album button.
        mFlterConfig = (AlbumFilterConfig) getIntent().getSerializableExtra("mFlterConfig");
        intentId = getIntent().getStringExtra("intent_id_key");
        if (mFlterConfig != null) {
            biztype = mFlterConfig.getBizType();
            source = mFlterConfig.getSource();
            ext = mFlterConfig.getExt();
            // Filters are offered only when the config asks for them, the ST license check passes
            // and the external provider reports the filter feature; all three must hold.
            showFilter = mFlterConfig.isShowFilter() && STLicenseUtils.checkLicense(this) && CTMediaToolsExternalApiProvider.hasSTFilterFeature();
            isOriginImage = mFlterConfig.isReturnOriginImage();
            imageSelectedConfigs = mFlterConfig.getImageSelectedConfigs();
        }

        // 海外不需要原图,不需要滤镜
        if (CTMediaToolsExternalApiProvider.isInternationalSDK()) {
            // The international SDK overrides the config: filters and the original image are
            // always off there.
            showFilter = false;
            isOriginImage = false;
        }
    }

    /**
     * Lazily gets the SensorManager and the accelerometer. getDefaultSensor goes through the
     * privacy hook and may return null, and in that case no listener is registered here.
     */
    private void registerSensorListener() {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        }
        if (mSensorManager != null) {
            if (mRotation == null) {
                mRotation = CameraFilterActivity$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_hardware_SensorManagerHook_getDefaultSensor(mSensorManager, Sensor.TYPE_ACCELEROMETER);
            }
        }
        if (mRotation != null) {
            // SENSOR_DELAY_NORMAL is used here; onResume later registers at SENSOR_DELAY_GAME.
            CameraFilterActivity$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_hardware_SensorManagerHook_registerListener(mSensorManager, CameraFilterActivity.this, mRotation, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    /**
     * Unregisters this listener from every sensor it was registered for.
     */
    private void unregisterSensorListener() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(CameraFilterActivity.this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writing any key makes the bundle non-null on recreation, which makes onCreate finish the
        // new instance.
        outState.putBoolean("process_killed", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAccelerometer is created in initView, so it exists by the time onResume runs.
        mAccelerometer.start();
        if (mSensorManager != null) {
            // Re-registers at the faster game rate after onStop unregistered the listener; the
            // privacy hook can still deny this registration.
            CameraFilterActivity$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_hardware_SensorManagerHook_registerListener(mSensorManager, this, mRotation, SensorManager.SENSOR_DELAY_GAME);
        }
        // The display resumes first, then original-image display is switched off so the filtered
        // preview shows.
        mCameraDisplay.onResume();
        mCameraDisplay.setShowOriginal(false);
        // Reads the flash mode back from the display so the icon and its spoken label match it
        // after resuming.
        refreshFlashModeShowView();
        mIsPaused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        mIsPaused = true;
        mAccelerometer.stop();
        mCameraDisplay.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The display is torn down before the sensor listener goes away and the worker thread is
        // quit.
        mCameraDisplay.onDestroy();
        unregisterSensorListener();
        // quit() drops any work still queued on the worker looper.
        handlerThread.quit();
        //从缓存清除
        CameraStartManager.removeCallbackByIntentId(intentId);
    }

    /**
     * Used as the top margin of the 3:4 preview in changePreviewLayoutSize.
     */
    private int showMenuTopheight;

    /**
     * Binds views and listeners, loads the saved strength, and builds the filter list and adapter.
     * initFilterRatioBtnView must run before initCameraDisplay because the initial preview size is
     * taken from currentFilterRatio. initFilterView runs after the display exists because it may
     * apply a filter to it.
     */
    private void initView() {

        camera_filter_footer = (LinearLayout) findViewById(R.id.camera_filter_footer);

        camera_filter_strength = (LinearLayout) findViewById(R.id.camera_filter_strength);
        camera_filter_strength_text = (TextView) findViewById(R.id.camera_filter_strength_text);
        camera_filter_strength_sb = (SeekBar) findViewById(R.id.camera_filter_strength_sb);
        // Loaded before initCameraDisplay, which passes strengthProcess to the display as a
        // fraction.
        strengthProcess = loadFilterStrength();
        camera_filter_strength_sb.setProgress(strengthProcess);
        camera_filter_strength_text.setText("" + strengthProcess);

        // The number is shown only while the SeekBar is being dragged; see onStartTrackingTouch
        // and onStopTrackingTouch.
        camera_filter_strength_text.setVisibility(View.INVISIBLE);

        camera_filter_focus_view = (CameraFocusImageView) findViewById(R.id.camera_filter_focus_view);
        camera_filter_toast_name = (TextView) findViewById(R.id.camera_filter_toast_name);


        camera_filter_back = findViewById(R.id.camera_filter_back);
        CTMediaToolsAccessibilityUtil.setViewContentDescription(camera_filter_back, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCloseTextData()));
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(camera_filter_back);

        camera_filter_flash = (ImageView) findViewById(R.id.camera_filter_flash);
        camera_filter_change = (ImageView) findViewById(R.id.camera_filter_change);

        camera_filter_ratio = (ImageView) findViewById(R.id.camera_filter_ratio);
        camera_filter_flash_btn = findViewById(R.id.camera_filter_flash_btn);
        camera_filter_ratio_btn = findViewById(R.id.camera_filter_ratio_btn);
        camera_filter_change_btn = findViewById(R.id.camera_filter_change_btn);
        // This initial description for the flash button is replaced by refreshFlashModeShowView
        // once the flash mode is known.
        CTMediaToolsAccessibilityUtil.setViewContentDescription(camera_filter_flash_btn, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCloseTextData()));
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(camera_filter_flash_btn);
        CTMediaToolsAccessibilityUtil.setViewContentDescription(camera_filter_ratio_btn, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCloseTextData()));
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(camera_filter_ratio_btn);
        CTMediaToolsAccessibilityUtil.setViewContentDescription(camera_filter_change_btn, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getSwitchToFrontCameraTextData()));
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(camera_filter_change_btn);

        camera_filter_camera = findViewById(R.id.camera_filter_camera);
        camera_filter_close = (IconFontView) findViewById(R.id.camera_filter_close);
        camera_select_pic_btn = findViewById(R.id.camera_select_pic_btn);
        camera_filter_show = (LinearLayout) findViewById(R.id.camera_filter_show);

        cameraIconView = findViewById(R.id.camera_filter_camera_icon);
        cameraIconView.setBackground(CTMediaToolsDrawableUtil.createOvalDrawable(Color.WHITE));
        findViewById(R.id.camera_filter_camera_outer).setBackground(CTMediaToolsDrawableUtil.createOvalDrawableWithStroke(0,
                CTMediaToolsUtil.getColorByColorStr("#80FFFFFF"), DeviceUtil.getPixelFromDip(10.0F)));

        ((ImageView) findViewById(R.id.camera_filter_close_icon)).setImageResource(MediaToolsResourceManager.getInstance().getWhiteCloseIconResId(this));
        camera_filter_flash.setImageResource(MediaToolsResourceManager.getInstance().getCameraFlashIconResId(this, FlashType.CLOSE));
        camera_filter_change.setImageResource(MediaToolsResourceManager.getInstance().getCameraPositionChangeIconResId(this));

        CTMediaToolsAccessibilityUtil.setViewContentDescription(camera_filter_camera, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getTakePhotoTextData()));
        CTMediaToolsAccessibilityUtil.setViewAccessibilityButton(camera_filter_camera);
        camera_filter_back.setOnClickListener(this);

        camera_filter_flash_btn.setOnClickListener(this);
        camera_filter_change_btn.setOnClickListener(this);

        camera_filter_close.setOnClickListener(this);
        camera_select_pic_btn.setOnClickListener(this);
        camera_filter_show.setOnClickListener(this);
        cameraIconView.setOnClickListener(this);
        camera_filter_camera.setOnClickListener(this);

        // Uses the application context; onResume starts it and onStop stops it.
        mAccelerometer = new Accelerometer(getApplicationContext());
        glSurfaceView = (GLSurfaceView) findViewById(R.id.camera_gl_sv);

        surfaceView = (SurfaceView) findViewById(R.id.camera_sv);
        camera_preview_layout = (FrameLayout) findViewById(R.id.camera_preview_layout);


        mFilterRecycleView = (RecyclerView) findViewById(R.id.camera_filter_icons);
        camera_filter_header = findViewById(R.id.camera_filter_header);
        maskImaegView = findViewById(R.id.camera_mask_iv);

        // Builds the list from the config's filters, or from null when there is no config.
        // Position 0 means no filter: showFilterByPosition disables filtering there.
        mFilterList = FilterModelUtils.getFilterData(this, mFlterConfig != null ? mFlterConfig.getFilters() : null);
        mFilterAdapter = new FilterItemAdapter(CameraFilterActivity.this, mFilterList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CameraFilterActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFilterRecycleView.setLayoutManager(linearLayoutManager);
        mFilterRecycleView.addItemDecoration(new SpaceItemDecoration(CameraFilterActivity.this, 0));
        mFilterRecycleView.setAdapter(mFilterAdapter);

        initFilterRatioBtnView();

        initCameraDisplay();
        // The instance is not kept; it is constructed for its effect on cameraIconView.
        new CameraAnimaUtil(cameraIconView);

        initFilterView();
        initMaskView();

        // Shown only if the device has a flash; a camera switch later updates this from the switch
        // callback.
        camera_filter_flash_btn.setVisibility(CameraProxy.hasCameraFlash() ? View.VISIBLE : View.GONE);

        // The album shortcut appears only when the config carries image selection settings.
        if (imageSelectedConfigs != null) {
            camera_select_pic_btn.setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.camera_select_pic_text);
            textView.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getAlbumTextData()));
        } else {
            camera_select_pic_btn.setVisibility(View.GONE);
        }

    }

    /**
     * When filters are allowed, restores the saved index and applies it with way 2. An index at or
     * past the list end falls back to 0, e.g. saved 7 with 5 filters gives 0 and filtering off.
     * With filters off, the entry button is hidden and the index stays -1.
     */
    private void initFilterView() {
        if (showFilter) {
            camera_filter_show.setVisibility(View.VISIBLE);
            // Hides the filter name label 2 s later via runnable.
            mHandler.postDelayed(runnable, 2000);
            if (mFilterList != null && mFilterList.size() > 0) {
                int positionSaved = loadFilterPosition();
                if (positionSaved >= mFilterList.size()) {
                    positionSaved = 0;
                }
                mCurrentFilterIndex = positionSaved;
                // A negative stored value would skip applying any filter and leave
                // mCurrentFilterIndex negative.
                if (positionSaved >= 0) {
                    itemLastPosition = positionSaved;
                    showFilterByPosition(positionSaved, 2);
                }
            }
            UBTLogUtil.logTrace("c_camera_filter_show", getLogBaseMap());
        } else {
            camera_filter_show.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the ratio to a preview-size string: RATIO_16_9 gives PREVIEW_9_16, RATIO_3_4 gives
     * PREVIEW_3_4, and null or any other value gives PREVIEW_FULL. changePreviewLayoutSize matches
     * the same strings when the display reports a size.
     */
    private void initCameraDisplay() {
        String preViewSize = "PREVIEW_FULL";
        if (currentFilterRatio != null) {
            if (currentFilterRatio == AlbumFilterConfig.RATIO_STATE.RATIO_16_9) {
                preViewSize = "PREVIEW_9_16";
            } else if (currentFilterRatio == AlbumFilterConfig.RATIO_STATE.RATIO_3_4) {
                preViewSize = "PREVIEW_3_4";
            }
        }
        mCameraDisplay = new CameraDisplayDoubleInput(getApplicationContext(), mDoubleInputChangePreviewSizeListener, glSurfaceView, preViewSize, isOriginImage);
        // Capture messages 10001 and 10002 are expected on this handler; the shutter handler sets
        // it again before each capture.
        mCameraDisplay.setHandler(mHandler);
        // Strength as a fraction, e.g. a saved 80 becomes 0.8f.
        mCameraDisplay.setFilterStrength(strengthProcess / 100.0f);
    }

    /**
     * Stays null until the config lists ratios; a null ratio means a full-screen preview.
     */
    private AlbumFilterConfig.RATIO_STATE currentFilterRatio = null;
    private boolean isOriginImage;
    /**
     * Last preview size reported by the display, kept so onConfigurationChanged can replay it.
     */
    private String currentPreview;
    private int currentPreviewWidth;
    private int currentPreviewHeight;
    private boolean showFilter;

    /**
     * The first configured ratio becomes the current one. The toggle appears only when two or more
     * ratios are given and the first two differ. For example, [RATIO_3_4, RATIO_16_9] shows it
     * with the 3:4 icon, while [RATIO_3_4] or [RATIO_3_4, RATIO_3_4] keeps it hidden and fixes the
     * ratio.
     */
    private void initFilterRatioBtnView() {
        ArrayList<AlbumFilterConfig.RATIO_STATE> ratioSties = mFlterConfig != null ? mFlterConfig.getRatioStates() : null;
        camera_filter_ratio_btn.setVisibility(View.GONE);
        if (ratioSties != null && ratioSties.size() > 0) {
            currentFilterRatio = ratioSties.get(0);
            if (ratioSties.size() >= 2 && ratioSties.get(0) != ratioSties.get(1)) {
                camera_filter_ratio_btn.setVisibility(View.VISIBLE);
                camera_filter_ratio.setImageResource(currentFilterRatio == AlbumFilterConfig.RATIO_STATE.RATIO_3_4
                        ? MediaToolsResourceManager.getInstance().getCameraRatioIconResId(this, RatioType.RATIO_34)
                        : MediaToolsResourceManager.getInstance().getCameraRatioIconResId(this, RatioType.RATIO_169));
                camera_filter_ratio_btn.setOnClickListener(this);

                // The description names the ratio a tap would switch to, not the current one.
                CTMediaToolsAccessibilityUtil.setViewContentDescriptionAsync(camera_filter_ratio_btn,
                        String.format(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCameraRatioTextData()), (currentFilterRatio == AlbumFilterConfig.RATIO_STATE.RATIO_3_4 ? "9:16" : "3：4")));
            }
        }
    }

    private void initTopMenuHeight() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(camera_filter_header.getLayoutParams());
        // Pushes the header down by the status bar height, since the layout draws under a
        // transparent status bar.
        layoutParams.setMargins(0, CtripStatusBarUtil.getStatusBarHeight(this), 0, 0);
        camera_filter_header.setLayoutParams(layoutParams);
    }

    /**
     * Applies a preview size reported by the display and remembers it for configuration changes.
     * For the ratio modes the height is screen width times height over width in integer math, e.g.
     * screen width 1080 with 3000x4000 gives 1080*4000/3000 = 1440. width must be non-zero in
     * those two cases.
     */
    private void changePreviewLayoutSize(String previewSize, int width, int height) {
        currentPreview = previewSize;
        currentPreviewWidth = width;
        currentPreviewHeight = height;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) camera_preview_layout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (previewSize == "PREVIEW_FULL") {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.topMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (previewSize == "PREVIEW_3_4") {
            layoutParams.height = DeviceUtil.getScreenWidth() * height / width;
            // The 3:4 preview sits below the top menu margin, while the 9:16 one starts at the
            // very top.
            layoutParams.topMargin = showMenuTopheight;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (previewSize == "PREVIEW_9_16") {
            layoutParams.height = DeviceUtil.getScreenWidth() * height / width;
            layoutParams.topMargin = 0;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        camera_preview_layout.setLayoutParams(layoutParams);

        Map<String, Object> logMap = getLogBaseMap();
        // A null ratio is logged as 9:16.
        logMap.put("size", currentFilterRatio == AlbumFilterConfig.RATIO_STATE.RATIO_3_4 ? "3:4" : "9:16");
        UBTLogUtil.logTrace("c_camera_picture_size_show", logMap);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 横竖屏切换改变预览布局
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changePreviewLayoutSize(currentPreview, currentPreviewWidth, currentPreviewHeight);
            }
        }, 100);
    }


    //根据位置展示滤镜
    private void showFilterByPosition(int position, int way) {
        // Position 0 turns filtering off; any other position loads that filter's path and enables
        // it. position must be below the list size, since the list is indexed without a check. way
        // only goes to the log: 1 for a swipe, 2 for the initial restore or a tap on item 0, and 3
        // for a tap on any other item.
        if (mFilterList == null) {
            return;
        }

        mFilterAdapter.setSelectedPosition(position);
        mCurrentFilterIndex = position;
        // Every selection is persisted, including the one restored at startup.
        saveFilterPosition(position);
        if (position == 0) {
            mCameraDisplay.enableFilter(false);
        } else {
            mCameraDisplay.setFilterStyle(mFilterList.get(position).path);
            mCameraDisplay.enableFilter(true);
            mCurrentFilterIndex = position;
        }

        camera_filter_toast_name.setVisibility(View.VISIBLE);
        camera_filter_toast_name.setText(mFilterList.get(position).ctripName + "");

        // Each call queues another hide of the name label, 2 s after that call.
        mHandler.postDelayed(runnable, 2000);
        // Redraws the list so the selected highlight moves.
        mFilterAdapter.notifyDataSetChanged();

        Map<String, Object> logMap = getLogBaseMap();
        logMap.put("filtername", getFilterName());
        logMap.put("way", way);
        UBTLogUtil.logAction("c_camera_filter_choose", logMap);
    }

    private void initEvents() {
        // Strength applies live while dragging, but it is saved only on release to avoid writing
        // preferences for every step.
        camera_filter_strength_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCameraDisplay.setFilterStrength(progress / 100.0f);
                camera_filter_strength_text.setText(progress + "");
                strengthProcess = progress;

            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                camera_filter_strength_text.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves the value left by the last onProgressChanged.
                camera_filter_strength_text.setVisibility(View.INVISIBLE);

                //保存滤镜 修改的进度

                saveFilterStrength(strengthProcess);
            }
        });

        //设置surfaceview透明
        surfaceView.setZOrderOnTop(true);
        // The camera_sv surface sits above the GL preview with a translucent format so the preview
        // shows through; its touch listener below feeds the gesture detector.
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mPaint = new Paint();
        mPaint.setColor(Color.rgb(240, 100, 100));
        mPaint.setStrokeWidth(10);
        mPaint.setStyle(Paint.Style.STROKE);

        /**
         * 滤镜item的点击事件
         */
        mFilterAdapter.setClickFilterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item's tag holds its position as text; a non-numeric tag makes parseInt
                // throw.
                int position = Integer.parseInt(v.getTag().toString());
                // Item 0 (no filter) always hides the strength bar and resets the counter to 0.
                if (position == 0) {
                    itemClickCount = 0;
                    camera_filter_strength.setVisibility(View.GONE);


                    showFilterByPosition(position, 2);
                } else {


                    // Example from count 1 with last item 0. A first tap on item 3 makes 2, and
                    // since the item is new and 2 is even the count is reset to 1 with the bar
                    // untouched. A second tap on item 3 makes 2, even, so the bar shows. A third
                    // tap makes 3, odd, so it hides. From count 0 (after item 0), the first tap on
                    // a new item ends at 0, so the bar shows only on the third tap.
                    itemClickCount++;

                    if (itemLastPosition == position) {
                        LogUtil.e("CameraFilterActivity", "第二次==" + position);
                        LogUtil.e("CameraFilterActivity", "第二次==" + itemClickCount);

                        if (itemClickCount % 2 == 0) {
                            //显示滤镜seekbar
                            camera_filter_strength.setVisibility(View.VISIBLE);

                        } else {
                            //隐藏滤镜seekbar
                            camera_filter_strength.setVisibility(View.GONE);

                        }
                    } else {
                        LogUtil.e("CameraFilterActivity", "第一次==" + position);
                        LogUtil.e("CameraFilterActivity", "第一次==" + itemClickCount);

                        // Remembers the new item so a repeat tap takes the toggle branch above.
                        itemLastPosition = position;
                        if (itemClickCount % 2 == 0) {
                            //使点击变成1
                            itemClickCount = 1;
                        } else {
                            itemClickCount = 0;
                        }
                    }
                    showFilterByPosition(position, 3);
                }

            }
        });

        // Flings recognized here go to GestureListenter, which steps through filters.
        gestureDetector = new GestureDetector(new GestureListenter());
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                gestureDetector.onTouchEvent(event);

                // Returning false leaves the event unconsumed here, so the standard dispatch can
                // still hand it to the activity's onTouchEvent.
                return false;
            }
        });
    }


    private GestureDetector gestureDetector;

    /**
     * Set on ACTION_UP when the finger moved more than 50 px horizontally; kept until the next
     * ACTION_UP.
     */
    private boolean isMove = false;

    /**
     * x of the last ACTION_DOWN, used to tell a tap from a swipe.
     */
    private float startX = 0;

    /**
     * Tap and swipe are told apart by horizontal distance alone. More than 50 px between down and
     * up counts as a move; otherwise the tap focuses at that point, starts the focus animation and
     * closes the filter strip. Example: down at 300, up at 330 is a tap, and up at 360 is a move.
     * Exactly 50 px counts as a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                startX = event.getX();

                break;
            case MotionEvent.ACTION_UP:
                if (event.getX() - startX > 50 || startX - event.getX() > 50) {

                    isMove = true;
                } else {

                    Point point = new Point((int) event.getX(), (int) event.getY());
                    mCameraDisplay.onFocus(point, autoFocusCallback);
                    camera_filter_focus_view.startFocus(point);
                    isMove = false;

                    closeFilter();

                }


                break;
            default:

                break;
        }
        // Only events arriving while isMove is true reach the detector. On ACTION_DOWN it still
        // holds the previous gesture's value.
        if (isMove) {
            return gestureDetector.onTouchEvent(event);
        }

        return false;
    }


    /**
     * Runs on the main looper, so message 10001 builds the bitmap and writes the JPEG on the UI
     * thread. Message 10001 carries a ByteBuffer in obj and imageWidth/imageHeight in its data
     * bundle, message 10002 carries originalImagePath, and MSG_SAVED_IMG delivers the result.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    Intent intent = new Intent();
                    long currentTime = System.currentTimeMillis();
                    TakePhotoResultInfo takePhotoResultInfo = new TakePhotoResultInfo();
                    takePhotoResultInfo.setCameraImagePath(cameraImagePath);
                    // Without a separate original, the filtered image path doubles as the
                    // original.
                    takePhotoResultInfo.setOriginalImagePath(TextUtils.isEmpty(originalImagePath) ? cameraImagePath : originalImagePath);
                    takePhotoResultInfo.setCreationDate(currentTime);
                    takePhotoResultInfo.setModificationDate(currentTime);
                    takePhotoResultInfo.setCoordinate(AIbumImageUtils.getCurrentLocationCoordinateInfo());
                    takePhotoResultInfo.setOriginalFileName(AIbumImageUtils.getOriginalFileNameFromPath(takePhotoResultInfo.getOriginalImagePath()));

                    //添加滤镜和原图打点
                    if (!TextUtils.isEmpty(originalImagePath)) {
                        // Filter fields are added only when an original path exists, filters are
                        // enabled and mCurrentFilterIndex lies within the list.
                        if (showFilter) {
                            if (mFilterList != null && mCurrentFilterIndex >= 0 && mFilterList.size() > mCurrentFilterIndex) {
                                takePhotoResultInfo.setFilterName(mFilterList.get(mCurrentFilterIndex).senseName);
                                takePhotoResultInfo.setFilterCategory(mFilterList.get(mCurrentFilterIndex).category);
                                takePhotoResultInfo.setFilterModelName(mFilterList.get(mCurrentFilterIndex).getModelName());
                                takePhotoResultInfo.setFilterStrength(strengthProcess);
                            }
                        }
                    }

                    // With a pre-capture config, the preview page receives the result and
                    // intentId. Clearing intentId keeps onDestroy from removing that callback by
                    // this id.
                    if (mFlterConfig != null && mFlterConfig.getImageTakePreConfig() != null) {
                        TakePhotoPreviewManager.toTakePhotoPreviewWithCameraIntentId(CameraFilterActivity.this, intentId, mFlterConfig, takePhotoResultInfo);
                        // The preview page now answers through the callback and frees it.
                        intentId = null;
                    } else {
                        // Otherwise the cached callback, if any, gets the result, and the result
                        // also goes back through setResult.
                        CameraFilterCallback filterSelectedCallback = CameraStartManager.getCallbackByIntentId(intentId);
                        if (filterSelectedCallback != null) {
                            filterSelectedCallback.onResult(takePhotoResultInfo);
                        }
                        if (mContext != null) {
                            intent.putExtra(TAKE_PHOTO_RESULT_INFO_KEY, takePhotoResultInfo);
                            mContext.setResult(Activity.RESULT_OK, intent);
                        }
                    }

                    // Both paths end the screen once the result is handed off.
                    finish();
                    break;
                case 10001:
                    // The buffer holds pixels read at capture; width and height come from the data
                    // bundle.
                    ByteBuffer byteBuffer = (ByteBuffer) msg.obj;
                    Bundle data = msg.getData();
                    int width = data.getInt("imageWidth");
                    int height = data.getInt("imageHeight");
                    onPictureTaken(byteBuffer, width, height);
                    break;
                case 10002:
                    Bundle bundle = msg.getData();
                    // This runs on the same thread as 10001. If it arrives after 10001,
                    // saveToLocal has already run without this path for EXIF, though a later
                    // MSG_SAVED_IMG still picks it up for the result.
                    originalImagePath = bundle.getString("originalImagePath");
                    break;
            }
        }
    };

    /**
     * Drives the focus ring's success or failure animation after a tap-to-focus.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                camera_filter_focus_view.onFocusSuccess();
            } else {
                camera_filter_focus_view.onFocusFailed();
            }
        }
    };

    /**
     * Hides the filter name label; it is posted 2 s after a selection and after initFilterView,
     * and any exception is only printed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 隐藏滤镜名称提示
            try {
                camera_filter_toast_name.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * A zero or negative size drops the capture silently and no message is sent, so the screen
     * stays open. ARGB_8888 reads 4 bytes per pixel, so 1080x1440 needs 6,220,800 bytes. Rewinding
     * to 0 first matters because copyPixelsFromBuffer reads from the current position.
     */
    private void onPictureTaken(ByteBuffer byteBuffer, int width, int height) {
        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            ((Buffer) byteBuffer).position(0);
            bitmap.copyPixelsFromBuffer(byteBuffer);
            saveToLocal(bitmap);
            // The bitmap is recycled right after compression because nothing else holds it.
            bitmap.recycle();
        }
    }

    /**
     * Path of the written JPEG or of the first album pick; MSG_SAVED_IMG reports it.
     */
    private String cameraImagePath;
    private String originalImagePath;

    /**
     * Writes the bitmap as a JPEG at quality 100 into a new private image path. file becomes null
     * when compress returns false, writing throws or close throws, so no path is published on any
     * failure.
     */
    private void saveToLocal(Bitmap saveBm) {
        File file = null;
        BufferedOutputStream bos = null;
        try {
            file = new File(CameraPhotoUtil.createNewPrivateImagePath());
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // compress returning false means the data was not written, which is treated like an
            // exception.
            if (!saveBm.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                file = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                file = null;
            }
        }
        if (mHandler != null && file != null) {
            if (file != null) {
                cameraImagePath = file.getAbsolutePath();
                // Location EXIF goes into both the filtered and the original file;
                // originalImagePath is null if 10002 has not been handled yet.
                SavePhotoToSystemAlbum.saveCurrentLocationToExif(cameraImagePath);
                SavePhotoToSystemAlbum.saveCurrentLocationToExif(originalImagePath);
                // A copy is placed in the system album on a background thread under a new name.
                SavePhotoToSystemAlbum.insertToSystemAlbumBackgroundThread(cameraImagePath,
                        CameraPhotoUtil.getPhotoSystemAlbumDirPath(), CameraPhotoUtil.createNewSystemAlbumPhotoName());
            }
            // This is sent only when the file was fully written. If writing failed, no result is
            // reported and the screen stays open.
            mHandler.sendEmptyMessage(MSG_SAVED_IMG);
        }
    }

    /**
     * Receives preview sizes from the display and forwards them to changePreviewLayoutSize.
     */
    private CameraDisplayDoubleInput.ChangePreviewSizeListener mDoubleInputChangePreviewSizeListener = new CameraDisplayDoubleInput.ChangePreviewSizeListener() {
        @Override
        public void onChangePreviewSize(final String previewSize, final int width, final int height) {
            // Layout params may only be changed on the UI thread, so the change is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changePreviewLayoutSize(previewSize, width, height);
                }
            });
        }
    };

    private View camera_filter_ratio_btn;
    private View camera_filter_flash_btn;
    private View camera_filter_change_btn;
    private LinearLayout camera_filter_footer;

    /**
     * Most buttons are matched by id. The two shutter views are matched by identity because both
     * trigger a capture.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.camera_filter_back) {
            UBTLogUtil.logAction("c_camera_back", getLogBaseMap());
            finish();
        } else if (viewId == R.id.camera_filter_flash_btn) {
            if (mCameraDisplay != null) {
                mFlashMode = mCameraDisplay.getFlashMode();
                LogUtil.e("wangxiaoyu1", "mFlashMode==" + mFlashMode);
                if (mFlashMode == CameraProxy.FlashMode.OFF) {
                    mCameraDisplay.setFlashMode(CameraProxy.FlashMode.ON);
                    CTMediaToolsExternalApiProvider.showToast(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getFlashOpenData()));

                } else if (mFlashMode == CameraProxy.FlashMode.ON) {
                    mCameraDisplay.setFlashMode(CameraProxy.FlashMode.AUTO);
                    CTMediaToolsExternalApiProvider.showToast(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getFlashAutoData()));
                } else if (mFlashMode == CameraProxy.FlashMode.AUTO) {
                    mCameraDisplay.setFlashMode(CameraProxy.FlashMode.OFF);
                    CTMediaToolsExternalApiProvider.showToast(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getFlashCloseData()));
                }

                refreshFlashModeShowView();
            }
        } else if (viewId == R.id.camera_filter_change_btn) {
            if (mCameraDisplay != null) {
                // After the switch the spoken label names the other camera, and the flash button
                // follows whether the new camera supports flash.
                mCameraDisplay.switchCamera(new CameraProxy.SwitchCameraCallback() {
                    @Override
                    public void callback(final boolean flashEnable) {

                        CTMediaToolsAccessibilityUtil.setViewContentDescriptionAsync(camera_filter_change_btn,
                                MediaToolsLanguageManager.getLanguageText(mCameraDisplay.isFrontCamera() ? MediaToolsLanguageData.getSwitchToRearCameraTextData() : MediaToolsLanguageData.getSwitchToFrontCameraTextData()));
                        // The flash mode is then read back, since the new camera may report a
                        // different one.
                        camera_filter_flash_btn.setVisibility(flashEnable ? View.VISIBLE : View.GONE);
                        refreshFlashModeShowView();
                    }
                });
            }
        } else if (viewId == R.id.camera_filter_ratio_btn) {
            // Toggles 3:4 → 16:9 (preview PREVIEW_9_16); any other current value, including null,
            // goes to 3:4. The description names the ratio the next tap would give.
            if (currentFilterRatio == AlbumFilterConfig.RATIO_STATE.RATIO_3_4) {
                currentFilterRatio = AlbumFilterConfig.RATIO_STATE.RATIO_16_9;
                mCameraDisplay.changePreviewSize("PREVIEW_9_16");
                camera_filter_ratio.setImageResource(MediaToolsResourceManager.getInstance().getCameraRatioIconResId(this, RatioType.RATIO_169));
                CTMediaToolsAccessibilityUtil.setViewContentDescriptionAsync(camera_filter_ratio_btn,
                        String.format(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCameraRatioTextData()), "3:4"));
            } else {
                currentFilterRatio = AlbumFilterConfig.RATIO_STATE.RATIO_3_4;
                mCameraDisplay.changePreviewSize("PREVIEW_3_4");
                camera_filter_ratio.setImageResource(MediaToolsResourceManager.getInstance().getCameraRatioIconResId(this, RatioType.RATIO_34));
                CTMediaToolsAccessibilityUtil.setViewContentDescriptionAsync(camera_filter_ratio_btn,
                        String.format(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getCameraRatioTextData()), "9:16"));
            }
            Map<String, Object> logMap = getLogBaseMap();
            logMap.put("size", currentFilterRatio == AlbumFilterConfig.RATIO_STATE.RATIO_3_4 ? "3:4" : "9:16");
            UBTLogUtil.logAction("c_camera_picture_size_click", logMap);
        } else if (v == cameraIconView || v == camera_filter_camera) {
            Map<String, Object> logMap = getLogBaseMap();
            logMap.put("size", currentFilterRatio == AlbumFilterConfig.RATIO_STATE.RATIO_3_4 ? "3:4" : "9:16");
            logMap.put("filtername", getFilterName());
            UBTLogUtil.logAction("c_camera_take", logMap);

            if (mCameraDisplay != null) {
                // The handler is set again before each capture so the result reaches this
                // activity's mHandler.
                mCameraDisplay.setHandler(mHandler);
                mCameraDisplay.setSaveImage();
            }
        } else if (viewId == R.id.camera_filter_show) {
            showFilter();
            UBTLogUtil.logAction("c_camera_filter_click", getLogBaseMap());
        } else if (viewId == R.id.camera_filter_close) {
            closeFilter();
        } else if (viewId == R.id.camera_select_pic_btn) {
            onClickSelectPicBtn();
        }
    }

    //更新闪光灯的显示图标和TTS
    private void refreshFlashModeShowView() {
        // The icon shows the current mode, while the spoken label names the mode a tap switches
        // to, matching the cycle in onClick: OFF announces open, ON announces auto, and AUTO
        // announces close.
        if (mCameraDisplay != null) {
            mFlashMode = mCameraDisplay.getFlashMode();
            if (mFlashMode == CameraProxy.FlashMode.OFF) {
                camera_filter_flash.setImageResource(MediaToolsResourceManager.getInstance().getCameraFlashIconResId(this, FlashType.CLOSE));
                CTMediaToolsAccessibilityUtil.setViewContentDescriptionAsync(camera_filter_flash_btn, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getFlashOpenData()));
            } else if (mFlashMode == CameraProxy.FlashMode.ON) {
                camera_filter_flash.setImageResource(MediaToolsResourceManager.getInstance().getCameraFlashIconResId(this, FlashType.OPEN));
                CTMediaToolsAccessibilityUtil.setViewContentDescriptionAsync(camera_filter_flash_btn, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getFlashAutoData()));
            } else if (mFlashMode == CameraProxy.FlashMode.AUTO) {
                camera_filter_flash.setImageResource(MediaToolsResourceManager.getInstance().getCameraFlashIconResId(this, FlashType.AUTO));
                CTMediaToolsAccessibilityUtil.setViewContentDescriptionAsync(camera_filter_flash_btn, MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getFlashCloseData()));
            }
        }
    }

    /**
     * Returns the current filter's sense name, or an empty string when there is no list or the
     * index is negative. It relies on callers keeping the index below the list size.
     */
    private String getFilterName() {
        if (mFilterList != null && mFilterList.size() > 0 && mCurrentFilterIndex >= 0) {
            return mFilterList.get(mCurrentFilterIndex).senseName;
        }
        return "";
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the header and name label after finish() so they are not seen while the screen
        // closes; failures are ignored.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    camera_filter_header.setVisibility(View.INVISIBLE);
                    camera_filter_toast_name.setVisibility(View.INVISIBLE);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 展示滤镜View
     */
    private void showFilter() {
        // Without filter support the strip never opens.
        if (!showFilter) {
            return;
        }

        isFilterShow = true;
        mFilterRecycleView.setVisibility(View.VISIBLE);

        mFilterRecycleView.scrollToPosition(mCurrentFilterIndex);
        camera_filter_show.setVisibility(View.GONE);
        camera_filter_close.setVisibility(View.VISIBLE);

        // The layout manager is swapped for a single-row horizontal StaggeredGridLayoutManager and
        // the adapter reattached. Scrolling again afterwards keeps the current filter in view
        // under the new manager.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        mFilterRecycleView.setLayoutManager(staggeredGridLayoutManager);
        mFilterRecycleView.setAdapter(mFilterAdapter);
        mFilterRecycleView.scrollToPosition(mCurrentFilterIndex);

        // The shutter shrinks to 70% and the footer is tinted while the strip is open; closeFilter
        // undoes both.
        camera_filter_camera.setScaleX(0.7f);
        camera_filter_camera.setScaleY(0.7f);
        camera_filter_footer.setBackgroundColor(mContext.getResources().getColor(R.color.cmt_black_a30));
    }

    /**
     * 关闭滤镜View
     */
    private void closeFilter() {
        // A no-op without filter support, so taps on the preview leave the UI unchanged then.
        if (!showFilter) {
            return;
        }

        isFilterShow = false;

        // Closing also hides the strength bar, whatever the click parity was.
        camera_filter_strength.setVisibility(View.GONE);
        mFilterRecycleView.setVisibility(View.GONE);
        camera_filter_show.setVisibility(View.VISIBLE);
        camera_filter_close.setVisibility(View.GONE);

        camera_filter_camera.setScaleX(1f);
        camera_filter_camera.setScaleY(1f);
        camera_filter_footer.setBackgroundColor(0x00000000);
    }

    /**
     * Flings step through filters one at a time.
     */
    class GestureListenter extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mFilterList != null && showFilter) {
                // A left swipe (start more than 50 px right of the end) goes to the next index,
                // and a right swipe goes to the previous one. At either end a toast is shown
                // instead. Example: with 5 filters, a left swipe at index 4 toasts, and a right
                // swipe at index 2 goes to 1.
                if ((e1.getX() - e2.getX()) > 50) {
                    // 从右往左滑动   切换到下一个升序的索引
                    if (mCurrentFilterIndex < mFilterList.size() - 1) {
                        mCurrentFilterIndex++;
                        showFilterByPosition(mCurrentFilterIndex, 1);
                    } else if (mCurrentFilterIndex == (mFilterList.size() - 1)) {
                        // 最后一个
                        CTMediaToolsExternalApiProvider.showToast("从左往右滑动,当前是最后一项");

                    }
                } else if ((e2.getX() - e1.getX()) > 50) {
                    // 从左往右滑动  切换到上一个滤镜
                    if (mCurrentFilterIndex > 0) {
                        mCurrentFilterIndex--;
                        showFilterByPosition(mCurrentFilterIndex, 1);
                    } else if (mCurrentFilterIndex == 0) {
                        CTMediaToolsExternalApiProvider.showToast("从右往左滑动,当前是第一项");
                    }

                }

                // Both branches return the superclass result, which is false for
                // SimpleOnGestureListener.
                return super.onFling(e1, e2, velocityX, velocityY);
            } else {
                return super.onFling(e1, e2, velocityX, velocityY);
            }

        }

    }

    private SensorManager mSensorManager;
    private Sensor mRotation;
    private boolean mIsPaused = false;
    /**
     * Last snapped orientation (0, 90, 180 or 270); it keeps its value when a reading falls
     * between the bands in onSensorChanged.
     */
    int finalOrientation = 0;

    /**
     * Each event is also handed to the display. Orientation comes from the negated accelerometer
     * axes in the screen plane. Example: values (9.8, 0, 0) give x = -9.8 and y = 0, atan2(0,
     * -9.8) = 180°, 90 - 180 = -90, normalized to 270, so finalOrientation becomes 90.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        int currentOrientation;
        mCameraDisplay.setSensorEvent(event);
        final float[] values = event.values;
        int orientation = 1;
        // Axes are negated so the angle follows the direction of gravity rather than the reaction
        // force the sensor reports.
        float x = -values[0];
        float y = -values[1];
        float z = -values[2];
        float magnitude = x * x + y * y;                            //   这里是 mx2+my2
        // 设备接近水平放置时不计算方向
        if (magnitude * 4 >= z * z) {
            // 180/π converts atan2's radians to degrees.
            final float oneEightyOverPi = 57.29577957855f;
            final float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
            orientation = 90 - Math.round(angle);
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        // Tilt is measured only when 4(x²+y²) ≥ z², i.e. the device is at least about 26.6° from
        // flat. A flatter device keeps the default 1, which falls in the 0–20 band and snaps to 0.
        // Bands are exclusive: (70,110) gives 270, (160,200) gives 180, (250,290) gives 90, and
        // (350,360) or (0,20) gives 0. Any other value, including exactly 0, keeps the previous
        // finalOrientation.
        currentOrientation = orientation;
        // 取值范围0~360
        if (currentOrientation > 70 && currentOrientation < 110) {
            //left handed  横屏
            finalOrientation = 270;
            LogUtil.d("wangxiaoyu", "onSensorChanged: 横屏finalOrientation==" + finalOrientation);
        } else if (currentOrientation > 160 && currentOrientation < 200) {
            //竖屏
            finalOrientation = 180;
            LogUtil.d("wangxiaoyu", "onSensorChanged: 竖屏finalOrientation==" + finalOrientation);
        } else if (currentOrientation > 250 && currentOrientation < 290) {
            //right handed
            //横屏
            finalOrientation = 90;
            LogUtil.d("wangxiaoyu", "onSensorChanged: 横屏finalOrientation==" + finalOrientation);
        } else if (currentOrientation > 350 && currentOrientation < 360 || currentOrientation > 0 && currentOrientation < 20) {
            //正常 竖直
            finalOrientation = 0;
            LogUtil.d("wangxiaoyu", "onSensorChanged: 竖屏finalOrientation==" + finalOrientation);
        }


        rotationImage(camera_filter_back);
        rotationImage(camera_filter_flash);
        rotationImage(camera_filter_change);
        rotationImage(camera_filter_ratio);
        rotationImage(camera_filter_show);

    }



    /**
     * Orientation last seen by rotationImage, so the landscape event is logged once per change
     * rather than per sensor event.
     */
    int orientation = 0;

    /**
     * Rotates a view about its centre to finalOrientation. Since it is called for five views per
     * event, only the first call sees a changed value and logs c_camera_landscape when the new
     * value is 90 or 270.
     */
    private  void rotationImage(View v){

        v.setPivotX(v.getWidth() / 2.0F);
        v.setPivotY(v.getHeight() / 2.0F);
        v.setRotation(finalOrientation);

        if(this.orientation != finalOrientation){
            if(finalOrientation == 90 || finalOrientation==270){

                Map<String, Object> logmap = getLogBaseMap();
                logmap.put("biztype", biztype);
                UBTLogUtil.logAction("c_camera_landscape", logmap);
            }
            this.orientation = finalOrientation;
        }


    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The CRN mask and the image mask are set up independently, so both may show.
     */
    private void initMaskView() {

        if (mFlterConfig != null && !TextUtils.isEmpty(mFlterConfig.getCameraMaskCRNUrl())) {
            FrameLayout crnLayout = findViewById(R.id.camera_custom_mask_container);
            mCustomMaskHelper = new CameraCustomMaskHelper(this, crnLayout);
            mCustomMaskHelper.setMaskCrnViewUrl(mFlterConfig.getCameraMaskCRNUrl());
        }
        if (mFlterConfig != null && !TextUtils.isEmpty(mFlterConfig.getCameraMaskImageUrl())) {
            maskImaegView.setVisibility(View.VISIBLE);
            // The image mask stays invisible (alpha 0) until it has loaded with a known size, so
            // no wrongly sized frame is drawn.
            maskImaegView.setImageAlpha(0);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(new ColorDrawable(Color.TRANSPARENT));
            builder.showImageOnFail(new ColorDrawable(Color.TRANSPARENT));
            builder.showImageOnLoading(new ColorDrawable(Color.TRANSPARENT));
            builder.setTapToRetryEnabled(false);//关闭加载图片失败重试功能
            builder.setFadeDuration(0);
            // Decoding is capped at twice the screen height in both dimensions.
            builder.setImageResizeOptions(new ImageResizeOptions(DeviceUtil.getScreenHeight() * 2, DeviceUtil.getScreenHeight() * 2));
            CtripImageLoader.getInstance().displayImage(mFlterConfig.getCameraMaskImageUrl(), maskImaegView, builder.build(), new DrawableInfoListener() {
                @Override
                public void onLoadingStarted(String imageUri, ImageView view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, ImageView view, Throwable t) {
                }

                @Override
                public void onLoadingComplete(String imageUri, ImageView view, Drawable drawable, CtripImageInfo ctripImageInfo) {

                    // Without valid size info the mask stays at alpha 0 even though the view is
                    // visible.
                    if (ctripImageInfo == null || ctripImageInfo.getWidth() <= 0 || ctripImageInfo.getHeight() <= 0) {
                        return;
                    }
                    maskImaegView.setPicWidthHeight(ctripImageInfo.getWidth(), ctripImageInfo.getHeight());
                    // Alpha is raised on a later pass so the new width/height take effect first.
                    maskImaegView.post(new Runnable() {
                        @Override
                        public void run() {
                            maskImaegView.setImageAlpha(255);
                        }
                    });
                }

                @Override
                public void onLoadingComplete(String uri, ImageView view, Drawable drawable) {

                }
            });
        } else {
            maskImaegView.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the album picker with the configured settings; only a confirmed image selection is
     * handled.
     */
    private void onClickSelectPicBtn() {
        if (imageSelectedConfigs == null) {
            return;
        }
        // AlbumCore is built from imageSelectedConfigs; the null check above keeps the button a
        // no-op without them.
        AlbumCore core = AlbumCore.create(imageSelectedConfigs);
        core.start(this, new AlbumSelectedCallback() {
            @Override
            public void imageSelected(ArrayList<ImagePickerImageInfo> selectedImages) {
                callbackFromImageSelect(selectedImages);
            }

            @Override
            public void imageFilterSelected(ImagePickerImageInfo originalImage, ImagePickerImageInfo filterImage) {
            }

            @Override
            public void videoSelected(VideoInfo video) {
            }

            @Override
            public void imageSelectedCancel() {
            }

            @Override
            public void videoSelectedCancel() {
            }

            @Override
            public void videoSelectedRecord() {
            }
        });
    }

    /**
     * The first selected image serves as both the filtered and the original path.
     */
    private void callbackFromImageSelect(ArrayList<ImagePickerImageInfo> selectedImages) {
        if (selectedImages != null && selectedImages.size() > 0) {
            cameraImagePath = selectedImages.get(0).imagePath;
            originalImagePath = cameraImagePath;
        }
        // An empty or null selection still sends MSG_SAVED_IMG, and the result then carries
        // whatever paths were already set.
        mHandler.sendEmptyMessage(MSG_SAVED_IMG);
    }
}
