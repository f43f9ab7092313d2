/*
 * Handles the "forgot password" action of payment verification: forgetPasswordHandle gathers
 * device info, then asks the server over HTTP or SOTP (chosen by PayPasswordUtil.isHttp) whether a
 * degraded verification is allowed. Depending on the reply it opens an alternative-verification
 * page, shows a choice dialog, or falls back to the H5 forgot-password page. After the H5 page,
 * the outcome comes either from a CtripEventCenter "findPsdRet" event or from a delayed check, and
 * both lead to callBack.refreshComponent. The flag hasResultFromCRN links those two paths. The
 * presenter observes the activity lifecycle so that the event registration is dropped on destroy.
 */
package ctrip.android.pay.verifycomponent.verify

import android.app.Activity
import android.graphics.Typeface
import android.text.style.StyleSpan

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.risk.verify.sms.IMultiVerifyView
import ctrip.android.pay.foundation.base.PayLifecycleObserver
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.view.PromptDialog
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.http.PayVerifyHttp
import ctrip.android.pay.verifycomponent.http.model.PwdAuthForgotPwdResponseType
import ctrip.android.pay.verifycomponent.model.PayVerifyDataModel
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.sotp.PayVerifySotpClient
import ctrip.android.pay.verifycomponent.sotp.model.PwdAuthForgotPwdResponse
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.android.pay.verifycomponent.util.VerifyUtils
import ctrip.android.pay.verifycomponent.widget.VerifyRootView
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.threadUtils.ThreadUtils

import org.json.JSONObject

class PayForgetPasswordPresenter(val mContext: FragmentActivity?, val pageModel: PayVerifyPageViewModel?, val callBack: VerifyMethod.VerifyCallBack? = null) : CommonPresenter<IMultiVerifyView>(), PayLifecycleObserver {

    /**
     * Set only when the findPsdRet event arrives and reset to false before each H5 launch; the
     * delayed check reads it so that the component is not refreshed twice.
     */
    private var hasResultFromCRN = false
    var logInfo: MutableMap<String, Any?>?

    init {
        // Trace context shared by every logTrace call here; if it is null, the extra keys are
        // simply not added.
        logInfo = PayLogUtil.getTraceExt(pageModel?.orderInfo)
        logInfo?.let {
            it["type"] = if (pageModel?.isFullScreen == true) "full" else "half"
            it["openRequestID"] = pageModel?.requestID
            it["source"] = pageModel?.source
            it["sourceToken"] = pageModel?.sourceToken
        }
        // Registering makes onDestroy run on ON_DESTROY; with a null activity nothing is
        // registered.
        mContext?.lifecycle?.addObserver(this)
    }

    fun forgetPasswordHandle() {
       // Device info is collected first because both request paths send it to the server.
       DeviceInfos.getInstance().handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener {
            override fun onGetDeviceInfos(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel, isReadSuccess: Boolean) {
                if (PayPasswordUtil.isHttp) {
                    PayVerifyHttp.sendForgotPwd(pageModel?.nonce, ctripPaymentDeviceInfosModel, object : PayHttpCallback<PwdAuthForgotPwdResponseType> {
                        override fun onSucceed(response: PwdAuthForgotPwdResponseType?) {
                            // Degrading needs a non-null response, head code 100000 and
                            // supportDegradeVerify all together; any other reply, like a failure,
                            // opens the H5 page. When showSelectBox is false the user goes
                            // straight to other verification, otherwise they choose in a dialog.
                            if (response != null && response.head?.code == 100000 && response.supportDegradeVerify) {
                                if (!response.showSelectBox) goToOtherVerifyPage(response.degradeVerifyData) else showChangeAlert(response.degradeVerifyData)
                            } else {
                                goToForgetPasswordPage()
                            }
                        }

                        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                            goToForgetPasswordPage()
                        }

                    })


                } else {
                    // sotp
                    PayVerifySotpClient.sendForgotPwd(mContext?.supportFragmentManager,pageModel?.requestID, pageModel?.nonce, ctripPaymentDeviceInfosModel, object : PaySOTPCallback<PwdAuthForgotPwdResponse> {
                        override fun onSucceed(response: PwdAuthForgotPwdResponse) {
                            // The SOTP reply signals success with result == 0 rather than a head
                            // code, but the branching is otherwise the same as the HTTP path.
                            if (response.result == 0 && response.supportDegradeVerify) {
                                if (!response.showSelectBox) goToOtherVerifyPage(response.degradeVerifyData) else showChangeAlert(response.degradeVerifyData)
                            } else {
                                goToForgetPasswordPage()
                            }
                        }

                        override fun onFailed(error: SOTPClient.SOTPError?) {
                            goToForgetPasswordPage()
                        }
                    })
                }
            }
        })
    }

    fun handleDegradeVerify(supportDegradeVerify: Boolean?, degradeVerifyData: String?) {
        // Elvis binds tighter than &&, so this reads (flag ?: false) && data not blank; a null
        // flag or blank data goes to the H5 page.
        if (supportDegradeVerify?: false && !degradeVerifyData.isNullOrBlank()) {
            goToOtherVerifyPage(degradeVerifyData)
        } else {
            goToForgetPasswordPage()
        }
    }

    private fun goToForgetPasswordPage() {
        val url = pageModel?.forgotPasswordUrl
        // Without a URL the method returns quietly and no refresh or callback happens.
        if (url.isNullOrBlank()) return
        // In this branch the callback passed to go2H5WithHolding always refreshes, with no event
        // registration or delayed check.
        if (CtripPayInit.isQunarApp) {
            VerifyUtils.go2H5WithHolding(mContext as Activity?, pageModel?.forgotPasswordUrl) {
                callBack?.refreshComponent()
            }
        } else {
            // Registering before the launch keeps an event fired by the H5 page from being missed,
            // and the flag reset discards a result from an earlier launch.
            initEventCenter()
            hasResultFromCRN = false
            VerifyUtils.go2H5WithHolding(mContext as Activity?, pageModel?.forgotPasswordUrl) {
                // With no half-screen fragment on top, the code waits 1500 ms for the event and
                // refreshes only if none came. If a fragment is present, nothing refreshes here
                // and the event handler decides.
                val result = getTopFragment()
                if (result == null) {
                    ThreadUtils.postDelayed(Runnable {
                       if (!hasResultFromCRN) { //没有返回 刷新
                            callBack?.refreshComponent()
                        }
                    }, 1500)
                }
            }
        }
    }

    private fun getTopFragment(): Fragment? {
        // Prefers the helper's top half-screen fragment; otherwise it takes the first
        // PayBaseHalfScreenFragment in the manager's list order, or null.
        var result = PayHalfFragmentUtil.getTopHalfScreenFragment(mContext?.supportFragmentManager)
        if (result == null) {
            mContext?.supportFragmentManager?.fragments?.let{
                for (item in it) {
                    if (item is PayBaseHalfScreenFragment) {
                        result = item
                        break
                    }
                }
            }
        }
        return result
    }

    private fun initEventCenter() {
        // The handler switches to the UI thread and acts only for findPsdRet. It unregisters
        // itself after handling the event, so one launch handles one result.
        CtripEventCenter.getInstance().register(this@PayForgetPasswordPresenter, eventName_findPsdRet) { s, o ->
            ThreadUtils.runOnUiThread {
                if (s == eventName_findPsdRet) {
                    hasResultFromCRN = true
                    PayLogUtil.payLogDevTrace("o_pay_forgetpassword_findPsdRet", o?.toString()?: "dataEmpty")
                    // type defaults to 2 when the key is absent. For example, the payload
                    // {"type":2} while a half-screen fragment is showing triggers no refresh,
                    // while {"type":1} always refreshes, on the IO thread.
                    val type = (o as JSONObject?)?.optInt("type", 2)
                    val tag = getTopFragment()
                    PayLogUtil.payLogDevTrace("o_pay_forgetpassword_top_fragment", tag?.tag?: "tag is null")
                    if (type == 1 || tag == null) {
                        ThreadUtils.runOnIOThread {
                            callBack?.refreshComponent()
                        }
                    }
                    CtripEventCenter.getInstance().unregister(this@PayForgetPasswordPresenter, eventName_findPsdRet)
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Covers the case where the event never arrived, so the registration does not outlive the
        // activity.
        CtripEventCenter.getInstance().unregister(this@PayForgetPasswordPresenter, eventName_findPsdRet)
    }

    private fun showChangeAlert(degradeVerifyData: String?) {
        // The order of the titles must match the indices 0, 1 and 2 handled in the item click
        // listener below.
        val titleArray: MutableList<String> = arrayListOf()
        titleArray.add(PayResourcesUtil.getString(R.string.pay_verify_other))
        titleArray.add(PayResourcesUtil.getString(R.string.pay_verify_find_password))
        titleArray.add(PayResourcesUtil.getString(R.string.pay_cancel))

        val fragmentManager = mContext?.supportFragmentManager ?: return
        val array: Array<CharSequence?> = arrayOfNulls(titleArray.size)
        val arrayColor: Array<Int?> = arrayOfNulls(titleArray.size)
        // Only the first item gets a color; the other entries stay null. The first item is styled
        // with pay_text_ffffff_bold and the others are plain bold.
        arrayColor[0] = PayResourcesUtil.getColor(R.color.pay_color_0086f6)
        titleArray.forEachIndexed { index, title ->  array[index] = if (index == 0) CharsHelper.MultiSpanBuilder().appendAppearance(title, R.style.pay_text_ffffff_bold).build() else CharsHelper.MultiSpanBuilder().append(title, StyleSpan(Typeface.BOLD)).build()}
        val msgStr: CharSequence? = CharsHelper.MultiSpanBuilder().append(PayResourcesUtil.getString(R.string.pay_verify_change_other_title), StyleSpan(Typeface.BOLD)).build()
        PromptDialog.Builder(fragmentManager)
                .setMessage(msgStr)
                .setItems(array, arrayColor) { dialog, which ->
                    when (which) {
                        0 -> {
                            PayLogUtil.logTrace("c_pay_pwddegrade_pwdforget_degrade", logInfo)
                            // Passing false hides the forgot-password item, since the user can
                            // already pick it directly in this dialog.
                            goToOtherVerifyPage(degradeVerifyData, false)
                        }
                        1 -> {
                            PayLogUtil.logTrace("c_pay_pwddegrade_pwdforget_forget", logInfo)
                            goToForgetPasswordPage()
                        }
                        2 -> {
                            PayLogUtil.logTrace("c_pay_pwddegrade_pwdforget_cancel", logInfo)
                        }
                    }
                    // Every choice, cancel included, closes the dialog after its action starts.
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * Item clicks on the root view are routed to go2ItemVerifyPager, and the page opens
     * full-screen or half-screen according to isFullScreen (null counts as half-screen).
     */
    private fun goToOtherVerifyPage(degradeVerifyData: String?, isShowForgetPWItem: Boolean = true) {
        val verifyRootView = VerifyRootView(mContext)
        verifyRootView.setShowForgerPassWordItem(isShowForgetPWItem)
        verifyRootView.setVerifyItemClick { data ->
            go2ItemVerifyPager(data, callBack)
        }
        val rootFragment = VerifyRootFragment.newInstance(pageModel?.isFullScreen?: false, verifyRootView, degradeVerifyData) {
            // This lambda reports a cancel through verifyCancel only when the page model is
            // locked.
            if (pageModel?.isLock == true) verifyCancel()
        }
        PayHalfFragmentUtil.go2Fragment(pageModel?.isFullScreen?: false, mContext?.supportFragmentManager, rootFragment, null, null)
    }

    protected fun verifyCancel() {
        val data = JSONObject()
        // resultCode 3 is the value this presenter sends to the callback for a cancelled
        // verification.
        data.put("resultCode", 3)
        callBack?.onVerifyResult(data)
    }
    private fun go2ItemVerifyPager(data: PayVerifyDataModel.DegradeVerifyItemsModel, verifyCallback: VerifyMethod.VerifyCallBack?) {
        // verifyType values other than 1, 5 and -1 are ignored and do nothing.
        when (data.verifyType) {
            1 /* 短信 */ -> {
                PayLogUtil.logTrace("c_pay_pwddegrade_sms", logInfo)
                go2messageVerifyPager(data.phoneNo, data.merchId, verifyCallback)
            }
            5 /* 刷脸 */ -> {
                PayLogUtil.logTrace("c_pay_pwddegrade_face", logInfo)
                go2PayFaceAuth(verifyCallback)
            }
            -1 /* 忘记密码 */ -> {
                PayLogUtil.logTrace("c_pay_pwddegrade_pwdforget", logInfo)
                goToForgetPasswordPage()
            }
        }
    }

    private fun go2messageVerifyPager(phoneNo: String?, merchId: String?, verifyCallback: VerifyMethod.VerifyCallBack?) {
        if (mContext == null) return
        // authInfo is created on demand so the phone number has somewhere to go; a null phone is
        // stored as an empty string.
        if (pageModel?.authInfo == null) pageModel?.authInfo = PayVerifyApiManager.AuthInfo()
        pageModel?.authInfo?.apply { setPhoneNo(phoneNo?: "") }
        pageModel?.merchantId = merchId
        // Both the nonce and the request ID fall back to empty strings, and setDegradeVerify(true)
        // marks this SMS check as a degraded one.
        PaySMSVerify(mContext, pageModel?.requestID?: "", verifyCallback, pageModel, false).apply {
            setMNonce(pageModel?.nonce?: "")
            setNotShowSuccess(pageModel?.notShowSuccess ?: false)
            setDegradeVerify(true)
            verify()
        }
    }

    private fun go2PayFaceAuth(callBack: VerifyMethod.VerifyCallBack?) {
        if (mContext == null) return
        // Configured like the SMS path: same nonce, notShowSuccess and degrade flag, then
        // verification starts right away.
        PayFaceAuthVerify(mContext, pageModel?.requestID?: "", callBack, pageModel).apply {
            setMNonce(pageModel?.nonce?: "")
            setNotShowSuccess(pageModel?.notShowSuccess ?: false)
            setDegradeVerify(true)
            verify()
        }
    }

    companion object {
        /**
         * The same name is used to register, to check inside the handler and to unregister, so all
         * three must stay in step.
         */
        const val eventName_findPsdRet = "findPsdRet"
    }
}
