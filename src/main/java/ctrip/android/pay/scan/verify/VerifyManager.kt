/*
 * Offers entry points for the scan-pay verification screens. verifySMSCode shows the SMS
 * risk-check half screen, or returns the presenter of one already shown. Payment verification goes
 * through ScanPaymentVerifyPresenter, and face verification through FaceVerify.
 */
package ctrip.android.pay.scan.verify

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.R
import ctrip.android.pay.business.risk.verify.sms.RichVerifyHalfFragment
import ctrip.android.pay.foundation.server.model.PassportInformationModel
import ctrip.android.pay.scan.view.IScanPayView
import ctrip.android.pay.scan.view.ViewModelCallBacker
import ctrip.android.pay.scan.viewmodel.MessageData
import ctrip.android.pay.scan.viewmodel.RiskVerifyData
import ctrip.android.pay.scan.viewmodel.RiskVerifyInfo
import ctrip.android.pay.scan.viewmodel.VerifyViewData
import ctrip.android.pay.view.utils.addFragment

/**
 * 密码以及指纹验证
 */
object VerifyManager {


    /**
     * 验证短信验证码
     */
    fun verifySMSCode(context: FragmentActivity?, requestInfo: RiskVerifyInfo, callBacker: ViewModelCallBacker<RiskVerifyData>): ScanPayRiskVerifyPresenter {
        //此处acticity 可能会为null
        var existsFragment: Fragment? = null
        if (context != null) {
            existsFragment = context.supportFragmentManager.findFragmentByTag("RichVerifyHalfFragment")
        }
        // When the tagged fragment already holds a ScanPayRiskVerifyPresenter, that presenter is
        // returned. It keeps its own requestInfo and callBacker, and the arguments given here are
        // not used.
        if (existsFragment is RichVerifyHalfFragment) {
            if (existsFragment.getPresenter() is ScanPayRiskVerifyPresenter) {
                return existsFragment.getPresenter() as ScanPayRiskVerifyPresenter
            }
        }

        val mPresenter = ScanPayRiskVerifyPresenter(requestInfo, callBacker)
        val fragment = RichVerifyHalfFragment.newInstance(mPresenter, 2)
        // With a null context, the presenter is still created and returned, but no fragment is
        // added, so nothing is shown.
        if (context != null)
            // The tag matches the lookup above, which lets a repeated call find this fragment.
            addFragment(context.supportFragmentManager, fragment, R.id.scan_pay_view_container, null, "RichVerifyHalfFragment")
        return mPresenter
    }

    /**
     * 验证
     */
    fun verifyWithVerifyData(data: VerifyViewData, view: IScanPayView<PassportInformationModel, MessageData>) {
        // A new presenter is built per call, and its result is delivered to view.
        ScanPaymentVerifyPresenter(data, view).startVerify()
    }

    /**
     * FaceVerify gets the view attached first, then is started with data.
     */
    fun verifyFaceWithVerifyData(data: VerifyViewData, view: IScanPayView<String, MessageData>) {
        val faceVerify = FaceVerify()
        faceVerify.attachView(view)
        faceVerify.startPresent(data)
    }

}
