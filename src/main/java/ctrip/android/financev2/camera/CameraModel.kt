/*
 * Plain mutable holder of camera settings, each defaulting to false, zero or empty.
 */
package ctrip.android.financev2.camera

class CameraModel {
    var isEnable: Boolean = false
    var marginScale: Double = 0.0
    var imageType: String = ""
    var pageType: String = ""
    var tipMsg: String = ""
}
