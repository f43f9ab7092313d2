/*
 * Contract for a verification view: startVerify runs one verification method with an optional
 * message, and both type-change hooks default to doing nothing.
 */
package ctrip.android.pay.verify

import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.verifycomponent.model.PayVerifyDataModel.DegradeVerifyItemsModel

/**
 * 支付验证方式view接口，实现不同验证方式的过程
 */
interface IPayVerifyView<T> {
    fun startVerify(msg: T? = null)
    fun getTargetActivity(): FragmentActivity?
    fun changeVerifyType(verifyType: Int?) {}
    fun changeDegradeVerifyType(data: DegradeVerifyItemsModel) {}
}
