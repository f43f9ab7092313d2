package ctrip.android.pay.fastpay.iview

/**
 * @Title: 推荐支付
 */
interface IRecommendView {

    /**
     * 跳转绑卡
     */
    fun gotoBindCard()

    /**
     * 刷新view
     */
    fun updateView()
}
