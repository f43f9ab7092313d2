/*
 * Wraps the payment module's ICtripPay, which is obtained through the Bus by route name, so
 * callers can start a payment without linking that module directly. Each static factory asks the
 * Bus for an implementation and wraps the result. commit then prepares fingerprint support and
 * hands the activity to that implementation.
 */
package ctrip.business.pay.bus;

import android.app.Activity;
import android.os.Bundle;

import ctrip.android.bus.Bus;
import ctrip.android.pay.business.initpay.ICtripPay;
import ctrip.android.pay.business.initpay.IOnPayCallBack;
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil;
import ctrip.android.pay.foundation.exception.CtripPayException;
import ctrip.business.pay.bus.initpay.ICtripPayCallBack;

public class CtripPayProxy {
    private ICtripPay iCtripPay;

    private CtripPayProxy(ICtripPay iCtripPay) {
        this.iCtripPay = iCtripPay;
    }

    /**
     * 初始化支付参数
     */
    public static CtripPayProxy initPay(Bundle bundle, ICtripPayCallBack ctripPayCallBack) {
        // The Bus call passes a null context, and the returned object goes through
        // ProxyUtil.transObjectToT to get the ICtripPay that is wrapped.
        Object object = Bus.callData(null, "payment/initCtripPay", bundle, ctripPayCallBack);
        ICtripPay iCtripPay = ProxyUtil.transObjectToT(object, ICtripPay.class);
        CtripPayProxy ctripPayProxy = new CtripPayProxy(iCtripPay);
        return ctripPayProxy;
    }

    /**
     * 初始化快捷支付
     *
     * @param orderID         订单号
     * @param bussinessType   订单业务类型
     * @param initPaySource   支付来源
     * @param onPayCallBack   支付回调
     */
    public static CtripPayProxy initFastPay(String orderID, int bussinessType, int initPaySource, IOnPayCallBack onPayCallBack) {
        Object object = Bus.callData(null, "payment/initFastPay", orderID, bussinessType, initPaySource, onPayCallBack);
        ICtripPay iCtripPay = ProxyUtil.transObjectToT(object, ICtripPay.class);
        CtripPayProxy ctripPayProxy = new CtripPayProxy(iCtripPay);
        return ctripPayProxy;
    }

    /**
     * 提交支付
     */
    public void commit(Activity context) throws CtripPayException {
        // Fingerprint support is set up on every commit before the null checks, so it runs even
        // when commit then does nothing. With a null iCtripPay or activity the call returns
        // without error.
        FingerPassUtil.INSTANCE.initDeviceSupportFinger(context, null);
        if (iCtripPay != null && context != null) {
            iCtripPay.commit(context);
        }
    }

}
