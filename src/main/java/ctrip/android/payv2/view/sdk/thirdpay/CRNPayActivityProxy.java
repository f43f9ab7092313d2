package ctrip.android.payv2.view.sdk.thirdpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.util.StringUtil;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.business.activity.IPayActivityProxy;
import ctrip.android.pay.business.listener.ICRNThirdPayInterpolator;
import ctrip.android.pay.foundation.data.GlobalDataController;

/**
 * Hosts a third-party payment step inside a CtripBaseActivity. It runs the controller registered
 * under the CLASS_NAME extra and finishes once a result, real or empty, is handed back.
 */
public class CRNPayActivityProxy implements IPayActivityProxy {
    private ICRNThirdPayInterpolator controller;
    private String className;
    private boolean isBGComeBack;      // is background come back , default is false

    @Override
    public void onCreate(CtripBaseActivity baseActivity, Bundle savedInstanceState, Intent ciBundle) {

        // A missing intent, CLASS_NAME or registered controller each ends the activity without
        // running a payment.
        if(ciBundle == null){
            if (baseActivity != null)
                baseActivity.finishCurrentActivity();
            return;
        }

        className = ciBundle.getStringExtra("CLASS_NAME");

        if (StringUtil.emptyOrNull(className)) {
            // className is null , finish current Activity
            if (baseActivity != null)
                baseActivity.finishCurrentActivity();
            return;
        }

        controller = (ICRNThirdPayInterpolator)GlobalDataController.getPayController(className);

        if(controller == null){
            if (baseActivity != null)
                baseActivity.finishCurrentActivity();
            return;
        }

        controller.execute(baseActivity);
    }

    @Override
    public void onNewIntent(CtripBaseActivity baseActivity, Intent ciBundle) {
    }

    @Override
    public void onActivityResult(CtripBaseActivity baseActivity, Integer ciRequest, Integer ciResultCode, Intent ciBundle) {

        // The flag is cleared here because onActivityResult arrives before onResume. Otherwise
        // onResume would report a second, empty result. With no data the activity stays open, so
        // that onResume reports the empty result and finishes.
        if(ciBundle != null){
            controller.handleResponse(ciBundle);
            isBGComeBack = false;
        }

        if (baseActivity != null && ciBundle != null)
            baseActivity.finish();

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onPause(CtripBaseActivity baseActivity) {
        // Set on every pause. The first resume after onCreate still sees false, so only a later
        // return counts as coming back.
        isBGComeBack = true;
    }

    @Override
    public void onResume(CtripBaseActivity baseActivity) {

        if (isBGComeBack) {     // back from background without a result: report an empty one
            Intent ciBundle = new Intent();
            ciBundle.putExtra("pay_result", "");
            ciBundle.putExtra("result_data", "");
            controller.handleResponse(ciBundle);

            if (baseActivity != null)
                baseActivity.finish();
        }
    }

    @Override
    public void onDestroy(CtripBaseActivity baseActivity) {

        // Nothing is removed when onCreate exited before a controller was found.
        if (controller != null && !TextUtils.isEmpty(className))
            // remove Pay Controller
            GlobalDataController.removePayController(className);
    }

}
