/*
 * Process-wide store of the latest CRN pay result's back URLs and finish flag, reset by clear().
 */
package ctrip.android.payv2.view.sdk.ordinarypay

object H5OrdinaryPayUrl {
    var sback: String = ""
    var eback: String = ""
    var from: String = ""
    var rback: String = ""
    var finish: Boolean = false

    fun clear() {
        from = ""
        sback = ""
        eback = ""
        rback = ""
        finish = false
    }
}
