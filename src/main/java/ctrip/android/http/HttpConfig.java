package ctrip.android.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.httpv2.CTHTTPEventManager;
import ctrip.android.httpv2.params.DefaultCTHTTPParamsPolicy;
import ctrip.android.httpv2.params.ICTHTTPParamsPolicy;
import ctrip.foundation.storage.CTKVStorage;

/**
 * Settings of the HTTP stack: the SOA gateway base URL of the environment, custom headers, the
 * params policy and switches given at start-up through {@link HttpConfigOptions}.
 *
 * Outside production a gateway host stored by the debug environment screen (CTKVStorage
 * "SystemParams": androidPhoneEnvIP / androidPhoneEnvPort) replaces the environment's gateway, so
 * the app can be pointed at a local server.
 */
public class HttpConfig {
    public static final String PRD_SOA_BASE = "https://m.app.example/restapi/soa2/";
    public static final String TEST_SOA_BASE = "https://gateway.qa.example/restapi/soa2/";

    /** receives the server time of each SOA answer */
    public interface ServerTimeHandler {
        void handleServerTime(String timestamp);
    }

    /** chooses which SOA requests go over HTTP/3 and to which host */
    public interface ICronetRequestInfo {
        boolean goHttp3SOA(String url);

        String getQuicHost();
    }

    /** base URL of the SOA gateway, which relative service paths are appended to */
    public interface IUrlPolicy {
        String getBaseUrl(boolean https);
    }

    /** start-up options of the HTTP stack */
    public static class HttpConfigOptions {
        public boolean autoSetCookie;
        public boolean debugMode;
        public boolean sslPinningEnable = true;
        public Map<String, String> customerHeader;
        public CTHTTPEventManager.CTHTTPEventListener httpEventListener;

        public HttpConfigOptions setAutoSetCookie(boolean autoSetCookie) {
            this.autoSetCookie = autoSetCookie;
            return this;
        }

        public HttpConfigOptions setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public HttpConfigOptions setCustomerHeader(Map<String, String> customerHeader) {
            this.customerHeader = customerHeader;
            return this;
        }

        public HttpConfigOptions setHttpEventListener(CTHTTPEventManager.CTHTTPEventListener listener) {
            this.httpEventListener = listener;
            return this;
        }

        public HttpConfigOptions setSslPinningEnable(boolean sslPinningEnable) {
            this.sslPinningEnable = sslPinningEnable;
            return this;
        }
    }

    private static Map<String, String> customerHeader = new HashMap<>();
    private static ICTHTTPParamsPolicy httpParamsPolicy = new DefaultCTHTTPParamsPolicy();
    private static ICronetRequestInfo cronetRequestInfo;

    private static final IUrlPolicy urlPolicy = new IUrlPolicy() {
        @Override
        public String getBaseUrl(boolean https) {
            String custom = getCustomGatewayBase();
            if (custom != null) {
                return custom;
            }
            return Env.isProductEnv() ? PRD_SOA_BASE : TEST_SOA_BASE;
        }
    };

    /** "http://ip:port/restapi/soa2/" when a debug gateway is set outside production, else null */
    public static String getCustomGatewayBase() {
        if (Env.isProductEnv()) {
            return null;
        }
        String ip = CTKVStorage.getInstance().getString("SystemParams", "androidPhoneEnvIP", "");
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        int port = CTKVStorage.getInstance().getInt("SystemParams", "androidPhoneEnvPort", 80);
        return "http://" + ip + ":" + port + "/restapi/soa2/";
    }

    public static void applyOptions(HttpConfigOptions options) {
        if (options == null) return;
        setCustomerHeader(options.customerHeader);
        CtripHTTPClientV2.setAutoSetCookie(options.autoSetCookie);
    }

    /** keeps the caller's map itself (CustomerHeaderManager's live map, which the network debug screen updates) */
    public static synchronized void setCustomerHeader(Map<String, String> headers) {
        customerHeader = headers != null ? headers : new HashMap<String, String>();
    }

    /** a copy of the custom headers added to every request */
    public static synchronized Map<String, String> getCustomerHttpHeader() {
        return new HashMap<>(customerHeader);
    }

    public static IUrlPolicy getUrlPolicy() {
        return urlPolicy;
    }

    public static ICTHTTPParamsPolicy getHttpParamsPolicy() {
        return httpParamsPolicy;
    }

    public static void setHttpParamsPolicy(ICTHTTPParamsPolicy policy) {
        if (policy != null) httpParamsPolicy = policy;
    }

    public static ICronetRequestInfo getICronetRequestInfo() {
        return cronetRequestInfo;
    }

    public static void setICronetRequestInfo(ICronetRequestInfo info) {
        cronetRequestInfo = info;
    }

    /** SOA requests of the gateway carry the x-payload-bnlabel token */
    public static boolean needSOATokenV2(String url) {
        return url != null && url.contains("/restapi/soa2/");
    }

    /** whether an HTTP request is carried over the SOTP channel instead; HTTP stays HTTP here */
    public static boolean httpToSotp(String url) {
        return false;
    }
}
