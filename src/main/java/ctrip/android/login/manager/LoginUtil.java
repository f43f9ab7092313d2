/*
 * Gathers login helpers: it turns a user model into a Base64 string wrapped by EncodeUtil and
 * back, tears down session state on sign-out, and fetches the phone country code over HTTP with a
 * callback. Both logout paths clear the second auth value, notify other modules through Bus calls,
 * drop cached tickets and cookies, broadcast a global logout intent and reset login status before
 * asking SimLoginManager for phone info again. Instance methods share one lazily built object
 * holding the country-code flag, while the ticket-validity flag is static. Other helpers configure
 * a slide-check API with device data, build ad parameters, append a loginToken query and inflate a
 * ViewStub on demand.
 */
package ctrip.android.login.manager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewStub;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.utils.BadgeUtil;
import ctrip.android.bus.Bus;
import ctrip.android.common.sotp.LoadSender;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.network.sender.LoginSender;
import ctrip.android.login.network.serverapi.GetCountryCode;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.android.login.provider.User;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.view.slideviewlib.CheckLoginConfig;
import ctrip.android.view.slideviewlib.ISlideCheckAPI;
import ctrip.android.view.slideviewlib.SlideAPIFactory;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 登录工具类
 */
public class LoginUtil {
    /**
     * 网络不可用
     */
    public static final String NETWORK_NOTAVAILABLE = "net_notavailable";

    /**
     * 动态某些BusName下的login模块的数据记录，在用户退出登录时需要backGroundCall
     */
    private static final String[] RecordDataBusNameList = {"flight", "hotel", "train"};

    private static LoginUtil __loginUtil;
    /**
     * Static, so every caller shares it; getInstance sets it back to true only on the call that
     * creates the singleton, and setLoginTicketStatus changes it after that.
     */
    private static boolean isLoginTicketValid = true;

    /**
     * 获取实例
     *
     * @return 返回LoginUtil实例instance
     */
    public static LoginUtil getInstance() {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each building an instance.
        if (__loginUtil == null) {
            synchronized (LoginUtil.class) {
                if (__loginUtil == null) {
                    __loginUtil = new LoginUtil();
                    isLoginTicketValid = true;
                }
            }
        }
        return __loginUtil;
    }

    /**
     * Serializes the model to JSON, passes its bytes through EncodeUtil.Encode and Base64-encodes
     * the result without line breaks; DecodeUserModel undoes these steps in reverse order. A null
     * model gives null.
     */
    public static String EncodeUserModel(LoginUserInfoViewModel userModel) {
        if (userModel == null) {
            return null;
        }
        String _encodeString = JsonUtils.toJson(userModel);
        byte[] _b = EncodeUtil.Encode(_encodeString.getBytes());
        String encodeString = Base64.encodeToString(_b, Base64.NO_WRAP);

        return encodeString;
    }

    /**
     * Reverses EncodeUserModel: Base64 decode with NO_WRAP, EncodeUtil.Decode, UTF-8 text, then
     * JSON parse into the model. Empty input, a null parse result and an encoding failure all end
     * in null; when isLog is true each case sends a trace with status and reason, the encoding
     * failure under a separate trace key.
     */
    public static LoginUserInfoViewModel DecodeUserModel(String cookieString, boolean isLog) {
        if (StringUtil.emptyOrNull(cookieString)) {
            if (isLog) {
                HashMap<String, String> debug = new HashMap<>();
                debug.put("status", "parse payload exception");
                debug.put("reason", "empty payload");
                UBTLogUtil.logDevTrace("o_login_restoreLoginStatus", debug);
            }
            return null;
        }
        byte[] decode = Base64.decode(cookieString, Base64.NO_WRAP);
        byte[] decodeBytes = EncodeUtil.Decode(decode);
        try {
            String jsonStr = new String(decodeBytes, "utf-8");
            LoginUserInfoViewModel userModel = JsonUtils.parse(jsonStr, LoginUserInfoViewModel.class);
            if (userModel == null && isLog) {
                HashMap<String, String> debug = new HashMap<>();
                debug.put("status", "parse payload exception");
                debug.put("reason", "null object");
                UBTLogUtil.logDevTrace("o_login_restoreLoginStatus", debug);
            }
            return userModel;
        } catch (UnsupportedEncodingException e) {
            if (isLog) {
                HashMap<String, String> debug = new HashMap<>();
                debug.put("status", "parse payload exception");
                debug.put("reason", e.getMessage());
                UBTLogUtil.logTrace("o_restoreLoginStatus_process", debug);
            }
        }
        return null;
    }

    /**
     * Sends a broadcast whose action is the given name, with no extras, through the foundation
     * context; both logout paths use it for the global logout signal.
     */
    public static void postNotification(String notificationName) {
        Intent intent = new Intent(notificationName);
        FoundationContextHolder.getContext().sendBroadcast(intent);
    }

    /**
     * Full sign-out. The ticket is read and sent with the server logout request before the local
     * ticket time, cache and cookie are cleared. The module cleanup Bus calls share one try block,
     * so an exception in one skips the rest of that block but not the local resets after it.
     */
    public static void logOut() {
        clearSauth();
        SharedPreferenceUtil.putString("equityCardLastShowTime", "");
        Bus.callData(null, "chat/imLogout");
        String loginTicket = CtripLoginManager.getLoginTicket();
        LoginSender.getInstance().sendLoginLogoutByTicketSM(loginTicket);
        // 清除应用内的角标
        BadgeUtil.clearAppBadge(FoundationContextHolder.getApplication());

        try {
            Bus.callData(null, "home/CLEAN_HOME_CACHE");
            Bus.callData(null, "personinfo/logout_action");
            Bus.callData(null, "schedule/db/cleanCache");
            Bus.callData(null, "myctrip/cleanPrestrainOrderStatus");// 清理prestrain
            // entry入口缓存数据
            //登出时清除某些Bus中的数据
            for(String busName: RecordDataBusNameList){
                // Each entry in RecordDataBusNameList yields a path such as
                // flight/logout_handle_records.
                Bus.callData(null, busName + "/logout_handle_records");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadSender.setLocalTicketTime(null);
        // 清除用户登陆信息缓存
        LoginCacheBean.getInstance().clean();
        // 清空客户服务里的自动登录标记
        Bus.callData(null, "customerservice/setLoginFlag", true);
        CtripLoginManager.clearLoginCookie();
        // reset认证信息
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(FoundationContextHolder.getApplication());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("access_token", "");
        edit.putLong("access_token_time", 0);
        edit.putString("refresh_token", "");
        edit.putString("openid", "");
        edit.putLong("expires_in", (long) (2 * 60 * 60));
        edit.putString("access_token", "");
        edit.commit();

        // 发送全局登出通知
        LoginUtil.postNotification("GLOABLE_LOGOUT_SUCCESS_NOTIFICATION");
        // Blanks the session ticket and cached user model, then sets login status to 0.
        LoginManager.updateLoginSession("auth_ticket", "");
        LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE", "");
        LoginManager.updateLoginStatus(0);// 重置登陆状态
        //登出天机取号
        SimLoginManager.instance().sendGetPhoneInfo("logOut");
    }

    // 该类专门为loginCheck请求退出登录使用
    public static void logOutByLoginCheck() {
        // Variant of logOut used when a login check ends the session. It repeats the ticket
        // logout, badge, cache, cookie and broadcast steps but leaves the equityCardLastShowTime
        // preference, the prestrain order cleanup and the token preferences alone. It clears the
        // ticket time and cache before the module Bus calls rather than after.
        clearSauth();
        // 同时注销推送
        Bus.callData(null, "chat/imLogout");
        String loginTicket = CtripLoginManager.getLoginTicket();
        LoginSender.getInstance().sendLoginLogoutByTicketSM(loginTicket);
        // 清除应用内的角标
        BadgeUtil.clearAppBadge(FoundationContextHolder.getApplication());
        LoadSender.setLocalTicketTime(null);
        Bus.callData(null, "personinfo/logout_action");
        // 清除用户登陆信息缓存
        LoginCacheBean.getInstance().clean();
        // 清空客户服务里的自动登录标记
        Bus.callData(null, "customerservice/setLoginFlag", true);
        CtripLoginManager.clearLoginCookie();

        try {
            Bus.callData(null, "home/CLEAN_HOME_CACHE");
            Bus.callData(null, "personinfo/logout_action");
            Bus.callData(null, "schedule/db/cleanCache");
            //登出时清除某些Bus中的数据
            for(String busName: RecordDataBusNameList){
                Bus.callData(null, busName + "/logout_handle_records");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 发送全局登出通知
        LoginUtil.postNotification("GLOABLE_LOGOUT_SUCCESS_NOTIFICATION");
        LoginManager.updateLoginSession("auth_ticket", "");
        LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE", "");
        LoginManager.updateLoginStatus(0);// 重置登陆状态
        //登出天机取号
        SimLoginManager.instance().sendGetPhoneInfo("logOutByLoginCheck");
    }

    /**
     * Blanks the second user auth value on User; both logout paths call this first.
     */
    private static void clearSauth() {
        User.setSecondUserAuth("");
    }

    /**
     * 检测一个Object对象是否是T类型的实例，防止类转换异常
     *
     * @param obj   Object
     * @param clazz 需要检测的类型
     * @param <T>   返回类型
     * @return 如果不是给的类型实例则返回null
     */
    public static <T> T convertInstanceOfObject(Object obj, Class<T> clazz) {
        try {
            // isInstance is false for null, so a null object or one of another type gives null
            // instead of a ClassCastException.
            if (clazz.isInstance(obj)) {
                return clazz.cast(obj);
            }
        } catch (ClassCastException e) {
        }
        return null;
    }

    /**
     * Receives the decoded response, or null when the request failed.
     */
    public interface CountryCodeCallBack {
        void countryCodeReqFinish(GetCountryCode.GetCountryCodeResponse model);
    }

    /**
     * Builds the request from oldFingerPrinting with a 30 * 1000 = 30000 ms timeout and sends it
     * asynchronously. On response the callback gets responseBean, on error it gets null, and a
     * null callBack drops the result. This method does not change isSuccessFromCountryCode;
     * callers set it through setSuccessFromCountryCode.
     */
    public void updataCountryCode(final CountryCodeCallBack callBack, String oldFingerPrinting) {
        GetCountryCode.GetCountryCodeRequest getCountryCodeRequest =
                new GetCountryCode.GetCountryCodeRequest(oldFingerPrinting);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(getCountryCodeRequest.getPath(),
                getCountryCodeRequest, GetCountryCode.GetCountryCodeResponse.class);
        request.timeout(30 * 1000);

        CTHTTPClient.getInstance().sendRequest(request,
                new CTHTTPCallback<GetCountryCode.GetCountryCodeResponse>() {

                    @Override
                    public void onResponse(CTHTTPResponse<GetCountryCode.GetCountryCodeResponse> response) {
                        GetCountryCode.GetCountryCodeResponse responseModel = response.responseBean;
                        if (callBack != null) {
                            callBack.countryCodeReqFinish(responseModel);
                        }

                    }

                    @Override
                    public void onError(CTHTTPError error) {
                        if (callBack != null) {
                            callBack.countryCodeReqFinish(null);
                        }
                    }
                });
    }

    public static final String SP_COUNTRY_CODE_KEY = "country_code";
    public static String defaultCountryCodeF = "country_phone_code.data";
    public static final String TAG_GET_COUNTRY_CODE_PROCESS_DIALOG = "country_code_process_dialog";

    /**
     * 从指定的文件中读取默认国家的手机区号
     */
    public String getDefaultFromAssets(String fileName) {
        String defaultCountry;
        defaultCountry = "";
        // Reads the whole asset and joins its lines with the line breaks dropped, so a file
        // holding "a" then "b" yields "ab". Any failure, such as a missing asset, prints the stack
        // trace and returns an empty string, never partial text.
        try (InputStreamReader inputReader = new InputStreamReader(FoundationContextHolder.getApplication().getAssets()
                .open(fileName));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";

            while ((line = bufReader.readLine()) != null) {
                defaultCountry += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return defaultCountry;
    }

    /**
     * Per-instance flag changed only through setSuccessFromCountryCode; because callers reach
     * LoginUtil through getInstance, they all see the same value.
     */
    private boolean isSuccessFromCountryCode = false;

    public boolean isSendSuccessFromCountryCode() {
        return isSuccessFromCountryCode;
    }

    /**
     * Instance accessor over the static ticket flag, so every instance reports the same value.
     */
    public boolean isLoginTicketValid(){
        return isLoginTicketValid;
    }

    public void setLoginTicketStatus(boolean loginTicketValid){
        isLoginTicketValid=loginTicketValid;
    }

    public void setSuccessFromCountryCode(boolean isSuccessFromCountryCode) {
        this.isSuccessFromCountryCode = isSuccessFromCountryCode;
    }

    /**
     * 将按钮变为不可点击的状态
     */
    public void disabledView(final View view) {
        LogUtil.e("CTLogin__disabledView");
        view.setClickable(false);
        // Handler() binds to the calling thread's looper, so this must run on a looper thread,
        // normally the UI thread; after 1200 ms the view is clickable again. Each call schedules
        // its own re-enable.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 1200); // 延迟1.2秒
    }

    public ISlideCheckAPI getISlideCheckAPI(String bizID, String scene) {
        // Creates the slide-check API for the current activity and attaches device info before
        // returning it, so callers get a configured instance.
        ISlideCheckAPI iSlideCheckAPI = SlideAPIFactory.createSlideAPI(FoundationContextHolder.getCurrentActivity(), bizID,scene);
        setDeviceInfoConfig(iSlideCheckAPI);
        return iSlideCheckAPI;
    }


    public void setDeviceInfoConfig(ISlideCheckAPI mSlideCheckAPI){
        // Values are read through callbacks when the slide API asks for them, not when this method
        // runs, so the cached location and user id are those current at that moment. getIdfa
        // answers with the device IMEI.
        mSlideCheckAPI.setDeviceInfo(new CheckLoginConfig.IDeviceInfoConfigSource() {
            @Override
            public String getAppVer() {
                return AppInfoConfig.getAppVersionName();
            }

            @Override
            public String getCarrier() {
                return NetworkStateUtil.getCarrierName();
            }

            @Override
            public String getIdfa() {
                return DeviceUtil.getTelePhoneIMEI();
            }

            @Override
            public String getDeviceName() {
                return DeviceUtil.getDeviceBrand();
            }

            @Override
            public String getOsVer() {
                return DeviceUtil.getRomVersion();
            }

            @Override
            public String getEnvDeviceName() {
                return DeviceUtil.getDeviceModel();
            }

            @Override
            public String getEnvSerialNum() {
                return DeviceUtil.getSerial();
            }

            @Override
            public String getGpsLatitude() {
                // Appending an empty string turns the cached coordinate into text.
                return CTLocationUtil.getCachedLatitude() + "";
            }

            @Override
            public String getGpsLongitude() {
                return CTLocationUtil.getCachedLongitude() + "";
            }

            @Override
            public String getEnvAndroidID() {
                return DeviceUtil.getAndroidID();
            }

            @Override
            public String getMac() {
                return DeviceUtil.getMac();
            }

            @Override
            public String getUid() {
                return CtripLoginManager.getLoginSessionForKey("USER_ID");
            }

            @Override
            public String getClient() {
                return ClientID.getClientID();
            }

            @Override
            public String getOsName() {
                return "android";
            }
        });
    }

    public LinkedHashMap<String, Object> getAdParam() {
        // The casts expect each ad SDK Bus endpoint to return a JSON string, which fastjson then
        // parses.
        String deviceStr = (String) Bus.callData(FoundationContextHolder.getContext(), "adsdk/deviceInfo");
        String userStr = (String) Bus.callData(FoundationContextHolder.getContext(), "adsdk/userInfo");
        String appStr = (String) Bus.callData(FoundationContextHolder.getContext(), "adsdk/appInfo");

        // LinkedHashMap keeps the insertion order device, type, app, user, sdkVer, so the
        // serialized parameters come out in that fixed order.
        LinkedHashMap<String, Object> device = new LinkedHashMap<>();
        device.put("device", JSON.parse(deviceStr));
        device.put("type", "NATIVE");
        device.put("app", JSON.parse(appStr));
        device.put("user", JSON.parse(userStr));
        device.put("sdkVer", "1.0.0");
        return device;
    }

    /**
     * 处理一下loginTokenUrl
     */
    public String setupPath(String loginTokenUrl, String key) {

        // Adds loginToken as the first or a further query parameter: "a/b" becomes
        // "a/b?loginToken=K" and "a/b?x=1" becomes "a/b?x=1&loginToken=K". The key is inserted as
        // given.
        String url = loginTokenUrl;

        if (loginTokenUrl.contains("?")) {

            url = url + "&loginToken=" + key;
        } else {
            url = url + "?loginToken=" + key;
        }

        return url;
    }

    /**
     * 如果入参的 contentView 是否为空，如果为空则充填入参 stubLayoutId 对应的布局。 返回值为充填之后的
     * contentView；如果入参 contentView 为空并且无法findViewById，则会返回null
     *
     * @param inflatedViewId 充填之后占位View的id，如果constentView不为空，则findViewById该id对应的view并返回
     */
    public static <T extends View> T inflateViewStubIfNeed(int stubLayoutId, int inflatedViewId, T contentView,
            View parentView) {
        // A non-null contentView is returned unchanged and the stub is left alone. Otherwise the
        // stub is inflated and the new view is looked up by inflatedViewId. Inflating takes the
        // ViewStub out of the hierarchy, so a later call with a null contentView finds no stub and
        // returns null.
        if (parentView == null) {
            // 这种情况正常来讲不会存在
            return null;
        }
        T view = contentView;
        if (contentView == null) {
            ViewStub stub = parentView.findViewById(stubLayoutId);
            if (stub == null) {
                // 找不到对应 viewstub
                return null;
            }
            stub.inflate();
            view = parentView.findViewById(inflatedViewId);
        }
        return view;

    }
}
