/*
 * Records accelerometer, gyroscope and step-counter readings into a MotionModel as text.
 * startCollectMotionData registers each sensor the device has at the fastest rate and then resets
 * the model. stopCollectMotionData unregisters them. Sensors are looked up once at construction,
 * and any that are missing are skipped in both calls. Each stream has its own counter on the
 * model, which caps how many readings are kept. Entries are joined with "|" by
 * appendDataToStringBuilder.
 */
package ctrip.android.sephone.apiutils.motion

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class MotionHelper(private val mContext : Context, private val mMotionModel: MotionModel): SensorEventListener {
    private var mSensorManager: SensorManager? = null
    private var mAccelerometerSensor: Sensor? = null//加速度传感器
    private var mGyroscopeSensor: Sensor? = null//陀螺仪传感器（角速度）
    private var mCounterSensor: Sensor? = null//计步传感器

    init {
        // The safe cast yields null if the service is not a SensorManager. The sensors then stay
        // null, and start and stop do nothing.
        mSensorManager = mContext?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        mAccelerometerSensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        mGyroscopeSensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        mCounterSensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
    }

    /**
     * 开始收集数据
     */
    fun startCollectMotionData() {
        if (mContext == null || mMotionModel == null)
            return
        mSensorManager?.let { sensorManager ->
            if (mAccelerometerSensor != null && mSensorManager != null) {
                mSensorManager?.registerListener(
                    this,
                    mAccelerometerSensor,
                    SensorManager.SENSOR_DELAY_FASTEST
                )
            }
            if (mGyroscopeSensor != null) {
                mSensorManager?.registerListener(
                    this,
                    mGyroscopeSensor,
                    SensorManager.SENSOR_DELAY_FASTEST
                )
            }
            if (mCounterSensor != null) {
                mSensorManager?.registerListener(
                    this,
                    mCounterSensor,
                    SensorManager.SENSOR_DELAY_FASTEST
                )
            }

            // The reset comes after registration. registerListener without a Handler delivers
            // events on the main looper, so when start runs on the main thread, no reading arrives
            // before the reset.
            mMotionModel.reset()
        }
    }

    /**
     * 停止收集数据
     */
    fun stopCollectMotionData() {
        if (mContext == null || mMotionModel == null)
            return

        mSensorManager?.let { sensorManager ->
            if (mAccelerometerSensor != null && mSensorManager != null) {
                // Each sensor is unregistered on its own, matching the separate registrations in
                // startCollectMotionData.
                mSensorManager?.unregisterListener(this, mAccelerometerSensor)
            }

            if (mGyroscopeSensor != null) {
                mSensorManager?.unregisterListener(this, mGyroscopeSensor)
            }

            if (mCounterSensor != null) {
                mSensorManager?.unregisterListener(this, mCounterSensor)
            }
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        // An event with no sensor cannot be routed, so it is dropped.
        if (event.sensor == null || mMotionModel == null) return

        when (event.sensor!!.type) {
            Sensor.TYPE_ACCELEROMETER -> {//加速传感器
                if (event.values == null || event.values.size < 3)
                    return
                // A reading is accepted while the count is at most maxCollectCount. Starting from
                // 0, counts 0 through 10 pass, so each stream keeps 11 readings.
                if (mMotionModel.accelerationDataCount <= maxCollectCount) {
                    mMotionModel.accelerationDataCount += 1
                    val x = "x:${event.values[0]}"
                    val y = "y:${event.values[1]}"
                    val z = "z:${event.values[2]}"
                    // The axes are concatenated without separators. One entry looks like
                    // "x:0.1y:9.8z:0.2".
                    appendDataToStringBuilder(mMotionModel.accelerationData, "${x}${y}${z}")
                }
            }
            Sensor.TYPE_GYROSCOPE -> {//陀螺仪（角速度）
                if (event.values == null || event.values.size < 3)
                    return
                if (mMotionModel.gyroDataCount <= maxCollectCount) {
                    mMotionModel.gyroDataCount += 1
                    val x = "x:${event.values[0]}"
                    val y = "y:${event.values[1]}"
                    val z = "z:${event.values[2]}"
                    appendDataToStringBuilder(mMotionModel.gyroData, "${x}${y}${z}")
                }
            }
            Sensor.TYPE_STEP_COUNTER -> {//计步传感器
                if (event.values == null || event.values.isEmpty())
                    return
                // This is the same cap as the other streams, written as an early return, so it
                // also allows 11 step entries from a count of 0.
                if (mMotionModel.stepsCount > maxCollectCount)
                    return
                mMotionModel.stepsCount += 1
                // A step-counter value is Android's cumulative count since the last reboot, not
                // the number of steps in this session.
                appendDataToStringBuilder(mMotionModel.steps, event.values[0].toString())
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    private fun appendDataToStringBuilder(sb: StringBuilder?, newData: String) {
        // A "|" goes in only when the builder already has content. For example, "" becomes "a",
        // then "a|b". A null builder is left untouched.
        val length = sb?.length
        if (length != null && length > 0) {
            sb?.append("|")
        }
        sb?.append(newData)
    }

    companion object{
        /**
         * A single cap shared by the accelerometer, gyroscope and step streams.
         */
        val maxCollectCount = 10
    }
}
