/*
 * Builds the LogTraceViewModel used for logging, either from a cache bean's order information or
 * from values passed in directly.
 */
package ctrip.android.pay.business.utils;

import ctrip.android.pay.business.cachebean.PayBaseCacheBean;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;

public class LogTraceUtil {
    public static LogTraceViewModel getLogTraceViewModel(PayBaseCacheBean payBaseCacheBean) {
        // Returns null when the bean or its orderInfoModel is missing. Order ID, request ID,
        // merchant ID and pay token come from payOrderCommModel, and busType comes from the bean.
        if (payBaseCacheBean != null && payBaseCacheBean.orderInfoModel != null) {
            return new LogTraceViewModel(payBaseCacheBean.orderInfoModel.payOrderCommModel.getOrderId(),
                    payBaseCacheBean.orderInfoModel.payOrderCommModel.getRequestId(),
                    payBaseCacheBean.busType,
                    payBaseCacheBean.orderInfoModel.payOrderCommModel.getMerchantId(),
                    payBaseCacheBean.orderInfoModel.payOrderCommModel.getPayToken()
            );
        }
        return null;
    }

    public static LogTraceViewModel getLogTraceViewModel(long orderID, String requestID, int busType, String merchantID, String payToken) {
        // The constructor takes the arguments in the order order ID, request ID, business type,
        // merchant ID, pay token.
        return new LogTraceViewModel(orderID,
                requestID,
                busType,
                merchantID,
                payToken
        );
    }
}
