/*
 * Callback through which the 102 request reports its pay link and success.
 */
package ctrip.android.pay.business.core.middlepay

interface IMiddlePayListener{
    fun callBack(link: String?, success: Boolean?)
}
