package ctrip.android.pay.business.bankcard.viewmodel

import android.widget.EditText

/**
 * One card-form field the cursor moves through: its edit text, the length that completes it and
 * its item type (15 = expiry date).
 */
class CursorAutoNextModel {
    var editText: EditText? = null
    var length: Int = 0
    var itemType: Int = 0
    /** Position in the cursor list (set when the listeners are added). */
    var index: Int = 0
}
