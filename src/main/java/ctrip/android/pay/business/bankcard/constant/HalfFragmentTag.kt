/*
 * Holds mutable, process-wide tag strings that any caller can read or reassign.
 */
package ctrip.android.pay.business.bankcard.constant

object HalfFragmentTag {
    var PayBillAddressFragment_TAG: String = ""
    var payCardHalfFragment_TAG: String = ""
    var payCurrencySelectFragment_TAG: String = ""
}
