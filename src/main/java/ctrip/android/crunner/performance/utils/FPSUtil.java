/*
 * Reads a frame counter from SurfaceFlinger through a long-lived root shell, returning 0 on
 * unrooted devices or on any failure. getFrameNumber starts the su process on first use and reuses
 * its streams afterwards. cleanUp ends the shell and clears the process, so the next call starts a
 * new one. Both methods are synchronized because they share the static process and streams.
 */
package ctrip.android.crunner.performance.utils;

import android.text.TextUtils;

import ctrip.android.crunner.utils.RootUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

public class FPSUtil {
    private static Process process = null;
    private static DataOutputStream outputStream;
    private static BufferedReader reader;

    public static synchronized int getFrameNumber() {
        try {
            if (!RootUtil.isRooted()) {
                return 0;
            }
            String frameNumberStr = "";
            if (process == null) {
                process = Runtime.getRuntime().exec("su");
                outputStream = new DataOutputStream(process.getOutputStream());
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            }

            outputStream.writeBytes("service call SurfaceFlinger 1013\n");
            outputStream.flush();
            String stringRead;
            // Skips output lines until one contains "(". The number is the text from there to the
            // next space, parsed as hexadecimal, e.g. "1a" gives 26. If the output ends first, the
            // resulting exception is caught and 0 is returned.
            do {
                stringRead = reader.readLine();
            } while (stringRead != null && stringRead.indexOf("(") == -1);
            stringRead = stringRead.substring(stringRead.indexOf("(") + 1, stringRead.indexOf(" ", stringRead.indexOf("(")));
            if (!TextUtils.isEmpty(stringRead)) {
                frameNumberStr = stringRead;
                return Integer.parseInt(frameNumberStr, 16);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static synchronized void cleanUp() {
        try {
            outputStream.writeBytes("exit\n");
            outputStream.flush();
            outputStream.close();
            reader.close();
        } catch (Exception e) {
        }
        if (process != null) {
            process.destroy();
        }
        process = null;
    }
}
