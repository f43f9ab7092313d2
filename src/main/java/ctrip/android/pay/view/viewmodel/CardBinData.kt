/*
 * Groups a card number with its discount list, discount sub-model, ID card type and point data.
 * Only cardNum takes part in the generated equals, hashCode and toString, because the other
 * properties are declared in the body.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.http.model.PointQueryInfo
import ctrip.android.pay.foundation.server.model.SDiscountSubInformationModel

data class CardBinData(var cardNum: String?) {
    var discountModels : java.util.ArrayList<PayDiscountInfo>? = null
    var discountSubModel: SDiscountSubInformationModel? = null
    var iDCardType : String  = ""
    var pointModel : PointQueryInfo? = null
    var pointAlert : String? = null
}
