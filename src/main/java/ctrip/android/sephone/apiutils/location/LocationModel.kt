package ctrip.android.sephone.apiutils.location

/**
 * The last device location the environment report carries, as text ("" until one is known).
 */
class LocationModel {
    var latitude: String = ""
    var longitude: String = ""
    var altitude: String = ""
    var horizontalAccuracy: String = ""
    var verticalAccuracy: String = ""
    var course: String = ""
    var speed: String = ""
    var timestamp: String = ""
}
