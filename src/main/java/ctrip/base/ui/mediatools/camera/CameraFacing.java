package ctrip.base.ui.mediatools.camera;

import android.hardware.Camera;

/**
 * Which camera the view shows. The position numbers are the ones the hybrid callers send and
 * receive.
 */
public enum CameraFacing {
    BACK(1, Camera.CameraInfo.CAMERA_FACING_BACK),
    FRONT(2, Camera.CameraInfo.CAMERA_FACING_FRONT);

    private final int position;
    private final int cameraFacing;

    CameraFacing(int position, int cameraFacing) {
        this.position = position;
        this.cameraFacing = cameraFacing;
    }

    public int getPosition() {
        return position;
    }

    int getCameraFacing() {
        return cameraFacing;
    }

    /**
     * The facing for a hybrid position number, or null for an unknown one.
     */
    public static CameraFacing getCameraFacingBgPosition(int position) {
        for (CameraFacing facing : values()) {
            if (facing.position == position) {
                return facing;
            }
        }
        return null;
    }
}
