/*
 * Request and reply bodies for the third-party login, binding, user validation, real-name and
 * third-party authentication calls. Each request class fills its fields in its constructor and
 * exposes getPath, a relative service path, while each reply class holds public fields for the
 * returned data. Most requests embed an AccountHead filled in one of two styles: locale "zh-cn"
 * with platform "App", or locale "zh_CN" with platform "M", usually with a fixed access code. The
 * AccountHead, ResultStatus and ContextModel holders at the end are shared by the nested request
 * and reply classes.
 */
package ctrip.android.login.network.serverapi;

import android.os.Build;

import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.BindThirdType;
import ctrip.android.login.network.serverapi.model.LoginUserSummaryInfo;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class ThirdBindInfo {

    @ProguardKeep
    public static class GetUidByThirdTokenRequest {
        /**
         * Created by a field initializer, so each request instance gets its own head and the
         * constructor only has to assign its fields; heads are never shared between requests.
         */
        private AccountHead accountHead = new AccountHead();
        private String token;

        /**
         * The token is stored as given, with no null check, and the head uses the "zh-cn"/"App"
         * style without an access code.
         */
        public GetUidByThirdTokenRequest(String token) {
            this.token = token;
            accountHead.locale = "zh-cn";
            accountHead.platform = "App";
            // Built from the device SDK level, so a device on API level 30 sends "Android_30".
            accountHead.osVersion = "Android_" + Build.VERSION.SDK_INT;
            // Read once when the request is constructed, not when it is sent.
            accountHead.version = DeviceUtil.getAppVersion();
            accountHead.group = "ctrip";
        }

        public String getPath() {
            return "13191/getUidByThirdToken.json";
        }
    }

    @ProguardKeep
    public static class GetUidByThirdTokenResponse {
        /**
         * The reply is modelled as a status only; returnCode and message sit inside ResultStatus.
         */
        public ResultStatus resultStatus;
    }

    @ProguardKeep
    public static class CheckPermissionRequest {
        private AccountHead accountHead = new AccountHead();
        private ContextModel context = new ContextModel();
        /**
         * Fixed check mode; no constructor argument or setter changes it.
         */
        private String checkMode = "thirdPartBindSeize";

        /**
         * The third-party token is sent nested inside the context object rather than as a
         * top-level field as in GetUidByThirdTokenRequest.
         */
        public CheckPermissionRequest(String thirdToken) {
            this.context.thirdToken = thirdToken;
            accountHead.locale = "zh-cn";
            accountHead.platform = "App";
            accountHead.osVersion = "Android_" + Build.VERSION.SDK_INT;
            accountHead.version = DeviceUtil.getAppVersion();
            accountHead.group = "ctrip";
        }

        public String getPath() {
            return "13191/CheckPermission.json";
        }
    }

    @ProguardKeep
    public static class CheckPermissionResponse {
        public ResultStatus resultStatus;
    }

    @ProguardKeep
    public static class ThirdPartyLoginRequest {
        private AccountHead accountHead = new AccountHead();
        private String registerFrom = "app";
        /**
         * Fixed strategy code for this call, whereas ThirdPartyBindAndLoginRequest takes its
         * strategy code from the caller.
         */
        private String strategyCode = "B73093C74E8F891B7";
        private String token;
        private boolean autoRegister;
        /**
         * Raw map from LoginSenderUtil.setupDeviceInfoByMap(), filled once in the constructor, so
         * it reflects the device state when the request is created.
         */
        private Map context;

        /**
         * Uses the second head style: locale "zh_CN", platform "M", and a fixed accessCode set
         * inside the head.
         */
        public ThirdPartyLoginRequest(String token, boolean autoRegister) {
            this.token = token;
            this.autoRegister = autoRegister;
            context = LoginSenderUtil.setupDeviceInfoByMap();
            accountHead.locale = "zh_CN";
            accountHead.platform = "M";
            accountHead.osVersion = "Android_" + Build.VERSION.SDK_INT;
            accountHead.version = DeviceUtil.getAppVersion();
            accountHead.group = "ctrip";
            accountHead.accessCode = "8885B588C0CC44DA";
        }

        public String getPath() {
            return "12559/thirdPartyLogin.json";
        }
    }

    @ProguardKeep
    public static class ThirdPartyLoginResponse {
        /**
         * Besides the status, a successful reply carries the ticket, the user summary, duid and
         * uid, the same fields ThirdPartyBindAndLoginResponse declares.
         */
        public ResultStatus resultStatus;
        public String ticket;
        public LoginUserSummaryInfo userInfo;
        public String duid;
        public String uid;
    }

    @ProguardKeep
    public static class ThirdPartyBindAndLoginRequest {
        private AccountHead accountHead = new AccountHead();
        private String thirdToken;
        private String validateToken;
        private String strategyCode;
        private boolean autoRegister;
        private boolean seizeBind;
        /**
         * Always sent as true; unlike autoRegister and seizeBind, the constructor has no argument
         * for it.
         */
        private boolean autoLogin = true;
        private Map context;

        /**
         * Same head style and device map as ThirdPartyLoginRequest, but the strategy code comes
         * from the caller and a validateToken is sent alongside the third-party token.
         */
        public ThirdPartyBindAndLoginRequest(String thirdToken, String validateToken, String strategyCode, boolean autoRegister, boolean seizeBind) {
            this.thirdToken = thirdToken;
            this.validateToken = validateToken;
            this.strategyCode = strategyCode;
            this.autoRegister = autoRegister;
            this.seizeBind = seizeBind;
            context = LoginSenderUtil.setupDeviceInfoByMap();
            accountHead.locale = "zh_CN";
            accountHead.platform = "M";
            accountHead.osVersion = "Android_" + Build.VERSION.SDK_INT;
            accountHead.version = DeviceUtil.getAppVersion();
            accountHead.group = "ctrip";
            accountHead.accessCode = "8885B588C0CC44DA";
        }

        public String getPath() {
            return "12559/thirdPartyBindAndLogin.json";
        }
    }

    @ProguardKeep
    public static class ThirdPartyBindAndLoginResponse {
        public ResultStatus resultStatus;
        public String ticket;
        public LoginUserSummaryInfo userInfo;
        public String duid;
        public String uid;
    }

    @ProguardKeep
    public static class UserValidateRequest {
        private AccountHead accountHead = new AccountHead();
        private String userName;
        private String certificateCode;
        /**
         * The access code here is a top-level field and is not copied into accountHead, so the
         * head's accessCode stays null although it uses the "zh_CN"/"M" style.
         */
        private String accessCode = "8885B588C0CC44DA";
        private String strategyCode = "63A70EA9BB38F5D";

        public UserValidateRequest(String userName, String certificateCode) {
            this.userName = userName;
            this.certificateCode = certificateCode;
            accountHead.locale = "zh_CN";
            accountHead.platform = "M";
            accountHead.osVersion = "Android_" + Build.VERSION.SDK_INT;
            accountHead.version = DeviceUtil.getAppVersion();
            accountHead.group = "ctrip";
        }

        public String getPath() {
            return "12559/userValidate.json";
        }
    }

    @ProguardKeep
    public static class UserValidateResponse {
        /**
         * Unlike most replies in this class, returnCode and message sit at the top level instead
         * of inside a ResultStatus, and a token is returned together with the uid.
         */
        public String message;
        public int returnCode;
        public String token;
        public String uid;
    }

    @ProguardKeep
    public static class IsUserRealNameRequest {
        /**
         * This request has no accountHead at all: only the token plus two fixed type fields are
         * sent.
         */
        private String token;
        private String realNameType = "alipay";
        private String sourceType = "alipay";

        public IsUserRealNameRequest(String token) {
            this.token = token;
        }

        public String getPath() {
            return "18523/isUserRealName.json";
        }
    }

    @ProguardKeep
    public static class IsUserRealNameResponse {
        /**
         * String key/value pairs; the keys are not defined anywhere in this class.
         */
        public HashMap<String,String> realNameInfo;
        public boolean isRealName;
        public int returnCode;
        public String message;
    }

    @ProguardKeep
    public static class UserRealNameRequest {
        /**
         * Same fields and values as IsUserRealNameRequest, declared in a different order; only
         * getPath differs.
         */
        private String realNameType = "alipay";
        private String sourceType = "alipay";
        private String token;

        public UserRealNameRequest(String token) {
            this.token = token;
        }

        public String getPath() {
            return "18523/userRealName.json";
        }
    }

    @ProguardKeep
    public static class UserRealNameResponse {
        public int returnCode;
        public String message;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 第三方绑定
    ///////////////////////////////////////////////////////////////////////////
    @ProguardKeep
    public static class ThirdBindByTicketRequest {
        private AccountHead accountHead = new AccountHead();
        private String token;

        /**
         * Unlike the other "App"-style heads, the access code here is supplied by the caller and
         * placed inside accountHead.
         */
        public ThirdBindByTicketRequest(String token, String accessCode) {
            this.token = token;
            accountHead.locale = "zh-cn";
            accountHead.platform = "App";
            accountHead.osVersion = "Android_" + Build.VERSION.SDK_INT;
            accountHead.version = DeviceUtil.getAppVersion();
            accountHead.group = "ctrip";
            accountHead.accessCode = accessCode;
        }

        public String getPath() {
            return "12715/thirdBindByTicket.json";
        }
    }

    @ProguardKeep
    public static class ThirdBindByTicketResponse {
        public ResultStatus resultStatus;
    }

    @ProguardKeep
    public static class AuthenticateByAccessTokenRequest {
        private AccountHead accountHead = new AccountHead();
        private String accessToken;
        private String thirdType;
        private String thirdConfigCode;

        /**
         * The switch sets thirdConfigCode for three BindThirdType constants; for any other
         * constant it stays null while thirdType is still set from type.getName(). A null type
         * makes the enum switch throw NullPointerException, so type must not be null.
         */
        public AuthenticateByAccessTokenRequest(String accessToken, BindThirdType type) {
            this.accessToken = accessToken;
            switch (type) {
                case BindQQ:
                    thirdConfigCode = "XTHYY69RNSKLQQAPP";
                    break;
                case BindSina:
                    thirdConfigCode = "XTHYY69RNSKLWEIBOAPP";
                    break;
                case BindMeizu:
                    thirdConfigCode = "XTHYY69RNSKLMEIZUAPP";
                    break;
            }
            thirdType = type.getName();
            accountHead.locale = "zh-cn";
            accountHead.platform = "App";
            accountHead.osVersion = "Android_" + Build.VERSION.SDK_INT;
            accountHead.version = DeviceUtil.getAppVersion();
            accountHead.group = "ctrip";
        }

        public String getPath() {
            return "14553/authenticateByAccessToken.json";
        }
    }

    @ProguardKeep
    public static class AuthenticateRequest {
        private AccountHead accountHead = new AccountHead();
        private String authCode;
        private String thirdType;
        private String thirdConfigCode;

        /**
         * Same pattern as AuthenticateByAccessTokenRequest, but six constants map to a config code
         * here. The two switches cover different constants, so a type that gets a code in one
         * request leaves it null in the other.
         */
        public AuthenticateRequest(String authCode, BindThirdType type) {
            this.authCode = authCode;
            switch (type) {
                case BindWechat:
                    thirdConfigCode = "XTHYY69RNSKLWEICHATAPP";
                    break;
                case BindBaidu:
                    thirdConfigCode = "XTHYY69RNSKLBAIDUAPP";
                    break;
                case BindQunar:
                    thirdConfigCode = "XTHYY69RNSKLQUNARAPP";
                    break;
                case BindWo:
                    thirdConfigCode = "XTHYY69RNSKLWOAPP";
                    break;
                case BindAlipay:
                    thirdConfigCode = "XTHYY69RNSKLUNION";
                    break;
                case BindAlipayRealName:
                    thirdConfigCode = "XTHYY69RNSKLREALNAME";
                    break;
            }
            thirdType = type.getName();
            accountHead.locale = "zh-cn";
            accountHead.platform = "App";
            accountHead.osVersion = "Android_" + Build.VERSION.SDK_INT;
            accountHead.version = DeviceUtil.getAppVersion();
            accountHead.group = "ctrip";
        }

        public String getPath() {
            return "14553/authenticate.json";
        }
    }

    @ProguardKeep
    public static class AuthenticateResponse {
        public ResultStatus resultStatus;
        /**
         * Token issued by the authentication call, alongside its status.
         */
        public String token;
    }

    /**
     * Header shared by most requests; constructors set locale, platform, osVersion, version and
     * group, and only some of them also set accessCode.
     */
    public static class AccountHead {
        public String locale;
        public String platform;
        public String osVersion;
        public String version;
        public String group;
        public String accessCode;
        public String sourceID;
    }

    /**
     * Status pair embedded in most replies; UserValidateResponse, IsUserRealNameResponse and
     * UserRealNameResponse declare returnCode and message directly instead.
     */
    public static class ResultStatus {
        public int returnCode;
        public String message;
    }

    /**
     * Lets CheckPermissionRequest send the third-party token under a nested context object.
     */
    public static class ContextModel {
        public String thirdToken;
    }
}
