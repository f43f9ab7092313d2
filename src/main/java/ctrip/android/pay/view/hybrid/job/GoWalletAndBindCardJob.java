/*
 * Opens the native wallet bind-card flow for a hybrid page and returns its result code. It builds
 * the same kind of FastPayEntryModel as the bind-status job, but with operate code 11002. The
 * model is resolved over the Bus and committed on the container. Its callback closes the native
 * activity and forwards the code to H5 unchanged.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.bus.Bus;
import ctrip.android.pay.business.initpay.FastPayEntryModel;
import ctrip.android.pay.business.initpay.ICtripPay;
import ctrip.android.pay.business.initpay.IOnPayCallBack;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GoWalletAndBindCardJob extends AbstractJob {

    public GoWalletAndBindCardJob(Fragment fragment) {
        super(fragment);
    }

    public GoWalletAndBindCardJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject object, PayBusinessResultListener listener) {
        FastPayEntryModel model = new FastPayEntryModel();
        model.setCacheBean(object.toString());
        model.setOperateCode(11002);
        model.setCaller(2);

        model.setCallBack(new IOnPayCallBack() {
            @Override
            public boolean onResult(Activity activity, String result) {
                try {
                    // The activity is finished before the result is parsed. It therefore closes
                    // even when the result string is not valid JSON, in which case no callback
                    // reaches H5.
                    activity.finish();
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("resultcode");
                    JSONObject json = new JSONObject();
                    json.put("resultCode", resultCode);
                    CtripPayInit.INSTANCE.getUriManager().callBackToH5(json, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        try {
            Object result = Bus.callData(null, "payFast/initFastPayWithEntry", model);
            // A null or non-ICtripPay result from the Bus means the flow never starts and the
            // listener is not called.
            if (result != null && (result instanceof ICtripPay)) {
                ICtripPay pay = (ICtripPay) result;
                pay.commit(h5Container);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
