/*
 * Handles bus data calls for React Native pages: the two start keys open a page container,
 * "reactnative/isRNContainer" reports whether a context hosts a page fragment,
 * "reactnative/crnPageEvent" forwards an event map to the page, and
 * "reactnative/print_hybrid3_log_message" forwards a log message. doDataJob reads the CRNURL,
 * refreshes the preload config at most once per two minutes, and works out a status bar text hint
 * from the current activity. It then hands the call to doDataJobVersion1 or doDataJobVersion2,
 * depending on CRNConfig.isAllowPreloadV2. In version 2, a shared GotoContainerRunnable can be
 * fired by a delay timer, by an instance-ready callback or by a 10 ms poll, and its opened flag
 * lets only the first trigger start the container. The fold helpers choose foldable-screen
 * activity variants from product lists in the "FoldConfig" mobile config.
 */
package ctrip.android.reactnative.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.annotations.UnstableReactNativeAPI;
import com.facebook.react.runtime.ReactHostImpl;

import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNBaseActivityChanges;
import ctrip.android.reactnative.CRNBaseActivityForFoldTrans;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.CRNTransparentActivity;
import ctrip.android.reactnative.CRNTransparentActivityForFoldTrans;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.R;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.manager.CRNJSExecutorManager;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2ForFold;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2ForFoldFullScreen;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2ForFoldTrans;
import ctrip.android.reactnative.preloadv2.CRNBaseFragmentV2;
import ctrip.android.reactnative.preloadv2.CRNInstanceManagerV2;
import ctrip.android.reactnative.preloadv2.CRNPreloadInstanceEntity;
import ctrip.android.reactnative.preloadv2.CRNTransparentActivityV2;
import ctrip.android.reactnative.preloadv2.CRNTransparentActivityV2ForFold;
import ctrip.android.reactnative.preloadv2.CRNTransparentActivityV2ForFoldFullScreen;
import ctrip.android.reactnative.preloadv2.CRNTransparentActivityV2ForFoldTrans;
import ctrip.android.reactnative.preloadv2.ICRNInstanceReadyNotify;
import ctrip.android.reactnative.preloadv2.InnerInstanceManagerUsage;
import ctrip.android.reactnative.tools.CRNLogClient;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.crn.instance.CRNPageInfo;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 用于统一处理CRN容器的BUS调用；
 */

@UnstableReactNativeAPI
public class CRNBusObject extends BusObject {
    /**
     * Set after the first successful plugin registration so that later initPlugins calls return
     * early; being static, it is shared by every bus object in the process.
     */
    private static boolean initPluginFlag = false;
    /**
     * Starts at class-load time, so the first preload config refresh happens only on a call made
     * more than two minutes after this class was loaded.
     */
    private static long mLastRequestTime = System.currentTimeMillis();

    /**
     * Holds the launch state that the version 2 path gathers before the container opens; its own
     * run does nothing, and doDataJobVersion2 overrides it with the code that builds and starts
     * the Intent.
     */
    private class GotoContainerRunnable implements Runnable {
        /**
         * Set at the start of the overriding run and checked by that run, the ready callback and
         * the poll, so the container is started at most once whichever trigger comes first; it is
         * never reset.
         */
        private boolean mContainerOpened;
        private boolean mHadPreloaded;
        private boolean mFromLaunch;
        /**
         * Sent to the container as the string extra "CRNPreloadType"; the preload-hit path changes
         * it to PRELOAD_FRONT, and the miss path sets PRELOAD_AUTO again.
         */
        private CRNBaseFragmentV2.PreloadType mPreloadType = CRNBaseFragmentV2.PreloadType.PRELOAD_AUTO;
        /**
         * Key of the preloaded instance the container should attach to, sent as the
         * "CRNCallbackKey" extra.
         */
        private String mCRNCallbackKey;

        public void run(){
        }
        public String getCRNCallbackKey() {
            return mCRNCallbackKey;
        }
        public CRNBaseFragmentV2.PreloadType getPreloadType() {
            return mPreloadType;
        }
        public boolean isContainerOpend(){
            return mContainerOpened;
        }
        public boolean isHadPreloaded() {
            return mHadPreloaded;
        }
        public void setCRNCallbackKey(String key) {
            mCRNCallbackKey = key;
        }
        public void setContainerOpened(){
            mContainerOpened = true;
        }
        public void setHadPreloaded(boolean mHadPreloaded) {
            this.mHadPreloaded = mHadPreloaded;
        }
        public void setPreloadType(CRNBaseFragmentV2.PreloadType type){
            mPreloadType = type;
        }
        /**
         * Shares its name with the field and returns it; the value becomes the "CRNFromLaunch"
         * extra.
         */
        public boolean mFromLaunch(){
            return mFromLaunch;
        }
        public void setmFromLaunch(boolean mFromLaunch) {
            this.mFromLaunch = mFromLaunch;
        }
    }

    /**
     * The bus name is passed unchanged to BusObject.
     */
    public CRNBusObject(String busName) {
        super(busName);
    }

    /**
     * Registers the core plugins from CRNProvider once per process; the flag is set only after
     * registration returns, so if registration throws, a later call tries again.
     */
    public static void initPlugins(){
        if (initPluginFlag){
            return;
        }
        CRNPluginManager.get().registCorePulgins(CRNProvider.providePlugins());
        initPluginFlag = true;
    }

    /**
     * Nothing is prepared when the bundle is created.
     */
    @Override
    public void onBundleCreate() {
    }

    /**
     * Async data calls are not handled; the listener is never called.
     */
    @Override
    public void doAsyncDataJob(Context context, String key, AsyncCallResultListener asyncCallResultListener, Object... objects) {

    }

    /**
     * URL calls are not handled and return null.
     */
    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    /**
     * Async URL calls are not handled; the listener is never called.
     */
    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener asyncCallResultListener) {

    }

    /**
     * Entry point for every data key; the work shared by all keys is done here before the call
     * goes to the version 1 or version 2 path.
     */
    @Override
    public Object doDataJob(Context context, String key, Object... objects) {
        // A null caller context falls back to the application-wide context from
        // FoundationContextHolder.
        if (context == null){
            context = FoundationContextHolder.context;
        }
        final boolean isStartActivity = "reactnative/START_CRN_ACTIVITY".equals(key);
        // A URL is read only for the two start keys: a CRNURL argument is used as is, a String is
        // parsed, and any other type gives null; here it only steers the status bar hint and the
        // V2 decision.
        final CRNURL crnurl = (isStartActivity || "reactnative/START_CRN_CONTAINER".equalsIgnoreCase(key))
                && objects != null && objects.length > 0 ? objects[0] instanceof CRNURL ? (CRNURL) objects[0] : objects[0] instanceof String ? new CRNURL((String) objects[0]) : null : null;
        // Throttles config refreshes to one per 120000 ms; for example, after a refresh at time T,
        // a call at T+119 s skips it, while a call at T+121 s requests it and moves the mark to
        // that time.
        if (System.currentTimeMillis() - mLastRequestTime > 2 * 60 * 1000) {
            CRNConfig.requestNewCRNPreloadConfig(false);
            mLastRequestTime = System.currentTimeMillis();
        }
        // 如果使用沉浸式状态栏，判断状态栏样式
        // 获取activity 
        int needSetWhiteStatusbarText = 0;
        // The hint is computed only when the URL sets neither its own status bar style nor a
        // transparent status bar; 0 means unknown, -1 means the current page has dark status bar
        // text, 1 means light text.
        if (crnurl != null && !crnurl.isContainsStatusbarStyle() && !crnurl.transparentStatusBar()) {
           
            // Any Throwable is swallowed and keeps the hint as computed so far, so a failure
            // before the checks leaves 0.
            try {
                Activity activity = FoundationContextHolder.getCurrentActivity();
                if (activity != null) {
                    Window window = activity.getWindow();
                    // Reads the decor view's system UI flags of the page currently in front.
                    int option = window.getDecorView().getSystemUiVisibility();
                    int selectBlackBits = ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    // The OR test is true when the light-status-bar bit is already set; the
                    // non-zero check keeps an all-clear flag word from being read as a style.
                    if (option == (option | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) && option != 0) {
                        needSetWhiteStatusbarText = -1;
                    } else if (option == (option & selectBlackBits) && option != 0) {
                        needSetWhiteStatusbarText = 1;
                    }// end if
                    // A flag word of 0 matches neither branch, so the status bar utility's text
                    // colour decides instead.
                    if (needSetWhiteStatusbarText == 0) {
                        // 无法从系统UI标志判断时，使用状态栏文字颜色判断
                        boolean isTextColorDark = CtripStatusBarUtil.getStatusBarTextColorIsDark();
                        if (isTextColorDark) {
                            needSetWhiteStatusbarText = -1;
                        } else {
                            needSetWhiteStatusbarText = 1;
                        }
                    }
                }
            } catch (Throwable e) {
               
            }
        }
        // isAllowPreloadV2 receives the URL read above, which can be null for keys other than the
        // start keys.
        if (!CRNConfig.isAllowPreloadV2(crnurl)) {
            return doDataJobVersion1(context, key, needSetWhiteStatusbarText, objects);
        }
        // 启动V2Page
        return doDataJobVersion2(context, key, needSetWhiteStatusbarText, objects);

    }

    /**
     * Case-insensitive substring test for "showtype=present"; for example, "...?ShowType=Present"
     * returns true, and an empty URL returns false.
     */
    public boolean isSlidingFromBottom(String url) {
        if (!StringUtil.isEmpty(url)) {
            String urlLowerCase = RNUtils.toLowerCase(url);
            if (urlLowerCase.contains("showtype=present")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides on the embedded fold layout in this order: global fold switch off gives false, URL
     * opt-out gives false, URL opt-in gives true, and otherwise the product must appear in the
     * config list "crnProducts".
     */
    private boolean shouldSupportFold(CRNURL crnurl) {
        if (!FoundationLibConfig.getBaseInfoProvider().enableFoldActivity()) {
            return false;
        }
        if (crnurl.disableFoldEmbedding()) {
            return false;
        }
        if (crnurl.isFoldEmbedding()) {
            return true;
        }
        // A null config or null JSON skips the lookup and returns false.
        CtripMobileConfigManager.CtripMobileConfigModel config = CtripMobileConfigManager.getMobileConfigModelByCategory("FoldConfig");
        try {
            String productName = crnurl.getProductName();
            if (config != null) {
                JSONObject confObj = config.configJSON();
                if (confObj != null) {
                    // getJSONArray throws when the key is absent; the catch below turns that into
                    // false.
                    JSONArray array = confObj.getJSONArray("crnProducts");
                    for (int i = 0; i < array.length(); i++) {
                        String product = array.getString(i);
                        // Product names are compared without case; the four flight products defer
                        // to the flight bus answer instead of returning true.
                        if (product != null && product.equalsIgnoreCase(productName)) {
                            if (matchFlightFoldAB(product)) {
                                return shouldEnableFlightFold();
                            }
                            return true;
                        }// end if
                    }// end for
                }
            }// end if
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Products whose fold behaviour is decided by the "flight/enableFold" bus call instead of by
     * the config list alone.
     */
    private boolean matchFlightFoldAB(String product) {
        return "rn_flight_list_dom_zelda".equals(product)
                || "rn_flight_list".equals(product) ||
                "rn_flight_order".equals(product) ||
                "rn_flight_order_dom".equals(product);
    }

    /**
     * Asks the flight bus through Bus.callData whether fold mode is on.
     */
    private boolean shouldEnableFlightFold() {
        Context context = FoundationContextHolder.getContext();
        String busUrl = "flight/enableFold";
        Object result = Bus.callData(context, busUrl);
        // A Boolean result is returned as it is; any other result goes to the equals checks and,
        // if it equals neither Boolean, is logged and treated as false.
        if (result instanceof Boolean) {
            return (boolean) result;
        }else if (result.equals(true)){
            return true;
        }else if (result.equals(false)){
            return false;
        } else {
            LogUtil.e("CRNBusObject", "shouldEnableFlightFold error, result is not boolean or Boolean");
            return false;
        }
    }

    /**
     * Same lookup as shouldSupportFold but against "crnTransProducts", and with no global switch
     * or URL flags checked here; both callers check enableFoldActivity before calling it.
     */
    private boolean isFoldTransMode(CRNURL crnurl) {
        CtripMobileConfigManager.CtripMobileConfigModel config = CtripMobileConfigManager.getMobileConfigModelByCategory("FoldConfig");
        try {
            String productName = crnurl.getProductName();
            if (config != null) {
                JSONObject confObj = config.configJSON();
                if (confObj != null) {
                    JSONArray array = confObj.getJSONArray("crnTransProducts");
                    for (int i = 0; i < array.length(); i++) {
                        String product = array.getString(i);
                        if (product != null && product.equalsIgnoreCase(productName)) {
                            if (matchFlightFoldAB(product)) {
                                return shouldEnableFlightFold();
                            }
                            return true;
                        }// end if
                    }// end for
                }
            }// end if
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Full-screen fold mode: global switch off gives false, the URL flag gives true, and otherwise
     * the product must be in "crnFullScreenProducts", with the same flight deferral.
     */
    private boolean shouldFullScreen(CRNURL crnurl) {
        if (!FoundationLibConfig.getBaseInfoProvider().enableFoldActivity()) {
            return false;
        }
        if (crnurl.isFoldFullScreen()) {
            return true;
        }
        CtripMobileConfigManager.CtripMobileConfigModel config = CtripMobileConfigManager.getMobileConfigModelByCategory("FoldConfig");
        try {
            String productName = crnurl.getProductName();
            if (config != null) {
                JSONObject confObj = config.configJSON();
                if (confObj != null) {
                    JSONArray array = confObj.getJSONArray("crnFullScreenProducts");
                    for (int i = 0; i < array.length(); i++) {
                        String product = array.getString(i);
                        if (product != null && product.equalsIgnoreCase(productName)) {
                            if (matchFlightFoldAB(product)) {
                                return shouldEnableFlightFold();
                            }
                            return true;
                        }// end if
                    }// end for
                }
            }// end if
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Reads "enableFoldActivity" from the FoldConfig JSON; a missing config, missing JSON or
     * missing key all give false.
     */
    private Boolean isFoldActivityConfigEnable() {
        boolean isEnableFoldActivity = false;
        CtripMobileConfigManager.CtripMobileConfigModel config = CtripMobileConfigManager.getMobileConfigModelByCategory("FoldConfig");
        if (config != null) {
            JSONObject confObj = config.configJSON();
            if (confObj != null) {
                isEnableFoldActivity = confObj.optBoolean("enableFoldActivity", false);
            }
        }
        return isEnableFoldActivity;
    }

    /**
     * Version 2 launch: it can attach the page to a preloaded React instance or start a new one,
     * and opens the container either after a delay or once the instance signals it is ready.
     */
    private Object doDataJobVersion2(final Context contextOut, String key, final int needSetWhiteStatusbarText, Object... objects) {
        final boolean isStartActivity = "reactnative/START_CRN_ACTIVITY".equals(key);
        if (isStartActivity || "reactnative/START_CRN_CONTAINER".equalsIgnoreCase(key)) {
            // Start time of the request; run subtracts it to report "CRNDelayOpenTime".
            final long entryTime = System.currentTimeMillis();
            CRNURL crnurl = null;
            String preloadCRNCallbackKey = null;
            if (objects != null) {
                if (objects.length > 0) {
                    crnurl = objects[0] instanceof CRNURL ? (CRNURL) objects[0] : objects[0] instanceof String ? new CRNURL((String) objects[0]) : null;
                }
                if (objects.length > 1){
                    if (objects[1] instanceof String){
                            if (crnurl != null){
                                // A String second argument becomes the URL's initParams, which
                                // fillIntentWithCRNURL carries into the Intent below.
                                crnurl.initParams = (String) objects[1];
                            }
                    }
                }
                // The third argument is used as the preload callback key only when there are at
                // least three arguments and the second is a String.
                preloadCRNCallbackKey = objects.length > 2 && objects[1] instanceof String ? (String) objects[2] : null;
            }
            // Returns Boolean false when no URL could be read, and nothing is scheduled.
            if (crnurl == null) {
                return false;
            }
            // The URL is written into a scratch Intent and read back, so finalCRNURL is the copy
            // rebuilt from the Intent extras that every later step uses.
            Intent intent = new Intent();
            RNUtils.fillIntentWithCRNURL(intent, crnurl);
            final CRNURL finalCRNURL = RNUtils.getCRNURLFromIntent(intent);
            // One page id is shared by the preload render, the new instance start and the
            // container's "CRNPageInfoKey" extra.
            final String crnPageID = CRNPageInfo.generateCRNPageID();
            // Delay before the container opens without waiting for readiness; it is also sent as
            // "CRNDelayOpenConfigTime".
            final long configDelayTime = CRNConfig.getPreRenderDelayMS(finalCRNURL.urlStr);
            final GotoContainerRunnable gotoContinerRun = new GotoContainerRunnable() {

                @Override
                public void run() {
                    // Whichever trigger runs second returns here, so only one container is opened.
                    if (isContainerOpend()){
                        return;
                    }
                    setContainerOpened();
                    Context context = contextOut;
                    // A non-Activity context is swapped for the current foreground activity when
                    // one exists, so the page can open in the existing task.
                    if (!(context instanceof Activity)
                            &&
                            FoundationContextHolder.getCurrentActivity()
                                    !=
                                    null) {
                        context = FoundationContextHolder.getCurrentActivity();
                    }
                    Intent intent = null;
                    // Fold variants are tried in order (full screen, then trans mode, then
                    // embedded), and each uses the transparent activity when the URL asks for a
                    // transparent background.
                    if (FoundationLibConfig.getBaseInfoProvider().enableFoldActivity()) {
                        if (shouldFullScreen(finalCRNURL)){
                            if (finalCRNURL.needTransparentBackground()) {
                                intent = new Intent(context, CRNTransparentActivityV2ForFoldFullScreen.class);
                            } else {
                                intent = new Intent(context, CRNBaseActivityV2ForFoldFullScreen.class);
                            }// end if
                        }else if (isFoldTransMode(finalCRNURL)) {
                            if (finalCRNURL.needTransparentBackground()) {
                                intent = new Intent(context, CRNTransparentActivityV2ForFoldTrans.class);
                            } else {
                                intent = new Intent(context, CRNBaseActivityV2ForFoldTrans.class);
                            }// end if
                        } else if (shouldSupportFold(finalCRNURL)) {
                            if (finalCRNURL.needTransparentBackground()) {
                                intent = new Intent(context, CRNTransparentActivityV2ForFold.class);
                            } else {
                                intent = new Intent(context, CRNBaseActivityV2ForFold.class);
                            }// end if
                            // Only the embedded fold variant marks the Intent with
                            // "crnIsFoldEmbedding".
                            intent.putExtra("crnIsFoldEmbedding", true);
                        }// end if
                    }
                    // No fold variant was chosen, or fold support is off, so the plain V2 activity
                    // is used.
                    if (intent == null) {
                        if (finalCRNURL.needTransparentBackground()) {
                            intent = new Intent(context, CRNTransparentActivityV2.class);
                        } else {
                            intent = new Intent(context, CRNBaseActivityV2.class);
                        }// end if
                    }// end if
                    RNUtils.fillIntentWithCRNURL(intent, finalCRNURL);
                    // The preload type, preloaded flag and callback key are read when the runnable
                    // runs, so changes made by the poll before then are included.
                    intent.putExtra("CRNPreloadType", getPreloadType().toString());
                    intent.putExtra("CRNHadPreloaded", isHadPreloaded());
                    intent.putExtra("CRNCallbackKey", getCRNCallbackKey());
                    // 把这个时间传递到容器
                    intent.putExtra("CRNDelayOpenTime", System.currentTimeMillis() - entryTime);
                    intent.putExtra("CRNDelayOpenConfigTime", configDelayTime);
                    intent.putExtra("CRNPageInfoKey", crnPageID);
                    intent.putExtra("CRNFromLaunch", mFromLaunch());
                    intent.putExtra("whiteStatusbarTextColorStatus", needSetWhiteStatusbarText);
                    // 如果启动的contxt不是activity，需要添加新Task启动
                    boolean isActContext = context instanceof Activity;
                    // Starting an activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!isActContext) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    if (finalCRNURL.isSlidingFromBottom()) {
                        // A present-style URL slides up with a custom enter animation passed as
                        // activity options.
                        ActivityCompat.startActivity(context, intent, ActivityOptionsCompat.makeCustomAnimation(context, R.anim.common_push_up_in, R.anim.common_anim_splash_out).toBundle());
                    } else if (finalCRNURL.disableAnimation()) {
                        context.startActivity(intent);
                        if (isActContext){
                            ((Activity) context).overridePendingTransition(0, 0);
                        }
                    } else {
                        // Default launch: if a non-Activity context fails to start the page, the
                        // current foreground activity is tried once; a failure from an Activity
                        // context is dropped.
                        try {
                            context.startActivity(intent);
                        } catch (Throwable e) {
                            // ignore
                            if (!isActContext) {
                                try {
                                    FoundationContextHolder.getCurrentActivity()
                                            .startActivity(intent);
                                } catch (Throwable ee) {
                                    // ignore
                                }
                            }
                        }
                    }// end if

                    // The calling page is finished after the new page starts, and only when the
                    // context is an Activity and the URL asks for it.
                    if (isActContext && finalCRNURL.closeCurrentPage()) {
                        Activity act = (Activity) context;
                        act.finish();
                        if (finalCRNURL.disableAnimation()) {
                            act.overridePendingTransition(0, 0);
                        }// end if
                    }// end if
                }
            };
            String productName;
            // Online HTTP URLs are looked up by module name and others by product name; this name
            // keys the preloaded-instance lookup and the metric.
            if (CtripURLUtil.isOnlineHTTPURL(finalCRNURL.urlStr)){
                productName = finalCRNURL.getModuleName();
            } else {
                productName = finalCRNURL.getProductName();
            }
            // Preload hit: an instance already exists for this callback key and product, so the
            // page renders into it now and the container opens after the configured delay.
            if (!TextUtils.isEmpty(preloadCRNCallbackKey) && CRNInstanceManagerV2.getInstance().isPreloadInstanceExist(preloadCRNCallbackKey, productName)) {
                Map<String, Object> params = new HashMap<>();
                // 记录命中
                params.put("productName", productName);
                params.put("type", "use");
                // Records a "use" metric for the preload hit.
                UBTLogUtil.logMetric("o_crn_preload_info", 0, params);
                CRNInstanceManagerV2.getInstance().preloadRenderCRN(preloadCRNCallbackKey, finalCRNURL, productName, crnPageID);
                gotoContinerRun.setCRNCallbackKey(preloadCRNCallbackKey);
                gotoContinerRun.setHadPreloaded(true);
                gotoContinerRun.setPreloadType(CRNBaseFragmentV2.PreloadType.PRELOAD_FRONT);
                ThreadUtils.runOnUiThread(gotoContinerRun, configDelayTime);
            } else {
                final long finalConfigDelayTime = configDelayTime;
                // Preload miss: a new instance is started, and the returned key is handed to the
                // container; the callback below may open the container before the delay runs out.
                String preloadCallbackKey = new InnerInstanceManagerUsage().startCRNApplication(finalCRNURL, null, new ICRNInstanceReadyNotify() {
                    @Override
                    public void onCRNInstanceReadyNotify(CRNPreloadInstanceEntity entity) {
                        // When allowFixedPreRender is on, an error or missing host data opens the
                        // container at once; when it is off, the container is also opened at once
                        // if the host already has a current React context.
                        if (CRNConfig.allowFixedPreRender()) {
                            if (entity == null || entity.mErrorCode != 0 || entity.mReactHost == null || entity.mReactHost.getCRNInstanceInfo() == null || entity.mReactHost.getCurrentReactContext() == null) {
                                // Cancels the pending delayed post before posting right away, so
                                // the runnable is not queued twice.
                                ThreadUtils.removeCallback(gotoContinerRun);
                                ThreadUtils.post(gotoContinerRun);
                                return;
                            }
                        } else {
                            if (entity == null || entity.mErrorCode != 0 || entity.mReactHost == null || entity.mReactHost.getCRNInstanceInfo() == null || entity.mReactHost.getCurrentReactContext() != null) {
                                ThreadUtils.removeCallback(gotoContinerRun);
                                ThreadUtils.post(gotoContinerRun);
                                return;
                            }
                        }// end if
                        // The delay timer may already have opened the container, in which case no
                        // polling is needed.
                        boolean isContainerOpend = gotoContinerRun.isContainerOpend();
                        if (isContainerOpend) {
                            return;
                        }
                        boolean onlineUrl = CtripURLUtil.isOnlineHTTPURL(entity.mCRNURL.urlStr);
                        checkPreloadGotoContainerTask(entity.mReactHost, 0, onlineUrl);
                    }
                    
                    // Polls the host every 10 ms until its preload work lets the container open;
                    // each poll schedules the next by calling this method again with a count one
                    // higher.
                    private void checkPreloadGotoContainerTask(final ReactHostImpl reactHost, final int checkNumber, final boolean onlineUrl) {
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (gotoContinerRun.isContainerOpend()) {
                                    return;
                                }
                                // 超过最大检查次数后不再检查
                                if (checkNumber > 50){
                                    // Polling stops after check 50 (about 0.5 s); the container
                                    // then opens only through the delayed post scheduled earlier.
                                    return;
                                }
                                boolean isDidPreloadTask = reactHost.isDidPreloadTask();
                                boolean isPreloadTaskDone = reactHost.isPreloadTaskDone();
                                if (LogUtil.xlgEnabled()) {
                                    LogUtil.e("ReactNativeJS", "using preloadv2 isDidPreloadTask:" + isDidPreloadTask + ", isPreloadTaskDone:" + isPreloadTaskDone);
                                }
                                // 通知容器，预加载的标识已经改变
                                if (isDidPreloadTask) {
                                    // Once the host has started its preload task, the container is
                                    // told the page was preloaded, since the Intent reads this
                                    // flag at run time.
                                    try {
                                        gotoContinerRun.setHadPreloaded(true);
                                    } catch (Exception e) {

                                    }
                                }
                                // AND binds tighter than OR: open when no preload task has started
                                // after 11 checks (31 for online URLs), or when a started task is
                                // done; for example, an offline page with no task opens on check
                                // 11, about 120 ms after polling starts.
                                if (!isDidPreloadTask && checkNumber > (!onlineUrl ? 10 : 30) || isDidPreloadTask && isPreloadTaskDone) {
                                    ThreadUtils.removeCallback(gotoContinerRun);
                                    ThreadUtils.post(gotoContinerRun);
                                } else {
                                    checkPreloadGotoContainerTask(reactHost, checkNumber + 1, onlineUrl);
                                }// end if
                            }
                        }, 10);
                    }
                }, crnPageID);
                // The miss path resets the type, the preloaded flag and the key that the callback
                // and the poll may later change.
                gotoContinerRun.setPreloadType(CRNBaseFragmentV2.PreloadType.PRELOAD_AUTO);
                gotoContinerRun.setHadPreloaded(false);
                gotoContinerRun.setCRNCallbackKey(preloadCallbackKey);
                // When called from IntentUriHandlerActivity, the container opens at once on the
                // calling thread and is marked as a launch; otherwise it is posted to the UI
                // thread after the configured delay.
                if (contextOut instanceof Activity && contextOut.getClass().getSimpleName().contains("IntentUriHandlerActivity")) {
                    gotoContinerRun.setmFromLaunch(true);
                    gotoContinerRun.run();
                } else {
                    ThreadUtils.runOnUiThread(gotoContinerRun, finalConfigDelayTime);
                }
            }
            // true means the launch was scheduled, not that the activity started.
            return true;

        }// end if

        else if ("reactnative/isRNContainer".equalsIgnoreCase(key)) {
            CRNBaseFragment fragment = null;
            // Both the version 1 and the version 2 fragment lookups are tried; either one found
            // makes the context count as a page container.
            fragment = objects != null && objects.length > 0 ? objects[0] instanceof Context ? CRNBaseFragment.getCRNBaseFragment((Context) objects[0]) : null : null;
            CRNBaseFragmentV2 fragmentV2 = null;
            if (objects != null && objects.length > 0 && objects[0] instanceof Context) {
                fragmentV2 = CRNBaseFragmentV2.getCRNBaseFragment((Context) objects[0]);
            }
            if (fragment != null || fragmentV2 != null) {
                return true;
            } else {
                return false;
            }

        } else if ("reactnative/crnPageEvent".equalsIgnoreCase(key)) {
            // The event map is taken from the second argument; if that is missing or of another
            // type, null is emitted.
            WritableNativeMap eventMap = objects != null && objects.length > 1 ? objects[1] instanceof WritableNativeMap ? (WritableNativeMap) objects[1] : null : null;

            CRNBaseFragment fragment = null;
            fragment = objects != null && objects.length > 0 ? objects[0] instanceof Context ? CRNBaseFragment.getCRNBaseFragment((Context) objects[0]) : null : null;
            if (fragment != null) {
                // The event is sent as "crn_inner_page_event" to every fragment type found for the
                // context.
                CRNInstanceManager.emitDeviceEventMessage(fragment.getReactInstance(), "crn_inner_page_event", eventMap);
            }
            CRNBaseFragmentV2 fragmentV2 = null;
            fragmentV2 = objects != null && objects.length > 0 ? objects[0] instanceof Context ? CRNBaseFragmentV2.getCRNBaseFragment((Context) objects[0]) : null : null;
            if (fragmentV2 != null) {
                CRNInstanceManager.emitDeviceEventMessage(fragmentV2.getReactInstance(), "crn_inner_page_event", eventMap);
            }
        } else if ("reactnative/print_hybrid3_log_message".equalsIgnoreCase(key)) {
            // Expects a message at index 0 and a payload at index 1; all keys other than the start
            // keys fall through to return false.
            CRNLogClient.wsUBTLog(String.valueOf(objects[0]), objects[1]);
        } return false;
    }

    /**
     * Version 1 launch: no preloading; the Intent is built and started directly, on the calling
     * thread unless a performance test is requested.
     */
    private Object doDataJobVersion1(Context contextParams, String key, final int needSetWhiteStatusbarText, Object... objects) {
        CRNURL crnurl = null;
        final boolean isStartActivity = "reactnative/START_CRN_ACTIVITY".equals(key);

        if (isStartActivity || "reactnative/START_CRN_CONTAINER".equalsIgnoreCase(key)) {
            if ("reactnative/START_CRN_ACTIVITY".equals(key)) {
                // START_CRN_ACTIVITY expects a CRNURL at index 0, and START_CRN_CONTAINER expects
                // a URL String there.
                Object o = objects[0];
                if (o instanceof CRNURL) {
                    crnurl = (CRNURL) o;
                }
            } else {
                if (objects != null && objects.length > 0) {
                    Object o = objects[0];
                    if (o instanceof String) {
                        String urlStr = (String) o;
                        crnurl = new CRNURL(urlStr);
                    }

                }
            }
            // Returns false when no URL was read, and nothing is started.
            if (crnurl == null) {
                return false;
            }
            // gotoCRN reads the arguments again by key and builds the Intent itself; crnurl above
            // only decides whether to launch and whether a performance test runs first.
            final Runnable gotoCRNRunnable = new Runnable() {

                boolean gotoCRN() {
                    Context context = contextParams;
                    boolean ret = false;
                    if ("reactnative/START_CRN_ACTIVITY".equals(key)) {
                        Object o = objects[0];
                        if (o instanceof CRNURL) {
                            CRNURL crnurl = (CRNURL) o;
                            Intent intent = null;
                            boolean disableAnimiation = false;
                            // Activity choice: transparent, then restart-on-size-change, then
                            // forced or Android 8.0 (API 26); the last two both use
                            // CRNBaseActivity, but only the default case also turns off the open
                            // animation.
                            if (crnurl.needTransparentBackground()) {
                                intent = new Intent(contextParams, CRNTransparentActivity.class);
                            } else if (crnurl.restartWhenSizeChange()) {
                                intent = new Intent(contextParams, CRNBaseActivityChanges.class);
                            } else if (CRNConfig.isForceToUserCRNBaseActivity(crnurl) || Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                                // 安卓8.0使用固定的Container
                                intent = new Intent(contextParams, CRNBaseActivity.class);
                            } else {
                                intent = new Intent(contextParams, CRNBaseActivity.class);
                                disableAnimiation = true;
                            }// end if
                            boolean isActContext = context instanceof Activity;
                            // A launch through IntentUriHandlerActivity is flagged so the
                            // container knows it came from an external launch.
                            if (isActContext && context.getClass().getSimpleName().contains("IntentUriHandlerActivity")){
                                intent.putExtra("CRNFromLaunch", true);
                            }// end if

                            intent.putExtra("whiteStatusbarTextColorStatus", needSetWhiteStatusbarText);
                            RNUtils.fillIntentWithCRNURL(intent, crnurl);
                            // 如果启动的contxt不是activity，需要添加新Task启动
                            if (!isActContext) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            // In this branch the context is not swapped for the foreground
                            // activity, so a non-Activity caller always starts the page in a new
                            // task.
                            context.startActivity(intent);

                            // Transitions and finishing are applied after startActivity and only
                            // when the caller is an Activity.
                            if (isActContext) {
                                if (crnurl.isSlidingFromBottom()) {
                                    ((Activity) context).overridePendingTransition(R.anim.common_push_up_in,
                                            R.anim.common_anim_splash_out);
                                } else if (crnurl.disableAnimation() || disableAnimiation) {
                                    ((Activity) context).overridePendingTransition(0, 0);
                                }// end if

                                if (crnurl.closeCurrentPage()) {
                                    ((Activity) context).finish();
                                }// end if
                            }// end if

                        }// end if
                        // ret becomes true for this key even when index 0 was not a CRNURL and
                        // nothing was started.
                        ret = true;
                    }// end if
                    else if ("reactnative/START_CRN_CONTAINER".equalsIgnoreCase(key)) {

                        // objects:urlString,extend
                        String urlString = null;
                        // Arguments for the container key: the URL string at index 0 and an
                        // optional extend string at index 1.
                        urlString = objects != null && objects.length > 0 ? objects[0] instanceof String ? (String) objects[0] : null : null;
                        String extendString = null;
                        extendString = objects != null && objects.length > 1 ? objects[1] instanceof String ? (String) objects[1] : null : null;
                        if (urlString == null) {
                            return false;
                        }
                        boolean disableAnimiation = false;
                        Intent intent = null;
                        // As in version 2, a non-Activity context is replaced by the foreground
                        // activity when one exists.
                        if (!(context instanceof Activity) && FoundationContextHolder.getCurrentActivity() != null) {
                            context = FoundationContextHolder.getCurrentActivity();
                        }
                        // extendString 转换成Intent内容
                        CRNURL crnurl = new CRNURL(urlString);
                        // The extend string travels to the container as initParams.
                        crnurl.initParams = extendString;
                        // 如果配置公共的开关控制，支持折叠屏
                        boolean enableFoldTransMode = false;
                        // The fold trans variant is the only fold layout the version 1 path
                        // offers.
                        if (FoundationLibConfig.getBaseInfoProvider().enableFoldActivity() && isFoldTransMode(crnurl)) {
                            enableFoldTransMode = true;
                        }
                        if (enableFoldTransMode) {
                            if (crnurl.needTransparentBackground()) {
                                intent = new Intent(context, CRNTransparentActivityForFoldTrans.class);
                            } else {
                                intent = new Intent(context, CRNBaseActivityForFoldTrans.class);
                            }// end if
                        }// end if
                        if (intent == null) {
                            if (crnurl.needTransparentBackground()) {
                                intent = new Intent(context, CRNTransparentActivity.class);
                            } else if (crnurl.restartWhenSizeChange()) {
                                intent = new Intent(context, CRNBaseActivityChanges.class);
                            } else if (CRNConfig.isForceToUserCRNBaseActivity(crnurl) || Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                                // 安卓8.0使用固定的Container
                                intent = new Intent(context, CRNBaseActivity.class);
                            } else {
                                intent = new Intent(context, CRNBaseActivity.class);
                                disableAnimiation = true;
                            }// end if
                        }// end if
                        boolean isActContext = context instanceof Activity;
                        if (isActContext && context.getClass().getSimpleName().contains("IntentUriHandlerActivity")){
                            intent.putExtra("CRNFromLaunch", true);
                        }// end if

                        intent.putExtra("whiteStatusbarTextColorStatus", needSetWhiteStatusbarText);
                        RNUtils.fillIntentWithCRNURL(intent, crnurl);

                        // Still needed when no foreground activity was found and the original
                        // context is not an Activity.
                        if (!isActContext) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }// end if

                        // Same three launch styles as in version 2, except that the default launch
                        // has no retry through the foreground activity.
                        if (crnurl.isSlidingFromBottom()) {
                            ActivityCompat.startActivity(context, intent, ActivityOptionsCompat.makeCustomAnimation(context, R.anim.common_push_up_in, R.anim.common_anim_splash_out).toBundle());
                        } else if (crnurl.disableAnimation() || disableAnimiation) {
                            context.startActivity(intent);
                            if (isActContext) {
                                ((Activity) context).overridePendingTransition(0, 0);
                            }
                        } else {
                            context.startActivity(intent);
                        }// end if
                        // Finishing the caller happens only for Activity contexts whose URL asks
                        // to close the current page.
                        if (isActContext && crnurl.closeCurrentPage()) {
                            Activity act = (Activity) context;
                            act.finish();
                            if (crnurl.disableAnimation()) {
                                act.overridePendingTransition(0, 0);
                            }// end if
                        }// end if
                        ret = true;
                    }// end if
                    return ret;
                }
                @Override
                public void run() {
                    gotoCRN();
                }
            };

            // Performance test: the common JS is reinstalled and Hermes is turned off, then on the
            // UI thread the performance common bundle is fetched and the page is started from its
            // completion runnable.
            if (crnurl.needPerfTest()) {
                // 性能监测，替换live的commonJS
                CRNInstanceManager.checkAndInstallCommonJS(false);
                // 性能监测强制禁用hermes
                CRNJSExecutorManager.INSTANCE().enableHermesForTest(false);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CRNInstanceManager.fetchAndReplacePerformRNCommon(new Runnable() {
                            @Override public void run() {
                                gotoCRNRunnable.run();
                            }
                        });
                    }
                });
            } else {
                // Without a performance test the page starts at once on the calling thread.
                gotoCRNRunnable.run();
            }// end if
            // true is returned once the URL was read, even though a performance-test launch is
            // still pending.
            return true;

        }
        else if ("reactnative/isRNContainer".equalsIgnoreCase(key)){
            // Same container check as in version 2: either fragment type found for the context
            // gives true.
            CRNBaseFragment fragment = null;
            fragment = objects != null && objects.length > 0 ? objects[0] instanceof Context ? CRNBaseFragment.getCRNBaseFragment((Context) objects[0]) : null : null;
            CRNBaseFragmentV2 fragmentV2 = null;
            if (objects != null && objects.length > 0 && objects[0] instanceof Context){
                fragmentV2 = CRNBaseFragmentV2.getCRNBaseFragment((Context) objects[0]);
            }
            if (fragment != null || fragmentV2 != null){
                return true;
            } else {
                return false;
            }
            
        }
        else if ("reactnative/crnPageEvent".equalsIgnoreCase(key)) {
            // Forwards the event to whichever fragment types are found; the map may be null.
            WritableNativeMap eventMap = objects != null && objects.length > 1 ? objects[1] instanceof WritableNativeMap ? (WritableNativeMap) objects[1] : null : null;

            CRNBaseFragment fragment = null;
            fragment = objects != null && objects.length > 0 ? objects[0] instanceof Context ? CRNBaseFragment.getCRNBaseFragment((Context) objects[0]) : null : null;
            if (fragment != null) {
                CRNInstanceManager.emitDeviceEventMessage(fragment.getReactInstance(), "crn_inner_page_event",eventMap);
            }
            CRNBaseFragmentV2 fragmentV2 = null;
            fragmentV2 = objects != null && objects.length > 0 ? objects[0] instanceof Context ? CRNBaseFragmentV2.getCRNBaseFragment((Context) objects[0]) : null : null;
            if (fragmentV2 != null){
                CRNInstanceManager.emitDeviceEventMessage(fragmentV2.getReactInstance(), "crn_inner_page_event",eventMap);
            }
        }
        else if ("reactnative/print_hybrid3_log_message".equalsIgnoreCase(key)) {
            // Logs through CRNLogClient; index 0 is turned into a String and index 1 is passed as
            // it is.
            CRNLogClient.wsUBTLog(String.valueOf(objects[0]), objects[1]);
        }
        // Page events, log messages and unknown keys all return false.
        return false;
    }

}
