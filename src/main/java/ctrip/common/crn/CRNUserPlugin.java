/*
 * Exposes login and account actions to CRN JavaScript under the plugin name User. Most methods
 * forward a request to the login component over the Bus, wrap what it reports in a JSON object and
 * return it through the JavaScript callback with a success map. userLogin is the exception: when
 * no member is logged in, it parks the callback in two fields and returns. The reply comes later
 * from onEvent, once a CtripLoginEvent arrives on the event bus. finishedLogin goes the other way,
 * taking user data built in JavaScript and pushing it into the native login state.
 */
package ctrip.common.crn;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.sotp.models.BasicItemSettingModel;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.common.hybrid.pluginv2.H5UserPlugin;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRNUserPlugin implements CRNPlugin {

    /**
     * Callback of the pending userLogin request; its function name is kept in the next field. It
     * is set only by userLogin, then consumed and cleared by onEvent. A second login started
     * before the first resolves overwrites it.
     */
    private Callback loginCallBack = null;
    private String loginFunctionName = null;
    private String noMemberloginToken;

    public CRNUserPlugin() {
        // Registering in the constructor lets onEvent receive login results for as long as the
        // instance lives; nothing in this class unregisters it.
        CtripEventBus.register(this);
    }

    @Override
    public String getPluginName() {
        return "User";
    }

    @CRNPluginMethod("userLogin")
    public void userLogin(Activity activity, String functionName, ReadableMap arguments, Callback callback) {

        // An existing member login is answered at once, skipping both the login screen and
        // onEvent.
        if (CtripLoginManager.isMemberLogin()) {
            if (callback != null) {
                // 登录状态为会员登录
                callback.invoke(CRNPluginManager.buildSuccessMap(functionName), getUserInfo());
            }
        } else {
            this.loginCallBack = callback;
            this.loginFunctionName = functionName;
            int showNonMemberTag = 1;
            boolean isNonMemberOrder = false;
            try {
                // showNonMember true becomes tag 2; false or absent becomes 1. If a read throws,
                // the error is logged and any value assigned before the failure is kept. So
                // showNonMember true with a failing isNonMemberOrder read still gives tag 2 and
                // false.
                showNonMemberTag = arguments.hasKey("showNonMember") && arguments.getBoolean("showNonMember") ? 2 : 1;
                isNonMemberOrder = arguments.getBoolean("isNonMemberOrder");
            } catch (Exception e) {
                LogUtil.e("get login params error", e);
            }
            // Copied into finals because the Runnable below captures them.
            final boolean isNonMemberOrderFinal = isNonMemberOrder;
            final int showNonMemberTagFinal = showNonMemberTag;
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // Passes the current foreground activity, not the one handed to userLogin, and
                    // ignores the bus result. The outcome reaches JavaScript only through onEvent.
                    Bus.asyncCallData(null, "login/jumpToMemberLoginWithBlock", null, FoundationContextHolder.getCurrentActivity(),
                            isNonMemberOrderFinal,
                            showNonMemberTagFinal);
                }
            });
        }
    }

    @CRNPluginMethod("getUserInfo")
    public void getUserInfo(Activity activity, String functionName, ReadableMap arguments, Callback callback) {
        // Replies immediately; the data argument is null when there is no user info or conversion
        // fails.
        callback.invoke(CRNPluginManager.buildSuccessMap(functionName), getUserInfo());
    }

    @CRNPluginMethod("checkRealName")
    public void checkRealName(Activity activity, final String function, ReadableMap arguments, final Callback callback) {
        // The reply data is code and message from the login component's check result. Missing
        // flags default to isSkipAuth false, isHideSkipBtn false and isShowLoading true.
        Bus.callData(activity, "login/checkRealName", new CtripLoginManager.CheckRealNameCallBack() {
            @Override
            public void onCheckResult(int result, String message) {
                JSONObject data = new JSONObject();
                try {
                    data.put("code", result);
                    data.put("message", message);
                } catch (Exception e) {
                    LogUtil.e("error when put data", e);
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function),
                        ReactNativeJson.convertJsonToMap(data));
            }
        }, arguments.hasKey("isSkipAuth") ? arguments.getBoolean("isSkipAuth") : false,
                arguments.hasKey("isHideSkipBtn") ? arguments.getBoolean("isHideSkipBtn") : false,
                arguments.hasKey("isShowLoading") ? arguments.getBoolean("isShowLoading") : true);
    }

    @CRNPluginMethod("slideCheck")
    public void slideCheck(Activity activity, final String function,
                           ReadableMap arguments, final Callback callback) {
        // Missing arguments default to no loading indicator and a null appid and businessSite.
        Bus.asyncCallData(activity, "login/slideCheck", new BusObject.AsyncCallResultListener() {
            @Override
            public void asyncCallResult(final String result, final Object... v) {
                JSONObject data = new JSONObject();
                try {
                    data.put("result", result);
                    // Extra values are optional. A result with one extra value gives a reply with
                    // result and token but no rid; values past the second are dropped.
                    if (v.length > 0) {
                        data.put("token", v[0]);
                    }
                    if (v.length > 1) {
                        data.put("rid", v[1]);
                    }
                } catch (Exception e) {
                    LogUtil.e("error when put data", e);
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function),
                        ReactNativeJson.convertJsonToMap(data));
            }
        }, arguments.hasKey("isShowLoading") ? arguments.getBoolean("isShowLoading") : false,
                arguments.hasKey("appid") ? arguments.getString("appid") : null,
                arguments.hasKey("businessSite") ? arguments.getString("businessSite") : null);
    }

    @CRNPluginMethod("bindWechat")
    public void bindWechat(Activity activity, final String function,
                           ReadableMap arguments, final Callback callback) {
        // Same reply shape as checkRealName: code and message.
        Bus.callData(activity, "login/bindWechat", new CtripLoginManager.BindWechatCallBack() {
            @Override
            public void onResponse(final int ResultCode, final String ResultMessage) {
                JSONObject data = new JSONObject();
                try {
                    data.put("code", ResultCode);
                    data.put("message", ResultMessage);
                } catch (Exception e) {
                    LogUtil.e("error when put data", e);
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function),
                        ReactNativeJson.convertJsonToMap(data));
            }
        });
    }

    @CRNPluginMethod("nonMemberUserLogin")
    public void nonMemberUserLogin(Activity activity, final String function, ReadableMap arguments, final Callback callback) {
        //非会员登录
        if (CtripLoginManager.isNonMemberLogin()) {
            // An existing non-member session is answered at once, without calling the login
            // component.
            if (callback != null) {
                callback.invoke(CRNPluginManager.buildSuccessMap(function), getUserInfo());
            }
        } else {
            Bus.asyncCallData(activity, "login/sendNonMemberLogin", new BusObject.AsyncCallResultListener() {
                @Override
                public void asyncCallResult(String result, Object... value) {
                    // Success means the word success in any letter case; every other result,
                    // including null, gets a failure map.
                    if ("success".equalsIgnoreCase(result)) {
                        callback.invoke(CRNPluginManager.buildSuccessMap(function), getUserInfo());
                    } else {
                        callback.invoke(CRNPluginManager.buildFailedMap(function, "nonMemberLogin failed"));
                    }
                }
            });
        }
    }

    @CRNPluginMethod("finishedLogin")
    public void finishedLogin(Activity activity, String functionName, ReadableMap arguments, Callback callback) {
        // Reads the userInfo map sent by JavaScript. Each field accepts a short key or a
        // capitalised long key, and the short key wins when both are present.
        JSONObject jsonObject = ReactNativeJson.convertMapToJson(arguments.getMap("userInfo"));
        LoginUserInfoViewModel userInfoViewModel = new LoginUserInfoViewModel();
        userInfoViewModel.userID = stringParserForUserObject(jsonObject, "uid", "UserID");
        userInfoViewModel.userName = stringParserForUserObject(jsonObject, "uname", "UserName");
        userInfoViewModel.mobilephone = stringParserForUserObject(jsonObject, "phone", "Mobilephone");
        userInfoViewModel.bindedMobilePhone = stringParserForUserObject(jsonObject, "bindedphone", "BindedMobilePhone");
        userInfoViewModel.telephone = stringParserForUserObject(jsonObject, "tel", "Telephone");
        userInfoViewModel.gender = intParserForUserObject(jsonObject, "gender", "Gender");
        userInfoViewModel.address = stringParserForUserObject(jsonObject, "addr", "Address");
        userInfoViewModel.postCode = stringParserForUserObject(jsonObject, "post", "PostCode");
        userInfoViewModel.birthday = stringParserForUserObject(jsonObject, "birth", "Birthday");
        userInfoViewModel.email = stringParserForUserObject(jsonObject, "email", "Email");
        userInfoViewModel.experience = intParserForUserObject(jsonObject, "experience", "Experience");
        userInfoViewModel.vipGrade = intParserForUserObject(jsonObject, "vipgrade", "VipGrade");
        userInfoViewModel.vipGradeRemark = stringParserForUserObject(jsonObject, "vipremark", "VipGradeRemark");
        userInfoViewModel.signUpdate = stringParserForUserObject(jsonObject, "signdate", "SignUpdate");
        userInfoViewModel.authentication = stringParserForUserObject(jsonObject, "auth", "Authentication");
        userInfoViewModel.nickName = stringParserForUserObject(jsonObject, "nick", "NickName");
        JSONArray userIconListJA = arrayParserForUserObject(jsonObject, "icons", "UserIconList");
        ArrayList<BasicItemSettingModel> userIconList = null;
        // When icons is absent or not an array, userIconList on the view model is left unset.
        // Otherwise a malformed entry is logged and skipped while the other entries are kept.
        if (userIconListJA != null) {
            userIconList = new ArrayList<BasicItemSettingModel>();
            for (int i = 0; i < userIconListJA.length(); i++) {
                try {
                    JSONObject jsonObjectIcon = userIconListJA.getJSONObject(i);
                    BasicItemSettingModel basicItemSettingModel = new BasicItemSettingModel();
                    basicItemSettingModel.itemValue = stringParserForUserObject(jsonObjectIcon, "value", "ItemValue");
                    basicItemSettingModel.itemType = intParserForUserObject(jsonObjectIcon, "type", "ItemType");
                    userIconList.add(basicItemSettingModel);
                } catch (JSONException e) {
                    LogUtil.e("CRNUserPlugin", "finishedLogin exception", e);
                }
            }
            userInfoViewModel.userIconList = userIconList;
        }
        // Only after the view model is built is the session switched to login status 1. The
        // account-name and user-id session entries get empty strings and IS_OVERSEAS is set to F.
        // The login component then receives the user data, the login broadcast goes out, and the
        // callback comes last with null data.
        CtripLoginManager.updateLoginStatus(1);
        CtripLoginManager.updateLoginSession("AES_USER_ACCOUNT_NAME", "");
        CtripLoginManager.updateLoginSession("USER_ACCOUNT_NAME", "");
        CtripLoginManager.updateLoginSession("USER_ID", "");
        CtripLoginManager.updateLoginSession("IS_OVERSEAS", "F");
        Bus.callData(activity, "login/handleLoginSuccessResponse", userInfoViewModel);
        Bus.callData(activity, "login/forceloginSuccess");
        Intent intent = new Intent("ctrip.android.view.broadcast.action.login");
        activity.sendBroadcast(intent);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(functionName), null);
    }

    @CRNPluginMethod("logOutByLoginCheck")
    public void logOutByLoginCheck(Activity activity, String functionName, ReadableMap arguments, Callback callback) {
        Bus.callData(activity, "login/logOutByLoginCheck", "crnlogout");
    }

    /**
     * Example: uid 42 with UserID 7 gives "42"; UserID 7 alone gives "7"; neither key gives an
     * empty string. A present short key is never passed over for the long one, whatever its value.
     */
    private String stringParserForUserObject(JSONObject jsonObject, String newTag,
                                             String oldTag) {
        if (jsonObject.has(newTag)) {
            return jsonObject.optString(newTag, "");
        } else if (jsonObject.has(oldTag)) {
            return jsonObject.optString(oldTag, "");
        } else {
            return "";
        }
    }

    /**
     * optInt converts numbers and numeric strings, so a gender of "2" gives 2; an unconvertible
     * value or a missing key gives 0.
     */
    private int intParserForUserObject(JSONObject jsonObject, String newTag, String oldTag) {
        if (jsonObject.has(newTag)) {
            return jsonObject.optInt(newTag, 0);
        } else if (jsonObject.has(oldTag)) {
            return jsonObject.optInt(oldTag, 0);
        } else {
            return 0;
        }
    }

    /**
     * Returns null both when neither key exists and when the chosen key holds something other than
     * an array.
     */
    private static JSONArray arrayParserForUserObject(JSONObject jsonObject, String newTag,
                                                      String oldTag) {
        if (jsonObject.has(newTag)) {
            return jsonObject.optJSONArray(newTag);
        } else if (jsonObject.has(oldTag)) {
            return jsonObject.optJSONArray(oldTag);
        } else {
            return null;
        }
    }

    /**
     * Runs on the main thread for every login event, including ones no userLogin call started;
     * with nothing pending, it only clears the field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CtripLoginManager.CtripLoginEvent loginEvent) {
        if (loginEvent.success) {
            if (loginCallBack != null) {
                loginCallBack.invoke(CRNPluginManager.buildSuccessMap(loginFunctionName), getUserInfo());
            }
        } else {
            if (loginCallBack != null) {
                // A failed or cancelled login replies with failure code 1 and the message cancel
                // login.
                loginCallBack.invoke(CRNPluginManager.buildFailedMap(1, loginFunctionName, "cancel login"));
            }
        }
        // Clearing the field means one login request gets at most one reply. loginFunctionName is
        // left as it is and is replaced by the next userLogin.
        loginCallBack = null;
    }

    /**
     * Converts the user JSON from H5UserPlugin into a React Native map. It returns null when there
     * is no user info or the conversion throws, so callers may pass null as the data argument.
     */
    private WritableNativeMap getUserInfo() {
        JSONObject userInfo = H5UserPlugin.getUserInfo();
        if (userInfo != null) {
            try {
                return ReactNativeJson.convertJsonToMap(userInfo);
            } catch (Exception e) {
                LogUtil.e("CRNUserPlugin", "getUserInfo exception");
            }
        }
        return null;
    }
}
