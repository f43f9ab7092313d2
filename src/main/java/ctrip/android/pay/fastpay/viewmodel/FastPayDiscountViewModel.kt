package ctrip.android.pay.fastpay.viewmodel

import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.business.ViewModel

/**
 * @param title 显示的标题
 */
data class FastPayDiscountViewModel(
    var title: CharSequence?
): ViewModel() {
    /**
     * 显示的副标题
     */
    var subtitle: CharSequence? = null

    /**
     * 是否为列表的头布局
     */
    var isHeader = false

    /**
     * 优惠信息模型
     */
    var discount: PDiscountInformationModel? = null

    /**
     * 显示的logo
     */
    var logo = PayLogo()

    /**
     * 是否正在加载
     */
    var isLoading = false
}
