package ctrip.base.ui.videoeditor;

import android.hardware.Camera;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

/**
 * Wraps Camera calls so that each one asks PrivacyManager first. The annotations name the Camera
 * method each wrapper replaces.
 */
class CameraHooks {

    private CameraHooks() {
    }

    @Proxy("enableShutterSound")
    @TargetClass("android.hardware.Camera")
    static boolean cameraEnableShutterSound(Camera receiver, boolean enabled) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.hardware.Camera", "enableShutterSound");
        // For listen the call goes through to the camera.
        if(ActionType.listen.equals(actionType)) {
            return receiver.enableShutterSound(enabled);
        }else if(ActionType.inject.equals(actionType)){
            String s = CacheProvider.instance().get("android.hardware.Camera:enableShutterSound");
            if(s == null) {
                try {
                    s = String.valueOf(receiver.enableShutterSound(enabled));
                } catch (Exception ex) {
                    Log.e("CameraHook",ex.toString());
                    s = "false";
                }
                CacheProvider.instance().set("android.hardware.Camera:enableShutterSound",s,60);
            }
            return Boolean.parseBoolean(s);
        }
        // For any other action the call is skipped and false is returned.
        return false;
    }

    @Proxy("startPreview")
    @TargetClass("android.hardware.Camera")
    static void cameraStartPreview(Camera receiver) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.hardware.Camera", "startPreview");
        // The preview is started only for listen. For any other action startPreview is not called.
        if(ActionType.listen.equals(actionType)) {
            receiver.startPreview();
        }
    }

    @Proxy("stopPreview")
    @TargetClass("android.hardware.Camera")
    static void cameraStopPreview(Camera receiver) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.hardware.Camera", "stopPreview");
        if(ActionType.listen.equals(actionType)) {
            receiver.stopPreview();
        }
    }
}
