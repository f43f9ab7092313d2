package ctrip.android.crunner.log.logcat;

import android.os.Build;
import android.text.TextUtils;

import ctrip.android.crunner.utils.RootUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

public class RuntimeHelper {

    /**
     * On a rooted device at API 16 or higher, the commands are joined with spaces into one line
     * for su. An argument that contains spaces is therefore split by the shell. Otherwise, each
     * list entry is passed as its own argument.
     */
    public static Process exec(List<String> commands) throws IOException {
        if (VersionHelper.getVersionSdkIntCompat() >= Build.VERSION_CODES.JELLY_BEAN
                && RootUtil.isRooted()) {
            // run the command through a root shell
            Process process = Runtime.getRuntime().exec("su");
            // use PrintStream as this does not throw an exception when process fails for some reason
            PrintStream printStream = null;
            try {
                // wrap output stream with
                // 8kb buffer
                printStream = new PrintStream(new BufferedOutputStream(process.getOutputStream(), 8 * 1024));
                printStream.println(TextUtils.join(" ", commands));
                printStream.flush();
            } finally {
                if (printStream != null) {
                    // Closing stdin ends su's input, so the shell exits after that single line.
                    printStream.close();
                }
            }
            return process;
        } else {
            return Runtime.getRuntime().exec(ArrayUtil.toArray(commands, String.class));
        }
    }

    /**
     * This uses the same condition as exec, so only processes started directly are destroyed.
     */
    public static void destroy(Process process) {
        if (VersionHelper.getVersionSdkIntCompat() >= Build.VERSION_CODES.JELLY_BEAN
                && RootUtil.isRooted()) {
            // the su process is not destroyed
        } else {
            process.destroy();
        }
    }
}
