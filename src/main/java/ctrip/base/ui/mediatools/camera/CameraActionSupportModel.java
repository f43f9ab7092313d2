/*
 * Holds two int flags, for switching cameras and switching the flash, which the constructor sets
 * together and OnCameraActionSupportCallback delivers.
 */
package ctrip.base.ui.mediatools.camera;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CameraActionSupportModel {
    public int switchCamera;
    public int switchFlash;

    public CameraActionSupportModel(int switchCamera, int switchFlash) {
        this.switchCamera = switchCamera;
        this.switchFlash = switchFlash;
    }
}
