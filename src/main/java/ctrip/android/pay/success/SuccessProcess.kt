/*
 * Turns a server list of guide entries into a singly linked chain of post-payment tasks, writing
 * each entry's data into the shared PaymentCacheBean that those tasks later read. buildGuideTasks
 * walks the list in order, picks a task for each recognised guide type and appends it through
 * buildTask, which keeps the head in firstTask and the tail in lastTask. handleSuccess runs
 * whatever chain is stored in the cache bean's guideTasks, not firstTask. When that chain reports
 * a result, onPaymentTaskFinish tells the worker that payment succeeded, choosing the call by the
 * selected pay type.
 */
package ctrip.android.pay.success

import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.business.task.AbsTask
import ctrip.android.pay.foundation.callback.Result
import ctrip.android.pay.foundation.callback.ResultCallback
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.http.model.GuideButtonInfo
import ctrip.android.pay.http.model.GuideInfo
import ctrip.android.pay.http.model.GuideInfoType
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.success.task.AuthTask
import ctrip.android.pay.success.task.DiscountOrSaveCardTask
import ctrip.android.pay.success.task.FingerTask
import ctrip.android.pay.success.task.GuidePWDWalletTask
import ctrip.android.pay.view.sdk.base.PayTransationWorker
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils
import ctrip.android.pay.view.viewmodel.GuideAlertInfo

import org.json.JSONObject

class SuccessProcess(private val context: FragmentActivity?, private val mCacheBean: PaymentCacheBean?, private  val payTransationWorker: PayTransationWorker?) {
    /**
     * Head and tail of the chain being built; they are not reset between buildGuideTasks calls, so
     * a second call appends to the existing chain.
     */
    private var firstTask: AbsTask? = null
    private var lastTask: AbsTask? = null
    /**
     * Logs a dev trace on every read that finds the worker null and still returns null, so the ?.
     * calls that use it simply do nothing.
     */
    private val payWork: PayTransationWorker?
        get() {
        if (payTransationWorker == null) {
            PayLogUtil.payLogDevTrace("o_pay_callback_bu_mPayWorker_null")
        }
        return payTransationWorker
    }

    /**
     * Returns null when there is no cache bean; otherwise returns the chain head, which is null if
     * the list is null, empty or has no recognised type; example: types [5, 9, 1] give FingerTask
     * -> DiscountOrSaveCardTask, 9 is skipped and FingerTask is returned.
     */
    fun buildGuideTasks(guideInfoList: List<GuideInfo?>?): AbsTask? {
        var tempTask: AbsTask? = null
        if (mCacheBean == null) {
            return null
        }
        // Resolved once, so every task in the chain shares the same activity.
        val activity = getActivity() as FragmentActivity?
        if (guideInfoList != null) {
            for (asyncInfo in guideInfoList) {
                val asyncType = asyncInfo?.guideType
                if (asyncType != null && asyncType == GuideInfoType.realName) {
                    // A missing realNameGuide stores 0, and AuthTask.isShouldAuth then skips
                    // verification.
                    mCacheBean.identityVerify = asyncInfo.realNameGuide?.realNameType?:0
                    mCacheBean.weChatMiniProgramUrl = asyncInfo.realNameGuide?.nativeWechatUrl ?:""
                    tempTask = AuthTask(activity, mCacheBean)
                    buildTask(tempTask)
                } else if (asyncType != null && asyncType == 3) {
                    handleExtend(asyncInfo.extend)
                    mCacheBean.isPwdGuide = true
                    mCacheBean.pwdSetToken = asyncInfo.passportGuide?.pwdSetToken ?: ""
                    tempTask = GuidePWDWalletTask(
                        activity, mCacheBean,
                        asyncInfo.passportGuide?.pageSource ?: ""
                    )
                    buildTask(tempTask)
                } else if (asyncType != null && asyncType == 2) {
                    mCacheBean.isSaveCardGuide = true
                    tempTask = DiscountOrSaveCardTask(activity, mCacheBean)
                    buildTask(tempTask)
                } else if (asyncType != null && asyncType == 1) {
                    mCacheBean.payDiscountGuideInfo = asyncInfo
                    tempTask = DiscountOrSaveCardTask(activity, mCacheBean)
                    buildTask(tempTask)
                }else if(asyncType != null && asyncType == 5){
                    mCacheBean.fingerGuideInfoModel = asyncInfo
                    tempTask = FingerTask(activity, mCacheBean)
                    buildTask(tempTask)
                }
            }
        }
        return firstTask
    }

    /**
     * The cache bean's guideAlertInfo is assigned only after both fields parse, so a JSON or
     * fastjson failure leaves the previous value untouched and is only logged.
     */
    private fun handleExtend(extend: String?) {
        if (extend != null) {
            try {
                val json = JSONObject(extend)
                val text = json.optString("passwordSettingPopText", "")
                val guideAlertInfo = GuideAlertInfo()
                // An empty or missing text keeps GuideAlertInfo's default.
                if (!TextUtils.isEmpty(text)) {
                    guideAlertInfo.passwordSettingPopText = text
                }
                guideAlertInfo.popButtons = JSON.parseArray(
                    json.optString("popButtons", ""),
                    GuideButtonInfo::class.java
                )
                mCacheBean?.guideAlertInfo = guideAlertInfo
            } catch (e: Exception) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_riskAndPwdInfos_buttonText_parse_error")
                e.printStackTrace()
            }
        }
    }

    /**
     * The first task becomes both head and tail; each later task is linked after the current tail
     * and then becomes the new tail.
     */
    private fun buildTask(task: AbsTask?) {
        if (firstTask == null) {
            firstTask = task
            lastTask = task
        } else {
            task?.let { lastTask?.setNextTask(it) }
            lastTask = task
        }
    }

    /**
     * For a wallet bind-card payment, uses the current foreground activity; if there is none, it
     * broadcasts closedWalletBindCard, clears isJumpCRNBindCardPage and logs, then falls back to
     * the constructor context like every other case.
     */
    private fun getActivity(): FragmentActivity? {
        var activity: FragmentActivity? = null
        if (mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true) {
            activity = CtripPayInit.getCurrentFragmentActivity()
            if (activity == null) {
                CtripEventCenter.getInstance().sendMessage("closedWalletBindCard", null)
                mCacheBean?.isJumpCRNBindCardPage = false
                PayLogUtil.logDevTrace(
                    "o_pay_bindCard_walletClose",
                    PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel)
                )
            }
        }
        return activity ?: context
    }

    /**
     * Does nothing when the cache bean or its guideTasks is null; the worker is told about success
     * only from the chain's callback.
     */
    fun handleSuccess() {
        mCacheBean?.guideTasks?.executeTask(object : ResultCallback<Void, Void> {
            override fun onResult(result: Result<Void>?): Void? {
                onPaymentTaskFinish()
                return null
            }
        })
    }

    fun onPaymentTaskFinish() {
        // A null pay type counts as 0. Third-party and digital-currency payments go to
        // internalPaySuccess; all others pass the submit model to onCreditCardSuccess.
        if (OrdinaryPayThirdUtils.isThirdPay(mCacheBean?.selectPayInfo?.selectPayType?:0)
            || OrdinaryPayThirdUtils.isDigitalCurrency(mCacheBean?.selectPayInfo?.selectPayType?:0)) {
            payWork?.internalPaySuccess()
        } else {
            payWork?.onCreditCardSuccess(mCacheBean?.orderSubmitPaymentModel)
        }
    }
}
