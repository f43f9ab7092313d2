/*
 * Finds the first front-facing camera by index, and derives the angle for its images from the
 * display rotation and the camera's mounted orientation.
 */
package com.lantalio.atom.meglive.facelib.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Orientation of the front camera's image relative to the screen.
 */
public class CameraUtil {

    public static int getFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        // -1 means no camera faces front; callers test for a negative id.
        return -1;
    }

    public static int getCameraAngle(Activity activity) {
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        int cameraId = getFrontCameraId();
        if (cameraId < 0) {
            // Without a front camera, 90 is assumed: rotation 0 gives 90, rotation 90 gives 0.
            return (90 - degrees + 360) % 360;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Example: orientation 270 at rotation 0 gives 360 - 270 = 90; at rotation 90, (270 + 90)
        // % 360 is 0, giving 360 % 360 = 0.
        return (360 - (info.orientation + degrees) % 360) % 360;
    }
}
