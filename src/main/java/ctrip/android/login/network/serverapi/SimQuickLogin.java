/*
 * Defines the request and response shapes for a SIM-card quick login. The flow covers
 * authenticating a SIM card for a token, resolving a mobile token to a uid, registering by token
 * and logging in by token. Each request class fills its header in the constructor and exposes
 * getPath, which returns the matching LoginServiceCodes path. The register and login requests also
 * copy device info from LoginSenderUtil into extendedProperties. Responses are plain public-field
 * holders: some carry returnCode and message at top level, others inside a nested ResultStatus.
 */
package ctrip.android.login.network.serverapi;

import android.os.Build;

import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.BindThirdType;
import ctrip.android.login.network.serverapi.model.LoginUserSummaryInfo;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SimQuickLogin {

    /**
     * Header shape used here only by SimCardAuthenticateRequest; the other requests in this class
     * use ThirdBindInfo.AccountHead instead.
     */
    public static class AccountHead {
        public String accessCode;
        public String version;
        public String locale;
        public String platform;
        public String group;
        public String osVersion;
        public String sourceID;
    }

    @ProguardKeep
    public static class UserRegisterByTokenResponse {
        public int returnCode;
        public String message;
        public String uid;
    }

    @ProguardKeep
    public static class UserRegisterByTokenRequest {
        private String accessCode = "YOUR_ACCESS_CODE";
        private String strategyCode = "435A8FF2D1953F26";
        /**
         * The header type comes from ThirdBindInfo, not from the AccountHead declared in this
         * class.
         */
        private ThirdBindInfo.AccountHead accountHead = new ThirdBindInfo.AccountHead();
        private String token;
        private ArrayList<ExtendedProperties> extendedProperties = new ArrayList<>();

        /**
         * Builds extendedProperties with one entry per device-info pair from
         * LoginSenderUtil.setupDeviceInfoByMap, in that map's iteration order, then appends a
         * final group = "ctrip" entry. A null or empty map leaves only the group entry.
         */
        public UserRegisterByTokenRequest(String token) {
            this.token = token;
            HashMap<String, String> infoMap = new HashMap<>();
            Map<String, String> deviceInfoMap = LoginSenderUtil.setupDeviceInfoByMap();
            if (deviceInfoMap != null && deviceInfoMap.size() > 0) {
                for (Map.Entry<String, String> entry : deviceInfoMap.entrySet()) {
                    ExtendedProperties properties = new ExtendedProperties();
                    properties.key = entry.getKey();
                    properties.value = entry.getValue();
                    extendedProperties.add(properties);
                }
            }
            ExtendedProperties property = new ExtendedProperties();
            property.key = "group";
            property.value = "ctrip";
            extendedProperties.add(property);

            accountHead.locale = "zh-cn";
            accountHead.platform = "App";
            // osVersion is the SDK level with an "Android_" prefix, e.g. API level 30 gives
            // "Android_30".
            accountHead.osVersion = "Android_" + Build.VERSION.SDK_INT;
            accountHead.version = DeviceUtil.getAppVersion();
            accountHead.group = "ctrip";
        }

        public String getPath() {
            return LoginServiceCodes.SEND_USER_REGISTER_BY_TOKEN_12343;
        }
    }

    @ProguardKeep
    public static class UserLoginResponse {
        public int returnCode;
        public String message;
        public String uid;
        public String ticket;
        public LoginUserSummaryInfo userInfo;
    }

    @ProguardKeep
    public static class UserLoginRequest {
        private String loginNmae;
        private String certificateCode;
        private String strategyCode;
        private String accessCode = "YOUR_ACCESS_CODE";
        private ThirdBindInfo.AccountHead accountHead = new ThirdBindInfo.AccountHead();
        private ArrayList<ExtendedProperties> extendedProperties = new ArrayList<>();

        /**
         * Uses the same extendedProperties and header setup as UserRegisterByTokenRequest, but the
         * strategy code comes from the caller instead of a fixed field value.
         */
        public UserLoginRequest(String loginNmae, String certificateCode,  String strategyCode) {
            this.loginNmae = loginNmae;
            this.certificateCode = certificateCode;
            this.strategyCode = strategyCode;
            HashMap<String, String> infoMap = new HashMap<>();
            Map<String, String> deviceInfoMap = LoginSenderUtil.setupDeviceInfoByMap();
            if (deviceInfoMap != null && deviceInfoMap.size() > 0) {
                for (Map.Entry<String, String> entry : deviceInfoMap.entrySet()) {
                    ExtendedProperties properties = new ExtendedProperties();
                    properties.key = entry.getKey();
                    properties.value = entry.getValue();
                    extendedProperties.add(properties);
                }
            }
            ExtendedProperties property = new ExtendedProperties();
            property.key = "group";
            property.value = "ctrip";
            extendedProperties.add(property);

            accountHead.locale = "zh-cn";
            accountHead.platform = "App";
            accountHead.osVersion = "Android_" + Build.VERSION.SDK_INT;
            accountHead.version = DeviceUtil.getAppVersion();
            accountHead.group = "ctrip";
        }

        public String getPath() {
            return LoginServiceCodes.SEND_LOGIN_BY_TOKEN_12559;
        }
    }

    @ProguardKeep
    public static class GetUidByMobileTokenResponse {
        /**
         * Status is nested here, so a caller checks resultStatus.returnCode rather than a
         * top-level code.
         */
        public ResultStatus resultStatus;
        public String uid;
    }

    @ProguardKeep
    public static class GetUidByMobileTokenRequest {
        private ThirdBindInfo.AccountHead accountHead = new ThirdBindInfo.AccountHead();
        private String token;

        /**
         * Sends only the token and the header, with no extendedProperties.
         */
        public GetUidByMobileTokenRequest(String token) {
            this.token = token;
            accountHead.locale = "zh-cn";
            accountHead.platform = "App";
            accountHead.osVersion = "Android_" + Build.VERSION.SDK_INT;
            accountHead.version = DeviceUtil.getAppVersion();
            accountHead.group = "ctrip";
        }

        public String getPath() {
            return LoginServiceCodes.SEND_GET_UID_BY_MOBILE_TOKEN_13191;
        }
    }

    /**
     * Status holder shared by GetUidByMobileTokenResponse and SimCardAuthenticateResponse.
     */
    public static class ResultStatus {
        public int returnCode;
        public String message;
    }

    @ProguardKeep
    public static class SimCardAuthenticateResponse {
        public String token;
        public ResultStatus resultStatus;
    }

    @ProguardKeep
    public static class SimCardAuthenticateRequest {
        private String thirdConfigCode = "YOUR_THIRD_CONFIG_CODE";
        private String messageCode = "SIM09ZK7YFAG24";
        private String strategyCode = "1F295OUSQQCGO0GG";
        private String clientNo;
        private String thirdType;
        private String thirdToken;
        /**
         * Raw map that ends up holding a single "clientid" entry, set in the constructor.
         */
        private HashMap context = new HashMap();
        private AccountHead accountHead = new AccountHead();

        /**
         * thirdType comes from bindThirdType.getName(), so a null bindThirdType throws before any
         * field after clientNo and thirdToken is filled.
         */
        public SimCardAuthenticateRequest(String clientNo, String thirdToken, BindThirdType bindThirdType) {
            this.clientNo = clientNo;
            this.thirdToken = thirdToken;
            this.thirdType = bindThirdType.getName();
            context.put("clientid", ClientID.getClientID());

            accountHead.locale = "zh-cn";
            accountHead.platform = "App";
            accountHead.osVersion = "Android_" + Build.VERSION.SDK_INT;
            accountHead.version = DeviceUtil.getAppVersion();
            accountHead.group = "ctrip";
        }

        public String getPath() {
            return LoginServiceCodes.SEND_SIM_CARD_AUTHENTICATE_14553;
        }
    }

    /**
     * One key/value pair in a request's extendedProperties list.
     */
    public static class ExtendedProperties {
        public String key;
        public String value;
    }

    public static class BoShiTongSimAuth {
        public String authType;
        public String authTypeDes;
        public String resultCode;
        public String openId;
        public String token;
    }
}
