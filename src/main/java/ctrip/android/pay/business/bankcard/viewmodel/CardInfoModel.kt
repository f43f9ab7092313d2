/*
 * Holds state for the card being paid with. Strings start empty, flags start false, and
 * authenticationUser starts null. Each instance gets its own new CardNameModel.
 */
package ctrip.android.pay.business.bankcard.viewmodel

import ctrip.android.pay.foundation.server.enumModel.PaymentCardTypeCategoryEnum
import ctrip.android.pay.foundation.server.model.AuthenticationUserInformationModel
import ctrip.business.ViewModel

class CardInfoModel : ViewModel() {
    var isNewCard: Boolean = false
    var cardNameModel = CardNameModel()
    var authenticationUser: AuthenticationUserInformationModel? = null
    var isOverSea = false
    var bankcode = ""
    /**
     * Starts as the NULL enum entry, not Kotlin null, so this property is never null.
     */
    var cardTypeCategory: PaymentCardTypeCategoryEnum = PaymentCardTypeCategoryEnum.NULL
    var isUserInfoSaved = false
    var phoneRegularExpression = ""
    var isHasRequestEDC = false
    var referenceID = ""
}
