/*
 * Exposes JavaScript-callable logging methods to the web page. Each method wraps its URL-encoded
 * JSON argument in an H5URLCommand and posts the rest of the work to mHandler. That work reads a
 * name field and an optional "info" object, turns "info" into a map, and adds the hybrid product
 * name through appendProductName. Most methods then ask the hybrid business config whether to drop
 * the event before passing it to UBTLogUtil; logError skips that check.
 */
package ctrip.android.view.h5v2.plugin;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class H5LogPlugin extends H5Plugin {
    public String TAG = "Log_a";
    /**
     * A fastjson type token, shared by all instances, that logCode and logPage use to parse "info"
     * as Map<String, Object>. Nested values keep their JSON types instead of being turned into
     * strings as JsonUtils.toSimpleMap does in the other methods.
     */
    private static TypeReference<Map<String, Object>> typeReferenceForSimpleMapObject = new TypeReference<Map<String, Object>>() {
    };

    // ==========================================
    // 私有方法
    // ==========================================
    /**
     * 将productName附加到参数
     *
     * @param extra
     * @return
     */
    private Map<String, Object> appendProductName(Map<? extends String, ?> extra) {
        // Builds a new HashMap rather than writing into extra, so the caller's map is left alone.
        // A null extra yields a map that holds at most the product name.
        Map<String, Object> info = new HashMap<String, Object>();
        if (extra != null) {
            info.putAll(extra);
        }
        // The product name is added only when the fragment and its load URL are known. It is put
        // after the copy, so it overwrites any "__product_name" that came in from the page.
        if (h5Fragment != null && h5Fragment.getLoadURL() != null) {
            info.put("__product_name", PackageUtil.getHybridModuleNameByURL(h5Fragment.getLoadURL()));
        }
        return info;
    }

    // ==========================================
    // 功能实现
    // ==========================================
    /**
     * JSAPI： 打点日志
     */
    @JavascriptInterface
    public void logMetric(String urlEncodedJsonString) {
        // The command is built on the thread that calls the JavaScript bridge. Reading the
        // arguments, the blocking check and the log call all run later on mHandler.
        final H5URLCommand cmd = new H5URLCommand(urlEncodedJsonString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // When no argument object can be read, nothing is logged and the page gets no
                // reply.
                JSONObject params = cmd.getArgumentsDict();
                if (params != null) {
                    String name = params.optString("metricName");
                    // org.json's optDouble gives NaN when "metricValue" is missing or not numeric,
                    // and that NaN is passed on to logMetric.
                    Double value = params.optDouble("metricValue");
                    JSONObject infoJson = params.optJSONObject("info");
                    // toSimpleMap yields string values. They are copied into an Object-valued map
                    // so that one map type can flow through appendProductName, the blocking check
                    // and the logger.
                    Map<String, String> info = infoJson != null ? JsonUtils.toSimpleMap(infoJson.toString()) : new HashMap<String, String>();
                    Map<String, Object> mutableInfo = new HashMap<String, Object>();
                    mutableInfo.putAll(info);
                    Map<String, Object> extraInfo = appendProductName(mutableInfo);
                    // The check runs after the product name is added, so the config can filter on
                    // "__product_name". A blocked event is dropped with no reply to the page.
                    if (HybridConfigV2.getHybridBusinessConfig().blockUBTLogByProductName(extraInfo)) {
                        return;
                    }
                    UBTLogUtil.logMetric(name, value, extraInfo);
                }
            }
        });
    }

    /**
     * JSAPI： 链路打点日志
     */
    @JavascriptInterface
    public void logTrace(String urlEncodedJsonString) {
        final H5URLCommand cmd = new H5URLCommand(urlEncodedJsonString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = cmd.getArgumentsDict();
                if (params != null) {
                    // optString returns "" when "traceName" is absent, so a trace with an empty
                    // name is still sent.
                    String code = params.optString("traceName");
                    JSONObject infoJson = params.optJSONObject("info");
                    Map<String, String> info = infoJson != null ? JsonUtils.toSimpleMap(infoJson.toString()) : new HashMap<String, String>();
                    Map<String, Object> mutableInfo = new HashMap<String, Object>();
                    mutableInfo.putAll(info);
                    Map<String, Object> extraInfo = appendProductName(mutableInfo);
                    if (HybridConfigV2.getHybridBusinessConfig().blockUBTLogByProductName(extraInfo)) {
                        return;
                    }
                    UBTLogUtil.logTrace(code, extraInfo);
                }
            }
        });
    }

    /**
     * JSAPI： 开发链路打点日志
     */
    @JavascriptInterface
    public void logDevTrace(String urlEncodedJsonString) {
        final H5URLCommand cmd = new H5URLCommand(urlEncodedJsonString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = cmd.getArgumentsDict();
                if (params != null) {
                    // Reads the same "traceName" key as logTrace, but the event goes to the
                    // developer trace channel.
                    String code = params.optString("traceName");
                    JSONObject infoJson = params.optJSONObject("info");
                    Map<String, String> info = infoJson != null ? JsonUtils.toSimpleMap(infoJson.toString()) : new HashMap<String, String>();
                    Map<String, Object> mutableInfo = new HashMap<String, Object>();
                    mutableInfo.putAll(info);
                    Map<String, Object> extraInfo = appendProductName(mutableInfo);
                    if (HybridConfigV2.getHybridBusinessConfig().blockUBTLogByProductName(extraInfo)) {
                        return;
                    }
                    UBTLogUtil.logDevTrace(code, extraInfo);
                }
            }
        });
    }

    /**
     * JSAPI： 上传错误日志
     */
    @JavascriptInterface
    public void logError(String urlEncodedJsonString) {
        final H5URLCommand cmd = new H5URLCommand(urlEncodedJsonString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = cmd.getArgumentsDict();
                if (params != null) {
                    String title = params.optString("title");
                    String subtitle = params.optString("subTitle");
                    // The "organizationId" value fills the third argument of logCustomError, and
                    // an empty string fills the fourth.
                    String url = params.optString("organizationId");
                    JSONObject infoJson = params.optJSONObject("info");
                    Map<String, String> info = infoJson != null ? JsonUtils.toSimpleMap(infoJson.toString()) : new HashMap<String, String>();
                    Map<String, Object> mutableInfo = new HashMap<String, Object>();
                    mutableInfo.putAll(info);
                    // No blocking check is made here, so every error whose arguments parse is
                    // forwarded.
                    UBTLogUtil.logCustomError(title, subtitle, url, "", appendProductName(mutableInfo));
                }
            }
        });
    }

    /**
     * JSAPI： 根据指定CODE记录用户行为
     */
    @JavascriptInterface
    public void logCode(String urlEncodedJsonString) {
        final H5URLCommand cmd = new H5URLCommand(urlEncodedJsonString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = cmd.getArgumentsDict();
                if (params != null) {
                    String code = params.optString("code");
                    JSONObject info = params.optJSONObject("info");
                    // A missing "info" passes null, which appendProductName turns into a map
                    // holding only the product name, or an empty map.
                    Map<String, Object> extraInfo = appendProductName(info != null ? JSON.parseObject(info.toString(),
                            typeReferenceForSimpleMapObject) : null);
                    if (HybridConfigV2.getHybridBusinessConfig().blockUBTLogByProductName(extraInfo)) {
                        return;
                    }
                    UBTLogUtil.logAction(code, extraInfo);
                }
            }
        });
    }

    /**
     * JSAPI： 根据指定Page记录页面行为
     */
    @JavascriptInterface
    public void logPage(String urlEncodedJsonString) {
        final H5URLCommand cmd = new H5URLCommand(urlEncodedJsonString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = cmd.getArgumentsDict();
                if (params != null) {
                    // The page name goes through logAction, the same call logCode uses, so pages
                    // and codes share one action channel.
                    String page = params.optString("page");
                    JSONObject info = params.optJSONObject("info");
                    Map<String, Object> extraInfo = appendProductName(info != null ? JSON.parseObject(info.toString(),
                            typeReferenceForSimpleMapObject) : null);
                    if (HybridConfigV2.getHybridBusinessConfig().blockUBTLogByProductName(extraInfo)) {
                        return;
                    }
                    UBTLogUtil.logAction(page, extraInfo);
                }
            }
        });
    }
}
