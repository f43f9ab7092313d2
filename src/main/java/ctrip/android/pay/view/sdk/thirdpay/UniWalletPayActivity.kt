/*
 * Hosts a third-party pay controller. jumpEntryActivity parks the controller in PayDataStore and
 * starts this activity, and onCreate takes it out once and runs it. onPause records that the app
 * went to the background. onResume then reports a result of -1 to the controller if the
 * third-party flow came back with no response.
 */
package ctrip.android.pay.view.sdk.thirdpay

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ctrip.apm.uiwatch.UIWatchIgnore

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CtripStatusBarUtil
import ctrip.android.pay.foundation.activity.CtripPayBaseActivity2
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.third.PayThirdUtil
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator2
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * 承载页面：通过 [PayDataStore] 取得支付控制器并执行
 */
@UIWatchIgnore
class UniWalletPayActivity : CtripPayBaseActivity2() {

    companion object {

        @JvmStatic
        fun jumpEntryActivity(
            context: Context,
            iPayController: ThirdPayInterpolator2
        ) {
            // The controller travels through PayDataStore under BLOCK_KEY rather than in the
            // Intent; onCreate removes it again.
            PayDataStore.putValue(BLOCK_KEY,iPayController);
            var intent = Intent(context, UniWalletPayActivity::class.java);
            context.startActivity(intent);
        }

        private const val BLOCK_KEY = "PAY_UNIWALLET_ENTRY_CLASS_NAME";
    }

    private var payController: ThirdPayInterpolator2? = null;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CtripStatusBarUtil.setTransparent(this)
        payController = PayDataStore.getAndRemove(BLOCK_KEY) as? ThirdPayInterpolator2;
        if (payController == null) {
            // A recreated activity also finds the store empty, so only a fresh start logs the
            // warning; both cases finish.
            if (savedInstanceState == null) {
                PayLogUtil.logDevTraceWithWarn("o_pay_uniWalletPay_activity_controller_null","\u62c9\u8d77\u6570\u5e01\u627f\u8f7d\u9875\u9762\u56de\u8c03\u63a5\u53e3\u4e3a\u7a7a","P1")
            }
            finish();
            return;
        }
        payController?.execute(this as CtripBaseActivity);
        // If no onPause arrives within one second, the runnable logs that the jump to the
        // third-party app failed.
        ThreadUtils.postDelayed(runnable, 1 * 1000L);
    }

    override fun onPause() {
        super.onPause();
        isBGComeBack = true
        ThreadUtils.removeCallback(runnable)
    }

    private var isBGComeBack = false
    private val runnable: Runnable = Runnable {
        if (!isBGComeBack) {
            PayLogUtil.payLogDevTrace("o_pay_third_pay_jump_failed")
        }
    }

    override fun onResume() {
        super.onResume();
        // This acts only on a return from third-party pay with no response recorded, after a
        // pause. Both flags are reset first so a later resume does not repeat it, and
        // handleResponse(-1) runs 500 ms later.
        if (PayThirdUtil.getIS_FROM_THIRD_PAY() && !PayThirdUtil.getHAS_THIRD_PAY_RESP()) {
            if (isBGComeBack) {
                PayThirdUtil.setIS_FROM_THIRD_PAY(false);
                PayThirdUtil.setHAS_THIRD_PAY_RESP(false);
                ThreadUtils.postDelayed({
                    payController?.handleResponse(-1);
                }, 500L);
            }

        }
    }
}
