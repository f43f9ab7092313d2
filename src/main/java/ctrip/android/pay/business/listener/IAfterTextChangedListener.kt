package ctrip.android.pay.business.listener

/** Told the text of a field before and after an edit. */
interface IAfterTextChangedListener {
    fun afterTextChanged(beforeText: String, afterText: String)
}
