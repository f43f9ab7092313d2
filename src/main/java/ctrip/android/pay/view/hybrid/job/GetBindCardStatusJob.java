/*
 * Asks the native fast-pay module for the bind-card status and returns it to the hybrid page.
 * doJob packs the page's JSON into a FastPayEntryModel with operate code 11001 and caller 2. It
 * then obtains a pay object over the Bus at "payFast/initFastPayWithEntry" and commits it on the
 * container. The model's callback maps the native result code to one of two values and sends it to
 * H5.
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

public class GetBindCardStatusJob extends AbstractJob {
    /**
     * These are the values sent to the page as resultCode: 0 when the native code is 0, and 1 for
     * any other code.
     */
    public static final int CARD_BINDED = 0;
    public static final int CARD_NOT_BINDED = 1;

    public GetBindCardStatusJob(Fragment fragment) {
        super(fragment);
    }

    public GetBindCardStatusJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject object, PayBusinessResultListener listener) {

        FastPayEntryModel model = new FastPayEntryModel();
        // object must be non-null, because toString runs before any exception handling.
        model.setCacheBean(object.toString());
        model.setOperateCode(11001);
        model.setCaller(2);

        model.setCallBack(new IOnPayCallBack() {
            @Override
            public boolean onResult(Activity activity, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("resultcode");
                    JSONObject json = new JSONObject();
                    // Any nonzero native code, for example -1, is reported as CARD_NOT_BINDED.
                    if (resultCode == 0) {
                        json.put("resultCode", CARD_BINDED);
                    } else {
                        json.put("resultCode", CARD_NOT_BINDED);
                    }
                    CtripPayInit.INSTANCE.getUriManager().callBackToH5(json, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        try {
            Object result = Bus.callData(null, "payFast/initFastPayWithEntry", model);
            // If the Bus returns null or something other than ICtripPay, nothing is committed and
            // the listener is never called.
            if (result != null && (result instanceof ICtripPay)) {
                ICtripPay pay = (ICtripPay) result;
                pay.commit(h5Container);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
