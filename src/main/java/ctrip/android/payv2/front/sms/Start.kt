/*
 * A single Countdown value carrying no data; every reference shares this one instance.
 */
package ctrip.android.payv2.front.sms

object Start : Countdown()
