/*
 * Callback fired when a fast-pay card row is picked, with its provider and password flag.
 */
package ctrip.android.pay.fastpay.listener

import ctrip.android.pay.fastpay.provider.FastPayWayProvider

/**
 * 支付模块 - 快捷支付 - 支付卡 item 选中回调.
 */
interface FastPayTypeSelectListener {
    fun onFastPaySelect(selectType: Int, isPayTypeNotNeedPassword: Boolean, provider: FastPayWayProvider)
}
