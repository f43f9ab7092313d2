/*
 * Runs a payment password verification from a caller's JSON request through to a single result
 * callback. startVerify copies the request into a shared PayVerifyPageViewModel and first lets
 * MiddleVerifyManager try to handle it. Otherwise it opens CtripPayActivity2 with this manager as
 * the IExecuteController, and execute takes an activity and starts either a fingerprint guide or
 * an init presenter. On init success, processVerifyMethod builds and runs a verify method from
 * VerifyFactory. Every path reports back through verifyCallback, whose result goes to
 * finalCallBack, which logs, closes the activity and calls the caller after a delay.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.foundation.activity.CtripPayActivity2
import ctrip.android.pay.foundation.controller.IExecuteController
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.ActivityUtils
import ctrip.android.pay.foundation.util.JSONs
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayLeadInfoModel
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.http.model.TouchPayInformation
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.android.pay.verifycomponent.util.PayPwdLogError
import ctrip.android.pay.verifycomponent.util.RepeatEnterPwdAlarm
import ctrip.android.pay.verifycomponent.verify.PayVerifyApiManager
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.threadUtils.ThreadUtils
import org.json.JSONObject

class CTPVerifyManager constructor(
    private val requestData: JSONObject,
    private val callback: ICtripPayVerifyResultCallback,
    private val isNewTokenModel: Boolean = false,
) : IExecuteController {
    /**
     * The activity given to execute. The lazy presenter and processVerifyMethod cast it to
     * FragmentActivity, so it must be set before either runs; it is cleared after a result is
     * delivered.
     */
    private var mContext: CtripBaseActivity? = null
    /**
     * State shared by every presenter and verify method created here; praseParams fills it and the
     * others read and update it, for example nonce and resultAuthCode.
     */
    private val pageViewModel = PayVerifyPageViewModel()

    fun startVerify(context: Activity): Boolean {
        val praseCode = praseParams()
        // Any non-zero parse code is shown in the toast, so a missing token or requestID appears
        // as "Pay-1", and false tells the caller nothing was started.
        if (praseCode != 0) {
            CommonUtil.showToast("系统繁忙,请稍后重试(Pay$praseCode)")
            PayPasswordUtil.sendWarnLog(PayPwdLogError.PAY_VERIFY_PASSWORD_PARAM_ERROR)
            return false
        }
        RepeatEnterPwdAlarm.enterVerifyNoCBAlarm(pageViewModel.pageTraceId, pageViewModel.sourceToken)
        payFullLinkLog("o_pay_start_verify_password", "BU开始调用密码组件",
            pageViewModel.getLogExtData("开始密码验证"), 6)

        val middlePresenter = MiddleVerifyManager(pageViewModel, verifyCallback)
        // When MiddleVerifyManager handles the verification itself, no activity is opened and the
        // result arrives through verifyCallback.
        if(middlePresenter.checkVerifyMethod(context)) {
            return true
        }
        // 跳转页面
        ActivityUtils.startCtripPayActivity2(context, this, 1)
        return true
    }

    /**
     * Single sink for results from the middle manager, presenters, verify methods and the
     * fingerprint guide.
     */
    private val verifyCallback = object : VerifyMethod.VerifyCallBack{
        override fun onVerifyResult(json: JSONObject?) {
            // 最终的返回
            finalCallBack(json ?: JSONObject())
            // Cleared only after finalCallBack, because finalCallBack uses mContext to finish the
            // activity.
            mContext = null
        }

        override fun onForgetPassword() {
            // Reaches the lazy presenter, so this fails if mContext has not been set by execute
            // before the presenter's first use.
            startInitVerify.forgetPwd(null, null)
        }

        override fun refreshComponent() {
            // Re-runs execute on the current activity; does nothing once a result has cleared
            // mContext.
            mContext?.let { execute(it) }
        }

    }

    /**
     * 解析外部传入参数
     * return code 为0表示解析成功；-1表示缺少必要参数
     */
    private fun praseParams(): Int {
        // Read before the token checks because the failure branches use it to decide whether to
        // dismiss the fingerprint loading.
        pageViewModel.isFingerprintPay = requestData.optBoolean("isFingerprintPay", false)
        // token处理
        if (isNewTokenModel) {
            // The new token model needs a non-empty token; the old model needs a non-empty
            // requestID in its place.
            pageViewModel.isNewTokenModel = true
            pageViewModel.token = requestData.optString("token", "")
            if (pageViewModel.token.isNullOrEmpty()){
                if (pageViewModel.isFingerprintPay == true) {
                    PayPasswordUtil.sendDismissLoading(pageViewModel)
                }
                return -1
            }
        } else {
            pageViewModel.requestID = requestData.optString("requestID", "")
            if (pageViewModel.requestID.isNullOrEmpty()){
                if (pageViewModel.isFingerprintPay == true) {
                    PayPasswordUtil.sendDismissLoading(pageViewModel)
                }
                return -1
            }
        }
        // Saved only after the identifier check passes; fields set before an early -1 stay on the
        // view model.
        pageViewModel.requestData = requestData

        pageViewModel.verifyType = requestData.optInt("type", 0)
        pageViewModel.subTitle = requestData.optString("pwdHintText", "")
        pageViewModel.fingerHintText = requestData.optString("fingerHintText", "")
        pageViewModel.sendMsgChannel = requestData.optString("sendMsgChannel", "")

        // true：弱提示指纹无密码页面
        // false：强提示输入密码页面
        pageViewModel.isOpenBiometric = requestData.optBoolean("isOpenBiometric", false)

        pageViewModel.convertToken = requestData.optString("convertToken", "")

        // Set only when the key is present, so the view model's own default applies otherwise; the
        // fallback true is used only when the value cannot be read as a boolean.
        if (requestData.has("shouldOpenFingerPay")) {
            /**
             * 外部可以传
             * 表示密码校验通过且返回了可开通指纹的信息，需要进行指纹开通弹框时
             * 是否弹出指纹开通弹框
             * 默认弹框
             * 此参数true，是表示在提示指纹支付开通时，
             * 如果用户勾选取消，再次支付是否还弹框
             */
            pageViewModel.shouldOpenFingerPay = requestData.optBoolean("shouldOpenFingerPay", true)
        }
        // Same rule as shouldOpenFingerPay: left untouched when the key is absent.
        if (requestData.has("forceNewVerify")) {
            /**
             * 外部可以传
             */
            pageViewModel.forceNewVerify = requestData.optBoolean("forceNewVerify", true)
        }
        pageViewModel.uidToken = requestData.optString("uidToken", "")
        // userId 处理
        pageViewModel.userId = ViewUtil.checkString(requestData.optString("userId", ""), CtripPayInit.cftUid)

        // Deleting the biometry GUID requires a uidToken; for example deleteBiometryGUID true with
        // no uidToken fails with -1.
        if (requestData.optBoolean("deleteBiometryGUID", false) && (pageViewModel.uidToken?:"").isEmpty()){
            return -1
        }

        pageViewModel.notShowSuccess = requestData.optBoolean("notShowSuccess", false)
        pageViewModel.hideLoading = requestData.optBoolean("hideLoading", false)
        pageViewModel.isFullScreen = requestData.optBoolean("isFullScreen", false)
        pageViewModel.source = requestData.optString("source", "")
        pageViewModel.loadingStyle = requestData.optInt("loadingStyle", 1)
        pageViewModel.loadingText = requestData.optString("loadingText", PayResourcesUtil.getString(R.string.pay_loading_default_text))
        pageViewModel.sourceToken = requestData.optString("sourceToken", "")

        // 解析authInfo字段，解析失败则置空
        pageViewModel.authInfo = try{
            val authInfoString = requestData.optString("authInfo", "")
            // A missing or blank authInfo gives null, and a parse exception also gives null
            // instead of failing the request.
            if (authInfoString.isNullOrBlank()) {
                null
            } else {
                JSONs.parseObject(requestData, "authInfo", PayVerifyApiManager.AuthInfo::class.java)
            }
        } catch (ixt: Exception){
            null
        }
        // phoneNo, smsCode and password each create an empty AuthInfo when none was parsed, so
        // top-level fields are merged into or override the parsed object.
        if (requestData.has("phoneNo")) {
            if (pageViewModel.authInfo == null) {
                pageViewModel.authInfo = PayVerifyApiManager.AuthInfo()
            }
            pageViewModel.authInfo?. phoneNo = requestData.optString("phoneNo", "")
        }
        pageViewModel.countryCode = requestData.optString("countryCode", "")
        pageViewModel.showPhoneNo = requestData.optString("showPhoneNo", "")

        // No fallback is given, so a missing payMethod reads as 0.
        pageViewModel.payMethod = requestData.optInt("payMethod")
        if (requestData.has("smsCode")) {
            if (pageViewModel.authInfo == null) {
                pageViewModel.authInfo = PayVerifyApiManager.AuthInfo()
            }
            pageViewModel.authInfo?.smsCode = requestData.optString("smsCode", "")
        }
        if (requestData.has("password")) {
            if (pageViewModel.authInfo == null) {
                pageViewModel.authInfo = PayVerifyApiManager.AuthInfo()
            }
            pageViewModel.authInfo?.password = requestData.optString("password", "")
        }
        pageViewModel.apiCallType = requestData.optInt("apiCallType", 0)
        pageViewModel.merchantId = requestData.optString("merchantId", "")

        // Parse failures for orderInfo and leadInfo are contained by customTry, leaving those
        // fields as they were.
        ViewUtil.customTry(this) {
            pageViewModel.orderInfo = JSONs.parseObject(requestData, "orderInfo", PayOrderCommModel::class.java)
        }

        ViewUtil.customTry(this) {
            pageViewModel.leadInfo = JSONs.parseObject(requestData, "leadInfo", PayLeadInfoModel::class.java)
        }
        pageViewModel.leadType = requestData.optString("leadType")
        pageViewModel.pageTraceId = requestData.optString("pageTraceId")
        pageViewModel.paymentTraceId = requestData.optString("paymentTraceId")
        pageViewModel.isNewDegrade = requestData.optBoolean("isNewDegrade", false)
        // Global flag on PayPasswordUtil, so it affects code beyond this manager.
        PayPasswordUtil.isUITestOpen = requestData.optBoolean("isUiTest", false)
        return 0
    }

    /**
     * Built once on first access, using whatever mContext held at that time; apiCallType 0 selects
     * InitVerifyPresenter and any other value selects FrontInitVerifyPresenter.
     */
    private val startInitVerify: BaseInitVerifyPresenter by lazy {
        val param = when (pageViewModel.apiCallType) {
            0 -> {
                InitVerifyPresenter(
                    mContext as FragmentActivity, pageViewModel, verifyCallback, initCallback
                )
            }
            else -> {
                FrontInitVerifyPresenter(
                    mContext as FragmentActivity, pageViewModel, verifyCallback, initCallback
                )
            }
        }
        param
    }

    /**
     * Called after init succeeds; the touch and device info from init decide which method
     * VerifyFactory returns.
     */
    private fun processVerifyMethod(
        touchInfo: TouchPayInformation?,
        ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?
    ) {
        // 触发校验，不同的方式
        val method = VerifyFactory.create(
            mContext as FragmentActivity, verifyCallback, pageViewModel, touchInfo, ctripPaymentDeviceInfosModel
        )
        // 委托的mNonce需要传值
        method.mNonce = pageViewModel.nonce

        // degradeVerify comes directly from the raw request rather than from the view model.
        ViewUtil.customTry(this) { method.degradeVerify = requestData.optBoolean("degradeVerify", false) }

        method.verify()
    }

    /**
     * Links the init presenter back to this manager: success starts verification, and execute
     * restarts the whole flow on the stored activity.
     */
    private val initCallback = object : BaseInitVerifyPresenter.IInitVerifyListener{
        override fun onSucceed(
            touchInfo: TouchPayInformation?,
            ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?
        ) {
            processVerifyMethod(touchInfo, ctripPaymentDeviceInfosModel)
        }

        override fun execute() {
            mContext?.let { execute(it) }
        }
    }

    /**
     * 组装返回数据，返回外部并回收内存
     */
    private fun finalCallBack(json: JSONObject) {
        // The log records resultCode (0 when absent), the view model's auth code, and the
        // requestID and message from the result.
        val logData = pageViewModel.getLogExtData("密码组件验证结果回调")
        logData.put("rc", json.optInt("resultCode",0))
        logData.put("serviceCode", pageViewModel.resultAuthCode)
        logData.put("requestID", json.optString("requestID", ""))
        logData.put("resultMessage", json.optString("resultMessage", ""))
        payFullLinkLog("o_pay_verifypassword_result_status", "密码组件验证结果回调", logData, 6)
        // The activity is finished before the delayed callback, so the caller is notified after
        // the page starts closing.
        mContext?.finish()
        // 延时回调
        ThreadUtils.postDelayed({
            // authCode is added to the result just before it is handed to the caller; any
            // Throwable in this block is swallowed.
            try {
                json.put("authCode", pageViewModel.resultAuthCode)
                callback.onVerifyResult(json)
                // 密码页返回上个页面清除进页面次数计数
                RepeatEnterPwdAlarm.clearEnterTimes()
                // 页面没关闭风险发送
                val currentActivity = FoundationContextHolder.getCurrentActivity()
                // If a CtripPayActivity2 is still current and not finishing after the delay, the
                // page is logged as not closed.
                if (currentActivity is CtripPayActivity2 && !currentActivity.isFinishing) {
                    payFullLinkLog("o_pay_pwd_page_no_close",
                        "密码组件回调后，页面未关闭", pageViewModel.getLogExtData(""), 1)
                }
            }catch (ignore: Throwable){
            }
        }, 300)
    }

    /**
     * 收敛端外初始化
     */
    override fun execute(context: CtripBaseActivity) {
        mContext = context
        // A non-blank leadInfo sends the flow to the standalone fingerprint guide; otherwise the
        // lock is turned off, half-screen fragments are removed and init verification starts.
        if (requestData.has("leadInfo") && !(requestData.optString("leadInfo", "").isNullOrBlank())){
            // 外部要求独立引导， 则直接跳转独立引导页面
            payFullLinkLog("o_pay_start_verify_type", "独立引导", pageViewModel.getLogExtData("独立引导"))
            val fingerprintGuidePresenter = FingerprintGuidePresenter(mContext as FragmentActivity, verifyCallback, pageViewModel)
            fingerprintGuidePresenter.go2Guide()
        } else {
            // 设定不锁屏
            pageViewModel.isLock = false
            PayHalfFragmentUtil.removeHalfScreenAllFragment((mContext)?.supportFragmentManager)
            startInitVerify.startInitVerify()
        }
    }


    companion object{
        /**
         * Same as calling the constructor, with isNewTokenModel defaulting to false.
         */
        fun getInstance(
            requestJson: JSONObject,
            callback: ICtripPayVerifyResultCallback,
            isNewTokenModel: Boolean = false
        ): CTPVerifyManager {
            return CTPVerifyManager(requestJson, callback, isNewTokenModel)
        }
    }


}
