/*
 * Turns raw accelerometer readings into portrait or landscape callbacks. Events flow only after
 * registerSensorEventListener. Readings that arrive before setScreenOrientationListener are
 * dropped without touching the stored state. isHorizontal holds the last decided orientation and
 * is null until the first clear tilt, so the first decision is always reported.
 * unregisterSensorEventListener stops the sensor and drops the listener, but it keeps
 * isHorizontal. After a new register, a repeat of the previous orientation is therefore not
 * reported again.
 */
package ctrip.base.ui.videoplayer.player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and tells its listener when the device turns to portrait or to
 * landscape (once per change).
 */
public class CTVideoPlayerSensorEvent implements SensorEventListener {

    public interface ScreenOrientationListener {
        void onPortrait();

        void onHorizontal();
    }

    private SensorManager sensorManager;
    private ScreenOrientationListener listener;
    /**
     * Boxed so that null can mean no orientation has been decided yet.
     */
    private Boolean isHorizontal;

    public void registerSensorEventListener(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        // Without an accelerometer nothing is registered, and no callback ever arrives.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterSensorEventListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        listener = null;
    }

    public void setScreenOrientationListener(ScreenOrientationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Both x and y are needed. With no listener, isHorizontal is left unchanged, so the first
        // clear tilt after a listener is set always fires.
        if (event == null || event.values == null || event.values.length < 2 || listener == null) {
            return;
        }
        float x = Math.abs(event.values[0]);
        float y = Math.abs(event.values[1]);
        // Only a clear tilt (gravity mostly on one axis) counts; flat or diagonal holds keep the state.
        boolean horizontal;
        // Examples: x=9, y=2 gives landscape (9>6 and 9>3). x=5, y=5 keeps the state. x=7, y=5
        // also keeps it, because 7 is not above 7.5 and y is not above 6.
        if (x > 6f && x > y * 1.5f) {
            horizontal = true;
        } else if (y > 6f && y > x * 1.5f) {
            horizontal = false;
        } else {
            return;
        }
        // Only a change of orientation reaches the listener.
        if (isHorizontal != null && isHorizontal == horizontal) {
            return;
        }
        isHorizontal = horizontal;
        if (horizontal) {
            listener.onHorizontal();
        } else {
            listener.onPortrait();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
