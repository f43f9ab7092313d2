/*
 * Carries display data for one card. As a data class, equals, hashCode and copy use these six
 * constructor properties.
 */
package ctrip.android.pay.business.bankcard.viewmodel

import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.business.ViewModel

data class CardNameModel(
    var cardName: String? = "",
    var showCardNumber: String? = "",
    var bankCardNO: String = "",
    var isNewCard: Boolean = false,           //是否用户最新添加的卡,默认是false
    var discount: PDiscountInformationModel? = null,//卡优惠活动
    var foreignCardInfo: CharSequence? = null//海外卡图标的话术
) : ViewModel() {

}
