/*
 * Routes SensorManager.getDefaultSensor and registerListener calls through a privacy check before
 * the real sensor API is touched. Each static method asks PrivacyManager for an ActionType keyed
 * by the class and method name, and forwards the call only when the answer equals
 * ActionType.listen.
 */
package ctrip.business.pic.album.ui;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

class CameraFilterActivity$_boostWeave {
    private CameraFilterActivity$_boostWeave() {
    }

    @Proxy("getDefaultSensor")
    @TargetClass("android.hardware.SensorManager")
    static Sensor com_ctrip_infosec_firewall_v2_sdk_aop_android_hardware_SensorManagerHook_getDefaultSensor(final SensorManager sensorManager, final int sensorInt) {
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(
                FwBaseContext.getContext(), "android.hardware.SensorManager", "getDefaultSensor");
        // Any other answer, including null, returns null, so callers cannot tell a denied check
        // from a device without that sensor.
        if (ActionType.listen.equals(action)) {
            return sensorManager.getDefaultSensor(sensorInt);
        }
        return null;
    }

    @Proxy("registerListener")
    @TargetClass("android.hardware.SensorManager")
    static boolean com_ctrip_infosec_firewall_v2_sdk_aop_android_hardware_SensorManagerHook_registerListener(final SensorManager sensorManager, final SensorEventListener sensorEventListener, final Sensor sensor, final int sensorInt) {
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(
                FwBaseContext.getContext(), "android.hardware.SensorManager", "registerListener");
        if (ActionType.listen.equals(action)) {
            return sensorManager.registerListener(sensorEventListener, sensor, sensorInt);
        }
        // A denied check returns false, the value SensorManager itself returns when registration
        // fails, and no listener is attached.
        return false;
    }
}
