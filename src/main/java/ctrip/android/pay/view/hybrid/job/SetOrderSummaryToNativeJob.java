/*
 * Receives an order summary from a hybrid page and acknowledges it. A non-null summary is only
 * written to the payment file log. A null one triggers a toast outside production. In every case
 * H5 is called back with a null payload.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayFileLogUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;

import org.json.JSONObject;

/**
 * 将H5订单概要传入Native下
 */
public class SetOrderSummaryToNativeJob extends AbstractJob{

    public SetOrderSummaryToNativeJob(Activity activity) {
        super(activity);
    }

    public SetOrderSummaryToNativeJob(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void doJob(JSONObject object, PayBusinessResultListener listener) {
        if (object != null) {
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog("HYBRID_LOG_TAG |  OrderSummayJsonValue :" + object.toString());
        } else if (!Env.isProductEnv()) {
            CommonUtil.showToast("订单概要传入的Json为null");
        }
        // The acknowledgement is sent even when the summary was null.
        CtripPayInit.INSTANCE.getUriManager().callBackToH5(null, listener);
    }
}
