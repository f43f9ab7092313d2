/*
 * Sealed base class with no members, so its subtypes form a closed set.
 */
package ctrip.android.pay.front.sms

sealed class Countdown
