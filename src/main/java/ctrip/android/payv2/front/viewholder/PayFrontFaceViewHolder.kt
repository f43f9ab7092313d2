/*
 * Builds the bottom pay button for a front-page payment that needs face verification, and routes
 * its click through one reusable face-verification object. initView logs a show trace and creates
 * the button. Its label depends on whether take-spend activation is possible. A click, unless
 * interceptorSubmit stops it, logs a click trace, builds or reuses PayFaceVerify and hands it to
 * the inherited verify. setCallback wraps the caller's callback so that a face token held in the
 * shared riskVerifyViewModel is appended to riskAndPwdInfos before that callback runs.
 */
package ctrip.android.payv2.front.viewholder

import android.text.TextUtils
import android.view.View

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.fragment.view.PayBottomView
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.front.fragment.PayFrontHomeFragment
import ctrip.android.payv2.front.util.PayFrontUtil
import ctrip.android.payv2.http.model.RiskAndPwdInfo
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.verify.PayFaceVerify
import ctrip.android.payv2.view.sdk.ordinarypay.PayHandle

class PayFrontFaceViewHolder(
    private val fragmentActivity: FragmentActivity?,
    private val cacheBean: PaymentCacheBean?
) : AbstractPayViewHolder() {

    /**
     * Created by initView and returned by getView, so getView gives null until initView has run.
     */
    private var mBottomView: PayBottomView? = null
    /**
     * Created on the first click by verifyFace and reused on every later click.
     */
    private var mPayFaceVerify: PayFaceVerify? = null

    override fun initView(): View? {
        PayLogUtil.logTrace("c_pay_prepose_face_acquisition_show", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        // When activation is possible, the activation format is filled with the tip text for key
        // "122", falling back to the take-spend string if that text is null or empty; otherwise
        // the plain face button label is used.
        val buttonText = if (cacheBean?.takeSpendViewModel?.canActivate == true)
            String.format(
                PayResourcesUtil.getString(R.string.payV2_front_face_can_active_button),
                cacheBean?.getTextFromTips("122")?.takeIf { it.isNotEmpty() } ?: PayResourcesUtil.getString(R.string.pay_take_spend)
            )
        else
            PayResourcesUtil.getString(R.string.payV2_front_face_button)
        mBottomView = PayFrontUtil.getPayBottomView(fragmentActivity, buttonText, 2)
        mBottomView!!.setBottomClickListener {
            bottomClickListener()
        }
        return mBottomView
    }

    override fun setCallback(callback: () -> Unit) {
        // The token is only added when faceToken is neither null nor empty. If the list is missing
        // it is created first, so the entry is not lost to a null list. The entry uses verify code
        // type "5" and an empty request id.
        callbackFun = {
            if (!TextUtils.isEmpty(cacheBean?.riskVerifyViewModel?.faceToken)) {
                if (cacheBean?.riskVerifyViewModel?.riskAndPwdInfos == null)
                    cacheBean?.riskVerifyViewModel?.riskAndPwdInfos = arrayListOf()
                cacheBean?.riskVerifyViewModel?.riskAndPwdInfos?.add(RiskAndPwdInfo().apply {
                    verifyCodeType = "5"
                    verifyRequestId = ""
                    riskVerifyToken = cacheBean?.riskVerifyViewModel?.faceToken ?: ""
                })
            }
            callback()
        }
    }

    override fun getView(): View? {
        return mBottomView
    }

    override fun refreshView() {

    }

    /**
     * When interceptorSubmit returns true the click ends here, with no trace logged and no
     * verification started.
     */
    private fun bottomClickListener() {
        if (interceptorSubmit()) return
        PayLogUtil.logTrace("c_pay_prepose_face_acquisition_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        verifyFace()
        verify(mPayFaceVerify)
    }

    private fun verifyFace(): PayFaceVerify {
        if (mPayFaceVerify == null) {
            // realSource is only filled when the selected pay type contains 512. A null cacheBean
            // or selectPayInfo counts as type 0 and gives an empty source.
            val realSource = if (PaymentType.containPayType(
                    cacheBean?.selectPayInfo?.selectPayType ?: 0,
                    512
                )
            ) cacheBean?.stageInfoModel?.realSource ?: "" else ""
            mPayFaceVerify = PayFaceVerify(
                cacheBean?.riskVerifyViewModel,
                fragmentActivity,
                cacheBean?.orderInfoModel?.payOrderCommModel?.payToken,
                realSource,
                cacheBean?.getStringFromTextList("31003601-FaceVerification-Fail") ?: "",
                LogTraceUtil.getLogTraceViewModel(cacheBean),
                false,
                false
            ) { isLoading ->
                getFragment()?.payRootView?.setLoading(isLoading)
                // The loading flag drives both the fragment's root loading view and the button's
                // animation, so the two switch on and off together.
                if (isLoading) mBottomView?.showPayInfoLoadingViewAndStartAnim() else mBottomView?.hidePayInfoLoadingViewAndStopAnim()
            }
        }
        return mPayFaceVerify!!
    }

    /**
     * Finds the home fragment by its tag name. It returns null when the activity is null, no
     * fragment has that tag, or the fragment is of another type.
     */
    private fun getFragment(): PayFrontHomeFragment? = fragmentActivity?.supportFragmentManager?.findFragmentByTag(PayHandle.getTagName(PayFrontHomeFragment::class.java)) as? PayFrontHomeFragment


}
