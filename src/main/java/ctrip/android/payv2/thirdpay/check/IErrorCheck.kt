/*
 * A single validation: handleError reports the failure that checkIsError found, so it runs after a
 * true result.
 */
package ctrip.android.payv2.thirdpay.check

interface IErrorCheck {

    fun checkIsError(): Boolean

    fun handleError()
}
