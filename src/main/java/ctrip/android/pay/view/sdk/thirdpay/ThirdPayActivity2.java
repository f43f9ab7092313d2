/*
 * Works like ThirdPayActivity, except that the controller is a ThirdPayInterpolator2 taken from
 * RNGlobalDataController. If the user comes back from the payment app before any real response,
 * the activity builds a response itself. onPause marks that the activity went to the background.
 * On a later onResume, if PayThirdUtil says the app was left and no response was recorded, the
 * activity hands the controller a made-up failure after 500 ms. WeChat controllers get a BaseResp
 * and all other controllers get -1. onDestroy unregisters the controller by its own class name,
 * for four known controller classes only, and clears both PayThirdUtil flags.
 */
package ctrip.android.pay.view.sdk.thirdpay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ctrip.apm.uiwatch.UIWatchIgnore;
import com.ctrip.ubt.mobile.util.StringUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import ctrip.android.pay.foundation.activity.CtripPayBaseActivity2;
import ctrip.android.pay.foundation.data.RNGlobalDataController;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.third.PayThirdUtil;
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator2;
import ctrip.android.pay.view.interpolator.WeChatPayInterpolator2;
import ctrip.android.pay.view.sdk.thirdpay.crn.third.TripAliPayAction;
import ctrip.android.pay.view.sdk.thirdpay.crn.third.TripWXPayAction;
import ctrip.android.pay.view.sdk.thirdpay.crn.third.WxChatAuthCodeAction;

@UIWatchIgnore
public class ThirdPayActivity2 extends CtripPayBaseActivity2 {

    private ThirdPayInterpolator2 controller;
    private String className;
    /**
     * Set in onPause and never cleared here, so it only rules out the first onResume after
     * onCreate, before any pause has happened.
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
        controller = (ThirdPayInterpolator2) RNGlobalDataController.getPayController(className);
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
    protected void onResume() {
        super.onResume();
        // All three conditions must hold. IS_FROM_THIRD_PAY is set by controllers such as
        // TripAliPayAction.execute when they leave for the payment app. HAS_THIRD_PAY_RESP still
        // false means no real result was recorded. Resetting both before posting stops a second
        // resume from posting another response.
        if (PayThirdUtil.getIS_FROM_THIRD_PAY() && !PayThirdUtil.getHAS_THIRD_PAY_RESP() && isBGComeBack) {
            PayThirdUtil.setIS_FROM_THIRD_PAY(false);
            PayThirdUtil.setHAS_THIRD_PAY_RESP(false);
            if (controller instanceof WeChatPayInterpolator2) {
                // Minimal BaseResp built here so that WeChatPayInterpolator2 receives the same
                // type it would get from the WeChat SDK. getType returns 0, checkArgs returns
                // false, and only errCode is filled in.
                final BaseResp br = new BaseResp() {
                    @Override
                    public int getType() {
                        return 0;
                    }

                    @Override
                    public boolean checkArgs() {
                        return false;
                    }
                };
                br.errCode = 1;
                // The Handler is created on the main thread, so run happens there 500 ms later.
                // TripAliPayAction and TripNewAliPayAction ignore every handleResponse after the
                // first, so for them whichever comes first wins: this call or a real callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controller.handleResponse(br);
                    }
                }, 500);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // TripAliPayAction does not treat this Integer -1 as a String, so it
                        // reports "-1" without marking a response. TripNewAliPayAction passes -1
                        // on as its result code.
                        controller.handleResponse(-1);
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each block removes the registry entry stored under that class's name. A controller of
        // any other ThirdPayInterpolator2 subclass, such as TripNewAliPayAction, stays registered.
        if (controller instanceof WeChatPayInterpolator2) {
            WeChatPayInterpolator2 weChatPayInterpolator = (WeChatPayInterpolator2) controller;
            if (weChatPayInterpolator != null) {
                RNGlobalDataController.removePayController(WeChatPayInterpolator2.class.getName());
            }
        }
        if (controller instanceof TripWXPayAction) {
            TripWXPayAction tripWXPayAction = (TripWXPayAction) controller;
            if (tripWXPayAction != null) {
                RNGlobalDataController.removePayController(TripWXPayAction.class.getName());
            }
        }
        if (controller instanceof WxChatAuthCodeAction) {
            WxChatAuthCodeAction crnWxChatAuthCodeAction = (WxChatAuthCodeAction) controller;
            if (crnWxChatAuthCodeAction != null) {
                RNGlobalDataController.removePayController(WxChatAuthCodeAction.class.getName());
            }
        }
        if (controller instanceof TripAliPayAction) {
            TripAliPayAction tripAliPayAction = (TripAliPayAction) controller;
            if (tripAliPayAction != null) {
                RNGlobalDataController.removePayController(TripAliPayAction.class.getName());
            }
        }
        // Cleared so that the next payment activity's onResume does not act on this attempt's
        // flags.
        PayThirdUtil.setIS_FROM_THIRD_PAY(false);
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false);
        super.onDestroy();
    }
}
