/*
 * Holds the immutable settings of the push SDK, built through a fluent Builder whose constructor
 * fills in defaults. build passes the Builder to the private constructor, which rejects a missing
 * context or client id and copies every field. getPushIp and getPushPort turn the chosen
 * environment and app id into the server address that the connection code needs.
 */
package ctrip.android.pushsdk;

import android.content.Context;

public class PushSDKConfig {
    private static final String FAT_HOST = "10.2.62.35";
    private static final String PRO_HOST = "push.example";
    private static final int PRO_PROT = 80;
    private static final String PRO_TRIP_HOST = "push-global.example";
    private static final int TEST_PORT = 8080;
    private static final String UAT_HOST = "10.5.119.117";
    public final boolean hwEnable;
    public final Context context;
    public final boolean meizuEnable;
    public final boolean oppoEnable;
    public final boolean vivoEnable;
    public final boolean xmEnable;
    final String appId;
    final String channelName;
    final String clientId;
    final boolean disableCtrip;
    final boolean isDebugable;
    final PushEnv pushEnv;

    public enum PushEnv {
        FAT,
        UAT,
        PRO
    }

    /**
     * Validation runs before any field is copied, so a failed build leaves no half-filled config
     * behind.
     */
    private PushSDKConfig(Builder builder) {
        if (builder.context == null) {
            throw new NullPointerException("context is null");
        }
        // An empty client id is rejected the same way as a null one, and both throw
        // NullPointerException rather than IllegalArgumentException.
        if (builder.clientId == null || builder.clientId.length() == 0) {
            throw new NullPointerException("clientid is null");
        }
        this.pushEnv = builder.pushEnv;
        this.isDebugable = builder.isDebugable;
        this.context = builder.context;
        this.clientId = builder.clientId;
        this.appId = builder.appId;
        this.hwEnable = builder.hwEnable;
        this.meizuEnable = builder.meizuEnable;
        this.vivoEnable = builder.vivoEnable;
        this.oppoEnable = builder.oppoEnable;
        this.xmEnable = builder.xmEnable;
        this.disableCtrip = builder.disableCtrip;
        this.channelName = builder.channelName;
    }

    /**
     * The checks run in a fixed order: the environment is tested first, and appId matters only
     * when it is neither FAT nor UAT. Example: PRO with appId "1002" gives the global host, while
     * PRO with the default appId "1" gives the regular host. A pushEnv set to null fails both
     * environment checks and falls through to the appId test.
     */
    public String getPushIp() {
        if (this.pushEnv == PushEnv.FAT) {
            return "10.2.62.35";
        }
        if (this.pushEnv == PushEnv.UAT) {
            return "10.5.119.117";
        }
        if ("1002".equals(this.appId)) {
            return "push-global.example";
        }
        return "push.example";
    }

    /**
     * Only PRO maps to port 80. FAT, UAT and a null pushEnv all get 8080. Example: a builder left
     * at its defaults gives PRO, so port 80.
     */
    public int getPushPort() {
        if (this.pushEnv == PushEnv.PRO) {
            return 80;
        }
        return 8080;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String appId;
        private String channelName;
        private String clientId;
        private Context context;
        private boolean disableCtrip;
        private boolean hwEnable;
        private boolean isDebugable;
        private boolean meizuEnable;
        private boolean oppoEnable;
        private PushEnv pushEnv;
        private boolean vivoEnable;
        private boolean xmEnable;

        /**
         * A Builder used as is targets PRO with debugging off, all five vendor flags enabled, the
         * Ctrip-disable flag off, appId "1" and a default channel name. Context and clientId stay
         * null, so build fails unless both are set.
         */
        private Builder() {
            this.pushEnv = PushEnv.PRO;
            this.isDebugable = false;
            this.xmEnable = true;
            this.hwEnable = true;
            this.vivoEnable = true;
            this.oppoEnable = true;
            this.meizuEnable = true;
            this.disableCtrip = false;
            this.appId = "1";
            this.channelName = "预订及服务消息";
        }

        public Builder setPushEnv(PushEnv pushEnv) {
            this.pushEnv = pushEnv;
            return this;
        }

        public Builder setDebugable(boolean isDebugable) {
            this.isDebugable = isDebugable;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setXMEnable(boolean enable) {
            this.xmEnable = enable;
            return this;
        }

        public Builder setHWEnable(boolean enable) {
            this.hwEnable = enable;
            return this;
        }

        public Builder setVIVOEnable(boolean enable) {
            this.vivoEnable = enable;
            return this;
        }

        public Builder setOPPOEnable(boolean enable) {
            this.oppoEnable = enable;
            return this;
        }

        public Builder setMEIZUEnable(boolean enable) {
            this.meizuEnable = enable;
            return this;
        }

        public Builder setDisableCtripForCondition(boolean disableCtripForCondition) {
            this.disableCtrip = disableCtripForCondition;
            return this;
        }

        public Builder setChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        /**
         * Each call creates a new config from the Builder's current values, so one Builder can
         * build several configs as it is changed.
         */
        public PushSDKConfig build() {
            return new PushSDKConfig(this);
        }
    }
}
