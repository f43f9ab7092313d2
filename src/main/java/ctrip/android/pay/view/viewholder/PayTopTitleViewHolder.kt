/*
 * Builds the payment page header from a ViewStub and, in the newer layout, runs a countdown to
 * order expiry inside it. The constructor picks the layout, inflates it as an IPayTitleView, ties
 * a PayCountDownManager to the given Lifecycle, and then sets the title through initView. Each
 * tick becomes styled text built from a configurable template, and either the finish event or a
 * zero validity shows a timeout message instead. Both texts are taken from textLists entries by
 * key, with string resources as the fallback.
 */
package ctrip.android.pay.view.viewholder

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewStub

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.foundation.viewmodel.TextItemModel
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.handle.PayQueryResultHandle
import ctrip.android.pay.view.handle.ShowGoBackAlertHandle
import ctrip.android.pay.view.iview.IPayTitleView
import ctrip.android.pay.view.utils.PayCountDownManager
import ctrip.android.pay.view.utils.payToTimeHHMMSS

class PayTopTitleViewHolder(val context: Context?,
                            lifecycle: Lifecycle,
                            orderValidity: Int,
                            private val isNewTitle: Boolean,
                            viewStub: ViewStub?,
                            private val isHotelGurantee: Boolean,
                            private val textLists: List<TextItemModel>?,
                            orderInfo: PayOrderCommModel?,
                            private val normalTitle:String
                            ) : IPayBaseViewHolder {
    var titleView: IPayTitleView? = null
    /**
     * Created only when orderValidity is positive; otherwise no ticks or finish events ever
     * arrive.
     */
    private var manager: PayCountDownManager? = null
    private val timeTemplate: String by lazy {
        // Turns the configured template into a format string, so a value such as "Pay within {t}"
        // becomes "Pay within %1$s". A missing or empty value falls back to the resource string,
        // and the result is computed once, on first use.
        textLists?.firstOrNull { it.Key == "31000101-Pay-Countdown-03" }?.Value?.let {
            if (it.isNotEmpty()) {
                return@let it.replace("{t}", "%1\$s")
            }
            PayResourcesUtil.getString(R.string.payV2_top_title_time)
        } ?: PayResourcesUtil.getString(R.string.payV2_top_title_time)
    }

    /**
     * Registered only for the new title layout, so the old layout never shows a countdown.
     */
    private val timeListener: PayCountDownManager.PayCountDownListener = object : PayCountDownManager.PayCountDownListener {
        override fun onTick(time: Long) {
            titleView?.refreshTime(buildTimeText(time))
        }

        override fun onFinish() {
            titleView?.refreshTime(buildTimeOutText())
        }
    }

    init {
        if (orderValidity > 0) {
            manager = PayCountDownManager(orderValidity.toLong()).also {
                lifecycle.addObserver(it)
            }
        }
        // 初始化时间和支付标题
        if (isNewTitle) {
            viewStub?.layoutResource = R.layout.payv2_top_title_b
            manager?.addListener(timeListener)
        } else {
            viewStub?.layoutResource = R.layout.payv2_top_title_a
        }
        // If the inflated root does not implement IPayTitleView, titleView stays null and every
        // later call on it does nothing.
        titleView = viewStub?.inflate() as? IPayTitleView

        // With zero validity there is no manager, so the timeout text is set once here; a negative
        // validity gets neither a countdown nor timeout text.
        if (orderValidity == 0 && isNewTitle) {
            titleView?.refreshTime(buildTimeOutText())
        }
        titleView?.updateLogInfo(PayLogUtil.getTraceExt(orderInfo) as? HashMap<String, Any>)
        initView()
    }

    private fun buildTimeText(time: Long): CharSequence {
        // A non-positive tick shows the timeout text rather than a formatted zero time.
        if (time <= 0L) {
            return buildTimeOutText()
        }
        val timeStr = payToTimeHHMMSS(time)
        val contentStr = String.format(timeTemplate, timeStr)
        val startPos = contentStr.indexOf(timeStr)
        val string = SpannableString(contentStr)
        // The time is styled wherever it is found, including index 0. For "Pay in %1$s" with an
        // 8-character time, startPos is 7 and the span covers 7..15. A time not
        // found (-1) stays unstyled.
        if (startPos >= 0) {
            val timeStyleSp = TextAppearanceSpan(context, R.style.pay_text_12_0086F6)
            string.setSpan(timeStyleSp, startPos, startPos + timeStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return string
    }

    private fun buildTimeOutText(): CharSequence {
        // A present entry is returned as it is; only a missing entry or a null Value uses the
        // resource string.
        val timeOutContent = textLists?.firstOrNull { it.Key == "31000101-Pay-Countdown-02" }?.Value?: PayResourcesUtil.getString(R.string.payV2_top_title_time_timeout)
        return timeOutContent
    }

    override fun refreshView() {
    }

    override fun initView(): View? {
        // The new layout shows the caller's normalTitle, while the old one picks the guarantee or
        // pay-type resource string according to isHotelGurantee.
        val title = if (isNewTitle){
            normalTitle
        }else{
            if (isHotelGurantee)PayResourcesUtil.getString(R.string.guarantee_type)
            else PayResourcesUtil.getString(R.string.pay_type)
        }
        titleView?.refreshTitle(title)
        return titleView as? View
    }

    override fun getView(): View? {

        return titleView as? View
    }
    fun refreshHelpView(url:String?){
        titleView?.refreshHelpView(url)
    }
    fun goBack(cacheBean: PaymentCacheBean?, fragment: Fragment?) {
        // The leave prompt is used only when a card pay request was made and its submission did
        // not fail. A null cacheBean, no request or a failed submit goes to the back-key handling
        // in PayQueryResultHandle.
        if (cacheBean != null && cacheBean.payResultMark?.mIsCardPayRequest == true && cacheBean.payResultMark?.submitNetworkIsFailed != true) {
            ShowGoBackAlertHandle(fragment, LogTraceUtil.getLogTraceViewModel(cacheBean), cacheBean)
                .showGoBackPrompt(cacheBean.backTip)
        } else {
            PayQueryResultHandle(fragment, cacheBean).clickKeyBack()
        }
    }
}
