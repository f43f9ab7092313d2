/*
 * Opens the payment module's refund screen for an order by calling the showRefund route on the
 * Bus.
 */
package ctrip.business.pay.bus;

import android.content.Context;

import ctrip.android.bus.Bus;
import ctrip.business.pay.IOnReundCallback;

public class PayPublicProxy {

    /**
     * 展示退款界面
     */
    public static void showRefundWidget(Context context, String orderId, IOnReundCallback onCallback){
        Bus.callData(context, "payment/showRefund", orderId, onCallback);
    }

}
