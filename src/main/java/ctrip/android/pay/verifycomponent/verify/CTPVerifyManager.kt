/*
 * Runs one payment identity check and reports its result as JSON to the
 * ICtripPayVerifyResultCallback given at construction. A caller builds the manager through
 * getInstance and calls startVerify. That call parses requestData into the shared pageViewModel
 * and opens a pay activity with this manager as its controller. The activity is then passed to
 * execute, which takes one of three routes: it reports success at once (the lead-only path), it
 * hands the whole flow to PayVerifyApiManager, or it fetches device info and sends an init request
 * over HTTP or SOTP. The init result code decides which dialog or verify strategy comes next.
 * Every strategy reports back through verifyCallback, and every ending goes through finalCallBack.
 */
package ctrip.android.pay.verifycomponent.verify

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.controller.IExecuteController
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.TouchPayInformationModel
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.ActivityUtils
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.JSONs
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayLeadInfoModel
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.guide.PayForChoiceFragment
import ctrip.android.pay.verifycomponent.http.PayVerifyHttp
import ctrip.android.pay.verifycomponent.http.model.InitPwdAuthResponseType
import ctrip.android.pay.verifycomponent.model.PayPasswordABTestModel
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.sotp.PayVerifySotpClient
import ctrip.android.pay.verifycomponent.sotp.model.InitPwdAuthResponse
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.android.pay.verifycomponent.util.VerifyUtils
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import org.json.JSONObject

/**
 * Component Entrance
 */
class CTPVerifyManager(
        private val requestData: JSONObject,
        private val callback: ICtripPayVerifyResultCallback
) : IExecuteController {
    /**
     * Set only in execute, so it is null until the host activity arrives; dialogs, verify
     * strategies and finishing the page all depend on it.
     */
    private var mContext: CtripBaseActivity? = null
    /**
     * The strategy chosen by the latest processVerifyMethod run; it is replaced on each successful
     * init.
     */
    private var verifyMethod: VerifyMethod? = null
    private var requestID: String = ""
    private var fingerHintText = ""
    private val pageViewModel = PayVerifyPageViewModel()
    /**
     * Becomes true once password verify or forgot-password is entered, which stops later refreshes
     * from choosing fingerprint; this class never resets it to false.
     */
    private var isCurrentPwd = false

    /**
     * The value 2 selects SMS verification and sends 1 to the init request; any other value sends
     * 0.
     */
    private var verifyType: Int = 1

    //Enter the component to start through
    fun startVerify(): Boolean {
        // praseParams only returns 0 or -1. A missing requestID gives -1, so the toast text ends
        // in "(Pay-1)" and no activity starts.
        val ret = praseParams()
        if (ret != 0) {
            CommonUtil.showToast("系统繁忙,请稍后重试(Pay$ret)")
            return false
        }
        // Hands this manager over as the IExecuteController; the rest of the flow continues in
        // execute, which receives the activity.
        ActivityUtils.startCtripPayActivity2(CtripPayInit.getCurrentActivity(), this)
        return true
    }

    //Parameter Analysis
    private fun praseParams(): Int {
        // When type is absent it defaults to 1, which means non-SMS verification.
        verifyType = requestData.optInt("type", 1)
        //requestID Request number, required
        requestID = requestData.optString("requestID", "")
        // requestID is the only mandatory field; every other key below falls back to a default.
        if (StringUtil.emptyOrNull(requestID)) return -1
        //pwdHintText Title text not required
        pageViewModel.setSubTitle(requestData.optString("pwdHintText", ""))
        pageViewModel.navTitle = requestData.optString("navTitle", "")
        //fingerHintText fingerprint text not required
        fingerHintText = requestData.optString("fingerHintText", "")
        //shouldOpenFingerPay?：= true
        if (requestData.has("shouldOpenFingerPay")) {
            // The value is written only when the key is present, so the model's own default stays
            // otherwise.
            pageViewModel.setShouldOpenFingerPay(requestData.optBoolean("shouldOpenFingerPay", true))
        }
        pageViewModel.setNotShowSuccess(requestData.optBoolean("notShowSuccess", false))
        pageViewModel.setFullScreen(requestData.optBoolean("isFullScreen", false))
        pageViewModel.setSource(requestData.optString("source", ""))
        pageViewModel.setSourceToken(requestData.optString("sourceToken", ""))
        // A blank or unparseable authInfo becomes null instead of failing the whole parse.
        pageViewModel.setAuthInfo(try {
            if (requestData.optString("authInfo", "").isBlank()) null
            else JSONs.parseObject(requestData, "authInfo", PayVerifyApiManager.AuthInfo::class.java)
        }catch (e:Exception){
            null
        })
        pageViewModel.setRequestID(requestID)
        pageViewModel.setApiCallType(requestData.optInt("apiCallType", 0))
        pageViewModel.setMerchantId(requestData.optString("merchantId", ""))
        // A parse failure of orderInfo or leadInfo is swallowed, and this call leaves that field
        // unset.
        try {
            pageViewModel.setOrderInfo(JSONs.parseObject(requestData, "orderInfo", PayOrderCommModel::class.java))
        }catch (e:Exception){}
        try {
            pageViewModel.setLeadInfo(JSONs.parseObject(requestData, "leadInfo", PayLeadInfoModel::class.java))
        }catch (e:Exception){}

        return 0
    }

    //Determine Verify Mode
    private fun initVerifyType(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?) {
        // Both transports feed the same two steps, buildPageModel and then handleInitSuccessRC; a
        // transport error goes to handleInitFailed instead.
        if (PayPasswordUtil.isHttp) {
            PayVerifyHttp.initVerifyData(requestID, pageViewModel.sourceToken, pageViewModel.source, if (verifyType == 2) 1 else 0, ctripPaymentDeviceInfosModel, object : PayHttpCallback<InitPwdAuthResponseType> {
                override fun onSucceed(response: InitPwdAuthResponseType?) {
                    buildPageModel(response?.nonce,response?.title,response?.subTitle,response?.backgroundColor,response?.forgotPasswordUrl,response?.protocolTitle,response?.protocolUrl,response?.abTestInfo,response?.keyboardTitle)
                    // Maps the HTTP success code 100000 to 0 so both transports share one code
                    // scheme. A missing head gives -1, which lands in the generic retry dialog.
                    val errorCode = if (response?.head?.code == 100000) 0 else response?.head?.code ?: -1
                    val touchPayInformationModel = TouchPayInformationModel().apply {
                        payToken = response?.touchPayInfo?.touchPayToken
                        // A missing touchPayStatus becomes -1, which can never pass the
                        // fingerprint check of touchPayStatus == 0.
                        touchPayStatus = response?.touchPayInfo?.touchPayStatus ?: -1
                    }
                    handleInitSuccessRC(errorCode, response?.head?.message, touchPayInformationModel, response?.pwdModuleStatus, response?.nonce, ctripPaymentDeviceInfosModel,response?.isSupportDegradeVerify,response?.degradeVerifyData)
                }

                override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                    handleInitFailed(error?.exception?.message)
                }

            })
        } else {
            PayVerifySotpClient.initVerifyData(mContext?.supportFragmentManager, requestID, pageViewModel.sourceToken, pageViewModel.source, if (verifyType == 2) 1 else 0, ctripPaymentDeviceInfosModel, object : PaySOTPCallback<InitPwdAuthResponse> {
                override fun onSucceed(response: InitPwdAuthResponse) {
                    buildPageModel(response.nonce,response.title,response.subTitle,response.backgroundColor,response.forgotPasswordUrl,response.protocolTitle,response.protocolUrl,response.abTestInfo,response.keyboardTitle)
                    handleInitSuccessRC(response.result, response.resultMessage, response.touchPayInfoModel, response.pwdModuleStatus, response.nonce, ctripPaymentDeviceInfosModel,response.supportDegradeVerify,response.degradeVerifyData)
                }

                override fun onFailed(error: SOTPClient.SOTPError?) {
                    handleInitFailed(error?.errorInfo)
                }
            })
        }
    }
    //Processes the returnData of a successful request for initialization
    private fun handleInitSuccessRC(rc: Int?, msg: String?, touchPayInformationModel: TouchPayInformationModel?, pwdModuleStatus: Int?, nonce: String?,ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?,supportDegradeVerify:Boolean?,degradeVerifyData:String?) {
        // 0 moves on to choosing a strategy, 6 offers password setup, and 2 means locked. Code 1
        // and any other code show the retry dialog. Retry reruns execute from the start, device
        // info included. Cancel always ends with resultCode 3.
        if(rc == 0) processVerifyMethod(touchPayInformationModel, pwdModuleStatus, nonce, ctripPaymentDeviceInfosModel)
        else if (rc == 1) AlertUtils.showExcute(mContext as FragmentActivity?, msg, PayResourcesUtil.getString(R.string.pay_retry), PayResourcesUtil.getString(R.string.pay_cancel), { execute(mContext) }, { finalCallBack(buildFailedResult()) }, false, "")
        else if (rc == 6) AlertUtils.showExcute(mContext as FragmentActivity?, PayResourcesUtil.getString(R.string.fast_pay_not_setting_password), PayResourcesUtil.getString(R.string.pay_go_to_set), PayResourcesUtil.getString(R.string.pay_cancel), { setPassword() },  { finalCallBack(buildFailedResult()) }, false, "")
        else if (rc == 2) {
            //Processing lock status
            pageViewModel.lock = true
            // A null supportDegradeVerify is passed as false, never null, so forgetPwd takes the
            // handleDegradeVerify branch from this dialog.
            AlertUtils.showExcute(mContext as FragmentActivity?, msg, if(supportDegradeVerify == true)PayResourcesUtil.getString(R.string.pay_verify_other) else PayResourcesUtil.getString(R.string.pay_verify_find_password), PayResourcesUtil.getString(R.string.pay_cancel), { forgetPwd(supportDegradeVerify ?: false,degradeVerifyData) },  { finalCallBack(buildFailedResult()) }, false, "")
        } else AlertUtils.showExcute(mContext as FragmentActivity?, msg, PayResourcesUtil.getString(R.string.pay_retry), PayResourcesUtil.getString(R.string.pay_cancel), { execute(mContext) }, { finalCallBack(buildFailedResult()) }, false, "")
    }

    private fun handleInitFailed(msg: String?) {
        // A transport failure shows the same retry or cancel choice as an unrecognised result
        // code.
        AlertUtils.showExcute(mContext as FragmentActivity?, msg, PayResourcesUtil.getString(R.string.pay_retry), PayResourcesUtil.getString(R.string.pay_cancel), { execute(mContext) }, { finalCallBack(buildFailedResult()) }, false, "")
    }

    //Setting the password
    private fun setPassword() {
        // Returns without any callback when there is no activity. On completion, setPassword's
        // callback reruns execute so the init request is sent again.
        if (mContext == null) {
            return
        }
        PayBusinessUtil.setPassword(mContext as Context,"ctrip_prepaypwdcheck_pwdset" ,null, null,{execute(mContext)},pageViewModel.isFullScreen ,pageViewModel.orderInfo)
    }

    //Different check methods are processed according to different initialization data later
    private fun processVerifyMethod(touchPayInformationModel: TouchPayInformationModel?, pwdModuleStatus: Int?, nonce: String?, ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?) {
        // Branch order matters: SMS (type 2) wins first. Fingerprint needs all of these: device
        // support, touchPayStatus 0, bit 0 of pwdModuleStatus clear, password not already in use,
        // and hasKey. Everything else falls to password. For example, pwdModuleStatus 3 gives 3
        // and 1 = 1, so password is used; 2 gives 0, so fingerprint is allowed.
        var isHasFingerPrint = FingerPassUtil.isDeviceSupportFinger(mContext)
        if(isHasFingerPrint == true) {
            PayLogUtil.payLogDevTrace("o_pay_password_fingerprint_support")
        }
        var hasKey = true
        // 在非Qunar环境下，不应该添加此判断
        if(CtripPayInit.isQunarApp() && CtripPayInit.getPasswordImpl() != null) {
            // hasKey stays true unless both conditions hold; then it depends on whether the
            // encoded token is non-blank.
            hasKey = FingerSecurityUtil.getEncodedToken("").isNullOrBlank().not()
        }
        when {
            verifyType == 2 -> {
                if (mContext != null) verifyMethod = PaySMSVerify(mContext as FragmentActivity, requestID, verifyCallback, pageViewModel)
            }
            isHasFingerPrint && touchPayInformationModel?.touchPayStatus == 0 && (pwdModuleStatus ?: 0) and 1 != 1 && !isCurrentPwd && hasKey -> {
                if (mContext != null) {
                    verifyMethod = FingerVerify(mContext as FragmentActivity, ctripPaymentDeviceInfosModel, requestID, verifyCallback, pageViewModel)
                    (verifyMethod as FingerVerify).setVerifyText(fingerHintText)
                    (verifyMethod as FingerVerify).mPayToken = touchPayInformationModel?.payToken ?: ""
                    (verifyMethod as FingerVerify).mFingerFailedCallback = {
                        pageViewModel.setShouldOpenFingerPay(false)
                    }
                }
            }
            else -> {
                // Set before the strategy is built, so a refresh after this point also lands on
                // password.
                isCurrentPwd = true
                if (mContext != null) {
                    verifyMethod = PasswordVerify(mContext as FragmentActivity, requestID, verifyCallback, pageViewModel)
                    (verifyMethod as? PasswordVerify)?.setVerifyText(pageViewModel.getSubTitle() ?: "")
                }

            }
        }
        // These fields are applied to whichever strategy was built, and verify() starts it. When
        // mContext was null, no new strategy is created in any branch.
        verifyMethod?.fingerPrintType = touchPayInformationModel?.fingerPrintType ?: 0
        verifyMethod?.mNonce = nonce ?: ""
        verifyMethod?.notShowSuccess = pageViewModel.getNotShowSuccess() ?: false
        verifyMethod?.verify()
    }

    private fun buildPageModel(nonce: String?, title: String?, subTitle: String?, backgroundColor: String?, forgotPasswordUrl: String?, protocolTitle: String?, protocolUrl: String?, abTestInfo: String?,keyboardTitle:String?) {
        pageViewModel.setNonce(nonce)
        pageViewModel.setTitle(title)
        // A pwdHintText from the request takes precedence; the server subTitle fills in only when
        // the model's subtitle is blank.
        if(pageViewModel.getSubTitle().isNullOrBlank()) pageViewModel.setSubTitle(subTitle)//If the page has no secondary title before, the title is taken
        // When parseColor yields null, the theme's primary colour is left unchanged.
        ViewUtil.parseColor(backgroundColor)?.let {
            CodeBasedThemeHelper.setVerifyPasswordPrimary(it)
        }
        pageViewModel.setForgotPasswordUrl(forgotPasswordUrl)
        pageViewModel.setProtocolTitle(protocolTitle)
        pageViewModel.setProtocolUrl(protocolUrl)
        if (abTestInfo?.isNotBlank() == true) {
            // A malformed abTestInfo is ignored, and the model keeps whatever A/B data it already
            // had.
            kotlin.runCatching {
                pageViewModel.setAbTestInfo(JSON.parseObject(abTestInfo, PayPasswordABTestModel::class.java))
            }
        }
        pageViewModel.setKeyboardTitle(keyboardTitle)
    }

    /**
     * One callback is shared by every verify strategy and by the forgot-password presenter. Only
     * resultCode 1 counts as success; any other value, including a missing one read as 0, is
     * passed through unchanged.
     */
    private val verifyCallback = object : VerifyMethod.VerifyCallBack {
        override fun onVerifyResult(jsonResult: JSONObject) {
            if (jsonResult.optInt("resultCode", 0) == 1) {
                afterSuccessProcess(jsonResult)
            } else {
                finalCallBack(jsonResult)
            }
        }

        override fun onForgetPassword() {
            // Passing two nulls selects the standard forgot-password flow rather than degraded
            // verification.
            forgetPwd(null,null)
        }

        override fun refreshComponent() {
            // A refresh reruns the whole execute flow with the current activity.
            execute(mContext)
        }

    }


    /**
     * resultCode 3 is the result for every cancel button and every give-up path in this class.
     */
    private fun buildFailedResult(): JSONObject {
        val result = JSONObject()
        result.put("resultCode", 3)
        return result
    }
    //Success Callback
    private fun afterSuccessProcess(jsonResult: JSONObject) {
        // Success and failure both end in finalCallBack.
        finalCallBack(jsonResult)
    }

    private fun finalCallBack(jsonResult: JSONObject) {
        // Logs -1 when resultCode is missing. The activity is finished first, and the result is
        // posted 300 ms later; the delay is independent of mContext being null.
        PayLogUtil.payLogDevTrace("o_pay_verifypassword_result_status", "resultCode = ${jsonResult.optInt("resultCode", -1)}")
        mContext?.finish()
        ThreadUtils.postDelayed({ callback.onVerifyResult(jsonResult) }, 300L)
    }

    /**
     * Reports success with an empty token and resultCode 1, without any verification; used by the
     * lead-only path of execute.
     */
    internal fun payFingerTaskAfer() {
        val jsonResult = JSONObject()
        jsonResult.put("token", "")
        jsonResult.put("resultCode", 1)
        afterSuccessProcess(jsonResult)
    }

    override fun execute(mContext: CtripBaseActivity?) {
        // The stored activity serves every later dialog, retry and refresh.
        this@CTPVerifyManager.mContext = mContext
        // 混合场景非指纹处理
        if (requestData.has("leadInfo") && !requestData.getString("leadInfo").isNullOrBlank()) {
            if (pageViewModel.getLeadInfo() == null) {
                payFingerTaskAfer()
                return
            }

            // The trace map may be null, in which case the extra trace fields are skipped.
            var map : MutableMap<String, Any?>? =  PayLogUtil.getTraceExt(pageViewModel.getOrderInfo())
            map?.let {
                it["openRequestID"] = pageViewModel.requestID
                it["source"] = pageViewModel.source
                it["sourceToken"] = pageViewModel.sourceToken
                it["leadInfo"] = pageViewModel.getLeadInfo()
                it["FingerprintGuide"] = ""
            }

            PayLogUtil.logDevTrace("o_pay_lead_only_start", map)
            val shouldGuideFinger = VerifyUtils.shouldGuideFingerPay()
            // The fingerprint guide opens only when the device supports fingerprint and
            // VerifyUtils allows it. Both onSuccess and onCancel log the outcome and then report
            // success, so the guide never changes the result.
            if (FingerPassUtil.isDeviceSupportFinger(mContext) && shouldGuideFinger) {
                PayPasswordUtil.go2FingerprintGuidePage(mContext as FragmentActivity, 0, "", pageViewModel, true, object : PayForChoiceFragment.OperationCallback {
                    override fun onSuccess(context: Context?) {
                        map?.put("FingerprintGuide", "Success")
                        PayLogUtil.logDevTrace("o_pay_lead_only_start", map)

                        payFingerTaskAfer()
                    }

                    override fun onCancel(context: Context?) {

                        map?.put("FingerprintGuide", "fail")
                        PayLogUtil.logDevTrace("o_pay_lead_only_start", map)

                        payFingerTaskAfer()
                    }
                })
                return
            }

            payFingerTaskAfer()
            return
        }
        // Clears the lock that result code 2 sets, so each new run starts unlocked.
        pageViewModel.lock = false
        val apiCallType = pageViewModel.getApiCallType()
        if (apiCallType != 0) {
            // A non-zero apiCallType hands the flow, and the original callback, to
            // PayVerifyApiManager. The instance is not kept, and this manager does nothing more.
            PayVerifyApiManager(mContext, pageViewModel, callback)
            return
        }
        val supportFragmentManager = mContext?.supportFragmentManager
        // Removes all half-screen fragments so each run starts without leftover pages.
        PayHalfFragmentUtil.removeHalfScreenAllFragment(supportFragmentManager)
        //Query Device information
        DeviceInfos.getInstance().handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener {
            override fun onGetDeviceInfos(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?, isReadSuccess: Boolean) {
                //Jump Validation Method
                initVerifyType(ctripPaymentDeviceInfosModel)
            }
        })
    }

    private fun forgetPwd(supportDegradeVerify:Boolean?,degradeVerify:String?){
        PayLogUtil.payLogDevTrace("o_pay_verifypassword_forget")// Forget Password
        if (mContext != null) {
            // Marks password as current, so a refresh after forgot-password skips fingerprint.
            isCurrentPwd = true
            val forgetPwdHandle = PayForgetPasswordPresenter(mContext as FragmentActivity, pageViewModel, verifyCallback)
            // Only the double-null call from onForgetPassword reaches the standard handler; any
            // non-null flag or non-blank data goes to degraded verification.
            if (supportDegradeVerify == null && degradeVerify.isNullOrBlank()) {
                forgetPwdHandle.forgetPasswordHandle()
                return
            }
            forgetPwdHandle.handleDegradeVerify(supportDegradeVerify,degradeVerify)
        }
    }
    companion object {
        /**
         * Returns a fresh manager on every call; nothing is cached or shared between instances.
         */
        fun getInstance(requestJson: JSONObject, callback: ICtripPayVerifyResultCallback): CTPVerifyManager {
            return CTPVerifyManager(requestJson, callback)
        }
    }
}
