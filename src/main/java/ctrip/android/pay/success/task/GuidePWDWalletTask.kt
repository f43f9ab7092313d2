/*
 * Runs after a successful payment to guide the user into setting a payment password, but only when
 * the cache bean is a PaymentCacheBean with isPwdGuide set. If guideAlertInfo carries popup text,
 * execute() shows a dialog: confirm runs setPassword and cancel runs callSuccess. Without popup
 * text, it goes straight to setPassword. setPassword picks a page code from the selected card's
 * wallet bind model, packs order and token data into JSON extras, and hands these to
 * PayBusinessUtil.setPassword, whose verify callback also ends in callSuccess.
 */
package ctrip.android.pay.success.task

import ctrip.common.view.dialog.CtripDialogHandleEvent
import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.cachebean.PayBaseCacheBean
import ctrip.android.pay.business.task.AbsTask
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.http.model.GuideButtonInfo
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import org.json.JSONObject

/**
 * 引导设置支付密码
 */

class GuidePWDWalletTask(context: FragmentActivity?,
                         cacheBean: PayBaseCacheBean,
                         val pageSource: String): AbsTask(context, null, cacheBean) {

    /**
     * Returns false only when no guide is needed. Otherwise it returns true once a dialog or the
     * password flow has been started, and any further work happens in callbacks.
     */
    override fun execute(): Boolean {
        if (!isShouldGo2PasswordGuide) return false
        if (cacheBean is PaymentCacheBean) {
            val paymentCacheBean = cacheBean as PaymentCacheBean
            // The dialog is shown only when the popup text is non-empty. An absent or empty text
            // falls through to setPassword at the end.
            if (paymentCacheBean.guideAlertInfo != null && !TextUtils.isEmpty(paymentCacheBean.guideAlertInfo.passwordSettingPopText)) {
                var confirmPopButtonText = ""
                if (paymentCacheBean.guideAlertInfo != null && paymentCacheBean.guideAlertInfo.popButtons != null) {
                    // Uses the first popButtons entry whose type is "confirm". If there is no such
                    // entry, or the list is null, the button text stays empty.
                    val cacheBeanConfirmInfoModel: GuideButtonInfo?
                            = paymentCacheBean.guideAlertInfo.popButtons?.find{
                        "confirm" == it.type
                    }
                    confirmPopButtonText = cacheBeanConfirmInfoModel?.text ?: ""
                }
                var cancelPopButtonText = ""
                if (paymentCacheBean.guideAlertInfo != null && paymentCacheBean.guideAlertInfo.popButtons != null) {
                    // Same lookup as for confirm, but matching type "cancel".
                    val cacheBeanCancelInfoModel: GuideButtonInfo?
                            = paymentCacheBean.guideAlertInfo.popButtons?.find{
                        "cancel" == it.type
                    }
                    cancelPopButtonText = cacheBeanCancelInfoModel?.text ?: ""
                }
                // Confirm continues into password setup. Cancel skips it and goes on through
                // callSuccess.
                AlertUtils.showExcute(context, paymentCacheBean.guideAlertInfo.passwordSettingPopText,
                        confirmPopButtonText, cancelPopButtonText,
                        CtripDialogHandleEvent { setPassword() },
                        CtripDialogHandleEvent { callSuccess() }, false, "")
                return true
            }
        }

        return setPassword()
    }

    /**
     * Returns false only for a cacheBean that is not a PaymentCacheBean. In every other case it
     * starts the set-password flow and returns true.
     */
    private fun setPassword(): Boolean {
        if (cacheBean is PaymentCacheBean) {
            val paymentCacheBean = cacheBean as PaymentCacheBean
            // Example: a walletBindCardModel with isWalletBindCard false gives the frequentcard
            // code whatever its bindType is. Otherwise bindType 1 gives standardaddcard and 2
            // gives ocbc. A null model or any other bindType keeps this default.
            var pageCode = "ctrip_prepay_pwdset"
            val selectPayInfo = paymentCacheBean.selectPayInfo
            val selectCardModel = selectPayInfo?.selectCardModel
            val walletBindCardModel = selectCardModel?.walletBindCardModel
            if (walletBindCardModel != null && !walletBindCardModel.isWalletBindCard) {
                pageCode = "ctrip_prepay_frequentcard_pwdset"
            } else if (paymentCacheBean.selectPayInfo?.selectCardModel?.walletBindCardModel?.bindType == 1) {
                pageCode = "ctrip_prepay_standardaddcard_pwdset"
            } else if (paymentCacheBean.selectPayInfo?.selectCardModel?.walletBindCardModel?.bindType == 2) {
                pageCode = "ctrip_prepay_ocbc_pwdset"
            }
            // relationPara is stored as a JSON string inside extraData, so the receiver gets
            // nested serialized JSON rather than a nested object.
            val relationPara = JSONObject()
            relationPara.put("payToken", paymentCacheBean.orderInfoModel.payOrderCommModel.payToken)
            relationPara.put("orderId", paymentCacheBean.orderInfoModel.payOrderCommModel.orderId)
            var extraData = JSONObject()
            extraData.put("relationPara", relationPara.toString())
            // Any null link in the chain yields an empty token.
            val token = paymentCacheBean.selectPayInfo?.selectCardModel?.walletBindCardModel?.tokenPaymentInfoModel?.token ?:""
            extraData.put("token", token)
            // A null pwdSetToken is sent as an empty string. Any verify result continues through
            // callSuccess.
            PayBusinessUtil.setPassword(context as Activity, ViewUtil.checkString(pageSource, pageCode),
                    paymentCacheBean.pwdSetToken ?: "",
                    extraData.toString(),
                    ICtripPayVerifyResultCallback { callSuccess() },
                    false, paymentCacheBean.orderInfoModel?.payOrderCommModel)
            return true
        } else {
            return false
        }


    }

    /**
     * 是否需要密码引导界面
     */
    private val isShouldGo2PasswordGuide: Boolean
        get() {
            // Only a PaymentCacheBean can request the guide, and its isPwdGuide flag alone decides
            // it.
            if (cacheBean != null && cacheBean is PaymentCacheBean) {
                val paymentCacheBean = cacheBean as PaymentCacheBean
                return paymentCacheBean.isPwdGuide
            }
            return false
        }

    override fun isMustSuccessNext(): Boolean {
        return true
    }
}
