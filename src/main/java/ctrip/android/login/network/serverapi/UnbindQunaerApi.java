/*
 * Request and reply types for unbinding and binding a third-party account, built on
 * BaseHTTPRequest and BaseHTTPResponse. Each request stores its parameters as fields and calls
 * setHttps(true) in its constructor. The two unbind requests differ in how they name the binding,
 * one by a third-party type name and the other by an open id sent with a fixed type.
 */
package ctrip.android.login.network.serverapi;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.util.EnvUtil;

public class UnbindQunaerApi {

    public static class QunaerUnBindResponse extends BaseHTTPResponse {
        public int ReturnCode;
        public String message;
    }

    public static class QunaerUnBindWithUId extends BaseHTTPRequest {

        private String thirdPartTypeName;

        public QunaerUnBindWithUId(String thirdPartTypeName) {
            this.thirdPartTypeName = thirdPartTypeName;
            setHttps(true);
        }

        @Override
        public String getPath() {
            return "12300/unBindThirdPart.json";
        }
    }

    public static class QunaerUnBindWithOpenId extends BaseHTTPRequest {

        public String openId;
        /**
         * Fixed type value sent with every open-id unbind; the constructor only sets openId.
         */
        private String ThirdType = "qunar_both";

        public QunaerUnBindWithOpenId(String openId) {
            this.openId = openId;
            setHttps(true);
        }

        @Override
        public String getUrl() {
            // Picks the full address by environment: UAT and FAT each get their own host, and any
            // other value from EnvUtil.getEnv() falls through to the default address, whose
            // trailing path matches getPath.
            switch (EnvUtil.getEnv()){
                case UAT:
                    return "http://ws.accounts.uat.example/ThirdPartLoginAccounts/UnBindByOpenID.json";
                case FAT:
                    return "http://ws.accounts.fat.example/ThirdPartLoginAccounts/UnBindByOpenID.json";
                default:
                    return "http://m.app.example/restapi/soa2/10148/UnBindByOpenID.json";
            }
        }

        @Override
        public String getPath() {
            return "10148/UnBindByOpenID.json";
        }
    }

    public static class QunaerBindResquest extends BaseHTTPRequest {

        /**
         * Fixed auth type. The empty-string defaults of TokenType, ThirdType and RequestToken are
         * always replaced by the constructor arguments, even when those are null.
         */
        private String AccountAuthType = "Auth";
        private String TokenType = "";
        private String ThirdType = "";
        private boolean IsMobile = true;
        public String RequestToken = "";
        /**
         * Field initializers run before the constructor body, so the ticket is read from
         * CtripLoginManager.getLoginTicket() when the object is built and keeps that value even if
         * the login state changes later.
         */
        public String Ticket = CtripLoginManager.getLoginTicket();

        public QunaerBindResquest(String tokenType, String requestToken, String thirdType) {
            TokenType = tokenType;
            RequestToken = requestToken;
            ThirdType = thirdType;
            setHttps(true);
        }

        @Override
        public String getPath() {
            return "10209/ThirdPartBind.json";
        }
    }

    public static class QunaerBindResponse extends BaseHTTPResponse {
        public int ReturnCode;
        public String message;
    }


}
