/*
 * Bridges React Native JS to native business actions under the module name "Business".
 * doBusinessJob routes a request either to CRNBusinessPlugin, when a businessCode is given, or to
 * an H5BusinessJob chosen by a numeric businessType, most of which are fetched through
 * Bus.callData. preloadRunCRNApplication runs a CRN application on the UI thread and blocks its
 * caller with a latch until a result string is ready. chooseRegion starts a holder activity and
 * turns its six-string result into a map. checkUpdate, preDownloadPackage and doFeedback forward
 * to other components and swallow or report their exceptions.
 */
package ctrip.common.crn.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.fbreact.specs.NativeBusinessSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.activity.ActivityIdentifyInterface;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.pkg.PackageManager;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.preloadv2.CRNInstanceManagerV2;
import ctrip.android.reactnative.views.ReactFragmentHolderActivity;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.common.crn.CRNBusinessPlugin;
import ctrip.common.crn.H5CommonBusinessJob;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

@ReactModule(name = NativeBusinessModule.NAME)
public class NativeBusinessModule extends NativeBusinessSpec {
    public static final String NAME = "Business";

    public NativeBusinessModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void getWakeUpData(Callback callBack) {

    }

    @Override
    public WritableMap getWakeUpDataSync() {
        return null;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void pullMessageBoxUnreadMessage(ReadableMap param) {

    }

    @Override
    public void getCurrentServerTime(Callback callback) {

    }

    @Override
    public void doBusinessJob(ReadableMap jsonParamMap, Callback mCtripCallback) {
        CRNBusinessPlugin plugin = new CRNBusinessPlugin();
        // When businessCode is present the whole request goes to CRNBusinessPlugin with the raw
        // map and callback; the businessType path below is reached only when the map lacks
        // businessCode.
        if (jsonParamMap != null && jsonParamMap.hasKey("businessCode")) {
            String businessCode = jsonParamMap.getString("businessCode");
            plugin.doBusinessJob(getCurrentActivity(), businessCode, jsonParamMap, mCtripCallback);
            return;
        }

        if (jsonParamMap != null) {
            int businessType = jsonParamMap.getInt("businessType");
            String businessCode = jsonParamMap.getString("businessCode");
            ReadableMap jsonParam = jsonParamMap.getMap("jsonParam");
            JSONObject json = null;

            // Without a jsonParam map json stays null, so the switch is skipped and job stays
            // null.
            if (null != jsonParam) {
                json = ReactNativeJson.convertMapToJson(jsonParam);
            }

            H5BusinessJob job = null;
            if (json != null) {
                // Type 1 uses H5CommonBusinessJob directly, and types 2 to 10 fetch a job from a
                // Bus path; a null result from Bus.callData leaves job null.
                switch (businessType) {
                    // When LogUtil.xlgEnabled() is false nothing is thrown and this case replies
                    // "(-201)" like the default branch; when it is true, the RuntimeException
                    // escapes the method.
                    case 12345: {
                        //当businessType为12345，表示要测试一个native crash
                        if (LogUtil.xlgEnabled())
                            try {
                                throw new IllegalAccessException("Test throw native error");
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                        mCtripCallback.invoke("(-201) businessType不支持");
                        break;
                    }
                    case 1: {
                        job = new H5CommonBusinessJob();
                        break;
                    }
                    case 4: {
                        job = (H5BusinessJob) Bus.callData(null, "payment/hybridBusinessJob");
                        break;
                    }
                    case 3: {
                        job = (H5BusinessJob) Bus.callData(null, "flight/hybridBusinessJob");
                        break;
                    }
                    case 5: {
                        job = (H5BusinessJob) Bus.callData(null, "train/hybridBusinessJob");
                        break;
                    }
                    case 8: {
                        job = (H5BusinessJob) Bus.callData(null, "chat/hybridBusinessJob");
                        break;
                    }
                    case 2: {
                        job = (H5BusinessJob) Bus.callData(null, "hotel/hybridBusinessJob");
                        break;
                    }
                    case 7: {
                        job = (H5BusinessJob) Bus.callData(null, "schedule/hybridBusinessJob");
                        break;
                    }
                    case 6: {
                        job = (H5BusinessJob) Bus.callData(null, "destination/hybridBusinessJob");
                        break;
                    }
                    case 9: {
                        job = (H5BusinessJob) Bus.callData(null, "tour/hybridBusinessJob");
                        break;
                    }
                    case 10: {
                        job = (H5BusinessJob) Bus.callData(null, "call/hybridBusinessJob");
                        break;
                    }
                    // Unknown types are answered with a plain string rather than a failed map, and
                    // job stays null.
                    default: {
                        mCtripCallback.invoke("(-201) businessType不支持");
                        break;
                    }
                }
            }
            if (job != null) {
                final com.facebook.react.bridge.Callback fMCtripCallback = mCtripCallback;
                // The job runs on the current activity with the businessCode read above and the
                // converted jsonParam.
                job.doBusinessJob(getCurrentActivity(), businessCode, json, new H5BusinessJob.BusinessResultListener() {
                    @Override
                    public void businessResult(H5BusinessJob.eBusinessResultCode code, JSONObject resultJson, String resultDesc) {
                        WritableNativeMap result = ReactNativeJson.convertJsonToMap(resultJson);
                        fMCtripCallback.invoke(CRNPluginManager.buildSuccessMap(), result);
                    }
                });
            } else if (json == null || (businessType >= 1 && businessType <= 10)) {
                mCtripCallback.invoke(CRNPluginManager.buildFailedMap(-1, "business job not available"));
            }
        }
    }

    /**
     * Returns "" when there is no current activity or it does not implement
     * ActivityIdentifyInterface; otherwise it returns the string from runCRNApplication, or "" if
     * that call returns null or throws.
     */
    @Override
    public String preloadRunCRNApplication(final String targetCRNUrl, final ReadableMap paramJSONMap) {
        if (getReactApplicationContext() == null || getReactApplicationContext().getCurrentActivity() == null) {
            return "";
        }
        Activity currentActivity = getReactApplicationContext().getCurrentActivity();
        if (!(currentActivity instanceof ActivityIdentifyInterface)) {
            return "";
        }
        final ActivityIdentifyInterface identifyInterface = (ActivityIdentifyInterface) currentActivity;
        // The latch holds the calling thread until the UI-thread runnable ends; countDown is
        // reached in every case because both try blocks above swallow their exceptions.
        final CountDownLatch latch = new CountDownLatch(1);
        // A final StringBuilder carries the result out of the anonymous runnable; the latch's
        // countDown/await pair makes the appended text visible to the waiting thread.
        final StringBuilder resultBuilder = new StringBuilder();
        // run the application on the UI thread and block until it has returned
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                com.alibaba.fastjson.JSONObject params = null;
                try {
                    // If conversion fails, params stays null and the application is still run,
                    // with null parameters.
                    params = ReactNativeJson.convertMapToFastJson(paramJSONMap);
                } catch (Exception ignored) {
                }
                try {
                    result = CRNInstanceManagerV2.getInstance().runCRNApplication(identifyInterface, new CRNURL(targetCRNUrl), params);
                } catch (Exception ignored) {
                }
                // If runCRNApplication throws, result stays null and nothing is appended, so the
                // caller then receives "".
                if (result != null) {
                    resultBuilder.append(result);
                }
                latch.countDown();
            }
        });
        try {
            // If the wait is interrupted, the method returns whatever the builder holds at that
            // moment, possibly "".
            latch.await();
        } catch (Exception ignored) {
        }
        return resultBuilder.toString();
    }

    @Override
    public void getCurrentCityMapping(ReadableMap jsonParam, Callback callback) {

    }

    @Override
    public WritableMap getCurrentCityMappingSync(ReadableMap jsonParam) {
        return null;
    }

    @Override
    public void setCityMapping(ReadableMap jsonParam) {

    }

    @Override
    public void preDownloadPackage(ReadableMap mapJson) {
        // Any exception, for example from a null map, is swallowed, so nothing is downloaded and
        // no error reaches JS.
        try {
            String productName = mapJson.getString("productName");
            PackageManager.preDownloadPackageForProduct(productName);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void checkUpdate(Callback mCtripCallback) {
        // The success map is sent only after checkVersion returns; an exception in either call
        // becomes a failed map with code -1 and the exception message.
        try {
            Activity currentActivity = getCurrentActivity();
            checkVersion(currentActivity);
            CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap());
        } catch (Exception e) {
            e.printStackTrace();
            mCtripCallback.invoke(CRNPluginManager.buildFailedMap(-1, "native exception:" + e.getMessage()));
        }
    }

    @Override
    public void chooseRegion(ReadableMap jsonParamMap, final Callback mCtripCallback) {
        Activity currentActivity = getCurrentActivity();
        ReactFragmentHolderActivity.start(currentActivity, new BusObject.AsyncCallResultListener() {
            @Override
            public void asyncCallResult(String code, Object... result) {
                // A null or empty result is answered with a failed map before any index is read.
                if (result == null || result.length == 0) {
                    mCtripCallback.invoke(CRNPluginManager.buildFailedMap(-1, "native region return null"));
                } else {
                    // Expects six strings in this order: province ID and name, city ID and name,
                    // canton ID and name. Example: a four-element array fails at result[4], and JS
                    // gets "native region exception:" plus the message; a non-String element fails
                    // its cast and is answered the same way.
                    try {
                        WritableNativeMap resMap = new WritableNativeMap();
                        resMap.putString("provinceID", (String) result[0]);
                        resMap.putString("provinceName", (String) result[1]);
                        resMap.putString("cityID", (String) result[2]);
                        resMap.putString("cityName", (String) result[3]);
                        resMap.putString("cantonID", (String) result[4]);
                        resMap.putString("cantonName", (String) result[5]);
                        CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap(), resMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mCtripCallback.invoke(CRNPluginManager.buildFailedMap(-1, "native region exception:" + e.getMessage()));
                    }
                }
            }
        });
    }

    private void getServerTimeOlder(Callback mCtripCallback) {
        long offSet = System.currentTimeMillis();
        Calendar calendar = CtripTime.getCurrentCalendar();
        if (null != calendar) {
            offSet = calendar.getTimeInMillis();
        }
        mCtripCallback.invoke(CRNPluginManager.buildSuccessMap(), offSet * 1.0);
    }

    @Override
    public void doFeedback(ReadableMap jsonMap) {
        try {
            // The channel is sent with the current activity to the "home/screenshot_feedback" Bus
            // path; any exception, such as one from a null map, is only printed.
            String channel = jsonMap.getString("channel");
            Bus.callData(getCurrentActivity(), "home/screenshot_feedback", channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAccountBindAlertIfNeed(ReadableMap json, Callback mCallback) {

    }

    private String mNewVersionDownUrl = "";
    private String mSavefilepath = "";

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_UPGRADE_APP:

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private static final int MSG_UPGRADE_APP = 0x10006;

    private void checkVersion(Activity currentActivity) {

    }

    @ProguardKeep
    public static class GoogleRemarkingData {
        public String screenName;
        public HashMap<String, Object> userInfo;
    }

    @Override
    public void logGoogleRemarking(ReadableMap json) {

    }

    @Override
    public void showRateView(ReadableMap json) {

    }

    @Override
    public void checkPackageFeature(ReadableMap json, Callback callback) {

    }

    @Override
    public void openAlipay(ReadableMap json, Callback callback) {

    }
}
