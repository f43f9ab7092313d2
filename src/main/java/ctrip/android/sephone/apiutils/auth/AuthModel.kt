package ctrip.android.sephone.apiutils.auth

/**
 * Holds one mutable string status per permission or sensor, each starting as "TBD" until assigned.
 */
class AuthModel {
    var address = "TBD"
    var push = "TBD"
    var camera = "TBD"
    var location = "TBD"
    var remind = "TBD"
    var gyro = "TBD"
    var calendar = "TBD"
    var photo = "TBD"
    var accelerometer = "TBD"
    var stepCounting = "TBD"
    var audio = "TBD"
    var fpr = "TBD"
    var wifi = "TBD"
}
