/*
 * Runs a payment's risk verifications one after another and reports the combined outcome to a
 * block-process callback. go2RiskPage reads the pending RiskAndPwdInfo list from the cache bean's
 * risk view model and verifies the first item. After each step, one shared CtripDialogHandleEvent
 * either verifies the next item, abandons the chain, or stores the collected results. verify picks
 * an SMS, password or face check by verifyCodeType and turns each outcome into JSON for one
 * handler, which appends to or clears the shared result list. A password check for an account
 * whose accountStatus is not "1" first goes through the showChangeAlert dialog.
 */
package ctrip.android.pay.rapid

import android.graphics.Typeface
import android.text.TextUtils
import android.text.style.StyleSpan
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.R
import ctrip.android.pay.business.risk.IExcuteBlockProcess
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.view.PromptDialog
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.http.model.RiskAndPwdInfo
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.verify.PayFaceVerify
import ctrip.android.pay.view.utils.PayReSubmitUtil
import ctrip.android.pay.view.viewmodel.RiskVerifyViewModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import org.json.JSONObject

/**
 * The constructor's resultCallBack is invoked only from the set-password flow in showChangeAlert,
 * with (0, "") when that flow returns code 3.
 */
class PayRapidVerify(val activity: FragmentActivity, val cacheBean: PaymentCacheBean?, val resultCallBack: ((Int, String) -> Unit)?) {

    fun go2RiskPage(blockCallback: IExcuteBlockProcess?) {
        // Uses this instance's activity and a log trace model built from cacheBean.
        go2RiskPage(activity, blockCallback, LogTraceUtil.getLogTraceViewModel(cacheBean))
    }

    fun go2RiskPage(activity: FragmentActivity, blockCallback: IExcuteBlockProcess?,
                                logTraceViewModel: LogTraceViewModel) {

        // Stays empty when cacheBean is null or the keyed text is missing; it is only passed on to
        // face verification.
        var faceVerificationFailText = ""
        cacheBean?.run {
            faceVerificationFailText = getStringFromTextList("31003601-FaceVerification-Fail") ?: ""
        }

        val riskVerifyViewModel = cacheBean?.riskVerifyViewModel
        val riskAndPwdInfos: ArrayList<RiskAndPwdInfo>? = riskVerifyViewModel?.riskAndPwdInfos
        if (riskAndPwdInfos == null || riskAndPwdInfos.isEmpty()) {
            // With nothing to verify, neither backFromRiskCtrl nor excuteBlockProcess is called.
            return
        }
        // Holds one result per verified item, so its size is also the index of the next item to
        // verify; any failed step clears it.
        val riskResultInfo = ArrayList<RiskAndPwdInfo>()
        val callBack: CtripDialogHandleEvent = object : CtripDialogHandleEvent {
            override fun callBack() {
                // An empty list here means the step just finished failed or had a null item,
                // because verify cleared the results before calling back.
                if (riskResultInfo.size == 0) {
                    blockCallback?.backFromRiskCtrl()
                } else {
                    // Example: with three pending items, the first success makes the size 1, so
                    // item [1] is verified next; after the third success the size is 3 and the
                    // else branch runs.
                    if (riskResultInfo.size < riskAndPwdInfos.size) {
                        // verify the next pending risk item
                        verify(activity, riskAndPwdInfos[riskResultInfo.size], riskVerifyViewModel?.riskShowPhoneNumber,
                                riskVerifyViewModel?.sendPhoneAreaCode,
                                riskVerifyViewModel?.showPhoneNo, riskResultInfo, this,
                                riskVerifyViewModel, faceVerificationFailText, logTraceViewModel)
                    } else {
                        // Replaces the pending items with their results (type, requestID, token)
                        // before excuteBlockProcess runs, so the view model then holds the
                        // verified tokens.
                        riskVerifyViewModel?.riskAndPwdInfos = riskResultInfo
                        blockCallback?.excuteBlockProcess(null)
                    }
                }
            }
        }
        // Always true at this point, because the list is non-empty and no results exist yet, so
        // item 0 starts the chain.
        if (riskResultInfo.size < riskAndPwdInfos.size) {
            //时序验证
            verify(activity, riskAndPwdInfos[riskResultInfo.size], riskVerifyViewModel?.riskShowPhoneNumber,
                    riskVerifyViewModel?.sendPhoneAreaCode,
                    riskVerifyViewModel?.showPhoneNo, riskResultInfo, callBack,
                    riskVerifyViewModel, faceVerificationFailText, logTraceViewModel)
        }
    }

    fun verify(activity: FragmentActivity, riskInfo: RiskAndPwdInfo?, phone: String?, phoneAreaCode: String?, showPhoneNo: String?, riskResultInfo: MutableList<RiskAndPwdInfo>, resultCallBack: CtripDialogHandleEvent?,
               riskVerifyViewModel: RiskVerifyViewModel?, faceVerificationFailText: String,
               logTraceViewModel: LogTraceViewModel?) {
        val orderInfoModel = cacheBean?.orderInfoModel
        val payOrderCommModel = orderInfoModel?.payOrderCommModel
        // realSource is used only by face verification. It comes from the stage info only when the
        // selected pay type contains flag 512, and a missing pay type is checked as 0.
        val realSource = if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0, 512)){
            cacheBean?.stageInfoModel?.realSource ?: ""
        } else {
            ""
        }
        // A null item counts as a failure: clearing the results makes the chain callback report
        // backFromRiskCtrl.
        if (riskInfo == null) {
            riskResultInfo.clear()
            resultCallBack?.callBack()
            return
        }
        riskInfo.run {
            // Shared result handler for every method. Missing JSON, or a resultCode other than 1
            // (a missing code reads as 2), clears all results and so fails the whole chain.
            val outJsonObject = ICtripPayVerifyResultCallback { outJsonObject ->
                if (outJsonObject == null || outJsonObject.optInt("resultCode", 2) != 1) {
                    riskResultInfo.clear()
                    resultCallBack?.callBack()
                    return@ICtripPayVerifyResultCallback
                }
                // The recorded entry keeps only the item's type plus the returned requestID and
                // token, each defaulting to "" when absent.
                val riskAndPwdInfo = RiskAndPwdInfo()
                riskAndPwdInfo.apply {
                    this.verifyCodeType = riskInfo.verifyCodeType
                    this.verifyRequestId = outJsonObject.optString("requestID", "")
                    this.riskVerifyToken = outJsonObject.optString("token", "")
                }
                riskResultInfo.add(riskAndPwdInfo)
                resultCallBack?.callBack()
            }


            // Any other verifyCodeType value starts no verification, so neither the handler nor
            // the chain callback runs for that item.
            when (verifyCodeType) {
                "1" -> {
                    // Passes 1 when the selected pay type contains flag 2, otherwise 0; a missing
                    // pay type is checked as -1.
                    val isBindForSingleCard = if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType
                                    ?: -1, 2)) 1 else 0
                    PayBusinessUtil.verifySMSCode(activity, payOrderCommModel?.merchantId, phone, phoneAreaCode, showPhoneNo, "ctrip_pay_quickpay_pwdcheck", payOrderCommModel?.payToken
                            ?: "", isBindForSingleCard, outJsonObject, payOrderCommModel)
                }
                "2" -> {
                    // A missing extend map or missing key counts as not "1", so the alert is shown
                    // before the password check.
                    val accountStatus = cacheBean?.extend?.get("accountStatus") ?: ""
                    if (accountStatus != "1") {
                        // Here the password check runs only if the dialog's set-password flow
                        // calls this event, which happens for result codes 1 or 5.
                        showChangeAlert(activity) {
                            PayBusinessUtil.verifyPassWord(activity, null, null, false, true, "ctrip_pay_quickpay_pwdcheck", payOrderCommModel?.payToken
                                    ?: "", outJsonObject, payOrderCommModel)
                        }
                    } else {
                        PayBusinessUtil.verifyPassWord(activity, null, null, false, true, "ctrip_pay_quickpay_pwdcheck", payOrderCommModel?.payToken
                                ?: "", outJsonObject, payOrderCommModel)
                    }
                }
                "5" -> {
                    val faceBean = PayFaceVerify(riskVerifyViewModel, activity,
                            payOrderCommModel?.payToken, realSource,
                            faceVerificationFailText,
                            logTraceViewModel ?: LogTraceViewModel())
                    // The rapid caller also asked for isSupportNormalVerify = true, isSupportLivingVerify = false
                    // and showFailDialogAfterErrorMsg = true; pay.verify.PayFaceVerify has no such options (it
                    // always runs liveness and shows the fail alert unless the user cancelled).
                    // The face outcome is turned into the same JSON shape as the other methods, so
                    // it goes through the shared result handler. It succeeds only when a non-empty
                    // faceToken was stored.
                    faceBean.verify {
                        val json = JSONObject()
                        if (!TextUtils.isEmpty(riskVerifyViewModel?.faceToken)) {
                            json.put("resultCode", 1)
                        } else {
                            json.put("resultCode", 2)
                        }
                        // JSONObject.put with a null value removes the key, so an empty face token
                        // reaches the handler as "".
                        json.put("token", riskVerifyViewModel?.faceToken)
                        outJsonObject.onVerifyResult(json)
                    }
                }
            }
        }
    }

    /**
     * Offers three choices: set a password and then run event, switch to ordinary payment, or go
     * back.
     */
    private fun showChangeAlert(activity: FragmentActivity?, event: CtripDialogHandleEvent) {
        //显示选项
        val msgSub = arrayListOf(PayResourcesUtil.getString(R.string.pay_go_to_set), PayResourcesUtil.getString(R.string.pay_change_other_paytype), PayResourcesUtil.getString(R.string.pay_cancel))
        // Items and colors are indexed in step with msgSub, so index 0 is always the set-password
        // option.
        val length = msgSub.size
        val fragment = activity?.supportFragmentManager

        val items = arrayOfNulls<CharSequence>(length)
        val itemColors = arrayOfNulls<Int>(length)
        // Only the first option gets a color; the other slots of itemColors stay null.
        itemColors[0] = PayResourcesUtil.getColor(R.color.pay_color_0086f6)
        for ((index, s) in msgSub.withIndex()) {
            // The set-password option uses the bold white text appearance, and the others use a
            // plain bold span.
            val item = if (index == 0) {
                CharsHelper.MultiSpanBuilder().appendAppearance(s, R.style.pay_text_ffffff_bold).build()
            } else {
                CharsHelper.MultiSpanBuilder().append(s, StyleSpan(Typeface.BOLD)).build()
            }
            items[index] = item
        }

        val placeholder = CharsHelper.MultiSpanBuilder().append(PayResourcesUtil.getString(R.string.pay_set_password),
                StyleSpan(Typeface.BOLD)).build()
        // Without an activity there is no fragment manager, so no dialog is shown and event is
        // never called.
        if (fragment != null) {
            // Every slot of items is filled by the loop above, while itemColors still holds nulls
            // beyond index 0.
            PromptDialog.Builder(fragment).setMessage(placeholder).setItems(items as Array<CharSequence>, itemColors as Array<Int>) { dialogInterface, i ->
                when (i) {
                    0 -> {

                        //快付设密
                        PayLogUtil.payLogDevTrace("o_pay_rapid_set_password")
                        val outJsonObject = ICtripPayVerifyResultCallback { outJsonObject ->
                            try {
                                //resultMessage  resultCode
                                val message = outJsonObject.optString("resultMessage", "")
                                // A missing resultCode reads as 0 and falls through to the failure
                                // alert.
                                val code = outJsonObject.optInt("resultCode", 0)
                                val map = hashMapOf<String, Any>()
                                map["resultMessage"] = message
                                map["resultCode"] = code
                                PayLogUtil.logDevTrace("o_pay_rapid_set_password_result", map)
                                // Code 3 reports (0, "") through the constructor callback; codes 1
                                // and 5 continue with event, which starts password verification;
                                // any other code shows the rapid-pay failure alert.
                                when (code) {
                                    3 -> {
                                        resultCallBack?.invoke(0, "")
                                    }
                                    1, 5 -> {
                                        event.callBack()
                                    }
                                    else -> {
                                        PayFrontUtil.showRapidFailedAlert2(activity, cacheBean)
                                    }
                                }
                            } catch (e: Throwable) {
                                // Any exception while handling the result is only logged, so none
                                // of the three outcomes runs.
                                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_rapid_set_password_error")
                            }
                        }
                        PayBusinessUtil.setPassword(activity, "ctrip_pay_quickpay_pwdset", null, null, outJsonObject, false, cacheBean?.orderInfoModel?.payOrderCommModel)
                    }
                    1 -> {
                        PayFrontUtil.go2OrdinaryPay(activity, cacheBean)
                        PayLogUtil.payLogDevTrace("o_pay_rapid_set_password_change_click")
                    }
                    2 -> {
                        if (activity != null) {
                            // Going back needs a non-null activity, but the close event is logged
                            // either way.
                            PayReSubmitUtil.goBack(activity)
                        }
                        PayLogUtil.payLogDevTrace("o_pay_rapid_set_password_close")
                    }
                }
                // Dismisses the dialog after any choice, once the chosen flow has been started.
                dialogInterface.dismiss()
            }.show()
        }
    }

}
