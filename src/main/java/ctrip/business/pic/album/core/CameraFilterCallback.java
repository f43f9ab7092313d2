package ctrip.business.pic.album.core;

import ctrip.business.pic.album.model.TakePhotoResultInfo;

/**
 * Receives the photo the camera took, or the cancel; override what is needed.
 */
public class CameraFilterCallback {
    public void onResult(TakePhotoResultInfo info) {
    }

    public void onCancel() {
    }
}
