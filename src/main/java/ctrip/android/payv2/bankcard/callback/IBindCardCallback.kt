package ctrip.android.payv2.bankcard.callback

import ctrip.android.payv2.view.viewmodel.BankCardItemModel

/**
 * 绑定卡回调
 */
interface IBindCardCallback {

    /**
     * 积分是否先抵扣
     */
    fun getIsPointChecked(): Boolean

    /**
     * bankCardItemModel绑卡支付成功后的卡，是接口返回数据
     */
    fun onBindCardSuccess(bankCardItemModel: BankCardItemModel?)
}
