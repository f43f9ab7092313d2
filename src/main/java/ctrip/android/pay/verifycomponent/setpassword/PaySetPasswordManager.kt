/*
 * Runs a set-password flow for a JSON parameter string. The constructor parses the string into a
 * PaySetPasswordInitModel. startSetPassword validates it on the UI thread and then either hands
 * the flow to MiddleSetManager or starts a pay activity, passing this manager as the task. execute
 * keeps that activity, and initVerifyType converts the login token and asks the server for
 * guide-init data. The response code picks the password page, an alert, a MiddleSetManager
 * re-route or a retry dialog. Results go through payCallback, which also finishes the kept
 * activity and clears mContext.
 */
package ctrip.android.pay.verifycomponent.setpassword

import android.app.Activity
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.ActivityUtils
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.JSONs
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.foundation.viewmodel.RelationParaData
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.model.PayPasswordABTestModel
import ctrip.android.pay.verifycomponent.model.PaySetPasswordInitModel
import ctrip.android.pay.verifycomponent.model.PaySetPasswordModel
import ctrip.android.pay.verifycomponent.model.PaySetPasswordResultStatus
import ctrip.android.pay.verifycomponent.sotp.PayVerifySotpClient
import ctrip.android.pay.verifycomponent.sotp.model.PayPwdGuideInitResponse
import ctrip.android.pay.verifycomponent.util.LoginStatusTools
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.android.pay.verifycomponent.util.PayPwdLogError
import ctrip.android.pay.verifycomponent.util.RepeatEnterPwdAlarm
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.threadUtils.ThreadUtils

import org.json.JSONObject

/**
 * Implements IPayPassworkTask so that the started activity can be handed in through execute.
 * callback may be null; results are then not forwarded, but the activity is still finished.
 */
class PaySetPasswordManager constructor(internal val callback: IPayCallback?, val params: String?) :
        IPayPassworkTask<PaySetPasswordInitModel> {

    /**
     * 持有需要设置密码的 context
     */
    internal var mContext: FragmentActivity? = null
    /**
     * Forwards the result to callback, then finishes and drops the stored activity. After any
     * result, initVerifyType only logs and returns, and goToSetPasswordPage does nothing.
     */
    internal val payCallback = object : IPayCallback {
        override fun onCallback(data: String?) {
            callback?.onCallback(data)
            mContext?.finish()
            mContext = null
        }
    }

    /**
     * 入参
     */
    internal var data: PaySetPasswordInitModel? = null

    /**
     * If params is blank, or parsing throws (for example on malformed JSON), data is null. start
     * later reports that as PASSWORD_SET_RESOLVE_PARAMS_ERROR.
     */
    init {
        data = try {
            if (params.isNullOrBlank()) {
                payFullLinkLog("o_pay_setpassword_params_error", "设置密码入参为空", hashMapOf("data" to "params is null"))
                null
            } else {
                val init = PaySetPasswordInitModel()
                val obj = JSONObject(params)
                // org.json's optString returns "" for a missing key, so a missing source reaches
                // checkParams as blank rather than null.
                init.source = obj.optString("source")
                init.uidToken = obj.optString("uidToken")
                init.userId = obj.optString("userId")
                init.convertToken = obj.optString("convertToken")
                init.passwordToken = obj.optString("passwordToken")
                init.ext = obj.optString("ext")
                init.isFullScreen = obj.optBoolean("isFullScreen", false)
                init.forceNewVerify = obj.optBoolean("forceNewVerify", false)
                init.pageTraceId = obj.optString("pageTraceId", "")

                // Sets a flag on PayPasswordUtil rather than on this instance, at construction
                // time, before orderInfo is parsed.
                PayPasswordUtil.isUITestOpen = obj.optBoolean("isUiTest", false)

                // Uses "orderInfo" as a PayOrderCommModel when that key exists, otherwise
                // relationPara from "ext". runCatching keeps a failure here from discarding the
                // rest of the model; orderInfo just stays unset.
                val orderInfo = kotlin.runCatching {
                    if (obj.has("orderInfo")) {
                        JSONs.parseObject(obj, "orderInfo", PayOrderCommModel::class.java)
                    } else {
                        JSONs.parseObject(obj, "ext", RelationParaData::class.java)?.relationPara
                    }
                }
                if (orderInfo.isSuccess) {
                    init.orderInfo = orderInfo.getOrNull()
                }
                init
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Only source is validated. For example, {"source":""} or a missing source logs
     * PAY_SET_PASSWORD_TYPE_ERROR and returns false, while empty tokens pass.
     */
    override fun checkParams(params: PaySetPasswordInitModel): Boolean {
        if (params?.source.isNullOrBlank()) {
            PayPasswordUtil.sendWarnLog(PayPwdLogError.PAY_SET_PASSWORD_TYPE_ERROR)
            return false
        }
        return true
    }

    /**
     * Off the main thread, start is posted and true is returned at once, so a false from start is
     * never returned to the caller. The failure reaches it only through the callback.
     */
    fun startSetPassword(context: Activity): Boolean {
        return if (!ThreadUtils.isMainThread()) {
            ThreadUtils.runOnUiThread {
                start(context)
            }
            true
        } else {
            start(context)
        }
    }

    private fun start(context: Activity): Boolean {

        // When data is null, the error result is built with a null password token.
        if (data == null || !checkParams(data!!)) {
            payCallback?.onCallback(PaySetPasswordResultStatus.PASSWORD_SET_RESOLVE_PARAMS_ERROR.getPasswordResult(data?.passwordToken))
            return false
        }

        RepeatEnterPwdAlarm.repeatEnterSetAlarm(data)
        payFullLinkLog("o_pay_start_set_password", "开始调用设置密码", hashMapOf("data" to data), 6)
        // MiddleSetManager also receives the raw params string. When it returns true it owns the
        // flow, and no activity is started here.
        if (MiddleSetManager(data, payCallback).checkSetMethod(context, params)) {
            return true
        }
        // Passes this manager, as the IPayPassworkTask, to the pay activity being started.
        ActivityUtils.startCtripPayActivity2(context, this, 1)
        return true
    }

    override fun execute(activity: CtripBaseActivity) {
        // Precondition: the activity must be a FragmentActivity, because the cast is unchecked.
        mContext = activity as FragmentActivity
        initVerifyType()
    }

    internal fun initVerifyType() {
        if (mContext == null) {
            PayLogUtil.payLogDevTrace("o_pay_setpassword_params_error", "context is null")
            return
        }
        // The guide-init request is sent only inside convertToken's callback, after the token
        // conversion step. It uses data's source, passwordToken and ext.
        LoginStatusTools.convertToken(data?.convertToken) {
            PayVerifySotpClient.sendGuidPwdInitServer(data?.source, data?.passwordToken, data?.ext, object : PayHttpAdapterCallback<PayPwdGuideInitResponse> {
                override fun onSucceed(response: PayPwdGuideInitResponse?) {
                    when (response?.head?.code) {
                        100000 -> {
                            val viewModel = PaySetPasswordModel()
                            // Overwrites data's passwordToken with the server token, so every
                            // later result from this manager reports the new token.
                            viewModel.initModel = data?.apply { passwordToken = response.token }
                            // Only the exact string "Y" enables these flags; null or any other
                            // value gives false.
                            viewModel.allowSkip = response.allowSkip == "Y"
                            viewModel.guideSafePhone = response.guideSafePhone == "Y"
                            viewModel.defaultSafePhone = response.defaultSafePhone
                            viewModel.safePhone = response.defaultSafePhone
                            viewModel.protocolTitle = response.protocolTitle
                            viewModel.protocolUrl = response.protocolUrl
                            viewModel.supportFinger = FingerPassUtil.isDeviceSupportFinger(mContext)

                            viewModel.title = response.title
                            viewModel.subTitle = response.subTitle
                            viewModel.keyboardTitle = response.keyboardTitle
                            viewModel.confirmTitle = response.confirmTitle
                            viewModel.confirmSubTitle = response.confirmSubTitle
                            // ViewUtil.checkString is given "86" as the fallback for the server's
                            // countryCode.
                            viewModel.countryCode = ViewUtil.checkString(response.countryCode, "86")
                            // showCountryCode is compared to true, so a null value counts as
                            // false.
                            viewModel.showCountryCode = response.showCountryCode == true
                            // A malformed abTestInfo string is caught by customTry and leaves
                            // abTestInfo unset instead of aborting the page.
                            if (!TextUtils.isEmpty(response.abTestInfo)) {
                                ViewUtil.customTry {
                                    viewModel.abTestInfo = JSON.parseObject(response.abTestInfo, PayPasswordABTestModel::class.java)
                                }
                            }

                            // The primary theme colour changes only when parseColor gives a
                            // non-null value.
                            val primary = ViewUtil.parseColor(response.backgroundColor)
                            primary?.apply { CodeBasedThemeHelper.setSetPasswordPrimary(this) }
                            goToSetPasswordPage(viewModel)
                        }
                        // Shows the server message; on confirm, reports PASSWORD_EXIST.
                        4001 -> {
                            AlertUtils.showSingleButtonExcute(mContext, response.head?.message, PayResourcesUtil.getString(R.string.pay_determine), object : CtripDialogHandleEvent {
                                override fun callBack() {
                                    payCallback?.onCallback(PaySetPasswordResultStatus.PASSWORD_EXIST.getPasswordResult(data?.passwordToken))
                                }
                            })
                        }
                        // On confirm, reports PASSWORD_SET_FAILED with the extra JSON
                        // {"errorCode":6002}, so the caller can tell this case from other
                        // failures.
                        6002 -> {
                            val message = response.head?.message
                            PayLogUtil.logDevTrace("o_pay_set_password_high_risk", hashMapOf("response" to response.head, "message" to message))
                            AlertUtils.showSingleButtonExcute(mContext, response.head?.message, PayResourcesUtil.getString(R.string.pay_determine), object : CtripDialogHandleEvent {
                                override fun callBack() {
                                    val extJson: JSONObject = JSONObject()
                                    extJson.put("errorCode", 6002)
                                    payCallback?.onCallback(PaySetPasswordResultStatus.PASSWORD_SET_FAILED.getPasswordResult(data?.passwordToken, extJson.toString()))
                                }
                            })
                        }
                        // With a uidToken, stores it in data and re-routes through
                        // MiddleSetManager on the current activity; its return value is not used.
                        // Without one, shows a toast and reports PASSWORD_SET_FAILED.
                        72 -> {
                            if (!TextUtils.isEmpty(response.uidToken)) {
                                data?.apply {
                                    uidToken = response.uidToken
                                }
                                MiddleSetManager(data, payCallback).checkSetMethod(mContext, params)
                            } else {
                                CommonUtil.showToast(response.head?.message)
                                payCallback?.onCallback(PaySetPasswordResultStatus.PASSWORD_SET_FAILED.getPasswordResult(data?.passwordToken))
                            }
                        }
                        else -> {
                            // Any other code, including a null response or null head, is handled
                            // like a network failure with the retry dialog.
                            onFailed(response?.head?.message, response?.head?.code)
                        }
                    }
                }

                // Retry runs initVerifyType again, including the token conversion; cancel reports
                // PASSWORD_SET_CANCEL. Retry can repeat without limit while failures continue.
                override fun onFailed(message: String?, errorCode: Int?) {
                    AlertUtils.showExcute(mContext,
                            PayResourcesUtil.getString(R.string.pay_foundation_net_error_to_retry),
                            PayResourcesUtil.getString(R.string.pay_foundation_retry),
                            PayResourcesUtil.getString(R.string.pay_cancel),
                            object : CtripDialogHandleEvent {
                                override fun callBack() {
                                    initVerifyType()
                                }
                            }, object : CtripDialogHandleEvent {
                        override fun callBack() {
                            payCallback?.onCallback(PaySetPasswordResultStatus.PASSWORD_SET_CANCEL.getPasswordResult(data?.passwordToken))
                        }
                    }, false, "")
                }

            })
        }
    }

    /**
     * Does nothing if mContext is null, for example after a result has already finished the
     * activity. The presenter gets payCallback and orderInfo, and no reference to it is kept here.
     */
    internal fun goToSetPasswordPage(viewModel: PaySetPasswordModel) {
        mContext ?: return
        PaySetPasswordPresenter(mContext!!, viewModel, payCallback, data?.orderInfo)
    }

    companion object {
        /**
         * Only the first vararg is used, and only when it is a String. Otherwise params is null,
         * data stays null and start reports a params error.
         */
        fun getInstance(callback: IPayCallback?, vararg params: Any?): PaySetPasswordManager {
            return PaySetPasswordManager(callback, if (params.isNotEmpty() && params[0] is String) params[0] as String else null)
        }
    }
}
