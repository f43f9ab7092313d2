/*
 * Holds network details as strings, each empty by default; reset returns every field to an empty
 * string so the model can be filled again.
 */
package ctrip.android.sephone.apiutils.network

class NetworkModel {
    var mobile: String = ""
    var proxy: String = ""
    var wifi: String = ""
    var carrierName: String = ""
    var iP: String = ""
    var mobileCountryCode: String = ""
    var vpn: String = ""
    var net: String = ""
    var netList: String = ""
    fun reset() {
        mobile = ""
        proxy = ""
        wifi = ""
        carrierName = ""
        iP = ""
        mobileCountryCode = ""
        vpn = ""
        net = ""
        netList = ""
    }
}
