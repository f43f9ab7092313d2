/*
 * Finds camera ids by facing through the android.hardware.Camera API and opens a camera by id.
 * findCameraId returns the lowest id with the wanted facing, else its fallback: 0 for the back
 * camera, and the back camera's id for the front one, so a device without a front camera gets the
 * back one.
 */
package ctrip.base.ui.videoeditor.utils;

import android.hardware.Camera;

/**
 * Camera ids of the back (default) and front cameras, and opening one.
 */
public class VideoCameraHelper {

    public static int getAvailableCamerasCount() {
        return Camera.getNumberOfCameras();
    }

    public static int getDefaultCameraID() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK, 0);
    }

    public static int getFrontCameraID() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT, getDefaultCameraID());
    }

    private static int findCameraId(int facing, int fallback) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return fallback;
    }

    public static Camera getCameraInstance(int cameraId) {
        // Camera.open throws a RuntimeException when the camera is busy or cannot be opened.
        return Camera.open(cameraId);
    }
}
