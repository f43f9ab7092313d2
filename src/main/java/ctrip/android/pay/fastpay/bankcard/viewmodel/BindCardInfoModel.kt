package ctrip.android.pay.fastpay.bankcard.viewmodel

import ctrip.android.pay.foundation.server.model.BindCardInformationModel
import ctrip.business.ViewModel

/**
 * @Des: 绑卡信息
 */
class BindCardInfoModel: ViewModel() {
    /**
     * 绑定卡状态
     */
    var cardStatus = 0
    /**
     * 定位referenceID
     */
    var referenceID = ""

    /**
     * 卡信息
     */
    var bindCardInformationModel = BindCardInformationModel()
}
