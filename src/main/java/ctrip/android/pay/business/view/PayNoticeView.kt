/*
 * Wraps a notice block that is inflated from a ViewStub inside the given root view. The block
 * starts hidden, and the title view, the folding content view and an extra container are cached
 * for later use. Callers fill the title and content and then call showOrHideView(true), because
 * the content setters make only the inner views visible and not the block itself.
 * addOtherNoticeView is different: it rebuilds the extra container with its own title and content
 * TextViews and makes the whole block visible. Fold behaviour, line limits and title-aware
 * measuring are passed on to PayFoldTextView.
 */
package ctrip.android.pay.business.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import ctrip.android.pay.business.R
import ctrip.android.pay.business.listener.TextClickCallback
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil

class PayNoticeView(val rootView: View, val context: Context) {

    /**
     * These are nullable because every lookup may miss; each method uses safe calls, so a missing
     * id turns that method into a silent no-op.
     */
    private var payNoticeView: View? = null
    private var payTvTitle: TextView? = null
    private var payTvContent: PayFoldTextView? = null
    private var payNoticeParent: LinearLayout? = null

    init {
        if (payNoticeView == null) {
            // rootView must hold a ViewStub with id pay_important_notice, or the non-null cast
            // throws.
            val stub: ViewStub = rootView.findViewById(R.id.pay_important_notice) as ViewStub
            // layoutResource has to be set before inflate(), which swaps the stub for the inflated
            // layout.
            stub.layoutResource = getNoticeResId()
            payNoticeView = stub.inflate()
            // The block starts hidden and becomes visible only through showOrHideView(true) or
            // addOtherNoticeView.
            payNoticeView?.visibility = View.GONE
            initView(payNoticeView)
        }
    }

    /**
     * do init view
     * @param rootView
     */
    private fun initView(rootView: View?) {
        // Lookups run on the inflated notice view, not on the outer root passed to the
        // constructor.
        payTvTitle = rootView?.findViewById(R.id.pay_tv_title)
        payTvContent = rootView?.findViewById(R.id.pay_fold_textview)
        payNoticeParent = rootView?.findViewById(R.id.pay_ll_import_notice)
    }

    @LayoutRes
    private fun getNoticeResId(): Int {
        return R.layout.pay_important_notice_layout
    }

    /**
     * 点击监听
     * @param payNoticeCallback
     */
    fun setClickListener(payNoticeCallback: TextClickCallback?) {
        payTvContent?.setClickCallback(payNoticeCallback)
    }

    /**
     * 设置title的显示
     * @param noticeTitle
     */
    fun setNoticeTitle(noticeTitle: String?) {
        // A null title leaves the earlier text and visibility unchanged, while an empty string
        // still makes the title view visible.
        if (noticeTitle != null) {
            payTvTitle?.text = noticeTitle
            payTvTitle?.visibility = View.VISIBLE
        }
    }

    /**
     * 设置content显示
     * @param noticeContent
     */
    fun setNoticeContent(noticeContent: String?, noticeTitle: String? = "") {
        // A null or blank title shows the content as plain text, and null content changes nothing.
        // In the other branch the title goes into the content view only, and payTvTitle is left
        // untouched.
        if (noticeTitle.isNullOrBlank()) {
            noticeContent?.let {
                payTvContent?.text = it
                payTvContent?.visibility = View.VISIBLE
            }
        } else if (noticeContent != null) {
        //combine noticeTitle and noticeContent default noticeTitle use black bold textview
            setIsIncludeTitle(true)
            setTitleLength(noticeTitle?.length ?: 0)
            noticeTitle!!
            val builder: SpannableStringBuilder = SpannableStringBuilder(noticeTitle)
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps appended text out of the span. For "Note:" plus
            // "Refund in 3 days", only characters 0 to 5 are bold.
            builder.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                noticeTitle.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.append(noticeContent)
            payTvContent?.text = builder
            payTvContent?.visibility = View.VISIBLE
        }
    }

    /**
     * 是否需要重新计算
     * @param needRecalculate
     */
    fun setNeedRecalculate(needRecalculate: Boolean) {
        payTvContent?.setNeedRecalculate(needRecalculate)
    }

    /**
     * 设置需要显示的最大行数
     * @param maxLines
     */
    fun setMaxLines(maxLines: Int) {
        payTvContent?.setMaxLines(maxLines)
    }

    /**
     * 隐藏title和content
     */
    fun hideNoticeTitleAndNoticeContent() {
        // Only the inner title and content are hidden; the block and the extra container keep
        // their visibility.
        payTvTitle?.visibility = View.GONE
        payTvContent?.visibility = View.GONE
    }

    /**
     * 是否显示这块view
     * @param show
     */
    fun showOrHideView(show: Boolean = false) {
        if (show) {
            payNoticeView?.visibility = View.VISIBLE
        } else {
            payNoticeView?.visibility = View.GONE
        }
    }

     /**
     * 增加其他的附加说明
     * @param title
     * @param content
     * @param onlyWalletPay 是否仅钱包支付，为true时内容下方不留间距
     */
    fun addOtherNoticeView(
        title: String,
        content: String,
        onlyWalletPay: Boolean = false
    ) {
        // Clearing first makes repeated calls replace the extra notice instead of stacking more
        // views.
        payNoticeParent?.removeAllViews()
        val noticeTitle = TextView(context).apply {
            setTextColor(context.getResources().getColor(R.color.pay_color_333333))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Leaves a 5dp gap between the extra title and its content.
            layoutParams.bottomMargin = ViewUtil.dp2px(5f)
            setLayoutParams(layoutParams)
            text = title
        }
        payNoticeParent?.addView(noticeTitle)

        val noticeContent = TextView(context).apply {
            setTextColor(context.getResources().getColor(R.color.pay_color_666666))
            setLineSpacing(ViewUtil.dp2px(2f).toFloat(), 1f)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The content gets a 16dp bottom margin, or 0 when onlyWalletPay is true.
            if (!onlyWalletPay) {
                layoutParams.bottomMargin = ViewUtil.dp2px(16f)
            } else {
                layoutParams.bottomMargin = ViewUtil.dp2px(0f)
            }
            setLayoutParams(layoutParams)
            text = content
        }
        payNoticeParent?.addView(noticeContent)
        // Both the container and the whole block become visible, even if showOrHideView(false) was
        // called earlier.
        payNoticeParent?.visibility = View.VISIBLE
        payNoticeView?.visibility = View.VISIBLE
    }

    /**
     * 隐藏PayNoticeView中后面添加的附加说明
     */
    fun hideOtherNoticeView() {
        // Hides only the extra container; the block and the main title and content stay as they
        // are.
        payNoticeParent?.visibility = View.GONE
    }

    /**
     * 设置是否支持折叠
     *
     * @param isSupport
     */
    fun setSupportFold(isSupport: Boolean) {
        payTvContent?.setSupportFold(isSupport)
    }

    /**
     * 去掉背景并重设内边距
     */
    fun resetBackgroundAndPadding(padding: Int, topPadding: Int) {
        // The bottom padding is always reset to 0, whatever values are passed.
        payNoticeView?.background = null
        payNoticeView?.setPadding(padding, topPadding, padding, 0)
    }

    /**
     * 设置title 样式
     * @param titleSize
     * @param titleColor
     */
    fun setTitleStyle(titleSize: Float, titleColor: Int) {
        // The size is read in dp, and titleColor is resolved through PayResourcesUtil.getColor
        // rather than used as a raw colour.
        payTvTitle?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize)
        payTvTitle?.setTextColor(PayResourcesUtil.getColor(titleColor))
    }

    /**
     * 设置content 样式
     * @param contentSize
     * @param contentColor
     */
    fun setContentStyle(contentSize: Float, contentColor: Int) {
        payTvContent?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, contentSize)
        payTvContent?.setTextColor(PayResourcesUtil.getColor(contentColor))
    }

    /**
     * 设置textview是否包含title
     * @param isIncludeTitle
     */
    fun setIsIncludeTitle(isIncludeTitle: Boolean = false) {
        // With no argument this clears the title flag on the fold view.
        payTvContent?.setIsIncludeTitle(isIncludeTitle)
    }

    /**
     * 设置textview的title的长度
     * @param titleLength,设置title的长度
     */
    fun setTitleLength(titleLength: Int) {
        payTvContent?.setTitleLength(titleLength)
    }

    fun setBackgroudColor(colorId: Int) {
        payNoticeView?.setBackgroundColor(colorId)
    }
}
