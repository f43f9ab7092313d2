package ctrip.android.pay.view

import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.view.viewmodel.BankCardItemModel

/**
 * isFromCardBin defaults to false, so Kotlin callers may omit it; Java callers must always pass
 * it.
 */
interface OnBankSelectListener {
    /**
     * @param selectCreditCard 选中的模型
     * @param isNewCard 是否是新卡
     * @param currentDiscountModel 所选银行卡的下个页面的优惠模型
     * @param isFromCardBin 是新卡时候标识是否是从cardbin来的
     */
    fun onBankSelected(selectCreditCard: BankCardItemModel?, isNewCard: Boolean, currentDiscountModel:
    PayDiscountInfo?, isFromCardBin: Boolean = false)
}
