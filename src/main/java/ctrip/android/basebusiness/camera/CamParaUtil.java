package ctrip.android.basebusiness.camera;

import android.hardware.Camera;

import java.util.List;

import ctrip.foundation.util.LogUtil;

/** Picks camera sizes and reports what the camera supports. */
public class CamParaUtil {

    private static final CamParaUtil instance = new CamParaUtil();

    public static CamParaUtil getInstance() {
        return instance;
    }

    public void printSupportFocusMode(Camera.Parameters params) {
        if (params == null) {
            return;
        }
        LogUtil.d("CamParaUtil", "focus modes: " + params.getSupportedFocusModes());
    }

    public Camera.Size getPropPictureSize(List<Camera.Size> sizes, float rate, int minWidth) {
        return getPropSize(sizes, rate, minWidth);
    }

    public Camera.Size getPropPreviewSize(List<Camera.Size> sizes, float rate, int minWidth) {
        return getPropSize(sizes, rate, minWidth);
    }

    /**
     * The smallest size at least minWidth wide whose width/height ratio is within 0.03 of rate;
     * the largest size when none qualifies; null without sizes.
     */
    private Camera.Size getPropSize(List<Camera.Size> sizes, float rate, int minWidth) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        Camera.Size largest = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
            float r = (float) size.width / size.height;
            if (size.width >= minWidth && Math.abs(r - rate) <= 0.03f && (best == null || size.width < best.width)) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }
}
