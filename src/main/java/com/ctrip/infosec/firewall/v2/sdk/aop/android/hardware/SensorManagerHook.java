/*
 * Gates SensorManager lookups and listener registration through the privacy manager, with one
 * check per call keyed by the class name and the method name. Every proxy here has the same shape:
 * on listen it runs the real method. On any other action it returns an empty result instead: null
 * for getDefaultSensor, a new empty ArrayList for getSensorList, and false for registerListener.
 * There is no inject path or cache, so nothing is replayed between calls.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.hardware;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorListener;
import android.os.Handler;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.Weaver;

import java.util.ArrayList;
import java.util.List;

@Weaver
public class SensorManagerHook {

    private static final String TAG = "SensorManagerHook";
    private static final String className = "android.hardware.SensorManager";

    /**
     * All overloads of a method share one name constant, so a single privacy rule governs the six
     * registerListener variants together. They cannot be allowed or blocked separately.
     */
    private static final String getDefaultSensor = "getDefaultSensor";
    private static final String getSensorList = "getSensorList";
    private static final String registerListener = "registerListener";

    @Proxy(getDefaultSensor)
    @TargetClass(className)
    public Sensor getDefaultSensor(int type) {
        // The type argument has no effect on the decision: a blocked check returns null for every
        // sensor type.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getDefaultSensor);
        if (ActionType.listen.equals(action)) {
            return Origin.<Sensor>call();
        } else {
            return null;
        }
    }

    @Proxy(getDefaultSensor)
    @TargetClass(className)
    public Sensor getDefaultSensor(int type, boolean wakeUp) {
        // The wakeUp variant uses the same check name, so it is blocked or allowed together with
        // the one-argument form.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getDefaultSensor);
        if (ActionType.listen.equals(action)) {
            return Origin.<Sensor>call();
        } else {
            return null;
        }
    }

    @Proxy(getSensorList)
    @TargetClass(className)
    public List<Sensor> getSensorList(int type) {
        // A blocked call gets a fresh mutable list rather than null. Callers can iterate over it
        // without a null check, and their changes to it affect nothing shared.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getSensorList);
        if (ActionType.listen.equals(action)) {
            return Origin.<List<Sensor>>call();
        } else {
            // The list is empty for every sensor type, including the type that requests all
            // sensors.
            return new ArrayList<Sensor>();
        }
    }

    @Proxy(registerListener)
    @TargetClass(className)
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
        // Returning false reports the registration as failed, and the listener gets no sensor
        // events.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerListener);
        if (ActionType.listen.equals(action)) {
            return Origin.<Boolean>call();
        } else {
            return false;
        }
    }

    @Proxy(registerListener)
    @TargetClass(className)
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, Handler handler) {
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerListener);
        if (ActionType.listen.equals(action)) {
            return Origin.<Boolean>call();
        } else {
            return false;
        }
    }

    @Proxy(registerListener)
    @TargetClass(className)
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs,
                                    int maxReportLatencyUs) {
        // maxReportLatencyUs reaches the platform only on listen, through Origin.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerListener);
        if (ActionType.listen.equals(action)) {
            return Origin.<Boolean>call();
        } else {
            return false;
        }
    }

    @Proxy(registerListener)
    @TargetClass(className)
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs,
                                    int maxReportLatencyUs, Handler handler) {
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerListener);
        if (ActionType.listen.equals(action)) {
            return Origin.<Boolean>call();
        } else {
            return false;
        }
    }

    @Proxy(registerListener)
    @TargetClass(className)
    public boolean registerListener(SensorListener listener, int sensors) {
        // The two legacy overloads take a SensorListener and a bitmask of sensors. They use the
        // same check name as the SensorEventListener variants.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerListener);
        if (ActionType.listen.equals(action)) {
            return Origin.<Boolean>call();
        } else {
            return false;
        }
    }

    @Proxy(registerListener)
    @TargetClass(className)
    public boolean registerListener(SensorListener listener, int sensors, int rate) {
        // Here too, a blocked call returns false and does not register the listener.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerListener);
        if (ActionType.listen.equals(action)) {
            return Origin.<Boolean>call();
        } else {
            return false;
        }
    }
}
