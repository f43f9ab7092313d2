/*
 * A React Native bridge module named "User" gives JavaScript access to login, user info, the
 * real-name check, the slide check, WeChat binding and logout, mostly by passing calls to Bus
 * routes and CtripLoginManager. While mPreRenderTrigger is set, userLogin only records its
 * arguments, and triggerUserOperations later clears the flag and replays the stored call. When a
 * login needs UI, the JS callback is kept in loginCallBack and a Bus call opens the login page.
 * The onEvent subscription then answers that callback when a CtripLoginEvent arrives. The module
 * registers with CtripEventBus in its constructor and unregisters in invalidate.
 */
package ctrip.common.crn.model;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.modules.NativeUserBaseModule;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

@ReactModule(name = "User")
public class NativeUserModule extends NativeUserBaseModule {

    /**
     * Callback waiting for the result of the login page opened by userLogin, and answered and
     * cleared by onEvent. A second userLogin before the event replaces it, so only the latest
     * caller is answered.
     */
    private Callback loginCallBack = null;

    /**
     * State deferred during pre-rendering and read by triggerUserOperations; volatile so a write
     * on one thread is visible to a reader on another.
     */
    private volatile ReadableMap mPendingUserLoginParams = null;
    private volatile Callback mPendingUserLoginCallback = null;
    private volatile ReadableMap mPendingNonMemberLoginParams = null;
    private volatile Callback mPendingNonMemberLoginCallback = null;
    private volatile boolean mUserLoginPending = false;
    private volatile boolean mNonMemberLoginPending = false;

    public NativeUserModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Starts false, so calls run at once until setPreRendering(true) is called.
        mPreRenderTrigger = false;
        // Registration lets onEvent receive login events; it is paired with the unregister in
        // invalidate, since the event bus keeps a reference to each registered subscriber.
        CtripEventBus.register(this);
    }

    @Override
    public void setPreRendering(boolean isPreRendering) {
        this.mPreRenderTrigger = isPreRendering;
    }

    @Override
    public void triggerUserOperations() {
        // Cleared before the replay so userLogin takes its real path instead of queuing the call
        // again.
        mPreRenderTrigger = false;
        // Each replay has its own try, so a Throwable from the user login does not stop the
        // non-member replay, and errors are swallowed.
        try {
            if (mUserLoginPending) {
                userLogin(mPendingUserLoginParams, mPendingUserLoginCallback);
            }
            mUserLoginPending = false;
            mPendingUserLoginParams = null;
            mPendingUserLoginCallback = null;
        } catch (Throwable e) {
        }
        try {
            if (mNonMemberLoginPending) {
                nonMemberUserLogin(mPendingNonMemberLoginParams, mPendingNonMemberLoginCallback);
            }
            mNonMemberLoginPending = false;
            mPendingNonMemberLoginParams = null;
            mPendingNonMemberLoginCallback = null;
        } catch (Throwable e) {
        }
    }

    @Override
    public String getName() {
        return "User";
    }

    @Override
    public void userLogin(ReadableMap readableMap, final Callback callback) {
        // During pre-rendering the request is only stored; a later call before
        // triggerUserOperations replaces the stored params and callback.
        if (mPreRenderTrigger) {
            mPendingUserLoginParams = readableMap;
            mPendingUserLoginCallback = callback;
            mUserLoginPending = true;
            return;
        }

        // Already a member: the callback gets success and the current user info at once, and no
        // page is opened.
        if (CtripLoginManager.isMemberLogin()) {
            if (callback != null) {
                callback.invoke(CRNPluginManager.buildSuccessMap(), getUserInfo());
            }
            return;
        }
        // Stored before the page opens so onEvent can answer it when the login outcome arrives.
        loginCallBack = callback;
        boolean isNonMemberOrder;
        // 1: default login page, 2: login page offering the non-member entry
        int showNonMemberType = 1;
        // A missing showNonMember keeps type 1. A null map or a missing isNonMemberOrder lands in
        // the catch with isNonMemberOrder false.
        try {
            if (readableMap.hasKey("showNonMember") && readableMap.getBoolean("showNonMember")) {
                showNonMemberType = 2;
            }
            isNonMemberOrder = readableMap.getBoolean("isNonMemberOrder");
        } catch (Exception e) {
            LogUtil.e("get login params error", e);
            isNonMemberOrder = false;
        }
        // The anonymous Runnable can capture only effectively final locals, and both values are
        // reassigned above, so they are copied first.
        final int finalShowNonMemberType = showNonMemberType;
        final boolean finalIsNonMemberOrder = isNonMemberOrder;
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // The listener argument is null, so the outcome comes back only as a
                // CtripLoginEvent to onEvent. Type 2 asks for the page with the non-member entry,
                // and the current activity hosts it.
                Bus.asyncCallData(null,
                        "login/jumpToMemberLoginWithBlock", null, FoundationContextHolder.getCurrentActivity(),
                        finalIsNonMemberOrder, finalShowNonMemberType);

            }
        });
    }

    @Override
    public void getUserInfo(ReadableMap readableMap, Callback callback) {
        // Returns success and the user map; the map is null when H5UserPlugin has no user info.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), getUserInfoSync());
    }

    @Override
    public WritableMap getUserInfoSync() {
        return getUserInfo();
    }

    @Override
    public void taskHandler(ReadableMap readableMap) {
    }

    @Override
    public WritableMap getOwnershipVerifyInfo(ReadableMap readableMap) {
        return null;
    }

    @Override
    public void verifyBindPhone(ReadableMap readableMap, Callback callback) {
    }

    @Override
    public void checkRealName(ReadableMap readableMap, final Callback callback) {
        // Absent flags default to isSkipAuth false, isHideSkipBtn false and isShowLoading true.
        // The result is sent as {"code": identity, "message": bindedMobile}, and a JSON error is
        // only logged, so the callback still fires.
        Bus.callData(getCurrentActivity(), "login/checkRealName", new CtripLoginManager.CheckRealNameCallBack() {
            @Override
            public void onCheckResult(int identity, String bindedMobile) {
                JSONObject object = new JSONObject();
                try {
                    object.put("code", identity);
                    object.put("message", bindedMobile);
                } catch (Exception e) {
                    LogUtil.e("error when put data", e);
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(object));
            }
        },
                readableMap.hasKey("isSkipAuth") ? readableMap.getBoolean("isSkipAuth") : false,
                readableMap.hasKey("isHideSkipBtn") ? readableMap.getBoolean("isHideSkipBtn") : false,
                readableMap.hasKey("isShowLoading") ? readableMap.getBoolean("isShowLoading") : true
        );
    }

    @Override
    public void slideCheck(ReadableMap readableMap, final Callback callback) {
        // isShowLoading defaults to false here, unlike checkRealName, and appid and businessSite
        // default to null.
        Bus.asyncCallData(getCurrentActivity(), "login/slideCheck", new BusObject.AsyncCallResultListener() {
            @Override
            public void asyncCallResult(String tag, Object... objects) {
                JSONObject object = new JSONObject();
                try {
                    object.put("result", tag);
                    // Extras are optional: with tag "ok" and one extra value the result is
                    // {"result": "ok", "token": value}, and "rid" is added only when a second
                    // value is present.
                    if (objects.length > 0) {
                        object.put("token", objects[0]);
                    }
                    if (objects.length > 1) {
                        object.put("rid", objects[1]);
                    }
                } catch (Exception e) {
                    LogUtil.e("error when put data", e);
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(object));
            }
        }, readableMap.hasKey("isShowLoading") ? readableMap.getBoolean("isShowLoading") : false,
                readableMap.hasKey("appid") ? readableMap.getString("appid") : null,
                readableMap.hasKey("businessSite") ? readableMap.getString("businessSite") : null
        );
    }

    @Override
    public WritableMap isTask(ReadableMap readableMap) {
        return null;
    }

    @Override
    public void writeUserInfo(ReadableMap readableMap) {
    }

    @Override
    public void callNative(ReadableMap readableMap, Callback callback) {
    }

    @Override
    public void nonMemberUserLogin(ReadableMap readableMap, Callback callback) {
    }

    @Override
    public void logOutByLoginCheck(ReadableMap readableMap) {
        // Logout goes through Bus with the source string "crnlogout", and the JS map is not read.
        Bus.callData(getCurrentActivity(), "login/logOutByLoginCheck",
                "crnlogout");
    }

    @Override
    public void deeplinkWithCallback(ReadableMap readableMap, Callback callback) {
    }

    @Override
    public void finishedLogin(ReadableMap readableMap) {
    }

    @Override
    public void bindWechat(ReadableMap readableMap, final Callback callback) {
        // The Bus result (i, message) is passed to JS as {"code": i, "message": message} under a
        // success map.
        Bus.callData(getCurrentActivity(), "login/bindWechat", new CtripLoginManager.BindWechatCallBack() {
            @Override
            public void onResponse(int i, String message) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("code", i);
                    obj.put("message", message);
                } catch (Exception e) {
                    LogUtil.e("error when put data", e);
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(),
                        ReactNativeJson.convertJsonToMap(obj));
            }
        });
    }

    /**
     * The value under newKey wins over oldKey; "" is returned when neither key exists.
     */
    private String stringParserForUserObject(JSONObject object, String newKey, String oldKey) {
        if (object.has(newKey)) {
            return object.optString(newKey, "");
        }

        if (object.has(oldKey)) {
            return object.optString(oldKey, "");
        }

        return "";
    }

    /**
     * Same precedence as the string variant; a missing key or a non-numeric value gives 0.
     */
    private int intParserForUserObject(JSONObject object, String newKey, String oldKey) {
        if (object.has(newKey)) {
            return object.optInt(newKey, 0);
        }

        if (object.has(oldKey)) {
            return object.optInt(oldKey, 0);
        }

        return 0;
    }

    /**
     * Same precedence; null is returned when neither key exists or the value is not an array.
     */
    private static JSONArray arrayParserForUserObject(JSONObject object, String newKey, String oldKey) {
        if (object.has(newKey)) {
            return object.optJSONArray(newKey);
        }

        if (object.has(oldKey)) {
            return object.optJSONArray(oldKey);
        }

        return null;
    }

    /**
     * Delivered on the main thread. The first login event reaches the stored callback, which is
     * then cleared, as a bridge callback may be invoked only once. Failure is reported as code 1,
     * "cancel login".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CtripLoginManager.CtripLoginEvent loginEvent) {
        if (loginEvent.success) {
            if (loginCallBack != null) {
                loginCallBack.invoke(CRNPluginManager.buildSuccessMap(), getUserInfo());
            }
        } else {
            if (loginCallBack != null) {
                loginCallBack.invoke(CRNPluginManager.buildFailedMap(1, "cancel login"));
            }
        }
        // Cleared in every case, so events that arrive with no pending login invoke nothing.
        loginCallBack = null;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Stops delivery of login events to a module the bridge has torn down.
        CtripEventBus.unregister(this);
    }

    private WritableNativeMap getUserInfo() {
        // User JSON comes from the hybrid H5UserPlugin; a null result stays null instead of being
        // converted.
        JSONObject userInfo = ctrip.common.hybrid.pluginv2.H5UserPlugin.getUserInfo();
        return userInfo == null ? null : ReactNativeJson.convertJsonToMap(userInfo);
    }

    @Override
    public WritableMap getClientInfo() {
        return null;
    }

    @Override
    public void bindThirdParty(ReadableMap readableMap, Callback callback) {
    }
}
