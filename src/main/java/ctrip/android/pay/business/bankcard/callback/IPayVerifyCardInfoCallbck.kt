package ctrip.android.pay.business.bankcard.callback

import ctrip.android.pay.business.bankcard.view.PayCreditCardView
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum

/**
 * @Description: 校验卡信息接口
 */
interface IPayVerifyCardInfoCallbck {
    /**
     * 获取当前存卡view
     */
    fun getPayCreditCardView(): PayCreditCardView?

    /**
     * 获取当前页面enum
     */
    fun getOperateEnum(): PayCardOperateEnum?

    /**
     * @return 获取当前信用卡的存卡状态
     */
    fun isSaveUseCard(): Boolean
}
