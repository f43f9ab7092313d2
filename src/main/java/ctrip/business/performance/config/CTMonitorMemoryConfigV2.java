/*
 * Holds a second set of memory monitoring settings. It has the same base fields as
 * CTMonitorMemoryConfig except risesNums, and adds a delta threshold, separate start and base
 * rapid-growth thresholds for Java and native memory, and four more delta doubles. A Builder
 * collects the values through chained setters, and build() passes it to the public constructor,
 * which copies every field. Nothing is defaulted or validated, so anything unset reads as 0, 0.0
 * or false. The config has only getters, so values stay as built, and CTMonitorConfig carries it
 * alongside the first version through its own setter.
 */
package ctrip.business.performance.config;

import ctrip.foundation.ProguardKeep;

/**
 * 内存监控配置信息
 */
@ProguardKeep
public class CTMonitorMemoryConfigV2 {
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
     * 增量上报最小阔值
     */
    private int deltaThreshold;

    /**
     * java的增量上报开始值
     */
    private double javaStartRapidGrowthThreshold;

    /**
     * java的增量上报基准值
     */
    private double javaRapidGrowthThreshold;

    /**
     * native的增量上报开始值
     */
    private double nativeStartRapidGrowthThreshold;

    /**
     * native的增量上报基准值
     */
    private double nativeRapidGrowthThreshold;
    /**
     * The four doubles below are only copied from the builder and returned by matching getters.
     * This class gives them no meaning and no check.
     */
    private double deltaJVMThreshold;
    private double deltaCThreshold;
    private double deltaJVMIncOverThreshold;
    private double deltaCIncOverThreshold;


    /**
     * 构造方法
     *
     * @param builder {@link Builder}构建对象
     */
    public CTMonitorMemoryConfigV2(Builder builder) {
        this.enabled = builder.enabled;
        this.javaRate = builder.javaRate;
        this.nativeUsed = builder.nativeUsed;
        this.totalUsed = builder.totalUsed;
        // The builder field checkedInterval maps to checkedTimeInterval here, the value that
        // getCheckedTimeInterval returns.
        this.checkedTimeInterval = builder.checkedInterval;
        this.reportThreshold = builder.reportThreshold;

        this.reportSize = builder.reportSize;
        this.listMaxSize = builder.listMaxSize;
        // deltaThreshold is an int, while every other threshold added in this version is a double,
        // so setDeltaThreshold accepts whole numbers only.
        this.deltaThreshold = builder.deltaThreshold;


        // The assignment order here differs from the builder's declaration order, which does not
        // matter because each field is copied by name. A new builder field needs a matching line
        // here, or it silently stays at its default in the config.
        this.javaRapidGrowthThreshold = builder.javaRapidGrowthThreshold;
        this.javaStartRapidGrowthThreshold = builder.javaStartRapidGrowthThreshold;
        this.nativeRapidGrowthThreshold = builder.nativeRapidGrowthThreshold;
        this.nativeStartRapidGrowthThreshold = builder.nativeStartRapidGrowthThreshold;

        // The four delta values are copied straight across like the rest; none is derived from
        // another.
        this.deltaJVMThreshold = builder.deltaJVMThreshold;
        this.deltaCThreshold = builder.deltaCThreshold;
        this.deltaJVMIncOverThreshold = builder.deltaJVMIncOverThreshold;
        this.deltaCIncOverThreshold = builder.deltaCIncOverThreshold;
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

    public int getTotalUsed() {
        return totalUsed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDeltaThreshold() {
        return deltaThreshold;
    }

    public double getJavaRapidGrowthThreshold() {
        return javaRapidGrowthThreshold;
    }

    public double getJavaStartRapidGrowthThreshold() {
        return javaStartRapidGrowthThreshold;
    }

    public double getNativeRapidGrowthThreshold() {
        return nativeRapidGrowthThreshold;
    }

    public double getNativeStartRapidGrowthThreshold() {
        return nativeStartRapidGrowthThreshold;
    }
    /**
     * The getters for the four delta doubles return 0.0 when the matching setter was never called.
     */
    public double getDeltaJVMThreshold() {
        return deltaJVMThreshold;
    }

    public double getDeltaCThreshold() {
        return deltaCThreshold;
    }

    public double getDeltaJVMIncOverThreshold() {
        return deltaJVMIncOverThreshold;
    }

    public double getDeltaCIncOverThreshold() {
        return deltaCIncOverThreshold;
    }


    /**
     * These fields have no initializers, unlike CTMonitorClickBlockConfig.Builder and
     * CTMonitorOpenUrlConfig.Builder, so callers must set every value they need.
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


        private int deltaThreshold;

        /**
         * The start and base rapid-growth thresholds are separate fields for each memory kind.
         * Nothing here checks how a start value relates to its base value.
         */
        private double javaStartRapidGrowthThreshold;

        private double nativeStartRapidGrowthThreshold;

        private double javaRapidGrowthThreshold;
        private double nativeRapidGrowthThreshold;
        private double deltaJVMThreshold;
        private double deltaCThreshold;
        private double deltaJVMIncOverThreshold;
        private double deltaCIncOverThreshold;


        /**
         * 上报时候需要提取的快照数据
         */
        private int reportSize;

        /**
         * Each build() returns a new config, and the builder keeps its values, so it can be
         * changed and built again without affecting the first config.
         */
        public CTMonitorMemoryConfigV2 build() {
            return new CTMonitorMemoryConfigV2(this);
        }

        public Builder setCheckedInterval(long checkedInterval) {
            this.checkedInterval = checkedInterval;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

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

        public Builder setTotalUsed(int totalUsed) {
            this.totalUsed = totalUsed;
            return this;
        }

        public Builder setDeltaThreshold(int deltaThreshold) {
            this.deltaThreshold = deltaThreshold;
            return this;
        }

        /**
         * Each rapid-growth setter writes only its own field, so setting the Java value leaves its
         * native counterpart at 0.0.
         */
        public Builder setJavaRapidGrowthThreshold(double javaRapidGrowthThreshold) {
            this.javaRapidGrowthThreshold = javaRapidGrowthThreshold;
            return this;
        }

        public Builder setJavaStartRapidGrowthThreshold(double javaStartRapidGrowthThreshold) {
            this.javaStartRapidGrowthThreshold = javaStartRapidGrowthThreshold;
            return this;
        }

        public Builder setNativeRapidGrowthThreshold(double nativeRapidGrowthThreshold) {
            this.nativeRapidGrowthThreshold = nativeRapidGrowthThreshold;
            return this;
        }

        public Builder setNativeStartRapidGrowthThreshold(double nativeStartRapidGrowthThreshold) {
            this.nativeStartRapidGrowthThreshold = nativeStartRapidGrowthThreshold;
            return this;
        }

        /**
         * Like the others, these four delta setters accept any double, including negative values
         * or NaN, which pass straight into the config.
         */
        public Builder setDeltaJVMThreshold(double deltaJVMThreshold) {
            this.deltaJVMThreshold = deltaJVMThreshold;
            return this;
        }

        public Builder setDeltaCThreshold(double deltaCThreshold) {
            this.deltaCThreshold = deltaCThreshold;
            return this;
        }

        public Builder setDeltaJVMIncOverThreshold(double deltaJVMIncOverThreshold) {
            this.deltaJVMIncOverThreshold = deltaJVMIncOverThreshold;
            return this;
        }

        public Builder setDeltaCIncOverThreshold(double deltaCIncOverThreshold) {
            this.deltaCIncOverThreshold = deltaCIncOverThreshold;
            return this;
        }
    }


}
