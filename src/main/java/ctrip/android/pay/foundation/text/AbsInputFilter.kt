/*
 * Treats any two filters of the same concrete class as equal, whatever their state.
 */
package ctrip.android.pay.foundation.text

import android.text.InputFilter

abstract class AbsInputFilter : InputFilter {

    override fun equals(other: Any?): Boolean {
        if (null == other) {
            return false
        }
        return this.javaClass.canonicalName == other.javaClass.canonicalName
    }

}
