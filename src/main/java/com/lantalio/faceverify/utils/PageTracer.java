package com.lantalio.faceverify.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lantalio.faceverify.data.info.PageTraceParam;
import com.lantalio.faceverify.data.info.VerifyInfo;
import com.lantalio.faceverify.verify.FaceVerifyManager;

import java.util.Map;

/**
 * Page-trace entry points of the SDK; each call builds one PageTraceParam, which sends itself when
 * tracing is on.
 */
public class PageTracer {

    public static int logLevel = 0;

    public static void sendPageTrace(Context context, String token, String key, String ext, Map<String, Object> extra) {
        String text = extra == null || extra.isEmpty() ? ext : ext + JSON.toJSONString(extra);
        new PageTraceParam(context, token, key, "", text);
    }

    public static void tracePageEvent(Context context, String key, String desc) {
        sendPageTrace(context, currentToken(), key, desc, null);
    }

    public static void tracePageForCurrent(Context context, String key, Map<String, Object> extra) {
        sendPageTrace(context, currentToken(), key, JSON.toJSONString(extra), null);
    }

    private static String currentToken() {
        VerifyInfo verifyInfo = FaceVerifyManager.getInstance().getVerifyInfo();
        return verifyInfo == null ? "" : verifyInfo.token;
    }
}
