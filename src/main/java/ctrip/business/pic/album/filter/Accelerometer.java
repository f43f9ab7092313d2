/*
 * Listens to the accelerometer between start and stop. It writes the held direction into a static
 * field that getDirection reads, so any code can ask for the direction without holding the
 * instance.
 */
package ctrip.business.pic.album.filter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tracks which way the phone is held while the camera is open (0, 90, 180, 270 degrees), so a
 * photo can be turned upright.
 */
public class Accelerometer implements SensorEventListener {
    private final SensorManager sensorManager;
    /**
     * Static and volatile because it is written by sensor callbacks and read from other threads;
     * it is 0 until the first event.
     */
    private static volatile int direction;

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                // A device without an accelerometer never registers, so the direction keeps its
                // last value.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * The last held direction in degrees.
     */
    public static int getDirection() {
        return direction;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        // The axis with the larger reading wins: x 9.5 and y 1.2 give 90. When the two magnitudes
        // are equal, the y branch decides.
        if (Math.abs(x) > Math.abs(y)) {
            direction = x > 0 ? 90 : 270;
        } else {
            direction = y > 0 ? 0 : 180;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
