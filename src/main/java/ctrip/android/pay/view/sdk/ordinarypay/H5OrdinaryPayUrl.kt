/*
 * Process-wide mutable holder of from, sback, eback, rback and a finish flag; clear resets all
 * five.
 */
package ctrip.android.pay.view.sdk.ordinarypay

object H5OrdinaryPayUrl {

    var from: String = ""
    var sback: String = ""
    var eback: String = ""
    var rback: String = ""
    var finish: Boolean = false

    fun clear(){
        from = ""
        sback = ""
        eback = ""
        rback = ""
        finish = false
    }
}
