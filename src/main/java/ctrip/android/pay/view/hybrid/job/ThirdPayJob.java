/*
 * Launches a third-party payment from a hybrid page and returns its result. doJob passes the
 * container and the request JSON to PaymentBusProxy.buildThirdPay, along with a
 * ThirdPayHybridCallback that wraps the listener. When the payment finishes, the callback parses
 * the result string and forwards it to H5.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.android.pay.view.bus.PaymentBusProxy;
import ctrip.business.pay.ThirdPayResultCallback;
import ctrip.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPayJob extends AbstractJob {

    public ThirdPayJob(Activity activity) {
        super(activity);
    }

    public ThirdPayJob(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void doJob(JSONObject inJsonObj, PayBusinessResultListener listener) {
        // With a null request or listener, the job returns before logging or starting any payment.
        if (inJsonObj == null || listener == null) return;
        PayLogUtil.payLogDevTrace("o_pay_call_third_pay_via_hybrid");
        PaymentBusProxy.buildThirdPay(h5Container, inJsonObj.toString(), new ThirdPayHybridCallback(listener));

    }

    /**
     * Holds the listener so the asynchronous result can be routed back to the page that asked for
     * it.
     */
    private class ThirdPayHybridCallback implements ThirdPayResultCallback {

        private PayBusinessResultListener listener;

        private ThirdPayHybridCallback(PayBusinessResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(int status, String result) {
            LogUtil.e("status:" + status + ", result:" + result);
            PayLogUtil.payLogDevTrace("o_pay_callback_third_pay_via_hybrid", "result:" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                CtripPayInit.INSTANCE.getUriManager().callBackToH5(jsonObject, listener);
            } catch (JSONException e) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_callback_third_pay_via_hybrid_json_error");
                e.printStackTrace();
            }

        }
    }

}
