/*
 * Gathers crash and ANR records that the tombstone library has saved on disk, turns each one into
 * a JSON payload and posts it to a crash-collection endpoint. All of this runs on one background
 * thread. Public callers only queue messages: reportCrashDelay asks for a sweep of every stored
 * record, and reportCrashNow asks for one file at once. handleMessage then runs
 * reportLocalCrashFileDir or reportLocalCrashFile. For each file, reportLocalCrashFile parses it,
 * builds the stack, device and extra sections, logs metrics, and hands the body to uploadCrash,
 * which deletes the file only after a successful response. The shared mReportCrashNow flag lets a
 * queued single-file report stop a running sweep. Abnormal IDs of uploaded records are kept by
 * crash timestamp for getAbnormalIds.
 */
package ctrip.android.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.crash.utils.CrashUtils;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.HttpConfig;
import ctrip.android.http.SOABodyHeadHelper;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPEventManager;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.business.performance.CTAbnormalUtils;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import xcrash.TombstoneManager;
import xcrash.TombstoneParser;

/**
 * Process-wide singleton. Every private method below is reached only from handleMessage, so
 * parsing, payload building and uploading all happen on the single "crash-report" thread.
 */
public class CrashReport {

    /**
     * Field names found in the parsed tombstone map; many also appear as payload field names. The
     * methods below spell these as string literals rather than using the constants.
     */
    public static final String KEY_THREAD_STACK = "threadStack";
    public static final String KEY_CRASH_PAGE_INFO = "crashPageInfo";
    public static final String KEY_CRN_URL = "crnURL";
    public static final String KEY_HYBRID_URL = "hybridURL";
    public static final String KEY_WEBVIEW_VERSION = "webViewVersion";
    public static final String KEY_APP_FOREGROUND_TIME = "appForegroundTime";
    public static final String KEY_CRACK_STATUS = "crackStatus";
    public static final String KEY_ACTIVITY_INFO = "activityInfo";
    public static final String KEY_PAGE_FLOW = "pageFlow";
    public static final String KEY_EXTRA_DEVICE = "extraDeviceInfo";
    public static final String KEY_SCREEN_SHOT_FILE = "screenShotFileName";
    public static final String KEY_SAVED_MODE = "powerSaveMode";
    public static final String KEY_IS_FOREGROUND = "isForeground";
    public static final String KEY_DOZE_MODE = "dozeMode";
    public static final String KEY_DEVICE_INTERACTIVE = "deviceInteractive";
    public static final String KEY_WITH_CLIENT_ID = "crash_report_with_clientid";
    public static final String KEY_USED_ID = "uID";
    public static final String KEY_SOURCE_ID = "sourceID";
    public static final String KEY_ABNORMAL_ID = "abnormalId";
    public static final String KEY_CRASH_LOCAL_ID = "crashLocalId";
    public static final String KEY_LOCAL_ID = "localId";
    public static final String KEY_PAGE_CODE = "pageCode";
    public static final String KEY_PAGE_META_INFO = "pageMetaInfo";
    public static final String KEY_THRANS_ID = "thransactionID";
    public static final String KEY_MARK_UPLOAD_ALLOW = "allow_upload";
    public static final String KEY_ANR_DUMP_MINOR = "dumpANRMinor";

    public static final String TAG = "CrashReport";
    /**
     * Upload target for Java and native crashes. ANR records go to a separate block-report
     * endpoint chosen in uploadCrash.
     */
    private static final String UPLOAD_CRASH_URL = "https://api.crashreport.example/restapi/soa2/11600/collectCrashV2.json";
    public static final String UPLOAD_BLOCK_URL = "https://api.crashreport.example/restapi/soa2/11600/collectAnrMsg";
    private static final int MAX_STACK_TRACE_LEN = 3000;
    /**
     * When true, a native crash with an empty backtrace still returns its -3 result map, so the
     * caller logs it. reportCrashNow sets it back to true before each immediate report.
     */
    public static boolean sendEmptyStackLog = true;

    /**
     * Milliseconds. Used both as the synchronous POST timeout and in the request detail passed to
     * the metrics log.
     */
    private static final int DEFAULT_TIMEOUT = 15000;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile CrashReport sCrashReport;
    private Handler mBGTaskHandler;

    /**
     * True from the moment reportCrashNow queues a file until handleMessage has finished that
     * file. Sweeps check it to skip or stop early, so the immediate report is not delayed behind a
     * long directory walk.
     */
    private volatile AtomicBoolean mReportCrashNow;

    private static final int MSG_REPORT_DELAY = 1;
    private static final int MSG_REPORT_NOW = 2;

    /**
     * The window is checked against mLastReportTime, which is also refreshed after each report
     * finishes. For example, if a report ends at 10000 ms, a delayed message at 14000 is dropped
     * (4000 < 5000), while one at 15001 runs.
     */
    private static final int MAX_DELAY_TIME = 5000; // 5秒内只允许执行一次
    private static final int MAX_ALIVE_TIME = 5 * 60 * 60 * 1000; // 5小时
    /**
     * Matches the "Crash time" and "Start time" strings written into tombstones. SimpleDateFormat
     * is not thread-safe, so it is only used on the handler thread.
     */
    private DateFormat mTimeFormat;
    /**
     * Concurrent because the handler thread writes to it while getAbnormalIds hands it to other
     * threads. It is keyed by crash time in milliseconds, so two records with the same timestamp
     * keep only the last ID.
     */
    private Map<Long, String> mAbnormalIds;

    /**
     * The first call builds the instance, and the constructor starts the background thread and its
     * looper, so that thread lives as long as the process.
     */
    public static CrashReport getInstance() {
        if (sCrashReport == null) {
            synchronized (CrashReport.class) {
                if (sCrashReport == null) {
                    sCrashReport = new CrashReport();
                }
            }
        }
        return sCrashReport;
    }

    private CrashReport() {
        mBGTaskHandler = null;
        mReportCrashNow = new AtomicBoolean(false);
        mTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.CHINA);
        mAbnormalIds = new ConcurrentHashMap<>();
        // quit is overridden to drop any queued sweep and immediate-report messages first. Any
        // exception from the real quit is turned into a false result.
        HandlerThread handlerThread = new HandlerThread("crash-report") {

            @Override
            public boolean quit() {
                if (mBGTaskHandler != null) {
                    mBGTaskHandler.removeMessages(MSG_REPORT_DELAY);
                    mBGTaskHandler.removeMessages(MSG_REPORT_NOW);
                }
                try {
                    return super.quit();
                } catch (Throwable ex) {
                    return false;
                }
            }
        };
        // The thread has to be started before getLooper, which blocks until the looper exists. The
        // handler below binds to it.
        handlerThread.start();
        mBGTaskHandler = new Handler(handlerThread.getLooper()) {

            // Touched only on the handler thread. It starts at 0, so the first delayed sweep
            // always passes the five-second check.
            private long mLastReportTime = 0;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REPORT_DELAY:
                        // The time is stamped before and after the sweep, so the throttle window
                        // counts from the end of the previous report, not from its start.
                        if (System.currentTimeMillis() - mLastReportTime > MAX_DELAY_TIME) {
                            // If an immediate report is already queued, this sweep is skipped
                            // entirely; the MSG_REPORT_NOW message will be handled next.
                            if (!mReportCrashNow.get()) {
                                mLastReportTime = System.currentTimeMillis();
                                reportLocalCrashFileDir();
                                mLastReportTime = System.currentTimeMillis();
                            }
                        }
                        break;
                    // An immediate report ignores the throttle. It clears mReportCrashNow only
                    // after the file has been handled, so sweeps resume after that.
                    case MSG_REPORT_NOW:
                        mLastReportTime = System.currentTimeMillis();
                        String filePath = (String) msg.obj;
                        File crashFile = new File(filePath);
                        Map<String, Object> result = reportLocalCrashFile(crashFile);
                        if (result != null) {
                            UBTLogUtil.logDevTrace("o_report_crash_status", result);
                        }
                        mLastReportTime = System.currentTimeMillis();
                        mReportCrashNow.set(false);
                    default:
                        break;
                }
            }
        };
    }


    /**
     * The return value says only whether the message was queued, not whether anything was
     * uploaded. It is synchronized with reportCrashNow so a sweep request and an immediate request
     * never interleave their queue changes.
     */
    public synchronized boolean reportCrashDelay() {
        boolean result = false;
        if (mBGTaskHandler != null) {
            final Message message = Message.obtain();
            message.what = MSG_REPORT_DELAY;
            result = mBGTaskHandler.sendMessage(message);
        }
        return result;
    }

    /**
     * The flag is set before pending sweeps are removed, so a sweep already running stops at its
     * next per-file check. path must not be null, because new File(null) throws on the handler
     * thread.
     */
    public synchronized boolean reportCrashNow(String path) {
        boolean result = false;
        if (mBGTaskHandler != null) {
            mReportCrashNow.set(true);
            sendEmptyStackLog = true;
            mBGTaskHandler.removeMessages(MSG_REPORT_DELAY);
            final Message message = Message.obtain();
            message.what = MSG_REPORT_NOW;
            message.obj = path;
            result = mBGTaskHandler.sendMessage(message);
        }
        return result;
    }

    /**
     * Walks the tombstone array from its last index to its first. The flag is checked before each
     * file, so after reportCrashNow at most the file already in progress finishes.
     */
    private void reportLocalCrashFileDir() {
        File[] crashFiles = TombstoneManager.getAllTombstones();
        if (crashFiles != null && crashFiles.length != 0) {
            for (int i = crashFiles.length - 1; i >= 0; i--) {
                if (mReportCrashNow.get()) {
                    return;
                } else {
                    Map<String, Object> result = reportLocalCrashFile(crashFiles[i]);
                    if (result != null) {
                        UBTLogUtil.logDevTrace("o_report_crash_status", result);
                    }
                }
            }
        }
    }

    // 构造通用格式的上报结果map
    private Map<String, Object> buildReportResultMap(int code, String extraInfo) {
        // Every outcome goes through here, so resultCode is always an Integer. Depending on the
        // caller, extraInfo holds the stack text, the server response or an exception trace.
        Map<String, Object> resultMap = new HashMap<>();
        // resultCode为0表示为正常上报
        // resultCode = -1 表示没有要上报的文件
        // resultCode = -2 表示解析文件后发现解析的内容为空
        // resultCode = -3 表示堆栈为空
        // resultCode = -4 表示内容为空
        // resultCode = -5 表示上报屏蔽的堆栈
        // resultCode = -6 表示构造上报数据失败
        // resultCode = -7 表示http请求异常且response为空
        // resultCode = -8 表示http请求未成功
        resultMap.put("resultCode", code);

        if (extraInfo != null) {
            resultMap.put("extraInfo", extraInfo);
        }
        return resultMap;
    }

    /**
     * Returns -1 when the file is null or missing and -2 when parsing yields nothing; in both
     * cases the file is left on disk. It returns -3 for a native crash with no backtrace, which
     * deletes the file. Otherwise it returns whatever uploadCrash returns.
     */
    private Map<String, Object> reportLocalCrashFile(File crashFile) {
        int resultCode = -1;
        Map<String, Object> ubtResultMap;
        if (crashFile != null && crashFile.exists()) {
            ubtResultMap = null;
            Map<String, String> crashContent = null;
            try {
                // A parse exception leaves crashContent null, so a corrupt file ends in the -2
                // branch instead of failing the sweep.
                crashContent = TombstoneParser.parse(crashFile.getAbsolutePath(), null);
            } catch (Throwable e) {
                //do nothing, parse false, crashContent is null;
            }
            if (crashContent != null && !crashContent.isEmpty()) {
                Map<String, String> crashMapToUBT = new HashMap<>();
                boolean isANR = TombstoneManager.isAnr(crashFile);
                JSONObject sendContent = new JSONObject();

                long crashTimeStamp = 0;
                String abnormalId = "";
                // ANR payloads get timing fields and the other-threads dump. Crashes get a
                // formatted crashInfo text, which is also copied into the metric dimensions as
                // "stacktrace".
                if (isANR) {
                    assembleANRInfo(sendContent, crashContent);
                } else {
                    try {
                        String crashInfo = assembleStacktraceInfo(crashContent);
                        sendContent.put("crashInfo", crashInfo);
                        crashMapToUBT.put("stacktrace", crashInfo);
                    } catch (JSONException e) {
                        ;
                    }
                }

                try {
                    // For ANR records, deviceInfo also carries a nested "extras" object, because
                    // the top-level "ext" section below is built only for crashes.
                    JSONObject deviceInfo = this.assembleDeviceInfo(FoundationContextHolder.context, crashContent, isANR);
                    if (deviceInfo != null) {
                        sendContent.put("deviceInfo", deviceInfo);
                    }
                } catch (JSONException e) {
                    ;
                }

                // abnormalId comes from the file when present. Otherwise it is generated from the
                // client ID, using the literal "null" when that field is missing, so generation
                // always gets a string. For ANR records it stays empty.
                if (!isANR) {
                    try {
                        JSONObject extraInfo = this.assembleExtraInfo(FoundationContextHolder.context, crashContent, isANR);
                        abnormalId = crashContent.get("abnormalId");
                        if (StringUtil.isEmpty(abnormalId)) {
                            String clientID = crashContent.get("Client ID");
                            if (clientID == null) {
                                clientID = "null";
                            }
                            abnormalId = CrashUtils.createAbnormalId(clientID);
                        }
                        extraInfo.put("abnormalId", abnormalId);
                        // assembleExtraInfo always sets crashLocalId for a non-empty map, falling
                        // back to "unknown", so getString has a value to trim here.
                        crashMapToUBT.put("crashLocalId", extraInfo.getString("crashLocalId").trim());
                        if (extraInfo != null) {
                            sendContent.put("ext", extraInfo);
                        }
                    } catch (Throwable e) {
                        ;
                    }
                }

                try {
                    String crashType = crashContent.get("Crash type");
                    boolean isNativeCrash = "native".equals(crashType);
                    // A native crash with no backtrace is deleted without being uploaded. Its
                    // result map is returned for logging only while sendEmptyStackLog is true.
                    if (isNativeCrash && TextUtils.isEmpty((CharSequence) crashContent.get("backtrace"))) {
                        LogUtil.e("CrashReport", "Can't report crash infomation, no backtrace in crash content.");
                        resultCode = -3;
                        ubtResultMap = this.buildReportResultMap(resultCode, crashMapToUBT.get("stacktrace"));
                        TombstoneManager.deleteTombstone(crashFile);
                        return sendEmptyStackLog ? ubtResultMap : null;
                    }

                    sendContent.put("crashSubType", isNativeCrash ? "native" : "java");
                    // Foreground defaults to true: only a present value that lacks "true" gives
                    // false. For example, "false" gives false, and a missing field gives true.
                    sendContent.put("isForeground", crashContent.get("isForeground") != null && !crashContent.get("isForeground").contains("true") ? false : true);
                    sendContent.put("appId", CtripCrashManager.CRASH_APP_ID);

                    try {
                        // If "Crash time" fails to parse, the timestamp stays 0 and the check
                        // below replaces it with the current time. ANR records also pass through
                        // here, so they get a timestamp too.
                        crashTimeStamp = this.mTimeFormat.parse(crashContent.get("Crash time")).getTime();
                    } catch (ParseException e) {
                        ;
                    }

                    if (crashTimeStamp <= 0L) {
                        crashTimeStamp = System.currentTimeMillis();
                    }

                    sendContent.put("timestamp", crashTimeStamp);
                    // filterBigString caps the thread dump at 300000 characters and logcat at
                    // 15000, and turns missing values into empty strings.
                    sendContent.put("thread", this.filterBigString(crashContent.get("threadStack"), 300000));
                    sendContent.put("logcat", this.filterBigString(crashContent.get("logcat"), 15000));
                    sendContent.put("activity", crashContent.get("activityInfo"));
                    String pageCode = crashContent.get("PageCode");
                    long appCrashTime;
                    // With no recorded page code, the page is looked up by the crash time in
                    // milliseconds. An unparseable or missing AppCrashTime leaves that time at 0
                    // for the lookup.
                    if (TextUtils.isEmpty(pageCode)) {
                        appCrashTime = 0L;

                        try {
                            String crashTimeStr = crashContent.get("AppCrashTime");
                            if (!TextUtils.isEmpty(crashTimeStr)) {
                                appCrashTime = Long.parseLong(crashTimeStr);
                            }
                        } catch (NumberFormatException e) {
                            ;
                        }

                        pageCode = UBTLogPrivateUtil.getRelativePageIdByTime(appCrashTime);
                    }

                    sendContent.put("pageId", pageCode);
                    crashMapToUBT.put("pageId", pageCode);
                    String traceId = crashContent.get("thransactionID");
                    if (traceId != null) {
                        traceId = traceId.trim();
                    } else {
                        traceId = "";
                    }

                    sendContent.put("thransactionID", traceId);
                    crashMapToUBT.put("thransactionID", traceId);
                    // The page meta JSON is merged into the metric dimensions. A failure here or
                    // anywhere else in this block is caught and logged, the remaining fields are
                    // skipped, and the upload below still runs with whatever was set.
                    Map<String, String> scmCodeInfo = JSON.parseObject(crashContent.get("pageMetaInfo"), new TypeReference<Map<String, String>>() {
                    });
                    crashMapToUBT.putAll(scmCodeInfo);
                    UBTLogUtil.logMetric("o_crash_report", Integer.valueOf(1), crashMapToUBT);
                    Map<String, Object> abnormalMap = new HashMap<>();
                    abnormalMap.put("abnormalId", abnormalId);
                    abnormalMap.put("pageId", pageCode);
                    abnormalMap.put("realAppVersion", crashContent.get("App version"));
                    abnormalMap.put("realBuildId", crashContent.get("ApkBuild ID"));
                    CTAbnormalUtils.collect("Crash", 1.0D, abnormalMap);
                } catch (Throwable e) {
                    LogUtil.eWithUBT("error when crash report", e);
                }

                // Every successfully parsed file reaches the upload, except a native crash with no
                // backtrace, which returned earlier.
                ubtResultMap = uploadCrash(crashFile, sendContent.toString(), isANR);
                try {
                    // The ID is recorded only for a 0 result. For a successful ANR, the stored
                    // value is the empty abnormalId under its crash timestamp.
                    if ((int) ubtResultMap.get("resultCode") == 0) {
                        this.mAbnormalIds.put(crashTimeStamp, abnormalId);
                    }
                } catch (Exception e) {
                    // do nothing
                }

                return ubtResultMap;
            } else {
                resultCode = -2;

                ubtResultMap = this.buildReportResultMap(resultCode, null);
                return ubtResultMap;
            }

        }
        ubtResultMap = this.buildReportResultMap(resultCode, null);

        return ubtResultMap;
    }

    /**
     * Returns "" for null and otherwise the first maxLen characters. For example, a
     * 20000-character logcat becomes its first 15000 characters.
     */
    private String filterBigString(String input, int maxLen) {
        return input == null ? "" : (input.length() > maxLen ? input.substring(0, maxLen) : input);
    }

    /**
     * The start and end times are parsed in order. If parsing fails, any stamp already parsed is
     * kept and the rest stays 0; for example, a good start with a bad end sends endStamp 0. Block
     * durations are always sent as 0 and cpuRatio as empty.
     */
    private void assembleANRInfo(JSONObject sendContent, Map<String, String> crashContent) {
        long startStamp = 0L;
        long endStamp = 0L;

        try {
            String start = crashContent.get("Start time");
            String end = crashContent.get("Crash time");
            startStamp = mTimeFormat.parse(start).getTime();
            endStamp = mTimeFormat.parse(end).getTime();
        } catch (ParseException e) {
            ;
        }

        sendContent.put("timeStartMillis", startStamp);
        sendContent.put("timeEndMillis", endStamp);
        sendContent.put("crashSubType", "anr");
        sendContent.put("blockTimeMillis", 0);
        sendContent.put("blockThreadTimeMillis", 0);
        sendContent.put("cpuRatio", "");
        String stackTrace = crashContent.get("other threads");
        if (!TextUtils.isEmpty(stackTrace)) {
            sendContent.put("stackTrace", stackTrace);
        } else {
            sendContent.put("stackTrace", "[Failed to get Java stacktrace]\n");
        }

    }

    /**
     * For native crashes, builds a text header in the system tombstone style (signal, pid/tid,
     * abort message, backtrace) and then appends the Java stack. Missing signal or pid fields are
     * replaced by fixed placeholder lines, so the layout stays the same. Java crashes get only the
     * Java stack part.
     */
    private String assembleStacktraceInfo(Map<String, String> crashContent) {
        StringBuilder stacktrace = new StringBuilder();
        if (crashContent != null && !crashContent.isEmpty()) {
            String crashType = crashContent.get("Crash type");
            boolean isNativeCrash = "native".equals(crashType);
            if (isNativeCrash) {
                stacktrace.append("Native Crash:\n");
                String signal = crashContent.get("signal");
                String addr;
                if (!TextUtils.isEmpty(signal)) {
                    addr = crashContent.get("code");
                    String faultAddr = crashContent.get("fault addr");
                    stacktrace.append("signal ").append(signal).append(", code ").append(addr).append(", fault addr ").append(faultAddr).append("\n");
                } else {
                    stacktrace.append("signal 11 (SIGSEGV), code 1 (SEGV_MAPERR), fault addr 0x0\n");
                }

                addr = crashContent.get("pid");
                if (!TextUtils.isEmpty(addr)) {
                    String tid = crashContent.get("tid");
                    String tName = crashContent.get("tname");
                    String pName = crashContent.get("pname");
                    stacktrace.append("pid: ").append(addr).append(", tid: ").append(tid).append(", name: ").append(tName).append(" >>> ").append(pName).append(" <<<<\n");
                } else {
                    stacktrace.append("pid: 00000, tid: 000000, name: unknown  >>> unknown <<<<\n");
                }

                String abortMessage = crashContent.get("Abort message");
                if (!TextUtils.isEmpty(abortMessage)) {
                    stacktrace.append("Abort message: ").append(abortMessage).append("\n");
                }

                String backTrace = crashContent.get("backtrace");
                stacktrace.append("backtrace:\n");
                if (!TextUtils.isEmpty(backTrace)) {
                    stacktrace.append(backTrace).append("\n");
                } else {
                    stacktrace.append("[Failed to get Native stacktrace]\n");
                }

                stacktrace.append("java:\n");
            }

            String javaStack = crashContent.get("java stacktrace");
            if (!TextUtils.isEmpty(javaStack)) {
                // A Java stack longer than 3001 characters is cut to its first 3000; one of
                // exactly 3001 is kept whole.
                if (javaStack.length() > 3001) {
                    javaStack = javaStack.substring(0, 3000);
                }

                stacktrace.append(javaStack).append("\n");
            } else {
                stacktrace.append("[Failed to get Java stacktrace]\n");
            }

            String crashInfo = stacktrace.toString();
            // The assembled text goes to logcat only outside the production environment.
            if (!Env.isProductEnv()) {
                LogUtil.e("CrashReport", "CrashInfo:\n" + crashInfo);
            }

            return crashInfo;
        } else {
            return stacktrace.toString();
        }
    }

    /**
     * Copies page, environment and timing fields from the tombstone into a fresh object, and
     * returns an empty object for a null or empty map. If pageFlow is not valid JSON, it is left
     * out rather than sent as raw text.
     */
    private JSONObject assembleExtraInfo(Context context, Map<String, String> crashContent, boolean isANR) throws JSONException {
        JSONObject extras = new JSONObject();
        if (crashContent != null && !crashContent.isEmpty()) {
            String pageFlow = crashContent.get("pageFlow");
            String crnInfo;
            if (!TextUtils.isEmpty(pageFlow)) {
                try {
                    extras.put("pageFlow", JSON.parseArray(pageFlow));
                } catch (Throwable e) {
                    //do nothing if parse failed;
                }
            }

            crnInfo = crashContent.get("crashPageInfo");
            extras.put("crashPageInfo", crnInfo);
            crnInfo = crashContent.get("crnURL");
            extras.put("crnURL", crnInfo);
            extras.put("crackStatus", crashContent.get("crackStatus"));
            extras.put("hybridURL", crashContent.get("hybridURL"));
            extras.put("dozeMode", crashContent.get("dozeMode"));
            extras.put("powerSaveMode", crashContent.get("powerSaveMode"));
            extras.put("deviceInteractive", crashContent.get("deviceInteractive"));
            extras.put("appForegroundTime", crashContent.get("appForegroundTime"));
            extras.put("webViewVersion", crashContent.get("webViewVersion"));
            extras.put("screenShotFileName", crashContent.get("screenShotFileName"));
            String crashType = crashContent.get("Crash type");
            String tmp;
            // Register and stack-memory dumps are sent only for native crashes, and only when
            // present.
            if ("native".equals(crashType)) {
                tmp = crashContent.get("registers");
                if (!TextUtils.isEmpty(tmp)) {
                    extras.put("registers", tmp);
                }

                tmp = crashContent.get("stack");
                if (!TextUtils.isEmpty(tmp)) {
                    extras.put("stack", tmp);
                }
            }

            tmp = crashContent.get("memory info");
            if (!TextUtils.isEmpty(tmp)) {
                extras.put("memoryInfo", tmp);
            }

            try {
                String pName = crashContent.get("pname");
                String tName = crashContent.get("tname");
                if (TextUtils.isEmpty(pName)) {
                    pName = DeviceUtil.getCurrentProcessName(context);
                }

                // Sent as "process:thread", falling back to the current process name and to
                // "unknown" for the thread. For example, pname "app" and tname " main " give
                // "app:main".
                extras.put("processName", pName + ":" + (tName == null ? "unknown" : tName.trim()));
            } catch (Throwable e) {
                ;
            }

            long startTime = 0L;
            long endTime = 0L;

            try {
                String start = crashContent.get("AppStartTime");
                startTime = !TextUtils.isEmpty(start) ? Long.parseLong(start) : 0L;
                String end = crashContent.get("AppCrashTime");
                if (!TextUtils.isEmpty(end)) {
                    endTime = Long.parseLong(end);
                }
            } catch (NumberFormatException e) {
                ;
            }

            // Clamped at 0. For example, start 1000 and crash 61000 give 60000. If the start fails
            // to parse, the crash time is never read and the result is 0.
            extras.put("aliveTime", Math.max(0L, endTime - startTime));
            extras.put("deviceLevel", DeviceUtil.getDeviceTypeLevel().name());
            try {
                extras.put("isForeground", crashContent.get("isForeground") != null && !crashContent.get("isForeground").contains("true") ? false : true);
            } catch (Exception exception) {
                //do nothing
            }
            // "localId" is tried first, then "CrashLocalID", then "unknown". If "CrashLocalID" is
            // present but empty, it is kept as an empty string.
            String localId = crashContent.get("localId");
            if (StringUtil.isEmpty(localId)) {
                localId = crashContent.get("CrashLocalID");
            }
            if (localId == null) {
                localId = "unknown";
            }
            extras.put("crashLocalId", localId);
            String allow_upload = crashContent.get("allow_upload");
            // Marks records whose "allow_upload" field is missing or does not contain that marker
            // text.
            if (allow_upload == null || !allow_upload.contains("allow_upload")) {
                extras.put("noExtraInfoAdded", true);
            }
        }
        return extras;
    }

    /**
     * Mixes values recorded in the tombstone (build ID, app version, package, client ID, uID,
     * sourceID) with values read from the device now (OS, screen, network, storage, memory). The
     * second group describes the moment of reporting, which may be a later app launch than the
     * crash.
     */
    private JSONObject assembleDeviceInfo(Context context, Map<String, String> crashContent, boolean isANR) throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        if (crashContent != null && !crashContent.isEmpty()) {
            deviceInfo.put("buildId", crashContent.get("ApkBuild ID"));
            deviceInfo.put("platform", "android");
            deviceInfo.put("osVersion", Build.VERSION.RELEASE);
            deviceInfo.put("androidPackage", crashContent.get("App ID"));
            deviceInfo.put("sdkVersion", Build.VERSION.SDK_INT);
            deviceInfo.put("deviceName", Build.MODEL);
            deviceInfo.put("deviceType", Build.MODEL);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            // This is the short, non-daylight display name of the current default time zone, not
            // the zone at crash time.
            deviceInfo.put("timeZone", TimeZone.getDefault().getDisplayName(false, 0));

            try {
                String lang = context.getResources().getConfiguration().locale.getLanguage();
                deviceInfo.put("lang", lang);
            } catch (Throwable e) {
                ;
            }

            deviceInfo.put("mac", DeviceUtil.getMacAddress());
            deviceInfo.put("root", DeviceUtil.isRoot() + "");
            deviceInfo.put("carrier", NetworkStateUtil.getCarrierName());
            deviceInfo.put("screen", DeviceUtil.getScreenWidth() + "*" + DeviceUtil.getScreenHeight());
            deviceInfo.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
            deviceInfo.put("deviceId", AppInfoConfig.getDeviceId());

            try {
                String pName = crashContent.get("pname");
                if (TextUtils.isEmpty(pName)) {
                    pName = DeviceUtil.getCurrentProcessName(context);
                }

                deviceInfo.put("isMainProcess", StringUtil.equalsIgnoreCase(pName, AppInfoConfig.getPackageName()));
                deviceInfo.put("processName", pName);
            } catch (Throwable e) {
                ;
            }

            try {
                long availableSize = DeviceUtil.getSDAvailableSize();
                long totalSize = DeviceUtil.getSDTotalSize();
                // Written as "free(ratio)". For example, 2 GiB free of 8 GiB gives "2.0G(0.2500)".
                // The ratio uses the default locale's number format, and any exception simply
                // leaves the field out.
                deviceInfo.put("sdCard", String.format("%s(%s)", formatMemorySize(availableSize),
                        String.format("%.4f", (float) availableSize / (float) totalSize)));
            } catch (Exception e) {

            }

            try {
                long availableSize = DeviceUtil.getDiskAvailableSize();
                long totalSize = DeviceUtil.getDiskTotalSize();
                deviceInfo.put("disk", String.format("%s(%s)", formatMemorySize(availableSize),
                        String.format("%.4f", (float) availableSize / (float) totalSize)));
            } catch (Exception e) {

            }

            try {
                long availableSize = DeviceUtil.getAvailableMemory();
                long totalSize = DeviceUtil.getTotalMemorySize();
                deviceInfo.put("memory", String.format("%s(%s)", formatMemorySize(availableSize),
                        String.format("%.4f", (float) availableSize / (float) totalSize)));
            } catch (Exception e) {

            }

            String uid = crashContent.get("uID");
            deviceInfo.put("uID", !TextUtils.isEmpty(uid) ? uid : "");
            String clientID = crashContent.get("Client ID");
            // Uses the recorded client ID unless it is empty or equals the fixed default string.
            // In that case the saved preference is used, with the same default as its fallback.
            deviceInfo.put("clientCode", !TextUtils.isEmpty(clientID) && !"00000000000000000000".equals(clientID) ? clientID : SharedPreferenceUtil.getString("crash_report_with_clientid", "00000000000000000000"));
            deviceInfo.put("sourceID", crashContent.get("sourceID"));

            try {
                PackageManager pm = context.getPackageManager();
                // The version code comes from the currently installed package, so it can differ
                // from the recorded "App version" if the app was updated after the crash.
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 16384);
                deviceInfo.put("appVersionCode", pi.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                ;
            }

            deviceInfo.put("appVersion", crashContent.get("App version"));
            deviceInfo.put("cpu_abi", Build.CPU_ABI);
            deviceInfo.put("cpu_abi2", Build.CPU_ABI2);
            deviceInfo.put("rom", Build.BRAND);
            String extraDeviceStr = crashContent.get("extraDeviceInfo");
            // Keys from the recorded extra device JSON are copied last, so they overwrite any
            // same-named field set above. A parse failure drops all of them.
            if (!TextUtils.isEmpty(extraDeviceStr)) {
                try {
                    JSONObject extraDeviceObj = JSON.parseObject(extraDeviceStr);
                    Set<String> extraDeviceSet = extraDeviceObj.keySet();
                    Iterator iterator = extraDeviceSet.iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        if (!TextUtils.isEmpty(key)) {
                            deviceInfo.put(key, extraDeviceObj.get(key));
                        }
                    }
                } catch (Throwable e) {
                    //do nothing
                }
            }
            if (!Env.isProductEnv()) {
                LogUtil.e("CrashReport", "DeviceInfo:\n" + deviceInfo.toJSONString());
            }

            // ANR payloads carry their extras inside deviceInfo, because reportLocalCrashFile adds
            // "ext" only for crashes.
            if (isANR) {
                try {
                    deviceInfo.put("extras", this.assembleExtraInfo(context, crashContent, isANR));
                } catch (JSONException e) {
                    ;
                }
            }
        }

        return deviceInfo;
    }

    /**
     * Converts bytes to MiB and switches to GiB at 1024 MiB. For example, 1610612736 bytes is 1536
     * MiB and becomes "1.5G", and 524288000 bytes becomes "500.0M".
     */
    private static String formatMemorySize(long sizeInBytes) {
        float sizeM = (float) sizeInBytes / 1024.0F / 1024.0F;
        return sizeM >= 1024.0F ? String.format("%.1fG", sizeM / 1024.0F) : String.format("%.1fM", sizeM);
    }

    /**
     * Result codes: -4 for an empty body, -5 for the filtered service crash (file deleted), -6
     * when the wrapper cannot be built, -7 when the request throws before any response, -8 for a
     * non-2xx response, and 0 for success (file deleted). For -6, -7 and -8 the file stays on
     * disk, so a later sweep tries it again.
     */
    private Map<String, Object> uploadCrash(File crashFile, String contentStr, boolean isANR) {
        String responseStr = null;
        if (!TextUtils.isEmpty(contentStr)) {
            // Both texts must appear in the payload. A match is logged as an ignored crash and
            // deleted instead of uploaded.
            if (contentStr.contains("Context.startForegroundService() did not then call Service.startForeground()") && contentStr.contains("ctrip.android.view/ctrip.android.pushsdk.PushService")) {
                Map<String, Object> map = new HashMap<>();
                map.put("ignoreCrash", contentStr);
                UBTLogUtil.logDevTrace("o_crash_happend_ignore", map);
                TombstoneManager.deleteTombstone(crashFile);
                return buildReportResultMap(-5, null);
            } else {
                // The server receives the whole crash payload as one string under "key", next to
                // the app ID and a request head built by SOABodyHeadHelper.
                JSONObject wrappingObj = new JSONObject();
                try {
                    wrappingObj.put("key", contentStr);
                    wrappingObj.put("crashAppId", CtripCrashManager.CRASH_APP_ID);
                    wrappingObj.put("head", SOABodyHeadHelper.buildRequestHeadForFastjson(null));
                } catch (Throwable e) {
                    return buildReportResultMap(-6, null);
                }

                String uploadUrl = UPLOAD_CRASH_URL;
                String blockReportUrl = "https://api.crashreport.example/restapi/soa2/11600/collectAnrMsg";
                long currentTime = System.currentTimeMillis();
                CtripHTTPClientV2 client = CtripHTTPClientV2.getInstance();
                Response response = null;
                if (isANR) {
                    uploadUrl = blockReportUrl;
                }
                try {
                    // This is a blocking call on the handler thread and can hold it for up to
                    // DEFAULT_TIMEOUT. The response body is read once into responseStr and reused
                    // for logging, metrics and the result map.
                    response = client.syncPostWithTimeout(uploadUrl, wrappingObj.toJSONString(), DEFAULT_TIMEOUT);
                    if (response != null && response.body() != null) {
                        responseStr = response.body().string();
                    }
                } catch (Throwable e1) {
                    // An exception after a response was obtained (for example, while reading the
                    // body) does not return. The response status is still used below, and
                    // responseStr may stay null.
                    if (response == null) {
                        return buildReportResultMap(-7, Log.getStackTraceString(e1));
                    }
                }
                if (!Env.isProductEnv()) {
                    try {
                        LogUtil.e(TAG, "ReportCrash: " + response);
                        LogUtil.e(TAG, "CrashReponse: " + responseStr);
                    } catch (Throwable e) {
                        //do nothing
                    }
                }
                // A request metric is logged for every upload attempt that gets this far, built
                // from the same URL and body. Its status code is -1 when there is no response.
                CTHTTPClient.RequestDetail requestDetail = new CTHTTPClient.RequestDetail();
                requestDetail.url = !isANR ? UPLOAD_CRASH_URL : blockReportUrl;
                requestDetail.bodyBytes = wrappingObj.toJSONString().getBytes();
                requestDetail.method = CTHTTPRequest.HTTPMethod.POST;
                requestDetail.timeout = DEFAULT_TIMEOUT;
                requestDetail.needMetrics = false;
                requestDetail.httpHeaders = HttpConfig.getCustomerHttpHeader();
                int statusCode = response != null ? response.code() : -1;
                CTHTTPResponse httpResponse = new CTHTTPResponse();
                httpResponse.statusCode = statusCode;
                if (response != null) {
                    if (response.headers() != null) {
                        Map<String, String> headers = new HashMap<>();
                        // Each header's value list is stored as its Arrays.toString form, such as
                        // "[gzip]". Empty or null lists are stored as "null".
                        Map<String, List<String>> responseHeaders = response.headers().toMultimap();
                        if (responseHeaders != null) {
                            Iterator iterator = responseHeaders.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, List<String>> entry = (Map.Entry) iterator.next();
                                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                                    headers.put(entry.getKey(), Arrays.toString(entry.getValue().toArray()));
                                } else {
                                    headers.put(entry.getKey(), "null");
                                }
                            }
                        }
                        httpResponse.headers = headers;
                    }
                    httpResponse.responseBean = responseStr;
                    if (response.body() != null) {
                        try {
                            httpResponse.originData = responseStr != null ? responseStr.getBytes() : null;
                        } catch (Exception error) {

                        }
                    }
                }
                CTHTTPEventManager.logHTTPRequestMetrics(requestDetail, httpResponse, statusCode, null, null, currentTime);
                // Success depends only on a 2xx status, not on the response body. Only then is the
                // tombstone deleted.
                if (response != null && response.isSuccessful()) {
                    TombstoneManager.deleteTombstone(crashFile);
                    return buildReportResultMap(0, responseStr);
                } else {
                    return buildReportResultMap(-8, responseStr);
                }
            }
        } else {
            return buildReportResultMap(-4, null);
        }
    }

    /**
     * Returns the live concurrent map, not a copy, so callers see later uploads and can change its
     * contents.
     */
    public Map<Long, String> getAbnormalIds() {
        return this.mAbnormalIds;
    }
}
