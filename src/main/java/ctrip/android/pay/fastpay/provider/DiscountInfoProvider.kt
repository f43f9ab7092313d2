package ctrip.android.pay.fastpay.provider

import ctrip.android.pay.foundation.server.model.PDiscountInformationModel

/**
 * 优惠信息提供
 */

interface DiscountInfoProvider {
    /**
     * 获取ICON
     */
    fun getIcon(): FastPayWayProvider.Icon?

    /**
     * 获取标题
     */
    fun getDiscountPayWayName(): CharSequence?

    /**
     * 获取描述
     */
    fun getDiscountDes(): CharSequence?

    /**
     * 获取icon_url
     */
    fun iconURL(): String?

    /**
     * 获取模型
     */
    fun getDiscountModel(): PDiscountInformationModel?
}
