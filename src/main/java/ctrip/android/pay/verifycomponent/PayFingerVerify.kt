/*
 * Runs fingerprint verification through FingerPass and falls back to password verification by
 * asking the view to switch type when fingerprint fails, cannot start, or the user asks for a
 * password. Success does not call the callback directly: it hands a Handler to
 * FingerInfoControl.setFingerPayInfo, and the callback runs when that handler gets a message.
 * Every password fallback goes through callPassword, which clears the stored finger info first.
 */
package ctrip.android.pay.verifycomponent

import android.os.Handler
import android.os.Message
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.verify.fingeridentify.FingerInfoControl
import ctrip.android.pay.business.verify.fingeridentify.FingerPass
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean

class PayFingerVerify(
    private val cacheBean: PaymentCacheBean?,
    private val mView: IPayVerifyView<String>?,
    val useType:Int = 0
) : PayCommonPresenter<IPayVerifyView<String>>(mView), IPayVerify {

    override fun verify(callback: () -> Unit) {
        // Requires cache bean, view and attachment; otherwise the callback never runs.
        if (cacheBean != null && mView != null && isAttached) {
            PayLogUtil.logTrace("c_pay_prepose_fingerprint_andriod", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
            val isShowLoading = true

            if (!FingerPass.getInstance(mView.targetActivity).identifyFinger(mView.targetActivity, isShowLoading, "", object : FingerPass.FingerIdentifyListener {
                    override fun onIdentifySuccess(resultCode: Int) {
                        // Built on the calling thread's looper; returning true marks the message
                        // handled.
                        val handler = Handler { _: Message? ->
                            callback.invoke()
                            true
                        }
                        FingerInfoControl.setFingerPayInfo(cacheBean?.payUserVerifyInfoModel, handler, useType)
                    }

                    override fun onIdentifyFail(resultCode: Int) {
                        // For resultCode 1007 the account model's nativeSupportFinger is set
                        // false; every failure then shows an error dialog whose confirm falls back
                        // to password.
                        if (resultCode == 1007) {
                            cacheBean?.payUserVerifyInfoModel?.payAccountInfoModel?.nativeSupportFinger = false
                        }
                        AlertUtils.showErrorInfo(null as FragmentActivity?, mView.targetActivity, "" as String,
                            PayResourcesUtil.getString(R.string.pay_verify_finger_error), PayResourcesUtil.getString(R.string.pay_btn_confirm),
                            false, false, "MiniPayErrorDialog") {
                            callPassword()
                        }
                    }

                    override fun onIdentifyCancel(resultCode: Int) {
                        // Finger info is cleared on every cancel; only resultCode 1004 continues
                        // to password, and other codes just log the close.
                        FingerInfoControl.cleanFingerPayInfo(cacheBean?.payUserVerifyInfoModel, useType)
                        if (resultCode == 1004) {
                            callPassword()
                        } else {
                            PayLogUtil.logTrace("c_pay_prepose_fingerprint_andriod_close", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                        }
                    }

                    override fun onCallPasswordFromFingerDialog() {
                        PayLogUtil.logTrace("c_pay_prepose_fingerprint_andriod_code_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                        callPassword()
                    }
                }, true)
            ) {
                    // 启动指纹支付失败
                PayLogUtil.payLogDevTrace("o_pay_front_finger_start_failed")
                // identifyFinger returned false, so fingerprint never started; the dialog button
                // falls back to password.
                AlertUtils.showErrorInfo(mView.targetActivity, PayResourcesUtil.getString(R.string.pay_finger_identify_fail_and_call_password_hint),
                    PayResourcesUtil.getString(R.string.pay_btn_confirm),"MiniPayErrorDialog"){ callPassword() } }
            }
    }

    private fun callPassword() {
        // Cleared before switching so no fingerprint pay info remains once the view moves to type
        // 2.
        FingerInfoControl.cleanFingerPayInfo(cacheBean?.payUserVerifyInfoModel, useType)
        mView?.changeVerifyType(2)
    }

}
