/*
 * Holds one PayNoticeView, built over rootView when the holder is created, and passes each setter
 * call on to it. showPayNoticeView makes the display decision: when both the notice title and the
 * model's notice are non-blank, it fills and shows the main notice and makes a click open the full
 * text in a half-screen DescriptionFragment; otherwise it hides the main notice. It then
 * separately adds or hides the wallet notice, telling it whether the main notice was hidden.
 */
package ctrip.android.pay.business.viewholder

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentManager

import ctrip.android.pay.business.R
import ctrip.android.pay.business.fragment.DescriptionFragment
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.listener.TextClickCallback
import ctrip.android.pay.business.view.PayNoticeView
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel

class PayNoticeViewHolder(val rootView: View, val context: Context) {
    /**
     * Assigned in init before any method can run, so the ?. calls below always reach the view.
     */
    private var payNoticeView: PayNoticeView? = null

    init {
        payNoticeView = createView()
    }

    private fun createView(): PayNoticeView {
        return PayNoticeView(rootView, context)
    }

    /**
     * 设置布局点击回调
     */
    fun setClickListener(textClickCallback: TextClickCallback?) {
        payNoticeView?.setClickListener(textClickCallback)
    }

    /**
     * 设置公告条标题内容
     */
    fun setNoticeTitle(title: String?) {
        payNoticeView?.setNoticeTitle(title)
    }

    /**
     * 设置是否需要二次计算
     */
    fun setNeedRecalculate(needRecalculate: Boolean) {
        payNoticeView?.setNeedRecalculate(needRecalculate)
    }

    /**
     * 设置公告条内容
     */
    fun setNoticeContent(content: String?, title: String? = "") {
        payNoticeView?.setNoticeContent(content, title)
    }

    /**
     * 隐藏公告条标题和内容
     */
    fun hideNoticeTitleAndNoticeContent() {
        payNoticeView?.hideNoticeTitleAndNoticeContent()
    }

    /**
     * 设置最大line数
     */
    fun setMaxLines(lines: Int) {
        payNoticeView?.setMaxLines(lines)
    }

    /**
     *  主动显示或者隐藏公告条
     */
    fun showOrHideView(show: Boolean = false) {
        payNoticeView?.showOrHideView(show)
    }

    /**
     * 添加其他公告条
     */
    fun addOtherNoticeView(title: String, content: String, isOnlyWallet: Boolean = false) {
        payNoticeView?.addOtherNoticeView(title, content, isOnlyWallet)
    }

    /**
     * 隐藏其他公告条
     */
    fun hideOtherNoticeView() {
        payNoticeView?.hideOtherNoticeView()
    }

    fun setSupportFold(isSupport: Boolean) {
        payNoticeView?.setSupportFold(isSupport)
    }

    fun resetBackgroundAndPadding(padding: Int, topPadding: Int) {
        payNoticeView?.resetBackgroundAndPadding(padding, topPadding)
    }

    fun setBackgroudColor(backgroundColor: Int) {
        payNoticeView?.setBackgroudColor(backgroundColor)
    }

    fun setTitleStyle(titleSize: Float, titleColor: Int) {
        payNoticeView?.setTitleStyle(titleSize, titleColor);
    }

    fun setContentStyle(contentSize: Float, contentColor: Int) {
        payNoticeView?.setContentStyle(contentSize, contentColor);
    }

    /**
     * 公告条相关显示逻辑
     */
    fun showPayNoticeView(
        isOnlyWallet: Boolean = false,
        walletNotice: String?,
        model: PDiscountInformationModel?,
        fragmentManager: FragmentManager,
        noticeTitle: String?,
        walletTitle: String?
    ) {
        // Records whether the main notice is shown; its inverse goes to addOtherNoticeView as
        // isOnlyWallet.
        var isShowPayNoticeView: Boolean = false
        if (!noticeTitle.isNullOrBlank() && !model?.notice.isNullOrBlank()) {
            isShowPayNoticeView = true
            //显示Paynotice相关内容
            setNoticeTitle(noticeTitle)
            setNeedRecalculate(true)
            setNoticeContent(model?.notice)
            showOrHideView(true)
            //公告扩展内容点击展开
            val content = model?.notice
            setClickListener(object : TextClickCallback {
                override fun respondClick() {
                    // Both content and noticeTitle were checked as non-blank in this branch, so !!
                    // does not throw here; each line break is doubled, which puts a blank line
                    // between lines in the expanded view.
                    val expandedContent = content!!.replace("\n", "\n\n")
                    // Drops the last character of the title, so "Notice:" becomes "Notice"; a
                    // non-blank title has length of at least 1, so the range is valid.
                    val title = noticeTitle!!.substring(0, noticeTitle.length - 1)
                    val descriptionFragment = DescriptionFragment.newInstance(
                        expandedContent,
                        null,
                        false,
                        false, title,
                        DescriptionFragment.RECT,
                        R.style.pay_text_15_666666,
                        true
                    )
                    descriptionFragment.setHome(true)
                    descriptionFragment.setContentHeight(0)
                    // Uses the fragmentManager captured when showPayNoticeView ran, at the moment
                    // of the click.
                    PayHalfFragmentUtil.go2HalfFragment(fragmentManager, descriptionFragment)
                }
            })
        } else {
            isShowPayNoticeView = false
            hideNoticeTitleAndNoticeContent()
            showOrHideView(false)
        }

        // The wallet notice is added only when isOnlyWallet is false and both wallet strings are
        // non-blank; the third argument is true when the main notice is hidden.
        if (!isOnlyWallet && !walletNotice.isNullOrBlank() && !walletTitle.isNullOrBlank()) {
            addOtherNoticeView(walletTitle, walletNotice, !isShowPayNoticeView)
        } else {
            hideOtherNoticeView()
        }
    }

}
