/*
 * Watches the accelerometer's Y axis to tell whether the device is held upright and whether the
 * sensor works. Construction registers the listener and schedules a check three seconds later on
 * the constructing thread's Handler; if no sensor exists, or Y is still exactly zero at that
 * point, isSensorFault reports true from then on. release must be called to unregister the
 * listener and drop that pending check.
 */
package com.lantalio.atom.meglive.facelib.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

/**
 * get sensor's data Accelerometer sensor: 加速传感器，返回x、y、z三个方向的重力加速度
 *
 */
public class SensorTool implements SensorEventListener {
    private static final String TAG = "SensorTool";
    public float Y; // 加速度
    boolean isFail; // 传感器是否不可用
    private Handler mHandler;
    private SensorManager mSensorManager; // 传感器管理者
    private Sensor mSensor; // 加速度传感器

    public SensorTool(Context context) {
        init(context);
    }

    private void init(Context context) {
        // 获取传感器管理者实例
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 判断加速是否可用
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            isFail = true;
        }
        // Handler() binds to the current thread's Looper, so the constructor must run on a thread
        // that has one, such as the main thread.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any nonzero reading within the three seconds keeps the fault flag clear; the
                // flag is never reset to false.
                if (Y == 0L) {
                    isFail = true;
                }
            }
        }, 3000);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[1] is acceleration along the device's Y axis in m/s², about 9.8 when held
        // upright.
        Y = event.values[1]; // 获取Y轴的重力速度
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void release() {
        if (mSensor != null) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public boolean isVertical() {
        // Upright means at least 7 m/s² along Y; for example 9.8 passes, while a phone tilted back
        // until Y drops to 5 fails.
        return Y >= 7L;
    }

    public boolean isSensorFault() {
        return isFail;
    }
}
