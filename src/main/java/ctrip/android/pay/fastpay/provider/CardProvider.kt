package ctrip.android.pay.fastpay.provider

import ctrip.android.pay.foundation.server.model.BindCardInformationModel

/**
 * 使用卡类型Provider
 */

abstract class CardProvider : FastPayWayProvider() {
    /**
     * 获取卡模型
     */
    abstract fun getCardModel(): BindCardInformationModel?

    /**
     * 获取卡类型名称
     */
    abstract fun getCardTypeName(): String?
}
