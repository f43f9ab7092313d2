/*
 * Bus entry point for the payment bundle. Synchronous data calls are matched by name and mostly
 * sent to PaymentBusProxy through BusUtil, asynchronous ones go to PaymentAsyncBusProxy, and URL
 * jobs do nothing. The proxy class is scanned in the constructor, so later calls only look up the
 * cached table.
 */
package ctrip.android.payv2.view.bus;

import android.content.Context;

import ctrip.android.bus.BusObject;
import ctrip.android.pay.business.h5.url.H5PayURL;
import ctrip.android.pay.foundation.util.PayLogUtil;

/**
 * 功能描述： 总线方法封装类。
 */

public class PaymentBusObject extends BusObject {

    public PaymentBusObject(String bundleName) {
        super(bundleName);
        BusUtil.getInstance().initMethodCacheMap(PaymentBusProxy.class);
    }

    @Override
    public void onBundleCreate() {

    }

    /**
     * 同步调用方法
     */
    @Override
    public Object doDataJob(Context context, String bizName, Object... args) {
        PayLogUtil.payLogDevTrace("o_payv2_bus","bizName:" + bizName);
        Object result = null;
        if ("payment/h5_makeUrl".equals(bizName)){
            // args[0] must be an Integer and args[1] a String; any other types throw
            // ClassCastException to the caller.
            result = H5PayURL.makeUrl((int)args[0],(String) args[1]);
        }else if (!"payment/pay_qrcode".equals(bizName) && !"payment/isOpendQRCode".equals(bizName)){
            try {
                result = BusUtil.getInstance().callBusObject(PaymentBusProxy.class, context, bizName, args);
            } catch (BusMethodNotFoundException e) {
                // An unknown name and a failed invocation both end up as null.
                result = null;
            }
        }
        return result;
    }

    /**
     * 异步调用方法
     */
    @Override
    public void doAsyncDataJob(Context context, String bizName, BusObject.AsyncCallResultListener listener, Object... args) {
        try {
            BusUtil.getInstance().asyncCallBusObject(PaymentAsyncBusProxy.class, context, bizName, listener, args);
        } catch (BusMethodNotFoundException e) {
            e.printStackTrace();
            // On this failure path the listener is not called; the exception is only printed and
            // logged.
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_asyncCallBusObject_BusMethodNotFoundException");
        }
    }

    @Override
    public Object doURLJob(Context context, String bizName) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String bizName, AsyncCallResultListener listener) {

    }


}
