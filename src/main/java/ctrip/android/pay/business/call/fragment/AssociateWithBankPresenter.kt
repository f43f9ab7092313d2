/*
 * Shows a bank prompt and, once the user picks a bank, fetches that bank's phone number and starts
 * a call widget with it. showPrompt adds AssociateWithBankPrompt under its TAG. handlePermission
 * later finds the same prompt by that tag to toggle its loading state. It then requests the number
 * over HTTP or SOTP, depending on CtripPayInit.isHTTP(). Both transports hand their successful
 * response to callSuccess. That method clears loading, treats result 0 or 100000 with a non-blank
 * number as success, dismisses the prompt and starts the call. Other outcomes show a toast, and
 * every branch of the lookup records a trace through PayCallUtil.printCallWidgetTrace.
 */
package ctrip.android.pay.business.call.fragment

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.bus.BusObject
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.R
import ctrip.android.pay.business.http.model.CallBankPhoneInfo
import ctrip.android.pay.business.http.model.CallBankPhoneResponseType
import ctrip.android.pay.business.http.service.PayCallBankPhoneServiceHttp
import ctrip.android.pay.business.server.PayBusinessSOTPClient
import ctrip.android.pay.business.utils.PayCallUtil
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.service.CallBankPhoneResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.comm.SOTPClient

class AssociateWithBankPresenter(activity: FragmentActivity?) {
    /**
     * All fragment work goes through this activity's supportFragmentManager. When it is null,
     * showPrompt shows nothing and handlePermission does nothing.
     */
    private var mActivity : FragmentActivity? =  activity

    fun showPrompt(msg: String?, callBankPhoneInfo: CallBankPhoneInfo?, callback: CtripDialogHandleEvent?, logTraceViewModel: LogTraceViewModel?){
        val prompt = AssociateWithBankPrompt.newInstance(msg, callBankPhoneInfo, object : AssociateWithBankPrompt.ActionListener{
            override fun onChooseBank(callBankPhone: CallBankPhoneInfo?) {
                // A null bank entry gets a toast and a trace instead of a request.
                if (callBankPhone != null) {
                    handlePermission(callBankPhone, logTraceViewModel)
                } else {
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_fail_to_get_information))
                    PayCallUtil.printCallWidgetTrace("133528", logTraceViewModel, "bankCode is empty")
                }
            }

            // Cancel does nothing here, and the caller's callback is not invoked.
            override fun onCancel() {
            }

            // Only the other-pay-type choice reaches the caller's callback.
            override fun onChooseOtherPayType() {
                callback?.callBack()
            }
        })
        val activity = mActivity
        // A finishing activity skips the prompt. Any exception thrown by show is logged and not
        // rethrown.
        if (activity != null && !activity.isFinishing) {
            try {
                prompt.show(activity.supportFragmentManager, AssociateWithBankPrompt.TAG)
            } catch (e: Exception) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_promt_show_failed")
            }
        }
    }

    internal fun handlePermission(callBankPhone: CallBankPhoneInfo, logTraceViewModel: LogTraceViewModel?) {
        val activity = mActivity
        if(activity != null) {
            // The prompt is found by TAG, so it is null if it was never shown or has already been
            // removed. Every later use of it is null-checked.
            val prompt = activity.supportFragmentManager.findFragmentByTag(AssociateWithBankPrompt.TAG) as? AssociateWithBankPrompt
            prompt?.isLoading(true)
            if(CtripPayInit.isHTTP()){
                PayCallBankPhoneServiceHttp.sendRequest(activity.supportFragmentManager, callBankPhone, object : PayHttpCallback<CallBankPhoneResponseType> {
                    override fun onSucceed(responseInfo: CallBankPhoneResponseType?) {
                        // Missing head or body fields fall back to code 0, an empty message and an
                        // empty number. A null response therefore passes the result-code check but
                        // has a blank number, which leads to the generic failure toast.
                        callSuccess(prompt, responseInfo?.head?.code ?: 0, responseInfo?.head?.message ?:"", responseInfo?.bankPhoneInfo ?: "", logTraceViewModel)
                    }

                    override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                        // Network failures clear the loading state but leave the prompt shown.
                        prompt?.isLoading(false)
                        CommonUtil.showToast(activity.getString(R.string.pay_request_network_error))
                        PayCallUtil.printCallWidgetTrace("133526", logTraceViewModel, "network error")
                    }
                })
            } else{
                PayBusinessSOTPClient.requestBankPhone(callBankPhone, object : PaySOTPCallback<CallBankPhoneResponse> {
                    override fun onSucceed(response: CallBankPhoneResponse) {
                        callSuccess(prompt, response.result, response.resultMessage, response.telephoneInfo, logTraceViewModel)
                    }

                    override fun onFailed(error: SOTPClient.SOTPError?) {
                        prompt?.isLoading(false)
                        CommonUtil.showToast(activity.getString(R.string.pay_request_network_error))
                        PayCallUtil.printCallWidgetTrace("133526", logTraceViewModel, "network error")
                    }
                })
            }
        }
    }

    private fun callSuccess(prompt: AssociateWithBankPrompt?, result: Int, resultMessage: String, telephoneInfo: String, logTraceViewModel: LogTraceViewModel?) {
        if(prompt != null){
            prompt.isLoading(false)
        }
        // Only 0 and 100000 count as success. For example, result 0 with a blank telephoneInfo
        // still ends in the generic failure toast.
        if (result == 0 || result == 100000) {
            if (telephoneInfo.isNotBlank()) {
                if (prompt != null) {
                    // dismissAllowingStateLoss lets the dismiss go ahead even if the activity's
                    // state has already been saved.
                    prompt.dismissAllowingStateLoss()
                }
                // The call outcome is only logged. Nothing is reported back to the prompt or to
                // the caller.
                PayCallUtil.startCallWidget(mActivity!!, BusObject.AsyncCallResultListener { callResult, _ ->
                    PayUbtLogUtil.payLogTrace("o_pay_call_phone_result", null, null, null, null, null, "result: $callResult")
                }, telephoneInfo)
                PayCallUtil.printCallWidgetTrace("133487", logTraceViewModel, "startCallWidget,result:$result")
            } else {
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_fail_to_get_information))
                PayCallUtil.printCallWidgetTrace("133526", logTraceViewModel, "telephoneInfo is empty")
            }
        } else {
            // The server's message is preferred for the toast. A blank message falls back to the
            // generic string.
            if (resultMessage.isNotBlank()) {
                CommonUtil.showToast(resultMessage)
            } else {
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_fail_to_get_information))
            }
            PayCallUtil.printCallWidgetTrace("133526", logTraceViewModel, "result:$result,resultMessage:$resultMessage")
        }
    }
}
