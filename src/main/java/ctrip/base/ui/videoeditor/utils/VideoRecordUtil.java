/*
 * Helpers of the recorder screen: a click throttle, a camera preview size chosen by aspect ratio,
 * a camera permission probe, a local timestamp string, a storage mount check and single-file
 * deletion.
 */
package ctrip.base.ui.videoeditor.utils;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ctrip.foundation.util.DeviceUtil;

/**
 * Helpers of the recorder screen.
 */
public class VideoRecordUtil {
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    /**
     * Static, so one throttle is shared by every caller in the process.
     */
    private static long lastClickTime;

    /**
     * True when called again within half a second of the last accepted call.
     */
    public static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * The preview size whose aspect (long side over short side) is nearest the screen's, the
     * larger one among equals.
     */
    public static Camera.Size getPropPreviewSize(Context context, List<Camera.Size> sizes) {
        int screenWidth = DeviceUtil.getScreenWidth();
        int screenHeight = DeviceUtil.getScreenHeight();
        // Long side over short side, so orientation does not matter; 16:9 when the screen size is
        // unknown.
        float screenRatio = screenWidth > 0 && screenHeight > 0
                ? (float) Math.max(screenWidth, screenHeight) / Math.min(screenWidth, screenHeight) : 16f / 9f;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            float diff = Math.abs(ratio - screenRatio);
            // Diffs within 0.01 count as equal and the larger area wins: on a 1920 by 1080 screen,
            // 1280x720 and 1920x1080 both differ by 0 and 1920x1080 is kept, while 640x480 (diff
            // 0.44) loses. An empty list returns null.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Some devices hand out a camera without parameters when the permission is refused.
     */
    public static boolean isHasCameraPermission(Camera camera) {
        if (camera == null) {
            return false;
        }
        try {
            // getParameters throws on such a camera, which is read as no permission.
            camera.getParameters();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getTimeStr() {
        // Locale.US keeps the digits ASCII; precision is one second, so two calls in one second
        // give the same string.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                // The result of delete is ignored.
                file.delete();
            }
        }
    }
}
