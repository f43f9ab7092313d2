/*
 * Marks fields and parameters that hold an SMS type, which is one of the two strings in the
 * companion.
 */
package ctrip.android.pay.front.constant

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * SOURCE retention drops the annotation at compile time, so reflection cannot read it.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
annotation class PayFrontSmsType {

    companion object {
        const val BANK_SMS = "BankSMS"
        const val RISK_SMS = "RiskSMS"
    }
}
