package ctrip.business.pic.album.core;

import ctrip.business.pic.album.model.TakePhotoResultInfo;

/**
 * Receives the photo the camera took.
 */
public interface CameraFilterCallback {
    void onResult(TakePhotoResultInfo info);
}
