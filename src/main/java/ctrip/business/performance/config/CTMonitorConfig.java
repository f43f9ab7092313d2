/*
 * Gathers the per-feature monitor configs and an environment callback into one object built by
 * Builder.build(). build() requires the callback, fills a missing boot time with the current
 * wall-clock time and a missing common config with a default, then the private constructor copies
 * every builder field. The constructor also writes the boot time into the static
 * CTMonitorContext.appBootTime, so each config built overwrites that global value. Feature configs
 * other than the common one stay null when not set, so their getters can return null.
 */
package ctrip.business.performance.config;

import ctrip.business.performance.CTMonitorContext;

import java.util.Map;

public class CTMonitorConfig {
    private final CTMonitorBlockConfig mBlockConfig;

    private final CTMonitorHitchConfig mHitchConfig;

    private final EnvCallback mEnvCallback;

    private final CTMonitorMemoryConfig mMemoryConfig;

    private final CTMonitorMemoryConfigV2 mMemoryConfigV2;

    private final CTMonitorQuickClickConfig mQuickClickConfig;

    private final CTMonitorOpenUrlConfig mOpenUrlConfig;

    private final CTMonitorBackEventConfig mBackEventConfig;

    private final CTMonitorCommonConfig mCommonConfig;

    private final CTMonitorClickBlockConfig mClickBlockConfig;

    private CTMonitorConfig(Builder builder) {
        this.mBlockConfig = builder.mBlockConfig;
        this.mHitchConfig = builder.mHitchConfig;
        this.mEnvCallback = builder.mEnvCallback;
        this.mMemoryConfig = builder.mMemoryConfig;
        this.mMemoryConfigV2 = builder.mMemoryConfigV2;
        this.mQuickClickConfig = builder.mQuickClickConfig;
        this.mOpenUrlConfig = builder.mOpenUrlConfig;
        this.mBackEventConfig = builder.mBackEventConfig;
        this.mCommonConfig = builder.mCommonConfig;
        this.mClickBlockConfig = builder.mClickBlockConfig;
        // The static field is overwritten on every construction. By this point build() has already
        // replaced any boot time of 0 or below with System.currentTimeMillis().
        CTMonitorContext.appBootTime = builder.mAppBootTime;
    }

    /**
     * Calls the callback on every call, so the map comes from the callback at that moment rather
     * than being captured at build time. build() guarantees the callback is not null.
     */
    public Map<String, Object> getExtMap() {
        return mEnvCallback.getApmExtMap();
    }

    public String getMCDAppId() {
        return mEnvCallback.getMCDAppId();
    }

    public CTMonitorBackEventConfig getBackEventConfig() {
        return mBackEventConfig;
    }

    public CTMonitorBlockConfig getBlockConfig() {
        return mBlockConfig;
    }

    public CTMonitorClickBlockConfig getClickBlockConfig() {
        return mClickBlockConfig;
    }

    public CTMonitorCommonConfig getCommonConfig() {
        return mCommonConfig;
    }

    public CTMonitorHitchConfig getHitchConfig() {
        return mHitchConfig;
    }

    public CTMonitorMemoryConfig getMemoryConfig() {
        return mMemoryConfig;
    }

    public CTMonitorMemoryConfigV2 getMemoryConfigV2() {
        return mMemoryConfigV2;
    }

    public CTMonitorOpenUrlConfig getOpenUrlConfig() {
        return mOpenUrlConfig;
    }

    public CTMonitorQuickClickConfig getQuickClickConfig() {
        return mQuickClickConfig;
    }

    /**
     * Supplied by the host app. build() rejects a config without one, since getExtMap and
     * getMCDAppId call it unconditionally.
     */
    public interface EnvCallback {
        Map<String, Object> getApmExtMap();

        String getMCDAppId();
    }

    public static class Builder {
        /**
         * -1 means not set. build() treats any value of 0 or below the same way, so
         * setAppBootTime(0) also ends up as the current time.
         */
        private long mAppBootTime = -1;

        private CTMonitorBackEventConfig mBackEventConfig;

        private CTMonitorBlockConfig mBlockConfig;

        private CTMonitorHitchConfig mHitchConfig;

        private EnvCallback mEnvCallback;

        private CTMonitorMemoryConfig mMemoryConfig;

        private CTMonitorMemoryConfigV2 mMemoryConfigV2;

        private CTMonitorQuickClickConfig mQuickClickConfig;

        private CTMonitorOpenUrlConfig mOpenUrlConfig;

        private CTMonitorCommonConfig mCommonConfig;

        private CTMonitorClickBlockConfig mClickBlockConfig;

        public CTMonitorConfig build() {
            // Checked first, so a missing callback throws NullPointerException before any defaults
            // are written into this builder.
            if (mEnvCallback == null) {
                throw new NullPointerException("env callback is null");
            }

            // Writes into the builder itself, so calling build() twice on the same builder reuses
            // the first call's time instead of reading the clock again.
            if (mAppBootTime <= 0) {
                mAppBootTime = System.currentTimeMillis();
            }

            // Only the common config gets a default; every other feature config stays null if
            // never set.
            if (mCommonConfig == null) {
                mCommonConfig = new CTMonitorCommonConfig.Builder().build();
            }

            return new CTMonitorConfig(this);
        }

        public Builder setAppBootTime(long mAppBootTime) {
            this.mAppBootTime = mAppBootTime;
            return this;
        }

        public Builder setBackEventConfig(CTMonitorBackEventConfig mBackEventConfig) {
            this.mBackEventConfig = mBackEventConfig;
            return this;
        }

        public Builder setBlockConfig(CTMonitorBlockConfig blockConfig) {
            this.mBlockConfig = blockConfig;
            return this;
        }

        public Builder setClickBlockConfig(CTMonitorClickBlockConfig clickBlockConfig) {
            this.mClickBlockConfig = clickBlockConfig;
            return this;
        }

        public Builder setCommonConfig(CTMonitorCommonConfig mCommonConfig) {
            this.mCommonConfig = mCommonConfig;
            return this;
        }

        public Builder setEnvCallback(EnvCallback mEnvCallback) {
            this.mEnvCallback = mEnvCallback;
            return this;
        }

        public Builder setHitchConfig(CTMonitorHitchConfig hitchConfig) {
            this.mHitchConfig = hitchConfig;
            return this;
        }

        public Builder setMemoryConfig(CTMonitorMemoryConfig memoryConfig) {
            this.mMemoryConfig = memoryConfig;
            return this;
        }

        public Builder setMemoryConfigV2(CTMonitorMemoryConfigV2 memoryConfigV2) {
            this.mMemoryConfigV2 = memoryConfigV2;
            return this;
        }

        public Builder setOpenUrlConfig(CTMonitorOpenUrlConfig openUrlConfig) {
            this.mOpenUrlConfig = openUrlConfig;
            return this;
        }

        public Builder setQuickClickConfig(CTMonitorQuickClickConfig clickConfig) {
            this.mQuickClickConfig = clickConfig;
            return this;
        }
    }
}
