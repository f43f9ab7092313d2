/*
 * Extending IPayCQInterface lets this callback be registered in PayCQIManager and fetched through
 * its typed get.
 */
package ctrip.android.pay.paybase.utils.interfaces

import ctrip.android.pay.paybase.utils.hybrid.interfaces.IPayCQInterface

interface IPayWXPayPointCallback : IPayCQInterface {

    // 返回
    fun onResult(authCode: String?)
}
