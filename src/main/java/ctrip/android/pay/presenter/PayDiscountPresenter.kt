/*
 * Builds and shows the discount alert during payment. Callers first fill the presenter through its
 * setters (discount list, message, pay type name, source, log model, callbacks) and then call
 * showDiscountAlert. That method shows either a single-button notice, which forwards to the
 * installment callback, or the shared discount dialog. In the shared dialog, each choose, cancel
 * or continue action is logged with a trace code picked by source and then forwarded to the
 * caller's DiscountCallback.
 */
package ctrip.android.pay.presenter

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.view.utils.showDiscountAlert
import ctrip.common.view.dialog.CtripDialogHandleEvent

import java.util.ArrayList

/**
 * The host activity comes from CommonPresenter's view; when it is null, the single-button notice
 * is not shown and the discount dialog gets a null fragment manager.
 */
class PayDiscountPresenter : CommonPresenter<FragmentActivity>() {

    private var discounts: ArrayList<PayDiscountInfo>? = null
    private var message: CharSequence? = null
    private var callback: DiscountCallback? = null
    private var installmentCallback: CtripDialogHandleEvent? = null
    private var isChooseInstallemt: Boolean? = false
    private var payTypeName: String? = null
    //1 提交订单 2 发送验证码优惠信息
    private var source: Int? = null
    private var logModel: LogTraceViewModel? = null
    private var errorCode: Int? = -1

    private var otherCallback: CtripDialogHandleEvent? = null

    interface DiscountCallback {
        fun onChooseDiscount(discount: PayDiscountInfo?)
        fun onCancel()
        fun onContinue()
    }

    /**
     * Supplies an empty onCancel so implementers need only handle choosing and continuing.
     */
    abstract class DiscountCallbackAdapter : DiscountCallback {
        override fun onCancel() {

        }
    }


    fun setDiscounts(discounts: ArrayList<PayDiscountInfo>?) {
        this.discounts = discounts
    }

    fun setMessage(msg: CharSequence?) {
        message = msg
    }

    fun setCallback(callback: DiscountCallback?) {
        this.callback = callback
    }

    fun setChangeInstallmentCallback(callback: CtripDialogHandleEvent?) {
        this.installmentCallback = callback
    }



    fun setChooseInstallment(chooseInstallment: Boolean? = false) {
        isChooseInstallemt = chooseInstallment
    }

    fun setPayTypeName(payTypeName: String?) {
        this.payTypeName = payTypeName
    }

    fun setSource(source: Int) {
        this.source = source
    }

    fun setLogModel(logModel: LogTraceViewModel?) {
        this.logModel = logModel
    }

    fun setErrorCode(errorCode: Int? = -1) {
        this.errorCode = errorCode
    }

    fun setOtherCallback(otherCallback: CtripDialogHandleEvent?) {
        this.otherCallback = otherCallback
    }

    fun showDiscountAlert() {
        // The dialog gets a preselected discount only when there is exactly one. For example, a
        // list of size 1 yields item 0, while a list of size 0 or 2 yields null.
        val discount: PayDiscountInfo? = if (discounts != null && discounts!!.size == 1) {
            discounts!![0]
        } else {
            null
        }
        // The "{0}" placeholder of the message becomes the pay type name when one is set.
        val messageText = payTypeName?.let { message?.toString()?.replace("{0}", it) } ?: message?.toString()
        // When the installment flag is true and the discount list is empty, the discount dialog is
        // replaced by a one-button notice. Its button runs installmentCallback.
        if (isChooseInstallemt == true && CommonUtil.isListEmpty(discounts)) {
            view?.let {
                AlertUtils.showSingleButtonExcute(
                    it, messageText, PayResourcesUtil.getString(R.string.pay_yes_i_know)
                ) {
                    installmentCallback?.callBack()
                }
            }
        } else {
            // The wrapper callback lets every dialog action be traced before the caller's
            // callback, which may be null, is invoked.
            showDiscountAlert(view?.supportFragmentManager, discounts, discount, messageText, object : DiscountCallback {
                override fun onChooseDiscount(discount: PayDiscountInfo?) {
                    // Source 1 (order submission) and 2 (SMS discount info) map to different trace
                    // codes; any other value, or null, logs nothing.
                    source?.run {
                        when(source){
                            1 -> logTrace("o_pay_commit_payment_discount_selected_other_available")
                            2 -> logTrace("o_pay_sms_send_discount_selected_other_available")
                            else -> ""
                        }
                    }
                    callback?.onChooseDiscount(discount)
                }

                override fun onCancel() {
                    // Cancellation is traced as "invalid then cancel" when no discounts are
                    // listed, and as "unselected other available" otherwise. Both branches forward
                    // onCancel.
                    if (CommonUtil.isListEmpty(discounts)) {
                        source?.run {
                            when(source){
                                1 -> logTrace("o_pay_commit_payment_discount_invalid_then_cancel")
                                2 -> logTrace("o_pay_sms_send_discount_invalid_then_cancel")
                                else -> ""
                            }
                        }
                        callback?.onCancel()
                    } else {
                        source?.run {
                            when(source){
                                1 -> logTrace("o_pay_commit_payment_discount_unselected_other_available")
                                2 -> logTrace("o_pay_sms_send_discount_unselected_other_available")
                                else -> ""
                            }
                        }
                        callback?.onCancel()
                    }
                }

                override fun onContinue() {
                    source?.run {
                        when(source){
                            1 -> logTrace("o_pay_commit_payment_discount_invalid_then_continue")
                            2 -> logTrace("o_pay_sms_send_discount_invalid_then_continue")
                            else -> ""
                        }
                    }
                    callback?.onContinue()
                }
            }, otherCallback)
        }
    }

    /**
     * Every trace goes through the stored logModel, which is null unless setLogModel was called.
     */
    private fun logTrace(code: String) {
        PayLogTraceUtil.logTrace(logModel, code)
    }

}
