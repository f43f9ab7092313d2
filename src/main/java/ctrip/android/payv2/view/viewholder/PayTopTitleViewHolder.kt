/*
 * Builds a payment screen's top title bar from a ViewStub. It chooses one of two layouts, inflates
 * the stub and keeps the result as an IPayTitleView. A positive validity starts a
 * PayCountDownManager registered on the given lifecycle. Only the new-style title subscribes to
 * its ticks, showing the remaining time through a template with the time highlighted and switching
 * to a timeout text at zero. initView picks the title string from the two flags. goBack sends a
 * back press either to a result query or to a leave-confirmation prompt, depending on the cached
 * card-pay state.
 */
package ctrip.android.payv2.view.viewholder

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewStub

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.foundation.viewmodel.TextItemModel
import ctrip.android.payv2.R
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.handle.PayQueryResultHandle
import ctrip.android.payv2.view.handle.ShowGoBackAlertHandle
import ctrip.android.payv2.view.iview.IPayTitleView
import ctrip.android.payv2.view.utils.PayCountDownManager
import ctrip.android.payv2.view.utils.payToTimeHHMMSS

class PayTopTitleViewHolder(
    val context: Context?,
    lifecycle: Lifecycle,
    validity: Int,
    val isNewTitle: Boolean,
    titleStub: ViewStub?,
    private val isHotelGuarantee: Boolean,
    val textLists: List<TextItemModel>?,
    orderInfo: PayOrderCommModel?
) : IPayBaseViewHolder {
    /**
     * This stays null when validity is zero or negative, so no countdown runs in those cases.
     */
    private var manager: PayCountDownManager? = null
    var titleView: IPayTitleView? = null
    /**
     * The template comes from textLists with {t} turned into a format slot, so "X {t} Y" becomes
     * "X %1$s Y". The plain .let also receives null, which isNullOrEmpty sends to the resource
     * default.
     */
    private val timeTemplate by lazy {
        textLists?.firstOrNull { it.Key == "31000101-Pay-Countdown-03" }?.Value.let {
            when {
                it.isNullOrEmpty() -> PayResourcesUtil.getString(R.string.payV2_top_title_time)
                else -> it.replace("{t}", "%1\$s")
            }
        }
    }
    /**
     * This listener is added to the manager only for the new title, so the old layout never
     * receives ticks.
     */
    private val timeListener = object : PayCountDownManager.PayCountDownListener {
        override fun onTick(time: Long) {
            titleView?.refreshTime(timeText(time))
        }

        override fun onFinish() {
            titleView?.refreshTime(timeOutText())
        }
    }

    init {
        if (validity > 0) {
            manager = PayCountDownManager(validity).apply {
                lifecycle.addObserver(this)
            }
        }
        if (isNewTitle) {
            titleStub?.layoutResource = R.layout.payv2_top_title_b
            // This needs manager to be non-null, which requires validity > 0.
            manager?.addListener(timeListener)
        } else {
            titleStub?.layoutResource = R.layout.payv2_top_title_a
        }
        // The safe cast yields null if the inflated view is not an IPayTitleView, and every later
        // titleView call then does nothing.
        titleView = titleStub?.inflate() as? IPayTitleView
        // When validity is 0, the new title shows the timeout text at once. A negative validity
        // shows neither a time nor a timeout.
        if (validity == 0 && isNewTitle) {
            titleView?.refreshTime(timeOutText())
        }

        // The safe cast passes null when the trace map is not a HashMap.
        titleView?.updateLogInfo(PayLogUtil.getTraceExt(orderInfo) as? HashMap<String, Any>)
    }

    fun refreshHelpView(url: String?) {
        titleView?.refreshHelpView(url)
    }

    fun goBack(payCacheBean: PaymentCacheBean?, it: Fragment?) {
        // The query path runs when the bean is missing, when the last request was not a card
        // payment, or when its submit failed on the network. Only an intact card-pay request gets
        // the confirmation prompt, using backTip.
        if (payCacheBean == null || payCacheBean.payResultMark?.mIsCardPayRequest != true || payCacheBean.payResultMark?.submitNetworkIsFailed == true) {
            val queryHandler =
                PayQueryResultHandle(it, payCacheBean)
            queryHandler.clickKeyBack()
            return
        }

        val showGoBackAlertHandle =
            ShowGoBackAlertHandle(
                it,
                LogTraceUtil.getLogTraceViewModel(payCacheBean),
                payCacheBean
            )
        showGoBackAlertHandle.showGoBackPrompt(payCacheBean.backTip)
    }

    private fun timeText(time: Long): CharSequence {
        // A tick at or below zero shows the timeout text instead of a formatted time.
        if (time <= 0) {
            return timeOutText()
        } else {
            val timeStr = time.payToTimeHHMMSS()
            // String.format fills the %1$s slot made from {t} in the template.
            val content = String.format(timeTemplate, timeStr)
            val start = content.indexOf(timeStr)
            val spannableString = SpannableString(content)
            // The highlight is added wherever the time is found, including index 0. indexOf gives
            // -1 if the template has no slot.
            if (start >= 0) {
                spannableString.setSpan(
                    TextAppearanceSpan(context, R.style.pay_text_12_0086F6),
                    start,
                    start + timeStr.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        }
    }

    private fun timeOutText(): CharSequence {
        // The timeout text is looked up under its own textLists key and falls back to a string
        // resource.
        return textLists?.firstOrNull { it.Key == "31000101-Pay-Countdown-02" }?.Value
            ?: PayResourcesUtil.getString(R.string.payV2_top_title_time_timeout)
    }

    override fun initView(): View? {
        titleView?.refreshTitle(
            when {
                // The new title always shows the safe-pay string, even when isHotelGuarantee is
                // true.
                isNewTitle -> PayResourcesUtil.getString(R.string.pay_title_safe)
                isHotelGuarantee -> PayResourcesUtil.getString(R.string.guarantee_type)
                else -> PayResourcesUtil.getString(R.string.pay_type)
            }
        )
        // The safe cast returns null if the title view is not an Android View.
        return titleView as? View
    }

    override fun getView(): View? {
        return titleView as? View
    }

    override fun refreshView() {
    }
}
