/*
 * Immutable quick-click settings built through Builder. Each setter returns the builder for
 * chaining, and build copies its three values into a new config. Without setters the defaults are
 * a 2000 ms interval, 3 clicks and no screenshot. Values are stored as given, with no range check.
 */
package ctrip.business.performance.config;

/**
 * Quick-click monitor: clickCount clicks on one view, each within clickInterval ms of the last,
 * make one report; enableScreenShot adds a screenshot to it.
 */
public class CTMonitorQuickClickConfig {
    private final long mClickInterval;
    private final int mClickCount;
    private final boolean mEnableScreenShot;

    /**
     * The builder's values are copied, so changing the builder after build does not affect this
     * config.
     */
    private CTMonitorQuickClickConfig(Builder builder) {
        this.mClickInterval = builder.mClickInterval;
        this.mClickCount = builder.mClickCount;
        this.mEnableScreenShot = builder.mEnableScreenShot;
    }

    public long getClickInterval() {
        return mClickInterval;
    }

    public int getClickCount() {
        return mClickCount;
    }

    public boolean isEnableScreenShot() {
        return mEnableScreenShot;
    }

    public static class Builder {
        private long mClickInterval = 2 * 1000L;
        private int mClickCount = 3;
        private boolean mEnableScreenShot;

        public CTMonitorQuickClickConfig build() {
            return new CTMonitorQuickClickConfig(this);
        }

        public Builder setClickInterval(long clickInterval) {
            this.mClickInterval = clickInterval;
            return this;
        }

        public Builder setClickCount(int clickCount) {
            this.mClickCount = clickCount;
            return this;
        }

        public Builder setEnableScreenShot(boolean enableScreenShot) {
            this.mEnableScreenShot = enableScreenShot;
            return this;
        }
    }
}
