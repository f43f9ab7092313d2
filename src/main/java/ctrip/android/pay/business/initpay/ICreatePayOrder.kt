package ctrip.android.pay.business.initpay

import ctrip.android.pay.business.initpay.model.MerchantInfo
import ctrip.android.pay.business.initpay.model.OrderInfo
import ctrip.android.pay.business.initpay.model.PayExtend
import ctrip.android.pay.business.initpay.model.PayRestrict
import ctrip.android.pay.business.initpay.model.PaymentType
import ctrip.android.pay.business.initpay.model.RequestHeader

/**
 * Each getter supplies one part of the pay order request; CommonCreatePayOrder returns empty
 * objects for the parts it does not fill.
 */
interface ICreatePayOrder<T> {

    fun getCacheBean(): T?

    fun getRequestHeader(): RequestHeader

    fun getPaymentType(): PaymentType

    fun getOrderInfo(): OrderInfo

    fun getPayRestrict(): PayRestrict

    fun getMerchant(): MerchantInfo

    fun getPayExtend(): PayExtend

}
