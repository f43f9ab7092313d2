/*
 * Mutable camera settings holder; every field defaults to zero, empty or false.
 */
package ctrip.android.finance.camera

class CameraModel {
    var marginScale = 0.0
    var resultType = 0
    var imageType = ""
    var pageType = ""
    var isEnable = false
    var tipMsg = ""
}
