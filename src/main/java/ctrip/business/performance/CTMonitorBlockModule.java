/*
 * Turns on main-thread block and ANR detection through Matrix's TracePlugin, and reports what it
 * finds. start creates the log directory and clears old ANR files, then builds a
 * CTMonitorBlockDataManager from the config's report switches. It wires that manager into Matrix
 * through a plugin listener, and finally reports any system ANR text left in CTMonitorStorage. The
 * evil-method threshold comes from the config's block time through a dynamic config, and signal
 * ANR and touch tracing are turned off on armeabi devices.
 */
package ctrip.business.performance;

import android.app.Application;

import com.tencent.matrix.Matrix;
import com.tencent.matrix.trace.TracePlugin;
import com.tencent.matrix.trace.config.TraceConfig;
import com.tencent.matrix.util.MatrixLog;
import com.tencent.mrs.plugin.IDynamicConfig;

import ctrip.business.performance.config.CTMonitorBlockConfig;
import ctrip.business.performance.data.CTMonitorBlockDataManager;
import ctrip.business.performance.data.CTMonitorStorage;
import ctrip.business.performance.matrix.CTMonitorMatrixLog;
import ctrip.business.performance.matrix.CTMonitorPluginListener;
import ctrip.foundation.util.CTLogUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class CTMonitorBlockModule implements CTMonitorModule {

    private static final String TAG = "CTMonitorBlockModule";
    private final CTMonitorBlockConfig mConfig;
    private boolean enableBlockTouch = true;
    private boolean enableAnrSystem = true;

    public CTMonitorBlockModule(CTMonitorBlockConfig config) {
        mConfig = config;
        // Installed in the constructor, so Matrix logging goes through CTMonitorMatrixLog before
        // Matrix is built in start.
        MatrixLog.setMatrixLogImp(new CTMonitorMatrixLog());
        // On armeabi, both signal ANR tracing and touch-event tracing are skipped; block detection
        // still follows the config.
        if (CTMonitorUtils.isArmeabi()) {
            enableAnrSystem = false;
            enableBlockTouch = false;
        }
    }

    @Override
    public void start() {
        LogUtil.e(TAG, "start");
        // Must run before initMatrix, because the signal ANR trace writes to ANR_STACK_PATH, which
        // sits inside the directory made here.
        prepare();
        CTMonitorBlockDataManager dataManager = new CTMonitorBlockDataManager(
                mConfig.isReportBlock(), mConfig.isReportAnr());
        initMatrix(dataManager);
        reportReserveAnr(dataManager);
    }

    private void reportReserveAnr(CTMonitorBlockDataManager dataManager) {
        // The cache is cleared right after reporting, so each stored entry is sent once. The
        // timestamp passed is the current time, not the time the ANR happened.
        if (CTMonitorStorage.contains(CTMonitorConstants.SYSTEM_ANR_CACHE_KEY)) {
            LogUtil.e(TAG, "report reserve anr info");
            String cache = CTMonitorStorage.getString(CTMonitorConstants.SYSTEM_ANR_CACHE_KEY);
            dataManager.reportContent(cache, System.currentTimeMillis(), false);
            CTMonitorStorage.clear(CTMonitorConstants.SYSTEM_ANR_CACHE_KEY);
        }
    }

    /**
     * 创建日志目录&清理旧的日志信息
     */
    private void prepare() {
        File file = new File(CTMonitorConstants.ANR_FILE_PATH);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            LogUtil.d(CTMonitorConstants.TAG, "apm mkdirs: " + mkdirs);
            // A failed mkdirs is logged with its path but does not stop start; cleanup and Matrix
            // setup still run.
            if (!mkdirs) {
                Map<String, Object> data = new HashMap<>();
                data.put("path", CTMonitorConstants.ANR_FILE_PATH);
                CTMonitorUtils.logError("mkdirFail", data);
            }
        }
        CTMonitorUtils.cleanAnrFile();
    }

    private void initMatrix(CTMonitorBlockDataManager dataManager) {
        Application app = CTMonitorContext.getApplication();
        Matrix.Builder builder = new Matrix.Builder(app);
        builder.pluginListener(new CTMonitorPluginListener(app, dataManager));

        TraceConfig.Builder traceBuilder = new TraceConfig.Builder();
        traceBuilder.enableAppMethodBeat(true);
        traceBuilder.dynamicConfig(new IDynamicConfig() {
            // Only the integer lookup for the evil-method threshold is overridden: it returns the
            // config block time truncated to int, so 700L gives 700. Every other key in every
            // getter gets the caller's default.
            public int get(String s, int i) {
                if (ExptEnum.clicfg_matrix_trace_evil_method_threshold.name().equals(s)) {
                    return (int) mConfig.getBlockTime();
                }
                return i;
            }

            public long get(String s, long l) {
                return l;
            }

            public float get(String s, float v) {
                return v;
            }

            public boolean get(String s, boolean b) {
                return b;
            }

            public String get(String s, String s1) {
                return s1;
            }
        });

        traceBuilder.isDevEnv(CTMonitorContext.isDebugEnv());
        // Evil-method tracing stays off unless the config enables block detection.
        if (mConfig.isEnableBlockDetect()) {
            traceBuilder.enableEvilMethodTrace(true);
        }
        traceBuilder.looperPrinterStackStyle(1);
        if (enableAnrSystem) {
            traceBuilder.enableSignalAnrTrace(true);
            traceBuilder.anrTracePath(CTMonitorConstants.ANR_STACK_PATH);
        }
        if (enableBlockTouch) {
            traceBuilder.enableTouchEventTrace(true);
        }
        traceBuilder.enableIdleHandlerTrace(true);
        TraceConfig traceConfig = traceBuilder.build();
        TracePlugin tracePlugin = new TracePlugin(traceConfig);
        builder.plugin(tracePlugin);
        // Matrix must be initialized with the plugin before the plugin is started.
        Matrix.init(builder.build());
        tracePlugin.start();
        String traceConfigLog = traceConfig.toString();
        CTLogUtil.logInfo(CTMonitorConstants.TAG, traceConfigLog);
        CTLogUtil.logInfo(CTMonitorConstants.TAG, "enableBlockTouch " + enableBlockTouch + " "
                + "enableAnrSystem " + enableAnrSystem);
        LogUtil.i(CTMonitorConstants.TAG, traceConfigLog);
    }

    /**
     * Looks the plugin up through Matrix.with(), so start must already have initialized Matrix.
     */
    @Override
    public void stop() {
        ((TracePlugin) Matrix.with().getPluginByClass(TracePlugin.class)).stop();
    }
}
