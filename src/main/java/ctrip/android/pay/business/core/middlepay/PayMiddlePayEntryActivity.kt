/*
 * Transparent activity that runs a controller handed over through PayDataStore. jumpEntryActivity
 * stores the controller under one fixed key and starts the activity. onCreate takes that entry and
 * removes it, then executes the controller with the activity as host. Because the key is fixed, a
 * second jump before onCreate replaces the first controller. If no controller is found, the
 * activity logs a warning and finishes.
 */
package ctrip.android.pay.business.core.middlepay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ctrip.apm.uiwatch.UIWatchIgnore
import ctrip.android.basebusiness.utils.CtripStatusBarUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.activity.PayBaseActivity
import ctrip.android.pay.foundation.controller.IExecuteController
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.util.PayLogUtil

/**
 * middlePay 预加载模式透明页面
 */
@UIWatchIgnore
class PayMiddlePayEntryActivity: PayBaseActivity() {

    companion object {
        /**
         * 缓存待执行controller的key。
         */
        private const val BLOCK_KEY = "PAY_ENTRY_CLASS_NAME"
        @JvmStatic
        fun jumpEntryActivity(context: Context, payController: IExecuteController) {
            // The controller is stored before starting the activity because onCreate reads it.
            PayDataStore.putValue(BLOCK_KEY, payController)
            context.startActivity(Intent(context, PayMiddlePayEntryActivity::class.java))
            if (context is Activity) {
                // The fade transition is applied only when the caller is an Activity; other
                // contexts keep the default animation.
                context.overridePendingTransition(R.anim.common_fade_in, R.anim.common_fade_out)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //透明状态栏
        CtripStatusBarUtil.setTransparent(this)
        //拉取block，并执行
        val block = PayDataStore.getAndRemove(BLOCK_KEY) as? IExecuteController
        // This also covers a recreated activity: the entry was already removed, so a second
        // onCreate finds nothing and closes.
        if (block == null) {
            PayLogUtil.logDevTraceWithWarn("o_pay_entry_activity_controller_null", "middlePay: 预加载模式透明页面回调接口为空", "P1")
            finish()
            return
        }
        // Fingerprint support is set up before the controller runs, so pay flows started by the
        // controller can use it.
        FingerPassUtil.initDeviceSupportFinger(this)
        block.execute(this)
    }

    override fun finish() {
        super.finish()
        // Every finish, whether from a controller, a timeout or the back key, uses the same fade
        // and is logged.
        overridePendingTransition(R.anim.common_fade_in, R.anim.common_fade_out)
        PayLogUtil.payLogDevTrace("o_pay_entry_page_finish")
    }

    override fun onBackPressed() {
        // Back closes the page through the default handling; the press is only logged with a
        // warning.
        super.onBackPressed()
        PayLogUtil.logDevTraceWithWarn("o_pay_entry_page_click_back", "middlePay透明页面点击返回键", "P2")
    }
}
