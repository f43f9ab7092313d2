/*
 * SMS input view contract that clears the entered code and shows or hides the keyboard.
 */
package ctrip.android.pay.front.sms

interface ISmsInputView {
    fun clearSms()
    fun hideKeyboard()
    fun showKeyboard()
}
