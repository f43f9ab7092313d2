/*
 * Supplies the bottom pay button for face-verification payment on the front page and runs face
 * verification when it is pressed, or at once when isStartFace is true. initView builds the
 * button, gives it a 14dp bottom margin and routes its click to bottomClickListener.
 * bottomClickListener lets interceptorSubmit stop the flow before anything is logged or verified.
 * The PayFaceVerify instance is created once and reused, and its loading callback drives both the
 * fragment's root loading state and the button animation. setCallback wraps the caller's callback
 * so that, when a face token exists, a single risk entry carrying that token replaces
 * riskAndPwdInfos first.
 */
package ctrip.android.pay.front.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.view.PayBottomView
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.front.fragment.PayFrontHomeFragment
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.http.model.RiskAndPwdInfo
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.verify.PayFaceVerify
import ctrip.android.pay.view.sdk.ordinarypay.PayHandle

/**
 * 刷脸支付时，前置页面的viewHolder
 */
class PayFrontFaceViewHolder(private val fragmentActivity: FragmentActivity?, private val cacheBean: PaymentCacheBean?,
                             payFrontInvocation: IPayInterceptor.Data?, private val isStartFace: Boolean = false,
                             private val isDegrade: Boolean? = false, private val oldVerifyType: String? = "") : AbstractPayViewHolder(payFrontInvocation) {

    private var mBottomView: PayBottomView? = null
    private var mPayFaceVerify: PayFaceVerify? = null

    override fun initView(): View? {
        PayLogUtil.logTrace("c_pay_prepose_face_acquisition_show", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        val title = PayFrontUtil.getTakeSpendButtonTitle(payFrontInvocation?.paymentCacheBean, true)
        mBottomView = PayFrontUtil.getPayBottomView(fragmentActivity, title, 2)
        mBottomView!!.setBottomClickListener(PayBottomView.OnBottomClickListener {
            bottomClickListener()
        })

        mBottomView?.let {
            val width = it.layoutParams?.width ?: -1 // LinearLayout.LayoutParams.MATCH_PARENT
            val height = it.layoutParams?.height ?: -2 // LinearLayout.LayoutParams.WRAP_CONTENT
            // New LinearLayout params are built so the margin can be set even when the existing
            // params are of another type; the existing width and height are kept when present.
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(width, height)
            params.bottomMargin = PayResourcesUtil.getDimension(R.dimen.DP_14).toInt()
            it.layoutParams = params
        }

        // Auto-start happens inside initView, before the button is returned to be mounted.
        if (isStartFace) {
            bottomClickListener()
        }
        return mBottomView
    }

    override fun setCallback(callback: () -> Unit) {
        callbackFun = {

            if (!TextUtils.isEmpty(cacheBean?.riskVerifyViewModel?.faceToken)) {
                // The list is replaced, not appended to, so any earlier entries are dropped and
                // only the face entry remains.
                cacheBean?.riskVerifyViewModel?.riskAndPwdInfos = ArrayList<RiskAndPwdInfo>()

                cacheBean?.riskVerifyViewModel?.riskAndPwdInfos?.let {
                    val riskAndPwdInfo = RiskAndPwdInfo()
                    // When degraded, oldVerifyType goes through ViewUtil.checkString with "5" as
                    // the other argument; in every other case the type is "5".
                    riskAndPwdInfo.verifyCodeType = if (isDegrade == true) ViewUtil.checkString(oldVerifyType, "5") else "5"
                    riskAndPwdInfo.verifyRequestId = ""
                    riskAndPwdInfo.riskVerifyToken = cacheBean?.riskVerifyViewModel?.faceToken ?: ""
                    it.add(riskAndPwdInfo)
                }
            }
            callback.invoke()
        }
    }

    override fun getView(): View? {
        return mBottomView
    }

    override fun refreshView() {

    }

    private fun bottomClickListener() {
        // When the interceptor takes the submit, neither the click trace nor verification happens.
        if (interceptorSubmit()) {
            return
        }
        PayLogUtil.logTrace("c_pay_prepose_face_acquisition_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        verifyFace()
        // verifyFace is called first so that verify receives a non-null instance.
        verify(mPayFaceVerify)
    }

    private fun verifyFace(): PayFaceVerify {
        if (mPayFaceVerify == null) {
            val selectPayType: Int = cacheBean?.selectPayInfo?.selectPayType ?: 0
            // realSource is used only when selectPayType includes the 512 flag. For example, a
            // null cache bean gives type 0 and an empty name.
            val inputName: String = if (!PaymentType.containPayType(selectPayType, 512)) ""
            else cacheBean?.stageInfoModel?.realSource ?: ""
            mPayFaceVerify = PayFaceVerify(cacheBean?.riskVerifyViewModel, fragmentActivity, cacheBean?.orderInfoModel?.payOrderCommModel?.payToken,
                    inputName, cacheBean?.getStringFromTextList("31003601-FaceVerification-Fail") ?: "", LogTraceUtil.getLogTraceViewModel(cacheBean), false, false) {
                // it is the loading flag. The root view is skipped when the fragment lookup finds
                // nothing.
                fragment?.payRootView?.setLoading(it)
                if (it) {
                    mBottomView?.showPayInfoLoadingViewAndStartAnim()
                } else {
                    mBottomView?.hidePayInfoLoadingViewAndStopAnim()
                }
            }
        }
        return mPayFaceVerify!!
    }

    private val fragment: PayFrontHomeFragment?
        get() {
            // The fragment is looked up by tag on each access, and the lookup yields null if it is
            // absent or of another class.
            val fragment = fragmentActivity?.supportFragmentManager?.findFragmentByTag(PayHandle.getTagName(PayFrontHomeFragment::class.java))
            return fragment as? PayFrontHomeFragment
        }

}
