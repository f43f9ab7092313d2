/*
 * Answers web-container feature switches and URL list checks from remote config, fetching the
 * model by category on each call and reading its JSON, so a config update is seen by the next call
 * and no state or call order is involved. Every accessor falls back to a fixed default when the
 * model, its JSON or the key is absent. URL lists are matched in three ways: plain substring
 * containment (urlIsIn and its copies), host or subdomain matching with an optional path prefix
 * (urlMatchesEntry, isFriendlyHost), and exact host equality (isPermissionWhiteList).
 */
package ctrip.android.view.h5v2.config;

import android.net.Uri;
import android.text.TextUtils;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.util.StringUtil;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  web模块mobile config 接口配置类。
 *
 */
public class H5MobileConfig {

    /**
     * True when any "sdcardWhiteList" entry in the HybridWebviewConfig category matches the URL
     * under urlMatchesEntry's host and path rules; an empty URL, a missing model or JSON, or an
     * absent or empty list gives false.
     */
    public static boolean isSDCardWhiteList(String url){
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("HybridWebviewConfig");
        // 简单的url域名白名单的过滤 sdcard whitelist
        if (configModel != null&&StringUtil.isNotEmpty(url)) {
            JSONObject jsonObject = configModel.configJSON();
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("sdcardWhiteList");
                if (jsonArray!=null&&jsonArray.length()>0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // The try sits inside the loop, so an exception for one entry is
                            // printed and the scan moves on to the next entry instead of ending
                            // the check.
                            if (urlMatchesEntry(url, jsonArray.optString(i))) {
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean urlMatchesEntry(String url, String entry) {
        if (StringUtil.isEmpty(entry)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (StringUtil.isEmpty(host)) {
            return false;
        }
        String target = entry;
        int schemeEnd = target.indexOf("://");
        if (schemeEnd >= 0) {
            target = target.substring(schemeEnd + 3);
        }
        int slash = target.indexOf('/');
        // Hosts are compared in lower case on both sides, while the path prefix keeps its case and
        // is compared case-sensitively against the URL path.
        String entryHost = (slash >= 0 ? target.substring(0, slash) : target).toLowerCase();
        String entryPath = slash >= 0 ? target.substring(slash) : "";
        if (StringUtil.isEmpty(entryHost)) {
            return false;
        }
        host = host.toLowerCase();
        // A leading dot means any subdomain but not the bare domain: ".example.com" matches
        // "m.example.com" but not "example.com". Without the dot the entry matches the exact host
        // or a subdomain, and the "." joined before the suffix stops "badexample.com" from
        // matching "example.com".
        boolean hostMatches = entryHost.startsWith(".")
                ? host.endsWith(entryHost)
                : (host.equals(entryHost) || host.endsWith("." + entryHost));
        if (!hostMatches) {
            return false;
        }
        // An entry with no path part accepts every path on a matching host.
        if (entryPath.isEmpty()) {
            return true;
        }
        String path = uri.getPath();
        return path != null && path.startsWith(entryPath);
    }

    /**
     * Unlike the sdcard list, a "permissionWhiteList" entry must equal the URL host exactly,
     * including case, so subdomains, schemes and paths in an entry never match.
     */
    public static boolean isPermissionWhiteList(String url){
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("HybridWebviewConfig");
        if (configModel != null) {
            JSONObject jsonObject = configModel.configJSON();
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("permissionWhiteList");
                if (jsonArray!=null&&jsonArray.length()>0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // The URL is parsed afresh for each entry; when java.net.URL rejects
                            // it, the exception is printed for every entry and the method ends
                            // with false.
                            if (new URL(url).getHost().equals(jsonArray.optString(i))) {
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Defaults to true both when the key is absent and when the Hybrid_Load_Opt model or JSON is
     * missing, so the wrap stays on unless config sets "OpenPDFWrap" to false.
     */
    public static boolean isOpenPDFWrap() {
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("Hybrid_Load_Opt");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean("OpenPDFWrap",true);
            }
        }
        return true;
    }



    /**
     * Inverted list: a URL containing any "whiteList" entry returns false, and every other case,
     * including missing config, returns true.
     */
    public static boolean isThirdPartyShowLoading(String url){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("ThirdPartyWebLoadingConfig");
        if (model != null) {
            JSONObject jsonObject = model.configJSON();
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("whiteList");
                if (jsonArray != null&&jsonArray.length()>0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (url.contains(jsonArray.optString(i)) || url.equals(jsonArray.optString(i))) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;

    }

    /**
     * Falls back to 3.0 when the model, JSON or key is absent; the unit is set by the caller.
     */
    public static double getThirdPartydelayTime(){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("ThirdPartyWebLoadingConfig");
        if (model != null) {
            JSONObject jsonObject = model.configJSON();
            if (jsonObject != null) {
                return jsonObject.optDouble("delayTime", 3.0);
            }
        }
        return 3.0;

    }


    /**
     * 桥升级首控开关
     */
    public static boolean isCheckBridgeNewVersion() {
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("Hybrid_Load_Opt");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                // optBoolean without a fallback gives false for an absent key, the same as the
                // outer default.
                return jsonObject.optBoolean("AndroidEnable");
            }
        }
        return false;
    }


    /**
     * The config key is "CloseLocalFileMap", which differs from the method name.
     */
    public static boolean isCloseLocalFileConfigMap() {
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("Hybrid_Load_Opt");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean("CloseLocalFileMap",false);
            }
        }
        return false;
    }

    public static boolean disableDevHostReplace(){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean("disableDevHostReplace",false);
            }
        }
        return false;
    }

    /**
     * May return null when the model, JSON or the "devHostReplaceConfig" object is absent, so
     * callers must check before reading fields.
     */
    public static JSONObject getDevHostReplaceConfig(){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optJSONObject("devHostReplaceConfig");
            }
        }
        return null;
    }

    /**
     * Reads the "forceUpgrade" key, not a key named after the method.
     */
    public static boolean isOpenV2(){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean("forceUpgrade",false);
            }
        }
        return false;
    }

    /**
     * optInt yields 0 for an absent key, matching the outer fallback, so callers see 0 whenever
     * nothing is configured.
     */
    public static int getDefaultTimeout(){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optInt("defaultTimeout");
            }
        }
        return 0;
    }

    public static boolean disableLoadTimeoutAction(){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean("disableLoadTimeoutAction",false);
            }
        }
        return false;
    }

    /**
     * True when the URL contains any "loadTimeoutBlackList" entry, using urlIsIn's substring rule.
     */
    public static boolean disableLoadTimeout(String url) {
        return urlIsIn(url, "loadTimeoutBlackList");
    }

    public static boolean disableNavActionTimerListener(){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean("disableNavActionTimerListener",false);
            }
        }
        return false;
    }

    /**
     * Two gates must both pass: the "fallbackProxyReqEnable" flag must be true and the URL must
     * contain an entry of "fallbackProxyReqWhiteHostList"; enableProxy checks the same list
     * without the flag.
     */
    public static boolean enableProxyReq(String url) {
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        boolean enablePloxyReq = false;
        boolean useProxyReq=false;
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject==null){
                return useProxyReq;
            }
             // With the flag off, the host list is never read and the method returns false.
             enablePloxyReq=jsonObject.optBoolean("fallbackProxyReqEnable",false);
             if(!enablePloxyReq){
                 return useProxyReq;
             }
             JSONArray whiteList=jsonObject.optJSONArray("fallbackProxyReqWhiteHostList");
             if(whiteList!=null&&whiteList.length()>0){
                 for(int i=0;i<whiteList.length();i++){
                     String whiteHost = whiteList.optString(i);
                     // Entries are treated as substrings, so a host entry can match anywhere in
                     // the URL, including its path or query.
                     if (url.contains(whiteHost)) {
                         useProxyReq=true;
                         return useProxyReq;
                     }
                 }
             }

        }
        return useProxyReq;
    }

    /**
     * Defaults to 5 when the model, JSON or key is absent.
     */
    public static int getDefaultProxyTimeout(){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optInt("fallbackProxyReqTimerTime", 5);
            }
        }
        return 5;
    }

    /**
     *
     * SSR 切块正则
     */
    public static String getSSRReg(){
        // The default pattern has two groups that capture all text before and after an HTML
        // comment marker made of "SSR_T", 13 digits, "_R" and 4 digits; because the first group is
        // greedy, the split falls at the last such marker.
        String defaultRegStr="([\\s\\S]*)<!--SSR_T[0-9]{13}_R[0-9]{4}-->([\\s\\S]*)";
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                // The default is used only when the key is absent; a configured value replaces the
                // whole pattern.
                return jsonObject.optString("SSRReg",defaultRegStr);
            }
        }
        return defaultRegStr;
    }

    /**
     * Defaults to true, so restore stays disabled unless config sets "disableRestore" to false.
     */
    public static boolean disableRestore(){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean("disableRestore",true);
            }
        }
        return true;
    }

    /**
     * 是否支持预加载请求会回来 Set-Cookie
     */
    public static boolean enablePreloadSetCookie(){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean("enablePreloadSetCookie",true);
            }
        }
        return true;
    }

    /**
     * 是否支持预加载器 cache Header
     */
    public static boolean enablePreloadCacheHeader() {
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean("enablePreloadCacheHeader",true);
            }
        }
        return true;
    }

    /**
     * Returns 5000 when the model, JSON or "timeoutMillis" key is absent.
     */
    public static int getH5TimeoutMillis() {

        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optInt("timeoutMillis",5000);
            }
        }
        return 5000;
    }

    public static boolean disablePreDownload() {
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean("disablePreDownload",false);
            }
        }
        return false;
    }

    /**
     * Same substring scan of "fallbackProxyReqWhiteHostList" as enableProxyReq, but it ignores
     * "fallbackProxyReqEnable", so the two can disagree when the flag is off.
     */
    public static boolean enableProxy(String url) {
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        boolean useProxyReq=false;
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject==null){
                return useProxyReq;
            }
            JSONArray whiteList=jsonObject.optJSONArray("fallbackProxyReqWhiteHostList");
            if(whiteList!=null&&whiteList.length()>0){
                for(int i=0;i<whiteList.length();i++){
                    String whiteHost = whiteList.optString(i);
                    if (url.contains(whiteHost)) {
                        useProxyReq=true;
                        return useProxyReq;
                    }
                }
            }

        }
        return useProxyReq;
    }

    /**
     * True when the URL contains any "disablePreDownloadBlackList" entry; this is separate from
     * the global disablePreDownload switch.
     */
    public static boolean InDisablePreDownloadBlackList(String url){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject==null){
                return false;
            }
            JSONArray blackList=jsonObject.optJSONArray("disablePreDownloadBlackList");
            if(blackList!=null&&blackList.length()>0){
                for(int i=0;i<blackList.length();i++){
                    String blackHost = blackList.optString(i);
                    if (url.contains(blackHost)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }



    /**
     * The show and no-show lists are checked independently, so a URL can be in both and the caller
     * decides which wins.
     */
    public static boolean shouldShowLoading(String url) {
        return urlIsIn(url, "showLoadingWhiteList");
    }

    public static boolean shouldNotLoading(String url) {
        return urlIsIn(url, "showLoadingBlackList");
    }

    public static boolean disableTimeoutSnapshotWhiteScreenCheck(){
        return isFunctionEnable("disableTimeoutSnapshotWhiteScreenCheck",false);
    }

    /**
     * Unlike the white-screen check switch above, this one defaults to true when nothing is
     * configured.
     */
    public static boolean disableTimeoutSnapshotUpload(){
        return isFunctionEnable("disableTimeoutSnapshotUpload",true);
    }

    /**
     * Shared reader for a WebContainerConfig boolean: the caller's default is used both when the
     * key is absent and when the model or JSON is missing.
     */
    public static boolean isFunctionEnable(String configName,boolean defaultValue){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null) {
            JSONObject jsonObject = model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean(configName,defaultValue);
            }
        }
        return defaultValue;
    }

    /**
     * Shared substring check for a named WebContainerConfig array: true at the first entry
     * contained in the URL, false when the model is missing, the JSON is missing or the list is
     * absent or empty.
     */
    private static boolean urlIsIn(String url, String listName) {
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject==null){
                return false;
            }
            JSONArray whiteList=jsonObject.optJSONArray(listName);
            if(whiteList!=null&&whiteList.length()>0){
                for(int i=0;i<whiteList.length();i++){
                    String whiteHost = whiteList.optString(i);
                    if (url.contains(whiteHost)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same substring logic as urlIsIn, fixed to the "blackList" key; the two methods below repeat
     * it for "restartWhiteList" and "whiteList".
     */
    public static boolean isInWebV2BlackList(String url) {
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject==null){
                return false;
            }
            JSONArray whiteList=jsonObject.optJSONArray("blackList");
            if(whiteList!=null&&whiteList.length()>0){
                for(int i=0;i<whiteList.length();i++){
                    String whiteHost = whiteList.optString(i);
                    if (url.contains(whiteHost)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isInWebV2RestartWhiteList(String url) {
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject==null){
                return false;
            }
            JSONArray whiteList=jsonObject.optJSONArray("restartWhiteList");
            if(whiteList!=null&&whiteList.length()>0){
                for(int i=0;i<whiteList.length();i++){
                    String whiteHost = whiteList.optString(i);
                    if (url.contains(whiteHost)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isInWebV2WhiteList(String url){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject==null){
                return false;
            }
            JSONArray whiteList=jsonObject.optJSONArray("whiteList");
            if(whiteList!=null&&whiteList.length()>0){
                for(int i=0;i<whiteList.length();i++){
                    String whiteHost = whiteList.optString(i);
                    if (url.contains(whiteHost)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean userNewLifecycle(){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean("userNewLifecycle",false);
            }
        }
        return false;
    }

    /**
     * A null or empty URL returns false before any config is read.
     */
    public static boolean simulateTouchWhenBack(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject==null){
                return false;
            }
            JSONArray whiteList=jsonObject.optJSONArray("simulateTouchWhiteList");
            if(whiteList!=null&&whiteList.length()>0){
                for(int i=0;i<whiteList.length();i++){
                    String whiteHost = whiteList.optString(i);
                    if (url.contains(whiteHost)) {
                        return true;
                    }
                }
            }
        }
        return false;

    }

    public static boolean enableHttpSchemeInjectUBT(){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean("enableHttpSchemeInjectUBT",false);
            }
        }
        return false;
    }

    public static boolean openResourceProxyForH5PreLoad(){
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("WebContainerConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean("openResourceProxy",false);
            }
        }
        return false;
    }



    /**
     * True when the URL host matches a "friendlyWhiteList" entry in the HybridUAConfig category,
     * using the same dot-prefix and subdomain rules as urlMatchesEntry but with no path part.
     */
    public static boolean isFriendlyHost(String url){
        // Everything from the first "?" on is cut, so query text can neither supply nor alter the
        // host.
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        url = url.replaceAll("[^@.:\\-\\/(a-zA-Z0-9)]", "/").toLowerCase();
        String host = Uri.parse(url).getHost();
        if(StringUtil.isEmpty(host)){
            return false;
        }

        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("HybridUAConfig");
        if (configModel != null) {
            JSONObject jsonObject = configModel.configJSON();
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("friendlyWhiteList");
                if (jsonArray!=null&&jsonArray.length()>0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String entry = jsonArray.optString(i);
                        // Entries are not lowercased here while the host is, so an entry must be
                        // written in lower case to match.
                        if (entry.startsWith(".") ? host.endsWith(entry) : (host.equals(entry) || host.endsWith("." + entry))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Defaults to true when the model, JSON or "disableMarketAdUrl" key is absent.
     */
    public static boolean disableMarketAdUrl(){
        return  isFunctionEnable("disableMarketAdUrl",true);
    }


}
