/*
 * Immutable push settings built through Builder, which resolve the TCP host, port, websocket host,
 * domain and resource string for the chosen environment. Builder defaults to PRO, appId 99999999
 * and debug off, and build validates context and clientId. In FAT and UAT, a host and port saved
 * in the trip_server_push preferences override the defaults, so a test device can point at another
 * server without a rebuild.
 */
package ctrip.android.serverpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PushServerConfig {

    private static final String PLATFORM = "ANDROID";
    private static final String PRO_HOST = "push.prod.example";
    private static final String PRO_HOST_WEB = "wspush.prod.example";
    private static final String PRO_TRIP_HOST = "push.intl.example";
    private static final String PRO_TRIP_HOST_WEB = "TODO:";
    private static final String UAT_HOST = "push.uat.example";
    private static final String UAT_HOST_WEB = "wspush.uat.example";
    private static final String FAT_HOST = "push.fat.example";
    private static final String FAT_HOST_WEB = "wspush.fat.example";
    private static final int PORT = 8080;

    private static final String FAT_DOMAIN = "push.fat.example";
    private static final String UAT_DOMAIN = "push.uat.example";
    private static final String PRO_DOMAIN = "push.prod.example";

    final PushEnv pushEnv;
    final boolean isDebugable;
    final Context context;
    final String clientId; //必传
    final String appId; //选传 默认99999999
    final String host; //选传 默认null


    /**
     * Context and a non-empty clientId are required, each failing with NullPointerException. appId
     * and host are copied as given, so setAppId(null) leaves appId null.
     */
    private PushServerConfig(Builder builder) {
        if (builder.context == null) {
            throw new NullPointerException("context is null");
        }

        if (builder.clientId == null || builder.clientId.isEmpty()) {
            throw new NullPointerException("clientid is null");
        }

        pushEnv = builder.pushEnv;
        isDebugable = builder.isDebugable;
        context = builder.context;
        clientId = builder.clientId;
        appId = builder.appId;
        host = builder.host;
    }

    /**
     * Joins platform, appId, the app's version name and the library version; for example, appId
     * 99999999 with version 8.1 gives ANDROID-99999999-8.1_1.2.0.
     */
    public String getResource(){
        return PLATFORM + "-" + appId + "-" + appVersionName() + "_" + RESOURCE_VERSION;
    }

    /**
     * In FAT and UAT the order is a saved test IP, then the builder host, then the built-in host.
     * An empty string counts as unset at each step.
     */
    public String getHost(){
        if(pushEnv == PushEnv.FAT) {
            String testip = getTestIP();
            if(testip != null && testip.length() > 0){
                return testip;
            }

            if(host != null && host.length() > 0){
                return host;
            }

            return FAT_HOST;
        }

        if(pushEnv == PushEnv.UAT) {
            String testip = getTestIP();
            if(testip != null && testip.length() > 0){
                return testip;
            }

            if(host != null && host.length() > 0){
                return host;
            }
            return UAT_HOST;
        }

        // PRO never consults the saved test IP. A builder host wins; otherwise appId 37 selects
        // the international host and any other appId the default production host.
        if(host != null && host.length() > 0){
            return host;
        }

        if("37".equals(appId)){
            return PRO_TRIP_HOST;
        }else{
            return PRO_HOST;
        }
    }

    /**
     * Unlike getHost, this ignores both the builder host and saved test values.
     */
    public String getWebsocketHost(){
        if(pushEnv == PushEnv.FAT) {
            return FAT_HOST_WEB;
        }

        if(pushEnv == PushEnv.UAT) {
            return UAT_HOST_WEB;
        }

        return PRO_HOST_WEB;
    }

    /**
     * Only FAT and UAT read the saved port. A stored value of 0 or below, including the default 0
     * when nothing is saved, falls back to 8080.
     */
    public int getPort(){
        if(pushEnv != PushEnv.PRO) {
            int testport = getTestPort();
            if(testport > 0){
                return testport;
            }
        }

        return PORT;
    }

    public String getDomain(){
        if(pushEnv == PushEnv.FAT) {
            return FAT_DOMAIN;
        }
        if(pushEnv == PushEnv.UAT) {
            return UAT_DOMAIN;
        }
        return PRO_DOMAIN;

    }

    private String getTestIP(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("trip_server_push", Context.MODE_PRIVATE);
        // Returns an empty string when nothing is saved, which getHost treats like an unset value.
        return sharedPreferences.getString("server_push_ip", "");
    }

    private int getTestPort(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("trip_server_push", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("server_push_port", 0);
    }


    private static final String RESOURCE_VERSION = "1.2.0";

    /**
     * Falls back to 1.0 only when the package lookup throws. The exception is printed and not
     * rethrown.
     */
    private String appVersionName(){
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "1.0";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    public static Builder builder() {
        return new Builder();
    }



    public enum PushEnv {
        FAT, UAT, PRO;
    }

    public static final class Builder {
        /**
         * Defaults used when a setter is not called: production environment, debug off, appId
         * 99999999 and no host override.
         */
        private PushEnv pushEnv = PushEnv.PRO;
        private boolean isDebugable = false;
        private Context context;
        private String clientId;
        private String appId = "99999999";
        private String host;

        private Builder() {
        }

        public PushServerConfig build() {
            return new PushServerConfig(this);
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDebugable(boolean debugable) {
            isDebugable = debugable;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setPushEnv(PushEnv pushEnv) {
            this.pushEnv = pushEnv;
            return this;
        }
    }
}
