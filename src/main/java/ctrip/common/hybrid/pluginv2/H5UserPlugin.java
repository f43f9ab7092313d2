/*
 * Exposes login and user-account operations to H5 web pages through a JavaScript bridge. Each
 * bridge method parses its raw params into an H5URLCommand, usually posts the work to mHandler,
 * calls the login manager, Bus routes, SimLoginManager or AccountSDK, and then answers through
 * callBackToH5 using the command's callback tag. getUserInfo builds the user JSON sent after a
 * successful login. thirdPartLogin shares state with finishedMemberLogin through
 * memberLoginCallbackTagName: it stores the tag, and finishedMemberLogin reads it when the async
 * result comes back. Several methods return early without any callback when their arguments are
 * missing, so the page then gets no reply.
 */
package ctrip.common.hybrid.pluginv2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.login.WechatUserInfoCallBack;
import ctrip.android.basebusiness.sotp.models.BasicItemSettingModel;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.enums.LoginWidgetTypeEnum;
import ctrip.android.login.interfaces.ISimLoginResultListener;
import ctrip.android.login.manager.SimLoginConfig;
import ctrip.android.login.manager.SimLoginManager;
import ctrip.android.login.network.sender.LoginSender;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.android.login.provider.User;
import ctrip.android.loginbase.api.AccountSDK;
import ctrip.android.loginbase.model.cache.LoginUser;
import ctrip.android.loginbase.model.service.ResultCallback;
import ctrip.android.loginbase.model.service.data.UnionLoginReq;
import ctrip.android.loginbase.model.service.data.proguard.base.LoginData;
import ctrip.android.service.push.PushRegisterManager;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class H5UserPlugin extends H5Plugin {
    /**
     * Callback tag written by thirdPartLogin and read by finishedMemberLogin when the async result
     * comes back. A second thirdPartLogin made before the first result arrives overwrites it, so
     * both results are then sent to the newer tag.
     */
    private String memberLoginCallbackTagName;
    private String memberRegisterCallbackTagName;
    public static final String NO_MEMBER = "no member login";
    public static final String NO_MEMBER_ERROR = "no member error";
    public String TAG = "User_a";
    /**
     * Builds the envelope sent to H5: a timeout string one year ahead, timeby set to 1, and a data
     * object holding the user fields. It returns null if any put throws JSONException, so
     * getUserInfo and every callback that uses it can receive null.
     */
    private static org.json.JSONObject getLoginUserInfo() {
        org.json.JSONObject responseDict = new org.json.JSONObject();
        Calendar expiredTime = CtripTime.getCurrentCalendar();
        expiredTime.add(Calendar.YEAR, 1);//记录信息失效时间（初始化为1年后）
        // ExpiredTime below carries the same one-year-ahead instant as epoch milliseconds, while
        // timeout holds it as a formatted string.
        String timeout = DateUtil.getCalendarStrBySimpleDateFormat(expiredTime, 14);
        try {
            responseDict.put("timeout", timeout);
            responseDict.put("timeby", 1);
            org.json.JSONObject userInfoAry = new org.json.JSONObject();
            // The data object is attached before it is filled. put stores the reference, so the
            // fields added afterwards still appear in responseDict.
            responseDict.put("data", userInfoAry);
            LoginUserInfoViewModel userViewModel = CtripLoginManager.getUserModel();
            userInfoAry.put("UserID", User.getUserID());
            userInfoAry.put("UserName", userViewModel.userName);
            userInfoAry.put("NickName", userViewModel.nickName);
            userInfoAry.put("Mobile", userViewModel.mobilephone);
            userInfoAry.put("Address", userViewModel.address);
            userInfoAry.put("Birthday", userViewModel.birthday);
            // Numeric fields are concatenated with "" so H5 receives strings, for example vipGrade
            // 3 becomes "3". IsNonUser stays a JSON boolean.
            userInfoAry.put("Experience", userViewModel.experience + "");
            userInfoAry.put("Gender", userViewModel.gender + "");
            userInfoAry.put("PostCode", CtripLoginManager.getUserModel().postCode);
            userInfoAry.put("VipGrade", userViewModel.vipGrade + "");
            userInfoAry.put("VipGradeRemark", userViewModel.vipGradeRemark);
            userInfoAry.put("Email", userViewModel.email);
            userInfoAry.put("ExpiredTime", expiredTime.getTimeInMillis() + "");
            userInfoAry.put("IsNonUser", false);
            userInfoAry.put("Auth", userViewModel.authentication);
            userInfoAry.put("BindMobile", userViewModel.bindedMobilePhone);
            // headIcon is taken from the first icon only, and only when the list is non-null,
            // non-empty and its first element is non-null. Otherwise the key is absent from data.
            if (userViewModel.userIconList != null && userViewModel.userIconList.size() > 0
                && userViewModel.userIconList.get(0) != null) {
                userInfoAry.put("headIcon", userViewModel.userIconList.get(0).itemValue);
            }
            userInfoAry.put("LoginErrMsg", "登录成功");
            String secondAuth = User.getSecondUserAuth();
            // SAuth is written as "" when the second auth is null or empty, so the key is always
            // present.
            userInfoAry.put("SAuth", StringUtil.emptyOrNull(secondAuth) ? "" : secondAuth);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return responseDict;
    }

    /**
     * Registers the SIM login app id and key when the plugin is constructed, so the
     * SimLoginManager calls in getSecurityPhone, getSecurityToken and getCarrierType run with this
     * configuration in place.
     */
    public H5UserPlugin(){
        SimLoginConfig.initSim(new SimLoginConfig.ISimLoginConfig() {
            @Override
            public String simAppId() {
                return "SIM_APP_ID_PLACEHOLDER";
            }

            @Override
            public String simAppKey() {
                return "SIM_APP_KEY_PLACEHOLDER";
            }
        });
    }
    /**
     * Answers the tag saved by thirdPartLogin. On success it sends getUserInfo, which is null if
     * the login manager does not report a member login. On failure it sends {"errorCode":
     * loginMessage}, where loginMessage is the non-"0" result code.
     */
    public void finishedMemberLogin(boolean success, String loginMessage) {
        if (success) {
            callBackToH5(memberLoginCallbackTagName, getUserInfo());
        } else {
            org.json.JSONObject responseDict = new org.json.JSONObject();
            try {
                responseDict.put("errorCode", loginMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBackToH5(memberLoginCallbackTagName, responseDict);
        }
    }

    /**
     * 会员注销
     */
    @JavascriptInterface
    public void userLogout(final String params) {
        writeLog(params);
        // Reads the stored push token from the "token.dat" preferences, defaulting to "". It
        // re-registers push on the bridge thread before the logout work is posted, so getUserID
        // still returns the user who is logging out. Both result callbacks are empty, so the
        // registration outcome is ignored.
        String token =  FoundationContextHolder.getContext().
              getSharedPreferences("token.dat",Context.MODE_PRIVATE)
              .getString("token","");

        PushRegisterManager.registerPush(FoundationContextHolder.getCurrentActivity(),
                        "5107", CtripLoginManager.getUserID(), token, null, false,
                        new PushRegisterManager.OnSendRegisterPushInfoResult() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailed() {

                            }
                        });

        final H5URLCommand cmd = new H5URLCommand(params);

        // Logout runs on mHandler in this order: the Bus logout route, the call-logout route,
        // clearing the local AccountSDK user, and finally a callback with null data that only
        // tells H5 the step finished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bus.callData(mContext, "login/logOutByLoginCheck", "h5logout");
                Bus.callData(mContext, "call/logoutAgora");
                accountSDKLogout();
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    private void accountSDKLogout() {
        // Clears the AccountSDK's local login cache. This is separate from the Bus logout routes
        // called just before it.
        LoginUser.Companion.getInstance().clearLocal();
    }

    /**
     * 微信获取个人信息
     */
    @JavascriptInterface
    public void fetchWXInfo(final String params) {
        writeLog(params);

        final H5URLCommand cmd = new H5URLCommand(params);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Delegates to a Bus route and forwards whatever JSON object the WeChat callback
                // delivers, unchanged, to the H5 tag.
                Bus.callData(mContext, "login/fetchWXInfo", new WechatUserInfoCallBack() {
                    @Override
                    public void onResponse(org.json.JSONObject data) {
                        callBackToH5(cmd.getCallbackTagName(), data);
                    }
                });
            }
        });
    }

    /**
     * 检查登录状态
     */
    @JavascriptInterface
    public void checkLogin(final String params) {
        writeLog(params);

        final H5URLCommand cmd = new H5URLCommand(params);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The async result code string is converted with StringUtil.toInt into returnCode.
                // This method uses fastjson's JSONObject, while the other callbacks in this class
                // use org.json.
                Bus.asyncCallData(h5Activity, "login/checkLogin", new BusObject.AsyncCallResultListener() {
                    @Override
                    public void asyncCallResult(String resultCode, Object... objects) {
                        JSONObject newArgu = new JSONObject();
                        newArgu.put("returnCode", StringUtil.toInt(resultCode));
                        callBackToH5(cmd.getCallbackTagName(), newArgu);
                    }
                });
            }
        });
    }


    /**
     * 第三方登录
     */
    @JavascriptInterface
    public void thirdPartLogin(final String params) {
        writeLog(params);

        final H5URLCommand cmd = new H5URLCommand(params);

        // If the arguments dict is null the method does nothing, and no H5 callback ever fires.
        final org.json.JSONObject temDic = cmd.getArgumentsDict();

        if (temDic != null) {
            // Missing keys default to "" and are passed to the Bus route as they are.
            final String appid = temDic.optString("appId", "");
            final String accessCode = temDic.optString("accessCode", "");
            final String thirdToken = temDic.optString("thirdToken", "");
            memberLoginCallbackTagName = cmd.getCallbackTagName();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Bus.asyncCallData(h5Activity, "login/sendThirdPartLogin", new BusObject.AsyncCallResultListener() {
                        @Override
                        public void asyncCallResult(String resultCode, Object... objects) {
                            // Only the result code "0" counts as success. Any other code is
                            // forwarded as errorCode by finishedMemberLogin.
                            if("0".equalsIgnoreCase(resultCode)){
                                finishedMemberLogin(true, resultCode);
                            }else{
                                finishedMemberLogin(false, resultCode);
                            }
                        }
                    }, appid, accessCode, thirdToken);
                }
            });
        }
    }

    /**
     * Returns null when no member is logged in, so callers send null data to H5 in that case.
     */
    public static org.json.JSONObject getUserInfo() {
        return CtripLoginManager.isMemberLogin() ? getLoginUserInfo() : null;
    }

    /**
     * init H5 init info
     */
    @JavascriptInterface
    public void initMemberH5Info(final String params) {
        writeLog(params);

        final H5URLCommand cmd = new H5URLCommand(params);
        // Unlike most bridge methods, this one reads the init params and calls back directly on
        // the calling thread, without posting to mHandler.
        org.json.JSONObject initParams = HybridConfigV2.getHybridBusinessConfig().getHybridInitParams(mContext);
        callBackToH5(cmd.getCallbackTagName(), initParams);
    }

    /**
     * 外部的登录流程需要通知H5
     */
    @JavascriptInterface
    public void finishedLogin(final String params) {
        writeLog(params);

        final H5URLCommand cmd = new H5URLCommand(params);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Returns silently, with no callback, when the arguments or userInfoJson are
                // missing.
                org.json.JSONObject dict = cmd.getArgumentsDict();
                if (dict == null) {
                    return;
                }
                org.json.JSONObject userInfoAry = dict.optJSONObject("userInfoJson");
                if (userInfoAry == null) {
                    return;
                }

                LoginUserInfoViewModel userModel = new LoginUserInfoViewModel();

                // Each field prefers the short key and falls back to the legacy key. For example
                // {"uid":"a","UserID":"b"} gives "a", and only {"UserID":"b"} gives "b". When both
                // are missing, string fields get "" and int fields get 0.
                userModel.userID = stringParserForUserObject(userInfoAry, "uid", "UserID");
                userModel.userName = stringParserForUserObject(userInfoAry, "uname", "UserName");
                userModel.mobilephone = stringParserForUserObject(userInfoAry, "phone", "Mobilephone");
                userModel.bindedMobilePhone = stringParserForUserObject(userInfoAry, "bindedphone", "BindedMobilePhone");
                userModel.telephone = stringParserForUserObject(userInfoAry, "tel", "Telephone");
                userModel.gender = intParserForUserObject(userInfoAry, "gender", "Gender");
                userModel.address = stringParserForUserObject(userInfoAry, "addr", "Address");
                userModel.postCode = stringParserForUserObject(userInfoAry, "post", "PostCode");
                userModel.birthday = stringParserForUserObject(userInfoAry, "birth", "Birthday");
                userModel.email = stringParserForUserObject(userInfoAry, "email", "Email");
                userModel.experience = intParserForUserObject(userInfoAry, "experience", "Experience");
                userModel.vipGrade = intParserForUserObject(userInfoAry, "vipgrade", "VipGrade");
                userModel.vipGradeRemark = stringParserForUserObject(userInfoAry, "vipremark", "VipGradeRemark");
                userModel.signUpdate = stringParserForUserObject(userInfoAry, "signdate", "SignUpdate");
                userModel.authentication = stringParserForUserObject(userInfoAry, "auth", "Authentication");
                userModel.nickName = stringParserForUserObject(userInfoAry, "nick", "NickName");
                JSONArray userIconList = arrayParserForUserObject(userInfoAry, "icons", "UserIconList");
                if (userIconList != null) {
                    ArrayList<BasicItemSettingModel> iconArrays = new ArrayList<BasicItemSettingModel>();
                    // getJSONObject throws for an entry that is not an object. The catch skips
                    // only that entry, so ["x", {"value":"v"}] yields a list with one model.
                    for (int i = 0; i < userIconList.length(); i++) {
                        try {
                            org.json.JSONObject iconDic = userIconList.getJSONObject(i);
                            BasicItemSettingModel model = new BasicItemSettingModel();
                            model.itemValue = stringParserForUserObject(iconDic, "value", "ItemValue");
                            model.itemType = intParserForUserObject(iconDic, "type", "ItemType");
                            iconArrays.add(model);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // The list is assigned only when an icons array was present. Otherwise
                    // userIconList keeps the new model's default.
                    userModel.userIconList = iconArrays;
                }


                // Order matters here: the model is stored, the status is set to 1, the session
                // values are written, the Bus success routes run, the broadcast is sent, and only
                // then does H5 get its null-data callback.
                CtripLoginManager.updateUserModel(userModel);
                CtripLoginManager.updateLoginStatus(1);
                CtripLoginManager.updateLoginSession("AES_USER_ACCOUNT_NAME", "");
                CtripLoginManager.updateLoginSession("USER_ACCOUNT_NAME", "");
                CtripLoginManager.updateLoginSession("USER_ID", "");
                CtripLoginManager.updateLoginSession("IS_OVERSEAS", "F");
                Bus.callData(mContext, "login/handleLoginSuccessResponse", userModel);
                Bus.callData(mContext, "login/forceloginSuccess");

                //通知H5重新加载user对象
                Intent broadcastIntent = new Intent("ctrip.android.view.broadcast.action.login");
                mContext.sendBroadcast(broadcastIntent);

                callBackToH5(cmd.getCallbackTagName(), null);

            }
        });
    }

    /**
     * has() checks only that the key is present, so a present short key wins even when its value
     * is empty. For example {"uid":"","UserID":"x"} yields "", not "x".
     */
    private String stringParserForUserObject(org.json.JSONObject userInfoAry, String key, String legacyKey) {
        if (userInfoAry.has(key)) {
            return userInfoAry.optString(key, "");
        } else if (userInfoAry.has(legacyKey)) {
            return userInfoAry.optString(legacyKey, "");
        }
        return "";
    }

    /**
     * When the short key is present but its value cannot be read as an int, the result is 0. It
     * does not fall back to the legacy key.
     */
    private int intParserForUserObject(org.json.JSONObject userInfoAry, String key, String legacyKey) {
        if (userInfoAry.has(key)) {
            return userInfoAry.optInt(key, 0);
        } else if (userInfoAry.has(legacyKey)) {
            return userInfoAry.optInt(legacyKey, 0);
        }
        return 0;
    }

    /**
     * A present key whose value is not an array yields null. The caller then leaves userIconList
     * unset rather than trying the legacy key.
     */
    private JSONArray arrayParserForUserObject(org.json.JSONObject userInfoAry, String key, String legacyKey) {
        if (userInfoAry.has(key)) {
            return userInfoAry.optJSONArray(key);
        } else if (userInfoAry.has(legacyKey)) {
            return userInfoAry.optJSONArray(legacyKey);
        }
        return null;
    }

    /**
     * 获取运营商返回的脱敏手机号
     */
    @JavascriptInterface
    public void getSecurityPhone(final String params) {
        // Unlike the earlier bridge methods, this one does not call writeLog.
        final H5URLCommand cmd = new H5URLCommand(params);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SimLoginManager.instance().sendGetPhoneInfo("bootAppRequest", new ISimLoginResultListener() {
                    @Override
                    public void onComplete(String ret, String retMsg, String securityPhone, String msgId, String authCode, String tracer, String timestamp) {
                        // Only ret, retMsg and securityPhone are sent. The other listener
                        // arguments are ignored. If a put throws, the exception is logged and the
                        // partly filled json is still sent.
                        org.json.JSONObject json = new org.json.JSONObject();
                        try {
                            json.put("returnCode", ret);
                            json.put("message", retMsg);
                            json.put("securityPhone", securityPhone);
                        } catch (Exception ex) {
                            LogUtil.e("Json Exception", ex);
                        }
                        callBackToH5(cmd.getCallbackTagName(), json);
                    }
                });
            }
        });
    }

    /**
     * 获取运营商一键登录授权token
     */
    @JavascriptInterface
    public void getSecurityToken(final String params) {
        final H5URLCommand cmd = new H5URLCommand(params);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SimLoginManager.instance().sendSimLoginAuth("bootAppRequest", new ISimLoginResultListener() {
                    @Override
                    public void onComplete(String ret, String retMsg, String securityPhone, String authToken, String msgId, String tracer, String timestamp) {
                        org.json.JSONObject json = new org.json.JSONObject();
                        try {
                            json.put("returnCode", ret);
                            json.put("message", retMsg);
                            json.put("securityPhone", securityPhone);
                            json.put("token", authToken);
                        } catch (Exception ex) {
                            LogUtil.e("Json Exception", ex);
                        }
                        callBackToH5(cmd.getCallbackTagName(), json);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void getCarrierType(final String params) {
        final H5URLCommand cmd = new H5URLCommand(params);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The carrier name is compared case-insensitively against three fixed names, which
                // map to "1", "2" and "3". Any other name leaves "0".
                String carrier = SimLoginManager.instance().getCarrierName();
                String carrierType = "0";
                if (carrier.equalsIgnoreCase("移动")) {
                    carrierType = "1";
                } else if (carrier.equalsIgnoreCase("联通")) {
                    carrierType = "2";
                } else if (carrier.equalsIgnoreCase("电信")) {
                    carrierType = "3";
                }
                org.json.JSONObject json = new org.json.JSONObject();
                try {
                    json.put("carrierType", carrierType);
                } catch (Exception ex) {
                    LogUtil.e("Json Exception", ex);
                }
                // Always answers with a single carrierType string field.
                callBackToH5(cmd.getCallbackTagName(), json);
            }
        });
    }
    
    @JavascriptInterface
    public void unionLogin (final String params) {
        // Returns with no callback when the tag is empty or the arguments are missing, because
        // without a tag there is nowhere to send a result.
        final H5URLCommand cmd = new H5URLCommand(params);
        org.json.JSONObject temDic = cmd.getArgumentsDict();
        final String finalTagName = cmd.getCallbackTagName();
        if (TextUtils.isEmpty(finalTagName) ||
                null == temDic) {
            return;
        }

        // Missing accessCode or token default to "" and are still sent in the union login request.
        final String accessCode = temDic.optString("accessCode", "");
        final String token = temDic.optString("token", "");
        mHandler.post(() -> {
            UnionLoginReq request = new UnionLoginReq.Builder()
                    .setAccessCode(accessCode)
                    .setToken(token)
                    .build();
            AccountSDK.INSTANCE.unionLogin(
                    request,
                    new ResultCallback<LoginData>() {
                        @Override
                        public void onResult(final LoginData loginData) {
                            // Success requires a non-null loginData with returnCode 0. The result
                            // is converted to a view model and saved through LoginSender, and only
                            // then does finishUnionLogin read getUserInfo for the callback.
                            if(null != loginData) {
                                if(loginData.returnCode == 0) {
                                    LoginUserInfoViewModel infoModel = LoginSender.getInstance().transUserInfoViewModel(loginData);
                                    LoginSender.getInstance().saveLoginSuccessInfoForAccountSdk("", LoginWidgetTypeEnum.UnionLogin, infoModel);
                                    finishUnionLogin(finalTagName, true, "" + loginData.returnCode, infoModel);
                                } else {
                                    // A non-zero code is sent as a string. For example a
                                    // returnCode of 5 becomes errorCode "5".
                                    finishUnionLogin(finalTagName, false, "" + loginData.returnCode, null);
                                }
                            } else {
                                // A null loginData is reported with errorCode "failure".
                                finishUnionLogin(finalTagName, false, "failure", null);
                            }
                        }
                    }
            );
        });
    }

    /**
     * Works like finishedMemberLogin but takes the tag as an argument instead of the shared field,
     * so overlapping union logins each answer their own tag. Success data comes from getUserInfo,
     * not from infoViewModel. A JSONException is swallowed, and the dict is still sent.
     */
    private void finishUnionLogin(String callbackTagName, boolean success, String loginMessage, final LoginUserInfoViewModel infoViewModel) {
        if (success) {
            callBackToH5(callbackTagName, getUserInfo());
        } else {
            org.json.JSONObject responseDict = new org.json.JSONObject();
            try {
                responseDict.put("errorCode", loginMessage);
            } catch (JSONException e) {
            }
            callBackToH5(callbackTagName, responseDict);
        }
    }
}
