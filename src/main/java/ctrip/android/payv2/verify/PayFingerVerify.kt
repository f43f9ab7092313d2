/*
 * Runs fingerprint verification through FingerPass for the host view and falls back to password
 * when it cannot finish. A successful scan passes the user verify model and a Handler to
 * FingerInfoControl, and that Handler's message triggers callback. A failure, a 1004 cancel, the
 * dialog's password link and a failed launch all end in callPassword. callPassword clears the
 * stored finger pay info and asks the view to switch verify type.
 */
package ctrip.android.payv2.verify

import android.os.Handler
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.verify.fingeridentify.FingerInfoControl
import ctrip.android.pay.business.verify.fingeridentify.FingerPass
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean

class PayFingerVerify(
        private val cacheBean: PaymentCacheBean?, private val mView: IPayVerifyView<String>?,
        // 指纹验证的使用场景
        val useType: Int = 0
) : PayCommonPresenter<IPayVerifyView<String>>(mView), IPayVerify {


    override fun verify(callback: () -> Unit) {
        // cacheBean supplies the verify model and mView the activity and type switch; if any is
        // missing, or the view is detached, nothing runs and callback is never called.
        if (cacheBean == null || mView == null || !isAttached()) {
            return
        }
        PayLogUtil.logTrace("c_pay_prepose_fingerprint_andriod", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        // identifyFinger returns whether the prompt could start; the listener methods are invoked
        // later.
        val isCalled = FingerPass.getInstance(mView.getTargetActivity()).identifyFinger(mView.getTargetActivity(),
                true, "", object : FingerPass.FingerIdentifyListener {
            override fun onIdentifySuccess(resultCode: Int) {
                // 成功回调
                val handler = Handler {
                    callback()
                    true
                }

                FingerInfoControl.setFingerPayInfo(cacheBean?.payUserVerifyInfoModel, handler, useType)
            }

            override fun onIdentifyFail(resultCode: Int) {
                // 失败回调，1007 时标记本机不支持指纹
                if (resultCode == 1007) {
                    cacheBean?.payUserVerifyInfoModel?.payAccountInfoModel?.isNativeSupportFinger = false
                }
                // The alert's confirm button routes the user to password verification.
                AlertUtils.showErrorInfo(null, mView.getTargetActivity(),
                        "", PayResourcesUtil.getString(R.string.pay_verify_finger_error),
                        PayResourcesUtil.getString(R.string.pay_btn_confirm), false, false,
                        "MiniPayErrorDialog") { callPassword() }
            }

            override fun onIdentifyCancel(resultCode: Int) {
                // cancel，1004 时转为密码验证
                FingerInfoControl.cleanFingerPayInfo(cacheBean?.payUserVerifyInfoModel, useType)
                if (resultCode == 1004) {
                    callPassword()
                } else {
                    // Any cancel code other than 1004 only logs the close and leaves the verify
                    // type unchanged.
                    PayLogUtil.logTrace("c_pay_prepose_fingerprint_andriod_close", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                }
            }

            override fun onCallPasswordFromFingerDialog() {
                PayLogUtil.logTrace("c_pay_prepose_fingerprint_andriod_code_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                callPassword()
            }

        }, true)

        // If the prompt could not start, an alert tells the user and its button routes to
        // password.
        if (!isCalled) {
            PayLogUtil.payLogDevTrace("o_pay_front_finger_start_failed")
            AlertUtils.showErrorInfo(mView.getTargetActivity(),
                    PayResourcesUtil.getString(R.string.pay_finger_identify_fail_and_call_password_hint),
                    PayResourcesUtil.getString(R.string.pay_btn_confirm),
                    "MiniPayErrorDialog") { callPassword() }
        }
    }

    /**
     * Called from four places: the fail alert, a 1004 cancel, the dialog's password link and the
     * launch-failure alert.
     */
    private fun callPassword() {
        FingerInfoControl.cleanFingerPayInfo(cacheBean?.payUserVerifyInfoModel, useType)
        // 2 为密码验证
        this.mView?.changeVerifyType(2)
    }

}
