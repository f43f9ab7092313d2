/*
 * Runs two background network diagnostics, each switched on by remote mobile config, and reports
 * the outcome of each as a metric. startDnsCheck schedules a read of the DNSCheck config category
 * on a background thread five seconds later; when that config's enable flag is true,
 * dnsCheckRequest sends a GET to one of two endpoints, picked by whether the network counts as
 * overseas, and logs the parsed reply as app_dns_check. startDnsCheck also calls dnsProbing on the
 * caller's thread. dnsProbing reads DNSProbingConfig, collects its hostList and schedules
 * probingHostList after delayTime. probingHostList resolves a random sample of those hosts and
 * logs each name, first address and lookup time as o_app_dns_probing.
 */
package ctrip.android.basebusiness.utils;

import android.os.SystemClock;

import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager.CtripMobileConfigModel;
import ctrip.business.comm.CookieManager;
import ctrip.business.ipstrategyv2.IPListManager;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DNS检查工具类
 * 提供DNS检查、IP探测等功能
 */
public class DNSCheckUtils {
    private static final String tag = "DNSCheckUtils";
    private static final String DNSCheckUrl = "https://dns-check.example/localdns/get";
    private static final String OverseaDNSCheckUrl = "https://dns-check-intl.example/localdns/get";
    /**
     * 启动DNS检查
     */
    public static void startDnsCheck() {
        // The config is read inside the delayed task, not now, so the value in force five seconds
        // later decides whether the check runs.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("DNSCheck");
                if (model != null && !StringUtil.emptyOrNull(model.configContent)) {
                    try {
                        JSONObject jsonObject = model.configJSON();
                        // enable defaults to false, so a config without the flag turns the check
                        // off; a config that fails to parse is logged and skipped.
                        if (jsonObject.optBoolean("enable", false)) {
                            dnsCheckRequest();
                        }
                    } catch (Exception e) {
                        LogUtil.e(tag, "DNSCheckUtils config exception", e);
                    }
                }
            }
        }, 5 * 1000);

        // 启动域名IP探测
        dnsProbing();
    }

    private static void dnsCheckRequest() {
        boolean isOversea = IPListManager.getInstance().isNetworkOversea();
        // The overseas endpoint is used when IPListManager reports an overseas network, and the
        // domestic one otherwise.
        String checkUrl = isOversea ? OverseaDNSCheckUrl : DNSCheckUrl;
        CtripHTTPClientV2.getInstance().asyncGetWithTimeout(checkUrl, null, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure failure) {
                String failureString = "";
                if (failure != null) {
                    failureString = failure.getException().toString();
                }
                // A failure is only written to the debug log; no metric is sent for it.
                LogUtil.d(tag, "failure:" + failureString);
            }

            @Override
            public void onResponse(CtripHttpResponse response) {
                try {
                    if (response == null || response.getResponse() == null) {
                        return;
                    }
                    // The body bytes are decoded as UTF-8 before JSON parsing.
                    String responseStr = new String(response.getResponse().body().bytes(), "utf-8");
                    JSONObject jsonObject = new JSONObject(responseStr);
                    Map<String, Object> ubtLogMap = new HashMap<>();

                    // getString throws when code is missing, which lands in the catch below and
                    // drops the whole metric; data is optional, but once present its key, ip and
                    // localdns are all required in the same way.
                    String resultCode = jsonObject.getString("code");
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if(dataObj != null) {
                        String key = dataObj.getString("key");
                        String ip = dataObj.getString("ip");
                        String localdns = dataObj.getString("localdns");
                        ubtLogMap.put("key", key);
                        ubtLogMap.put("ip", ip);
                        ubtLogMap.put("localdns", localdns);
                    }

                    ubtLogMap.put("resultCode", resultCode);
                    ubtLogMap.put("checkUrl", checkUrl);
                    // rawData carries the full reply text alongside the extracted fields.
                    ubtLogMap.put("rawData", responseStr);
                    UBTLogUtil.logMetric("app_dns_check", 1, ubtLogMap);
                } catch (Exception e) {
                    LogUtil.e(tag, "DNSCheckUtils dnsCheckRequest exception", e);
                }
            }
        }, CtripHTTPClientV2.kDefaultTimeout, null);
    }

    /**
     * DNS探测域名，获取IP信息
     * 通过MobileConfig获取域名列表，延时启动探测，收集解析结果并上报
     */
    public static void dnsProbing() {
        try {
            // Runs on the caller's thread; each early return below means probing is off for this
            // call: no config, enable false or absent, or no usable host.
            JSONObject config = dnsProbingConfig();
            if (config == null) {
                return;
            }

            // 是否启用DNS探测
            boolean enable = getBoolFromConfig(config, "enable", false);
            if (!enable) {
                return;
            }

            // 获取域名列表
            JSONArray hostListArray = getArrayFromConfig(config, "hostList", null);
            // getArrayFromConfig gives null when hostList is absent or is not an array.
            if (hostListArray == null || hostListArray.length() <= 0) {
                return;
            }

            // 转换为List<String>
            List<String> hostList = new ArrayList<>();
            for (int i = 0; i < hostListArray.length(); i++) {
                // optString turns a non-string entry into its text and a missing one into an empty
                // string, which the check below drops.
                String host = hostListArray.optString(i);
                if (!StringUtil.emptyOrNull(host)) {
                    hostList.add(host);
                }
            }

            if (hostList.isEmpty()) {
                return;
            }

            // 获取延时时间（毫秒）
            long delayTime = getLongFromConfig(config, "delayTime", 30000L);

            // 延时启动探测
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    // hostList is captured by the task and is not changed after scheduling.
                    probingHostList(hostList);
                }
            }, delayTime);
        } catch (Exception e) {
            LogUtil.e(tag, "DNS probing exception", e);
        }
    }

    /**
     * 解析域名列表并收集结果
     *
     * @param hostList 域名列表
     */
    private static void probingHostList(List<String> hostList) {
        try {
            Map<String, Object> ubtLogMap = new HashMap<>();

            // 添加客户端IP
            String clientIp = getClientIp();
            ubtLogMap.put("clientIp", clientIp != null ? clientIp : "");

            // 从列表中随机抽取probingCount个元素
            JSONObject config = dnsProbingConfig();
            int probingCount = getIntFromConfig(config, "probingCount", 5);
            List<String> sampledList = randomElementsFromList(hostList, probingCount);

            List<Map<String, Object>> resultList = new ArrayList<>();

            for (String host : sampledList) {
                // elapsedRealtime is monotonic, so the measured duration is unaffected by
                // wall-clock changes.
                long startTime = SystemClock.elapsedRealtime();
                // Resolution blocks the current thread, which here is the background thread
                // scheduled by dnsProbing.
                String dnsResult = resolveHostName(host);
                long endTime = SystemClock.elapsedRealtime();
                // Converts milliseconds to seconds: a 125 ms lookup is reported as 0.125.
                double dnsTime = (endTime - startTime) / 1000.0;

                Map<String, Object> result = new HashMap<>();
                result.put("host", host);
                result.put("dnsResult", dnsResult != null ? dnsResult : "");
                result.put("dnsTime", dnsTime);
                // isSuccess needs a non-empty address, and the privacy hook can return an empty
                // string, which therefore counts as a failure.
                result.put("isSuccess", dnsResult != null && !dnsResult.isEmpty());
                // 判断是否是IPv6地址
                String resultType = (dnsResult != null && dnsResult.contains(":")) ? "AAAA" : "A";
                // Only the first resolved address is examined, and a failed lookup is tagged A.
                result.put("resultType", resultType);

                resultList.add(result);
            }

            ubtLogMap.put("resultList", resultList);
            UBTLogUtil.logMetric("o_app_dns_probing", 1, ubtLogMap);
        } catch (Exception e) {
            LogUtil.e(tag, "DNS probing host list exception", e);
        }
    }

    /**
     * 获取DNS探测配置
     */
    private static JSONObject dnsProbingConfig() {
        try {
            // Returns null for a missing, empty or unparsable config; callers then treat probing
            // as off or use their defaults.
            CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("DNSProbingConfig");
            if (configModel != null && !StringUtil.emptyOrNull(configModel.configContent)) {
                return configModel.configJSON();
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Get DNS probing config exception", e);
        }
        return null;
    }

    /**
     * 获取客户端IP
     *
     * @return 客户端IP，如果获取失败返回空字符串
     */
    private static String getClientIp() {
        try {
            // Never returns null: a null value from CookieManager and an exception both become an
            // empty string.
            String clientIp = CookieManager.getInstance().getClientSourceIP();
            return clientIp != null ? clientIp : "";
        } catch (Exception e) {
            LogUtil.e(tag, "Get client IP exception", e);
        }
        return "";
    }

    /**
     * 解析域名获取IP地址
     *
     * @param hostname 域名字符串
     * @return IP地址字符串，解析失败返回null
     */
    private static String resolveHostName(String hostname) {
        try {
            // getAllByName can return several addresses; only the first is reported, and its text
            // comes from InetAddressPrivacyHook rather than from InetAddress.getHostAddress
            // directly.
            InetAddress[] addresses = InetAddress.getAllByName(hostname);
            if (addresses != null && addresses.length > 0) {
                return InetAddressPrivacyHook.getHostAddressChecked(addresses[0]);
            }
        } catch (Exception e) {
            // 解析失败是正常的，不需要上报错误
            LogUtil.d(tag, "Resolve host name failed: " + hostname + ", " + e.getMessage());
        }
        return null;
    }

    /**
     * Picks up to n distinct entries at random without replacement, because each chosen index is
     * removed from the working copy; for 8 hosts and n = 5, the result holds 5 different hosts in
     * pick order. A list with n or fewer entries is copied whole in its original order, a null
     * list gives an empty list, and an n of 0 or below with a longer list also gives an empty
     * result.
     */
    private static List<String> randomElementsFromList(List<String> arrayList, int n) {
        // 检查列表是否为空或者包含的元素不超过n个
        if (arrayList == null || arrayList.isEmpty() || arrayList.size() <= n) {
            // 如果列表元素不足，返回整个列表的副本
            return new ArrayList<>(arrayList != null ? arrayList : new ArrayList<String>());
        }

        // 复制一份新的集合
        List<String> candidates = new ArrayList<>(arrayList);
        List<String> selectList = new ArrayList<>();

        // 创建Random对象
        try {
            Random rand = new Random();

            for (int i = 0; i < n; i++) {
                if (candidates.isEmpty()) {
                    break; // 如果剩余的候选元素数量为0，退出循环
                }

                int randomIndex = rand.nextInt(candidates.size());
                String value = candidates.get(randomIndex);
                selectList.add(value);
                candidates.remove(randomIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectList;
    }

    // 从配置JSON获取Boolean值的辅助方法
    private static boolean getBoolFromConfig(JSONObject configJson, String key, boolean defaultValue) {
        // A null config yields the caller's default.
        if (configJson == null) return defaultValue;
        return configJson.optBoolean(key, defaultValue);
    }

    // 从配置JSON获取Integer值的辅助方法
    private static int getIntFromConfig(JSONObject configJson, String key, int defaultValue) {
        if (configJson == null) return defaultValue;
        return configJson.optInt(key, defaultValue);
    }

    // 从配置JSON获取Long值的辅助方法
    private static long getLongFromConfig(JSONObject configJson, String key, long defaultValue) {
        if (configJson == null) return defaultValue;
        return configJson.optLong(key, defaultValue);
    }

    // 从配置JSON获取数组的辅助方法
    private static JSONArray getArrayFromConfig(JSONObject configJson, String key, JSONArray defaultValue) {
        if (configJson == null) return defaultValue;
        // optJSONArray returns null when the key is absent or holds something other than an array.
        return configJson.optJSONArray(key);
    }

}
