/*
 * Wraps the AuthnHelper SDK for SIM-based phone pre-fetch and one-tap authentication. A lazily
 * created shared instance holds the helper, made once in the constructor, along with the last
 * phone and token from successful callbacks. Each request stores its source in mSource, which the
 * asynchronous callback reads for success or failure logging. Results go to an optional listener.
 * The one-argument sendGetPhoneInfo, which the logout paths call, checks LoginConfig's switch
 * first.
 */
package ctrip.android.login.manager;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;

import ctrip.android.login.interfaces.ISimLoginResultListener;
import ctrip.android.login.util.LoginUBTLogUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

import org.json.JSONObject;

/*
 * 移动联通天机sdk登录功能管理类
 * */
public class SimLoginManager {
    private static SimLoginManager instance;
    private AuthnHelper mAuthnHelper;//天机认证三运营商sdk入口类
    /**
     * Last values from a successful pre-fetch or auth; failures leave the earlier values in place,
     * and nothing here clears them.
     */
    private String simPhone;
    private String simToken;
    /**
     * Source of the latest request, read inside the callbacks when logging.
     */
    private String mSource;

    public static SimLoginManager instance() {
        if (instance == null) {
            instance = new SimLoginManager();
        }
        return instance;
    }

    public SimLoginManager() {
        initSimLogin();
    }

    private void initSimLogin() {
        mAuthnHelper = AuthnHelper.getInstance(FoundationContextHolder.getContext());
    }

    /**
     * When the switch is off it only logs failure -1 "mobileConfigFalse". It logs under the given
     * source, which is stored only by the two-argument overload.
     */
    public void sendGetPhoneInfo(String source) {
        if (LoginConfig.isSimLoginSwitch()) {
            sendGetPhoneInfo(source, null);
        } else {
            LoginUBTLogUtil.requestSimUBTFail(source, -1, "mobileConfigFalse");
        }
    }

    //进行手机预取号
    public void sendGetPhoneInfo(String source, final ISimLoginResultListener mSimLoginResultListener) {
        // Asks the SDK for phone info with the configured app id and key. Success needs result
        // code 103000 and a non-empty securityphone, and only then is the phone stored. A null
        // reply is reported as code -1 with a fixed desc. The listener, if given, gets the result
        // code, desc, phone and operator, with the token and auth-type slots empty, whether or not
        // the call succeeded.
        mSource = source;
        mAuthnHelper.getPhoneInfo(SimLoginConfig.getSimLoginConfig().simAppId(), SimLoginConfig.getSimLoginConfig().simAppKey(), new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                String desc = "";
                String resultCode = "";
                String phone = "";
                String operator = "";
                if (jsonObject != null) {
                    resultCode = jsonObject.optString("resultCode");
                    operator = jsonObject.optString("operatorType");
                    desc = jsonObject.optString("desc");
                    phone = jsonObject.optString("securityphone");
                    desc = desc == null ? "" : desc;
                    if ("103000".equals(resultCode) && !StringUtil.emptyOrNull(phone)) {
                        setSimPhone(phone);
                        LoginUBTLogUtil.requestSimUBTSuccess(mSource, StringUtil.toInt(resultCode), desc);
                    } else {
                        LoginUBTLogUtil.requestSimUBTFail(mSource, StringUtil.toInt(resultCode), desc);
                    }
                } else {
                    LoginUBTLogUtil.requestSimUBTFail(mSource, -1, "JSONObject is null");
                    desc = "JSONObject is null";
                    resultCode = "-1";
                }
                if (mSimLoginResultListener != null) {
                    mSimLoginResultListener.onComplete(resultCode,desc,phone,"",operator,"",desc);
                }
            }
        });
    }


    //第三方提供认证登录方法
    public void sendSimLoginAuth(String source, final ISimLoginResultListener mSimLoginResultListener) {
        // Same flow through loginAuth, but success also needs a non-empty token, and then both
        // securityphone and token are stored. The listener gets securityphone in the phone slot,
        // the token, and authType in the auth-type slot, with the operator slot empty.
        mSource = source;
        mAuthnHelper.loginAuth(SimLoginConfig.getSimLoginConfig().simAppId(), SimLoginConfig.getSimLoginConfig().simAppKey(), new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                String desc = "";
                String resultCode = "";
                String token = "";
                String AccessCode = "";
                String oauthCode = "";
                if (jsonObject != null) {
                    resultCode = jsonObject.optString("resultCode");
                    oauthCode = jsonObject.optString("authType");
                    jsonObject.optString("authTypeDes");
                    desc = jsonObject.optString("desc");
                    AccessCode = jsonObject.optString("securityphone");
                    token = jsonObject.optString("token");
                    desc = desc == null ? "" : desc;
                    if ("103000".equals(resultCode) && !StringUtil.emptyOrNull(AccessCode) && !StringUtil.emptyOrNull(token)) {
                        setSimPhone(AccessCode);
                        setSimToken(token);
                        LoginUBTLogUtil.requestSimUBTSuccess(mSource, StringUtil.toInt(resultCode), desc);
                    } else {
                        LoginUBTLogUtil.requestSimUBTFail(mSource, StringUtil.toInt(resultCode), desc);
                    }
                } else {
                    desc = "JSONObject is null";
                    resultCode = "-1";
                    LoginUBTLogUtil.requestSimUBTFail(mSource, -1, "JSONObject is null");
                }
                if (mSimLoginResultListener != null) {
                    mSimLoginResultListener.onComplete(resultCode, desc, AccessCode, token, "", oauthCode, desc);
                }
            }
        });
    }

    /**
     * Queries the SDK's network info on every call and maps operatortype 1, 2 and 3 to fixed
     * carrier labels. Any other type, a null reply or a missing helper gives an empty string.
     */
    public String getCarrierName() {

        if (mAuthnHelper != null) {

            org.json.JSONObject jsonObject = mAuthnHelper.getNetworkType(FoundationContextHolder.getContext());
            if (jsonObject != null) {
                String type = jsonObject.optString("operatortype");

                if ("1".equals(type)) {
                    return "移动";
                } else if ("2".equals(type)) {
                    return "联通";
                } else if ("3".equals(type)) {
                    return "电信";
                }
            }
        }
        return "";
    }

    /**
     * Returns the SDK's networktype value, which optString makes empty when the key is absent, or
     * an empty string when no network info is available.
     */
    public String getNetworkType() {

        if (mAuthnHelper != null) {

            org.json.JSONObject jsonObject = mAuthnHelper.getNetworkType(FoundationContextHolder.getContext());
            if (jsonObject != null) {
                String type = jsonObject.optString("networktype");
                return type;
            }
        }
        return "";
    }

    private void setSimPhone(String simPhone) {
        this.simPhone = simPhone;
    }

    private void setSimToken(String simToken) {
        this.simToken = simToken;
    }

    public String getSimPhone() {
        return simPhone;
    }

    public String getSimToken() {
        return simToken;
    }

}
