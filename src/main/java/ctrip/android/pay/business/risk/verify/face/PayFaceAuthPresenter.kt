/*
 * Starts a face liveness check through the bus route liveness/start and turns the answer into a
 * call on the view. Both start methods hand the same resultListener to Bus.asyncCallData. The
 * listener parses the JSON string result, logs it as a dev trace, and calls faceAuthSuccess or
 * faceAuthFailedOrCancel. showLoading ties the two together: when it is set, callLiveness shows
 * the loading and the listener dismisses it.
 */
package ctrip.android.pay.business.risk.verify.face

import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.bus.Bus
import ctrip.android.bus.BusObject
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import org.json.JSONObject

/**
 * 1 为用户进行 人脸起测初始化
 * 2 为用户处理人脸识别结果
 */
class PayFaceAuthPresenter(var payToken: String? = "",
                           // 记录页面埋点的model，由调用页面传入
                           var logModel: LogTraceViewModel? = null,
                           // 接收人脸识别结果的view
                           val payFaceView: IPayFaceAuthView,
                           // 返回码为 -1 时是否也回调失败
                           val acceptAllCallback: Boolean = false) {

    /**
     * Starts liveness with a request id and nonce instead of the pay token, and shows no loading;
     * the answer goes to the same resultListener.
     */
    fun callLiveness2(requestID: String?, nonce: String?) {
        val startLivenessRequest = JSONObject()
        startLivenessRequest.put("requestID", requestID)
        startLivenessRequest.put("nonce", nonce)
        Bus.asyncCallData(payFaceView.getActivity(), "liveness/start", resultListener, startLivenessRequest.toString())
    }


    /** The real-name source of the installment product, sent with the liveness start when known. */
    var payRealSource: String? = null

    /** Whether callLiveness shows the pay loading until the liveness answer arrives (off unless a caller turns it on). */
    var showLoading = false

    /**
     * Starts liveness detection for the pay token through the bus; the answer arrives in
     * resultListener.
     */
    fun callLiveness() {
        if (showLoading) {
            // The loading finds a fragment manager only when the activity is a FragmentActivity;
            // otherwise null is passed on.
            PayCustomDialogUtil.showCustomLoading((payFaceView.getActivity() as? FragmentActivity)?.supportFragmentManager, "")
        }
        val startLivenessRequest = JSONObject()
        startLivenessRequest.put("payToken", payToken)
        payRealSource?.let { startLivenessRequest.put("realSource", it) }
        // resultListener is read at this call, so replacing it later does not redirect an answer
        // already requested.
        Bus.asyncCallData(payFaceView.getActivity(), "liveness/start", resultListener, startLivenessRequest.toString())
    }

    var resultListener: BusObject.AsyncCallResultListener = object : BusObject.AsyncCallResultListener {
        override fun asyncCallResult(resultCode: String?, results: Array<out Any>?) {
            if (showLoading) {
                PayCustomDialogUtil.dismissCustomLoading((payFaceView.getActivity() as? FragmentActivity)?.supportFragmentManager)
            }
            // A null or empty result array ends here without any call to the view.
            if (results != null && results.isNotEmpty()) {
                val result = results[0]
                val s = result as String
                val strs = JSONObject(s)
                // With no logModel, the order id and business type are logged as the text null,
                // since toString is called on a null value.
                val dataList = PayUbtLogUtil.payGetBasicData(logModel?.mOrderID.toString(), logModel?.mRequestID, logModel?.mBuzTypeEnum.toString())
                dataList["result"] = s
                PayLogUtil.logDevTrace("o_pay_face_result", dataList)
                var token = ""
                var dataToken = false
                val businessReturnCode = strs.optString("returnCode", "")
                try {
                    token = strs.optString("token", "")
                    val data = strs.optString("data", "")
                    val jsonObject = JSONObject(data)
                    // Success needs data to be the text of a JSON object whose result is true; a
                    // missing data key gives empty text, which also lands in the catch.
                    dataToken = jsonObject.optBoolean("result", false)
                } catch (e: Exception) {
                    // data 不是合法的 JSON 时按失败处理
                    dataToken = false
                }
                // Return code -1 shows a retry toast, and the view hears of it only when
                // acceptAllCallback is set.
                if (businessReturnCode == "-1") {
                    CommonUtil.showToast("网络不给力请重试")
                    if (acceptAllCallback) {
                        payFaceView.faceAuthFailedOrCancel(businessReturnCode == "8", businessReturnCode)
                    }
                } else {
                    // Both checks must hold: returnCode 000000 with data {"result":true} succeeds,
                    // while 000000 with result false fails with code 000000.
                    if (dataToken && businessReturnCode == "000000") {
                        // result true
                        payFaceView.faceAuthSuccess(token)
                    } else {
                        // isViewClose is true only for return code 8; every other code, including
                        // an empty one, reports a failure with that code.
                        payFaceView.faceAuthFailedOrCancel(businessReturnCode == "8", businessReturnCode)
                    }
                }
            }
        }

    }
}
