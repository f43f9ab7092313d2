/*
 * Base class the host app extends to supply user, device, locale and privacy information and a few
 * UI hooks to the foundation library. Four methods are abstract: the user and client identifiers
 * the host must provide. The rest return fixed defaults that subclasses may override: empty
 * strings for ids and tokens, false for most feature flags, true for the two recommendation
 * settings, and CN, zh-CN, CNY and METRIC for region, locale, currency and unit.
 */
package ctrip.foundation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ctrip.foundation.util.StringUtil;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseInfoProvider {

    public abstract String getUserSAuth();

    public abstract String getUserId();

    public boolean enableDynamicFont(){
        return false;
    }

    public boolean isMCDPackage(){
        return false;
    }

    public boolean getPrivacyRestrictedMode() {
        return false;
    }

    public float getFrameworkFontFactor(){
        // 1.0 means framework fonts are not scaled.
        return 1.0f;
    }

    public boolean isAutoTestPackage(){
        // Delegates to the package check rather than returning a constant.
        return ctrip.android.basebusiness.env.Package.isAutomationPackageOld();
    }

    public boolean hasH5Permission(String url){
        // H5 permission is granted only to URLs that StringUtil.isCtripURL accepts.
        return StringUtil.isCtripURL(url);
    }

    public String getDUID(){
        return "";
    }

    public abstract String getUserAuth();

    public abstract String getClientID();

    public String getGroup() {
        return "ctrip";
    }

    public String getFcmPushToken(){
        return "";
    }

    public String getCurrency() {
        return "CNY";
    }

    public String getDeviceId(){
        return "";
    }
    
    public String getAbiType(){
        return "";
    }

    public String getPushToken(){
        return "";
    }

    public String getUserAgentTag() {
        return "_Ctrip";
    }

    public String getLanguage() {
        return "01";
    }

    public String getLocale() {
        return "zh-CN";
    }
    
    public String getUDL() {
        return "";
    }

    public String getRegion() {
        return "CN";
    }

    public String getUnit() {
        return "METRIC";
    }

    /**
     * 当前是否是自动化回放
     */
    public boolean isReplay(){
        return false;
    }

    /**
     * 当前是否是自动化收集rum数据
     */
    public boolean replayCollecting(){
        return false;
    }

    /**
     * 当前是否是自动化回放期间的mock请求
     * @param targetUrl 请求目标url
     * @param replayId 当前回放id
     */
    public String getReplayMockId(String targetUrl, String replayId){
        // Returns an empty string for every URL and replay id unless overridden.
        return "";
    }

    /**
     * 获取用户VIP等级
     */
    public String getUserVipGrade() {
        return "";
    }

    public boolean getVoiceOverEnabled() {
        return false;
    }

    public JSONObject getMobileConfigModelByCategory(String category) {
        // Null means no config for any category unless a subclass supplies one.
        return null;
    }

    public boolean getPersonRecommendConfig(){
        return true;
    }

    public boolean getPersonADSRecommendConfig() {
        return true;
    }

    public boolean isOverSeaApp(){
        return false;
    }

    /**
     * No-op by default; the callback is never invoked.
     */
    public void showPrivacyDialog(Activity activity, FoundationLibConfig.PrivacyDialogCallback callback) {
    }

    public void showPrivacyDialog(FoundationLibConfig.PrivacyDialogCallback callback) {
    }

    public boolean showOneShareThirdAppDialog(Context context, String prefix, String scheme, String title,
                                              FoundationLibConfig.DialogCallback dialogCallback) {
        // Returns false without showing anything.
        return false;
    }

    public void openThirdApp(Context context, Intent intent, Map<String, String> extraContent,
                             FoundationLibConfig.DialogCallback dialogCallback) {
        // The default shows no dialog and does not start the intent; it reports a positive click
        // directly, so the caller proceeds as if the user confirmed. A null callback makes this a
        // no-op.
        if (null != dialogCallback) {
            dialogCallback.onPositiveClick();
        }
    }

    public  boolean getAgingAccessibleMode() { return false; }

    public boolean isFoldDevice(){
        return false;
    }

    public boolean enableEAACompile(){
        return false;
    }

    public boolean enableFoldActivity(){
        // FoundationContextHolder reads this to decide whether getCurrentActivity prefers a
        // focused window.
        return false;
    }
}
