package ctrip.android.pay.business.initpay;

import ctrip.android.pay.business.initpay.model.MerchantInfo;
import ctrip.android.pay.business.initpay.model.OrderInfo;
import ctrip.android.pay.business.initpay.model.PayExtend;
import ctrip.android.pay.business.initpay.model.PayRestrict;
import ctrip.android.pay.business.initpay.model.PaymentType;
import ctrip.android.pay.business.initpay.model.RequestHeader;

/**
 * Each getter supplies one part of the pay order request; CommonCreatePayOrder returns empty
 * objects for the parts it does not fill. (Java, so that Kotlin callers may read the parts in
 * property form, as the quick-pay wrapper does.)
 */
public interface ICreatePayOrder<T> {

    T getCacheBean();

    RequestHeader getRequestHeader();

    PaymentType getPaymentType();

    OrderInfo getOrderInfo();

    PayRestrict getPayRestrict();

    MerchantInfo getMerchant();

    PayExtend getPayExtend();
}
