/*
 * Contract for clearing the SMS entry and showing or hiding the keyboard.
 */
package ctrip.android.payv2.front.sms

interface ISmsInputView {

    fun clearSms()

    fun showKeyboard()

    fun hideKeyboard()
}
