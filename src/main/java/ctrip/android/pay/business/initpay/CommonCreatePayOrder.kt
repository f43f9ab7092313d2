/*
 * Builds the request pieces for creating a payment order from an optional PayBaseCacheBean, with
 * each ICreatePayOrder getter filling one part. Header, order info and insurance product lists are
 * read from the cache bean. Payment type and restrictions are returned empty. Getters that use
 * safe calls tolerate a null bean, while getMerchant and getPayExtend require one.
 */
package ctrip.android.pay.business.initpay

import ctrip.android.pay.business.cachebean.PayBaseCacheBean
import ctrip.android.pay.business.initpay.model.MerchantInfo
import ctrip.android.pay.business.initpay.model.OrderInfo
import ctrip.android.pay.business.initpay.model.PayExtend
import ctrip.android.pay.business.initpay.model.PayRestrict
import ctrip.android.pay.business.initpay.model.PaymentType
import ctrip.android.pay.business.initpay.model.ProductInfo
import ctrip.android.pay.business.initpay.model.RequestHeader
import ctrip.android.pay.foundation.util.PayAmountUtils

class CommonCreatePayOrder<T : PayBaseCacheBean>(private val cacheBean: T?) : ICreatePayOrder<T> {

    override fun getCacheBean(): T? {
        return cacheBean
    }

    override fun getRequestHeader(): RequestHeader {

        val header = RequestHeader()

        // The chain yields a null requestId when the bean, orderInfoModel or payOrderCommModel is
        // null.
        header.requestId = cacheBean?.orderInfoModel?.payOrderCommModel?.requestId

        return header
    }


    /**
     * Returns a new PaymentType with its default field values, since nothing from the cache bean
     * goes into it.
     */
    override fun getPaymentType(): PaymentType {
        return PaymentType()
    }


    override fun getOrderInfo(): OrderInfo {
        val orderInfo = OrderInfo()

        // If the bean or its orderInfoModel is null, the OrderInfo is returned with its default
        // fields.
        cacheBean?.apply {
            orderInfoModel?.apply {

                orderInfo.orderId = payOrderCommModel.orderId.toString()
                // The amount passes through PayAmountUtils.formatF2Y, and toPlainString writes it
                // without exponent notation.
                orderInfo.orderAmount = PayAmountUtils.formatF2Y(mainOrderAmount.priceValue).toPlainString()
                orderInfo.orderCurrency = mainCurrency
                orderInfo.orderTitle = orderDesc

            }
        }

        return orderInfo
    }


    override fun getPayRestrict(): PayRestrict {
        return PayRestrict()
    }

    override fun getMerchant(): MerchantInfo {
        val merchantInfo = MerchantInfo()

        // The cache bean must be non-null here; the !! throws NullPointerException otherwise.
        merchantInfo.busType = cacheBean!!.busType.toString()
        merchantInfo.merchantId = cacheBean.orderInfoModel.payOrderCommModel.merchantId
        merchantInfo.notifyUrl = cacheBean.paymentNotifyUrl

        return merchantInfo
    }


    override fun getPayExtend(): PayExtend {
        val payExtend = PayExtend()

        cacheBean!!.apply {
            // A null or empty insuranceInfos leaves productList unset rather than setting an empty
            // list.
            if (insuranceInfos != null && insuranceInfos.isNotEmpty()) {

                val productList = ArrayList<ProductInfo>()

                insuranceInfos.forEach {

                    val productInfo = ProductInfo()

                    // Null entries are skipped, so productList can hold fewer items than
                    // insuranceInfos.
                    if (it != null) {
                        productInfo.amount = PayAmountUtils.formatF2Y(it.amount).toPlainString()
                        productInfo.currency = it.currency
                        productInfo.provider = it.provider.toString()
                        productList.add(productInfo)
                    }
                }

                payExtend.productList = productList
            }
        }

        return payExtend
    }
}
