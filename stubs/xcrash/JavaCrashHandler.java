// Stand-in for the vendor fork of iQIYI xCrash (xcrash.JavaCrashHandler, public in the fork); see
// ICrashCallback2. Writes one xCrash-format tombstone per uncaught Java exception.
package xcrash;

import android.content.Context;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Installs itself as the default uncaught-exception handler once initialize runs, and for each
 * uncaught Java exception writes a tombstone with only a header and the stack trace, unlike public
 * xCrash, which also gathers logcat, memory and thread details.
 */
public final class JavaCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final JavaCrashHandler instance = new JavaCrashHandler();
    private final Date startTime = new Date();
    private String processName = "";
    private boolean rethrow = true;
    private ICrashCallback2 callback;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static JavaCrashHandler getInstance() {
        return instance;
    }

    void initialize(Context context, boolean rethrow, ICrashCallback2 callback) {
        this.processName = context.getPackageName();
        this.rethrow = rethrow;
        this.callback = callback;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        handleException(thread, throwable);
        // When rethrow is false the stub just returns, unlike public xCrash, which then kills the
        // process itself.
        if (rethrow && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Writes the tombstone and calls the callback; false when no log folder is set up.
     */
    public boolean handleException(Thread thread, Throwable throwable) {
        String dir = XCrash.logDir;
        if (dir == null) {
            return false;
        }
        Date crashTime = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        String emergency = stack.toString();
        String content = TombstoneParser.SEPARATOR + "\n"
                + "Tombstone maker: 'xCrash stand-in'\n"
                + "Crash type: 'java'\n"
                + "Start time: '" + format.format(startTime) + "'\n"
                + "Crash time: '" + format.format(crashTime) + "'\n"
                + "App ID: '" + processName + "'\n"
                + "App version: '" + XCrash.appVersion + "'\n"
                + "Client ID: '" + XCrash.clientId + "'\n"
                + "ApkBuild ID: '" + XCrash.apkBuildId + "'\n"
                + "PageCode: '" + XCrash.pageCode + "'\n"
                + "pid: " + Process.myPid() + ", tid: " + Process.myTid() + ", name: " + thread.getName()
                + "  >>> " + processName + " <<<\n\n"
                + "java stacktrace:\n" + emergency + "\n";
        File file = new File(dir, String.format(Locale.US, "tombstone_%020d_%s__%s%s",
                crashTime.getTime() * 1000, XCrash.appVersion, processName, TombstoneManager.JAVA_SUFFIX));
        String logPath = null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            logPath = file.getAbsolutePath();
        } catch (Exception ignored) {
        }
        TombstoneManager.trimJavaLogs();
        if (callback != null) {
            try {
                callback.onCrash(logPath, emergency, false, false);
            } catch (Exception ignored) {
            }
        }
        return logPath != null;
    }
}
