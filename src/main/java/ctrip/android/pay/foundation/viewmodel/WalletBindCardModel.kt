/*
 * Holds mutable state for a card-binding flow started from the wallet. This includes a flag, token
 * payment info, the selected card, coupon text and installment choice. Fields start empty, false,
 * zero or -1.
 */
package ctrip.android.pay.foundation.viewmodel

import ctrip.android.pay.foundation.server.model.TokenPaymentInfoModel
import ctrip.business.ViewModel

class WalletBindCardModel : ViewModel() {
    var isWalletBindCard: Boolean = false
    var tokenPaymentInfoModel: TokenPaymentInfoModel = TokenPaymentInfoModel()

    var isSecondRouteSuccess: Boolean = false //二次路由是否成功
    var cardOpration: Int = 0
    var cardNo: String = "" //银行卡号
    var couponDesc: String = ""  //优惠券
    var payConfirmAb: String = ""
    var payBankInfo: String = ""
    var cardInfoId: String = "" //用户选择支付卡的id
    var selectedInstallmentNumber = -1 //用户选择的分期期数
    var supportInstallment = false //是否支持分期
    var backToWallet = false //是否是从钱包到绑卡返回来的

    var walletBindPayToken: String? = ""

    var bindType: Int = 0


    /**
     * Resets only the flag and the token, on the existing info object; card, coupon and
     * installment fields keep their values.
     */
    fun clear() {
        isWalletBindCard = false
        tokenPaymentInfoModel.token = ""
    }
}
