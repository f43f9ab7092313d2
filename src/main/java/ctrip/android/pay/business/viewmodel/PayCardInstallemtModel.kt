/*
 * Holds card installment options: the chosen detail, which starts null, the full list, which
 * starts empty, and rule text, which starts empty.
 */
package ctrip.android.pay.business.viewmodel

import ctrip.android.pay.foundation.server.model.CardInstallmentDetailModel
import ctrip.business.ViewModel

class PayCardInstallemtModel : ViewModel() {
    var selectedInstallmentDetail: CardInstallmentDetailModel? = null
    var installmentDetailsList :ArrayList<CardInstallmentDetailModel> = ArrayList()
    var rule: String? = ""
}
