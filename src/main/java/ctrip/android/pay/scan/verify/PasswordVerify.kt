/*
 * Runs password verification as a scan-pay presenter. startPresent builds a PayPasswordFragmentV2
 * around a PasswordInputViewV2 that shows the request's description text, and adds it to the scan
 * pay container. The entered password is handed to the view as the result and the fragment is
 * popped. Forgot-password opens the H5 reset page through FunctionUtils, and back or cancel do
 * nothing here.
 */
package ctrip.android.pay.scan.verify

import android.os.Bundle
import ctrip.android.pay.R
import ctrip.android.pay.business.risk.verify.pwd.PasswordInputViewV2
import ctrip.android.pay.business.risk.verify.pwd.PayPasswordFragmentV2
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.scan.presenter.AbsScanPresenter
import ctrip.android.pay.scan.utils.FunctionUtils
import ctrip.android.pay.scan.utils.GlobalDataStore
import ctrip.android.pay.scan.utils.SerializeKey
import ctrip.android.pay.scan.viewmodel.MessageData
import ctrip.android.pay.scan.viewmodel.VerifyViewData
import ctrip.android.pay.view.fragment.IPayPasswordCallbackV2
import ctrip.android.pay.view.utils.addFragment

/**
 *  @ClassName : PasswordVerify
 */
class PasswordVerify :AbsScanPresenter<VerifyViewData,String,MessageData>(){
    override fun startPresent(data: VerifyViewData): Boolean {
        showPasswordDialog(data)
        // Always true, even when no activity is available and no dialog appears.
        return true
    }

    private fun showPasswordDialog(data: VerifyViewData) {
        PayLogUtil.payLogDevTrace("o_pay_scan_start_password")
        mView?.contextActivity?.let {
            val passwordView = PasswordInputViewV2(it)
            passwordView.setDescription(data.descriptionText)
            passwordView.setDescriptionShow(true)
            val fragment = PayPasswordFragmentV2.newInstance(false, "请输入示例支付密码",
               passwordView  , object : IPayPasswordCallbackV2 {
                    override fun passwordPage() {
                        // Page and action logs use the shared GlobalDataStore trace model, which
                        // stays null if nothing set it.
                        PayLogTraceUtil.logPage(GlobalDataStore.logTraceViewModel, "pay_activescan_input_password")
                    }
                    override fun commitPassword(password: String?) {
                        // The view gets the password before the top back-stack entry is popped.
                        mView?.handleResult(password!!)
                        it.supportFragmentManager.popBackStack()

                    }
                    override fun forgetPassword() {
                        PayLogUtil.payLogAction("c_pay_activescan_input_password_forgotpassword",GlobalDataStore.logTraceViewModel)

                        FunctionUtils.goForgetPWD(it)
                    }
                    // Both are left empty, so back and cancel neither report an error to the view
                    // nor close the page from here.
                    override fun backPressed() {
                    }
                    override fun cancel() {
                    }
                })

            val bundle = Bundle()
            bundle.putBoolean(SerializeKey.BACK_CLICKABLE, true)
            fragment.setArguments(bundle)
            it.supportFragmentManager?.let {fragmentManager->
                addFragment(
                    fragmentManager, fragment,
                    R.id.scan_pay_view_container)
            }
        }
    }
}
