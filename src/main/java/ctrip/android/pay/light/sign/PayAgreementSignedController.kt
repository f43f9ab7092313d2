/*
 * Runs a signing flow for a no-password payment agreement with Alipay or WeChat quick pay.
 * startAgreementSigned validates the model and then hands this controller to a pay activity;
 * execute then sends the sign request once the wallet app check passes. The sign response chooses
 * one of four paths: an info dialog, a retry dialog, the signing activity, or fetching a WeChat
 * auth code and sending again. After signing, a status query decides the final code, and
 * callback2BU finishes the current activity before it reports that code to the business callback.
 */
package ctrip.android.pay.light.sign

import android.text.TextUtils

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.login.WechatUserInfoCallBack
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.bus.Bus
import ctrip.android.pay.business.common.callback.IPayAgreementSignedCallback
import ctrip.android.pay.business.common.model.PayAgreementSignedModel
import ctrip.android.pay.foundation.controller.IExecuteController
import ctrip.android.pay.foundation.exception.CtripPayException
import ctrip.android.pay.foundation.server.service.PaymentSignContractResponse
import ctrip.android.pay.foundation.server.service.QueryThirdPayStatusResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.ActivityUtils
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.light.LightPaySOTPClient
import ctrip.android.pay.light.R
import ctrip.android.pay.light.common.callback.IAgreementSignedResult
import ctrip.android.pay.light.common.util.LightPayUtils
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.StringUtil

import org.json.JSONObject

class PayAgreementSignedController(
    mBuActivity: CtripBaseActivity?,
    mSignModel: PayAgreementSignedModel,
    mBuSignCallback: IPayAgreementSignedCallback?
) : IExecuteController {

    private var mShouldToast = false;
    /**
     * Set from every sign response and passed to the status query after signing, so the query uses
     * the id from the latest response.
     */
    private var mCollectionId = ""

    companion object {
        //参数错误
        private const val PARAM_ERROR = 3000
        //渠道错误
        private const val BRANDID_ERROR = 3001
        //业务线错误
        private const val BUSTYPE_ERROR = 3002
    }

    /**
     * The getter builds a new callback object on each access, so every send, including the resend
     * in the 42 branch, gets the same handling.
     */
    private val mSignCallback: PaySOTPCallback<PaymentSignContractResponse>
        get() = object : PaySOTPCallback<PaymentSignContractResponse> {
            override fun onSucceed(response: PaymentSignContractResponse) {
                mCollectionId = response.collectionId
                // The auth code is cleared on every response, so a WeChat code goes out only with
                // the request it was fetched for.
                mPayAgreementSignedModel?.authCode = ""
                when (response.result) {
                    0 -> {
                        // Dismissing this dialog reports code 2 to the business callback.
                        AlertUtils.showErrorInfo(
                            mCurrentActivity,
                            response.resultMessage,
                            PayResourcesUtil.getString(R.string.pay_yes_i_know),
                            "pay_light_signed_dispense_with_open_again",
                            { callback2BU(2) })
                    }
                    1 -> {
                        retry(response.resultMessage)
                    }
                    // Stores the signature from the response and opens the signing page; its
                    // outcome arrives through getMSignResultCallback.
                    18, 19 -> {
                        mPayAgreementSignedModel?.signature =
                            response.thirdPaySigurature
                        LightPayUtils.startPayAgreementSignedActivity(
                            mCurrentActivity,
                            mPayAgreementSignedModel,
                            getMSignResultCallback()
                        )
                    }
                    // Fetches a WeChat auth code; a null or empty code reports 1, otherwise the
                    // request is resent with the code, and another 42 reply repeats this step.
                    42 -> {//需要静默拉起微信授权
                        Bus.callData(
                            mCurrentActivity,
                            "login/fetchWXInfo",
                            object : WechatUserInfoCallBack {
                                override fun onResponse(jsonObject: JSONObject?) {
                                    val authCode = jsonObject?.optString("authCode")
                                    if (StringUtil.emptyOrNull(authCode))
                                        callback2BU(1)
                                    else {
                                        mPayAgreementSignedModel?.authCode = authCode
                                        LightPaySOTPClient.sendThirdSignOrQuery(
                                            mPayAgreementSignedModel,
                                            mCurrentActivity?.supportFragmentManager,
                                            mSignCallback
                                        )
                                    }
                                }
                            },
                            true
                        )
                    }
                    else -> {
                        callback2BU(1)
                    }
                }
            }

            // Clears the auth code as onSucceed does, then offers a retry dialog with the network
            // error text.
            override fun onFailed(error: SOTPClient.SOTPError?) {
                mPayAgreementSignedModel?.authCode = ""
                PayLogUtil.payLogDevTrace("o_pay_send_signed_fail", error?.errorCode?.toString())
                retry(PayResourcesUtil.getString(R.string.pay_foundation_network_error))
            }
        }

    /**
     * 签约结果监听
     * */
    fun getMSignResultCallback(): IAgreementSignedResult {
        // Success and unknown are handled alike: both confirm the real state through the status
        // query, using mCollectionId from the last sign response.
        return object : IAgreementSignedResult {
            override fun onSuccess() {
                mPayAgreementSignedModel?.apply {
                    LightPaySOTPClient.queryThirdPayStatus(mCurrentActivity?.supportFragmentManager,
                        busType, brandId, orderId, mCollectionId, mPayAgreementSignedModel?.subType, "", mQuerySignResultCallback
                    )
                }
            }

            override fun onUnknown() {
                mPayAgreementSignedModel?.apply {
                    LightPaySOTPClient.queryThirdPayStatus(mCurrentActivity?.supportFragmentManager,
                        busType, brandId, orderId, mCollectionId, mPayAgreementSignedModel?.subType, "", mQuerySignResultCallback
                    )
                }
            }

            /**
             * Reports failure first, then logs the exception code.
             */
            override fun exception(which: Int) {
                callback2BU(1)
                PayLogUtil.payLogDevTrace("o_pay_sign_exception", which.toString())
            }
        }
    }

    /**
     * These initializers run before the init block below, because Kotlin runs them in declaration
     * order; moving init above them would reset these fields to null.
     */
    internal var mPayAgreementSignedModel: PayAgreementSignedModel? = null
    private var mPayAgreementSignedCallback: IPayAgreementSignedCallback? = null
    internal var mCurrentActivity: CtripBaseActivity? = null

    /**
     * Replaces the stored activity with the one passed in, so later dialogs, requests and
     * finishCurrentActivity target it.
     */
    override fun execute(buActivity: CtripBaseActivity) {
        mCurrentActivity = buActivity
        sendAgreementSign()
    }

    init {
        mPayAgreementSignedModel = mSignModel
        mCurrentActivity = mBuActivity
        mPayAgreementSignedCallback = mBuSignCallback
    }

    /**
     * Entry point: if the check fails, it shows a toast and starts nothing, and the business
     * callback is not called.
     */
    fun startAgreementSigned() {
        try {
            preCheck()
        } catch (e: CtripPayException) {
            CommonUtil.showToast(e.message)
            return
        }

        ActivityUtils.startCtripPayActivity2(mCurrentActivity, this)
    }

    @Throws(CtripPayException::class)
    private fun preCheck() {
        val result = checkParam()
        if (result != 0) {
            throw CtripPayException("系统繁忙,请稍后重试(Pay$result)")
        }
    }

    /**
     * Checks run in order and the first failure wins: a null model returns 3000 before brandId is
     * checked, and 0 means all checks passed.
     */
    private fun checkParam(): Int {
        val model = mPayAgreementSignedModel ?: return PARAM_ERROR
        if (TextUtils.isEmpty(model.brandId)) {
            return BRANDID_ERROR
        }
        if (model.busType == 0) {
            return BUSTYPE_ERROR
        }
        return 0
    }

    private fun sendAgreementSign() {
        // Sends only when the chosen wallet supports signing; a brandId other than the two handled
        // returns false, so nothing is sent.
        if (handlePackageInstallation())
            LightPaySOTPClient.sendThirdSignOrQuery(
                mPayAgreementSignedModel,
                mCurrentActivity?.supportFragmentManager,
                mSignCallback
            )
    }

    /**
     * Needs a non-null current activity because of the non-null assertion; retrying runs the app
     * check and sends again, and cancelling reports 1.
     */
    private fun retry(errInfo: String?) {
        LightPayUtils.queryThirdPayFailedDialog(mCurrentActivity!!,
            errInfo, { sendAgreementSign() },
            { callback2BU(1) })
    }

    /**
     * Finishes the activity before it notifies the caller, so the flow's UI is closed when
     * onResult runs.
     */
    internal fun callback2BU(resultCode: Int) {
        mCurrentActivity?.finishCurrentActivity()
        mPayAgreementSignedCallback?.onResult(resultCode)
    }

    /**
     * 判断当前渠道(支付宝/微信)是否支持签约
     *
     * @return boolean
     */
    private fun handlePackageInstallation(): Boolean {
        // The dialog shown when the wallet cannot sign reports code 4 when it is handled.
        val callback = CtripDialogHandleEvent { callback2BU(4) }

        if (mPayAgreementSignedModel?.brandId == "AlipayQuick") {
            return LightPayUtils.isSupportAlipaySign(mCurrentActivity, callback)
        } else if (mPayAgreementSignedModel?.brandId == "WechatQuick") {
            return LightPayUtils.isSupportWechatSign(mCurrentActivity, callback)
        }

        return false
    }

    //查询免密状态
    private val mQuerySignResultCallback: PaySOTPCallback<QueryThirdPayStatusResponse> =
        object : PaySOTPCallback<QueryThirdPayStatusResponse> {
            override fun onSucceed(response: QueryThirdPayStatusResponse) {
                // Success needs both values: for example, result 0 with thirdPayStatus 0 reports
                // 1, and a query network failure also reports 1.
                if (response.result == 0 && response.thirdPayStatus == 1) {
                    if (mShouldToast)
                        CommonUtil.showToast("开启成功");
                    callback2BU(0)
                } else {
                    callback2BU(1)
                }
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                callback2BU(1)
            }
        }
}
