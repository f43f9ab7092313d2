/*
 * Holds the block and ANR detection settings. A caller fills a Builder through chained setters,
 * then build() hands the builder to the private constructor, which copies each value once into
 * final fields that the getters read. Block detection starts enabled, while both report flags
 * start false and both times start at 0, because build() adds no defaults or checks of its own.
 */
package ctrip.business.performance.config;

public class CTMonitorBlockConfig {
    private final long mBlockTime;

    private final long mAnrTime;

    private final boolean mReportAnr;

    private final boolean mReportBlock;

    private final boolean mEnableBlockDetect;

    /**
     * Private, so instances only come from Builder.build(). Changing that builder afterwards does
     * not affect a config already built from it.
     */
    private CTMonitorBlockConfig(Builder builder) {
        mBlockTime = builder.mBlockTime;
        mAnrTime = builder.mAnrTime;
        mReportAnr = builder.mReportAnr;
        mReportBlock = builder.mReportBlock;
        mEnableBlockDetect = builder.mEnableBlockDetect;
    }

    public long getAnrTime() {
        return mAnrTime;
    }

    public long getBlockTime() {
        return mBlockTime;
    }

    public boolean isEnableBlockDetect() {
        return mEnableBlockDetect;
    }

    public boolean isReportAnr() {
        return mReportAnr;
    }

    public boolean isReportBlock() {
        return mReportBlock;
    }

    public static class Builder {
        private long mBlockTime;

        private long mAnrTime;

        private boolean mReportAnr;

        private boolean mReportBlock;

        /**
         * Starts true, so detection stays on unless enableBlockDetect(false) is called.
         */
        private boolean mEnableBlockDetect = true;

        public CTMonitorBlockConfig build() {
            return new CTMonitorBlockConfig(this);
        }

        public Builder enableBlockDetect(boolean bEnable) {
            this.mEnableBlockDetect = bEnable;
            return this;
        }

        public Builder reportAnr(boolean bEnable) {
            this.mReportAnr = bEnable;
            return this;
        }

        public Builder reportBlock(boolean bEnable) {
            this.mReportBlock = bEnable;
            return this;
        }

        public Builder setAnrTime(long anrTime) {
            this.mAnrTime = anrTime;
            return this;
        }

        public Builder setBlockTime(long mBlockTime) {
            this.mBlockTime = mBlockTime;
            return this;
        }
    }
}
