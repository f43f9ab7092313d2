/*
 * Handles the H5 request for payment-password or fingerprint verification. It logs a trace, then
 * passes the container, request JSON and result listener to HybridPasswordOrFingerVerifyPresenter
 * and shows its dialog.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.android.pay.presenter.HybridPasswordOrFingerVerifyPresenter;

import org.json.JSONObject;

/**
 * 支付密码和指纹支付Job
 */
public class StartMiniPayJob extends AbstractJob{

    public StartMiniPayJob(Fragment fragment) {
        super(fragment);
    }

    public StartMiniPayJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject inJsonObj, PayBusinessResultListener listener) {
        PayLogUtil.logDevTrace("o_pay_doBussiness_12000", null);
        new HybridPasswordOrFingerVerifyPresenter(h5Container, inJsonObj, listener).showDialog();
    }
}
