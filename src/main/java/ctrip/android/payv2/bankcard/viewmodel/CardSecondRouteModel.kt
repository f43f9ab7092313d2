package ctrip.android.payv2.bankcard.viewmodel

import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel
import ctrip.android.payv2.view.viewmodel.BankCardItemModel
import ctrip.android.payv2.view.viewmodel.CardViewPageModel
import ctrip.business.ViewModel
import java.util.ArrayList

/**
 * @Description:用于中转的数据model
 */
class CardSecondRouteModel : ViewModel() {

    /**
     * 支付基本任务数据
     */
    var payOrderInfoViewModel: PayOrderInfoViewModel? = null

    /**
     * 卡列表
     */
    var bankListOfUsed:ArrayList<BankCardItemModel>? = null

    /**
     * 焦点卡
     */
    var cardViewPageModel:CardViewPageModel? = null

}
