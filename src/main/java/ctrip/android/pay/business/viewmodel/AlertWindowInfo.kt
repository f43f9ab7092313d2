package ctrip.android.pay.business.viewmodel

import ctrip.business.ViewModel

class AlertWindowInfo:ViewModel() {
    var type = ""
    var title = ""
    var desc = ""
    var confirmBtn = ""
    var cancelBtn = ""

    // Turns the "{0}" placeholder of desc into a format specifier
    fun getContent(): String? {
        // Replaces every occurrence, e.g. "Pay {0} now" becomes "Pay %s now". Never returns null.
        return desc.replace("{0}", "%s")
    }
}
