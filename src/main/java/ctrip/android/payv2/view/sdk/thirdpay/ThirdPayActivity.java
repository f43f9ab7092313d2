/*
 * Landing page for a third-party payment. onCreate looks up the ThirdPayController registered
 * under the CLASS_NAME extra and runs it against this activity, closing at once if the extra or
 * the controller is missing. On resume, if PayThirdUtil shows a payment was handed off with no
 * response and it was not Alipay, both flags are cleared and the controller queries the result.
 * onDestroy resets the shared flags.
 */
package ctrip.android.payv2.view.sdk.thirdpay;

import android.content.Intent;
import android.os.Bundle;

import com.ctrip.ubt.mobile.util.StringUtil;

import ctrip.android.pay.foundation.activity.CtripPayBaseActivity2;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.third.PayThirdUtil;
import ctrip.android.payv2.thirdpay.ThirdPayController;

/**
 * 第三方支付落地页
 */
public class ThirdPayActivity extends CtripPayBaseActivity2 {
    // 第三方支付回调
    private ThirdPayController controller;
    private String className;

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
            finishCurrentActivity();
            return;
        }

        controller = (ThirdPayController)GlobalDataController.getPayController(className);
        if(controller == null){
            finishCurrentActivity();
            return;
        }

        controller.execute(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Alipay flag suppresses the query for only one resume, because the else branch clears
        // it whenever the query is skipped.
        if(PayThirdUtil.getIS_FROM_THIRD_PAY() && !PayThirdUtil.getHAS_THIRD_PAY_RESP() && !controller.isAliPay) {
            // is from Third Pay to other app and then resume , says come back from third pay
            PayThirdUtil.setIS_FROM_THIRD_PAY(false);
            PayThirdUtil.setHAS_THIRD_PAY_RESP(false);
            controller.queryPayResult();
        }else {
            // reset the Alipay flag
            controller.isAliPay = false;
        }
    }


    @Override
    protected void onDestroy() {
        // The controller stays registered while invokedApp is set. The key removed is
        // ThirdPayController's class name, not the CLASS_NAME extra.
        if (controller != null && !controller.invokedApp)
                // remove Pay Controller
                GlobalDataController.removePayController(ThirdPayController.class.getName());

        // These flags live in PayThirdUtil rather than this activity, so they are reset here
        // whatever happened to the controller.
        PayThirdUtil.setIS_FROM_THIRD_PAY(false);
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false);
        super.onDestroy();
    }
}
