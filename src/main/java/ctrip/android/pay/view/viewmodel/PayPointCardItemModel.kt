/*
 * Pairs a point-card title with its rule and card data. Equality, hashCode and copy cover only
 * title.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.android.pay.foundation.server.model.PointRuleModel
import ctrip.business.ViewModel

data class PayPointCardItemModel(var title: String = "") : ViewModel() {
    var pointRule: PointRuleModel? = null
    var cardData: BankCardItemModel? = null
}
