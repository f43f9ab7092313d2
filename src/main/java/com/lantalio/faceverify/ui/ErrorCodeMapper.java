/*
 * Holds two things in a lazily created singleton: a list that maps error codes to user tips, and a
 * fixed set of codes that raise a failure alarm trace. loadErrorCodeMappings first tries a JSON
 * copy cached in shared preferences. It sends a network request only when that copy is absent,
 * unparseable, expired or empty. A usable server response replaces the in-memory list and then
 * either refreshes or clears the cache. getErrorTips reads whatever list was last set, so it
 * returns an empty string until one of these paths has stored mappings. reportVerifyFailure traces
 * only codes in the alarm set.
 */
package com.lantalio.faceverify.ui;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantalio.faceverify.config.ServerConfig;
import com.lantalio.faceverify.data.info.ErrorCodeMappingsData;
import com.lantalio.faceverify.data.info.VerifyInfo;
import com.lantalio.faceverify.data.req.ReqParam;
import com.lantalio.faceverify.data.res.ErrorCodeMappingsResult;
import com.lantalio.faceverify.net.HttpResult;
import com.lantalio.faceverify.net.RequestExecutor;
import com.lantalio.faceverify.net.StringHttpCallback;
import com.lantalio.faceverify.utils.PageTracer;
import com.lantalio.faceverify.utils.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ErrorCodeMapper {
    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile ErrorCodeMapper instance = null;
    /**
     * Codes that make reportVerifyFailure emit an alarm trace; the constructor fills the list
     * once.
     */
    private List<String> alarmErrorCodes;
    /**
     * Null until setErrorMappings runs; each call replaces the whole list rather than merging.
     */
    private List<ErrorCodeMappingsData.ErrorMappingInfo> errorMappings;

    private ErrorCodeMapper() {
        this.alarmErrorCodes = new ArrayList();
        this.alarmErrorCodes.clear();
        this.alarmErrorCodes.add("1001");
        this.alarmErrorCodes.add("1002");
        this.alarmErrorCodes.add("1003");
        this.alarmErrorCodes.add("1004");
        this.alarmErrorCodes.add("1005");
        this.alarmErrorCodes.add("1006");
        this.alarmErrorCodes.add("1008");
        this.alarmErrorCodes.add("1019");
        this.alarmErrorCodes.add("11000");
        this.alarmErrorCodes.add("11001");
        this.alarmErrorCodes.add("11002");
        this.alarmErrorCodes.add("41006");
        this.alarmErrorCodes.add("41013");
        this.alarmErrorCodes.add("66660000");
        this.alarmErrorCodes.add("66660002");
        this.alarmErrorCodes.add("66662001");
        this.alarmErrorCodes.add("400101");
        this.alarmErrorCodes.add("400103");
        this.alarmErrorCodes.add("400106");
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static ErrorCodeMapper getInstance() {
        if (instance == null) {
            synchronized (ErrorCodeMapper.class) {
                if (instance == null) {
                    instance = new ErrorCodeMapper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the tip of the first entry whose code equals errorCode, or an empty string when no
     * list is loaded, nothing matches or the matched tip is empty; for example,
     * getErrorTips("52100") before any load returns "".
     */
    public String getErrorTips(String errorCode) {
        List<ErrorCodeMappingsData.ErrorMappingInfo> list = this.errorMappings;
        String tips = "";
        if (list == null || list.isEmpty()) {
            return tips;
        }
        for (ErrorCodeMappingsData.ErrorMappingInfo errorMappingInfo : this.errorMappings) {
            if (errorMappingInfo.errorCode.equals(errorCode)) {
                if (!TextUtils.isEmpty(errorMappingInfo.errorTips)) {
                    tips = errorMappingInfo.errorTips;
                }
                // Stops at the first match even when its tip is empty, so a later entry with the
                // same code is never consulted.
                return tips;
            }
        }
        return tips;
    }

    public void loadErrorCodeMappings(final Context context, VerifyInfo verifyInfo) {
        // Without verifyInfo there is no token to send, so neither the cache nor the server is
        // consulted.
        if (verifyInfo == null) {
            return;
        }
        String cached = SharedPrefsHelper.getInstance(context).getString("error_code_mappings_key");
        if (!TextUtils.isEmpty(cached)) {
            try {
                ErrorCodeMappingsData errorCodeMappingsData = JSON.parseObject(cached, ErrorCodeMappingsData.class);
                long lastFetchTime = errorCodeMappingsData.lastFetchTime;
                long now = System.currentTimeMillis();
                long cacheMinutes = errorCodeMappingsData.cacheMinutes;
                // The age limit is cacheMinutes converted to milliseconds. For example, 30 minutes
                // gives 1,800,000 ms, so a copy fetched 31 minutes ago is expired and the code
                // falls through to the request. A cacheMinutes of 0 makes any cached copy expired
                // at once.
                if (now - lastFetchTime >= cacheMinutes * 60 * 1000) {
                    PageTracer.tracePageEvent(context, "o_face_sdk_errorCodeMappings_expire", "错误码映射缓存过期");
                } else if (errorCodeMappingsData.errorMapping != null && !errorCodeMappingsData.errorMapping.isEmpty()) {
                    getInstance().setErrorMappings(errorCodeMappingsData.errorMapping);
                    PageTracer.tracePageEvent(context, "o_face_sdk_errorCodeMappings_cache", "错误码映射缓存有效");
                    // This is the only cache outcome that skips the network request.
                    return;
                } else {
                    PageTracer.tracePageEvent(context, "o_face_sdk_errorCodeMappings_expire", "错误码映射缓存过期");
                }
            } catch (Exception e) {
                // A parse failure is traced and then falls through to the network request.
                PageTracer.tracePageEvent(context, "o_face_parse_saveErrorCodeMappings_error", e.getLocalizedMessage());
            }
        }
        ReqParam reqParam = new ReqParam();
        reqParam.token = verifyInfo.token;
        // The tag lets onSuccess recognise this request's result.
        RequestExecutor.executeRequest(ServerConfig.getErrorCodesUrl(), reqParam, "result_fetch_error_code_mappings", new StringHttpCallback() {
            @Override
            public void onError(HttpResult httpResult) {
            }

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onLoaded(Object parsed) {
                // onLoaded records a fetch-failure trace, while onError and onFailure record
                // nothing.
                PageTracer.tracePageEvent(context, "o_face_req_errorCodeMappings_error", "获取错误码映射失败");
            }

            @Override
            public void onSuccess(Object parsed) {
                HttpResult httpResult = (HttpResult) parsed;
                if (!httpResult.tag.equals("result_fetch_error_code_mappings")) {
                    return;
                }
                try {
                    PageTracer.tracePageEvent(context, "o_face_req_errorCodeMappings_success", "获取错误码映射成功");
                    ErrorCodeMappingsResult errorCodeMappingsResult = JSON.parseObject(httpResult.responseBody, ErrorCodeMappingsResult.class);
                    // Any missing or unsuccessful part of the response leaves both the current
                    // mappings and the cache untouched.
                    if (errorCodeMappingsResult == null || !errorCodeMappingsResult.isSuccess() || errorCodeMappingsResult.data == null || errorCodeMappingsResult.data.errorMapping == null || errorCodeMappingsResult.data.errorMapping.isEmpty()) {
                        return;
                    }
                    ErrorCodeMapper.getInstance().setErrorMappings(errorCodeMappingsResult.data.errorMapping);
                    // The fetch time is stamped on the data before it is serialised, so the next
                    // load can compute the cache age from it.
                    errorCodeMappingsResult.data.lastFetchTime = System.currentTimeMillis();
                    // Only a positive cacheMinutes persists the mappings. Zero or less stores an
                    // empty string, which the next load treats as no cache.
                    if (errorCodeMappingsResult.data.cacheMinutes > 0) {
                        SharedPrefsHelper.getInstance(context).putString("error_code_mappings_key", JSON.toJSONString(errorCodeMappingsResult.data));
                        return;
                    }
                    SharedPrefsHelper.getInstance(context).putString("error_code_mappings_key", "");
                } catch (Exception e2) {
                    PageTracer.tracePageEvent(context, "o_face_parse_errorCodeMappings_error", e2.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Does nothing for an empty code or for a code outside alarmErrorCodes.
     */
    public void reportVerifyFailure(Context context, String errorCode) {
        if (!TextUtils.isEmpty(errorCode) && this.alarmErrorCodes != null && this.alarmErrorCodes.contains(errorCode)) {
            HashMap hashMap = new HashMap();
            hashMap.put("errorCode", errorCode);
            hashMap.put("desc", "人脸识别失败告警");
            PageTracer.tracePageForCurrent(context, "o_face_sdk_verify_fail_alarm", hashMap);
            if ("1014".equals(errorCode)) {
                PageTracer.tracePageEvent(context, "o_face_sdk_init_fail", "人脸识别初始化失败告警");
            }
        }
    }

    /**
     * Stores the given list reference itself, so later changes made to that list by the caller are
     * seen here.
     */
    public void setErrorMappings(List<ErrorCodeMappingsData.ErrorMappingInfo> list) {
        this.errorMappings = list;
    }
}
