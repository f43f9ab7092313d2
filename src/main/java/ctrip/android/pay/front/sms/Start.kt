/*
 * Countdown event that SmsVerifyView handles by disabling the resend button.
 */
package ctrip.android.pay.front.sms

object Start : Countdown()
