/*
 * Drives QQ wallet payment through one IOpenApi created when the object is first used, so
 * CtripPayInit.application must be ready by then. goQQPay turns a signature into a PayApi and
 * launches it. The wallet's reply reaches onOpenResponse through initHandleIntent and goes on to
 * the interpolator from setInterpolator. If no interpolator has been set, a non-null reply is
 * dropped.
 */
package ctrip.android.pay.view.utils

import android.app.Activity

import com.tencent.mobileqq.openpay.api.IOpenApi
import com.tencent.mobileqq.openpay.api.IOpenApiListener
import com.tencent.mobileqq.openpay.api.OpenApiFactory
import com.tencent.mobileqq.openpay.data.base.BaseResponse
import com.tencent.mobileqq.openpay.data.pay.PayApi

import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.view.PullCtripXML
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator

object QQPayWorker : IOpenApiListener {
    private var interpolator: ThirdPayInterpolator? = null
    private val mOpenApi: IOpenApi


    init {
        mOpenApi = OpenApiFactory.getInstance(CtripPayInit.application.applicationContext, "YOUR_QQ_APP_ID")
    }

    fun goQQPay(signature: String): Boolean {
        val params = mOpenApi
        val valueMaplToQQWallet = PullCtripXML.getValueMaplToQQWallet(signature, HashMap())
        val iOpenApi = params
        // If the signature cannot be parsed into a map, no payment is started.
        if (valueMaplToQQWallet == null) return false
        val payApi = PayApi()
        payApi.appId = valueMaplToQQWallet["appId"]
        payApi.callbackScheme = "qwalletYOUR_QQ_APP_ID"
        payApi.tokenId = valueMaplToQQWallet["tokenId"]
        payApi.pubAcc = valueMaplToQQWallet["pubAcc"]
        payApi.nonce = valueMaplToQQWallet["nonce"]
        payApi.bargainorId = valueMaplToQQWallet["bargainorId"]
        payApi.sig = valueMaplToQQWallet["sig"]
        payApi.sigType = valueMaplToQQWallet["sign_type"]
        // The timestamp is in seconds, while the serial number is the millisecond clock written as
        // a string.
        payApi.timeStamp = System.currentTimeMillis() / 1000
        payApi.serialNumber = "" + System.currentTimeMillis().toString()
        // If checkParams fails, the call returns false without invoking execApi.
        return if (payApi.checkParams()) iOpenApi.execApi(payApi) else false
    }

    fun isSupportQQWallet(): Boolean {
        val iOpenApi = mOpenApi
        return iOpenApi.isMobileQQSupportApi("pay")
    }

    fun initHandleIntent(activity: Activity) {
        // This must be called from the activity that received the wallet's return intent; this
        // object is passed as the listener.
        mOpenApi.handleIntent(activity.intent, this)
    }

    fun setInterpolator(interpolator: ThirdPayInterpolator) {
        this.interpolator = interpolator
    }

    override fun onOpenResponse(resp: BaseResponse?) {
        if (resp != null) {
            interpolator?.handleResponse(resp)
        } else {
            PayLogUtil.payLogDevTrace("o_pay_qqwallet_BaseResponse_is_null")
        }
    }
}
