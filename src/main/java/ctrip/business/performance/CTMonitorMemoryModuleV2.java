/*
 * Samples Java heap and native heap usage on a Timer, keeps a bounded sliding list of samples, and
 * logs "o_mem_warning" metrics when a recent window shows rapid growth or sustained high usage. A
 * UBT page-view listener marks page boundaries. At each boundary it compares memory at page entry
 * and exit, logs a delta event, and rebuilds a per-page summary that getPageSummaryData
 * serializes. Page-scoped counters are shared between threads: the timer thread raises them,
 * low-memory callbacks raise low_memory_count, and the page listener reads and resets them under
 * this object's monitor. Nothing runs until start is called.
 */
package ctrip.business.performance;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Debug;

import com.google.gson.Gson;

import ctrip.business.performance.config.CTMonitorMemoryConfigV2;
import ctrip.business.performance.util.FormatUtils;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.PerformanceUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class CTMonitorMemoryModuleV2 implements CTMonitorModule, CTMonitorPageSummary {
    private static final String TAG = "CTMonitorMemoryModuleV2";
    /**
     * Supplies every threshold, the list size, the window size and the sampling interval used
     * below.
     */
    private final CTMonitorMemoryConfigV2 mConfig;

    public CTMonitorMemoryModuleV2(CTMonitorMemoryConfigV2 config) {
        mConfig = config;
    }

    /**
     * One memory sample. Gson serializes the fields by reflection, so their names become the JSON
     * keys in the reported "memoryList".
     */
    @ProguardKeep
    private static class MemoryInfo {
        private String pageId;
        //JVM堆内存使用量
        private double javaUsedMemory;
        //JVM堆内存量最大值
        private double javaMaxMemory;
        //JVM堆内存使用率
        private double javaUsedRate;
        //JVM堆内存增长率
        private double javaIncRate;
        //native堆内存使用量
        private double nativeUsedMemory;
        //native堆总的内存量
        private double nativeTotalMemory;
        //总共的内存量
        private double allUsedMemory;
        //native堆内存增长率
        private double nativeIncRate;
        //当前时间
        private long time;

        //JVM堆内存增长量
        private double javaIncTotal;

        //native堆内存增长量
        private double nativeIncTotal;

        /**
         * Time is taken in whole seconds when the object is built, so the duration fields computed
         * elsewhere are in seconds.
         */
        public MemoryInfo() {
            time = System.currentTimeMillis()/1000;
        }

        @Override
        public String toString() {
            return "MemoryInfo{" +
                    "pageId='" + pageId + '\'' +
                    ", javaUsedMemory=" + javaUsedMemory +
                    ", javaMaxMemory=" + javaMaxMemory +
                    ", javaUsedRate=" + javaUsedRate +
                    ", javaIncRate=" + javaIncRate +
                    ", nativeUsedMemory=" + nativeUsedMemory +
                    ", nativeTotalMemory=" + nativeTotalMemory +
                    ", allUsedMemory=" + allUsedMemory +
                    ", nativeIncRate=" + nativeIncRate +
                    ", time=" + time +
                    '}';
        }

        public double getAllUsedMemory() {
            return allUsedMemory;
        }

        public double getJavaIncRate() {
            return javaIncRate;
        }

        public double getJavaIncTotal() {
            return javaIncTotal;
        }

        public double getJavaMaxMemory() {
            return javaMaxMemory;
        }

        public double getJavaUsedMemory() {
            return javaUsedMemory;
        }

        public double getJavaUsedRate() {
            return javaUsedRate;
        }

        public double getNativeIncRate() {
            return nativeIncRate;
        }

        public double getNativeIncTotal() {
            return nativeIncTotal;
        }

        public double getNativeTotalMemory() {
            return nativeTotalMemory;
        }

        public double getNativeUsedMemory() {
            return nativeUsedMemory;
        }

        public String getPageId() {
            return pageId;
        }

        public long getTime() {
            return time;
        }

        public void setAllUsedMemory(double allUsedMemory) {
            this.allUsedMemory = allUsedMemory;
        }

        public void setJavaIncRate(double javaIncRate) {
            this.javaIncRate = javaIncRate;
        }

        public void setJavaIncTotal(double javaIncTotal) {
            this.javaIncTotal = javaIncTotal;
        }

        public void setJavaMaxMemory(double javaMaxMemory) {
            this.javaMaxMemory = javaMaxMemory;
        }

        public void setJavaUsedMemory(double javaUsedMemory) {
            this.javaUsedMemory = javaUsedMemory;
        }

        public void setJavaUsedRate(double javaUsedRate) {
            this.javaUsedRate = javaUsedRate;
        }

        public void setNativeIncRate(double nativeIncRate) {
            this.nativeIncRate = nativeIncRate;
        }

        public void setNativeIncTotal(double nativeIncTotal) {
            this.nativeIncTotal = nativeIncTotal;
        }

        public void setNativeTotalMemory(double nativeTotalMemory) {
            this.nativeTotalMemory = nativeTotalMemory;
        }

        public void setNativeUsedMemory(double nativeUsedMemory) {
            this.nativeUsedMemory = nativeUsedMemory;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }
    }

    /**
     * Sliding list of timer samples, oldest first. It is created in start and only read or written
     * on the Timer's single thread.
     */
    private List<MemoryInfo> dataList;
    /**
     * Memory snapshot taken when the current page was entered. The page listener writes it and the
     * timer thread reads it. Until the first page view it is an all-zero sample, so the first page
     * comparison measures from zero.
     */
    private volatile MemoryInfo lastMemoryInfo = new MemoryInfo();

    private volatile MemoryInfo lastPageRefMemoryInfo = new MemoryInfo();

    /**
     * Per-page sequence numbers for oom, rapid-growth and high-memory events. The page listener
     * resets them to 1 and reportTrace increments them.
     */
    private volatile int page_index_oom = 1;
    private volatile int page_index_growth = 1;
    private volatile int page_index_high = 1;

    private volatile int low_memory_count = 0;//低内存事件

    /**
     * Page id from the most recent page view. While it is empty, every window counts as belonging
     * to one page.
     */
    private volatile String currentPageId = "";

    /**
     * Parameters are named from the page being left: lastMemoryInfo is the exit sample and
     * firstMemoryInfo is the entry sample. A missing sample skips the report.
     */
    private void reportPageTraceIfNeed(MemoryInfo lastMemoryInfo, MemoryInfo firstMemoryInfo) {
        if (lastMemoryInfo == null || firstMemoryInfo == null) {
            return;
        }
        // Fires only when total usage (Java plus native, in FormatUtils.formatMemorySize units)
        // grew by at least the configured delta. A drop or a smaller rise reports nothing.
        if (lastMemoryInfo.allUsedMemory - firstMemoryInfo.allUsedMemory >= mConfig.getDeltaThreshold()) {
            Map<String, Object> tagMap = new HashMap<>();
            tagMap.put("javaMaxMemory", FormatUtils.formatMemorySize(Runtime.getRuntime().maxMemory()));
            tagMap.put("event_id", "page_mem_delta");//事件类型
            tagMap.put("pageId", firstMemoryInfo.getPageId());//pageId

            //页面进入参数信息
            tagMap.put("enter_java_used", firstMemoryInfo.javaUsedMemory);
            tagMap.put("enter_native_used", firstMemoryInfo.nativeUsedMemory);
            tagMap.put("enter_total_used", firstMemoryInfo.allUsedMemory);
            tagMap.put("enter_time", firstMemoryInfo.time);

            //页面离开参数信息
            tagMap.put("exit_java_used", lastMemoryInfo.javaUsedMemory);
            tagMap.put("exit_native_used", lastMemoryInfo.nativeUsedMemory);
            tagMap.put("exit_total_used", lastMemoryInfo.allUsedMemory);
            tagMap.put("exit_total_used", lastMemoryInfo.allUsedMemory);
            tagMap.put("exit_time", lastMemoryInfo.time);

            // Example: entering at 300 and leaving at 420 gives delta 120. Entry time 1000 s and
            // exit time 1090 s gives duration 90 s.
            tagMap.put("delta", lastMemoryInfo.allUsedMemory - firstMemoryInfo.allUsedMemory);
            tagMap.put("duration", (lastMemoryInfo.time - firstMemoryInfo.time));

            // The same map goes both to the metric log and to every registered event listener.
            UBTLogUtil.logMetric("o_mem_warning", 1, tagMap);
            reportEvent("event_mem_warning", tagMap);
            LogUtil.d(TAG, "memoryInfo : tagMap" + tagMap);
        }
    }

    /**
     * Summary of the last page left, rebuilt at each page change and returned as JSON by
     * getPageSummaryData. Before the first page change it is empty.
     */
    private Map<String, Object> pageMemoryInfo = new ConcurrentHashMap<>();

    /**
     * Peak sample for the current page. Both values are replaced together whenever a sample's
     * combined Java plus native usage exceeds their sum, so they come from one sample and are not
     * separate maxima.
     */
    private volatile double maxJavaMemory = 0;
    private volatile double maxNativeMemory = 0;

    /**
     * Synchronized so that reading and resetting the page counters cannot interleave with the
     * increments made under the same monitor by the timer thread and the low-memory callback. It
     * always returns true.
     */
    private synchronized boolean addPageMenoryInfoIfNeed(MemoryInfo lastMemoryInfo, MemoryInfo firstMemoryInfo) {
        boolean isMemAbnormal = false;
        pageMemoryInfo.clear();
        if (lastMemoryInfo != null && firstMemoryInfo != null) {
            // The Java limit is a fraction of the maximum heap. For example, a formatted max of
            // 256 with a threshold of 0.3 flags growth of 76.8 or more.
            boolean isJavaAbnormal = (lastMemoryInfo.javaUsedMemory - firstMemoryInfo.javaUsedMemory) >= FormatUtils.formatMemorySize(Runtime.getRuntime().maxMemory()) *
                    mConfig.getDeltaJVMThreshold();
            // The native limit is an absolute amount in the same formatted units.
            boolean isNativeAbnormal = (lastMemoryInfo.nativeUsedMemory - firstMemoryInfo.nativeUsedMemory) >= mConfig.getDeltaCThreshold();
            boolean isEventMemAbnormal = isJavaAbnormal || isNativeAbnormal;
            isMemAbnormal = isEventMemAbnormal;
        }
        // Counter values are copied into the map before they are reset below, so the summary
        // describes only the page just left.
        pageMemoryInfo.put("speed_event_count", current_page_index_speed);
        pageMemoryInfo.put("big_mem_event_count", current_page_index_large_memory);
        pageMemoryInfo.put("system_memory_warning_count", low_memory_count);

        //页面进入参数信息
        pageMemoryInfo.put("enter_java_used", firstMemoryInfo.javaUsedMemory);
        pageMemoryInfo.put("enter_native_used", firstMemoryInfo.nativeUsedMemory);
        pageMemoryInfo.put("enter_mem", firstMemoryInfo.allUsedMemory);

        //页面离开参数信息
        pageMemoryInfo.put("exit_java_used", lastMemoryInfo.javaUsedMemory);
        pageMemoryInfo.put("exit_native_used", lastMemoryInfo.nativeUsedMemory);
        pageMemoryInfo.put("exit_mem", lastMemoryInfo.allUsedMemory);

        pageMemoryInfo.put("page_mem_delta", lastMemoryInfo.allUsedMemory - firstMemoryInfo.allUsedMemory);
        pageMemoryInfo.put("duration", lastMemoryInfo.time - firstMemoryInfo.time);

        pageMemoryInfo.put("is_mem_abnormal", isMemAbnormal ? 1 : 0);
        pageMemoryInfo.put("peak_java_mem", maxJavaMemory);
        pageMemoryInfo.put("peak_native_mem", maxNativeMemory);

        // Resetting the counters here starts counting afresh for the page being entered.
        current_page_index_speed = 0;
        current_page_index_large_memory = 0;
        low_memory_count = 0;

        long currentJavaMemory = DeviceUtil.getUsedJavaHeapMem();
        long currentNativeMemory = Debug.getNativeHeapAllocatedSize();

        // Peaks restart from the memory in use right now, not from zero, so the next page's peak
        // is never below its entry level.
        maxJavaMemory = FormatUtils.formatMemorySize(currentJavaMemory);
        maxNativeMemory = FormatUtils.formatMemorySize(currentNativeMemory);

        LogUtil.d(TAG, "addPageMenoryInfoIfNeed" + new Gson().toJson(pageMemoryInfo));
        return true;
    }


    @Override
    public void start() {
        // When disabled, no listener, callback or timer is installed, and getPageSummaryData stays
        // an empty JSON object.
        if (!mConfig.isEnabled()) {
            return;
        }

        // 监听Page变化时更新
        LogUtil.addUBTPageViewListener((s, stringStringMap) -> {
            // A page view starts a new page, so per-page event numbering restarts.
            page_index_oom = 1;
            page_index_growth = 1;
            page_index_high = 1;
            // This sample is both the exit snapshot of the previous page and the entry snapshot of
            // the new one.
            MemoryInfo currentMemoryInfo = getCurrentMemoryInfo();

            Map<String, String> pageInfoMap = UBTLogPrivateUtil.getCurrentPageInfo();
            if (pageInfoMap != null && pageInfoMap.size() > 0) {
                currentPageId = pageInfoMap.get("page");
            }
            //先判断是否可以上报
            reportPageTraceIfNeed(currentMemoryInfo, lastMemoryInfo);
            // Both calls must run before lastMemoryInfo is replaced, because they need the
            // previous entry snapshot as the page's starting point.
            addPageMenoryInfoIfNeed(currentMemoryInfo, lastMemoryInfo);


            // From now on, this snapshot is the reference that reportTrace's large-memory check
            // and the next page change measure against.
            lastMemoryInfo = currentMemoryInfo;
        });
        // Registers the component callback that counts system low-memory events.
        initLowMemoryMonitor();

        // The list is created before the timer is scheduled, so the first run already finds it
        // non-null.
        dataList = new ArrayList<>(mConfig.getListMaxSize());

        // Runs once immediately and then every checkedTimeInterval milliseconds on the Timer's
        // background thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                MemoryInfo newMemoryInfo = getCurrentMemoryInfo();
                // The first sample has no predecessor, so its increments and rates stay 0.
                if (dataList != null && dataList.size() > 0) {
                    MemoryInfo oldMemoryInfo = dataList.get(dataList.size() - 1);

                    // Increments are relative to the previous sample. For example, old Java 100
                    // and new 110 give javaIncTotal 10 and javaIncRate 0.1.
                    newMemoryInfo.setJavaIncTotal(FormatUtils.formatDouble(newMemoryInfo.javaUsedMemory - oldMemoryInfo.javaUsedMemory));
                    newMemoryInfo.setJavaIncRate(FormatUtils.formatDouble(newMemoryInfo.javaIncTotal / oldMemoryInfo.javaUsedMemory));

                    newMemoryInfo.setNativeIncTotal(FormatUtils.formatDouble(newMemoryInfo.nativeUsedMemory - oldMemoryInfo.nativeUsedMemory));
                    newMemoryInfo.setNativeIncRate(FormatUtils.formatDouble(newMemoryInfo.nativeIncTotal / oldMemoryInfo.nativeUsedMemory));
                }

                // Compares combined usage against the stored peak pair. On a new peak, both halves
                // are replaced by this sample's values.
                if (newMemoryInfo != null && (newMemoryInfo.javaUsedMemory + newMemoryInfo.nativeUsedMemory)
                        > (maxJavaMemory + maxNativeMemory)) {
                    maxJavaMemory = newMemoryInfo.javaUsedMemory;
                    maxNativeMemory = newMemoryInfo.nativeUsedMemory;
                }
                // Adding first and trimming afterwards keeps the list at most getListMaxSize long.
                // remove(0) drops the oldest sample.
                dataList.add(newMemoryInfo);


                if (dataList != null && dataList.size() > mConfig.getListMaxSize()) {

                    dataList.remove(0);
                }

                // Evaluates the recent window after every sample.
                if (newMemoryInfo != null) {
                    reportTrace();
                }
            }
        }, 0, mConfig.getCheckedTimeInterval());

    }

    /**
     * onLowMemory is the only callback that does anything. Configuration changes and trim levels
     * are ignored.
     */
    private void initLowMemoryMonitor() {
        FoundationContextHolder.getApplication().registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(Configuration configuration) {

            }

            @Override
            public void onLowMemory() {
                // Same monitor as addPageMenoryInfoIfNeed, so an increment cannot be lost between
                // that method's read and its reset.
                synchronized (CTMonitorMemoryModuleV2.this) {
                    low_memory_count++;
                }
            }

            @Override
            public void onTrimMemory(int i) {

            }
        });
    }

    @Override
    public void stop() {

    }

    /**
     * Reads the page id and the current heap sizes and builds a sample whose sizes are converted
     * by FormatUtils.formatMemorySize. Increment fields are left at 0 for the timer to fill.
     */
    private MemoryInfo getCurrentMemoryInfo() {
        Map<String, String> pageInfoMap = UBTLogPrivateUtil.getCurrentPageInfo();
        String pageId = "";
        if (pageInfoMap != null && pageInfoMap.size() > 0) {
            pageId = pageInfoMap.get("page");
        }

        // Java used fraction of the maximum heap. For example, 96 MB used of 192 MB gives 0.5.
        double usedRate = DeviceUtil.getUsedJavaHeapMem() * 1F / (Runtime.getRuntime().maxMemory());
        // A zero rate is left as is. Any positive rate is rounded half up to three decimals, so
        // 0.51249 becomes 0.512.
        if (usedRate > 0) {
            BigDecimal bigDecimal = new BigDecimal(usedRate);
            usedRate = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        }

        long javaUsed = DeviceUtil.getUsedJavaHeapMem();
        long javaMax = Runtime.getRuntime().maxMemory();

        long nativeUse = Debug.getNativeHeapAllocatedSize();
        long nativeTotal = Debug.getNativeHeapSize();


        MemoryInfo newMemoryInfo = new MemoryInfo();
        newMemoryInfo.setPageId(pageId);
        newMemoryInfo.setJavaUsedRate(usedRate);
        newMemoryInfo.setJavaUsedMemory(FormatUtils.formatMemorySize(javaUsed));
        newMemoryInfo.setJavaMaxMemory(FormatUtils.formatMemorySize(javaMax));

        newMemoryInfo.setNativeUsedMemory(FormatUtils.formatMemorySize(nativeUse));
        newMemoryInfo.setNativeTotalMemory(FormatUtils.formatMemorySize(nativeTotal));

        // The total is summed from raw byte counts before formatting, not by adding the two
        // formatted values.
        newMemoryInfo.setAllUsedMemory(FormatUtils.formatMemorySize(javaUsed + nativeUse));
        return newMemoryInfo;
    }


    /**
     * Analyses the last getReportThreshold samples. It issues at most one rapid-growth metric and
     * up to two high-usage metrics, one for Java and one for native.
     */
    private void reportTrace() {
        if (dataList == null || dataList.size() == 0) {
            return;
        }

        // Nothing is analysed until a full window of samples has been collected.
        if (dataList.size() < mConfig.getReportThreshold()) {
            return;
        }

        int lastCollectIndex = dataList.size();

        // The window is a view over the newest reportThreshold entries of dataList. It is used
        // only within this run, before the next sample changes the list.
        List<MemoryInfo> memoryInfoList = dataList.subList(lastCollectIndex - mConfig.getReportThreshold(), lastCollectIndex);

        // These stay true only while no increment in the window is negative. One drop anywhere
        // marks that kind of memory as not rising.
        boolean isJavaAscend = true;
        boolean isNativeAscend = true;

        double javaIncAllCount = 0;
        double nativeIncAllCount = 0;

        double allJavaUse = 0;
        double allNativeUse = 0;

        for (MemoryInfo memoryInfo : memoryInfoList) {
            javaIncAllCount = javaIncAllCount + memoryInfo.javaIncTotal;
            nativeIncAllCount = nativeIncAllCount + memoryInfo.nativeIncTotal;

            // The Java accumulator adds usage rates (fractions of the heap), while the native one
            // adds used sizes, so the two thresholds below have different meanings.
            allJavaUse = allJavaUse + memoryInfo.javaUsedRate;
            allNativeUse = allNativeUse + memoryInfo.nativeUsedMemory;

            if (memoryInfo.nativeIncTotal < 0) {//有一次数据为负，认定Native为在下降状态
                isNativeAscend = false;
            }
            if (memoryInfo.javaIncTotal < 0) {//有一次数据为负，认定Java为在下降状态
                isJavaAscend = false;
            }
        }

        //记录页面中异常的数据量，用来在页面离开时返回
        addPageMemoryUsageExceptionListIfNeed(memoryInfoList);

        //内存增速
        double javaIncCount = FormatUtils.formatDouble(javaIncAllCount / ((mConfig.getReportThreshold() * mConfig.getCheckedTimeInterval()) / 1000.0));
        // Average growth per second: the summed increments divided by the window length in
        // seconds. For example, 5 samples at 2000 ms make a 10 s window, and a Java increment sum
        // of 20 gives a speed of 2.
        double nativeIncCount = FormatUtils.formatDouble(nativeIncAllCount / ((mConfig.getReportThreshold() * mConfig.getCheckedTimeInterval()) / 1000.0));

        // Comparing the sum against threshold times count checks the average without dividing. For
        // example, threshold 0.7 with 5 samples needs a rate sum of at least 3.5, and both this
        // and the speed condition must hold.
        boolean isJavaRapidGrowth = (allJavaUse >= (mConfig.getJavaStartRapidGrowthThreshold() * mConfig.getReportThreshold()))
                && javaIncCount >= mConfig.getJavaRapidGrowthThreshold();//Java平均使用率达到判定为高使用率+平均增速达到判定为内存每秒暴涨
        boolean isNativeRapidGrowth = (allNativeUse >= (mConfig.getNativeStartRapidGrowthThreshold() * mConfig.getReportThreshold()))
                && nativeIncCount >= mConfig.getNativeRapidGrowthThreshold();//Native使用内存达到判定为高使用率+平均增速达到判定为内存每秒暴涨


        if (isJavaRapidGrowth || isNativeRapidGrowth) {//内存快速增长
            Map<String, Object> tagMap = new HashMap<>();
            //上报公共字段
            tagMap.putAll(genCommonPageInfo());
            //上报字段
            String strType;
            // "All" means both kinds met both conditions in the same window.
            if (isJavaRapidGrowth && isNativeRapidGrowth) {
                strType = "All";
            } else if (isJavaRapidGrowth) {
                strType = "Java";
            } else {
                strType = "Native";
            }

            tagMap.put("memory_type", strType);
            tagMap.put("event_id", "rapid_memory_growth");
            // Numbers rapid-growth events within the current page, starting at 1 after each page
            // change.
            tagMap.put("page_index", page_index_growth);
            tagMap.put("java_mem_speed", javaIncCount);
            tagMap.put("native_mem_speed", nativeIncCount);

            // Attaches at most the newest getReportSize samples of dataList, independent of the
            // analysis window size.
            if (lastCollectIndex > mConfig.getReportSize()) {
                tagMap.put("memoryList", new Gson().toJson(dataList.subList(lastCollectIndex - mConfig.getReportSize(), lastCollectIndex)));
            } else {
                tagMap.put("memoryList", new Gson().toJson(dataList));
            }

            page_index_growth++;
            LogUtil.d(TAG, "o_mem_warning" + tagMap);
            UBTLogUtil.logMetric("o_mem_warning", 1, tagMap);
            //页面添加异常监控数据
            addPageExceptionListIfNeed(memoryInfoList);
        }

        // Same average-by-sum test. For example, a Java rate of 0.85 with 5 samples needs a sum of
        // at least 4.25, and the native limit is a used size.
        boolean isJavaHighUsage = allJavaUse >= (mConfig.getJavaRate() * mConfig.getReportThreshold());
        boolean isNativeHighUsage = allNativeUse >= (mConfig.getNativeUsed() * mConfig.getReportThreshold());

        if (isJavaHighUsage || isNativeHighUsage) {
            Map<String, Object> tagMap = new HashMap<>();
            //上报公共字段
            tagMap.putAll(genCommonPageInfo());

            if (lastCollectIndex > mConfig.getReportSize()) {
                tagMap.put("memoryList", new Gson().toJson(dataList.subList(lastCollectIndex - mConfig.getReportSize(), lastCollectIndex)));
            } else {
                tagMap.put("memoryList", new Gson().toJson(dataList));
            }

            tagMap.put("java_average_mem_rate", FormatUtils.formatDouble(allJavaUse / mConfig.getReportThreshold()));
            tagMap.put("native_average_mem_rate", FormatUtils.formatDouble(allNativeUse / mConfig.getReportThreshold()));
            tagMap.put("java_mem_growth_speed", javaIncCount);
            tagMap.put("native_mem_growth_speed", nativeIncCount);


            // The Java and native branches write into the same map. When both apply, the native
            // branch overwrites memory_type, event_id and page_index after the Java metric has
            // been logged.
            if (isJavaHighUsage) {
                tagMap.put("memory_type", "Java");
                // An "oom" event is reported when usage is high and never dropped in the window.
                // Otherwise the event is "high_memory". Both kinds share one oom counter and one
                // high-memory counter.
                if (isJavaAscend) {
                    tagMap.put("event_id", "oom");
                    tagMap.put("page_index", page_index_oom);
                    page_index_oom++;
                } else {
                    tagMap.put("event_id", "high_memory");
                    tagMap.put("page_index", page_index_high);
                    page_index_high++;
                }
                UBTLogUtil.logMetric("o_mem_warning", 1, tagMap);
            }

            if (isNativeHighUsage) {
                tagMap.put("memory_type", "Native");
                if (isNativeAscend) {
                    tagMap.put("event_id", "oom");
                    tagMap.put("page_index", page_index_oom);
                    page_index_oom++;
                } else {
                    tagMap.put("event_id", "high_memory");
                    tagMap.put("page_index", page_index_high);
                    page_index_high++;
                }
                UBTLogUtil.logMetric("o_mem_warning", 1, tagMap);
            }
        }


    }

    /**
     * Per-page counts of rapid-growth windows and large-memory windows. The page listener copies
     * them into the summary and then resets them.
     */
    private volatile int current_page_index_speed = 0;
    private volatile int current_page_index_large_memory = 0;

    /**
     * 页面级 -- 大内存异常事件数量
     * 当前页面内存相对进入页面时的增长量超过阈值时 current_page_index_large_memory++
     */
    private void addPageMemoryUsageExceptionListIfNeed(List<MemoryInfo> memoryInfoList) {
        // Counts at most once per timer run. A page that stays above the limit therefore adds one
        // for every sample taken while it does.
        int ksize = memoryInfoList.size();

        boolean isOnePage = true;
        MemoryInfo curMemory = null;
        if (memoryInfoList != null && ksize > 0) {
            curMemory = memoryInfoList.get(ksize - 1);
            for (MemoryInfo memoryInfo : memoryInfoList) {
                // Any sample in the window tagged with a different page than currentPageId means
                // the window spans a page change, and it is not counted.
                if (StringUtil.isNotEmpty(currentPageId) &&
                        !currentPageId.equals(memoryInfo.getPageId())) {
                    isOnePage = false;

                }

            }
        }
        // Measures from the page-entry snapshot, not from the start of the window, so slow but
        // large growth across a page is also caught.
        if (isOnePage && curMemory != null && lastMemoryInfo != null) {

            // Java growth is compared with a fraction of the maximum heap, and native growth with
            // an absolute size, as in addPageMenoryInfoIfNeed but with the IncOver thresholds.
            boolean isJavaAbnormal = (curMemory.javaUsedMemory - lastMemoryInfo.javaUsedMemory) >= FormatUtils.formatMemorySize(Runtime.getRuntime().maxMemory())
                    * mConfig.getDeltaJVMIncOverThreshold();

            boolean isNativeAbnormal = (curMemory.nativeUsedMemory - lastMemoryInfo.nativeUsedMemory) >= mConfig.getDeltaCIncOverThreshold();

            boolean isEventMemAbnormal = isJavaAbnormal || isNativeAbnormal;
            if (isEventMemAbnormal) {
                // Locks this object so the increment does not race with the read and reset in
                // addPageMenoryInfoIfNeed.
                synchronized (this) {
                    ++current_page_index_large_memory;
                }
            }
        }

    }

    /**
     * 页面级 -- 增长速度异常事件数量
     * 一次快速增长事件 应该等同于-- 页面级 -- 速度异常事件--current_page_index_speed++
     */
    private void addPageExceptionListIfNeed(List<MemoryInfo> memoryInfoList) {
        // Called from reportTrace only after a rapid-growth metric has been logged. A window that
        // spans a page change is skipped, so the event is not charged to the new page.
        if (memoryInfoList != null && memoryInfoList.size() > 0) {
            boolean isOnePage = true;

            for (MemoryInfo memoryInfo : memoryInfoList) {
                if (StringUtil.isNotEmpty(currentPageId) &&
                        !currentPageId.equals(memoryInfo.getPageId())) {
                    isOnePage = false;

                }

            }
            if (!isOnePage) {
                return;
            }

        }
        // One increment per rapid-growth window, under the same monitor that resets the counter.
        synchronized (this) {
            ++current_page_index_speed;
        }
    }

    /**
     * Fans the event out synchronously, in list order, to the listeners registered in
     * CTMonitorContext. A null list means no listeners.
     */
    private void reportEvent(String eventId, Map<String, Object> tagMap) {
        List<CTMonitorEventListener> eventListeners = CTMonitorContext.getEventListeners();
        if (eventListeners == null) {
            return;
        }
        for (CTMonitorEventListener listener : eventListeners) {
            listener.onEvent(eventId, tagMap);
        }
    }

    /**
     * Fields common to the window-based reports. The page id here comes from CTMonitorContext, not
     * from UBTLogPrivateUtil as in the samples.
     */
    private HashMap<String, Object> genCommonPageInfo() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("thransactionID", PerformanceUtil.thransactionID);
        result.put("pageId", CTMonitorContext.getPageId());
        // Meta entries are added last, so a meta key with the same name replaces the transaction
        // or page id.
        result.putAll(CTMonitorContext.getPageMetaInfo());
        return result;
    }

    /**
     * Serializes the summary of the last page left. The same JSON is returned until the next page
     * change rebuilds the map.
     */
    @Override
    public String getPageSummaryData() {
        return new Gson().toJson(pageMemoryInfo);
    }
}
