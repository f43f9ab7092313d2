package ctrip.android.pay.business.bankcard.callback

import ctrip.business.ViewModel

/**
 * @Description: 页面状态刷新更新信息
 */
interface IUpdateDataCallback<T : ViewModel> {
    /**
     * 选卡时虚拟卡更新model内容
     */
    fun updateSelectPayData(model: T)
}
