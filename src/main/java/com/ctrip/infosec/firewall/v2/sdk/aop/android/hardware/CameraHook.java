/*
 * Gates calls to the legacy android.hardware.Camera API through the privacy manager, which returns
 * an action for the class name and the proxied method's name. On listen each proxy runs the real
 * call. Otherwise the void proxies skip the call and both open overloads return null, so callers
 * must handle a missing camera. The enableShutterSound proxy and the proxy for getNumberOfCameras
 * also have an inject path. It caches the real result as a string under
 * "android.hardware.Camera:<method>" and replays it, with false or 0 returned for any other
 * action.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.hardware;

import android.hardware.Camera;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.Weaver;

@Weaver
public class CameraHook {
    private static final String TAG = "CameraHook";
    private static final String className = "android.hardware.Camera";

    private static final String open = "open";
    private static final String addCallbackBuffer = "addCallbackBuffer";
    private static final String enableShutterSound = "enableShutterSound";
    private static final String getCameraInfo = "getCameraInfo";
    private static final String getNumberOfCameras = "getNumberOfCameras";
    private static final String getParameters = "getParameters";
    private static final String startFaceDetection = "startFaceDetection";
    private static final String startPreview = "startPreview";
    private static final String startSmoothZoom = "startSmoothZoom";
    private static final String stopFaceDetection = "stopFaceDetection";
    private static final String stopPreview = "stopPreview";
    private static final String takePicture = "takePicture";


    /**
     * 开启相机
     */
    @Proxy(open)
    @TargetClass(className)
    public static Camera open() {
        // Both open overloads send the same "open" name, so one rule covers the default camera and
        // a camera chosen by id.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, open);
        if (ActionType.listen.equals(action)) {
            return Origin.<Camera>call();
        }
        // On any action but listen no camera is opened, and the caller gets null.
        return null;
    }

    @Proxy(open)
    @TargetClass(className)
    public static Camera open(int cameraId) {
        // The cameraId parameter is not read here; Origin.call passes the intercepted call on to
        // the real open.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, open);
        if (ActionType.listen.equals(action)) {
            return Origin.<Camera>call();
        }
        return null;
    }


    /**
     * 添加一块缓冲区
     * @param callbackBuffer
     */
     @Proxy(addCallbackBuffer)
     @TargetClass(className)
     public void addCallbackBuffer(byte[] callbackBuffer) {
         // On a non-listen action the buffer is not handed to the camera.
         ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, addCallbackBuffer);
         if (ActionType.listen.equals(action)) {
             Origin.callVoid();
         }
     }

    /**
     * 确定快门音
     * @param enabled
     * @return
     */
     @Proxy(enableShutterSound)
     @TargetClass(className)
    public boolean enableShutterSound(boolean enabled) {
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, enableShutterSound);
        if (ActionType.listen.equals(action)) {
            return Origin.<Boolean>call();
        } else if (ActionType.inject.equals(action)) {

            // The key holds no argument, so requests to enable and to disable share one entry.
            // After enableShutterSound(true) stores "true", a later enableShutterSound(false)
            // returns true from the cache without reaching the camera, as long as the entry is
            // present.
            String injectValue = CacheProvider.instance().get(className + ":" + enableShutterSound);
            if (injectValue == null) {
                try {
                    injectValue = String.valueOf(Origin.<Boolean>call().booleanValue());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // A failing real call is cached as "false" rather than skipped, so later
                    // inject calls return false without retrying while the entry is present.
                    injectValue = "false";
                }
                CacheProvider.instance().set(className + ":" + enableShutterSound, injectValue, 60);
            }
            return Boolean.parseBoolean(injectValue);

        } else {
            // Any other action returns false without touching the camera.
            return false;
        }
    }


    /**
     * 获得相机信息
     * @param cameraId
     * @param cameraInfo
     */

    @Proxy(getCameraInfo)
    @TargetClass(className)
    public static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        // On a non-listen action the caller's CameraInfo object is left as it was passed in.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getCameraInfo);
        if (ActionType.listen.equals(action)) {
            Origin.callVoid();
        }
    }


    /**
     * 获得当前相机的数量
     * @return
     */
    @Proxy(getNumberOfCameras)
    @TargetClass(className)
    public static int startScan() {
        // This proxy's own method name plays no part here: both the @Proxy value and the privacy
        // check use getNumberOfCameras.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getNumberOfCameras);

        if (ActionType.listen.equals(action)) {
            return Origin.<Integer>call();
        }
        if (ActionType.inject.equals(action)) {

            String injectValue = CacheProvider.instance().get(className + ":" + getNumberOfCameras);
            if (injectValue == null) {
                try {
                    injectValue = String.valueOf(((Integer) Origin.<Integer>call()).intValue());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // On failure "0" is cached, so inject mode reports no cameras while that entry
                    // is present, for example after one exception.
                    injectValue = "0";
                }
                CacheProvider.instance().set(className + ":" + getNumberOfCameras, injectValue, 60);
            }
            return (Integer.parseInt(injectValue));

        } else {
            // Any other action reports zero cameras without calling the platform.
            return 0;
        }
    }


    /**
     * 开始面部检测
     */
     @Proxy(startFaceDetection)
     @TargetClass(className)
    public void startFaceDetection() {
        // On a non-listen action face detection is not started, and the caller gets no error.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, startFaceDetection);
        if (ActionType.listen.equals(action)) {
            Origin.callVoid();
        }
    }


    /**
     * 开始实时图像预览
     */

    @Proxy(startPreview)
    @TargetClass(className)
    public void startPreview() {
        // Like the other void proxies, this returns silently when blocked, so the preview does not
        // start and nothing signals the refusal.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, startPreview);
        if (ActionType.listen.equals(action)) {
            Origin.callVoid();
        }
    }



    /**
     *平缓缩放到目标缩放值
     * @param value
     */

    @Proxy(startSmoothZoom)
    @TargetClass(className)
    public void startSmoothZoom(int value) {
        // On a non-listen action the zoom target is ignored.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, startSmoothZoom);
        if (ActionType.listen.equals(action)) {
            Origin.callVoid();
        }
    }



    /**
     * 停止面部检测
     */

    @Proxy(stopFaceDetection)
    @TargetClass(className)
    public void stopFaceDetection() {
        // Stopping is gated by its own name, so it can be blocked even while the start calls are
        // allowed.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, stopFaceDetection);
        if (ActionType.listen.equals(action)) {
            Origin.callVoid();
        }
    }


    /**
     * 关闭实时图像预览

     */

    @Proxy(stopPreview)
    @TargetClass(className)
    public void stopPreview() {
        // If this is blocked while startPreview was allowed, the preview keeps running.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, stopPreview);
        if (ActionType.listen.equals(action)) {
            Origin.callVoid();
        }
    }


    /**
     * 拍照

     */

    @Proxy(takePicture)
    @TargetClass(className)
    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // On a non-listen action no picture is taken, and this call triggers none of the three
        // callbacks.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, takePicture);
        if (ActionType.listen.equals(action)) {
            Origin.callVoid();
        }
    }
}
