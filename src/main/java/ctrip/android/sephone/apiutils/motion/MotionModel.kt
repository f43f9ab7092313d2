/*
 * Holds gyro, acceleration and step data as text buffers with matching counts; the buffers stay
 * null until reset installs empty ones and zeroes every count.
 */
package ctrip.android.sephone.apiutils.motion

class MotionModel {
    var gyroData: StringBuilder? = null
    var accelerationData: StringBuilder? = null
    var steps: StringBuilder? = null
    var gyroDataCount = 0
    var accelerationDataCount = 0
    var stepsCount = 0

    fun reset() {
        gyroData = StringBuilder()
        accelerationData = StringBuilder()
        steps = StringBuilder()
        gyroDataCount = 0
        accelerationDataCount = 0
        stepsCount = 0
    }
}
