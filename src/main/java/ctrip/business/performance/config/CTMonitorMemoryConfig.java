/*
 * Holds the memory monitoring settings, built through a Builder with chained setters whose build()
 * passes the builder to the public constructor, which copies each value into this object's fields.
 * Nothing has a default or a check, so an unset int or long reads as 0, javaRate reads as 0.0 and
 * enabled reads as false. The fields are not final, but the class offers only getters, so values
 * stay as they were built.
 */
package ctrip.business.performance.config;

import ctrip.foundation.ProguardKeep;

/**
 * 内存监控配置信息
 */
@ProguardKeep
public class CTMonitorMemoryConfig {
    /**
     * 是否启用内存采集检测
     */
    private boolean enabled;

    /**
     * JAVA 内存使用的最大比例
     */
    private double javaRate;

    /**
     * native 堆使用的最大内存
     */
    private int nativeUsed;

    /**
     * 总的使用内存，包括 Java/Native/Code/Stack/Graphics 等
     */
    private int totalUsed;

    /**
     * 持续检测时间间隔
     */
    private long checkedTimeInterval;

    /**
     * 持续上报门槛
     */
    private int reportThreshold;

    /**
     * 上报的大小
     */
    private int reportSize;


    /**
     * Copied from the builder and returned by getListMaxSize; this class does not use it.
     */
    private int listMaxSize;


    /**
     * Only copied and returned through getRisesNums. CTMonitorMemoryConfigV2 has no such field.
     */
    private int risesNums;


    /**
     * 构造方法
     *
     * @param builder {@link Builder}构建对象
     */
    public CTMonitorMemoryConfig(Builder builder) {
        // The constructor is public, so a config can also be made with new
        // CTMonitorMemoryConfig(builder) instead of build(); both paths copy the same values.
        this.enabled = builder.enabled;
        this.javaRate = builder.javaRate;
        this.nativeUsed = builder.nativeUsed;
        this.totalUsed = builder.totalUsed;
        // The builder calls this value checkedInterval while the config calls it
        // checkedTimeInterval. Both hold the same value, which getCheckedTimeInterval returns.
        this.checkedTimeInterval = builder.checkedInterval;
        this.reportThreshold = builder.reportThreshold;

        this.reportSize = builder.reportSize;
        this.listMaxSize = builder.listMaxSize;
        this.risesNums = builder.risesNums;
    }


    /**
     * 周期采样间隔
     */
    public long getCheckedTimeInterval() {
        return checkedTimeInterval;
    }

    public double getJavaRate() {
        return javaRate;
    }

    public int getListMaxSize() {
        return listMaxSize;
    }

    public int getNativeUsed() {
        return nativeUsed;
    }

    public int getReportSize() {
        return reportSize;
    }

    public int getReportThreshold() {
        return reportThreshold;
    }

    public int getRisesNums() {
        return risesNums;
    }

    public int getTotalUsed() {
        return totalUsed;
    }

    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Setters are independent and can be called in any order. The same builder can be built more
     * than once, and each build gives a separate config holding the values set so far.
     */
    public static class Builder {
        /**
         * 是否启用内存上报
         */
        private boolean enabled;

        /**
         * JAVA 内存使用的最大比例
         */
        private double javaRate;

        /**
         * native 堆使用的最大内存
         */
        private int nativeUsed;

        /**
         * 总的使用内存，包括 Java/Native/Code/Stack/Graphics 等
         */
        private int totalUsed;

        /**
         * 多少时间间隔记录一次快照数据
         */
        private long checkedInterval;

        /**
         * 持续上报门槛
         */
        private int reportThreshold;


        private int listMaxSize;

        private int risesNums;

        /**
         * 上报时候需要提取的快照数据
         */
        private int reportSize;

        public CTMonitorMemoryConfig build() {
            return new CTMonitorMemoryConfig(this);
        }

        public Builder setCheckedInterval(long checkedInterval) {
            this.checkedInterval = checkedInterval;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Per its field comment, javaRate is a ratio, but values below 0 or above 1 are not
         * rejected and pass straight through.
         */
        public Builder setJavaRate(double javaRate) {
            this.javaRate = javaRate;
            return this;
        }


        public Builder setListMaxSize(int listMaxSize) {
            this.listMaxSize = listMaxSize;
            return this;
        }

        public Builder setNativeUsed(int nativeUsed) {
            this.nativeUsed = nativeUsed;
            return this;
        }

        public Builder setReportSize(int reportSize) {
            this.reportSize = reportSize;
            return this;
        }

        public Builder setReportThreshold(int reportThreshold) {
            this.reportThreshold = reportThreshold;
            return this;
        }

        public Builder setRisesNums(int risesNums) {
            this.risesNums = risesNums;
            return this;
        }

        public Builder setTotalUsed(int totalUsed) {
            this.totalUsed = totalUsed;
            return this;
        }
    }


}
