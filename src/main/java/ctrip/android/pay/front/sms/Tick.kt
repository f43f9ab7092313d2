/*
 * Countdown event with remaining milliseconds, shown as whole seconds by SmsVerifyView.
 */
package ctrip.android.pay.front.sms

data class Tick(val millisUntilFinished: Long): Countdown()
