package ctrip.android.pay.foundation.activity

/**
 * A fragment that handles the back key itself; true means consumed.
 */
interface IOnKeyBackEvent {
    fun consumeKeyBackEvent(): Boolean
}
