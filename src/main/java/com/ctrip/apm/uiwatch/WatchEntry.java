/*
 * Holds the mutable record of one page-watch cycle: page identity and type, lifecycle and render
 * timestamps, view counts, memory readings, loading details for CRN pages, pixel-check settings,
 * screenshot data and report callbacks. Other code fills it through setters while a page loads and
 * reads it when the check ends. A few values are derived on read, such as getTime,
 * getStartRenderTime, getInitialPage, getFormatUrl and isSuccess. One instance can be reused
 * across pages: reset clears most state and cancels the pending timeout, while resetScanInfo
 * clears only scan results.
 */
package com.ctrip.apm.uiwatch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Most fields are plain, unsynchronized members; checkTimes, screenShotAnalysisFinish and
 * screenShotBitmap are volatile, extParams is a concurrent map, and the screenshot bitmap is read
 * and written under bitmapLock.
 */
public class WatchEntry {

    private long startTime;//onCreate Time
    /**
     * -1 means no render start was recorded; getStartRenderTime then returns startTime instead,
     * and reset puts it back to -1.
     */
    private long startRenderTime = -1;//render start
    private long resumedTime;//onResume Time
    private long finishTime;//check success
    private long pkgLoadTime;//load package success
    /**
     * Public and volatile: other code may write it directly, and each write is visible to other
     * threads on their next read; only reset sets it back to 0 in this class.
     */
    public volatile int checkTimes;//check retry times
    /**
     * Both draw timings use -1 as the unset value, which reset restores.
     */
    private long drawTime = -1;//draw cost time
    private long postAndDrawTime = -1;//postAndDraw
    private String productName;//product name
    private String pageId;
    private String className;  // full class name
    private String pageName;//SimpleUIWatch中传入的pageName
    private String refPageId = "";
    /**
     * Null until createLatch is called, so getLatch returns null before the first call; each
     * createLatch replaces it with a fresh latch of count 1. Marked transient, so Java
     * serialization skips it.
     */
    private transient CountDownLatch analysisLatch;
    private String url = "";
    /**
     * Cache for getFormatUrl: an empty value means it must be recomputed, and setUrl and reset
     * empty it.
     */
    private String formatUrl = "";//只包含功能类原生容器的都路径
    private String exceptionPage;//fail page
    private String errorType;
    private String initialPage = "defaultPage";
    private int textViewsCount = -1;
    private int directViewsCount = -1;
    /**
     * Null until setExtParams is first called; reset with reSetExtParams true returns it to null,
     * while resetScanInfo only empties it.
     */
    private ConcurrentHashMap<String, String> extParams;
    private boolean isFirstPage = true;
    private JSONObject h5Options;
    /**
     * Both heap readings start at -1, and their setters log each new value.
     */
    private long currentUsedMemForJavaHeap = -1;
    private long currentUsedMemForNativeHeap = -1;
    private long mPreRenderDelayMs = -1;
    private long mRealPreRenderDelayMs = -1;
    /**
     * reset sets it back to null so the errorType rule decides again.
     */
    private Boolean success;//未设置时由errorType判断isSuccess()
    private boolean isBackground = false;
    private boolean isByNativeChange = false;
    private boolean newPixelCheckPlan = false;
    private boolean ignorePixelReCheck = false;
    private boolean isActive = false;
    private String pageType = PageType.Native;
    private boolean ignoredWatcher = false;//ignored watcher of some special page
    private boolean useCustomWatch = false;
    private long timeOffset = 0;
    /**
     * Stores the runnable posted by startTimeout so clearTimeout can remove it through
     * ThreadUtils.removeCallback; null when none is stored.
     */
    private Runnable timeoutRunnable = null;
    /**
     * Start at the class defaults; the setters only accept values from 0 to 1 inclusive, and reset
     * restores the defaults only when the product name is not kept.
     */
    private float edgeIgnoreTop = defaultEdgeIgnoreTop;
    private float edgeIgnoreBottom = defaultEdgeIgnoreBottom;
    private boolean customWatch = false;
    private CTUIWatch.LogRenderSender logRenderSender;
    private CTUIWatch.LogRenderMemCollector logRenderMemCollector;
    private boolean ignoreOnlyPicInH5 = false;
    private boolean interruptWhenAppInBackground;
    private boolean recordPageRefDelay;

    /**
     * Compared exactly against the current values in hasSetCustomerEdgeIgnore, so any accepted
     * setter value other than these counts as custom.
     */
    private static final float defaultEdgeIgnoreTop = 0.3f;
    private static final float defaultEdgeIgnoreBottom = 0.15f;

    private String crnLoadStep = "";
    private String crnInstanceState = "";
    private String crnInstanceID = "";
    private String instanceUnionID = "";//crn实例的唯一标示符
    private boolean crnIsRequestNewPkg = false; //表示crn页面是否进行了重新请求
    private int crnFetchFailCount = 0;
    private String mainServerUrl = "";//主bundle的服务器地址
    private long mainServerFetchTime = 0;//主bundle拉取时间
    private long mainServerFinishTime = 0;//主bundle结束时间
    private String mCRNLoadBusinessType = "";
    private long commonInstanceDownTime = 0;
    private long requireBuPageStartTime = 0;//rn使用requirePage的开始时间
    private long rnInstanceStartTs = 0;//每个rn实例从创建到加载完成的时间间隔
    private long rnInstanceEndTs = 0;

    private boolean mIsFetchV3 = false;//是否是v3拉取方式
    private boolean mIsV3Mapper = false;//是否走过v3的mapper服务

    private int deviceType = -1;//（由客户端判断）该字段<0, 表示上报的性能数据和卡顿堆栈无法merge。-1 表示判断异常，-2 识别结果不确定，1 表示真机、0 表示模拟器
    private int deviceTypeStrategy = 0;

    /**
     * -1 means no activity hash recorded; reset and resetScanInfo both restore it.
     */
    private int mCurrentActivityHashCode = -1;
    /**
     * Both TTI timestamps use -1 as unset and are cleared by reset and resetScanInfo.
     */
    private long ttiStartScanTime = -1;
    private long ttiCheckEndTime = -1;
    /**
     * A weak reference does not keep the activity reachable, so get() may return null once the
     * activity is collected; neither reset nor resetScanInfo clears this field.
     */
    private WeakReference<Activity> currentActivityRef;
    private String screenShotData;
    private int userReloadCount = 0;//用户重新刷新的次数
    private String targetPageRef;
    private String viewTreeRecord;

    private boolean hasPkgInstallOrDownload = false;//包是否是本地有还是下载的
    private boolean hasCRNRootVIewFrameError = false;//crn节点的宽或高已经0或者坐标为负数
    private boolean hasDeletePkg = false;//页面打开过程中是否删除过包
    private boolean ignoreRNRes = false;//是否要忽略RN容器任务的结果
    private boolean fetchFromCache = false;//通信缓存Flag 该页面是否是从缓存中取出的
    private double crnFCPTime = 0f;//DVC首屏时间在客户端记录，用于UIWatch上报

    private boolean isCRNPreloadVersion2 = false;//false表示预加载版本是version1,true表示预加载版本是version2
    private boolean mHadPreloaded = false;//用于标识是否是预加载CRN页面
    private String mPreloadType = "none";
    private boolean isPreRenderCRN = false;

    private boolean isFromCRNTimeoutError = false;
    private String downloadSource = "";

    private int pixelReCheckPixCount = 0;
    private double detectPixAreaPercent = 0;
    /**
     * Volatile so a write on one thread is seen by readers on others; reset sets it false,
     * resetScanInfo does not.
     */
    private volatile boolean screenShotAnalysisFinish;

    private String mBusinessZipType = "unknown";//后台包的种类

    private long bbzPageStartLoadingTime = -1;
    private long bbzPageEndLoadingTime = -1;
    private String bbzPageLoadingSource = "";

    /**
     * Read, replaced and recycled only inside synchronized (bitmapLock) blocks in this class.
     */
    private volatile Bitmap screenShotBitmap = null;
    private final Object bitmapLock = new Object();
    private int locationStatus = 0;

    public long getRequireBuPageStartTime() {
        return requireBuPageStartTime;
    }

    public void setRequireBuPageStartTime(long requireBuPageStartTime) {
        this.requireBuPageStartTime = requireBuPageStartTime;
    }

    public String getScreenShotData() {
        return screenShotData;
    }

    public void setTargetPageRef(String pageRef) {
        this.targetPageRef = pageRef;
    }

    /**
     * Stores an empty string rather than null, so getTargetPageRef returns an empty string after a
     * clear, while a never-set entry still returns null.
     */
    public void clearTargetPageRef() {
        this.targetPageRef = "";
    }

    public String getTargetPageRef() {
        return targetPageRef;
    }

    public void setViewTreeRecord(String viewTreeRecord) {
        this.viewTreeRecord = viewTreeRecord;
    }

    public String getViewTreeRecord() {
        return viewTreeRecord;
    }

    public void setScreenShotData(String screenShotData) {
        this.screenShotData = screenShotData;
    }

    public void setCurrentActivityRef(WeakReference<Activity> activityWeakReference) {
        this.currentActivityRef = activityWeakReference;
    }

    public WeakReference<Activity> getCurrentActivityRef() {
        return this.currentActivityRef;
    }

    public long getTtiStartScanTime() {
        return ttiStartScanTime;
    }

    public void setTtiStartScanTime(long ttiStartScanTime) {
        this.ttiStartScanTime = ttiStartScanTime;
    }

    public long getTtiCheckEndTime() {
        return ttiCheckEndTime;
    }

    public void setTtiCheckEndTime(long ttiCheckEndTime) {
        this.ttiCheckEndTime = ttiCheckEndTime;
    }

    public void setCurrentActivityHashCode(int currentActivityHashCode) {
        this.mCurrentActivityHashCode = currentActivityHashCode;
    }

    public int getCurrentActivityHashCode() {
        return mCurrentActivityHashCode;
    }

    public boolean ignoreRNRes() {
        return ignoreRNRes;
    }

    public void setIgnoreRNRes(boolean ignoreRNRes) {
        this.ignoreRNRes = ignoreRNRes;
    }

    public void setLocationStatus(int locationStatus) {
        this.locationStatus = locationStatus;
    }

    public int getLocationStatus() {
        return locationStatus;
    }

    public boolean hasDeletePkg() {
        return hasDeletePkg;
    }

    public void setHasDeletePkg(boolean hasDeletePkg) {
        this.hasDeletePkg = hasDeletePkg;
    }

    public boolean isHasCRNRootVIewFrameError() {
        return hasCRNRootVIewFrameError;
    }

    public void setHasCRNRootVIewFrameError(boolean hasError) {
        this.hasCRNRootVIewFrameError = hasError;
    }

    public boolean isHasPkgInstallOrDownload() {
        return hasPkgInstallOrDownload;
    }

    public void setHasPkgInstallOrDownload(boolean hasPkgInstallOrDownload) {
        this.hasPkgInstallOrDownload = hasPkgInstallOrDownload;
    }

    public boolean fetchFromCache() {
        return fetchFromCache;
    }

    public void setFetchFromCache(boolean fetchFromCache) {
        this.fetchFromCache = fetchFromCache;
    }

    public double getCrnFCPTime() {
        return crnFCPTime;
    }

    public void setCrnFCPTime(double crnFCPTime) {
        this.crnFCPTime = crnFCPTime;
    }

    public boolean isCRNPreloadVersion2() {
        return isCRNPreloadVersion2;
    }

    public void setCRNPreloadVersion2(boolean CRNPreloadVersion2) {
        isCRNPreloadVersion2 = CRNPreloadVersion2;
    }

    public void setCRNHadPreloaded(boolean CRNHadPreloaded) {
        mHadPreloaded = CRNHadPreloaded;
    }

    public String getCRNPreloadType() {
        return mPreloadType;
    }

    public void setCRNPreloadType(String mPreloadType) {
        this.mPreloadType = mPreloadType;
    }

    public boolean isCRNHadPreloaded() {
        return mHadPreloaded;
    }

    public boolean isRecordPageRefDelay() {
        return recordPageRefDelay;
    }

    public void setRecordPageRefDelay(boolean recordPageRefDelay) {
        this.recordPageRefDelay = recordPageRefDelay;
    }

    public void setInterruptWhenAppInBackground(boolean interruptWhenAppInBackground) {
        this.interruptWhenAppInBackground = interruptWhenAppInBackground;
    }

    public boolean isInterruptWhenAppInBackground() {
        return interruptWhenAppInBackground;
    }

    public void setPreRenderCRN(boolean preRenderCRN) {
        isPreRenderCRN = preRenderCRN;
    }

    public boolean isPreRenderCRN() {
        return isPreRenderCRN;
    }



    public boolean isFromCRNTimeoutError() {
        return isFromCRNTimeoutError;
    }

    public void setFromCRNTimeoutError(boolean fromCRNTimeoutError) {
        isFromCRNTimeoutError = fromCRNTimeoutError;
    }

    public int getPixelReCheckPixCount() {
        return pixelReCheckPixCount;
    }

    public void setPixelReCheckPixCount(int pixelReCheckPixCount) {
        this.pixelReCheckPixCount = pixelReCheckPixCount;
    }

    public double getDetectPixAreaPercent() {
        return detectPixAreaPercent;
    }

    public void setDetectPixAreaPercent(double detectPixAreaPercent) {
        this.detectPixAreaPercent = detectPixAreaPercent;
    }

    public boolean isScreenShotAnalysisFinish() {
        return screenShotAnalysisFinish;
    }

    public void setScreenShotAnalysisFinish(boolean screenShotAnalysisFinish) {
        this.screenShotAnalysisFinish = screenShotAnalysisFinish;
    }
    public String getDownloadSource() {
        return downloadSource;
    }

    public void setDownloadSource(String _downloadSource) {
        this.downloadSource = _downloadSource;
    }

    /**
     * Everything comes from field initializers: startTime, resumedTime and finishTime start at 0
     * here, whereas reset sets them to -1, and extParams starts null.
     */
    public WatchEntry() {

    }

    public boolean isIgnorePixelReCheck() {
        return ignorePixelReCheck;
    }

    public void setIgnorePixelReCheck(boolean ignorePixelReCheck) {
        this.ignorePixelReCheck = ignorePixelReCheck;
    }

    public boolean isNewPixelCheckPlan() {
        return newPixelCheckPlan;
    }

    public void setNewPixelCheckPlan(boolean newPixelCheckPlan) {
        this.newPixelCheckPlan = newPixelCheckPlan;
    }

    public boolean isByNativeChange() {
        return isByNativeChange;
    }

    public void setByNativeChange(boolean isByNativeChange) {
        this.isByNativeChange = isByNativeChange;
    }


    public boolean ismIsV3Mapper() {
        return mIsV3Mapper;
    }

    public void setmIsV3Mapper(boolean mIsV3Mapper) {
        this.mIsV3Mapper = mIsV3Mapper;
    }

    public boolean ismIsFetchV3() {
        return mIsFetchV3;
    }

    public void setmIsFetchV3(boolean mIsFetchV3) {
        this.mIsFetchV3 = mIsFetchV3;
    }

    public long getRnInstanceEndTs() {
        return rnInstanceEndTs;
    }

    public void setRnInstanceEndTs(long rnInstanceEndTs) {
        this.rnInstanceEndTs = rnInstanceEndTs;
    }

    public long getRnInstanceStartTs() {
        return rnInstanceStartTs;
    }

    public void setRnInstanceStartTs(long rnInstanceStartTs) {
        this.rnInstanceStartTs = rnInstanceStartTs;
    }


    public long getMainServerFinishTime() {
        return mainServerFinishTime;
    }

    public void setMainServerFinishTime(long mainServerFinishTime) {
        this.mainServerFinishTime = mainServerFinishTime;
    }

    public long mainServerFetchTime() {
        return mainServerFetchTime;
    }

    public void setMainServerFetchTime(long mainServerFetchTime) {
        this.mainServerFetchTime = mainServerFetchTime;
    }

    public String mainServerUrl() {
        return mainServerUrl;
    }

    public void setMainServerUrl(String mainServerUrl) {
        this.mainServerUrl = mainServerUrl;
    }

    public void setCommonInstanceDownTime(long commonInstanceDownTime) {
        this.commonInstanceDownTime = commonInstanceDownTime;
    }

    public long getCommonInstanceDownTime() {
        return commonInstanceDownTime;
    }

    public boolean isCrnIsRequestNewPkg() {
        return crnIsRequestNewPkg;
    }

    public void setCrnIsRequestNewPkg(boolean crnIsRequestNewPkg) {
        this.crnIsRequestNewPkg = crnIsRequestNewPkg;
    }

    public int getCrnFetchFailCount() {
        return crnFetchFailCount;
    }

    public void setCrnFetchFailCount(int crnFetchFailCount) {
        this.crnFetchFailCount = crnFetchFailCount;
    }

    public void setInstanceUnionID(String instanceUnionID) {
        this.instanceUnionID = instanceUnionID;
    }

    public String getInstanceUnionID() {
        return this.instanceUnionID;
    }

    public String getCRNLoadBusinessType() {
        return this.mCRNLoadBusinessType;
    }

    public void setCRNLoadBusinessType(String type) {
        this.mCRNLoadBusinessType = type;
    }

    public String getCrnInstanceID() {
        return crnInstanceID;
    }

    public void setCrnInstanceID(String crnInstanceID) {
        this.crnInstanceID = crnInstanceID;
    }

    /**
     * Step names stored as plain strings through setCrnLoadStep; nothing in this class checks that
     * a stored value is one of them, and reset sets it back to an empty string.
     */
    public static interface CRNLoadStep {
        String CRN_START_LOAD = "crn_start_load";
        String CRN_PKG_EXIST = "crn_package_exist";
        String CRN_CREATE_VIEW = "crn_create_view";
        String CRN_GET_INSTANCE = "crn_get_instance";
        String CRN_LOAD_FAIL = "crn_load_fail";
        String CRN_LOAD_SUCCESS = "crn_load_success";
        String CRN_PAGE_SHOW = "crn_page_show";
        String CRN_REQUIRE_BU_PAGE = "crn_require_bu_page";
    }

    public void setCrnInstanceState(String crnInstanceState) {
        this.crnInstanceState = crnInstanceState;
    }

    public String getCrnInstanceState() {
        return crnInstanceState;
    }

    public String getCrnLoadStep() {
        return crnLoadStep;
    }

    public void setCrnLoadStep(String crnLoadStep) {
        this.crnLoadStep = crnLoadStep;
    }

    /**
     * Values outside 0 to 1 are dropped silently and the previous value stays; for example 1.2f
     * leaves the default 0.3f in place, while 0.2f is stored and makes hasSetCustomerEdgeIgnore
     * return true.
     */
    public void setEdgeIgnoreTop(float edgeIgnoreTop) {
        if (edgeIgnoreTop > 1 || edgeIgnoreTop < 0){
            return;
        }
        this.edgeIgnoreTop = edgeIgnoreTop;
    }
    /**
     * Same range rule as the top edge: -0.1f is ignored and the default 0.15f stays.
     */
    public void setEdgeIgnoreBottom(float edgeIgnoreBottom) {
        if (edgeIgnoreBottom > 1 || edgeIgnoreBottom < 0){
            return;
        }
        this.edgeIgnoreBottom = edgeIgnoreBottom;
    }

    /**
     * pageType starts as Native and reset returns it there; setPageType accepts any string, not
     * only these constants.
     */
    public static interface PageType {
        String Native = "Native";
        String H5 = "H5";
        String CRN = "CRN";
        String Flutter = "Flutter";
    }

    /**
     * A non-empty errorType makes isSuccess return false whenever success has not been set; reset
     * and resetScanInfo both store an empty string, which counts as no error.
     */
    public static interface ErrorType {
        String CHECK_TIME_OUT = "check-time-out";
        String H5_LOAD_FAIL = "h5-load-fail";
        String CRN_LOAD_FAIL = "crn-load-fail";
        String USER_STOP_WATCH = "user-stop-watch";
        String USER_LEAVE_PAGE = "user-leave-page";
    }

    public float getEdgeIgnoreTop() {
        return edgeIgnoreTop;
    }

    public float getEdgeIgnoreBottom() {
        return edgeIgnoreBottom;
    }

    /**
     * True once either edge differs from its default; setting the top edge back to 0.3f after a
     * change makes it false again if the bottom edge is also at its default.
     */
    public boolean hasSetCustomerEdgeIgnore() {
        return edgeIgnoreTop != defaultEdgeIgnoreTop || edgeIgnoreBottom != defaultEdgeIgnoreBottom;
    }

    public boolean isCustomWatch() {
        return customWatch;
    }

    public void setCustomWatch(boolean customWatch) {
        this.customWatch = customWatch;
    }

    /**
     * The stored sender is simply replaced by the argument; reset does not clear it, so it stays
     * attached across pages.
     */
    public void setLogRenderSender(CTUIWatch.LogRenderSender logRenderSender) {
        if(this.logRenderSender!=null){
            this.logRenderSender = null;
        }
        this.logRenderSender = logRenderSender;
    }


    public CTUIWatch.LogRenderSender getLogRenderSender() {
        return logRenderSender;
    }

    public CTUIWatch.LogRenderMemCollector getLogRenderMemCollector() {
        return logRenderMemCollector;
    }

    public void setLogRenderMemCollector(CTUIWatch.LogRenderMemCollector logRenderMemCollector) {
        this.logRenderMemCollector = logRenderMemCollector;
    }

    public boolean isIgnoreOnlyPicInH5() {
        return ignoreOnlyPicInH5;
    }

    public void setIgnoreOnlyPicInH5(boolean ignoreOnlyPicInH5) {
        this.ignoreOnlyPicInH5 = ignoreOnlyPicInH5;
    }

    public boolean isIgnoredWatcher() {
        return ignoredWatcher;
    }

    public void setIgnoredWatcher(boolean ignoredWatcher) {
        this.ignoredWatcher = ignoredWatcher;
    }

    public boolean isUseCustomWatch() {
        return useCustomWatch;
    }

    public void setUseCustomWatch(boolean useCustomWatch) {
        this.useCustomWatch = useCustomWatch;
    }

    /**
     * Package-private. If a runnable is already stored, the argument is ignored and the stored one
     * is posted again with the new delay; clearTimeout or reset must run first for a new runnable
     * to take effect.
     */
    void startTimeout(long delayMillis, Runnable runnable) {
        if (this.timeoutRunnable == null) {
            this.timeoutRunnable = runnable;
        }
        ThreadUtils.postDelayed(this.timeoutRunnable, delayMillis);
    }

    /**
     * Reads the field once into a local so the null check and the removal act on the same object,
     * then drops the reference so the next startTimeout stores its argument.
     */
    public void clearTimeout() {
        Runnable currentRunnable = timeoutRunnable;
        if (currentRunnable != null)
            ThreadUtils.removeCallback(currentRunnable);
        timeoutRunnable = null;
    }

    /**
     * Call before any code waits on getLatch; calling it again replaces the field, and counting
     * down the new latch does not release threads already waiting on the old one.
     */
    public void createLatch() {
        analysisLatch = new CountDownLatch(1);
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public CountDownLatch getLatch() {
        return analysisLatch;
    }

    public boolean isFirstPage() {
        return isFirstPage;
    }

    public void setFirstPage(boolean firstPage) {
        isFirstPage = firstPage;
    }

    /**
     * Returns the live map, or null before setExtParams; changes made through it show up in this
     * entry.
     */
    public ConcurrentHashMap<String, String> getExtParams() {
        return extParams;
    }

    /**
     * Parses url on each call. For url "page?x=1&initialPage=home&y=2" the key starts at index 9,
     * the value ends at the next '&', and "home" is returned; with no following '&' the value runs
     * to the end. A match at index 0, an empty url, or no key gives "defaultPage".
     */
    public String getInitialPage() {
        if (!TextUtils.isEmpty(this.url)) {
            int initialPageStart = this.url.indexOf("initialPage=");
            if (initialPageStart > 0) {
                int initialPageEnd = this.url.indexOf("&", initialPageStart);
                if (initialPageEnd < 0) {
                    initialPageEnd = this.url.length();
                }
                return this.url.substring(initialPageStart + "initialPage=".length(), initialPageEnd);
            }
        }
        return "defaultPage";
    }

    public String getProductName() {
        return productName;
    }

    public JSONObject getH5Options() {
        return h5Options;
    }

    public long getCurrentUsedMemForJavaHeap() {
        return currentUsedMemForJavaHeap;
    }

    public long getCurrentUsedMemForNativeHeap() {
        return currentUsedMemForNativeHeap;
    }

    public String getPageId() {
        return pageId;
    }

    public long getPkgLoadTime() {
        return pkgLoadTime;
    }

    public String getClassName() {
        return className;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Shortens a page url: the query is cut down to its initialPage pair, and everything up to the
     * segment after the fixed path marker is removed. The result is cached in formatUrl until
     * setUrl or reset empties it.
     */
    public String getFormatUrl() {
        StringBuilder sb = new StringBuilder();
        if (this.url != null) {
            sb.append(url);
        }
        // A cached non-empty result is returned without parsing url again.
        if (!TextUtils.isEmpty(formatUrl)) {
            return formatUrl;
        }
        String viewInitialPage = null;
        // Only a '?' after position 0 starts query handling; a url with no '?' keeps its full text
        // at this step.
        int viewIndex = sb.indexOf("?");
        if (viewIndex > 0) {
            try {
                // Searches for the bare key from the start of the whole url and keeps the text
                // from the key to the next '&' or the end, e.g. "initialPage=home".
                int initialPageIndex = sb.indexOf("initialPage");
                if (initialPageIndex > 0) {
                    int andIndex = sb.indexOf("&", initialPageIndex);
                    viewInitialPage = sb.substring(initialPageIndex, andIndex < 0 ? sb.length() : andIndex);
                }
            } catch (Exception e) {
                if(Watch.DEBUG) {
                    LogUtil.i("CTUIWatch", "WatchEntry::" + "====未发现initialPage参数:" + e.getMessage());
                }
            }
            // Drops the '?' and the whole query, then re-appends only the kept pair, so
            // "p/index?a=1&initialPage=home" becomes "p/index?initialPage=home".
            sb.delete(viewIndex, sb.length());
            if(!TextUtils.isEmpty(viewInitialPage)){
                sb.append("?").append(viewInitialPage);
            }
        }
        // When the marker appears after position 0, the prefix through the marker is removed, then
        // one more path segment with its trailing slash. Example: with the marker followed by
        // "bu/sub/index?initialPage=home", the builder first becomes that tail, then
        // "sub/index?initialPage=home".
        int firstViewIndex = sb.indexOf("/ctrip.android.view/");
        if (firstViewIndex > 0) {
            firstViewIndex = firstViewIndex + "/ctrip.android.view/".length();
            try {
                sb.delete(0, firstViewIndex);
                int secondViewIndex = sb.indexOf("/");
                // A slash at index 0 of the tail is not treated as a segment end, so nothing more
                // is removed in that case.
                if (secondViewIndex > 0) {
                    sb.delete(0, secondViewIndex + 1);
                }
            } catch (Exception e) {
                if(Watch.DEBUG) {
                    LogUtil.i("CTUIWatch", "WatchEntry::" + "====url 解析异常:" + e.getMessage());
                }
            }
        }
        // Stored so later calls return without reparsing; an empty result, as for a null or empty
        // url, does not count as cached and is recomputed on the next call.
        formatUrl = sb.toString();
        return formatUrl;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public long getResumedTime() {
        return resumedTime;
    }

    /**
     * Example: startTime 1000 and startRenderTime -1 give 1000; once startRenderTime is set to
     * 1200, 1200 is returned.
     */
    public long getStartRenderTime() {
        return startRenderTime == -1 ? startTime : startRenderTime;
    }

    /**
     * Plain difference with no unset check: startTime 1000 and finishTime 1850 give 850; after
     * reset both are -1, giving 0, and a finishTime still at -1 with a real startTime gives a
     * negative value.
     */
    public long getTime() {
        return (finishTime - startTime);
    }

    public int getCheckTimes() {
        return checkTimes;
    }

    public String getExceptionPage() {
        return exceptionPage;
    }

    public String getErrorType() {
        return errorType;
    }

    public int getDirectViewsCount() {
        return directViewsCount;
    }

    public int getTextViewsCount() {
        return textViewsCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDrawTime() {
        return drawTime;
    }

    public long getPostAndDrawTime() {
        return postAndDrawTime;
    }

    public String getPageName() {
        return pageName;
    }

    public String getRefPageId() {
        return refPageId;
    }

    public long getPreRenderDelayMs() {
        return mPreRenderDelayMs;
    }

    public long getRealPreRenderDelayMs() {
        return mRealPreRenderDelayMs;
    }

    /**
     * Lists many but not all fields; for example the screenshot bitmap, device type, main-server
     * and RN instance timings and the bbz loading fields are left out.
     */
    @Override
    public String toString() {
        return "WatchEntry{" +
                "startTime=" + startTime +
                ", startRenderTime=" + startRenderTime +
                ", resumedTime=" + resumedTime +
                ", finishTime=" + finishTime +
                ", pkgLoadTime=" + pkgLoadTime +
                ", checkTimes=" + checkTimes +
                ", drawTime=" + drawTime +
                ", postAndDrawTime=" + postAndDrawTime +
                ", productName='" + productName + '\'' +
                ", pageId='" + pageId + '\'' +
                ", className='" + className + '\'' +
                ", pageName='" + pageName + '\'' +
                ", refPageId='" + refPageId + '\'' +
                ", url='" + url + '\'' +
                ", formatUrl='" + formatUrl + '\'' +
                ", exceptionPage='" + exceptionPage + '\'' +
                ", errorType='" + errorType + '\'' +
                ", initialPage='" + initialPage + '\'' +
                ", textViewsCount=" + textViewsCount +
                ", directViewsCount=" + directViewsCount +
                ", extParams=" + extParams +
                ", isFirstPage=" + isFirstPage +
                ", h5Options=" + h5Options +
                ", currentUsedMemForJavaHeap=" + currentUsedMemForJavaHeap +
                ", currentUsedMemForNativeHeap=" + currentUsedMemForNativeHeap +
                ", mPreRenderDelayMs=" + mPreRenderDelayMs +
                ", mRealPreRenderDelayMs=" + mRealPreRenderDelayMs +
                ", success=" + success +
                ", isBackground=" + isBackground +
                ", isByNativeChange=" + isByNativeChange +
                ", newPixelCheckPlan=" + newPixelCheckPlan +
                ", ignorePixelReCheck=" + ignorePixelReCheck +
                ", currentActivityHashCode=" + mCurrentActivityHashCode +
                ", isActive=" + isActive +
                ", pageType='" + pageType + '\'' +
                ", ignoredWatcher=" + ignoredWatcher +
                ", useCustomWatch=" + useCustomWatch +
                ", timeOffset=" + timeOffset +
                ", timeoutRunnable=" + timeoutRunnable +
                ", edgeIgnoreTop=" + edgeIgnoreTop +
                ", edgeIgnoreBottom=" + edgeIgnoreBottom +
                ", customWatch=" + customWatch +
                ", logRenderSender=" + logRenderSender +
                ", logRenderMemCollector=" + logRenderMemCollector +
                ", ignoreOnlyPicInH5=" + ignoreOnlyPicInH5 +
                ", crnLoadStep='" + crnLoadStep + '\'' +
                ", crnInstanceState='" + crnInstanceState + '\'' +
                ", crnInstanceID='" + crnInstanceID + '\'' +
                ", crnIsRequestNewPkg=" + crnIsRequestNewPkg +
                ", crnFetchFailCount=" + crnFetchFailCount +
                ", mCRNLoadBusinessType='" + mCRNLoadBusinessType + '\'' +
                ", currentActivityRef=" + currentActivityRef +
                ", screenShotData='" + screenShotData + '\'' +
                ", userReloadCount=" + userReloadCount +
                ", targetPageRef='" + targetPageRef + '\'' +
                ", viewTreeRecord='" + viewTreeRecord + '\'' +
                ", hasPkgInstallOrDownload=" + hasPkgInstallOrDownload +
                ", crnFCPTime=" + crnFCPTime +
                ", interruptWhenAppInBackground=" + interruptWhenAppInBackground +
                ", recordPageRefDelay=" + recordPageRefDelay +
                ", watchEntryEvent=" + watchEntryEvent +
                '}';
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setBackground(boolean background) {
        isBackground = background;
    }

    /**
     * An explicit setSuccess value wins over errorType: setSuccess(true) with errorType
     * "check-time-out" still returns true. With success null, a null or empty errorType means
     * success, so a freshly reset entry reports true.
     */
    public boolean isSuccess() {
        if (success != null) {
            return success.booleanValue();
        } else {
            if (TextUtils.isEmpty(errorType)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Merges rather than replaces: the first call copies params into a new concurrent map, or
     * creates an empty one for null; later calls add or overwrite keys, never remove any, and
     * ignore null. ConcurrentHashMap rejects null keys and values, so a params map holding one
     * throws NullPointerException.
     */
    public void setExtParams(Map<String, String> params){
        if (extParams == null) {
            if (params!=null) {
                extParams = new ConcurrentHashMap<String, String>(params);
            } else {
                extParams = new ConcurrentHashMap<>();
            }
        } else {
            if (params != null) {
                extParams.putAll(params);
            }
        }
    }

    /**
     * Prepares the entry for the next page. reSetExtParams also drops extParams and pageName;
     * isKeepProductName false also restores the edge defaults and clears targetPageRef and
     * productName. The CRN instance ID and state, device type, callbacks, isFirstPage, package
     * load time and memory readings are left as they are.
     */
    public void reset(boolean reSetExtParams, boolean isKeepProductName) {
        startTime = -1;
        startRenderTime = -1;
        resumedTime = -1;
        finishTime = -1;
        checkTimes = 0;
        pageType = PageType.Native;
        pageId = "";
        className = "";
        url = "";
        formatUrl = "";
        exceptionPage = "";
        errorType = "";
        success = null;
        isBackground = false;
        initialPage = "defaultPage";
        isActive = false;

        drawTime = -1;
        postAndDrawTime = -1;
        textViewsCount = -1;
        directViewsCount = -1;
        mPreRenderDelayMs = -1;
        mRealPreRenderDelayMs = -1;
        refPageId = "";
        timeOffset = 0;
        // Removes any pending timeout posted by startTimeout so it cannot fire after the state is
        // cleared, and lets the next startTimeout store a new runnable.
        clearTimeout();
        if (reSetExtParams) {
            extParams = null;
            pageName = "";
        }
        if (!isKeepProductName) {
            edgeIgnoreTop = defaultEdgeIgnoreTop;
            edgeIgnoreBottom = defaultEdgeIgnoreBottom;
            clearTargetPageRef();
            productName = "";
        }
        h5Options = null;
        crnLoadStep = "";
        mCRNLoadBusinessType = "";
        mCurrentActivityHashCode = -1;
        ttiStartScanTime = -1;
        ttiCheckEndTime = -1;
        crnIsRequestNewPkg = false;
        crnFetchFailCount = 0;
        hasPkgInstallOrDownload = false;
        hasCRNRootVIewFrameError = false;
        crnFCPTime = 0f;
        isCRNPreloadVersion2 = false;
        mHadPreloaded = false;
        mPreloadType = "none";
        isPreRenderCRN = false;
        isFromCRNTimeoutError = false;
        screenShotData = "";
        viewTreeRecord = "";
        ignoreOnlyPicInH5 = false;
        interruptWhenAppInBackground = false;
        recordPageRefDelay = false;
        isByNativeChange = false;
        newPixelCheckPlan = false;
        ignorePixelReCheck = false;
        this.pixelReCheckPixCount = 0;
        this.detectPixAreaPercent = 0;
        this.screenShotAnalysisFinish = false;
        // Recycles the held screenshot under bitmapLock; a Bitmap obtained earlier from
        // getScreenShotBitmap must not be drawn after this.
        recycleScreenShotBitmap();
        resetUserReloadCount();

    }

    /**
     * A second call finds null and does nothing; recycling and clearing happen together under the
     * lock, so a concurrent getScreenShotBitmap sees either the old bitmap or null.
     */
    public void recycleScreenShotBitmap(){
        synchronized (bitmapLock) {
            if (screenShotBitmap != null) {
                screenShotBitmap.recycle();
                screenShotBitmap = null;
            }
        }
    }

    /**
     * Returns the held instance itself, which reset, recycleScreenShotBitmap or
     * setScreenShotBitmap may recycle later.
     */
    public Bitmap getScreenShotBitmap() {
        synchronized (bitmapLock) {
            return screenShotBitmap;
        }
    }

    /**
     * Passing null recycles the current bitmap, since sameAs(null) is false. When the held bitmap
     * matches the new one by sameAs (same size, config and pixels), it is not recycled before the
     * field is overwritten.
     */
    public void setScreenShotBitmap(Bitmap bitmap) {
        synchronized (bitmapLock) {
            if (screenShotBitmap != null && !screenShotBitmap.sameAs(bitmap)) {
                screenShotBitmap.recycle();
                screenShotBitmap = null;
            }
            screenShotBitmap = bitmap;
        }
    }

    /**
     * Clears only scan results: error type, ext params (emptied, not nulled), view counts, TTI
     * times, screenshot text, target page ref, view tree and pixel-check flags. Timestamps,
     * success, the timeout, the bitmap and screenShotAnalysisFinish are untouched, so an earlier
     * setSuccess still decides isSuccess.
     */
    public void resetScanInfo(){
        errorType = "";
        if(extParams!=null){
            extParams.clear();
        }
        textViewsCount = -1;
        directViewsCount = -1;
        mCurrentActivityHashCode = -1;
        ttiStartScanTime = -1;
        ttiCheckEndTime = -1;
        screenShotData = "";
        clearTargetPageRef();
        viewTreeRecord = "";
        ignoreOnlyPicInH5 = false;
        interruptWhenAppInBackground = false;
        recordPageRefDelay = false;
        isByNativeChange = false;
        newPixelCheckPlan = false;
        ignorePixelReCheck = false;
        this.pixelReCheckPixCount = 0;
        this.detectPixAreaPercent = 0;
        resetUserReloadCount();
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setH5Options(JSONObject h5Options) {
        this.h5Options = h5Options;
    }

    /**
     * Also logs the value at error level together with className, which is still null or empty if
     * setClassName has not run.
     */
    public void setCurrentUsedMemForJavaHeap(long currentUsedMemForJavaHeap) {
        this.currentUsedMemForJavaHeap = currentUsedMemForJavaHeap;
        LogUtil.e("UIWatch-END", className+":"+"当前Java Heap Use:" + currentUsedMemForJavaHeap);
    }

    public void setCurrentUsedMemForNativeHeap(long currentUsedMemForNativeHeap) {
        this.currentUsedMemForNativeHeap = currentUsedMemForNativeHeap;
        LogUtil.e("UIWatch-END", className+":"+"当前Native Heap Use:" + currentUsedMemForNativeHeap);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStartRenderTime(long startRenderTime) {
        this.startRenderTime = startRenderTime;
    }

    public void setResumedTime(long resumedTime) {
        this.resumedTime = resumedTime;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPkgLoadTime(long pkgLoadTime) {
        this.pkgLoadTime = pkgLoadTime;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Empties the cached formatUrl first so the next getFormatUrl parses the new url.
     */
    public void setUrl(String url) {
        this.formatUrl = "";
        this.url = url;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setExceptionPage(String exceptionPage) {
        this.exceptionPage = exceptionPage;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    /**
     * Passing null hands the decision in isSuccess back to errorType.
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setInitialPage(String initialPage) {
        this.initialPage = initialPage;
    }

    /**
     * Arguments come text count first, then direct count, while the fields are assigned in the
     * other order; -1 is the unset value used by reset and resetScanInfo.
     */
    public void setViewsCount(int textViewsCount, int directViewsCount) {
        this.directViewsCount = directViewsCount;
        this.textViewsCount = textViewsCount;
    }

    public void setDrawTime(long drawTime) {
        this.drawTime = drawTime;
    }

    public void setPostAndDrawTime(long postAndDrawTime) {
        this.postAndDrawTime = postAndDrawTime;
    }

    public void setRefPageId(String refPageId) {
        this.refPageId = refPageId;
    }

    public void setPreRenderDelayMs(long delayMs) {
        this.mPreRenderDelayMs = delayMs;
    }

    public void setRealPreRenderDelayMs(long delayMs) {
        this.mRealPreRenderDelayMs = delayMs;
    }

    /**
     * Counts up from 0; reset and resetScanInfo both zero it through resetUserReloadCount.
     */
    public void increaseUserReloadCount(){
        userReloadCount++;
    }

    public void resetUserReloadCount(){
        userReloadCount = 0;
    }


    public int getUserReloadCount() {
        return userReloadCount;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceTypeStrategy() {
        return deviceTypeStrategy;
    }

    public void setDeviceTypeStrategy(int deviceTypeStrategy) {
        this.deviceTypeStrategy = deviceTypeStrategy;
    }

    /**
     * Set by setWatchEvent and not cleared by reset or resetScanInfo, so one listener stays
     * attached across pages.
     */
    private WatchEntryEvent watchEntryEvent;

    public interface WatchEntryEvent {
        void onCheckFinish(double details, WatchEntry entry);
    }

    public void setWatchEvent(WatchEntryEvent event) {
        watchEntryEvent = event;
    }

    public WatchEntryEvent getWatchEvent() { return watchEntryEvent; }

    /**
     * The bbz loading times use -1 as unset and, like the source string and business zip type, are
     * not cleared by reset or resetScanInfo.
     */
    public void setBbzPageStartLoadingTime(long bbzPageStartLoadingTime) {
        this.bbzPageStartLoadingTime = bbzPageStartLoadingTime;
    }

    public long bbzPageStartLoadingTime() {
        return this.bbzPageStartLoadingTime;
    }

    public void setBbzPageEndLoadingTime(long bbzPageEndLoadingTime) {
        this.bbzPageEndLoadingTime = bbzPageEndLoadingTime;
    }

    public long bbzPageEndLoadingTime() {
        return this.bbzPageEndLoadingTime;
    }

    public void setBbzPageLoadingSource(String bbzPageLoadingSource) {
        this.bbzPageLoadingSource = bbzPageLoadingSource;
    }

    public String bbzPageLoadingSource() {
        return this.bbzPageLoadingSource;
    }
    public void setBusinessZipType(String bbzType) {
        this.mBusinessZipType = bbzType;
    }

    public String getBusinessZipType() {
        return this.mBusinessZipType;
    }

}
