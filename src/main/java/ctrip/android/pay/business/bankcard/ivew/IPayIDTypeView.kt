/*
 * Extends the ID-picker contract with selecting an ID card, refreshing the bank-card view and
 * clearing the ID number.
 */
package ctrip.android.pay.business.bankcard.ivew

import ctrip.business.ViewModel

interface IPayIDTypeView : IPayBaseIDTypeView {
    fun setSelectIDCard()

    /**
     * 刷新bankcard View的状态
     */
    fun updateBankCardView(viewModel: ViewModel?)

    /**
     * 清空id
     */
    fun clearIdNO()
}
