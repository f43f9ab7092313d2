/*
 * Forwards Matrix SDK log calls to the app's loggers, but only when a marker file exists in the
 * external directory. The file is checked once, when the instance is built, so creating or
 * deleting it later does not affect an instance that already exists. Every level formats its
 * message the same way, through formatString.
 */
package ctrip.business.performance.matrix;

import android.util.Log;

import com.tencent.matrix.util.MatrixLog;

import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;

/**
 * Matrix sdk日志桥接实现
 * <p>
 * 日志开关由外部存储目录下的标记文件决定
 */
public class CTMonitorMatrixLog implements MatrixLog.MatrixLogImp {

    // 日志输出开关
    private final boolean logEnable = new File(FileUtil.getExternalDirPath(), "d.matrix.x").exists();

    @Override
    public void v(String tag, String msg, Object... obj) {
        if (logEnable) {
            LogUtil.v(tag, formatString(msg, obj));
        }
    }

    @Override
    public void i(String tag, String msg, Object... obj) {
        if (logEnable) {
            LogUtil.i(tag, formatString(msg, obj));
        }
    }

    @Override
    public void w(String tag, String msg, Object... obj) {
        if (logEnable) {
            // Warnings go straight to android.util.Log; the other levels go through LogUtil.
            Log.w(tag, formatString(msg, obj));
        }
    }

    @Override
    public void d(String tag, String msg, Object... obj) {
        if (logEnable) {
            LogUtil.d(tag, formatString(msg, obj));
        }
    }

    @Override
    public void e(String tag, String msg, Object... obj) {
        if (logEnable) {
            LogUtil.e(tag, formatString(msg, obj));
        }
    }

    @Override
    public void printErrStackTrace(String tag, Throwable tr, String msg, Object... obj) {
        if (logEnable) {
            LogUtil.e(tag, formatString(msg, obj), tr);
        }
    }

    private static String formatString(String msg, Object... obj) {
        // With no arguments the message is returned unchanged, so a literal "%" such as "50%" is
        // safe. With arguments, String.format throws if the specifiers do not match them.
        return obj == null || obj.length == 0 ? msg : String.format(msg, obj);
    }
}
