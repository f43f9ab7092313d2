/*
 * Receives the TakePhotoCallbackInfo from a capture; used for shooting from H5 pages.
 */
package ctrip.base.ui.mediatools.camera.callbck;

import ctrip.base.ui.mediatools.camera.TakePhotoCallbackInfo;

public interface TakePhotoCallback {

    /**
     * 拍摄照片结果回调
     */
    void onTakePictureResult(TakePhotoCallbackInfo info);
}
