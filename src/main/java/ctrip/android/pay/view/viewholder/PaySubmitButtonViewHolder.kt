/*
 * Builds and drives the bottom area of a payment screen: a white vertical container holding an
 * agreement text line, a slot for extra views, and the submit button. Construction links the
 * bottom-text LiveData from the activity's PayOrdinaryViewModel and then builds the views. The
 * view model's loading and button-change signals, plus selected-pay updates arriving through
 * updateView, all lead to refreshButtonText. That refresh redraws the agreement, then asks
 * PaySubmitButtonPresenter for the label and enabled state, and copies the label into the LiveData
 * and the payment cache. A click logs and then calls the invocation.
 */
package ctrip.android.pay.view.viewholder

import android.app.Activity
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.fragment.view.PayBottomView
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.interceptor.PayInvocation
import ctrip.android.pay.observer.PayDataObserver
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.presenter.PaySubmitButtonPresenter
import ctrip.android.pay.view.utils.isContainSelectPayType
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.PayOrdinaryViewModel

class PaySubmitButtonViewHolder(private val payInvocation: PayInvocation?) : PayDataObserver(), IPayBaseViewHolder {

    /**
     * Both presenters are lazy but are first used during construction, through refreshButtonText,
     * whenever an activity is present; with a null invocation they receive a null cache.
     */
    private val paySubmitButtonPresenter: PaySubmitButtonPresenter by lazy { PaySubmitButtonPresenter(payInvocation?.paymentCacheBean) }
    private val payAgreementPresenter: PayAgreementPresenter by lazy { PayAgreementPresenter(payInvocation?.fragmentActivity as Activity?, payInvocation?.paymentCacheBean) }

    private var mSubmitButtonView: PayBottomView? = null
    private var bottomRoot: LinearLayout? = null
    private var extendViewGroup: LinearLayout? = null

    private var agreementView: TextView? = null

    private var bottomTextChange: MutableLiveData<String>? = null

    /**
     * bottomTextChange must be set before initView, because the first setButtonText call happens
     * inside initView and writes the label to it.
     */
    init {
        bottomTextChange = payInvocation?.fragmentActivity?.let {
            ViewModelProvider(it).get(PayOrdinaryViewModel::class.java).bottomText
        }
        initView()
    }

    /**
     * If the button or its text is null, Kotlin's nullable toString yields the literal string
     * "null" rather than an empty string.
     */
    fun getSubmitText(): CharSequence = mSubmitButtonView?.textView?.text.toString()

    override fun initView(): View? {
        // Without an activity nothing is built, getView stays null, and the later null-checked
        // calls change nothing.
        if (payInvocation?.fragmentActivity == null) return null
        LinearLayout(payInvocation.fragmentActivity).also {
            it.orientation = LinearLayout.VERTICAL
            it.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            it.setBackgroundColor(PayResourcesUtil.getColor(R.color.white))
            it.setPadding(
                    PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_12), PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_5),
                    PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_12), PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_14))
            bottomRoot = it
        }
        // The call order sets the vertical stacking: agreement text on top, then the extension
        // slot, then the button at the bottom.
        addPayButtonExtendView()
        addExtendViewGroup()
        addPayButtonView()
        return bottomRoot
    }

    override fun getView(): View? = bottomRoot

    override fun refreshView() {
    }

    private fun addPayButtonExtendView() {
        TextView(payInvocation?.fragmentActivity).also {
            it.gravity = Gravity.LEFT
            // LinkMovementMethod lets clickable spans in the agreement text react to taps, and the
            // transparent highlight hides the tap tint.
            it.movementMethod = LinkMovementMethod.getInstance()
            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            bottomRoot?.addView(it, layoutParams)
            it.textSize = 12f
            it.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_666666))
            it.highlightColor = it.resources.getColor(android.R.color.transparent)
            agreementView = it
        }
        // Observers are registered before the button exists, so an immediate LiveData callback
        // finds mSubmitButtonView null and leaves it untouched.
        setBottomObserver()
    }

    //add extendView
    private fun addExtendViewGroup() {
        LinearLayout(payInvocation?.fragmentActivity).also {
            it.orientation = LinearLayout.VERTICAL
            it.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            it.gravity = Gravity.CENTER
            extendViewGroup = it
            bottomRoot?.addView(it)
        }
    }

    /**
     * Null views are ignored, and added views always sit between the agreement line and the
     * button, whenever they are added.
     */
    fun addExtendView(v: View?) {
        v ?: return
        extendViewGroup?.addView(v)
    }

    private fun addPayButtonView() {
        mSubmitButtonView = PayBottomView(payInvocation?.fragmentActivity, R.drawable.pay_home_btn_submit_selector, PayResourcesUtil.getString(R.string.pay_bank_normal), 0, R.style.pay_34_ffffff, 1)
        val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_44))
        layoutParams.topMargin = (PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_9))
        // The text and enabled state are filled in before the button is attached to the container.
        refreshButtonText()
        mSubmitButtonView?.setOnClickListener {
            // The click trace combines the order's trace map with the brandId of the current
            // selection and is logged before submitting.
            val map = PayLogUtil.getTraceExt(payInvocation?.paymentCacheBean?.orderInfoModel?.payOrderCommModel)
            map["brandId"] = payInvocation?.paymentCacheBean?.selectPayInfo?.brandId
            PayLogUtil.logAction("c_pay_submit", map)
            submitPay()
        }
        bottomRoot?.addView(mSubmitButtonView, layoutParams)
    }

    /**
     * Any non-null model triggers a full refresh regardless of its contents.
     */
    override fun updateView(observable: UpdateSelectPayDataObservable?, model: PayInfoModel?) {
        model ?: return
        refreshButtonText()
    }

    private fun setBottomObserver() {
        payInvocation?.fragmentActivity?.let {
            val viewModel = ViewModelProvider(it).get(PayOrdinaryViewModel::class.java)
            viewModel.apply {
                // While loading, the button is forced off. When loading ends, the presenter
                // decides the enabled state, so an invalid selection stays disabled rather than
                // being switched on.
                isGlobalLoading.observe(it as LifecycleOwner, Observer { isLoading ->
                    if (isLoading) {
                        mSubmitButtonView?.isEnabled = !isLoading
                    } else {
                        refreshButtonEnable()
                    }
                })
                buttonNeedChange.observe(it as LifecycleOwner, Observer {
                    refreshButtonText()
                })
            }
        }
    }

    private fun refreshButtonText() {
        // The agreement is redrawn first, then the label is set, then the enabled state.
        payAgreementPresenter.updateAgreementView(agreementView, payInvocation?.paymentCacheBean?.selectPayInfo)
        setButtonText()
        refreshButtonEnable()
    }

    private fun setButtonText() {
        val text = paySubmitButtonPresenter.getText()
        mSubmitButtonView?.textView?.text = text
        bottomTextChange?.value = text
        val currentSelectInfo = payInvocation?.paymentCacheBean?.stageInfoModel?.currentSelectInfo
        // 满足条件时显示分期副文案，否则隐藏
        val needShowStageName = (payInvocation?.paymentCacheBean?.takeSpendViewModel?.canActivate == false) &&
                isContainSelectPayType(payInvocation?.paymentCacheBean?.selectPayInfo?.selectPayType
                        ?: 0, 512) &&
                currentSelectInfo != null && currentSelectInfo.stageCount == 0
        // Example: canActivate is false, selectPayType contains 512 and the selected stage has
        // stageCount 0, so the sub text is shown. With stageCount 3 it is hidden. setSubTextView
        // runs before subTextView is touched.
        if (needShowStageName) {
            mSubmitButtonView?.setSubTextView()
            mSubmitButtonView?.subTextView?.visibility = View.VISIBLE
            var freeStageText = payInvocation?.paymentCacheBean?.getTextFromTips("121")
            // If the cache has no tip "121" or it is empty, the text comes from the string
            // resource instead.
            if (freeStageText.isNullOrEmpty()) freeStageText = PayResourcesUtil.getString(R.string.pay_take_spend_0_stage)
            mSubmitButtonView?.subTextView?.text = freeStageText
        } else {
            mSubmitButtonView?.subTextView?.visibility = View.GONE
        }

        // The same label is also written into the cache's paySuccessAlertModel.
        payInvocation?.paymentCacheBean?.paySuccessAlertModel?.submitButtonText = text
    }

    private fun refreshButtonEnable() {
        mSubmitButtonView?.isEnabled = paySubmitButtonPresenter.isPayButtonEnable()
    }

    fun submitPay() {
        // The label is logged as it reads at submit time. Control then passes to the invocation,
        // and with a null invocation nothing is submitted.
        val temp = mSubmitButtonView?.textView?.text?.toString()
        PayLogUtil.payLogDevTrace("o_pay_submit_button_text", temp)
        payInvocation?.invoke()
    }

}
