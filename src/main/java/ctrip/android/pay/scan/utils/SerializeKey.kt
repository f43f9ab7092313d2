/*
 * String keys shared by fragment arguments and SharedPreferences. BACK_CLICKABLE asks the verify
 * fragments to show a back button.
 */
package ctrip.android.pay.scan.utils

/**
 *  @ClassName : SerializeKey
 */
object SerializeKey {
    const val PAYMENT_REQUEST_URL = "PAYMENT_REQUEST_URL"
    const val VIEW_DATA = "VIEW_DATA"
    const val BACK_CLICKABLE = "BACK_CLICKABLE"
    const val SCAN_PAY_CARD_RECORD_ID_KEY = "SCAN_PAY_CARD_RECORD_ID_KEY"
    const val CARD_RECORD_ID = "cardId"
}
