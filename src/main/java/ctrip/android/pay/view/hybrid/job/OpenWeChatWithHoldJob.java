/*
 * Starts WeChat withholding signing from an H5 request. It passes the url from the parameters, the
 * wallet source and the listener to PayWithholding. Unlike the Alipay job, it does not pass the
 * host activity.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.business.business.sign.PayWithholding;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.foundation.util.LogUtil;

import org.json.JSONObject;

/**
 * @功能：H5请求微信免密签约
 */
public class OpenWeChatWithHoldJob extends AbstractJob {
    /**
     * Holds the listener of the latest call that had a url, overwriting any earlier one.
     */
    public static PayBusinessResultListener listener;

    public OpenWeChatWithHoldJob(Fragment fragment) {
        super(fragment);
    }

    public OpenWeChatWithHoldJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject params, PayBusinessResultListener listener) {
        // A null params returns without calling the listener.
        if (params == null) {
            return;
        }
        LogUtil.d("weChat_inJsonObj = " + params.toString());
        String url = PayResourcesUtil.INSTANCE.getStringFromJson(params, "url");
        // An empty or absent url returns silently. The listener is not called and the static
        // listener keeps its old value.
        if (!TextUtils.isEmpty(url)) {
            OpenWeChatWithHoldJob.listener = listener;
            PayWithholding.openWechatWithholding(url, PayWithholding.INSTANCE.getSOURCE_FROM_WALLET(), listener);
        }
    }
}
