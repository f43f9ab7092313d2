/*
 * Receives a CameraActionSupportModel telling which camera actions are available, for example
 * after returning from a system page.
 */
package ctrip.base.ui.mediatools.camera.callbck;

import ctrip.base.ui.mediatools.camera.CameraActionSupportModel;

public interface OnCameraActionSupportCallback {
    /**
     * 相机权限是否可用回调
     * @param model
     */
    void onCameraActionSupportResult(CameraActionSupportModel model);
}
