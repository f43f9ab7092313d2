/*
 * Starts a verification flow by setting up fingerprint support and reading device info, then
 * converting the login token and requesting init data from the server. A successful response with
 * head code 72 hands off to CFT verification in MiddleVerifyManager using the returned uid token.
 * Any other successful response dismisses fingerprint loading, copies the response into the shared
 * PayVerifyPageViewModel and passes the result code to handleInitSuccessRC. A request failure goes
 * to handleInitFailed. Subclasses supply the loading UI and the success and failure handling
 * through open hooks, whose base versions do nothing.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.init.PayUser
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayLeadInfoModel
import ctrip.android.pay.verifycomponent.http.PayVerifyHttp
import ctrip.android.pay.verifycomponent.http.model.InitPwdAuthResponseType
import ctrip.android.pay.verifycomponent.http.model.TouchPayInformation
import ctrip.android.pay.verifycomponent.model.PayPasswordABTestModel
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.util.LoginStatusTools
import ctrip.android.pay.verifycomponent.util.PassWordPraseParamsUtil
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.android.pay.verifycomponent.verify.PayVerifyApiManager
import org.json.JSONObject

open class BaseInitVerifyPresenter(
    val attachContext: FragmentActivity,
    val pageModel: PayVerifyPageViewModel,
    val verifyCallback: VerifyMethod.VerifyCallBack? = null,
    val listener: IInitVerifyListener?
) {
    /**
     * Entry point. Device info arrives asynchronously through the listener, and initVerifyType
     * runs with whatever model it delivers, even when isReadSuccess is false, so the request may
     * carry a null device model.
     */
    open fun startInitVerify() {
        FingerPassUtil.initDeviceSupportFinger(attachContext)
        DeviceInfos.getInstance().handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener {
            override fun onGetDeviceInfos(
                ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?,
                isReadSuccess: Boolean
            ) {
                initVerifyType(ctripPaymentDeviceInfosModel)
            }
        })
    }

    private fun initVerifyType(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?) {
        // Hidden loading and fingerprint pay both use a transparent loading listener tagged
        // initPwdAuth. In every other case the subclass hook setVerifyLoading decides.
        val loadingProgressListener =
            if (pageModel.hideLoading || pageModel.isFingerprintPay) PayUiUtil.getTransparentLoadingListener(
                attachContext.supportFragmentManager,
                "initPwdAuth"
            ) else setVerifyLoading()
        // The request is sent only inside the convertToken callback, so pageModel.token and the
        // other fields are read after token conversion has finished.
        LoginStatusTools.convertToken(
            pageModel.convertToken
        ) {
            PayVerifyHttp.initVerifyData(
                loadingProgressListener,
                this@BaseInitVerifyPresenter.pageModel.requestID,
                this@BaseInitVerifyPresenter.pageModel.sourceToken,
                this@BaseInitVerifyPresenter.pageModel.source,
                this@BaseInitVerifyPresenter.pageModel.verifyType,
                ctripPaymentDeviceInfosModel,
                this@BaseInitVerifyPresenter.pageModel.token,
                object : PayHttpAdapterCallback<InitPwdAuthResponseType> {
                    override fun onSucceed(response: InitPwdAuthResponseType?) {
                        // Code 72: continue with the CFT verification using the returned uid token
                        if (response != null && response.head?.code != null && response.head?.code == 72) {
                            // An empty uid token cannot continue the CFT flow. The error is
                            // traced, a toast with the server message is shown only when
                            // apiCallType is 0, and the caller gets the result of
                            // buildFailedResult for the current requestID.
                            if (TextUtils.isEmpty(
                                    response.uidToken
                                )
                            ) {
                                PayLogUtil.payLogDevTrace("o_pay_uidToken_checkIn_error")
                                if (this@BaseInitVerifyPresenter.pageModel.apiCallType == 0) {
                                    CommonUtil.showToast(response.head?.message)
                                }
                                verifyCallback?.onVerifyResult(
                                    buildFailedResult(
                                        this@BaseInitVerifyPresenter.pageModel.requestID
                                    )
                                )
                                return
                            }
                            // The token is stored on the shared page model before the hand-off.
                            // This path skips sendDismissLoading and buildPageModel entirely.
                            this@BaseInitVerifyPresenter.pageModel.uidToken = response.uidToken
                            MiddleVerifyManager(this@BaseInitVerifyPresenter.pageModel, verifyCallback)
                                .startCFTVerify(this@BaseInitVerifyPresenter.attachContext, response.uidToken)
                            return
                        }
                        // The order matters. Loading is dismissed and the page model is filled
                        // before the hook runs, so handleInitSuccessRC sees the updated fields. A
                        // null response or head gives rc = -1.
                        this@BaseInitVerifyPresenter.sendDismissLoading()
                        buildPageModel(response)
                        handleInitSuccessRC(
                            rc = response?.head?.code ?: -1, msg = response?.head?.message,
                            touchInfo = response?.touchPayInfo,
                            ctripPaymentDeviceInfosModel = ctripPaymentDeviceInfosModel,
                            supportDegradeVerify = response?.isSupportDegradeVerify,
                            degradeVerifyData = response?.degradeVerifyData
                        )
                    }

                    // Transport or server failure: loading is dismissed and only the message
                    // reaches the hook, while errorCode is ignored.
                    override fun onFailed(msg: String?, errorCode: Int?) {
                        this@BaseInitVerifyPresenter.sendDismissLoading()
                        handleInitFailed(msg)
                    }
                },
                pageModel.loadingStyle,
                pageModel.loadingText,
                this@BaseInitVerifyPresenter.pageModel.sendMsgChannel
            )
        }
    }

    /**
     * The base version returns null, so without an override no loading listener is passed when
     * loading is visible.
     */
    open fun setVerifyLoading(): LoadingProgressListener? = null

    /**
     * Hook for subclasses. rc is the server head code, or -1 when the response or its head is
     * missing.
     */
    open fun handleInitSuccessRC(
        rc: Int?,
        msg: String?,
        touchInfo: TouchPayInformation?,
        ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?,
        supportDegradeVerify: Boolean?,
        degradeVerifyData: String?
    ) {

    }

    open fun handleInitFailed(msg: String?) {

    }

    /**
     * Copies response fields into the page model. The fields outside the isNewTokenModel block are
     * written for every response. Inside it, most fields pass their current page model value as
     * the fallback to checkString.
     */
    fun buildPageModel(response: InitPwdAuthResponseType?) {
        pageModel.nonce = response?.nonce ?: ""
        pageModel.title = response?.title
        pageModel.intUid = ViewUtil.checkString(response?.intUid, "")
        // Updates the global PayUser id as well as the page model.
        PayUser.setUserId(ViewUtil.checkString(response?.intUid, ""))
        if (pageModel.isNewTokenModel) {
            pageModel.requestID = ViewUtil.checkString(response?.requestId, pageModel.requestID)
            // Unlike the neighbouring fields, authType and payMethod fall back to 0 rather than to
            // the existing value. For example, a new-token response without authType resets
            // verifyType to 0.
            pageModel.verifyType = response?.authType ?: 0
            pageModel.sourceToken = ViewUtil.checkString(response?.sourceToken, pageModel.sourceToken)
            pageModel.source = ViewUtil.checkString(response?.source, pageModel.source)
            pageModel.countryCode = ViewUtil.checkString(response?.phoneCountryCode, pageModel.countryCode)
            pageModel.showPhoneNo = ViewUtil.checkString(response?.showPhoneNo, pageModel.showPhoneNo)
            pageModel.payMethod = response?.payMethod ?: 0
            pageModel.merchantId = ViewUtil.checkString(response?.merchantId, pageModel.merchantId)
            // authInfo is created only when a non-empty phone number arrives. An existing authInfo
            // is kept, and only its phoneNo changes.
            if (!TextUtils.isEmpty(response?.phoneNo)) {
                if (pageModel.authInfo == null) {
                    pageModel.authInfo = PayVerifyApiManager.AuthInfo()
                }
                pageModel.authInfo?.phoneNo = ViewUtil.checkString(response?.phoneNo)
            }

            if (!TextUtils.isEmpty(response?.extdJson1st)) {
                // Malformed extdJson1st is swallowed by runCatching. praseParams runs only when a
                // JSONObject was built.
                runCatching {
                    JSONObject(ViewUtil.checkString(response?.extdJson1st))
                }.onSuccess { PassWordPraseParamsUtil.praseParams(pageModel, it) }
            }
        }
        // A subtitle already set on the page model takes precedence over the server's subtitle.
        if (pageModel.subTitle.isNullOrBlank()) pageModel.subTitle = response?.subTitle
        // The theme colour changes only when parseColor returns a non-null value.
        ViewUtil.parseColor(response?.backgroundColor)
            ?.let { CodeBasedThemeHelper.setVerifyPasswordPrimary(it) }
        pageModel.forgotPasswordUrl = response?.forgotPasswordUrl
        pageModel.protocolTitle = response?.protocolTitle
        pageModel.protocolUrl = response?.protocolUrl
        // AB test JSON is parsed only when it is non-blank, and the parse is wrapped in customTry.
        if (!response?.abTestInfo.isNullOrBlank()) {
            ViewUtil.customTry(this@BaseInitVerifyPresenter) {
                pageModel.abTestInfo = JSON.parseObject(response?.abTestInfo, PayPasswordABTestModel::class.java)
            }
        }
        pageModel.keyboardTitle = response?.keyboardTitle
        pageModel.pwdModuleStatus = response?.pwdModuleStatus


        // Lead info comes from the first guide entry whose guideType is 1. When there is no such
        // entry, an empty string is handed to the parser inside customTry.
        ViewUtil.customTry(this@BaseInitVerifyPresenter) {
            pageModel.leadInfo = JSON.parseObject(
                response?.guideInfos?.find { it.guideType == 1 }?.guideData ?: "",
                PayLeadInfoModel::class.java
            )
        }
    }

    /**
     * Acts only for fingerprint pay. Clearing the flag afterwards makes a repeated call do
     * nothing.
     */
    fun sendDismissLoading() {
        if (pageModel.isFingerprintPay) {
            PayPasswordUtil.sendDismissLoading(pageModel)
            pageModel.isFingerprintPay = false
        }
    }

    /**
     * Marks isCurrentPwd and delegates to PayForgetPasswordPresenter. The plain forgot-password
     * flow, which uses succeed, runs only when supportDegradeVerify is null and degradeVerifyData
     * is blank. Otherwise degrade verification runs. For example, supportDegradeVerify = false
     * with null data takes the degrade path, and succeed is not used.
     */
    fun forgetPwd(
        supportDegradeVerify: Boolean?,
        degradeVerifyData: String?,
        succeed: ((verifyMode: String?, authenticationResult: Boolean?, payType: String?) -> Unit?)? = null
    ) {
        PayLogUtil.logDevTrace("o_pay_verifypassword_forget", pageModel.getLogExtData("点击忘记密码"))
        pageModel.isCurrentPwd = true
        val mPresenter = PayForgetPasswordPresenter(attachContext, pageModel, verifyCallback)
        if (supportDegradeVerify == null && degradeVerifyData.isNullOrBlank()) {
            mPresenter.forgetPasswordHandle(succeed)
        } else {
            mPresenter.handleDegradeVerify(supportDegradeVerify, degradeVerifyData)
        }
    }

    /**
     * Contract for callers notified by the init flow: a general execute step plus onSucceed
     * carrying the touch-pay and device info.
     */
    interface IInitVerifyListener {
        fun execute()
        fun onSucceed(
            touchInfo: TouchPayInformation?,
            ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?
        )
    }
}
