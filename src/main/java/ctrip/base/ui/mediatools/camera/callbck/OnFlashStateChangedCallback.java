/*
 * Notified with the resulting CameraFlashMode when the camera component changes the flash state.
 */
package ctrip.base.ui.mediatools.camera.callbck;

import ctrip.base.ui.mediatools.camera.CameraFlashMode;

public interface OnFlashStateChangedCallback {

    /**
     * 闪光灯状态切换
     * @param cameraFlashMode
     */
    void onFlashStateChanged(CameraFlashMode cameraFlashMode);
}
