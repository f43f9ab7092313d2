/*
 * Filters hybrid page console messages by a stored severity threshold and sends the ones that pass
 * as timestamped JSON events on the UI thread. The threshold is read from key-value storage when
 * the class loads, with a default of 3 (info). setLogLevel updates both the stored value and the
 * cached field. printLogInfo sends a message to native logging through Bus instead.
 */
package ctrip.android.view.h5v2.debug;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.bus.Bus;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class H5ConsoleUtils {
    private static final String TAG = "H5ConsoleUtils";
    public final static int LOG_LEVEL_VERBOSE = 1;
    public final static int LOG_LEVEL_DEBUG = 2;
    public final static int LOG_LEVEL_INFO = 3;
    public final static int LOG_LEVEL_WARN = 4;
    public final static int LOG_LEVEL_ERROR = 5;
    public static String Event_Tag = "hyv2_console_log";
    public static String Event_log = "log";
    /**
     * Read once at class load, so only setLogLevel changes the value that later calls compare
     * against.
     */
    public static int logLevel = readLogLevel();

    // 设置对应日志打印的级别
    public static void setLogLevel(int level){
        // The level is stored so it outlives the process, and the field is updated so the next
        // sendConsoleLog call uses it.
        CTKVStorage.getInstance().setInt(TAG, "logLevel", level);
        logLevel = level;
    }

    private static int readLogLevel(){
        return  CTKVStorage.getInstance().getInt(TAG, "logLevel", 3);
    }

    public static void printLogInfo(String message) {
        // 通过 Bus 进行原生日志的打印
        Bus.callData(FoundationContextHolder.getContext(), "reactnative/print_hybrid3_log_message", "H5Fragment", message);
    }

    public static void sendConsoleLog(final String message) {
        // The default level 2 is below the default threshold 3, so these messages are dropped
        // unless the level is set to 1 or 2.
        sendConsoleLog(2, message);
    }

    public static void sendConsoleLog(int level, final String message) {
        // With a threshold of 3, level 4 passes and level 2 is dropped; both checks must pass.
        if(LogUtil.xlgEnabled() && level >= logLevel){
            LogUtil.d(TAG, "level:"+ level + "内容:"+message);
            final JSONObject jsonObject = new JSONObject();
            try {
                String currentTime  = DateUtil.getCalendarStrBySimpleDateFormat(DateUtil.getCurrentCalendar(), 19);
                // Each entry ends with a CRLF line break after the timestamp and message.
                jsonObject.put(Event_log, currentTime + ":" + message + "\r\n");
                // The JSON is built on the calling thread, and only the event dispatch runs on the
                // UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CtripEventCenter.getInstance().sendMessage(Event_Tag, jsonObject);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
