/*
 * Hosts a UnionPay payment. Its UnionPayInterpolator2 controller is looked up in
 * GlobalDataController by the class-name key from the intent or from saved state, in the same way
 * as ThirdPayActivity. A result that arrives through onActivityResult goes to the controller, and
 * the activity then finishes. If the activity resumes after a pause without such a result, it
 * sends the controller an intent with empty pay_result and result_data, then finishes. onDestroy
 * unregisters the controller.
 */
package ctrip.android.pay.view.sdk.thirdpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.util.StringUtil;

import ctrip.android.pay.foundation.activity.CtripPayBaseActivity2;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.view.interpolator.UnionPayInterpolator2;

public class UnionPayActivity extends CtripPayBaseActivity2 {
    private UnionPayInterpolator2 controller;
    private String className;
    /**
     * Becomes true on the first pause and is reset once a real result has been delivered.
     * onActivityResult runs before onResume, so the resume that follows a real result returns
     * early instead of also sending the empty result.
     */
    private boolean isBGComeBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finishCurrentActivity();
            return;
        } else {
            className = intent.getStringExtra("CLASS_NAME");
        }
        if (savedInstanceState != null) {
            //当进入第三方后发现Activity被系统杀掉了，那么就需要根据之前保存的临时变量重新恢复
            if (TextUtils.isEmpty(className)) {
                className = savedInstanceState.getString(ThirdPayActivity.THIRD_PAY_CONTROLLER_NAME, "");
                PayLogUtil.payLogDevTrace("o_pay_third_pay_restore", className);
            }
        }
        if (StringUtil.emptyOrNull(className)) {
            finishCurrentActivity();
            return;
        }
        controller = (UnionPayInterpolator2) GlobalDataController.getPayController(className);
        if (controller == null) {
            finishCurrentActivity();
            return;
        }
        controller.execute(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //当进入第三方后发现Activity被系统杀掉了，需要保存临时变量
        if (null != outState && !TextUtils.isEmpty(className)) {
            PayLogUtil.payLogDevTrace("o_pay_third_pay_onSaveInstanceState", className);
            outState.putString(ThirdPayActivity.THIRD_PAY_CONTROLLER_NAME, className);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isBGComeBack = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent is not forwarded; the return is then reported by onResume as an empty
        // result.
        if (data != null) {
            if (controller != null) {
                controller.handleResponse(data);
            }
            isBGComeBack = false;
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns on the first resume after onCreate, since no pause has happened yet.
        if (!isBGComeBack) {
            return;
        }
        // Empty pay_result and result_data tell the controller that the user came back without a
        // UnionPay result.
        Intent intent = new Intent();
        intent.putExtra("pay_result", "");
        intent.putExtra("result_data", "");
        if (controller != null) {
            controller.handleResponse(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            // Removes the entry under UnionPayInterpolator2's class name, which may differ from
            // the className key used to find it.
            GlobalDataController.removePayController(UnionPayInterpolator2.class.getName());
        }
        super.onDestroy();
    }
}
