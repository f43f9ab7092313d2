/*
 * Puts a privacy check in front of five android.hardware.Camera calls. The @Proxy and @TargetClass
 * annotations mark each static method as the replacement for the Camera call of the same name.
 * Each method asks PrivacyManager about that Camera method and makes the real call only when the
 * answer equals ActionType.listen. Otherwise the void methods do nothing, and openHook returns
 * null. CameraProxy sends every open, camera-info, preview and capture call through these methods.
 */
package ctrip.business.pic.album.filter;

import android.hardware.Camera;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

class CameraHooks {
    private CameraHooks(){}

    @Proxy("getCameraInfo")
    @TargetClass("android.hardware.Camera")
    static void getCameraInfoHook(int cameraId, Camera.CameraInfo cameraInfo){
        // When the check denies the call, cameraInfo keeps whatever values it already held, so the
        // caller gets stale or default data with no error.
        if (ActionType.listen.equals(PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),"android.hardware.Camera","getCameraInfo"))){
            Camera.getCameraInfo(cameraId,cameraInfo);
        }
    }

    @Proxy("open")
    @TargetClass("android.hardware.Camera")
    static Camera openHook(int cameraId){
        if (ActionType.listen.equals(PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),"android.hardware.Camera","open"))){
            return Camera.open(cameraId);
        }
        // Callers must handle null here. CameraProxy.openCamera turns it into an exception by
        // calling getParameters on the result.
        return null;
    }

    @Proxy("startPreview")
    @TargetClass("android.hardware.Camera")
    static void startPreviewHook(Camera camera){
        // A denied check returns silently, so the caller cannot tell that the preview never
        // started.
        if (ActionType.listen.equals(PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),"android.hardware.Camera","startPreview"))){
            camera.startPreview();
        }
    }

    @Proxy("stopPreview")
    @TargetClass("android.hardware.Camera")
    static void stopPreviewHook(Camera camera){
        if (ActionType.listen.equals(PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),"android.hardware.Camera","stopPreview"))){
            camera.stopPreview();
        }
    }

    @Proxy("takePicture")
    @TargetClass("android.hardware.Camera")
    static void takePictureHook(Camera camera, Camera.ShutterCallback shutterCallback, Camera.PictureCallback pictureCallback,
                                       Camera.PictureCallback jpegCallback){
        // When denied, none of the three callbacks is ever invoked.
        if (ActionType.listen.equals(PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),"android.hardware.Camera","takePicture"))){
            camera.takePicture(shutterCallback,pictureCallback,jpegCallback);
        }
    }
}
