/*
 * Shows a foldable notice strip made of a bold title followed by the discount notice text, hidden
 * until content is supplied. initView must run first: it builds the container and text view, and
 * every other method only reaches them through nullable fields, so calls made earlier do nothing.
 * updateNoticeContent fills the text and shows the strip. isOverScreenWidth picks one or two lines
 * by measuring the text against the available width, and isShowLineChanged reports whether that
 * choice differs from the last one seen. A click on the text opens a half-screen detail page with
 * the full notice.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import ctrip.android.pay.business.R
import ctrip.android.pay.business.fragment.DescriptionFragment
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.fragment.view.PayHalfScreenView
import ctrip.android.pay.business.listener.TextClickCallback
import ctrip.android.pay.business.view.PayFoldTextView
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil

/**
 * 半屏底部 营销文案区 ViewHolder
 */
class PayHalfScreenNoticeViewHolder(
    val context: Context,
    val payNoticeTitle: String?,
    var discount: PDiscountInformationModel?
) : IPayBaseViewHolder {

    /**
     * Root container; stays null until initView runs, and getView returns this same instance.
     */
    private var mPayBottomNoticeView: View? = null
    private var mPayFoldTextView: PayFoldTextView? = null
    //当前展示的行数，存在首次展示行数为2，动态改为1的情况，因此在首次展示时的情况
    private var mShowLines = -1
    //用于记录上一次展示的行数状态，默认与mShowLines保持一致
    private var mLastLines = -1

    override fun initView(): View? {
        mPayBottomNoticeView = FrameLayout(context).apply {
            setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_FFF8F2))
            setPadding(PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15), 0, PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15), 0)
        }
        mPayFoldTextView = PayFoldTextView(context).apply {
            setNeedRecalculate(true)
            setSupportFold(true)
            // Caps the notice at two lines; isOverScreenWidth tracks separately whether one or two
            // are actually needed.
            maxLines = 2
            setTextColor(PayResourcesUtil.getColor(R.color.pay_color_666666))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            gravity = Gravity.CENTER_VERTICAL
        }
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        (mPayBottomNoticeView as? FrameLayout)?.addView(mPayFoldTextView, params)
        mPayBottomNoticeView?.visibility = View.GONE
        return mPayBottomNoticeView
    }

    override fun getView(): View? {
        return mPayBottomNoticeView
    }

    /**
     * A positive length marks that many leading characters as title inside the fold view; zero or
     * less clears the title flag.
     */
    private fun setTitleLength(length: Int) {
        if (length > 0) {
            mPayFoldTextView?.setTitleLength(length)
            mPayFoldTextView?.setIsIncludeTitle(true)
        } else {
            mPayFoldTextView?.setTitleLength(0)
            mPayFoldTextView?.setIsIncludeTitle(false)
        }
    }

    override fun refreshView() {
    }

    fun updateNoticeContent(pDiscountInformationModel: PDiscountInformationModel?) {
        discount = pDiscountInformationModel
        // A null title gives length 0, so the fold view treats the whole text as notice.
        setTitleLength(payNoticeTitle?.length ?: 0)
        mPayFoldTextView?.text = getPayNoticeContent()
        mPayBottomNoticeView?.visibility = View.VISIBLE
    }

    /**
     * Returns 0 when initView has not run yet, so isOverScreenWidth then reports a single line.
     */
    fun measureText(content: CharSequence): Float {
        return (mPayFoldTextView?.paint?.measureText(content, 0, content.length)) ?: 0F
    }

    /**
     * The width limit is the screen width minus the 15dp padding set on both sides of the
     * container. initLastLine runs before mShowLines is set, so the first call stores the same
     * value in both fields. For example, a first call returning 2 lines sets both fields to 2. A
     * later call returning 1 changes only mShowLines, so isShowLineChanged then returns true.
     */
    fun isOverScreenWidth(): Boolean {
        //最大宽度
        val mMaxWidth = ViewUtil.getScreenWidth() - 2 * PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
        //单行能显示多少文字，则认为是最大行数能显示多大文字
        if (measureText(getPayNoticeContent()) > mMaxWidth) {
            initLastLine(2)
            mShowLines = 2
            return true
        } else {
            initLastLine(1)
            mShowLines = 1
            return false
        }
    }

    /**
     * Acts only while both fields are still -1, which is before the first isOverScreenWidth result
     * is stored.
     */
    private fun initLastLine(lines: Int) {
        if (mShowLines == -1 && mLastLines == -1) {
            mLastLines = lines
        }
    }

    /**
     * Reading a change also records it, so a second call with no new measurement returns false.
     */
    fun isShowLineChanged(): Boolean {
        val isChanged = mShowLines != mLastLines
        if(isChanged) mLastLines = mShowLines
        return isChanged
    }

    fun setShowDetailClickListener(
        payHalfScreenView: PayHalfScreenView?,
        fragmentManager: FragmentManager
    ) {
        // respondClick reads the discount property when the click happens, so content passed later
        // to updateNoticeContent is what the detail page shows.
        mPayFoldTextView?.setClickCallback(object : TextClickCallback {
            override fun respondClick() {
                showDetail(payHalfScreenView, discount, payNoticeTitle, fragmentManager)
            }
        })
    }

    private fun showDetail(payHalfScreenView: PayHalfScreenView?, discount: PDiscountInformationModel?, payNoticeTitle: String?, fragmentManager: FragmentManager) {
        // Every newline is doubled, which puts a blank line between paragraphs. A null notice
        // gives an empty body.
        val contentStr = discount?.notice?.replace("\n", "\n\n") ?: ""
        var title = payNoticeTitle ?: ""
        // Drops the last character of the title. A title of one character or none is passed
        // through unchanged.
        if (title.length > 1) {
            title = title.substring(0, title.length - 1)
        }
        var detailFragment = DescriptionFragment.newInstance(contentStr, null, false, false, title, DescriptionFragment.RECT, R.style.pay_text_15_666666, false)

        //把当前半屏高度传给详情页
        var payHalfHeight = payHalfScreenView?.height

        // fromHeight is added only when the half-screen view exists and has a measured height
        // above 0. It is merged into any arguments newInstance already set rather than replacing
        // them.
        if (payHalfHeight != null && payHalfHeight > 0) {
            var argument = Bundle()
            argument.putInt("fromHeight", payHalfHeight)
            if (detailFragment.arguments == null) {
                detailFragment.arguments = argument
            } else {
                detailFragment.arguments!!.putAll(argument)
            }
        }
        PayHalfFragmentUtil.go2HalfFragment(fragmentManager, detailFragment as PayBaseHalfScreenFragment)
    }

    fun hideBottomNoticeView() {
        mPayBottomNoticeView?.visibility = View.GONE
    }

    private fun getPayNoticeContent(): CharSequence {
        // The bold span covers exactly the title's characters and is skipped for a blank title.
        // The notice is appended after it with no span. For example, a 6-character title gets bold
        // on positions 0 to 6.
        val ssb = SpannableStringBuilder(payNoticeTitle ?: "").apply {
            if (payNoticeTitle.isNullOrBlank().not()) {
                setSpan(StyleSpan(Typeface.BOLD), 0, payNoticeTitle?.length ?: 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            append(discount?.notice ?: "")
        }
        return ssb
    }
}
