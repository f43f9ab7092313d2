/*
 * Groups card, cardholder, installment and input-flag state for one credit-card payment. Nested
 * models start as new instances, while operateEnum, installment details and user info start null.
 */
package ctrip.android.pay.business.bankcard.viewmodel

import ctrip.android.pay.foundation.server.model.AuthenticationUserInformationModel
import ctrip.android.pay.foundation.server.model.CardInstallmentDetailModel
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.business.ViewModel

class PayCreditCardModel : ViewModel() {
    var operateEnum: PayCardOperateEnum? = null
    var cardInfoModel = CardInfoModel()
    var cardholderModel = CardholderModel()
    var cardInstallmentDetailModel: CardInstallmentDetailModel? = null
    /**
     * Starts as an empty string, not null, though null can still be assigned.
     */
    var idCardTypeList: String? = ""
    /**
     * Starts as an empty mutable list; null can still be assigned.
     */
    var idCardTypeListV2: MutableList<String>? = mutableListOf() //卡证件类型列表API V2版本
    var phoneNO = ""  //保存输入的手机号码
    var cardInputItemModel = CardInputItemModel() //标记信用卡输入项类

    var authenticationUserInfoModel: AuthenticationUserInformationModel? = null
}
