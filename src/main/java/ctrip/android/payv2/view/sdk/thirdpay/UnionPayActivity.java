/*
 * Hosts a UnionPay payment through a UnionPayInterpolator2 that is looked up by the CLASS_NAME
 * extra and run against this activity. A result arriving in onActivityResult goes to the
 * interpolator and the page closes. If the page resumes after a pause without such a result, it
 * reports an Intent with empty pay_result and result_data and closes. onDestroy unregisters the
 * interpolator.
 */
package ctrip.android.payv2.view.sdk.thirdpay;

import android.content.Intent;
import android.os.Bundle;

import com.ctrip.ubt.mobile.util.StringUtil;

import ctrip.android.pay.foundation.activity.CtripPayBaseActivity2;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.payv2.view.interpolator.UnionPayInterpolator2;

public class UnionPayActivity extends CtripPayBaseActivity2 {
    private UnionPayInterpolator2 controller;
    private String className;
    /**
     * Set by onPause and cleared when onActivityResult gets data; it decides whether onResume
     * reports an empty result.
     */
    private boolean isBGComeBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent ciBundle = getIntent();

        if(ciBundle == null){
            finishCurrentActivity();
            return;
        }

        className = ciBundle.getStringExtra("CLASS_NAME");

        if (StringUtil.emptyOrNull(className)) {
            // className is null , finish current Activity
            finishCurrentActivity();
            return;
        }

        controller = (UnionPayInterpolator2)GlobalDataController.getPayController(className);
        if(controller == null) {
            finishCurrentActivity();
            return;
        }

        controller.execute(this);
    }

    protected void onPause() {
        super.onPause();
        isBGComeBack = true;
    }

    protected void onActivityResult(int ciRequest, int ciResultCode, Intent ciBundle){
        super.onActivityResult(ciRequest, ciResultCode, ciBundle);

        // With a null Intent the flag stays set and the page stays open, so the next onResume
        // reports the empty result and closes the page.
        if(ciBundle != null){
            if (controller != null) {
                controller.handleResponse(ciBundle);
            }
            // This callback runs before the following onResume, so clearing the flag stops
            // onResume from sending an empty result after this real one.
            isBGComeBack = false;
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // False on the first resume because onPause has not run yet, so the payment started in
        // onCreate is not cut short.
        if (isBGComeBack) {
            Intent ciBundle = new Intent();
            ciBundle.putExtra("pay_result", "");
            ciBundle.putExtra("result_data", "");

            if (controller != null)
                controller.handleResponse(ciBundle);

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removal uses UnionPayInterpolator2's class name rather than the CLASS_NAME extra.
        if (controller != null)
            // remove Pay Controller
            GlobalDataController.removePayController(UnionPayInterpolator2.class.getName());

        super.onDestroy();
    }
}
