/*
 * Hosts a WeChat payment run by a WeChatPayInterpolator2 fetched from GlobalDataController by the
 * CLASS_NAME extra; onCreate closes the page if the extra or the interpolator is missing. onPause
 * marks that the page went to the background. If it later resumes while PayThirdUtil shows a
 * hand-off with no response, it clears those flags and feeds the interpolator a built response
 * with errCode 1 half a second later. onDestroy unregisters the interpolator and resets the flags.
 */
package ctrip.android.payv2.view.sdk.thirdpay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ctrip.ubt.mobile.util.StringUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import ctrip.android.pay.foundation.activity.CtripPayBaseActivity2;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.third.PayThirdUtil;
import ctrip.android.payv2.view.interpolator.WeChatPayInterpolator2;

public class ThirdPayActivity2 extends CtripPayBaseActivity2 {
    private WeChatPayInterpolator2 controller;
    private String className;
    /**
     * Set by onPause and never cleared in this class, so after the first pause every later resume
     * passes this check.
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

        controller = (WeChatPayInterpolator2)GlobalDataController.getPayController(className);
        if(controller == null) {
            finishCurrentActivity();
            return;
        }

        controller.execute(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isBGComeBack = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both flags together mean a payment was handed off and no real response has been recorded
        // yet.
        if(PayThirdUtil.getIS_FROM_THIRD_PAY() && !PayThirdUtil.getHAS_THIRD_PAY_RESP()) {
            if (isBGComeBack){
                // is from Third Pay to other app and then resume , says come back from third pay
                PayThirdUtil.setIS_FROM_THIRD_PAY(false);
                PayThirdUtil.setHAS_THIRD_PAY_RESP(false);

                // An anonymous BaseResp is built to feed handleResponse; getType and checkArgs
                // return the fixed values 0 and false.
                BaseResp br = new BaseResp() {
                    @Override
                    public int getType() {
                        return 0;
                    }

                    @Override
                    public boolean checkArgs() {
                        return false;
                    }
                };
                // A nonzero code, so it does not match WeChat's success code of 0.
                br.errCode = 1;
                // The Handler binds to the thread running onResume, so the response is delivered
                // there 500 ms later, after onResume has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controller.handleResponse(br);
                    }
                }, 500);
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Removal uses WeChatPayInterpolator2's class name rather than the CLASS_NAME extra.
        if (controller != null)
            // remove Pay Controller
            GlobalDataController.removePayController(WeChatPayInterpolator2.class.getName());

        PayThirdUtil.setIS_FROM_THIRD_PAY(false);
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false);
        super.onDestroy();
    }
}
