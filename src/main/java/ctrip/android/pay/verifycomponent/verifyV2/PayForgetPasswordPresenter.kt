/*
 * Handles a "forgot password" action during payment verification. It fetches device info, sends a
 * forgot-password request, and then takes one of three paths: it opens a degraded verification
 * page (SMS or face), shows a three-choice dialog, or opens the forgot-password web page. That
 * page reports back through a CtripEventCenter event, which sets a shared flag. A delayed check
 * falls back to cancelling or refreshing when no event has arrived. Outcomes reach the
 * VerifyCallBack as a failed result or a refreshComponent request, and pageModel serves as shared
 * state that is both read and written here.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.content.DialogInterface
import android.graphics.Typeface.BOLD
import android.text.style.StyleSpan

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.foundation.base.PayLifecycleObserver
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.CharsHelper.MultiSpanBuilder
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.view.PromptDialog
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.http.PayVerifyHttp
import ctrip.android.pay.verifycomponent.http.model.PwdAuthForgotPwdResponseType
import ctrip.android.pay.verifycomponent.model.PayVerifyDataModel.DegradeVerifyItemsModel
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.util.RepeatEnterPwdAlarm
import ctrip.android.pay.verifycomponent.util.VerifyUtils
import ctrip.android.pay.verifycomponent.verify.PayVerifyApiManager
import ctrip.android.pay.verifycomponent.verify.VerifyRootFragment
import ctrip.android.pay.verifycomponent.verifyV2.VerifyMethod.VerifyCallBack
import ctrip.android.pay.verifycomponent.widget.VerifyRootView
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.threadUtils.ThreadUtils

import org.json.JSONObject

/**
 * Registers itself as an observer of the activity lifecycle at construction so that onDestroy can
 * drop the event listener. A null mContext means no observer is added and most navigation silently
 * does nothing.
 */
class PayForgetPasswordPresenter(val mContext: FragmentActivity?, val pageModel: PayVerifyPageViewModel?,
                                    val callBack: VerifyCallBack? = null) : PayLifecycleObserver {

    /**
     * Reset to false just before the web page opens and set to true when the findPsdRet event
     * arrives. The delayed check in goToForgetPasswordPage reads it to decide whether a fallback
     * is needed.
     */
    private var hasResultFromCRN = false

    init {
        mContext?.lifecycle?.addObserver(this)
    }

    /**
     * Device info is collected first because the request needs it. When a succeed lambda is given,
     * the caller gets the message and degrade data and this presenter does no navigation itself;
     * without a lambda, the response is routed internally.
     */
    fun forgetPasswordHandle(succeed: ((message: String?, supportDegradeVerify: Boolean?, degradeVerifyData: String?) -> Unit?)? = null) {
        DeviceInfos.getInstance().handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener {
            override fun onGetDeviceInfos(devModel: CtripPaymentDeviceInfosModel?, isReSuccess: Boolean) {
                RepeatEnterPwdAlarm.repeatClickForgetPasswordAlarm(pageModel)
                PayVerifyHttp.sendForgotPwd(pageModel?.nonce, devModel, object : PayHttpAdapterCallback<PwdAuthForgotPwdResponseType> {
                    override fun onSucceed(response: PwdAuthForgotPwdResponseType?) {
                        succeed?.apply {
                            // Null fields are turned into "" and false, so the caller never
                            // receives nulls. It can pass these values straight to
                            // handleDegradeVerify.
                            invoke(response?.head?.message ?: "", response?.supportDegradeVerify ?: false, response?.degradeVerifyData ?: "" )
                            // This return leaves onSucceed itself, because apply is inline, so the
                            // internal forgetPasswordHandleSucceed path is skipped.
                            return
                        }
                        forgetPasswordHandleSucceed(response)
                    }

                    override fun onFailed(error: String?, errorCode: Int?) {
                        succeed?.apply {
                            // On failure the caller is told that no degrade is supported.
                            // handleDegradeVerify would then pick the forgot-password page.
                            invoke(error ?: "", false, "")
                            return
                        }
                        forgetPasswordHandleFailed()
                    }
                })
            }

        })
    }

    private fun forgetPasswordHandleSucceed(response: PwdAuthForgotPwdResponseType?) {
        // Degrade applies only when the head code equals 100000 and supportDegradeVerify is true.
        // Any other code, or a null response, falls through to the web page.
        if (response?.head?.code == 100000 && response?.supportDegradeVerify == true) { //降级请求成功
            if (response?.showSelectBox == false) { //直接进入降级验证页面
                goToOtherVerifyPage(response?.degradeVerifyData)
            } else {    //弹窗
                showChangeAlert(response?.degradeVerifyData)
            }
        } else {
            goToForgetPasswordPage()
        }
    }

    private fun forgetPasswordHandleFailed() {
        goToForgetPasswordPage()
    }

    /**
     * This is the entry point for callers that supplied the succeed lambda. A blank
     * degradeVerifyData counts as "no degrade" even when support is true.
     */
    fun handleDegradeVerify(supportDegradeVerify: Boolean?, degradeVerifyData: String?) {
        if (supportDegradeVerify == true && !degradeVerifyData.isNullOrBlank()) {
            //直接进入降级验证页面
            goToOtherVerifyPage(degradeVerifyData)
        } else {
            //传统找密码
            goToForgetPasswordPage()
        }
    }

    private fun goToForgetPasswordPage() {
        // With a blank or null forgotPasswordUrl nothing happens at all, and no callback is fired.
        if (!pageModel?.forgotPasswordUrl.isNullOrBlank() ) {
             //CRN回调方式处理
            if (!CtripPayInit.isQunarApp)
            {
                // The listener must be registered before the page opens so that a fast result
                // event is not missed.
                initEventCenter()
                hasResultFromCRN = false
                VerifyUtils.go2H5WithHolding(mContext, pageModel?.forgotPasswordUrl, object : CtripDialogHandleEvent {
                    override fun callBack() {
                        // The delayed fallback is scheduled only when no half-screen payment
                        // fragment is found. When such a fragment is present, the event handler is
                        // left to decide.
                        if (getTopFragment() == null)
                        {
                            // CRN跳转方式 1500毫秒后判断是否已返回结果，如果未返回，则走刷新流程
                            ThreadUtils.postDelayed({
                                // If 1500 ms pass without a findPsdRet event, the flow either
                                // cancels an API-only verify or asks the callback to refresh.
                                if (!hasResultFromCRN) {
                                    if (pageModel?.isOnlyApiVerify() == true) verifyCancel()
                                    else
                                    {
                                        //刷新收银台组件
                                        callBack?.refreshComponent()
                                    }
                                }
                            }, 1500L)
                        }
                    }
                })

            }else
            {
                // This branch registers no event listener. It cancels or refreshes as soon as the
                // dialog-handle callback runs.
                VerifyUtils.go2H5WithHolding(mContext,pageModel?.forgotPasswordUrl,  object : CtripDialogHandleEvent {
                    override fun callBack() {
                        if (pageModel?.isOnlyApiVerify() == true) verifyCancel()
                        else
                        {
                            //刷新收银台组件
                            callBack?.refreshComponent()
                        }
                    }
                })
            }
        }
    }

    /**
     * The top half-screen fragment is tried first. Otherwise the first PayBaseHalfScreenFragment
     * in the activity's fragment list is used. The result is null when mContext is null or no such
     * fragment exists.
     */
    private fun getTopFragment(): Fragment? {
        var fragment: Fragment? = PayHalfFragmentUtil.getTopHalfScreenFragment(mContext?.supportFragmentManager)
        if (fragment == null) {
            //尝试通过其中的Fragment找支付组件
            for (item in mContext?.supportFragmentManager?.fragments ?: emptyList<Fragment>()) {
                if (item is PayBaseHalfScreenFragment) {
                    fragment = item
                    break
                }
            }
        }
        return fragment
    }

    private fun initEventCenter()
    {
        // The response is hopped to the UI thread so that the flag and the fragment lookup run
        // there.
        CtripEventCenter.getInstance().register(this, eventName_findPsdRet, object : CtripEventCenter.OnInvokeResponseCallback{
            override fun invokeResponseCallback(eventType: String?, eventParam: JSONObject?) {
                ThreadUtils.runOnUiThread {
                    if (eventType == eventName_findPsdRet)
                    {
                        hasResultFromCRN = true
                        PayLogUtil.logDevTrace("o_pay_forgetpassword_findPsdRet", pageModel?.getLogExtData("接受忘记密码回调")?.apply {
                            put("setpwdResult", eventParam?.toString() ?: "dataEmpty")
                        })
                        //type为1，强制刷新收银台，否则通过top fragment判断
                        val type: Int? = eventParam?.optInt("type", 2)
                        val topFragment = getTopFragment()
                        PayLogUtil.payLogDevTrace("o_pay_forgetpassword_top_fragment",topFragment?.getTag() ?: "tag is null" )
                        if(type == 1 || topFragment == null)
                        {
                            // The cancel or refresh is dispatched to an IO thread rather than the
                            // UI thread.
                            ThreadUtils.runOnIOThread{
                                if (pageModel?.isOnlyApiVerify() == true) verifyCancel()
                                else
                                {
                                    //刷新收银台组件
                                    callBack?.refreshComponent()
                                }
                            }

                        }
                        // The listener unregisters after the first matching event, so later
                        // findPsdRet events are ignored until initEventCenter runs again.
                        CtripEventCenter.getInstance().unregister(this@PayForgetPasswordPresenter, eventName_findPsdRet)
                    }
                }

            }

        })
    }

    /**
     * The dialog items are built in the order "other verification", "find password", "cancel". The
     * click indices 0, 1 and 2 rely on that order.
     */
    private fun showChangeAlert(degradeVerifyData: String?) {
        val list = ArrayList<String>()
        list.add(PayResourcesUtil.getString(R.string.pay_verify_other))
        list.add(PayResourcesUtil.getString(R.string.pay_verify_find_password))
        list.add(PayResourcesUtil.getString(R.string.pay_cancel))
        val num = list.size
        val items: Array<CharSequence?> = arrayOfNulls(num)
        // Only the first item gets a color. The remaining entries stay null.
        val itemColors: Array<Int?> = arrayOfNulls(num)
        itemColors[0] = PayResourcesUtil.getColor(R.color.pay_color_0086f6)
        for ((index, value) in list.withIndex()) {
            if (index == 0) {
                // The first item uses a white bold text appearance over the blue color. The other
                // items are only bolded.
                items[index] = MultiSpanBuilder().appendAppearance(value, R.style.pay_text_ffffff_bold).build()
            } else {
                items[index] = MultiSpanBuilder().append(value, StyleSpan(BOLD)).build()
            }
        }

        val title = MultiSpanBuilder().append(PayResourcesUtil.getString(R.string.pay_verify_change_other_title),
                StyleSpan(BOLD)).build()
        mContext?.supportFragmentManager?.apply {
            PromptDialog.Builder(this).setMessage(title).setItems(items as Array<CharSequence>, itemColors as Array<Int>,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, wich: Int) {
                            when (wich) {
                                0 -> {    //其他验证方式
                                    PayLogUtil.logTrace("c_pay_pwddegrade_pwdforget_degrade", pageModel?.getLogExtData("密码降级弹出-去降级页面"))
                                    // The degraded page is opened without its forgot-password
                                    // entry, because this dialog already offered that choice.
                                    goToOtherVerifyPage(degradeVerifyData, false)
                                }

                                1 -> {   //找回密码
                                    PayLogUtil.logTrace("c_pay_pwddegrade_pwdforget_forget", pageModel?.getLogExtData("密码降级弹出-找回密码"))
                                    goToForgetPasswordPage()
                                }
                                2 -> {   //取消
                                    PayLogUtil.logTrace("c_pay_pwddegrade_pwdforget_cancel", pageModel?.getLogExtData("密码降级弹出-取消"))
                                    // Cancel reports a result only for an API-only verify.
                                    // Otherwise the dialog just closes.
                                    if (pageModel?.isOnlyApiVerify() == true)
                                        verifyCancel()
                                }
                            }
                            dialogInterface?.dismiss()
                        }

                    }).show()
        }
    }

    /**
     * mContext must be non-null here, or the !! throws. The page is full screen or half screen
     * according to pageModel.isFullScreen, which defaults to half screen.
     */
    private fun goToOtherVerifyPage(jsonString: String?, isShowForgerPassWordItem: Boolean = true) {
        val view = VerifyRootView(mContext!!)
        view.setShowForgerPassWordItem(isShowForgerPassWordItem)
        //直接跳转验证
        view.setVerifyItemClick {
            go2ItemVerifyPager(it, callBack)
        }

        // The close callback always cancels when pageModel.isLock is true. Otherwise it cancels
        // only for an API-only verify and returns quietly to the payment page.
        val fragment = VerifyRootFragment.newInstance(pageModel?.isFullScreen ?: false, view, jsonString) {
            if (pageModel?.isLock == true)
            {
                verifyCancel()
            }else
                //返回Pay
                if (pageModel?.isOnlyApiVerify() == true)
                    verifyCancel()
        }
        PayHalfFragmentUtil.go2Fragment(pageModel?.isFullScreen ?: false, mContext?.supportFragmentManager,
                fragment, null, null)
    }

    /**
     * Reports the end of verification through buildFailedResult, using the request ID and code 3.
     */
    private fun verifyCancel() {
        callBack?.onVerifyResult(buildFailedResult(pageModel?.requestID, null, 3))
    }

    /**
     * The meaning of verifyType is chosen here: 1 means SMS, 5 means face, and -1 means the
     * forgot-password page. Any other value or a null item does nothing.
     */
    private fun go2ItemVerifyPager(data: DegradeVerifyItemsModel?, verifyCallback: VerifyCallBack?) {
        if (data?.verifyType == 1) {
            PayLogUtil.logTrace("c_pay_prepaymid_pwddegrade_sms", pageModel?.getLogExtData("密码降级半浮层-点击短信"))
            if (pageModel?.isOnlyApiVerify() == true) {
                // For an API-only verify, SMS is not started here. Instead a failed result with
                // code 9 is returned, carrying the item's JSON under "extData" so the caller can
                // drive SMS itself.
                callBack?.onVerifyResult(buildFailedResult(pageModel?.requestID, null, 9).apply {
                    put("extData", data?.getJSONObject())
                })
            } else {
                go2messageVerifyPager(data?.phoneNo, data?.merchId, data?.phoneCountryCode,
                        data?.showPhoneNo, verifyCallback)
            }
        } else  if(data?.verifyType == 5) {
            PayLogUtil.logTrace("c_pay_prepaymid_pwddegrade_face", pageModel?.getLogExtData("密码降级半浮层-点击人脸"))
            go2PayFaceAuth(verifyCallback)
        } else if(data?.verifyType == -1) {
            PayLogUtil.logTrace("c_pay_prepaymid_pwddegrade_findpwd", pageModel?.getLogExtData("密码降级半浮层忘记密码"))
            goToForgetPasswordPage()
        }
    }

    private fun go2messageVerifyPager(phoneNo: String?, merchId: String?, phoneCountryCode: String?, showPhoneNo: String?, verifyCallback: VerifyCallBack?) {
        if (mContext != null) {
            // PaySMSVerify reads the phone and merchant fields from the shared pageModel, so these
            // values must be set before the verifier is built. authInfo is created lazily if it is
            // missing.
            if (pageModel?.authInfo == null) {
                pageModel?.authInfo = PayVerifyApiManager.AuthInfo()
            }
            pageModel?.authInfo?.phoneNo = phoneNo ?: ""
            pageModel?.merchantId = merchId
            pageModel?.countryCode = phoneCountryCode
            pageModel?.showPhoneNo = showPhoneNo
            // Both verifiers are marked as degradeVerify and reuse pageModel's nonce, falling back
            // to "" when it is null.
            PaySMSVerify(mContext, verifyCallback, pageModel, false).apply {
                this.mNonce = pageModel?.nonce ?: ""
                this.degradeVerify = true
                verify()
            }
        }
    }

    private fun go2PayFaceAuth(verifyCallback: VerifyCallBack?) {
        if (mContext != null) {
            PayFaceAuthVerify(mContext, verifyCallback, pageModel, false).apply {
                this.mNonce = pageModel?.nonce ?: ""
                this.degradeVerify = true
                verify()
            }
        }
    }

    /**
     * Drops the findPsdRet listener when the activity is destroyed. This covers the case where the
     * web page never sent a result.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy()
    {
        CtripEventCenter.getInstance().unregister(this, eventName_findPsdRet)
    }

    companion object{
        /**
         * This name must match the event name sent by the forgot-password page, because both
         * registration and the eventType check use it.
         */
        const val eventName_findPsdRet = "findPsdRet"
    }
}
