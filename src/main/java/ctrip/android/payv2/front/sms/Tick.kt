/*
 * A Countdown value holding the milliseconds left, and compared and copied by value as a data
 * class.
 */
package ctrip.android.payv2.front.sms

data class Tick(val millisUntilFinished: Long) : Countdown()
