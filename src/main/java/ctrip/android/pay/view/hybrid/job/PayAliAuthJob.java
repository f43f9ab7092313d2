/*
 * Starts Alipay authorization for an H5 page. It records the call in the full-link log and writes
 * the parameters to the payment file log. It then builds a PayAliPayAuthPresenter with the host
 * activity, the parameters and the listener.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.business.auth.presenter.PayAliPayAuthPresenter;
import ctrip.android.pay.foundation.util.PayFileLogUtil;
import ctrip.android.pay.foundation.util.PayFullLinkLogKt;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;

import org.json.JSONObject;

/**
 * @功能：H5发起支付宝授权
 */
public class PayAliAuthJob extends AbstractJob {
    public PayAliAuthJob(Fragment fragment) {
        super(fragment);
    }

    public PayAliAuthJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject params, PayBusinessResultListener listener) {
        PayFullLinkLogKt.payFullLinkLog("o_pay_AliAuthJob", "PayAliAuthJob", null, 2);
        // A null params is replaced with an empty object, so both the log and the presenter get a
        // non-null object.
        if (params == null) params = new JSONObject();
        StringBuilder builder = new StringBuilder();
        builder.append("HYBRID_LOG_TAG | getPayAliAuthJob：");
        builder.append("paramString-");
        builder.append(params);
        PayFileLogUtil.INSTANCE.payFileWritePaymentLog(builder.toString());
        // The presenter is not kept. h5Container may be null here when the host is not a
        // CtripBaseActivity.
        new PayAliPayAuthPresenter(h5Container, params, listener);
    }
}
