/*
 * Base for one step of card binding shown as a half-screen sheet. Subclasses supply the card input
 * view, title, bottom button text and click handler. The base wraps the input view in a
 * PayCardView, starts the bottom button disabled, and enables it through the event from
 * lastItemCompleteListener. Close and back fold the soft keyboard first when needed.
 */
package ctrip.android.pay.business.bankcard.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.utils.SoftKeyBoardHelper
import ctrip.android.pay.business.bankcard.view.PayCardView
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.imm.CtripInputMethodManager

/**
 * 绑卡 单步项公共父类
 */
abstract class PayBaseCardHalfFragment : PayBaseInputHalfFragment() {

    protected var mLogTraceViewModel: LogTraceViewModel? = null
    protected var mPayCardView: PayCardView? = null // 输入卡内容的view

    // 是否包含存储卡信息view
    protected var mIsHasSaveCardView = false

    override fun initParams() {
        // 设置默认bottom
        setMBottomLayoutParams(getBottomLayoutParams())
    }

    // 获取bottom布局参数
    private fun getBottomLayoutParams(): RelativeLayout.LayoutParams?  {
        // With a save-card view, the default bottom layout is skipped (null). Otherwise the button
        // is full width and 48dp tall, sits below pay_fl_custom_view, and has a 15dp bottom
        // margin. The flag's value when initParams runs decides which.
        if (mIsHasSaveCardView) {
            return null
        }
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_48))
        params.addRule(RelativeLayout.BELOW, R.id.pay_fl_custom_view)
        params.bottomMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
        return params
    }

    override fun initContentView(): View {
        mPayCardView = PayCardView(getActivity()!!, getPayCardInfoView())
        return mPayCardView!!
    }

    override fun initView() {
        getMRootView()?.titleView?.setTitle(getTitleText())
        getMRootView()?.bottomView?.setTextView(getBottomText())
        // The button stays disabled until setBottomEnable(true) is called, such as by
        // lastItemCompleteListener's event.
        setBottomEnable(false)
        getMRootView()?.bottomView?.setBottomClickListener { v ->
            onBottomClickListener(v)
        }
    }

    override fun clickCloseIcon() {
        // When the helper reports the keyboard must fold, the parent close is handed to it as a
        // callback and only the keyboard is hidden here; otherwise the sheet closes at once.
        // Logging runs in both cases.
        var needDelay = SoftKeyBoardHelper.foldUpSoftKeyBoard(mSoftHideKeyBoardUtil) {
            super.clickCloseIcon()
        }
        if (needDelay) {
            CtripInputMethodManager.hideSoftInput(activity)
        } else {
            super.clickCloseIcon()
        }
        PayLogUtil.payLogDevTrace("o_pay_base_card_half_screen_close")
        PayLogUtil.payLogAction("c_pay_show_show_fill_in_bankcard_cancel", mLogTraceViewModel)
    }

    protected fun lastItemCompleteListener(): CtripDialogHandleEvent {
        // The returned event only enables the button; nothing here disables it again.
        return CtripDialogHandleEvent { setBottomEnable(true) }
    }

    // 设置bottomView是否可点
    fun setBottomEnable(isEnable: Boolean) {
        val bottomView = getMRootView()?.bottomView
        bottomView?.apply {
            setEnabled(isEnable)
            // White text when enabled and grey when disabled, so the color tracks whether the
            // button can be clicked.
            if (isEnable) {
                setTextViewColor(PayResourcesUtil.getColor(R.color.pay_color_ffffff))
            } else {
                setTextViewColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
            }
        }
    }

    override fun clickKeyBack() {
        // Same keyboard-first handling as clickCloseIcon, with only a dev trace logged.
        var needDelay = SoftKeyBoardHelper.foldUpSoftKeyBoard(mSoftHideKeyBoardUtil) {
            super.clickKeyBack()
        }
        if (needDelay) {
            CtripInputMethodManager.hideSoftInput(activity)
        } else {
            super.clickKeyBack()
        }
        PayLogUtil.payLogDevTrace("o_pay_base_card_half_screen_back")
    }

    // 返回输入卡内容的view
    abstract fun getPayCardInfoView(): View
    // 获得bottom文字
    abstract fun getBottomText():String
    // 获取标题文字
    abstract fun getTitleText():String
    // bottom 点击事件
    abstract fun onBottomClickListener(v: View)
}
