/*
 * Asks for a country code and hands the choice back through block.
 */
package ctrip.android.pay.foundation.provider

import android.content.Context

fun interface IAdapterCountryCodeProvider {
    fun selectCountryCodeFun(context: Context?, code: Int?, block: (Int?) -> Unit)
}
