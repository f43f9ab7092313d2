/*
 * Holds a click interval and a click count in final fields, copied from a Builder. Unlike the
 * other configs, the constructor is public, so it can also be called directly with any Builder.
 */
package ctrip.business.performance.config;

public class CTMonitorClickBlockConfig {
    private final long mClickInterval;

    private final int mClickCount;

    public CTMonitorClickBlockConfig(Builder builder) {
        this.mClickInterval = builder.mClickInterval;
        this.mClickCount = builder.mClickCount;
    }

    public int getClickCount() {
        return mClickCount;
    }

    public long getClickInterval() {
        return mClickInterval;
    }

    public static class Builder {
        /**
         * If neither setter is called, the interval is 2 * 1000L = 2000 and the count is 3.
         */
        private long mClickInterval = 2 * 1000L;

        private int mClickCount = 3;

        public CTMonitorClickBlockConfig build() {
            return new CTMonitorClickBlockConfig(this);
        }

        public Builder setClickCount(int mClickCount) {
            this.mClickCount = mClickCount;
            return this;
        }

        public Builder setClickInterval(long mClickInterval) {
            this.mClickInterval = mClickInterval;
            return this;
        }
    }
}
