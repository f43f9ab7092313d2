/*
 * Shows an SMS code input for the pre-payment flow and sends the first code automatically.
 * initView builds one SmsVerifyView, sends its submit through the shared interceptor, stores any
 * returned risk result on the cache bean before invoking the callback, and observes the home
 * fragment's lifecycle. onResume waits for the input's first layout before sending. The remaining
 * methods pass type, keyboard and clearing calls on to the view.
 */
package ctrip.android.pay.front.viewholder

import android.view.View
import android.view.ViewTreeObserver

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import ctrip.android.pay.R
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.foundation.base.PayLifecycleObserver
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.front.fragment.PayFrontHomeFragment
import ctrip.android.pay.front.sms.SmsVerifyView
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.sdk.ordinarypay.PayHandle

import java.util.ArrayList

class PayFrontSmsViewHolder(
    private val fragmentActivity: FragmentActivity?,
    val cacheBean: PaymentCacheBean?,
    payFrontInvocation: IPayInterceptor.Data?,
    private val isDegrade: Boolean? = false
) : AbstractPayViewHolder(payFrontInvocation),
    PayLifecycleObserver {
    /**
     * Null until initView succeeds, and each forwarding method below does nothing before then.
     */
    var smsVerifyView: SmsVerifyView? = null
    /**
     * Must be set before initView because it is passed into the view's constructor; when it is
     * true, onResume never sends a code.
     */
    var isOnlySendSms: Boolean = false
    /**
     * One-shot flag that is cleared on the first resume, so later resumes do not send the code
     * again.
     */
    var isSendCode : Boolean = true

    companion object{
        const val BANK_SMS = "bank_sms"
        const val RISK_SMS = "risk_sms"
    }

    override fun getTitleInfo(): Pair<String, (() -> Unit)?> {
        return Pair(PayResourcesUtil.getString(R.string.pay_input_verify_code),null)
    }

    override fun initView(): View? {
        // Reusing the existing view keeps the observer from being added twice and keeps any
        // entered code across calls.
        if (smsVerifyView == null) {
            val activity = fragmentActivity ?: return null
            val orderCommModel = cacheBean?.orderInfoModel?.payOrderCommModel
            PayLogUtil.logTrace("c_pay_prepose_code_show",PayLogUtil.getTraceExt(orderCommModel))
            smsVerifyView = SmsVerifyView(activity, null, 0, payFrontInvocation,isOnlySendSms,isDegrade)
            smsVerifyView?.logInfo = PayLogUtil.getTraceExt(orderCommModel)
            smsVerifyView?.setSubmitInterceptor {
                interceptorSubmit()
            }
            smsVerifyView?.setVerifySmsCodeCallback {
                if (it != null) {
                    // Replaces earlier risk infos with a new list that holds only this result; a
                    // null result leaves them unchanged.
                    cacheBean?.riskVerifyViewModel?.riskAndPwdInfos = ArrayList()
                    cacheBean?.riskVerifyViewModel?.riskAndPwdInfos?.add(it)
                }
                callbackFun.invoke()
            }
            smsVerifyView?.setChangeVerifyBlock { type: Int, oldType: String ->
                changeDegradeVerifyBlock?.invoke(type, oldType)
            }
            // If no fragment is found under the home fragment's tag, no observer is added, so
            // onResume never runs and no code is sent automatically.
            getFragment()?.lifecycle?.addObserver(this@PayFrontSmsViewHolder)
        }
        return smsVerifyView
    }

    private fun getFragment(): Fragment? {
        return fragmentActivity?.supportFragmentManager?.findFragmentByTag(
            PayHandle.getTagName(
                PayFrontHomeFragment::class.java
            )
        )
    }

    override fun getView(): View? {
       return smsVerifyView
    }

    override fun hasSoftKeyboard(): Boolean {
        return !PayABTest.isKeyBoardB
    }

    override fun refreshView() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (isOnlySendSms) {
            return
        }
        if (isSendCode) {
            isSendCode = false
            smsVerifyView?.getSmsInputView()?.let { view ->
                //输入框完成布局后发送一次验证码
                view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself first so the code is sent once, even though
                        // global layout fires on every layout pass.
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        smsVerifyView?.sendSmsCode(cacheBean)
                    }
                })
            }
        }
    }
    //触发银行短信验证码发送
    fun sendBankSmsCode(){
        // Sets the type before sending and then sends at once, without waiting for a resume or a
        // layout pass.
        this.smsVerifyView?.setSmsType("BankSMS")
        smsVerifyView?.sendSmsCode(cacheBean, false)
    }

    override fun clearViewData() {
        smsVerifyView?.clearSmsCode(true)
    }

    fun showKeyboard() {
        smsVerifyView?.getSmsInputView()?.showKeyboard()
    }
    fun setSmsType(smsType: String) {
        this.smsVerifyView?.setSmsType(smsType)
    }
    fun setCanLoadListener(canLoadView: ((canLoadView:Boolean?) -> Unit)?) {
        this.smsVerifyView?.setCanLoadListener(canLoadView)
    }
}
