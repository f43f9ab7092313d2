/*
 * Gathers static helpers for the light pay flow: checks that the Alipay or WeChat app is installed
 * and otherwise show an error dialog, a launcher for the agreement signing screen, and a
 * retry/cancel dialog for a failed third-party pay query. The checks return a Boolean so that
 * callers can stop before starting a sign flow. The launcher passes its result callback to the
 * activity through a static field, not through the intent.
 */
package ctrip.android.pay.light.common.util

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.common.model.PayAgreementSignedModel
import ctrip.android.pay.foundation.thirdpay.ThirdPay
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.light.PayAgreementSignedActivity
import ctrip.android.pay.light.R
import ctrip.android.pay.light.common.callback.IAgreementSignedResult
import ctrip.common.view.dialog.CtripDialogHandleEvent

object LightPayUtils {
    @JvmStatic
    fun isSupportAlipaySign(activity: CtripBaseActivity?, callback: CtripDialogHandleEvent?): Boolean {
        // When Alipay is missing, the error dialog is shown and false is returned at once; the
        // caller's callback is only handed to the dialog and is not called here.
        if (!PackageUtils.isAlipayLocalInstalled()) {
            AlertUtils.showErrorInfo(
                    activity,
                    PayResourcesUtil.getString(R.string.pay_light_alipay_uninstalled),
                    PayResourcesUtil.getString(R.string.pay_foundation_ok),
                    "isSupportAlipaySign",
                    callback)
            return false
        }
        return true
    }

    fun isSupportWechatSign(activity: CtripBaseActivity?, callback: CtripDialogHandleEvent?): Boolean {
        // Follows the same pattern as the Alipay check, using the WeChat install state and the
        // WeChat message.
        if (!ThirdPay.getInstance().isWeChatInstalled()) {
            AlertUtils.showErrorInfo(
                    activity,
                    PayResourcesUtil.getString(R.string.pay_light_wechat_uninstalled),
                    PayResourcesUtil.getString(R.string.pay_foundation_ok),
                    "isSupportWechatSign",
                    callback)
            return false
        }
        return true
    }

    @JvmStatic
    fun startPayAgreementSignedActivity(activity: Activity?, signedModel: PayAgreementSignedModel?, signedResult: IAgreementSignedResult?) {
        // A null activity or model is ignored, so signedResult is neither stored nor called.
        if (activity == null || signedModel == null) {
            return
        }
        // This is set before the launch, and a later call overwrites it, so only the latest
        // caller's callback is kept.
        PayAgreementSignedActivity.sSignResultCallback = signedResult

        val intent = Intent(activity, PayAgreementSignedActivity::class.java)
        intent.putExtra("THIRD_PAY_SIGN_MODEL", signedModel)
        activity.startActivity(intent)
    }

    @JvmStatic
    fun queryThirdPayFailedDialog(activity: FragmentActivity, content: String?, retryListener: CtripDialogHandleEvent, cancelListener: CtripDialogHandleEvent) {
        // The retry label is paired with retryListener and the cancel label with cancelListener,
        // in that order.
        AlertUtils.showExcute(activity, "", content,
                activity.getString(R.string.pay_foundation_retry),
                activity.getString(R.string.cancel),
                "queryThirdPayFailedDialog", false, false, retryListener, cancelListener)
    }

}
