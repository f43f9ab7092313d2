/*
 * Notified with the new CameraFacing after the active camera switches between front and back.
 */
package ctrip.base.ui.mediatools.camera.callbck;

import ctrip.base.ui.mediatools.camera.CameraFacing;

public interface OnCameraPositionChangedCallback {

    /**
     * 摄像头前后切换回调
     * @param facing
     */
    void onCameraPositionChanged(CameraFacing facing);
}
