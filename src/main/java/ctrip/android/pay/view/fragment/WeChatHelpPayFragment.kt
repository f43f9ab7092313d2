/*
 * Shows the order total and a list of description rows, then, on tap, either submits a payment and
 * shares a link or explains that too little time is left. The fragment is built through
 * newInstance, which sets mCacheBean and the exit listener. onViewCreated then calls initView to
 * fill the views. A tap runs go2WechatHelpPay, and PaySubmitHttp reports back through
 * submitInterface, which branches on mCacheBean.errorCode. Leaving the screen, by back key or
 * dialog, goes through consumeKeyBackEvent, which passes hasRequested to the listener.
 */
package ctrip.android.pay.view.fragment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.basebusiness.ui.text.CtripTitleView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.foundation.activity.IOnKeyBackEvent
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.http.model.SubmitPaymentResponse
import ctrip.android.pay.http.service.PaySubmitHttp
import ctrip.android.pay.paybase.utils.share.PayShareModel
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.FoundationContextHolder

/**
 * Handles the back key itself: it reports to the exit listener, closes the fragment and marks the
 * event as consumed.
 */
class WeChatHelpPayFragment : PayBaseFragment(), IOnKeyBackEvent {
    /**
     * Set to true once go2WechatHelpPay starts a submit and never reset, so onExist learns whether
     * any request was sent.
     */
    private var hasRequested = false

    companion object {
        val TAG = "WeChatHelpPayFragment"
        val SESSION_VERIFY_PAY_INFO = "PAY_SESSION_HELPPAY_VERIFY_PAY_INFO"

        /**
         * Use this factory, because initView dereferences mCacheBean with !!, so a null cacheBean
         * throws once the view is created.
         */
        fun newInstance(cacheBean: PaymentCacheBean?, onExistListener: WeChatHelpPayInterface?): WeChatHelpPayFragment{
            return WeChatHelpPayFragment().also{
                it.mCacheBean = cacheBean
                it.onExistListener = onExistListener
            }
        }
    }

    private var onExistListener: WeChatHelpPayInterface? = null
    /**
     * These views are looked up by id from this fragment, so touch them only after the layout is
     * inflated, as initView does from onViewCreated.
     */
    private val mHelpPayTitle: CtripTitleView by PayButterKnife.bindView(this,R.id.payv2_wechathelp_title)
    private val mHelpPayAmount: TextView by PayButterKnife.bindView(this,R.id.payv2_wetchathelp_amount)
    private val mHelpPayInfo: TextView by PayButterKnife.bindView(this,R.id.payv2_wetchathelp_info)
    private val mHelpPaySubmit: TextView by PayButterKnife.bindView(this,R.id.payv2_wetchathelp_submit)
    private val mHelpPayDesc: LinearLayout by PayButterKnife.bindView(this,R.id.payv2_wetchathelp_desc)

    /**
     * Inflating with a null parent means the container's layout params are not applied to the root
     * view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.pay_layout_wechat_helppay_v2, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // The spans below style character 0 with the 40 style and characters 1 to the end with the
        // 80 style; for a seven-character string the ranges are [0,1) and [1,7).
        val totalPriceStr =
            "${resources.getString(R.string.pay_rmb)}${PayAmountUtils.toDecimalString(mCacheBean!!.orderInfoModel.mainOrderAmount.priceValue)}"

        val totalPriceSpannable =  SpannableStringBuilder(totalPriceStr)


        totalPriceSpannable.setSpan(
            TextAppearanceSpan(
                FoundationContextHolder.context,
                R.style.pay_text_40_ff913e
            ), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        totalPriceSpannable.setSpan(
            TextAppearanceSpan(
                FoundationContextHolder.context,
                R.style.pay_text_80_ff913e
            ), 1, totalPriceStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        mHelpPayAmount.setText(totalPriceSpannable)

        mHelpPayInfo.setText(mCacheBean?.getStringFromTextList("31000308-3"))

        // The description entries are separated by a literal "|"
        val descList = mCacheBean?.getStringFromTextList("31000308-4")?.split("|")
        // A null list, or an empty one, adds no rows at all.
        initDescView(descList)

        mHelpPaySubmit.setBackgroundResource(CodeBasedThemeHelper.getButtonBackgroundId())
        // Logs the tap first, then checks whether enough time remains before submitting.
        mHelpPaySubmit.setOnClickListener { v ->
            PayLogUtil.payLogAction("c_pay_wechat_helpmetopay",LogTraceUtil.getLogTraceViewModel(mCacheBean))
            if (PayUtil.weChatHelpPayTimeIsEnough(mCacheBean)){
                go2WechatHelpPay()
            }else{
                val btn = resources.getString(R.string.pay_third_pay_repeat_submit_ok)
                // minTime is divided by 60 with integer division, so 150 becomes "2" in place of
                // {0}.
                val text = mCacheBean?.getStringFromTextList("31000308-1")?.replace("{0}",(mCacheBean!!.minTime / 60).toString())
                val btnCallback: CtripDialogHandleEvent = object : CtripDialogHandleEvent {
                    override fun callBack() {
                        // The OK button closes through the same path as the back key, so the
                        // listener is told about hasRequested.
                        consumeKeyBackEvent()
                        dismissSelf()
                    }
                }
                AlertUtils.showErrorInfo(this@WeChatHelpPayFragment, text, btn, "", btnCallback)
            }
        }
    }

    private fun initDescView(descListStr: List<String>?) {
        // Adds a header row without a point, then one pointed row per item; blank pieces, such as
        // the middle of "a||b", are skipped.
        if (!CommonUtil.isListEmpty(descListStr)){
            var descStr = resources.getString(R.string.payV2_wechat_help_pay_desc)
            mHelpPayDesc.addView(buildDescView(false,descStr))
            for (item in descListStr!!){
                if (item.isNullOrEmpty()) continue
                mHelpPayDesc.addView(buildDescView(true,item))
            }
        }
    }

    private fun buildDescView(needPoint:Boolean,content:String): View{
        val view: View = LayoutInflater.from(context).inflate(R.layout.payv2_layout_wechat_helppay_desc,null)
        val point:TextView = view.findViewById(R.id.payv2_helppay_desc_point)
        val desc:TextView = view.findViewById(R.id.payv2_helppay_desc_content)
        desc.setText(content)
        if (needPoint){
            point.visibility = View.VISIBLE
        }else{
            // INVISIBLE keeps the point's space in the layout, unlike GONE.
            point.visibility = View.INVISIBLE
        }
        return view
    }

    /**
     * The third-pay model and pay type are written to mCacheBean before getOrderSubmitPaymentModel
     * receives the bean, and the built model is stored back on it before sending.
     */
    private fun go2WechatHelpPay() {
        hasRequested = true
        mCacheBean!!.selectThirdPayViewModel = mCacheBean!!.getThirdPayViewModel(99)
        mCacheBean!!.selectPayInfo.selectPayType = mCacheBean!!.selectThirdPayViewModel.payType
        val orderSubmitModel = PayUtil.getOrderSubmitPaymentModel(mCacheBean)
        mCacheBean!!.orderSubmitPaymentModel = orderSubmitModel
        PaySubmitHttp.sendSubmit(mCacheBean!!, orderSubmitModel, submitInterface)
    }

    /**
     * Both branches decide by mCacheBean.errorCode, not by the response argument.
     */
    private val submitInterface: PayHttpCallback<SubmitPaymentResponse> = object : PayHttpCallback<SubmitPaymentResponse> {
        override fun onSucceed(response: SubmitPaymentResponse?) {
            // errorCode 12 shows the dialog and routes to onCreditCardSuccess instead of sharing.
            if (mCacheBean!!.errorCode == 12){
                successCallback(false)
            }else{
                // The share carries two text-list entries, the jump URL from
                // thirdPayRequestViewModel and an image path formed by appending "/share.png" to
                // another entry.
                val shareModel = PayShareModel(
                    mCacheBean!!.getStringFromTextList("31000308-6"),
                    mCacheBean!!.getStringFromTextList("31000308-9"),
                    mCacheBean!!.thirdPayRequestViewModel.jumpUrl,
                    mCacheBean!!.getStringFromTextList("31000101-34") + "/share.png"
                )
                // If no share handler is set in CtripPayInit, nothing happens after a successful
                // submit.
                CtripPayInit.payShare?.doOneShare(
                    context,
                    "wechatHelpPay",
                    shareModel
                )
            }
        }

        // Codes 4 and 8 lead to the credit-card path, and 26 leads to the internal success path;
        // any other code only toasts the exception message, if there is one.
        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
            if (mCacheBean!!.errorCode == 4 ||
                mCacheBean!!.errorCode == 8){
                successCallback(false)
            }else if (mCacheBean!!.errorCode == 26){
                successCallback(true)
            }else{
                CommonUtil.showMoreToast(error?.exception?.message)
            }
        }

    }

    /**
     * Shows a confirm dialog whose button picks the success callback by isThirdPay.
     */
    private fun successCallback(isThirdPay:Boolean) {
        val btn = resources.getString(R.string.pay_yes_i_know)
        val text = resources.getString(R.string.payV2_card_not_wechat_help_pay_repay)
        val btnCallback: CtripDialogHandleEvent = object : CtripDialogHandleEvent {
            override fun callBack() {
                // If the host activity is not a CtripPayBaseActivity, the safe cast gives null and
                // the button does nothing.
                val activity:CtripPayBaseActivity? = getActivity() as? CtripPayBaseActivity
                if (isThirdPay) {
                    activity?.ctripPayTransaction?.payWorker?.internalPaySuccess()
                } else {
                    activity?.ctripPayTransaction?.payWorker?.onCreditCardSuccess(mCacheBean!!.orderSubmitPaymentModel)
                }
            }
        }
        AlertUtils.showErrorInfo(this@WeChatHelpPayFragment, text, btn, "", btnCallback)

    }

    /**
     * Returning true tells the host that the back key was handled here.
     */
    override fun consumeKeyBackEvent(): Boolean {
        onExistListener?.onExist(hasRequested)
        dismissSelf()
        return true
    }

    /**
     * Implemented by the caller of newInstance to learn whether a submit was attempted before the
     * fragment closed.
     */
    interface WeChatHelpPayInterface {
        fun onExist(hasRequested:Boolean)
    }
}
