/*
 * Shared names for the monitor: log tags, file locations under the app storage path, storage keys,
 * issue field names, and the keys of the module map that CTMonitor builds. The file paths are
 * computed from CTFileStorageManager's path when the class is first loaded, and stay fixed for the
 * rest of the process.
 */
package ctrip.business.performance;

import ctrip.foundation.filestorage.CTFileStorageManager;

public final class CTMonitorConstants {

    public static final String TAG = "CTMonitor";

    /**
     * If the storage path is /data/files, this gives /data/files/apm. The paths below then become
     * /data/files/apm/anr, /data/files/apm/anr_log.zip, /data/files/apm/anr/logcat.txt and
     * /data/files/apm/anr/trace.txt.
     */
    public static final String APM_FILE_PATH =
            CTFileStorageManager.getInstance().getPath() + "/apm";
    public static final String ANR_FILE_PATH = APM_FILE_PATH + "/anr";
    public static final String ANR_ZIP_FILE_PATH = APM_FILE_PATH + "/anr_log.zip";
    public static final String ANR_LOGCAT_PATH = ANR_FILE_PATH + "/logcat.txt";
    public static final String ANR_STACK_PATH = ANR_FILE_PATH + "/trace.txt";

    public static final String STORAGE_DOMAIN = "CTMonitorDomain";
    /**
     * Key under which raw system ANR text is kept until CTMonitorBlockModule reports and clears
     * it.
     */
    public static final String SYSTEM_ANR_CACHE_KEY = "CTMonitorSystemAnrCache";

    public static final String MATRIX_TAG = "CTMonitorMatrix";
    /**
     * Prefix of the message the Android Looper prints before it dispatches each message.
     */
    public static final String LOOPER_START_TAG = ">>>>> Dispatching";

    public static final String TYPE_BLOCK = "block";
    public static final String TYPE_ANR_CUSTOM = "anr_custom";


    public static final String ISSUE_METHOD_STACK = "stack";

    public static final String ISSUE_COST = "cost";
    public static final String ISSUE_TIME = "time";
    public static final String ISSUE_STACK_KEY = "stackKey";
    public static final String ISSUE_CPU_APP = "cpu_app";
    public static final String ISSUE_MEM_TOTAL = "mem";
    public static final String ISSUE_MEM_FREE = "mem_free";
    public static final String ISSUE_THREAD_STACK = "threadStack";
    public static final String ISSUE_CPU_USAGE = "usage";

    //------------------monitor-------------

    public static final String HITCH_TAG = "CTMonitorHitch";

    /**
     * Keys for CTMonitor's module map and getModule. MODULE_BLOCK has the same value as
     * TYPE_BLOCK.
     */
    public static final String MODULE_BLOCK = "block";
    public static final String MODULE_QUICK_CLICK = "quickClick";
    public static final String MODULE_CLICK_BLOCK = "clickBlock";
    public static final String MODULE_HITCH = "hitch";
    public static final String MODULE_MEMORY = "memory";
    public static final String MODULE_MEMORY_V2 = "memoryv2";
    public static final String MODULE_PAGE_SUMMARY = "pageSummary";
    public static final String MODULE_OPEN_URL = "openUrl";
    public static final String MODULE_BACK_EVENT = "backEvent";
    public static final String MODULE_COMMON = "common";




    public static final String CLICK_BLOCK_TAG = "CTMonitorClickBlock";
    public static final String BACK_EVENT_TAG = "CTMonitorBackEvent";

}
