/*
 * Builds and refreshes a payment notice block with two optional sections: a discount notice with a
 * foldable text body, and a tappable credit-card instruction row. initView must run first, because
 * it inflates the layout and stores the child views that every refresh method writes to; before
 * that the view fields are null and refreshes change nothing on screen. Each section's refresh
 * sets its own visibility from the cache bean and then calls refreshView, which hides the root
 * unless a section is visible. As a data observer, updateView re-runs the notice refresh after
 * most select-pay events and reads the current discount again at that time.
 */
package ctrip.android.pay.view.viewholder

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.listener.TextClickCallback
import ctrip.android.pay.business.utils.PayCommonBussinessUtil
import ctrip.android.pay.business.view.PayFoldTextView
import ctrip.android.pay.business.fragment.DescriptionFragment
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.observer.PayDataObserver
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayTypeFragmentUtil
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.android.pay.view.viewmodel.PayInfoModel

/**
 * Holds the activity used for inflation and navigation, and a nullable cache bean that supplies
 * pay types, instruction text, discount and logging data.
 */
class OrdinaryPayNoticeViewHolder(
    val fragmentActivity: FragmentActivity,
    private val mCacheBean: PaymentCacheBean?
) : PayDataObserver(), IPayBaseViewHolder {

    var instructionTitleView: TextView? = null
    var instructionView: View? = null
    var payNoticeView: View? = null
    var payNoticeTitleView: TextView? = null
    var payNoticeContentView: PayFoldTextView? = null
    var payNoticeRootView: LinearLayout? = null

    override fun getView(): View? {
        return payNoticeRootView
    }

    override fun initView(): View? {
        payNoticeRootView = LayoutInflater.from(fragmentActivity)
            .inflate(R.layout.payv2_ordinary_notice_layout, null) as LinearLayout?
        payNoticeView = payNoticeRootView?.findViewById(R.id.payv2_ll_reduce_notice)
        payNoticeTitleView = payNoticeRootView?.findViewById(R.id.payv2_tv_title)
        payNoticeContentView = payNoticeRootView?.findViewById(R.id.payv2_fold_textview)
        instructionView = payNoticeRootView?.findViewById(R.id.payv2_ll_instruction_notice)
        instructionTitleView = payNoticeRootView?.findViewById(R.id.payv2_instruction_title)

        // The root starts hidden, and only refreshView can make it visible. refreshView runs at
        // the end of each section refresh.
        payNoticeRootView?.visibility = View.GONE
        // The layout was inflated with no parent, so explicit params are set here: -1 is
        // MATCH_PARENT width and -2 is WRAP_CONTENT height.
        payNoticeRootView?.layoutParams = ViewGroup.MarginLayoutParams(-1, -2)

        // The instruction row is set up only while there is no pay result yet; otherwise it is
        // left as inflated.
        if (mCacheBean?.payResultModel == null) {
            refreshInstructionView()
        }
        refreshPayNoticeView(mCacheBean?.discountCacheModel?.currentDiscountModel)

        return payNoticeRootView
    }

    // 提示视图或说明视图任一可见时显示根视图
    override fun refreshView() {
        if ((payNoticeView == null || payNoticeView?.visibility != View.VISIBLE)
            && (instructionView == null || instructionView?.visibility != View.VISIBLE)
        ) {
            payNoticeRootView?.visibility = View.GONE
        } else {
            payNoticeRootView?.visibility = View.VISIBLE
        }
    }

    fun refreshInstructionView() {
        // The value 2 is tested as a single bit. A pay type of 2 or 3 counts as supporting, while
        // 1 or 4 does not.
        val isNotSupportCreditCard =
            ((mCacheBean?.supportPayType ?: 0) and 2) != 2 //是否支持信用卡支付
        //没有说明文案，或者，不支持信用卡支付，隐藏该view
        if (isNotSupportCreditCard || mCacheBean!!.instruction.isNullOrBlank()) {
            instructionView?.visibility = View.GONE
            refreshView()
            return
        }
        instructionView?.visibility = View.VISIBLE
        //是否为担保
        if (mCacheBean!!.isGurantee) {
            // The title is replaced only for guarantee orders; otherwise the layout's default
            // title stays.
            instructionTitleView?.setText(R.string.pay_creditcard_guarantee_instruction)
        }
        // Each click logs a different action for guarantee and non-guarantee orders, then opens
        // the instruction page with the bean's guarantee flag and instruction text.
        instructionView?.setOnClickListener {
            //是否为担保
            if (mCacheBean!!.isGurantee) {
                PayLogUtil.logAction(
                    "c_pay_payway_guarantee",
                    PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
            } else {
                // The order id falls back to 0 when missing, but the request id and bus type are
                // read through non-null assertions.
                PayLogUtil.logAction(
                    "c_pay_payway_dis",
                    mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0L,
                    mCacheBean!!.orderInfoModel.payOrderCommModel.requestId,
                    mCacheBean!!.busType.toString())
            }
            go2CreditCardPayIntruction()
        }
        refreshView()
    }

    /**
     * This is true only inside the Ctrip app and when the bean's extend data marks
     * supportReactNative. The result is passed as the last argument when the instruction page is
     * opened.
     */
    private fun useCRN(): Boolean {
        return CtripPayInit.isCtripAPP() && PayCommonBussinessUtil.isSupportKey(
            mCacheBean?.extend, "supportReactNative")
    }

    private fun go2CreditCardPayIntruction() {
        PayTypeFragmentUtil.go2CreditCardPayIntruction(
            fragmentActivity,
            mCacheBean!!.isGurantee,
            mCacheBean!!.instruction,
            useCRN())
    }

    fun refreshPayNoticeView(discountInformationModel: PayDiscountInfo?) {
        // A null discount hides only the notice section; the refreshView call at the end still
        // recomputes root visibility.
        if (discountInformationModel == null) {
            payNoticeView?.visibility = View.GONE
        } else {
            val noticeTitle = mCacheBean?.getStringFromTextList("31000101-Pay-Notice")
            val noticeContent = discountInformationModel.notice
            // If either the configured title or the discount's notice is blank, the section is
            // hidden and no click callback is attached.
            if (noticeTitle.isNullOrBlank() || noticeContent.isNullOrBlank()) {
                payNoticeView?.visibility = View.GONE
            } else {
                payNoticeTitleView?.text = noticeTitle
                payNoticeTitleView?.visibility = View.VISIBLE
                // Recalculation is flagged and the fold limit is set to 4 lines before the new
                // text is assigned.
                payNoticeContentView?.setNeedRecalculate(true)
                payNoticeContentView?.setMaxLines(4)
                setNoticeContent(content = noticeContent)
                payNoticeView?.visibility = View.VISIBLE
                payNoticeContentView?.setClickCallback(object : TextClickCallback {
                    override fun respondClick() {
                        // Every newline becomes two, so "a\nb" is shown in the half-screen page as
                        // "a", an empty line, then "b".
                        val content = noticeContent.replace("\n", "\n\n")
                        // This drops the title's last character. A non-blank title has at least
                        // one character, so a 5-character title becomes its first 4.
                        val title = noticeTitle.substring(0, noticeTitle.length - 1)
                        val fragment = DescriptionFragment.newInstance(
                            content,
                            null,
                            false,
                            false,
                            title,
                            DescriptionFragment.RECT,
                            R.style.pay_text_15_666666,
                            true)
                        fragment.setHome(true)
                        fragment.setContentHeight(0)
                        go2HalfFragment(fragmentActivity.supportFragmentManager, fragment)
                    }
                })
            }
        }
        refreshView()
    }

    /**
     * With a non-blank title, the title is drawn bold over its own length, the content is appended
     * after it, and the fold view is told the title length. Here it is called without a title, so
     * only the plain branch runs, and a null content with no title leaves the previous text
     * untouched.
     */
    fun setNoticeContent(content: String?, title: String? = "") {
        if (!title.isNullOrBlank()) {
            payNoticeContentView?.setIsIncludeTitle(true)
            payNoticeContentView?.setTitleLength(title.length)
            val spannableStrSee = SpannableStringBuilder(title);
            spannableStrSee.setSpan(StyleSpan(Typeface.BOLD), 0, title.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStrSee.append(content)
            payNoticeContentView?.text = spannableStrSee
            payNoticeContentView?.visibility = View.VISIBLE
        } else if (content != null) {
            payNoticeContentView?.text = content
            payNoticeContentView?.visibility = View.VISIBLE
        }
    }

    override fun updateView(o: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        // Take-spend load and stage-selection events are ignored. Every other event schedules a
        // refresh, including a null observable, whose null event differs from both strings.
        if (o?.event != "TAKE_SPEND_LOAD_COMPLETE" && o?.event != "TAKE_SPEND_SELECT_STAGES") {
            // The task is posted on the root with a 50 ms delay, so nothing runs before initView
            // creates the root. The discount is read when the task runs, not when the event
            // arrives.
            payNoticeRootView?.postDelayed({
                refreshPayNoticeView(mCacheBean?.discountCacheModel?.currentDiscountModel)
            }, 50)
        }
    }
}
