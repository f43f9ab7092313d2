/*
 * Declares what a camera component offers its host: lifecycle hooks, parameter passing, photo
 * capture, camera and flash switching, and release. Every action method returns void, so outcomes
 * reach the host only through the callbacks it registers. takePhoto reports to TakePhotoCallback,
 * camera and flash changes are announced through the position and flash callbacks, and
 * availability after a system page returns comes through OnCameraActionSupportCallback.
 */
package ctrip.base.ui.mediatools.camera;

import ctrip.base.ui.mediatools.camera.callbck.OnCameraActionSupportCallback;
import ctrip.base.ui.mediatools.camera.callbck.OnCameraPositionChangedCallback;
import ctrip.base.ui.mediatools.camera.callbck.OnFlashStateChangedCallback;
import ctrip.base.ui.mediatools.camera.callbck.TakePhotoCallback;

public interface ICameraOperation {

    /**
     * 前后台切换时候需要调用
     */
    void onResume();
    /**
     * Counterpart to onResume for the background side of the foreground/background switch.
     */
    void onStop();

    /**
     * 设置参数信息，用于H5页面拍摄传参透传等
     * @param params
     */
    void setParams(CTCameraParams params);

    /**
     * 设置拍摄照片回调，H5页面拍摄使用
     * @param takePhotoCallback
     */
    void setTakePhotoCallback(TakePhotoCallback takePhotoCallback);

    /**
     * 拍摄动作
     */
    void takePhoto();

    /**
     * 切换前后摄像头
     */
    void switchCamera(CameraFacing facing);

    /**
     * 切换闪光灯状态
     */
    void switchFlash(CameraFlashMode flashMode);

    /**
     * 在系统页面返回后通知摄像头组件表明摄像头可用状态
     * @param onCameraActionSupportCallback
     */
    void setOnCameraActionSupportCallback(OnCameraActionSupportCallback onCameraActionSupportCallback);

    /**
     * 摄像头前后切换后回调通知摄像头前后的切换
     * @param onCameraPositionChangedCallback
     */
    void setOnCameraPositionChangedCallback(OnCameraPositionChangedCallback onCameraPositionChangedCallback);

    /**
     * 闪光灯状态切换时候回调通知闪光灯改变状态
     * @param onFlashStateChangedCallback
     */
    void setOnFlashStateChangedCallback(OnFlashStateChangedCallback onFlashStateChangedCallback);


    /**
     * 销毁等释放操作
     */
    void release();
}
