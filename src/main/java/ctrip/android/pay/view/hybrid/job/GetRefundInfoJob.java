package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.android.pay.view.component.PayWidget;

import org.json.JSONObject;

/**
 * @功能：用H5传入的退款数据展示退款组件
 */
public class GetRefundInfoJob extends AbstractJob {
    public GetRefundInfoJob(Fragment fragment) {
        super(fragment);
    }

    public GetRefundInfoJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(JSONObject params, PayBusinessResultListener listener) {
        // A null params shows a toast and never calls the listener. Otherwise the whole JSON is
        // passed as a string, even when h5Container is null.
        if (params != null) {
            PayWidget.showRefundWidget(h5Container, params.toString());
        } else
            CommonUtil.showToast("系统繁忙，请稍后重试(Refund)");
    }
}
