/*
 * Declares one share action taking a Context and a url.
 */
package ctrip.android.pay.paybase.utils.hybrid.view

import android.content.Context

interface IPayOpenShare {

    fun oneShare(context: Context,url: String)
}
