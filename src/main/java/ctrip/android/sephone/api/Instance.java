/*
 * Keeps one process-wide Instance that, once a JSON config turns it on, stores the Application and
 * starts a background HandlerThread. init posts a message to that thread's Handler, which fills
 * the shared network model, registers a battery receiver and fills the auth model. The model
 * objects live in the singleton and the getters hand them out, so callers see whatever the
 * background pass has filled so far. getCurrentApplication depends on an enabled init call having
 * stored the Application first.
 */
package ctrip.android.sephone.api;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import ctrip.android.sephone.apiutils.appinfo.AppinfoModel;
import ctrip.android.sephone.apiutils.auth.AuthModel;
import ctrip.android.sephone.apiutils.device.EnvCheck;
import ctrip.android.sephone.apiutils.jazz.ApplicationHolder;
import ctrip.android.sephone.apiutils.jazz.AuthInfoUtils;
import ctrip.android.sephone.apiutils.jazz.NetworkInfoUtils;
import ctrip.android.sephone.apiutils.jazz.Utils;
import ctrip.android.sephone.apiutils.location.LocationModel;
import ctrip.android.sephone.apiutils.motion.MotionModel;
import ctrip.android.sephone.apiutils.network.NetworkModel;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class Instance {

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built object published by
     * another thread.
     */
    private static volatile Instance mInstance;
    public static int mAppId;
    public static boolean sIsDebug;
    private static int mInitMaxCount = 1;
    private static Application mCurrentApplication;

    private volatile boolean mIsInited;
    private static byte[] mByteArray;

    private String mResultCode = "";
    private ResultCallBack mResultCallBack;
    private static final int sMsgNdkInit = 1;
    private static final int sMsgFirstTimeGetData = 2;
    private static final int sMsgFirstTimeUploadData = 3;
    private static final int sMsgStopCollectMotionData = 4;

    /**
     * Volatile because initAsyncHandler assigns it under a lock while other methods read it
     * without one.
     */
    private volatile Handler mAsyncHandler;
    /**
     * Started in init; a second enabled init call would start it again, which Thread.start rejects
     * with IllegalThreadStateException.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("sophone_asyc");

    private static final String sTag = "Instance_Tag";

    private final NetworkModel mNetworkModel = new NetworkModel();
    private final LocationModel mLocationModel = new LocationModel();
    private final MotionModel mMotionModel = new MotionModel();
    private final AppinfoModel mAppinfoModel = new AppinfoModel();
    public final AuthModel mAuthModel = new AuthModel();

    private int mInitCount = 0;

    private boolean mIsEnable = false;

    private String mToken = "";

    private final SephoneServiceCallBack mSephoneServiceCallBack = new SephoneServiceCallBack() {
        @Override
        public void onResult(SophoneCallBackModel result) {
            // A null result or a resultCode of 0 ends the callback at once.
            if (result == null || result.resultCode == 0) return;
            List<SophoneCallBackItemModel> callBackItemModelList = result.result;
        }
    };

    private Instance() {
    }

    /**
     * Double-checked locking: after the first creation, callers return without taking the class
     * lock.
     */
    public static Instance getInstance() {

        if (mInstance != null) {
            return mInstance;
        }

        synchronized (Instance.class) {
            if (mInstance == null) {
                mInstance = new Instance();
            }
        }

        return mInstance;

    }

    public void init(int appId, Application application, Object config) {

        // Runs before the early return so mIsEnable reflects config. Once set true it is never reset.
        isEnable(config);
        if (!mIsEnable || application == null) return;

        mCurrentApplication = application;
        ApplicationHolder.Companion.setCurrentApplication(mCurrentApplication);
        mAppId = appId;

        // The thread must be running before initAsyncHandler, because HandlerThread.getLooper
        // returns null for a thread that has not started.
        mHandlerThread.start();
        initAsyncHandler();
        // The collection work runs on the background thread, so init returns without waiting for
        // it.
        mAsyncHandler.sendEmptyMessage(sMsgFirstTimeGetData);

    }


    private void initAsyncHandler() {

        if (mAsyncHandler != null) {
            return;
        }

        // Locks on this and checks again, so two racing callers create only one Handler.
        synchronized (this) {

            if (mAsyncHandler != null) {
                return;
            }

            mAsyncHandler = new Handler(mHandlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {

                    if (msg == null) return;

                    // Only this message code does work; any other code that reaches the handler,
                    // such as the delayed stop message, is dropped.
                    if (msg.what == sMsgFirstTimeGetData) {
                        doDynamicMsgBuildInfo();
                    }


                }
            };
        }

    }




    private void doDynamicMsgBuildInfo() {

        // The three steps share one try, so an exception in an earlier step skips the later ones
        // and is silently ignored.
        try {

            NetworkInfoUtils.INSTANCE.initNetworkInfo(ApplicationHolder.Companion.getCurrentApplication(), mNetworkModel);
            EnvCheck.registerBatteryInfoReceiver(ApplicationHolder.Companion.getCurrentApplication());


            AuthInfoUtils.INSTANCE.getAuthInfo(ApplicationHolder.Companion.getCurrentApplication(), mAuthModel);

        } catch (Exception e) {

        }
    }


    private void startFirstTimeGetData() {
        if (mAsyncHandler == null) return;

        // Skips posting when the same message is already queued, so repeated calls trigger one
        // pass.
        if (mAsyncHandler.hasMessages(sMsgFirstTimeGetData)) {
            return;
        }
        mAsyncHandler.sendEmptyMessage(sMsgFirstTimeGetData);
    }

    private void stopCollectMotionData() {
        if (mAsyncHandler == null) return;
        if (mAsyncHandler.hasMessages(sMsgStopCollectMotionData)) return;
        // Posts the stop message 3 * 1000 = 3000 ms later, unless one is already pending.
        mAsyncHandler.sendEmptyMessageDelayed(sMsgStopCollectMotionData, 3 * 1000);
    }

    public static Application getCurrentApplication() {
        // mCurrentApplication is null until an enabled init runs, so calling this earlier throws
        // NullPointerException.
        Utils.doDebugLog(sTag, "getCurrentApplication flag:" + mCurrentApplication.getApplicationInfo().flags);
        return mCurrentApplication;
    }


    // Requests data from the hotel module through reflection, if that module is present
    private void sendData(String moduleCode, String type, SephoneServiceCallBack callBack) {

        try {
            Class<?> tool = Class.forName("ctrip.android.hotel.view.common.tools.HotelUtils");
            Method method = tool.getMethod("getSophoneData", String.class, String.class, String.class, SephoneServiceCallBack.class);
            // The target method is static, so invoke gets a null receiver; "100" is passed as the
            // first argument. A missing class, a missing method or a failed call all land in the
            // same catch.
            method.invoke(null, "100", moduleCode, type, callBack);
        } catch (Exception e) {
            Utils.doDebugLog(sTag, "class not find");
        }

    }

    private void isEnable(Object config) {

        // A null or non-JSONObject config leaves mIsEnable as it was.
        if (!((config instanceof JSONObject))) return;

        JSONObject jsonObject = (JSONObject) config;
        // A missing "enable" key falls back to "0", so only the exact string "1" turns the feature
        // on.
        if ("1".equals(jsonObject.optString("enable", "0"))) {
            mIsEnable = true;
        }

    }

    /**
     * Each getter returns the live shared object that the background thread writes into, not a
     * snapshot.
     */
    public AppinfoModel getAppinfoModel() {
        return mAppinfoModel;
    }

    public AuthModel getAuthModel() {
        return mAuthModel;
    }

    public LocationModel getLocationModel() {
        return mLocationModel;
    }

    public MotionModel getMotionModel() {
        return mMotionModel;
    }

    public NetworkModel getNetworkModel() {
        return mNetworkModel;
    }

    public String getToken() {
        return mToken;
    }

    public void setResultCallBack(ResultCallBack callBack) {
        this.mResultCallBack = callBack;
    }

    public interface ResultCallBack {
        void onResult(String nk, String tk);
    }
}
