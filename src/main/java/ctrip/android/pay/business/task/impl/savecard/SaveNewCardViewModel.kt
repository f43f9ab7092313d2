/*
 * Holds the mutable state for saving a new bank card: the order, tokens, card display details and
 * the IDs needed after a third-party payment component returns.
 */
package ctrip.android.pay.business.task.impl.savecard

import ctrip.android.pay.foundation.server.enumModel.BasicBusinessTypeEnum
import ctrip.business.ViewModel

class SaveNewCardViewModel : ViewModel() {

    /**银行卡背景*/
    var cardViewBackgroundID: Int = 0

    /**订单号 */
    var orderID = 0L

    /** 渠道专属Token */
    var payToken: String = ""
    /**
     * Nullable and null by default, unlike payToken, which starts as an empty string.
     */
    var paymentWayToken: String? = null
    //用于三方支付组件返回结果
    var requestId: String = ""

    /**
     * 路由前置信息Id
     */
    var routerWayId: String? = null

    //保存cardInfoID 用于部分场景需要在组件返回后使用
    var sCardInfoID: String = ""
    //支持该支付方式的业务类型
    var bustype: Int = BasicBusinessTypeEnum.NULL.value
    var brandID: String = ""
    /** 银行卡号*/
    var cardNumber: String = ""

    /**银行卡名*/
    var bankCardName: String = ""

    /** 持卡人姓名*/
    var holderName: String = ""


    /** 活动信息等*/
    var saveCardTips: List<String> = listOf()

    /** 渠道ID*/
    var channelID: String = ""
    /**
     * Kept separately from sCardInfoID; nothing here copies one into the other.
     */
    var cardInfoID: String = ""
    var bankIconUrl: String = ""
}
