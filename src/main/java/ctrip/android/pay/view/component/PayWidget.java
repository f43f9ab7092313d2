/*
 * Opens the refund page by passing the context and refund query to RefundManager.
 */
package ctrip.android.pay.view.component;

import android.content.Context;

import ctrip.android.pay.refund.RefundManager;

public class PayWidget {

    public static void showRefundWidget(Context context, String refundQuery) {
        RefundManager.INSTANCE.goRefundPage(context, refundQuery);
    }

}
