/*
 * Starts Alipay withholding signing from an H5 request. The url from the parameters is handed to
 * PayWithholding together with the host activity, the wallet source and the listener. A missing
 * url is answered at once through the URI manager with result code 1. A null request returns
 * without calling the listener.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.business.business.sign.PayWithholding;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能：H5请求支付宝免密签约
 */
public class OpenAliPayWithHoldJob extends AbstractJob {
    /**
     * Holds the listener of the latest call that had a url, replacing any earlier one.
     */
    public static PayBusinessResultListener listener;

    public OpenAliPayWithHoldJob(Fragment fragment) {
        super(fragment);
    }

    public OpenAliPayWithHoldJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject obj, PayBusinessResultListener listener) {
        if (obj == null) {
            return;
        }
        LogUtil.d("aliPay_inJsonObj = " + obj.toString());
        String url = PayResourcesUtil.INSTANCE.getStringFromJson(obj, "url");
        if (TextUtils.isEmpty(url)) {
            try {
                // The incoming object is replaced, so the H5 callback carries only resultCode 1
                // and none of the request fields.
                obj = new JSONObject();
                obj.put(AbstractJob.RESULT_CODE_KEY, 1);
                CtripPayInit.INSTANCE.getUriManager().callBackToH5(obj, listener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            OpenAliPayWithHoldJob.listener = listener;
            PayWithholding.openAlipayWithholding(h5Container, url, PayWithholding.INSTANCE.getSOURCE_FROM_WALLET(), listener);
        }
    }
}
