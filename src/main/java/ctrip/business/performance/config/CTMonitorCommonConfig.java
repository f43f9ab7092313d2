/*
 * Holds a single dark-mode flag built through a Builder, where the flag defaults to false.
 * CTMonitorConfig.Builder builds one of these with that default when no common config is set.
 */
package ctrip.business.performance.config;

public class CTMonitorCommonConfig {
    private final boolean isAppDarkMode;

    private CTMonitorCommonConfig(Builder builder) {
        this.isAppDarkMode = builder.isAppDarkMode;
    }

    public boolean isAppDarkMode() {
        return isAppDarkMode;
    }

    public static class Builder {
        private boolean isAppDarkMode = false;

        public CTMonitorCommonConfig build() {
            return new CTMonitorCommonConfig(this);
        }

        public Builder setAppInDarkMode(boolean isAppDarkMode) {
            this.isAppDarkMode = isAppDarkMode;
            return this;
        }
    }
}
