/*
 * Countdown is either Stop or a Start carrying a Long start.
 */
package ctrip.android.payv2.front.sms

sealed class Countdown

object Stop:Countdown()

data class Start(val start:Long):Countdown()
