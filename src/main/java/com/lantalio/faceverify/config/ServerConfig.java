/*
 * Holds one shared base URL and a test-environment flag, and builds every face-service endpoint
 * URL and picks the signing key from them. setServerUrl must run before the static getters for
 * them to use a configured host; until then they use the built-in default base.
 */
package com.lantalio.faceverify.config;

import android.text.TextUtils;

public class ServerConfig {
    private static ServerConfig instance;
    private String baseUrl = "https://api.example";
    private boolean testEnv;

    private ServerConfig() {
    }

    public static String getErrorCodesUrl() {
        return getInstance().baseUrl + "/nemoweb/face/fetchErrorCodeMappings.do";
    }

    public static String getCheckFaceUrl() {
        return getInstance().baseUrl + "/nemoweb/face/checkFace.do";
    }

    public static String getQueryAgreementUrl() {
        return getInstance().baseUrl + "/nemoweb/face/queryFaceAgreement.do";
    }

    public static String getSignKey() {
        // The key depends only on the testEnv flag, so it follows the last setServerUrl or
        // disableTestEnv call.
        return getInstance().testEnv ? "YOUR_TEST_SIGN_KEY" : "YOUR_SIGN_KEY";
    }

    public static String getSignAgreementUrl() {
        return getInstance().baseUrl + "/nemoweb/face/signFaceAgreement.do";
    }

    /**
     * Lazily creates the single shared instance; every static URL getter goes through it.
     */
    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    public void setServerUrl(String serverUrl) {
        if (TextUtils.isEmpty(serverUrl)) {
            return;
        }
        // The flag comes only from substrings of the URL, so any URL containing "beta" or "qa.nt"
        // anywhere, including in the path, counts as test.
        testEnv = serverUrl.contains("beta") || serverUrl.contains("qa.nt");
        // The base is the URL's scheme, host and port, whatever the host's domain.
        int index = serverUrl.indexOf('/', serverUrl.indexOf("//") + 2);
        baseUrl = index > 0 ? serverUrl.substring(0, index) : serverUrl;
    }

    /**
     * Called when a new activity is attached, so each session starts with the production sign key
     * until setServerUrl runs again.
     */
    public void disableTestEnv() {
        testEnv = false;
    }

    public boolean isTestEnv() {
        return testEnv;
    }
}
