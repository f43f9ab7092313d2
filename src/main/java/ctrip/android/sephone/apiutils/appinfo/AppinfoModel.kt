/*
 * Mutable app package details; every field, including versionCode and install times, is a String
 * starting empty.
 */
package ctrip.android.sephone.apiutils.appinfo

class AppinfoModel {
    var firstInstallTime = ""
    var lastUpdateTime = ""
    var versionName = ""
    var versionCode = ""
    var appSignature = ""
    var sourceDir = ""
    var processName = ""
    var dataDir = ""
    var bundleName = ""
    var nativeLibraryDir = ""
}
