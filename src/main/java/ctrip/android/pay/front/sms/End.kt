package ctrip.android.pay.front.sms

/**
 * The countdown has finished: the code can be sent again.
 */
object End : Countdown()
