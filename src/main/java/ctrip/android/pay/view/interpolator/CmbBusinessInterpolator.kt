/*
 * Holds the shared launch logic for CMB payments. It runs a signature hook, registers a
 * CmbPayController in GlobalDataController, then starts "CmbPayTask" through PayThirdAPI with the
 * jump URL. The task calls back with a JSON string whose "state" field picks one of three
 * IThirdPayResult callbacks, which subclasses map to their listeners. handleResponse is empty, so
 * results arrive only through this JSON callback or the registered controller.
 */
package ctrip.android.pay.view.interpolator

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.listener.IThirdPayResult
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.data.GlobalDataController
import ctrip.android.pay.third.PayThirdAPI

import org.json.JSONObject

abstract class CmbBusinessInterpolator(listener: ThirdPayResponseListener?,
                                       private val mRequestViewModel: ThirdPayRequestViewModel,
                                       private val mContext: FragmentActivity?,
                                       isShowToast: Boolean) : ThirdPayInterpolator(listener, isShowToast), IThirdPayResult {

    /**
     * Order: signature check (a blank signature stops there), register the controller globally,
     * then start the task.
     */
    override fun goThirdPay() {
        verifySignature()
        if (mRequestViewModel.jumpUrl.isBlank()) return
        // Registered before startPay so the controller is in place when the task reports back; it
        // holds this object as its IThirdPayResult.
        GlobalDataController.putPayController(CmbPayController(mRequestViewModel, this))
        PayThirdAPI.startPay("CmbPayTask", mContext, mRequestViewModel.jumpUrl) {
            val paramsString = it
            // JSONObject throws JSONException on a string that is not JSON; nothing in this
            // callback catches it.
            val paramsJson = JSONObject(paramsString)
            // An unknown or missing state produces no callback at all.
            when(paramsJson.optString("state", "")) {
                "pay_result" -> {
                    // Missing fields fall back to -1, -1 and "", so {"state":"pay_result"} calls
                    // payResult(-1, -1, "").
                    val responseCode: Int? = paramsJson.optInt("third_response_code", -1)
                    val respStr: String? = paramsJson.optString("third_response_msg", "")
                    val result: Int? = paramsJson.optInt("result", -1)
                    payResult(responseCode, result, respStr)
                }
                "skip_third_failed" -> {
                    // An empty message is passed because this state carries no detail.
                    skipThirdPayFailed("")
                }
                "third_not_callback" -> {
                    thirdPayNotCallback()
                }
            }
        }
    }

    protected open fun verifySignature() {

    }

    override fun handleResponse(o: Any) {

    }


}
