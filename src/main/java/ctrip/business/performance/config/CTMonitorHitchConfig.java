/*
 * Holds hitch detection thresholds, two flags and a per-page callback, copied from a Builder by a
 * private constructor. The builder sets no defaults and build() does no checks, so every unset
 * time reads as 0, both flags read as false and the callback reads as null. HitchCallback takes an
 * Activity and returns a boolean; this class only stores the callback and hands it out.
 */
package ctrip.business.performance.config;

import android.app.Activity;

public class CTMonitorHitchConfig {
    /**
     * Null when setHitchCallback was never called; getHitchCallback returns it as is.
     */
    private final HitchCallback mHitchCallback;
    private final long mTouchBlockTime;

    private final long mClickBlockTime;

    private final long mFrameBlockTime;

    private final long mScrollDropTime;

    private final long mScrollBlockTime;

    private final long mScrollFrozenTime;

    private final boolean mOpenScreenShot;

    private final boolean mEnableJankDetect;

    /**
     * Private, so instances come only from Builder.build(). The field-by-field copy captures the
     * builder's values at that moment.
     */
    private CTMonitorHitchConfig(Builder builder) {
        this.mHitchCallback = builder.mHitchCallback;
        this.mTouchBlockTime = builder.mTouchBlockTime;
        this.mClickBlockTime = builder.mClickBlockTime;
        this.mFrameBlockTime = builder.mFrameBlockTime;
        this.mScrollDropTime = builder.mScrollDropTime;
        this.mScrollBlockTime = builder.mScrollBlockTime;
        this.mScrollFrozenTime = builder.mScrollFrozenTime;
        this.mOpenScreenShot = builder.mOpenScreenShot;
        this.mEnableJankDetect = builder.mEnableJankDetect;
    }

    public long getClickBlockTime() {
        return mClickBlockTime;
    }

    public long getFrameBlockTime() {
        return mFrameBlockTime;
    }

    public HitchCallback getHitchCallback() {
        return mHitchCallback;
    }

    public long getScrollBlockTime() {
        return mScrollBlockTime;
    }

    public long getScrollDropTime() {
        return mScrollDropTime;
    }

    public long getScrollFrozenTime() {
        return mScrollFrozenTime;
    }

    public long getTouchBlockTime() {
        return mTouchBlockTime;
    }

    public boolean isEnableJankDetect() {
        return mEnableJankDetect;
    }

    public boolean isOpenScreenShot() {
        return mOpenScreenShot;
    }

    /**
     * Implemented by the host app. Nothing in this class calls it.
     */
    public interface HitchCallback {
        boolean isPageEnableDetect(Activity activity);
    }

    public static class Builder {
        /**
         * All six times are 0 when their setters are skipped, and no setter rejects negative
         * values.
         */
        private long mTouchBlockTime;

        private long mClickBlockTime;

        private long mFrameBlockTime;

        private long mScrollDropTime;

        private long mScrollBlockTime;

        private long mScrollFrozenTime;

        private HitchCallback mHitchCallback;

        private boolean mOpenScreenShot;

        private boolean mEnableJankDetect;

        public CTMonitorHitchConfig build() {
            return new CTMonitorHitchConfig(this);
        }

        public Builder setClickBlockTime(long clickBlockTime) {
            this.mClickBlockTime = clickBlockTime;
            return this;
        }

        /**
         * Jank detection is off by default, unlike block detection in CTMonitorBlockConfig, which
         * starts on.
         */
        public Builder setEnableJankDetect(boolean bDetect) {
            this.mEnableJankDetect = bDetect;
            return this;
        }

        /**
         * Although deprecated, the value is still copied into the config and returned by
         * getFrameBlockTime, so values set here still reach readers.
         */
        @Deprecated
        public Builder setFrameBlockTime(long frameBlockTime) {
            this.mFrameBlockTime = frameBlockTime;
            return this;
        }

        public Builder setHitchCallback(HitchCallback callback) {
            this.mHitchCallback = callback;
            return this;
        }

        /**
         * Sets the flag read back through isOpenScreenShot; it stays false unless this is called.
         */
        public Builder setOpenScreenShot(boolean b) {
            this.mOpenScreenShot = b;
            return this;
        }

        public Builder setScrollBlockTime(long scrollBlockTime) {
            this.mScrollBlockTime = scrollBlockTime;
            return this;
        }

        public Builder setScrollDropTime(long scrollDropTime) {
            this.mScrollDropTime = scrollDropTime;
            return this;
        }

        public Builder setScrollFrozenTime(long scrollFrozenTime) {
            this.mScrollFrozenTime = scrollFrozenTime;
            return this;
        }

        public Builder setTouchBlockTime(long touchBlockTime) {
            this.mTouchBlockTime = touchBlockTime;
            return this;
        }
    }
}
