/*
 * Hosts one React Native page inside an activity: onCreate reads the CRN URL and launch extras
 * from the Intent and rejects the launch if they are invalid. It then sets up the keyboard mode,
 * status bar, orientation and window metrics, inflates the layout and adds a CRNBaseFragmentV2,
 * which does the loading and rendering. The activity registers itself as the fragment's error,
 * display and instance listener, so the loading layout is hidden once the React view appears and
 * becomes a coded failure view when loading fails. Lifecycle, key, result and permission events
 * are forwarded to the fragment and to an optional CRNActivityShadow. activityStatus records the
 * latest lifecycle step so that error reports can include it.
 */
package ctrip.android.reactnative.preloadv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.CTUIWatchRefreshConfig;
import com.ctrip.apm.uiwatch.CTUIWatchScanContentConfig;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.uimanager.DisplayMetricsHolder;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.pkg.util.DecompressCacheUtil;
import ctrip.android.reactnative.CRNActivityShadow;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.IPermissionResultListener;
import ctrip.android.reactnative.R;
import ctrip.android.reactnative.events.ToggleUrlCallbackEvent;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.tools.CRNDebugTool;
import ctrip.android.reactnative.utils.CRNContainerUtil;
import ctrip.android.reactnative.utils.CRNLogUtil;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.reactnative.views.CtripLoadingLayout;
import ctrip.android.reactnative.views.LoadingViewInterface;
import ctrip.android.watermark.Watermark;
import ctrip.business.performance.CTBackEventMonitor;
import ctrip.crn.instance.CRNInstanceInfo;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.ubt.CollectFoundationDataManager;
import ctrip.foundation.util.AppStatusUtils;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the fragment's callback target for instance lookup, load errors and view display, as
 * the loading-view controller, and as the UI watch provider for the scan root and refresh.
 */
public class CRNBaseActivityV2 extends CtripBaseActivity
        implements CRNBaseFragmentV2.GetReactInstanceManagerCallback, CRNBaseFragmentV2.OnLoadRNErrorListener, CRNBaseFragmentV2.OnReactViewDisplayListener,
        LoadingViewInterface, CTUIWatchScanContentConfig, CTUIWatchRefreshConfig {

    /**
     * Tag under which the single CRNBaseFragmentV2 is added to rnFragmentView.
     */
    private static final String CRN_FRAGMENT_TAG = "crn_fragment_tag";

    protected CRNActivityShadow crnActivityShadow;

    /**
     * Filled by recordVtree right after the layout is inflated, but only when fold support is
     * enabled; logFragmentNull reports it next to the current tree so the two can be compared.
     */
    private String createVtreeJSON = "";
    private String createWindow = "";
    /**
     * Code of the last failure view shown; stays 0 until showLoadFailViewWithCode runs, and both
     * error-code getters return it.
     */
    private int loadFailedCode = 0;
    /**
     * Name of the latest lifecycle step, "NONE" until onCreate completes; copied into the
     * crn_show_error_code report.
     */
    private String activityStatus = "NONE";

    /**
     * While true, the back key is not routed to the fragment's goBack; it is set from the URL in
     * onCreate and cleared whenever the loading view is hidden.
     */
    private boolean disableBack = false;

    private CRNBaseFragmentV2 mCRNBaseFragment;
    public CRNURL mCRNURL;
    /**
     * Both delay values come from Intent extras and default to 0; the two getters further down
     * turn any value of 0 or less into -1.
     */
    private long mCRNDelayOpenTime;
    private long mCRNConfigDelayOpenTime;
    protected FrameLayout mFragmentView;
    protected CtripLoadingLayout mCtripLoadingLayout;
    /**
     * Forwarded to the fragment's arguments; onCreate refuses to start the page when it is empty.
     */
    private String mCRNCallbackKey;
    private String currentRNPageName = "";
    private String mCRNPageInfoID;

    private String mPreloadType;

    private boolean mHadPreloaded;

    private boolean mFromLaunch;

    /**
     * Set by setPermissionResultListener; receives every permission result after the superclass
     * has handled it.
     */
    private IPermissionResultListener permissionResultListener = null;

    /**
     * Does nothing before loadReactInstance has created the fragment.
     */
    public void enableJSHandleBackEvent(boolean on) {
        if (mCRNBaseFragment != null) {
            mCRNBaseFragment.enableJSHandleBackEvent(on);
        }
    }

    /**
     * Returns null until the fragment exists, so callers must handle a missing manager.
     */
    public ReactInstanceManager getReactInstanceManager() {
        if (mCRNBaseFragment != null) {
            return mCRNBaseFragment.getReactInstanceManager();
        }
        return null;
    }

    /**
     * Returns null until the fragment exists; isJSLoaded, onErrorBrokeCallback and onPopBack all
     * depend on this null case.
     */
    public ReactHostImpl getReactInstance() {
        if (mCRNBaseFragment != null) {
            return mCRNBaseFragment.getReactInstance();
        }
        return null;
    }

    /**
     * Returning true skips the base class watermark; addWatermark adds one per page name instead.
     */
    @Override
    protected boolean ignoreBaseWatermark() {
        return true;
    }

    /**
     * Tests the argument, not this instance, so it is true for any instance of this class or a
     * subclass.
     */
    public boolean isCRNBaseActivity(Activity activity) {
        if (activity instanceof CRNBaseActivityV2) {
            return true;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A non-null bundle means the system is re-creating the activity; loadReactInstance passes
        // this flag to the fragment.
        isRestoredBySystem = savedInstanceState != null;
        mLoadContainerError = false;
        // The URL and all Intent extras are read before super.onCreate, so the screenshot flag and
        // the opening transition are applied before the base class sets up.
        this.mCRNURL = RNUtils.getCRNURLFromIntent(getIntent());

        if (this.mCRNURL != null) {
            setDisableScreenshotFeedback(mCRNURL.disableScreenShotFeedback());
        }

        // Slide-in from the right happens only when the page neither slides from the bottom nor
        // disables animation; finish applies the matching slide-out under the same condition.
        if (this.mCRNURL != null && !this.mCRNURL.isSlidingFromBottom() && !this.mCRNURL.disableAnimation()) {
            this.overridePendingTransition(R.anim.common_anim_slide_in_right, R.anim.common_anim_slide_out_left);
        }

        mCRNCallbackKey = getIntent().getStringExtra("CRNCallbackKey");
        mCRNDelayOpenTime = getIntent().getLongExtra("CRNDelayOpenTime", 0);
        mCRNConfigDelayOpenTime = getIntent().getLongExtra("CRNDelayOpenConfigTime", 0);
        // 是否预加载
        mHadPreloaded = getIntent().getBooleanExtra("CRNHadPreloaded", false);
        mFromLaunch = getIntent().getBooleanExtra("CRNFromLaunch", false);

        mPreloadType = getIntent().getStringExtra("CRNPreloadType");
        mCRNPageInfoID = getIntent().getStringExtra("CRNPageInfoKey");

        mIsFoldEmbedding = getIntent().getBooleanExtra("crnIsFoldEmbedding", false);
        // Used only when the status bar is not transparent; 0 when the extra is absent.
        int statusColor = getIntent().getIntExtra("whiteStatusbarTextColorStatus", 0);

        super.onCreate(savedInstanceState);
        // Any one of these (empty callback key, null URL, or a URL string that is not a CRN URL)
        // aborts the launch. onErrorBrokeCallback then finds no fragment, so kitError is -1 and
        // the error is logged, but no failure view appears because the loading layout has not been
        // looked up yet.
        if (TextUtils.isEmpty(mCRNCallbackKey)
                || mCRNURL == null
                || !CRNURL.isCRNURL(mCRNURL.urlStr)
        ) {
            onErrorBrokeCallback(-503,
                    "Illegal intent parameters, No CRNReactInstance be created.", "", 0);
            finish();
            return;
        }

        // Sets the process-wide recovery flag whenever the system restores this activity.
        if (savedInstanceState != null) {
            AppStatusUtils.Is_recovery = true;
        }
        // When restore-to-quit applies, the activity finishes here before any layout or fragment
        // is created.
        if (finishActivityWhenRestore(savedInstanceState)) {
            return;
        }

        this.disableBack = mCRNURL.disableBackWhenLoading();

        // May be null; every forwarding call below checks for that.
        crnActivityShadow = CRNConfig.contextConfig.getCRNActivityShadow();

        // set Activity SoftInputMode
        if (!mCRNURL.useDefaultKeyboardStrategy()) {
            // Without the default strategy, the keyboard starts hidden and the window pans; the
            // adjust-resize check below runs afterwards and replaces this whole mode, so resize
            // wins when both flags are set.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        if (mCRNURL.useAdjustResizeKeyboardStrategy()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        //set Status Bar
        if (useTransparentStatusBar()) {
            //透明状态栏
            CtripStatusBarUtil.setTransparentForWindow(this);
        } else {
            // Colors the status bar from the URL and the status-color extra when it is not made
            // transparent.
            CRNContainerUtil.updateH5ContainerStatusBar(mCRNURL.urlStr, this, statusColor);
        }

        int activityLayout = CRNConfig.getUiConfig().getCRNActivityLayoutResId();
        // The window metrics must be set in DisplayMetricsHolder before the React view is created,
        // so that React layout sees the right dimensions.
        if (mCRNURL.needForceLandscape()) {
            if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // The default metrics are swapped for landscape. For example, a default widthPixels of
            // 1080 becomes heightPixels 1080, and widthPixels becomes the window height that the
            // holder's compat helper returns.
            DisplayMetrics metrics = new DisplayMetrics();
            DisplayMetrics defaultMetrics = this.getResources().getDisplayMetrics();
            metrics.setTo(defaultMetrics);
            metrics.widthPixels = DisplayMetricsHolder.INSTANCE.getWindowHeightCompat35(this, metrics);
            metrics.heightPixels = defaultMetrics.widthPixels;
            DisplayMetricsHolder.setWindowDisplayMetrics(metrics);
        } else {
            // In portrait the width is kept and only the height is replaced by the helper's window
            // height.
            DisplayMetrics metrics = new DisplayMetrics();
            DisplayMetrics defaultMetrics = this.getResources().getDisplayMetrics();
            metrics.setTo(defaultMetrics);
            metrics.widthPixels = defaultMetrics.widthPixels;
            metrics.heightPixels = DisplayMetricsHolder.INSTANCE.getWindowHeightCompat35(this, metrics);
            DisplayMetricsHolder.setWindowDisplayMetrics(metrics);
        }
        // The layout has to be set first, because loadComponentViews and loadReactInstance look up
        // rnFragmentView and the loading layout inside it.
        this.setContentView(activityLayout);
        loadComponentViews(activityLayout);
        recordVtree();

        // Adding the fragment failed, so the page cannot render; the error is reported with -503
        // and the activity closes.
        if (!loadReactInstance()) {
            onErrorBrokeCallback(-503,
                    "Illegal CRNFragment state, No CRNReactInstance be created.", "", 0);
            finish();
            return;
        }

        // Turns on slide-to-go-back through the base class isSlideSwitch flag.
        setDragBackEnable(true);

        if (crnActivityShadow != null) {
            crnActivityShadow.onCreate(this, savedInstanceState);
        }

        // Marked only after every early return has been passed, so a failed start reports "NONE"
        // as its status.
        activityStatus = "onCreate";

        // The debug menu is added only when logging is enabled, the package is not an automation
        // build, the context config allows the icon, and CRN debug is not switched off.
        if (LogUtil.xlgEnabled()
                && !ctrip.android.basebusiness.env.Package.isAutomationPackage()
                && !CRNConfig.getContextConfig().disableDebugIconForAutoTest(this)
                && !LogUtil.crnDebugIsClose()) {
            CRNDebugTool.addMenuEntry(this);
        }
    }


    /**
     * Looks up the fragment container and the required loading layout, then applies custom texts,
     * the back action and the URL's loading and background flags.
     */
    protected void loadComponentViews(int activityLayout) {
        mFragmentView = (FrameLayout) findViewById(R.id.rnFragmentView);
        int loadingId = R.id.promotion_loading_content;
        mCtripLoadingLayout = (CtripLoadingLayout) findViewById(loadingId);

        // Without a loading layout the error and failure views have nowhere to be shown, so the
        // page reports -503 and finishes.
        if (mCtripLoadingLayout == null) {
            onErrorBrokeCallback(-503,
                    "Native Component load error, resId: " + activityLayout + " loadingId: " + loadingId, "", 0);
            finish();
            return;
        }
        //桥接定制文案
        if (!StringUtil.isEmpty(CRNConfig.getUiConfig().getLoadingText())) {
            // Each custom text replaces the layout's default only when the config value is
            // non-empty.
            mCtripLoadingLayout.setLoadingText(CRNConfig.getUiConfig().getLoadingText());
        }
        if (!StringUtil.isEmpty(CRNConfig.getUiConfig().getRetryText())) {
            mCtripLoadingLayout.setRefreashBtnText(CRNConfig.getUiConfig().getRetryText());
        }
        if (!StringUtil.isEmpty(CRNConfig.getUiConfig().getLoadingFailedText())) {
            mCtripLoadingLayout.setLoadingFailedText(CRNConfig.getUiConfig().getLoadingFailedText());
        }
        if (!StringUtil.isEmpty(CRNConfig.getUiConfig().getLoadingFailFeedbackText())) {
            // The feedback link reports the current page. The name and ID come from the UI watch
            // entry; an empty name falls back to getPageCode, an empty ID falls back to the
            // product name, and the last error code and message are sent with them. Any exception
            // is swallowed.
            mCtripLoadingLayout.setLoadingFailFeedbackText(
                    CRNConfig.getUiConfig().getLoadingFailFeedbackText(), new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (CRNConfig.getContextConfig() != null) {
                                try {
                                    String pageId = null;
                                    String pageName = null;
                                    WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry(CRNBaseActivityV2.this);
                                    if (watchEntry != null) {
                                        pageId = watchEntry.getPageId();
                                        pageName = watchEntry.getPageName();
                                    }
                                    if (TextUtils.isEmpty(pageName)) {
                                        pageName = getPageCode();
                                    }
                                    if (TextUtils.isEmpty(pageId)) {
                                        pageId = mCRNURL.getProductName();
                                    }
                                    CRNConfig.getContextConfig().sendLoadFailFeedback(
                                            pageName, pageId, mCRNURL.urlStr, mErrorCode, mErrorMessage);
                                } catch (Throwable ignored) {
                                }
                            }
                        }
                    });
        }
        // The loading layout's back button lets the fragment handle back when it exists; otherwise
        // it uses the normal onBackPressed.
        mCtripLoadingLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCRNBaseFragment != null) {
                    mCRNBaseFragment.goBack();
                } else {
                    onBackPressed();
                }
            }
        });
        // This also clears disableBack through hideLoadingView.
        if (mCRNURL.needHideDefaultLoading()) {
            hideLoadingView();
        }

        // With a transparent background the loading layout is hidden and the content root gets
        // color 0, which is fully transparent; showLoading checks the same flag and stays hidden.
        if (mCRNURL.needTransparentBackground()) {
            mCtripLoadingLayout.setVisibility(View.GONE);
            View contentView = findViewById(R.id.crn_content_rl);
            contentView.setBackgroundColor(0);
        }
    }

    /**
     * Creates the fragment, wires this activity as its error, instance and display listener, and
     * passes the URL, callback key, preload and fold flags as arguments.
     * commitNowAllowingStateLoss runs the transaction synchronously, so the fragment is attached
     * when this returns. Any exception makes it return false.
     */
    protected boolean loadReactInstance() {
        boolean loadedInstance = true;

        mCRNBaseFragment = new CRNBaseFragmentV2();
        mCRNBaseFragment.setRestoredBySystem(isRestoredBySystem);
        mCRNBaseFragment.setLoadRNErrorListener(this);
        mCRNBaseFragment.setGetReactInstanceManagerCallback(this);
        mCRNBaseFragment.setReactViewDisplayListener(this);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("CRNURLKey", mCRNURL.getUrl());
            bundle.putString("CRNInitParamsKey", mCRNURL.initParams);
            bundle.putString("CRNInstanceUnionID", mCRNURL.getInstanceUnionID());
            bundle.putBoolean("CRNURLFormFrameWork", true);
            bundle.putString("CRNCallbackKey", mCRNCallbackKey);
            bundle.putLong("CRNDelayOpenTime", mCRNDelayOpenTime);
            bundle.putBoolean("CRNHadPreloaded", mHadPreloaded);
            bundle.putBoolean("CRNFromLaunch", mFromLaunch);
            bundle.putString("CRNPreloadType", mPreloadType);
            bundle.putString("CRNPageInfoKey", mCRNPageInfoID);
            bundle.putBoolean("crnIsFoldEmbedding", mIsFoldEmbedding);
            mCRNBaseFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.rnFragmentView, mCRNBaseFragment, CRN_FRAGMENT_TAG)
                    .commitNowAllowingStateLoss();
        } catch (Exception e) {
            loadedInstance = false;
        }
        return loadedInstance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending open-URL callback is posted once on the next resume and then cleared, so a
        // later resume does not post it again.
        if (openURLCallback != null) {
            CtripEventBus.post(new ToggleUrlCallbackEvent(openURLCallback));
            openURLCallback = null;
        }

        if (crnActivityShadow != null) {
            crnActivityShadow.onResume(this);
        }

        activityStatus = "onResume";
    }

    /**
     * Stores the decor view tree, serialized to depth 7, only when fold support is enabled.
     */
    private void recordVtree() {
        if (enableFoldActivity()) {
            createVtreeJSON = ViewTreeToJson.convertViewToJson(getWindow().getDecorView(), 7);
        }
    }

    /**
     * Returns at once when rnFragmentView can still be found. Otherwise it gathers a depth-10 view
     * tree, the tree stored at creation, window, fragment and top-activity details and
     * multi-window state. The finally block sends the trace even if gathering throws, with the
     * exception recorded under "crash".
     */
    private void logFragmentNull(String from) {
        {
            View vv = findViewById(R.id.rnFragmentView);
            if (vv != null) {
                return;
            }
        }
        Map<String, String> map = new HashMap<>();
        try {
            String vtree = ViewTreeToJson.convertViewToJson(getWindow().getDecorView(), 10);
            map.put("from", from);
            map.put("vtree", vtree);
            map.put("createVtree", createVtreeJSON);
            map.put("createWindow", createWindow);
            map.put("curWindow", getWindow() + "");
            map.put("viewID", R.id.rnFragmentView + "");
            map.put("fragment", mCRNBaseFragment + "");
            map.put("fragmentView", mFragmentView + "");
            if (mFragmentView != null) {
                String parentStack = ViewTreeToJson.recordViewParent(mFragmentView);
                map.put("fragmentViewParent", parentStack);
            }
            if (FoundationLibConfig.getBaseInfoProvider() != null) {
                map.put("foldEnable", FoundationLibConfig.getBaseInfoProvider().enableFoldActivity() + "");
            }
            map.put("thisActivity", this + "");
            map.put("topActivity1", FoundationContextHolder.getCurrentActivity() + "");
            map.put("topActivity2", CRNConfig.getContextConfig().getCurrentActivity() + "");
            map.put("maginWindow", DeviceUtil.isInMagicWindowMode(this) + "");
            map.put("multiWindow", DeviceUtil.isInMultiWindowMode(this) + "");


        } catch (Exception e) {
            map.put("crash", e + "");
        } finally {
            UBTLogUtil.logDevTrace("o_top_activity_null_v2", map);
        }
    }

    /**
     * Stored in the base class isSlideSwitch flag, which controls slide-to-go-back.
     */
    public void setDragBackEnable(boolean enable) {
        this.isSlideSwitch = enable;
    }

    /**
     * 重载刷新
     */
    @Override
    public boolean refreshPage() {
        // Asks the fragment to reload its React instance; returns false only when there is no
        // fragment to reload.
        if (mCRNBaseFragment != null) {
            mCRNBaseFragment.reloadReactInstanceWhenError(false);
            return true;
        }
        return false;
    }

    /**
     * A null listener or a missing loading layout leaves the current refresh handler in place.
     */
    public void setRefreshListener(View.OnClickListener listener) {
        if (mCtripLoadingLayout != null && listener != null) {
            mCtripLoadingLayout.setRefreashClickListener(listener);
        }
    }

    /**
     * The title is ignored; the loading view is shown without progress.
     */
    @Override
    public void showLoadingView(String title, CtripLoadingLayout.Type type) {
        showLoading(false, type);
    }

    @Override
    public void hideLoadingView() {
        disableBack = false;
        hideLoading();
    }

    @Override
    public void startLoadingTimerForJSRender() {
        LogUtil.e("Package-CRN: start check jsRender");
    }

    /**
     * Also clears disableBack, so back becomes usable once loading ends; when the layout allows
     * it, its start time, end time and source type are copied into the UI watch entry.
     */
    public void hideLoading() {
        disableBack = false;
        mCtripLoadingLayout.hideLoading();
        mCtripLoadingLayout.setVisibility(View.GONE);

        if (mCtripLoadingLayout.enableSetLoadinCostTime()) {
            WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry(this);
            if (watchEntry != null) {
                watchEntry.setBbzPageStartLoadingTime(mCtripLoadingLayout.bbzPageStartLoadingTime());
                watchEntry.setBbzPageEndLoadingTime(mCtripLoadingLayout.bbzPageEndLoadingTime());
                watchEntry.setBbzPageLoadingSource(mCtripLoadingLayout.mType());
            }
        }
    }

    /**
     * Does nothing for transparent-background pages, so their loading view never reappears.
     */
    public void showLoading(boolean showProgress, CtripLoadingLayout.Type type) {
        if (!mCRNURL.needTransparentBackground()) {
            mCtripLoadingLayout.setVisibility(View.VISIBLE);
            mCtripLoadingLayout.showLoading(showProgress);
            mCtripLoadingLayout.setmType(type);
        }
    }

    /**
     * The top margin changes only when the layout sits in a RelativeLayout. With
     * showProgressHeight true, a topMarginDip of 0 or less falls back to 50 dip, so 0 becomes 50
     * dip in pixels; with it false the margin is 0.
     */
    public void showLoading(String title, boolean showProgressHeight, boolean showProgress, float topMarginDip) {
        if (!StringUtil.isEmpty(title)) {
            mCtripLoadingLayout.setTipsDescript(title);
        }

        ViewGroup.LayoutParams layoutParams = mCtripLoadingLayout.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            int topMarginDefaultDip = 50;
            if (topMarginDip <= 0) {
                topMarginDip = topMarginDefaultDip;
            }
            ((RelativeLayout.LayoutParams) layoutParams).topMargin = showProgressHeight ? DeviceUtil.getPixelFromDip(topMarginDip) : 0;

        }
        showLoading(showProgress, CtripLoadingLayout.Type.business);
    }

    /**
     * True only when an instance exists, has instance info and that info is marked rendered.
     */
    public boolean isJSLoaded() {
        ReactHostImpl reactInstance = getReactInstance();
        return reactInstance != null && reactInstance.getCRNInstanceInfo() != null
                && reactInstance.getCRNInstanceInfo().isRendered;
    }

    /**
     * The fragment calls this once the React view is on screen; it ends loading and re-enables
     * back.
     */
    @Override
    public void reactViewDisplayed() {
        hideLoadingView();
    }

    /**
     * Set by onErrorBrokeCallback and sent by the feedback link in the loading layout.
     */
    private String mErrorCode;
    private String mErrorMessage;

    /**
     * Maps the error to kitError. No instance gives -1, no instance info -2, not yet rendered -3.
     * A rendered page with -601, -602 or -603 gives -4; with -401, -402, -403, -404 or -407 it
     * gives -5. For example, -402 on a rendered page gives -5, while -405 there leaves kitError at
     * 0, and then nothing is logged and no failure view is shown.
     */
    @Override
    public void onErrorBrokeCallback(int errCode, String errMessage, String messageDetails, int subErrorCode) {
        LogUtil.e("RNContainer onErrorBrokeCallback:" + errCode + "," + errMessage);

        mErrorCode = String.valueOf(errCode);
        mErrorMessage = errMessage;
        int kitError = 0;
        ReactHostImpl reactInstance = getReactInstance();
        if (null == reactInstance) {
            kitError = -1;
        } else {
            CRNInstanceInfo instanceInfo = reactInstance.getCRNInstanceInfo();
            if (instanceInfo == null) {
                kitError = -2;
            } else if (!instanceInfo.isRendered) {
                kitError = -3;
            } else if (errCode == -601
                    || errCode == -602
                    || errCode == -603) {
                kitError = -4;
            } else if (errCode == -401
                    || errCode == -402
                    || errCode == -403
                    || errCode == -404
                    || errCode == -407) {
                kitError = -5;
            }
        }
        if (kitError != 0) {
            Map<String, Object> map = new HashMap<>();
            try {
                // Marks this container as failed; subclasses can read the protected flag.
                mLoadContainerError = true;
                map.put("exitCode", kitError + "");
                map.put("errCode", errCode + "");
                if (null != mCRNURL) {
                    map.put("productName", mCRNURL.getProductName());
                    map.put("instanceUnionID", mCRNURL.getInstanceUnionID());
                    map.put("crnURL", CRNLogUtil.wrapLogString(mCRNURL.getUrl()));
                }
                map.put("activityStatus", activityStatus);
                map.put("from", "CRNBaseActivityV2");
                map.put("errMessage", errMessage);
                map.put("messageDetails", messageDetails);
                map.put("subCode", subErrorCode);
                UBTLogUtil.logCustomError("crn_show_error_code", errCode + "", "56", "", map);
            } catch (Exception e) {
            }

            // Stays "unknown" when the lookup throws, including when mCRNURL is null.
            String ans = "unknown";

            try {
                ans = DecompressCacheUtil.getModuleDecompressType(mCRNURL.getProductName());
            } catch (Throwable e) {
            }
            map.put("zipType", ans);
            CRNBaseFragmentV2 fragment = mCRNBaseFragment;
            // The metrics entry takes the same map, so it also carries zipType, which the custom
            // error report above was sent without.
            CRNLogUtil.logCRNMetrics(reactInstance, fragment != null ? fragment.getCRNPageInfo() : null,
                    "o_crn_query_show_failed_view", errCode, map);
            showLoadFailViewWithCode(errCode);
        }

    }

    /**
     * The failure text gets the code in parentheses; for example, -503 ends the text with
     * "(-503)".
     */
    @Override
    public void showLoadFailViewWithCode(int code) {
        LogUtil.e("Package-CRN: show error code:" + code);
        loadFailedCode = code;
        if (mCtripLoadingLayout != null) {
            mCtripLoadingLayout.setVisibility(View.VISIBLE);
            mCtripLoadingLayout
                    .showErrorInfo(CRNConfig.getUiConfig().getLoadingFailedText() + "(" + code + ")");
        }
    }

    @Override
    public int getBusinessErrorCode() {
        return loadFailedCode;
    }

    @Override
    public int getLoadFailedCode() {
        return loadFailedCode;
    }

    public CRNBaseFragmentV2 getCRNBaseFragment() {
        return mCRNBaseFragment;
    }

    @Override
    public void onGetReactInstanceManager(ReactHostImpl reactInstance) {
    }

    /**
     * The fragment receives the result first. Request code 2 shows a toast when overlay permission
     * is still missing, except when the package check and the production-environment check both
     * hold. The shadow is called last.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mCRNBaseFragment != null) {
            mCRNBaseFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (!ctrip.android.basebusiness.env.Package.isMCDPackage() || !Env.isProductEnv()) {
            if (requestCode == 2) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, CRNConfig.getUiConfig().getToastPermissionMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (crnActivityShadow != null) {
            crnActivityShadow.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Every back press is recorded. If back is allowed and a fragment exists, the fragment's
     * goBack handles it and the event is consumed without reaching the shadow. The menu key is
     * always consumed; other keys go to the shadow and then to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            CollectFoundationDataManager.INSTANCE.accept(CollectFoundationDataManager.INSTANCE.getCOLLECT_BACK_MAP());
        }
        if (!disableBack && KeyEvent.KEYCODE_BACK == keyCode && null != mCRNBaseFragment) {
            CTBackEventMonitor.INSTANCE.onBackPressed(this, "crn");
            mCRNBaseFragment.goBack();
            return true;
        } else {
            if (KeyEvent.KEYCODE_MENU == keyCode) {
                return true;
            }
        }
        if (crnActivityShadow != null) {
            crnActivityShadow.onKeyDown(this, keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Falls back to the base page URL only when no CRN URL was parsed.
     */
    @Override
    public String getActivityPageUrl() {
        if (null != mCRNURL) {
            return mCRNURL.urlStr;
        } else {
            return super.getActivityPageUrl();
        }
    }

    public CRNURL getCRNURL() {
        return this.mCRNURL;
    }

    /**
     * Skips the URL-based transitions in finish and closes with no animation.
     */
    @Override
    public void finishWithNoAnim() {
        super.finish();
        this.overridePendingTransition(0, 0);
        if (null != crnActivityShadow) {
            crnActivityShadow.finish(this);
        }
    }

    /**
     * A bottom-sliding page closes with the splash-in and push-down pair, and a page with
     * animation disabled closes with none. Any other page gets only the right slide-out; the three
     * cases exclude each other.
     */
    @Override
    public void finish() {
        super.finish();

        if (this.mCRNURL != null && this.mCRNURL.isSlidingFromBottom()) {
            this.overridePendingTransition(R.anim.common_anim_splash_in, R.anim.common_push_down_out);
        } else if (this.mCRNURL != null && this.mCRNURL.disableAnimation()) {
            this.overridePendingTransition(0, 0);
        }

        if (this.mCRNURL != null && !this.mCRNURL.isSlidingFromBottom() && !this.mCRNURL.disableAnimation()) {
            this.overridePendingTransition(0, R.anim.common_anim_slide_out_right);
        }

        if (null != crnActivityShadow) {
            crnActivityShadow.finish(this);
        }
    }

    public void setPermissionResultListener(IPermissionResultListener listener) {
        this.permissionResultListener = listener;
    }

    /**
     * The superclass handles the result first, then the single registered listener, if any.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionResultListener != null) {
            permissionResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each lifecycle step forwards to the shadow and then records its name in activityStatus.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (crnActivityShadow != null) {
            crnActivityShadow.onStart(this);
        }
        activityStatus = "onStart";
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (crnActivityShadow != null) {
            crnActivityShadow.onPause(this);
        }

        activityStatus = "onPause";
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (crnActivityShadow != null) {
            crnActivityShadow.onStop(this);
        }
        activityStatus = "onStop";
    }

    /**
     * The superclass writes into a new bundle that is then dropped, so the state it saves never
     * reaches outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(new Bundle());
    }


    /**
     * Forwarded to the fragment only when fold support is enabled.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (enableFoldActivity()) {
            if (mCRNBaseFragment != null) {
                mCRNBaseFragment.onConfigurationChanged(config);
            }
        }

    }


    /**
     * Forwarded to the fragment only when fold support is enabled, just as configuration changes
     * are.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (enableFoldActivity()) {
            if (mCRNBaseFragment != null) {
                mCRNBaseFragment.onTrimMemory(level);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Samsung system managers hold the activity context; point them at the application context
            if (Build.MANUFACTURER.equals("samsung")) {
                // Any missing class, method or field is swallowed, so destruction always goes on
                // to the second block.
                Class clpClass = Class.forName("com.samsung.android.content.clipboard.SemClipboardManager");
                Object clpManager = getSystemService(clpClass);
                Field mContextField = clpManager.getClass().getDeclaredField("mContext");
                mContextField.setAccessible(true);
                mContextField.set(clpManager, getApplicationContext());

                Class emergencyClass = Class.forName("com.samsung.android.emergencymode.SemEmergencyManager");
                Method getInstance = emergencyClass.getDeclaredMethod("getInstance", Context.class);
                Object emergencyMgr = getInstance.invoke(null, FoundationContextHolder.getContext());
                Field mContext = emergencyMgr.getClass().getDeclaredField("mContext");
                mContext.setAccessible(true);
                mContext.set(emergencyMgr, getApplicationContext());
            }
        } catch (Exception e) {
        }

        // Clears the fragment's listeners so it no longer calls back into this destroyed activity;
        // any throwable here is swallowed.
        try {
            super.onDestroy();
            activityStatus = "onDestroy";
            if (mCRNBaseFragment != null) {
                mCRNBaseFragment.setReactViewDisplayListener(null);
                mCRNBaseFragment.setLoadRNErrorListener(null);
                mCRNBaseFragment.setReactViewDisplayListener(null);
            }
            if (null != crnActivityShadow) {
                crnActivityShadow.onDestory(this);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (crnActivityShadow != null) {
            crnActivityShadow.onWindowFocusChanged(this, hasFocus);
        }
    }

    /**
     * 是否使用沉浸式状态栏
     *
     * @return true:使用透明状态栏
     */
    protected boolean useTransparentStatusBar() {
        // Returns false when no URL was parsed.
        if (null != this.mCRNURL) {
            return mCRNURL.transparentStatusBar();
        }
        return false;
    }

    /**
     * Always true, whatever view is passed in.
     */
    @Override
    public boolean specialTransparentCheck(View contentView) {
        return true;
    }

    /**
     * Also notifies the name-change listener, adds the name to the fragment's page list and
     * redraws the watermark; the stored name feeds the restore-to-quit rule.
     */
    public void setCurrentRNPageName(String pageName) {
        this.currentRNPageName = pageName;
        if (onPageNameChangeListener != null) {
            onPageNameChangeListener.onSetPageName(pageName);
        }
        if (mCRNBaseFragment != null) {
            mCRNBaseFragment.addCRNPageName(pageName);
        }
        addWatermark(pageName);
    }

    /**
     * Labels the watermark with this runtime class name and the new page name; any failure is
     * swallowed.
     */
    private void addWatermark(String newPageName) {
        try {
            Watermark watermark = new Watermark();
            String watermarkReferName = getClass().getName();
            String pageName = newPageName;
            watermark.addWatermark(this, Watermark.PageType.CRNPAGE, watermarkReferName, pageName);
        } catch (Throwable ignored) {
        }
    }

    public String getCurrentRNPageName() {
        return currentRNPageName;
    }

    private OnPageNameChangeListener onPageNameChangeListener;

    public void removeOnPageNameChangeListener() {
        onPageNameChangeListener = null;
    }

    public void setOnPageNameChangeListener(OnPageNameChangeListener onPageNameChangeListener) {
        this.onPageNameChangeListener = onPageNameChangeListener;
    }

    public interface OnPageNameChangeListener {
        void onSetPageName(String pageName);
    }

    /**
     * Returns the Intent delay, or -1 when it is 0 or less; for example, 0 gives -1 and 300 gives
     * 300.
     */
    public long getRealPreRenderDelayMS() {
        return this.mCRNDelayOpenTime <= 0 ? -1 : this.mCRNDelayOpenTime;
    }

    /**
     * Same mapping, applied to the configured delay extra.
     */
    public long getPreRenderDelayMS() {
        return this.mCRNConfigDelayOpenTime <= 0 ? -1 : this.mCRNConfigDelayOpenTime;
    }

    /**
     * Always false for this activity.
     */
    public boolean isPreRendering() {
        return false;
    }

    /**
     * popBack的情况 上报
     *
     * @param targetPageName
     * @param result
     */

    @Override
    public void onPopBack(String targetPageName, JSONObject result) {
        // The result JSON becomes a map, or an empty map when it is null. The target page name is
        // added when non-empty, and the map is emitted as crn_inner_page_event only while a React
        // instance exists.
        WritableNativeMap params = null;
        if (result != null) {
            params = ReactNativeJson.convertJsonToMap(result);
        }
        if (params == null) {
            params = new WritableNativeMap();
        }
        if (!TextUtils.isEmpty(targetPageName)) {
            params.putString("pageName", targetPageName);
        }

        ReactHostImpl instance = getReactInstance();
        if (instance != null) {
            CRNInstanceManager.emitDeviceEventMessage(instance, "crn_inner_page_event", params);
        }
    }

    /**
     * 截屏后的分享功能是否禁用
     */
    @Override
    public boolean disableScreenShotFeedback() {
        // Delegates to the base class, whose value comes from the screenshot flag set in onCreate.
        return super.disableScreenShotFeedback();
    }

    /**
     * The UI watch scans the fragment's attached container when there is one, else the window's
     * decor view, and returns null only when there is no window.
     */
    @Override
    public View getScanContentView() {
        if (mCRNBaseFragment != null && mCRNBaseFragment.getAttachedContainer() != null) {
            return mCRNBaseFragment.getAttachedContainer();
        } else {
            if (getWindow() != null) {
                return getWindow().getDecorView();
            }
        }
        return null;
    }

    private Callback openURLCallback;

    /**
     * Kept until the next onResume, which posts it through the event bus.
     */
    public void setOpenURLCallback(Callback openURLCallback) {
        this.openURLCallback = openURLCallback;
    }

    public String getActivityStatus() {
        return activityStatus;
    }

    public boolean isPluginActivityIsEmpty() {
        return pluginActivityIsEmpty;
    }

    public void setPluginActivityIsEmpty(boolean pluginActivityIsEmpty) {
        this.pluginActivityIsEmpty = pluginActivityIsEmpty;
    }

    private boolean pluginActivityIsEmpty = false;

    protected boolean mLoadContainerError = false;

    /**
     * Resume status is supported only when the page is not set to quit on restore.
     */
    @Override
    public boolean supportResumeStatus() {
        return !allowCRNPageRestoreToQuit();
    }

    /**
     * Runs after super.onCreate; on a restore that is allowed to quit, it finishes and tells
     * onCreate to stop.
     */
    private boolean finishActivityWhenRestore(Bundle bundle) {
        if (allowCRNPageRestoreToQuit() && bundle != null) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * False when no URL was parsed. Otherwise it is true if the URL disables restore or either
     * CRNConfig rule allows quitting; during onCreate currentRNPageName is still empty, because
     * page names are set later.
     */
    private boolean allowCRNPageRestoreToQuit() {
        return (mCRNURL != null
                && (
                mCRNURL.disableRestoreCRNActivity() ||
                        CRNConfig.allowCRNPageRestoreToQuit(mCRNURL.getProductName(), currentRNPageName) ||
                        CRNConfig.allowLowEndCRNPageRestoreToQuit(mCRNURL.getProductName())
        ));
    }

    /**
     * CRN自定义fold能力
     */
    private boolean mIsFoldEmbedding = false;

    /**
     * 是否启动了启用CRN fold定制化相关
     */
    private boolean enableFoldActivity() {
        // False when no base info provider is configured.
        BaseInfoProvider baseInfoProvider = FoundationLibConfig.getBaseInfoProvider();
        if (baseInfoProvider == null) {
            return false;
        }
        return baseInfoProvider.enableFoldActivity();
    }

    /**
     * Set at the start of onCreate and passed to the fragment before it is added.
     */
    private boolean isRestoredBySystem = false;
}
