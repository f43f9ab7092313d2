/*
 * Entry points of the cashier. initPay no longer builds a pay object: it shows a failure toast,
 * reports the intercepted request and returns null, so callers must handle a null result.
 * initThirdPay still creates an instance through the private constructor, wrapping a third-party
 * transaction. sendLog reads the order identifiers from the bundle with defaults and sends two
 * reports.
 */
package ctrip.android.pay.view.sdk;

import android.os.Bundle;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.initpay.CtripPayImpl;
import ctrip.android.pay.business.initpay.ICtripPay;
import ctrip.android.pay.business.initpay.ICtripPayTransaction;
import ctrip.android.pay.business.server.PayBusinessSOTPClient;
import ctrip.android.pay.business.viewmodel.PayErrorMonitorUtil;
import ctrip.android.pay.foundation.exception.CtripPayException;
import ctrip.android.pay.foundation.server.model.PayMonitorError;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.sender.cachebean.ThirdPayCacheBean;
import ctrip.android.pay.view.sdk.thirdpay.CtripThirdPayTransaction;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.business.pay.bus.initpay.ICtripPayCallBack;

/**
 * 国际支付和国内支付入口
 */
public class CtripOrdinaryPay extends CtripPayImpl {

    /**
     * Private, so initThirdPay is the only way to get an instance.
     */
    private CtripOrdinaryPay(ICtripPayTransaction transaction) {
        super(transaction);
    }

    /**
     * 国内国外收银台入口已阻断：提示失败并上报日志，返回null
     */
    public static ICtripPay initPay(final Bundle bundle, final ICtripPayCallBack callBack) {
        CommonUtil.showToast("提交支付失败，请联系客服（P15）");
        sendLog(bundle);
        return null;
    }

    //读取订单信息后上报拦截日志，读取失败时使用默认值
    private static void sendLog(Bundle bundle) {
        String requsetId = "";
        long orderid = 0L;
        String merchantId = "";
        // Any Throwable while reading, including a null bundle, is caught; values read before the
        // failure are kept and the rest stay at their defaults, so a null bundle reports "", 0 and
        // "".
        try {
            merchantId = bundle.getString("merchantID", "");

            requsetId = bundle.getString("order_requestid", "");
            orderid = bundle.getLong("order_id", 0);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The finally block sends the dev trace and the monitor error whether or not reading
            // succeeded.
            PayLogUtil.logDevTrace("o_pay_front_intercept", orderid, requsetId, merchantId, "", "");
            // The order ID is turned into text by concatenation, so the default 0 is reported as
            // "0".
            PayBusinessSOTPClient.INSTANCE.sendMonitorErrorLogService(PayErrorMonitorUtil.INSTANCE.buildPayMonitorErrorModel(
                    0, merchantId,
                    requsetId,
                    orderid + "",
                    PayMonitorError.PAY_FRONT_INTERCENT,
                    "", "", ClientID.getClientID(),
                    "", 2));
        }
    }

    /**
     * 初始化第三方支付的收银台
     */
    public static ICtripPay initThirdPay(ThirdPayCacheBean thirdPayCacheBean, ICtripPayCallBack callBack) throws CtripPayException {
        // The cache bean and callback go into a CtripThirdPayTransaction, which is handed to
        // CtripPayImpl through the private constructor.
        return new CtripOrdinaryPay(new CtripThirdPayTransaction(thirdPayCacheBean, callBack));
    }
}
