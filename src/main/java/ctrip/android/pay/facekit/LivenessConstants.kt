/*
 * Holds two result code strings for liveness outcomes: success and cancel.
 */
package ctrip.android.pay.facekit

object LivenessConstants {

    const val SUCCESS= "000000"
    const val CANCEL= "8"
}
