/*
 * Detects HTTP requests whose callback never arrived. checkBegin stores a request under its tag
 * and schedules a delayed check on the HealthTimerHandler thread. removeRequest drops the entry
 * when the request completes. If the entry is still there when the check fires, it is removed and
 * a dev trace is logged. The map is shared between caller threads and the timer thread, and all of
 * this is gated by an enable flag that is read once from mobile config and then cached.
 */
package ctrip.android.httpv2.health;

import android.text.TextUtils;

import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 请求健康状态监测：请求发起后超时仍未回调的请求会上报日志
 */
public class HttpHealthCheck {
    /**
     * 存储所有发起的http请求数据，起到数据回收，辅助逻辑
     */
    private ConcurrentHashMap<String, CTHTTPRequest> httpRequestMapping = new ConcurrentHashMap<String, CTHTTPRequest>();

    // 请求的回调 check 功能开关，默认关闭
    private Boolean requestLogEnable = null;

    public static HttpHealthCheck getInstance() {
        return InstanceHolder.instance;
    }

    public void checkBegin(final CTHTTPRequest request) {
        if (request == null) {
            return;
        }
        try {
            if (!requestLogEnable()) {
                return;
            }

            if (TextUtils.isEmpty(request.getRequestTag())) {
                // 以tag作为请求的唯一标识，没有tag则无法监测
                return;
            }

            // The map is keyed by tag, so a request with a repeated tag replaces the stored one.
            httpRequestMapping.put(request.getRequestTag(), request);
            // 超时时间的2倍再加10秒作为异常监测的超时时间
            long safeTimeout = request.getTimeout() * 2L + 10000L;
            // For a 15000 ms timeout, the check runs 15000 * 2 + 10000 = 40000 ms later on the
            // timer thread.
            HealthTimerHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The tag is read again when the check fires, so the check looks up whatever
                    // entry is stored under that tag at that moment.
                    callBackCheck(request.getRequestTag());
                }
            }, safeTimeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeRequest(CTHTTPRequest request) {
        if (request == null || TextUtils.isEmpty(request.getRequestTag())) {
            return;
        }
        removeRequest(request.getRequestTag());
    }

    public void removeRequest(String requestTag) {
        try {
            // With the check disabled nothing was ever stored, so there is nothing to remove.
            if (!requestLogEnable()) {
                return;
            }

            if (TextUtils.isEmpty(requestTag)) {
                // 以tag作为请求的唯一标识，没有tag则无需回收
                return;
            }

            //移除的容错
            if (httpRequestMapping != null && httpRequestMapping.containsKey(requestTag)) {
                httpRequestMapping.remove(requestTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监测超时后，如果请求仍未回调（未被移除），上报告警日志
     *
     * @param requestTag 请求的唯一标识 {@link CTHTTPRequest#getRequestTag()}
     */
    private void callBackCheck(String requestTag) {
        try {
            if (TextUtils.isEmpty(requestTag)) {
                return;
            }
            if (httpRequestMapping != null && httpRequestMapping.containsKey(requestTag)) {
                // remove returns null if another thread removed the entry after containsKey, so
                // each stored entry is reported at most once.
                CTHTTPRequest temp = httpRequestMapping.remove(requestTag);
                if (temp != null) {
                    logNoCallBackHttpRequest(temp);
                }
            }
        } catch (Throwable throwable) {
        }
    }

    private void logNoCallBackHttpRequest(CTHTTPRequest request) {
        if (request == null) {
            return;
        }
        try {
            Map<String, String> logData = new HashMap<>();
            logData.put("url", request.getUrl());
            logData.put("requestAPIStartTime", String.valueOf(request.requestAPIStartTime));
            logData.put("requestTag", request.getRequestTag());
            logData.put("requestTraceIDV2", request.traceIDV2);
            logData.put("testStep", request.getTestStep());
            // This is the time in seconds since the request started; for example, 40500 ms elapsed
            // gives 40.5.
            String waitTime = "" + (System.currentTimeMillis() - request.requestAPIStartTime) / 1000.0f;
            logData.put("waitTime", waitTime);
            String timeout = "" + (request.getTimeout()) / 1000.0f;
            logData.put("requestTimeout", timeout);
            logData.put("log_from", "Native");
            // The size is counted after this request was removed, so it covers only the requests
            // still awaiting a callback or a check.
            logData.put("currentRequestMappingSize", String.valueOf(httpRequestMapping != null ? httpRequestMapping.size() : 0));
            UBTLogUtil.logDevTrace("o_http_health_check_log", logData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否开启 回调检测
     *
     * @return true：开启。即 请求超时后仍未回调时上报告警日志；false：关闭
     */
    public boolean requestLogEnable() {
        try {
            // Once a value is cached, the config is not read again for the life of this instance.
            if (requestLogEnable != null) {
                return requestLogEnable;
            }
            if (FoundationLibConfig.getBaseInfoProvider() != null) {
                JSONObject configModel = FoundationLibConfig.getBaseInfoProvider().getMobileConfigModelByCategory("HttpHealthCheckConfig");
                if (configModel != null) {
                    requestLogEnable = configModel.optBoolean("enable", false);//是否开启异常日志监测开关，默认关闭
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing provider, a missing config or an exception also caches false, so a later
        // config change is not picked up.
        if (requestLogEnable == null) {
            // 兜底（防止多次验证），默认关闭
            requestLogEnable = false;
        }

        return requestLogEnable;
    }


    private static class InstanceHolder {
        public static final HttpHealthCheck instance = new HttpHealthCheck();
    }
}
