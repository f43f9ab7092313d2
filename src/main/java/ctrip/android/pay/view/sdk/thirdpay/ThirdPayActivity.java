/*
 * Runs a third-party payment step through a controller object that is looked up in
 * GlobalDataController by a class-name key and then driven by this activity. onCreate reads the
 * key from the launching intent. If the activity was recreated, it falls back to the key saved in
 * onSaveInstanceState. It finishes at once if there is no key or no controller is registered under
 * it. onResume uses the shared PayThirdUtil flags to decide whether to ask the controller to query
 * the payment result, and onDestroy clears both flags.
 */
package ctrip.android.pay.view.sdk.thirdpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ctrip.apm.uiwatch.UIWatchIgnore;
import com.ctrip.ubt.mobile.util.StringUtil;

import ctrip.android.pay.foundation.activity.CtripPayBaseActivity2;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.third.PayThirdUtil;
import ctrip.android.pay.thirdpay.AliPayAuthorizationController;
import ctrip.android.pay.thirdpay.IThirdPayBaseController;

@UIWatchIgnore
public class ThirdPayActivity extends CtripPayBaseActivity2 {
    /**
     * Bundle key that keeps the controller key across recreation; ThirdPayActivity2 and
     * UnionPayActivity store theirs under the same key.
     */
    public static final String THIRD_PAY_CONTROLLER_NAME = "third_pay_controller_name";
    private String className;
    private IThirdPayBaseController controller;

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
        // The intent extra wins; the saved key is only used when the intent carries none.
        if (savedInstanceState != null) {
            //当进入第三方后发现Activity被系统杀掉了，那么就需要根据之前保存的临时变量重新恢复
            if (TextUtils.isEmpty(className)) {
                className = savedInstanceState.getString(THIRD_PAY_CONTROLLER_NAME, "");
                PayLogUtil.payLogDevTrace("o_pay_third_pay_restore", className);
            }
        }
        if (StringUtil.emptyOrNull(className)) {
            finishCurrentActivity();
            return;
        }
        controller = (IThirdPayBaseController) GlobalDataController.getPayController(className);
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
            outState.putString(THIRD_PAY_CONTROLLER_NAME, className);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs only when the app was left for the payment app, no response has been
        // recorded and the controller does not report Alipay. The flags are reset first, so a
        // later resume does not query again. In every other case, the Alipay mark is cleared
        // unless the controller is in Alipay authorization.
        if (PayThirdUtil.getIS_FROM_THIRD_PAY() && !PayThirdUtil.getHAS_THIRD_PAY_RESP() && !controller.getAliPay()) {
            PayThirdUtil.setIS_FROM_THIRD_PAY(false);
            PayThirdUtil.setHAS_THIRD_PAY_RESP(false);
            controller.queryPayResult();
        } else {
            if (!controller.isAliPayAuthorization()) {
                controller.setAliPay(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (controller != null && !controller.isInvokedApp()) {
            // The removed entry is the one under AliPayAuthorizationController's class name,
            // whatever controller this activity was given, and only when the controller reports
            // that no app was invoked.
            GlobalDataController.removePayController(AliPayAuthorizationController.class.getName());
        }
        PayThirdUtil.setIS_FROM_THIRD_PAY(false);
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false);
        super.onDestroy();
    }


}
