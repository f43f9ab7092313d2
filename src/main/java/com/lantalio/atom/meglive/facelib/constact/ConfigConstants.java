/*
 * Holds the face-check URL and an environment flag in static state shared by the whole process;
 * the flag picks the beta or online protocol URL and the matching request signature, while the log
 * URL is the same for both.
 */
package com.lantalio.atom.meglive.facelib.constact;

import android.text.TextUtils;

public class ConfigConstants {
    private static String CHECK_FACE_URL = "";


    private static final String HTTP_SIGN_DEBUG = "YOUR_HTTP_SIGN_DEBUG";
    private static final String HTTP_SIGN_RELEASE = "YOUR_HTTP_SIGN_RELEASE";
    // beta协议接口
    private static final String FETCH_PROTOCOL_URL_BETA = "http://protocol-beta.example/nemoweb/face/queryFaceAgreement.do";
    // online协议接口
    private static final String FETCH_PROTOCOL_URL_PRO = "https://protocol.example/nemoweb/face/queryFaceAgreement.do";
    // 日志上报接口
    private static final String LOG_URL = "https://pagetrace.example/pt/pageTrace.do";


    /*
    debug模式是指选择的是beta协议
    release模式是指选择的是online协议
     */
    private static boolean isDebug = true;

    private ConfigConstants() {
    }

    public static String getCheckFaceUrl() {
        return CHECK_FACE_URL;
    }

    /**
     * The URL can only move the flag from debug to release: a non-empty URL lacking "beta" and
     * "qa.nt" clears it, but no URL sets it back, and an empty or null URL leaves it unchanged.
     * Call this before getHttpSign or getFetchProtocolUrl so they see the final flag.
     */
    public static void setCheckFaceUrl(String checkFaceUrl) {
        /*
        将传入的URL与单独设置的isDebug做一下二次判断，以免出现逻辑错误
         */
        if (!TextUtils.isEmpty(checkFaceUrl)) {
            if (isDebug) {
                isDebug = checkFaceUrl.contains("beta") || checkFaceUrl.contains("qa.nt");
            }
        }
        CHECK_FACE_URL = checkFaceUrl;
    }


    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * 按当前环境返回请求签名
     */
    public static String getHttpSign() {
        if (isDebug) {
            return HTTP_SIGN_DEBUG;
        } else {
            return HTTP_SIGN_RELEASE;
        }
    }

    public static String getFetchProtocolUrl() {
        if (isDebug()) {
            return FETCH_PROTOCOL_URL_BETA;
        } else {
            return FETCH_PROTOCOL_URL_PRO;
        }
    }

    public static String getLogUrl() {
        return LOG_URL;
    }
}
