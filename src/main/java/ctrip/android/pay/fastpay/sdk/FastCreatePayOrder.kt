/*
 * Wraps another order builder and adjusts its pieces for fast pay. Each override takes the object
 * returned by the wrapped builder and sets fast-pay fields on it from the cache bean. The cache
 * bean and merchant pass straight through unchanged. getPayOrderInfo collects all six pieces
 * through these overrides into a PayOrderInfo and serialises it with fastjson. The overrides that
 * read cacheBean use !!, so they throw if the wrapped builder has no cache bean; only
 * getPayOrderInfo guards against that case.
 */
package ctrip.android.pay.fastpay.sdk

import com.alibaba.fastjson.JSON

import ctrip.android.pay.business.initpay.ICreatePayOrder
import ctrip.android.pay.business.initpay.model.MerchantInfo
import ctrip.android.pay.business.initpay.model.OrderInfo
import ctrip.android.pay.business.initpay.model.PayExtend
import ctrip.android.pay.business.initpay.model.PayOrderInfo
import ctrip.android.pay.business.initpay.model.PayRestrict
import ctrip.android.pay.business.initpay.model.PaymentType
import ctrip.android.pay.business.initpay.model.RequestHeader
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean

class FastCreatePayOrder(private val createPayOrder: ICreatePayOrder<FastPayCacheBean>) : ICreatePayOrder<FastPayCacheBean> {

    /*
     * 获得orderInfo的JSON格式
     * */
    fun getPayOrderInfo(): String {
        // Returns an empty string instead of JSON when there is no cache bean, because the getters
        // below would throw on the !!.
        if(cacheBean == null) return ""
        val payOrderInfo = PayOrderInfo()
        payOrderInfo.header = requestHeader
        payOrderInfo.paymentType = paymentType
        payOrderInfo.order = orderInfo
        payOrderInfo.payRestrict = payRestrict
        payOrderInfo.merchant = merchant
        payOrderInfo.payExtend = payExtend
        return JSON.toJSONString(payOrderInfo)
    }

    /**
     * 获取订单requestHeader
     */
    override fun getRequestHeader(): RequestHeader? {
        val requestHeader = createPayOrder.requestHeader
        // Tags the header object returned by the wrapped builder with the fast-pay scene code.
        requestHeader.scene = "IQP"
        return requestHeader
    }

    /**
     * 获取订单order
     */
    override fun getOrderInfo(): OrderInfo? {
        val orderInfo = createPayOrder.orderInfo
        orderInfo.subOrderType = cacheBean!!.orderInfoModel.subOrderType
        return orderInfo
    }

    /**
     * 获取订单payType
     */
    override fun getPaymentType(): PaymentType? {
        val paymentType = createPayOrder.paymentType
        paymentType.payType = cacheBean!!.useEType
        paymentType.payee = cacheBean!!.payee
        return paymentType
    }

    /**
     * 获取订单payRestrict
     */
    override fun getPayRestrict(): PayRestrict? {
        val payRestrict = createPayOrder.payRestrict
        // Both bit maps are converted with toLong before they are put into the restrict fields.
        payRestrict.payWayTypes = cacheBean!!.payRestrictModel.payTypeBitMap.toLong()
        payRestrict.subPayWayTypes = cacheBean!!.payRestrictModel.subTypeBitMap.toLong()
        return payRestrict
    }

    /**
     * 获取订单payExtend
     */
    override fun getPayExtend(): PayExtend? {
        val payExtend = createPayOrder.payExtend
        payExtend.selectedPayCategory = cacheBean!!.preSelectViewModel.payCategory.toString()
        payExtend.selectedCardInfoId = cacheBean!!.preSelectViewModel.sCardInfoId
        payExtend.bizParam = cacheBean!!.bizParam
        // A stage count of -1 means no instalment count, so loanPayStageCount keeps whatever the
        // wrapped builder set. A count of 3 is sent as the string "3".
        if (cacheBean!!.stageCount != -1) {
            payExtend.loanPayStageCount = cacheBean!!.stageCount.toString()
        }
        payExtend.loanPayBusType = cacheBean!!.qunarExtendInfo
        payExtend.goodstag = cacheBean!!.goodstag
        return payExtend
    }

    /**
     * 获取订单cacheBean
     */
    override fun getCacheBean(): FastPayCacheBean? {
        return createPayOrder.cacheBean
    }

    /**
     * 获取merchant
     */
    override fun getMerchant(): MerchantInfo? {
        return createPayOrder.merchant
    }

}
