/*
 * Opens a sign-and-pay URL through whatever activity handles it, after storing the caller's pay
 * controller in GlobalDataController under the IAliPayController class name. The store happens
 * before the launch, so code reached after the jump can look the controller up. Nothing is stored
 * or launched when the URL or either Alipay install check fails.
 */
package ctrip.android.pay.view.alipay

import android.content.Context
import android.content.Intent
import android.net.Uri

import ctrip.android.pay.business.interpolator.IAliPayController
import ctrip.android.pay.foundation.controller.IPayController
import ctrip.android.pay.foundation.data.GlobalDataController
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.view.PayUtil
import ctrip.foundation.util.StringUtil

//支付宝签约(跳转支付宝App签约后支付)
class AliPayAndSign private constructor() {

    companion object {
        /**
         * INSTANCE and instance return the same object, and the private constructor keeps it the
         * only one.
         */
        val INSTANCE = AliPayAndSign()

        val instance: AliPayAndSign
            get() = INSTANCE
    }

    /**
     * The early returns give the caller no signal that the jump was skipped.
     */
    fun payAndSign(context: Context, payController : IPayController, jumpUrl : String){
        if (StringUtil.emptyOrNull(jumpUrl)) return
        if (!PackageUtils.isAlipayLocalInstalled()||
                !PayUtil.isAlipayWalletInstalled()) return  //未安装支付宝App时,不跳转

        // This runs only after every guard has passed.
        GlobalDataController.putPayController(payController, IAliPayController::class.java.name);

        val uri = Uri.parse(jumpUrl)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Launch failures are caught and printed, such as no activity resolving the ACTION_VIEW
        // intent, and the controller stays registered.
        try {
            context.startActivity(intent)
        }catch (e : Throwable){
            e.printStackTrace()
        }
    }

}
