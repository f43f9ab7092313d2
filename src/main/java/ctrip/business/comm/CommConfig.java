/*
 * Keeps one process-wide SOTP configuration in an eagerly created singleton. The app plugs in
 * providers for test settings, client ids, server-code reactions, switches and toasts, and reads
 * back fixed timeouts and flags. Provider fields stay null until their setters run, while the
 * cache handler and the on-load handler are created once along with the instance. Outside
 * production, the test server address and port come first from the debug IP in CTKVStorage and
 * otherwise from the test config.
 */
package ctrip.business.comm;

import android.text.TextUtils;

import ctrip.android.basebusiness.env.Env;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.cache.CacheHandler;
import ctrip.business.cache.CachePolicy;
import ctrip.foundation.storage.CTKVStorage;

/**
 * Settings and pluggable parts of the SOTP stack: timeouts, the test server (debug environment
 * screen: CTKVStorage "SystemParams" androidPhoneEnvIP/androidPhoneEnvPort, or the test config's
 * special IP/port), client-id provider, cache, request joining, and the app's reactions to server
 * codes.
 */
public class CommConfig {
    /**
     * Created when the class loads, so every getInstance call returns this same object.
     */
    private static final CommConfig instance = new CommConfig();
    /** log each heartbeat ping and pong */
    public static boolean connectionPingPongLog = false;

    /**
     * Null until setSotpTestConfig runs; until then the test lookups fall back to a null IP and
     * port 0.
     */
    private DefaultSOTPTestConfig sotpTestConfig;
    private SOTPClientIDProvider clientIDProvider;
    private ServerCodeActionPolicy serverCodeActionPolicy;
    private SOTPSwitchProvider sotpSwitchProvider;
    private SOTPUIProvider sotpUIProvider;
    /**
     * Built with a default CachePolicy and final, so every caller shares this one handler.
     */
    private final CacheHandler cacheHandler = new CacheHandler(new CachePolicy());
    private final SOTPOnLoadHandler onLoadHandler = new SOTPOnLoadHandler();
    private boolean heatBeatEnable = true;
    /**
     * Defaults to 30000 ms and changes only together with the enable flag, through setHeatBeat.
     */
    private long heatBeatInterval = 30 * 1000;

    /** test environment settings; the app overrides what it needs */
    public static class DefaultSOTPTestConfig {
        public String getSubEnv() {
            return "";
        }

        /** IP that requests of the business code go to in the test environment, null for the default */
        public String getSpecialIP(String businessCode) {
            return null;
        }

        /**
         * Returns 0 unless a subclass overrides it, matching the null IP of getSpecialIP.
         */
        public int getSpecialPort(String businessCode) {
            return 0;
        }
    }

    public interface SOTPClientIDProvider {
        void saveClientID(String clientID);

        boolean isCurrentNewClientID();

        String getClientIDCreateByClient();
    }

    /** the app's reactions to gateway codes */
    public interface ServerCodeActionPolicy {
        void antiBot(int code, String info);

        void authFailed(String code);

        void forceUpdate(String message);

        void limit();
    }

    public interface SOTPSwitchProvider {
        boolean resetConnectionWhenTimeOut();

        boolean useHeadV6();
    }

    public interface SOTPUIProvider {
        void showCommonToast(String message);
    }

    public static CommConfig getInstance() {
        return instance;
    }

    public void setSotpTestConfig(DefaultSOTPTestConfig config) {
        this.sotpTestConfig = config;
    }

    public DefaultSOTPTestConfig getSotpTestConfig() {
        return sotpTestConfig;
    }

    /** outside production: the debug screen's server IP, else the test config's; null otherwise */
    public String getTestServerIP(String businessCode) {
        // Production never resolves a test server IP.
        if (Env.isProductEnv()) return null;
        String ip = CTKVStorage.getInstance().getString("SystemParams", "androidPhoneEnvIP", "");
        // A non-empty debug IP takes precedence over the test config for every business code.
        if (!TextUtils.isEmpty(ip)) return ip;
        return sotpTestConfig == null ? null : sotpTestConfig.getSpecialIP(businessCode);
    }

    public int getTestServerPort(String businessCode) {
        if (Env.isProductEnv()) return 0;
        // Checks the stored IP, not the port: the stored port is used only when an IP is stored,
        // so an IP with no stored port gives 0. With no IP stored, the test config's port applies.
        String ip = CTKVStorage.getInstance().getString("SystemParams", "androidPhoneEnvIP", "");
        if (!TextUtils.isEmpty(ip)) return CTKVStorage.getInstance().getInt("SystemParams", "androidPhoneEnvPort", 0);
        return sotpTestConfig == null ? 0 : sotpTestConfig.getSpecialPort(businessCode);
    }

    public SOTPClientIDProvider getClientIDProvider() {
        return clientIDProvider;
    }

    public void setClientIDProvider(SOTPClientIDProvider provider) {
        this.clientIDProvider = provider;
    }

    public ServerCodeActionPolicy getServerCodeActionPolicy() {
        return serverCodeActionPolicy;
    }

    public void setServerCodeActionPolicy(ServerCodeActionPolicy policy) {
        this.serverCodeActionPolicy = policy;
    }

    public SOTPSwitchProvider getSOTPSwitchProvider() {
        return sotpSwitchProvider;
    }

    public void setSOTPSwitchProvider(SOTPSwitchProvider provider) {
        this.sotpSwitchProvider = provider;
    }

    public SOTPUIProvider getSOTPUIProvider() {
        return sotpUIProvider;
    }

    public void setSOTPUIProvider(SOTPUIProvider provider) {
        this.sotpUIProvider = provider;
    }

    public CacheHandler getCacheHandler() {
        return cacheHandler;
    }

    public SOTPOnLoadHandler getOnLoadHandler() {
        return onLoadHandler;
    }

    public boolean isHeatBeatEnable() {
        return heatBeatEnable;
    }

    public long getHeatBeatInterval() {
        return heatBeatInterval;
    }

    public void setHeatBeat(boolean enable, long intervalMillis) {
        // Both values replace the current ones; the interval is kept as given, in milliseconds.
        heatBeatEnable = enable;
        heatBeatInterval = intervalMillis;
    }

    /** UTF-8 unless the request asks for the legacy GBK body */
    public static String getCharsetByRequestEntity(BusinessRequestEntity entity) {
        // A null entity counts as UTF-8; GBK is chosen only when the entity is neither UTF-8 nor
        // JSON encoded.
        return entity == null || entity.isUTF8Encoded() || entity.isJsonFormatEncode() ? "UTF-8" : "GBK";
    }

    /**
     * Fixed return values: this switch and the next two are constants rather than values read from
     * storage.
     */
    public static boolean getSotpQueueV3Enable() {
        return true;
    }

    public static boolean openTemporaryIPHeartBeat() {
        return true;
    }

    public static boolean isDisableUsingMobileData() {
        return true;
    }

    public static boolean isUserSetDisableUsingMobileData() {
        // The user's choice from the SOTPSetting store, or false when it was never set.
        return CTKVStorage.getInstance().getBoolean("SOTPSetting", "disableMobileData", false);
    }

    public static int getConnectTimeOut() {
        // The connect timeout is 10 s and the read timeout below is 15 s, both returned in
        // milliseconds.
        return 10 * 1000;
    }

    public static int getReadTimeoutInterval() {
        return 15 * 1000;
    }

    public static boolean antibotV2Enable() {
        return false;
    }
}
