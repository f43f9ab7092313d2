/*
 * Fetches a server IP configuration over HTTP and keeps it in a static in-memory map keyed by
 * business name. It also persists the list to key-value storage and pushes derived data to the IP
 * list, cookie, time-zone and request-blocking components. A fetch is started at launch, by server
 * push, or by a loop that reschedules itself on the main handler after every outcome, and a static
 * isSended flag makes new fetches return early while one is pending. On success the loop waits the
 * configured interval; on error the delay grows with the failure count, and repeated failures
 * toggle between the relative path and an absolute alternate URL. A ServerIpDataProvider must be
 * set before any fetch, because building the request body throws without one.
 */
package ctrip.android.network.serverip;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.comm.CookieManager;
import ctrip.business.ipstrategyv2.IPListManager;
import ctrip.business.ipstrategyv2.IPPoolManager;
import ctrip.business.ipstrategyv2.TimeZoneIPManager;
import ctrip.business.sotp.SOTPExecutor;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Singleton reached only through getInstance, since the constructor is private. That guarantees
 * the static map has been created before any instance method runs.
 */
@ProguardKeep
public class ServerIPConfigManager {

    /**
     * One storage domain holds both keys: the JSON of the last received buIPInfoList and the
     * oversea flag stored as a long.
     */
    private static final String ServerIPConfigSPDomain = "BaseNetworkServerIPStorageSP";
    private final String kServerIPConfigCacheKey = "kServerIPConfigCacheKey";
    private final String kServerIPConfigOverseaKey = "kServerIPConfigOverseaKey";
    private final String kServerIPConfigClientCountryCode = "kClientCountryCode";
    private static final String tag = "ServerIPConfigManager";
    /**
     * Absolute URL that getPath returns in place of a relative path once requestFailUsingV4AliYun
     * is set and V4 is enabled.
     */
    private static final String ALIYUNREQURL = "https://serverip.example/api/json/getServerIP";
    /**
     * Created lazily by getInstance under double-checked locking on the class object.
     */
    private static ServerIPConfigManager serverIPConfigManager;
    /**
     * Stays empty until a successful response supplies a code, then holds it uppercased.
     */
    private String clientCountryCode = "";

    /**
     * Data provider
     */
    private static ServerIpDataProvider serverIpDataProvider;

    /**
     * Static map of business name to IP list, created together with the singleton. initCacheMaps
     * rebuilds it, and serverIPArrayWithCategory reads it. Listeners receive this same map object,
     * not a copy.
     */
    private static ConcurrentHashMap<String, List<SeverIPDetailModel>> cachedServerIPMap;
    /**
     * Listeners notified in registration order on every non-null response.
     */
    private List<ServerIPConfigCallBack> serverIPConfigCallBacks = Collections.synchronizedList(new ArrayList<ServerIPConfigCallBack>());

    /**
     * Set just before sending and cleared at the top of both callbacks. While it is true, every
     * fetch call returns without sending.
     */
    private static boolean isSended;
    /**
     * Taken from the latest response. When true, the map is cleared before rebuilding, and all
     * requests may be blocked.
     */
    private static boolean isForbidLocalIp;
    /**
     * Threshold in seconds for isValidTimeInterval, so 300 means five minutes.
     */
    private static final long intervalTime = 300;
    /**
     * Request timeout in milliseconds, ten seconds.
     */
    private static final int mTimeOut = 10 * 1000;
    /**
     * Set on each non-null response; an empty value makes isValidTimeInterval return true.
     */
    private static String lastReqTimeStamp = "";
    /**
     * Comes from the response's overseaFlag, or from storage (default 0) when restoring.
     */
    private static int isOversea;

    public static ServerIPConfigManager getInstance() {
        if (serverIPConfigManager == null) {
            synchronized (ServerIPConfigManager.class) {
                if (serverIPConfigManager == null) {
                    serverIPConfigManager = new ServerIPConfigManager();

                    // The map is created only here, so the class must be reached through
                    // getInstance first.
                    cachedServerIPMap = new ConcurrentHashMap<>();
                }
            }
        }
        return serverIPConfigManager;
    }

    private ServerIPConfigManager() {
    }

    /**
     * get config handshake loop interval time
     */
    private int getConfigRequestLoopIntervalTime() {
        // Default of 5 minutes, used when the CommunicationConfig category or its JSON is missing
        // or reading throws.
        int  scheduleLoopInitialTime = 5;
        try {
            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CommunicationConfig");
            if (configModel != null) {
                JSONObject jsObject = configModel.configJSON();
                if (jsObject != null) {
                    scheduleLoopInitialTime = jsObject.optInt("serverIPRequestIntervalTime", 5);
                }
            }
        } catch (Exception e) {
            LogUtil.e(tag, "getConfigRequestLoopIntervalTime exception.", e);
        }

        // Converts minutes to milliseconds, for example 5 * 60 * 1000 = 300000.
        return scheduleLoopInitialTime * 60 * 1000;
    }
    /**
     * get config Whether to use V4
     */
    private boolean getUsingV4Config() {
        // Defaults to true. As a side effect the method also refreshes serverIpALiYunCheck, so
        // each fetch re-reads the setting that needUseAliYun depends on.
        boolean usingV4 = true;
        try {
            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CommunicationConfig");
            if (configModel != null) {
                JSONObject jsObject = configModel.configJSON();
                if (jsObject != null) {
                    usingV4 = jsObject.optBoolean("serverIPV4Enable", true);
                    serverIpALiYunCheck = jsObject.optBoolean("getServerIpALiYunCheck", false);
                }
            }
        } catch (Exception e) {
            LogUtil.e(tag, "getUsingV4Config exception.", e);
        }
        return usingV4;
    }

    /**
     * Removing before posting keeps at most one pending loop task. A later call resets the timer
     * instead of adding a second run.
     */
    private void scheduleServerIPConfigRequestLoop(int requestLoopIntervalTime) {
        try {
            ThreadUtils.getMainHandler().removeCallbacks(delayTaskRunnable);
            ThreadUtils.getMainHandler().postDelayed(delayTaskRunnable, requestLoopIntervalTime);
        } catch (Exception e) {
            LogUtil.e(tag, "error when scheduleServerIPConfigRequestLoop", e);
        }
    }

    /**
     * Loop body. The fetch it starts schedules the next run from its callbacks, which keeps the
     * loop going.
     */
    private Runnable delayTaskRunnable = new Runnable() {
        @Override
        public void run() {
            fetchSeverIPConfigFromServer("scheduleLoop");
        }
    };

    /**
     * After the launch fetch, checks once a minute later. If no request has been sent by then (for
     * example the launch call returned early because one was pending), it fetches again and flags
     * the log.
     */
    public void requestServerIpInAppLaunch() {
        fetchSeverIPConfigFromServer("launch");
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (serverIPrequestCounts < 1) {
                    // Only ever set to true here, so every later success log reports 1.
                    isFrom1MinsCheck = true;
                    fetchSeverIPConfigFromServer("1MinsCheck");
                }
            }
        }, 60 * 1000);
    }

    /**
     * Exceptions are swallowed here, including the RuntimeException thrown by the request
     * constructor when no data provider is set. The launch path does not catch it.
     */
    public void requestServerIpFromServerPush() {
        try {
            fetchSeverIPConfigFromServer("serverPush");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry with no source label; logs report "unknown".
     */
    public void fetchSeverIPConfigFromServer() {
        fetchSeverIPConfigFromServer("unknown");
    }

    /**
     * Counts requests actually handed to the client. It is incremented after sendRequest returns,
     * never on the early-return paths.
     */
    private long serverIPrequestCounts = 0;
    private boolean isFrom1MinsCheck = false;
    private void fetchSeverIPConfigFromServer(final String from) {
        LogUtil.d(tag, "serverIP request, isSended:" + isSended + ";serverIPRequestCounts:" + serverIPrequestCounts + ";isFrom1MinsCheck:" + isFrom1MinsCheck);
        // Skips the fetch while another is pending or outside the main process. No loop is
        // scheduled on this path, so the pending request's callbacks keep the loop alive.
        if (isSended || !AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())) {
            return;
        }

        // Test environments never fetch, and so never start the schedule loop.
        if (Env.isTestEnv()) {
            return;
        }
        // The request is built before isSended is set. If the constructor throws for a missing
        // provider, the flag stays false and later fetches can retry.
        final GetServerIPConfigRequest request = new GetServerIPConfigRequest();
        isSended = true;

        // Path choice: V4 enabled gives the relative V4 path, or the alternate URL after
        // switching; V4 disabled always uses the V3 path.
        if (getUsingV4Config()) {
            request.usingV4 = true;
            request.usingV4AliYun = requestFailUsingV4AliYun;
        } else {
            request.usingV4 = false;
            request.usingV4AliYun = false;
        }

        Map<String, String> extLogInfo = new HashMap<>();
        extLogInfo.put("serverIPRequestFrom", from);
        extLogInfo.put("serverIPRequestCounts", String.valueOf(serverIPrequestCounts));
        // The SOTP proxy is disabled, so the request goes as plain HTTP with the 10 s timeout
        // applied at send time.
        final CTHTTPRequest serverIPConfigHTTPRequest =
                CTHTTPRequest.buildHTTPRequest(request.getPath(), request, GetServerIPConfigResponse.class).disableSOTPProxy(true);

        serverIPConfigHTTPRequest.extLogInfo(extLogInfo);
        serverIPConfigHTTPRequest.setBadNetworkConfig(new BadNetworkConfig(true));

        CTHTTPClient.getInstance().sendRequest(serverIPConfigHTTPRequest.timeout(mTimeOut), new CTHTTPCallback<GetServerIPConfigResponse>() {

            @Override
            public void onResponse(final CTHTTPResponse<GetServerIPConfigResponse> response) {
                // Cleared before the background work, so another fetch may start while this
                // response is still being processed.
                isSended = false;
                ThreadUtils.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {

                            // The flags are updated before the map is rebuilt, because
                            // initCacheMaps reads isForbidLocalIp to decide whether to clear.
                            lastReqTimeStamp = DateUtil.getCurrentTime();
                            isOversea = response.responseBean.overseaFlag;
                            isForbidLocalIp = response.responseBean.isForbidLocalIp;

                            String localDateTime = response.responseBean.localDateTime;
                            String utcDateTime = response.responseBean.utcDateTime;
                            String hitIdc = response.responseBean.hitIdc;

                            // With forbidLocalIp the map is rebuilt from scratch. Otherwise
                            // entries are merged: keys in the response overwrite, and keys absent
                            // from the response keep their old lists.
                            initCacheMaps(response.responseBean.buIPInfoList, isForbidLocalIp);

                            // save clientCountryCode
                            saveClientCountryCodeFromServerIP(response.responseBean.clientCountryCode);

                            // When local IPs are forbidden and no non-empty "common" list arrived,
                            // all HTTP and SOTP traffic is blocked except the whitelisted config
                            // URL. Default IPs are also emptied, so listeners and the temporary
                            // set get none.
                            if (ServerIPConfigManager.isForbidLocalIp && (ServerIPConfigManager.cachedServerIPMap == null
                                    || ServerIPConfigManager.cachedServerIPMap.isEmpty()
                                    || ServerIPConfigManager.cachedServerIPMap.get("common") == null
                                    || ServerIPConfigManager.cachedServerIPMap.get("common").isEmpty())) {
                                CtripHTTPClientV2.getInstance().setBlockAllRequest(true);
                                CtripHTTPClientV2.getInstance().addRequestUrlToBlockWhiteList("https://serverip.example/api/json/getServerIP");

                                SOTPExecutor.getInstance().setBlockAllRequest(true);
                                response.responseBean.defaultIpList = new ArrayList<>();
                            } else {
                                // Any other outcome lifts a block set by an earlier response.
                                CtripHTTPClientV2.getInstance().setBlockAllRequest(false);
                                SOTPExecutor.getInstance().setBlockAllRequest(false);
                            }

                            // Process the default ip of some specific interfaces on the server
                            formatTemporaryConfigIP(response.responseBean.defaultIpList);
                            // Runs after the map is rebuilt, because both format steps read the
                            // "common" entry of the new map.
                            formatServerIPIDCMapInfo();


                            Map<String, String> extInfo =  new HashMap();
                            extInfo.put("localDateTime", localDateTime);
                            extInfo.put("utcDateTime", utcDateTime);
                            extInfo.put("isV4AliRequest", request.usingV4AliYun ? "1" : "0");

                            // Listeners run on the background thread that handles the response and
                            // receive the live static map.
                            for (ServerIPConfigCallBack cb : serverIPConfigCallBacks) {
                                cb.onSeveripConfigSuccess(response.responseBean.overseaFlag, ServerIPConfigManager.cachedServerIPMap,
                                        response.responseBean.defaultIpList, isForbidLocalIp, extInfo);
                            }

                            // The IDC list is updated for any region code other than "CN". For
                            // "CN" the previous list is left as is.
                            if (!StringUtil.equals(response.responseBean.clientRegionCode, "CN")) {
                                TimeZoneIPManager.INSTANCE().setCurrentIDCList(response.responseBean.clientIdcCodeList);
                            }

                            // Persists the raw list from this response, not the merged map. A
                            // later restore therefore sees only these business entries.
                            String serverIPList = JSON.toJSONString(response.responseBean.buIPInfoList);
                            storeServerIPConfigData(serverIPList, isOversea);

                            CookieManager.getInstance().setClientSourceIP(response.responseBean.clientIp);

                            // Read per response, so a configuration change takes effect at the
                            // next scheduling.
                            int currentRequestLoopIntervalTime = getConfigRequestLoopIntervalTime();

                            Map logMap = new HashMap<>();
                            logMap.put("data", serverIPList);
                            logMap.put("iplist", formatServerIpConfigIP());
                            logMap.put("requestFailCount", "" + requestFailCount);
                            logMap.put("currentRequestLoopIntervalTime", "" + currentRequestLoopIntervalTime);
                            logMap.put("isForbidLocalIp", isForbidLocalIp ? "1" : "0");
                            logMap.put("requestUseAliYun", requestFailUsingV4AliYun ? "1" : "0");
                            logMap.put("requestUrl", serverIPConfigHTTPRequest.getUrl());
                            logMap.put("serverIPrequestCounts", "" + serverIPrequestCounts);
                            logMap.put("isFrom1MinsCheck", isFrom1MinsCheck ? "1" : "0");
                            logMap.put("isOversea", String.valueOf(isOversea));
                            logMap.put("clientIp", response.responseBean.clientIp);
                            logMap.put("serverIPRequestFrom", from);
                            logMap.put("hitIdc", hitIdc);
                            logMap.put("checkSotpFailUsingAliYun", latestSotpFailUsingAliYun ? "1" : "0");
                            logMap.putAll(extInfo);
                            UBTLogPrivateUtil.logMonitor("o_server_iplist", 0, logMap);

                            //ensure schedule when request success
                            requestFailCount = 0;
                            ctripRequestFailCount = 0;
                            aliYunRequestFailCount = 0;
                            scheduleServerIPConfigRequestLoop(currentRequestLoopIntervalTime);
                        } else {
                            // ensure schedule
                            scheduleServerIPConfigRequestLoop(getConfigRequestLoopIntervalTime());
                        }
                    }
                });
            }

            @Override
            public void onError(CTHTTPError error) {
                isSended = false;
                // Errors with code -121 are not counted as failures and do not affect endpoint
                // switching. They only reschedule at the normal interval.
                if (error != null && error.exception != null && error.exception.errorCode == -121) {

                    // ensure schedule
                    scheduleServerIPConfigRequestLoop(getConfigRequestLoopIntervalTime());

                    return;
                }
                // Failures are credited to the endpoint selected by the current flag.
                requestFailCount += 1;
                if (requestFailUsingV4AliYun) {
                    aliYunRequestFailCount += 1;
                } else {
                    ctripRequestFailCount += 1;
                }
                // Capping at 3 limits the retry delay to 3 * 5000 = 15000 ms.
                if (requestFailCount >= 3) {
                    requestFailCount = 3;
                }

                // Example: two failures on the default path give ctrip=2 and total=2. If
                // needUseAliYun agrees, the flag switches and the retry comes after 10000 ms. Two
                // failures on the alternate URL switch back. Each switch resets that endpoint's
                // counter.
                if (ctripRequestFailCount >= 2 && needUseAliYun()) {
                    requestFailUsingV4AliYun = true;
                    ctripRequestFailCount = 0;
                } else if (aliYunRequestFailCount >= 2) {
                    requestFailUsingV4AliYun = false;
                    aliYunRequestFailCount = 0;
                }

                // The delay grows linearly with the failure count: 5000, 10000, then 15000 ms.
                int currentRequestLoopIntervalTime = requestFailRetryIntervalTime * requestFailCount;

                scheduleServerIPConfigRequestLoop(currentRequestLoopIntervalTime);
            }
        });
        // Runs synchronously after sendRequest, before either callback, so the one-minute check
        // sees the request as sent.
        serverIPrequestCounts += 1;
    }

    /**
     * Success callback with the oversea flag, the live IP map, the default IPs (emptied when
     * blocking), the forbid flag, and timestamps plus which endpoint was used.
     */
    public interface ServerIPConfigCallBack {
        public void onSeveripConfigSuccess(int oversea, Map<String, List<SeverIPDetailModel>> ipList,
                                           List<ServerIPDefaultModel> defaultIpList, boolean isForbidLocalIp, Map<String, String> extInfo);
    }

    public void addServerIPConfigCallback(ServerIPConfigCallBack serverIPConfigCallBack) {
        serverIPConfigCallBacks.add(serverIPConfigCallBack);
    }

    public void removeServerIPConfigCallback(ServerIPConfigCallBack serverIPConfigCallBack) {
        serverIPConfigCallBacks.remove(serverIPConfigCallBack);
    }

    /**
     * Restores from storage first when the map is empty. It returns null when no configuration
     * exists at all, and a new, possibly empty list copy when the category is missing or empty.
     */
    public ArrayList<SeverIPDetailModel> serverIPArrayWithCategory(String category) {
        restoreServerIPConfigData();
        if (cachedServerIPMap != null && cachedServerIPMap.size() > 0) {
            ArrayList<SeverIPDetailModel> serverIPDefaultModels = new ArrayList<>();
            List<SeverIPDetailModel> ipDetailModels = cachedServerIPMap.get(category);
            if (ipDetailModels != null && ipDetailModels.size() > 0) {
                serverIPDefaultModels.addAll(ipDetailModels);
            }
            return serverIPDefaultModels;
        } else {
            return null;
        }
    }

    private void saveClientCountryCodeFromServerIP(String clientCountryCode) {
        // Null or empty becomes "". Locale.US keeps the uppercasing independent of the device
        // locale.
        this.clientCountryCode = TextUtils.isEmpty(clientCountryCode) ? "" : clientCountryCode.toUpperCase(Locale.US);
    }

    /**
     * Rebuild the memory Map
     * @param forbidLocalIp
     */
    private void initCacheMaps(List<SeverIPItemModel> ipInfoList, boolean forbidLocalIp) {
        // Clearing only under forbidLocalIp means stale business entries survive otherwise.
        if (forbidLocalIp) {
            cachedServerIPMap.clear();
        }

        if (ipInfoList == null) {
            return;
        }
        // Items with an empty buName are skipped. For a duplicate buName the later item wins.
        for (int i = 0; i < ipInfoList.size(); i++) {
            SeverIPItemModel itemModel = ipInfoList.get(i);
            String key = itemModel.buName;
            if (!TextUtils.isEmpty(key)) {
                cachedServerIPMap.put(key, itemModel.valideIPList);
            }
        }
    }

    /**
     * The oversea value is stored as a long; restoreServerIPConfigData casts it back to int.
     */
    private void storeServerIPConfigData(String data, int oversea) {
        CTKVStorage.getInstance().remove(ServerIPConfigSPDomain, kServerIPConfigCacheKey);
        CTKVStorage.getInstance().setString(ServerIPConfigSPDomain, kServerIPConfigCacheKey, data);
        CTKVStorage.getInstance().setLong(ServerIPConfigSPDomain, kServerIPConfigOverseaKey, oversea);
    }

    /**
     * Reads storage only when the map is empty. isOversea is reloaded even if no list was stored,
     * in which case the method returns null.
     */
    private ConcurrentHashMap<String, List<SeverIPDetailModel>> restoreServerIPConfigData() {
        if (cachedServerIPMap != null && cachedServerIPMap.size() > 0) {
            return cachedServerIPMap;
        }

        String serverIPData = CTKVStorage.getInstance().getString(ServerIPConfigSPDomain, kServerIPConfigCacheKey, "");
        isOversea = (int) CTKVStorage.getInstance().getLong(ServerIPConfigSPDomain, kServerIPConfigOverseaKey, 0);
        if (TextUtils.isEmpty(serverIPData)) {
            return null;
        }
        // Restored data is merged with forbidLocalIp false, so nothing is cleared first.
        initCacheMaps((ArrayList<SeverIPItemModel>) JSON.parseArray(serverIPData, SeverIPItemModel.class), false);

        return cachedServerIPMap;
    }

    /**
     * Whether at least intervalTime seconds have passed since the last successful request.
     */
    private boolean isValidTimeInterval() {
        // With no successful request yet, the interval counts as elapsed.
        if (StringUtil.emptyOrNull(lastReqTimeStamp)) {
            return true;
        }
        // The absolute difference reported by DateUtil, divided by 1000, is compared against the
        // 300-second threshold, so the order of the two timestamps does not matter.
        return Math.abs(DateUtil.compareDateStringByLevel(DateUtil.getCurrentTime(), lastReqTimeStamp, 5) / 1000L) >= intervalTime;
    }

    /**
     * Target type that the HTTP client parses the response into, as passed to buildHTTPRequest.
     */
    @ProguardKeep
    public static class GetServerIPConfigResponse {
        public String clientIp;
        public int overseaFlag;
        public List<SeverIPItemModel> buIPInfoList;
        public List<ServerIPDefaultModel> defaultIpList;
        public String clientCountryCode;
        public boolean isForbidLocalIp;
        public String localDateTime;
        public String utcDateTime;
        public String clientRegionCode;
        public List<String> clientIdcCodeList;
        public String hitIdc;
    }

    @ProguardKeep
    public static class SeverIPItemModel {
        /**
         * Stored as the map value under buName.
         */
        public List<SeverIPDetailModel> valideIPList;
        public String buName;
        public String buCNName;
    }

    @ProguardKeep
    public static class SeverIPDetailModel {
        public String ip;
        public String ipName;
        public double score;
        /**
         * A value of 1 adds the ip to the temporary set. idcCode feeds the ip-to-IDC map.
         */
        public int temporary;
        public String idcCode;
        public String ipType;
    }

    @ProguardKeep
    public static class ServerIPDefaultModel {
        /**
         * Only entries with temporary == 1 and a non-empty ip are used, added to the temporary
         * set.
         */
        public boolean oversea;
        public String ip;
        public int temporary;
    }

    /**
     * Used only for the success log. It returns null when the map is empty, otherwise the distinct
     * non-empty IPs of "common", possibly an empty set.
     */
    private Set<String> formatServerIpConfigIP() {
        Set<String> recommentIpList = new HashSet<>();
        try {
            if (cachedServerIPMap == null || cachedServerIPMap.isEmpty()) {
                return null;
            } else {
                List<SeverIPDetailModel> commonIDCMap = cachedServerIPMap.get("common");
                if (commonIDCMap != null) {
                    for (SeverIPDetailModel severIPDetailModel : commonIDCMap) {
                        if (severIPDetailModel == null) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(severIPDetailModel.ip)) {
                            recommentIpList.add(severIPDetailModel.ip);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommentIpList;
    }

    /**
     * Unions the temporary IPs from "common" and from the server defaults. The set is pushed even
     * when empty, so earlier temporary IPs are replaced.
     */
    private void formatTemporaryConfigIP(List<ServerIPDefaultModel> defaultIPs) {
        try {
            Set<String> temporaryDefaultIpSet = new HashSet<>();
            if (cachedServerIPMap == null || cachedServerIPMap.isEmpty()) {
                // do nothing...
            } else {
                List<SeverIPDetailModel> commonIDCMap = cachedServerIPMap.get("common");
                if (commonIDCMap != null) {
                    for (SeverIPDetailModel severIPDetailModel : commonIDCMap) {
                        if (severIPDetailModel == null) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(severIPDetailModel.ip) && severIPDetailModel.temporary == 1) {
                            temporaryDefaultIpSet.add(severIPDetailModel.ip);
                        }
                    }
                }
            }
            if (defaultIPs != null && defaultIPs.size() > 0) {
                for (ServerIPDefaultModel severIPDetailModel : defaultIPs) {
                    if (severIPDetailModel == null) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(severIPDetailModel.ip) && severIPDetailModel.temporary == 1) {
                        temporaryDefaultIpSet.add(severIPDetailModel.ip);
                    }
                }
            }
            IPListManager.getInstance().updateTemporaryIpSet(temporaryDefaultIpSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each non-empty ip in "common" to its idcCode and always publishes the mapping, empty
     * when nothing is cached.
     */
    private void formatServerIPIDCMapInfo() {
        try {
            Map<String, String> ipIdcMapInfo = new HashMap<>();
            if (cachedServerIPMap == null || cachedServerIPMap.isEmpty()) {
                // do nothing...
            } else {
                List<SeverIPDetailModel> commonIDCMap = cachedServerIPMap.get("common");
                if (commonIDCMap != null) {
                    for (int i = 0; i < commonIDCMap.size(); i++) {
                        SeverIPDetailModel severIPDetailModel = commonIDCMap.get(i);
                        if (severIPDetailModel == null) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(severIPDetailModel.ip)) {
                            ipIdcMapInfo.put(severIPDetailModel.ip, severIPDetailModel.idcCode);
                        }
                        // The first element's idcCode becomes the recommended IDC even if its ip
                        // is empty. If the first element is null, the continue skips this step and
                        // the recommendation stays unchanged.
                        if (i == 0) {
                            // first item is recommend idc
                            IPListManager.getInstance().setRecommendIdc(severIPDetailModel.idcCode);
                        }
                    }
                }
            }
            IPListManager.getInstance().setConfigIpIdcMapInfo(ipIdcMapInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-endpoint failure counters that drive switching; each resets on success or when its
     * endpoint is switched away from.
     */
    private int ctripRequestFailCount = 0;
    private int aliYunRequestFailCount = 0;
    /**
     * Total failures since the last success, capped at 3, used as the delay multiplier.
     */
    private int requestFailCount = 0;
    /**
     * Base retry delay in milliseconds.
     */
    private int requestFailRetryIntervalTime = 5 * 1000;
    /**
     * Chooses the alternate URL for V4 requests. Only the error path changes it.
     */
    private boolean requestFailUsingV4AliYun = false;
    /**
     * Refreshed from CommunicationConfig at each fetch by getUsingV4Config.
     */
    private boolean serverIpALiYunCheck = false;
    /**
     * Holds the last computed check result for the success log only.
     */
    private boolean latestSotpFailUsingAliYun = false;
    /**
     * When the check is enabled, switch to the Aliyun endpoint only after repeated SOTP failures.
     */
    private boolean needUseAliYun() {
        // With the check off, switching is always allowed. With it on, switching needs at least 5
        // SOTP failures reported by IPPoolManager.
        boolean checkSotpFailUsingAliYun = true;
        if (serverIpALiYunCheck) {
            checkSotpFailUsingAliYun =  IPPoolManager.INSTANCE().getSotpRequestFailCount() >= 5;
            latestSotpFailUsingAliYun = checkSotpFailUsingAliYun;
        }
        return checkSotpFailUsingAliYun;
    }

    /**
     * Inner, non-static class whose public fields form the request body. It reads the static data
     * provider when constructed.
     */
    @ProguardKeep
    public class GetServerIPConfigRequest {

        public String appID;
        public String cityName;
        public String provinceName;
        public String countryName;
        public boolean isOversea;
        public boolean usingV4 = false;
        public boolean usingV4AliYun = false;

        public GetServerIPConfigRequest() {
            initRequestParams();
        }

        private void initRequestParams() {
            appID = AppInfoConfig.getAppId();

            if (serverIpDataProvider == null || serverIpDataProvider.getServerIpLocationData() == null) {
                // Thrown when setServerIpDataProvider has not been called or the provider returns
                // no location.
                throw new RuntimeException("ServerIP not init! or locationData is null!");
            }

            ServerIpLocationDataModel serverIpLocationDataModel = serverIpDataProvider.getServerIpLocationData();
            cityName = serverIpLocationDataModel.cityName;
            provinceName = serverIpLocationDataModel.provinceName;
            countryName = serverIpLocationDataModel.countryName;
            isOversea = serverIpLocationDataModel.isOversea;
            // Both flags start false; the fetch sets them after construction, so getPath must be
            // called afterwards.
            usingV4 = false;
            usingV4AliYun = false;
        }

        public String getPath() {
            if (usingV4) {
                // Example: usingV4 true with usingV4AliYun true returns the absolute alternate
                // URL; with usingV4AliYun false it returns the relative V4 path.
                return usingV4AliYun ? ALIYUNREQURL : "/23196/json/getServerIP";
            } else {
                return "/18088/getServerIPV3.json";
            }
        }
    }

    /**
     * Must be called before the first fetch, or request construction throws.
     */
    public static void setServerIpDataProvider(ServerIpDataProvider provider) {
        serverIpDataProvider = provider;
    }

    /**
     * Data provider interface of getting server ip, which provides location info.
     */
    public interface ServerIpDataProvider {
        ServerIpLocationDataModel getServerIpLocationData();
    }

    @ProguardKeep
    public static class ServerIpLocationDataModel {

        public String cityName;
        public String provinceName;
        public String countryName;
        public boolean isOversea;
    }

    /**
     * Uppercased code from the latest response that carried one; empty before any response.
     */
    public String getClientCountryCodeFromServerIP() {
        return clientCountryCode;
    }

}
