/*
 * Builds the three captcha endpoint URLs from a base address and holds the request and response
 * shapes. The base is read again on every getter call, so a custom gateway set at run time takes
 * effect on the next URL built.
 */
package ctrip.android.view.slideviewlib.manager;

import ctrip.android.http.HttpConfig;

/**
 * The captcha service addresses and its request and response forms. The service lies beside the
 * SOA gateway: the debug gateway setting points it at another machine.
 */
public class CheckLoginManager {
    private static final String BASE = "https://captcha.example/restapi/soa2/";
    private static final CheckLoginManager INSTANCE = new CheckLoginManager();

    public static CheckLoginManager getInstance() {
        return INSTANCE;
    }

    private String base() {
        String custom = HttpConfig.getCustomGatewayBase();
        // Any non-null custom base wins over the default, even an empty one.
        return custom != null ? custom : BASE;
    }

    public String getVerifySlider() {
        return base() + "captcha/verifySlider";
    }

    public String getRefreshText() {
        return base() + "captcha/refreshText";
    }

    public String getVerifyText() {
        return base() + "captcha/verifyText";
    }

    public static class CheckLoginRequestModel {
        public String appid;
        public String business_site;
        public String rid;
        public String verify_msg;
        public String sign;
        public String captcha_type;
        public String token;
        public String dimensions;
        public String extend_param;
    }

    public static class CheckLoginBaseResponse {
        /**
         * Starts at -1, so a response parsed from a body with no code field keeps -1.
         */
        public int code = -1;
        public String message;
        public String result;
    }
}
