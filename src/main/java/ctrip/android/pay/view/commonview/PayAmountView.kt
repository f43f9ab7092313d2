/*
 * Shows a currency label and an amount in a PayMultiScrollNumber rolling-digit view, with a
 * description line below whose height animates in and out. preStr keeps the last rendered decimal
 * string so later changes roll from it. initAmountView draws without animation, and setContent or
 * excuteAmountChangeAnim update the view afterwards. descViewShow records whether the description
 * last finished in its shown state, and it decides whether a blank description collapses the line.
 */
package ctrip.android.pay.view.commonview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.pay.R
import ctrip.android.pay.business.view.rolling.PayMultiScrollNumber
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil

class PayAmountView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {

    var mainCurrency = ""
    var orderAmountNum: Long = 0

    var prefixStyle = 0
    var tvCurrency: TextView? = null
    var currencyStyle = 0
    var descViewShow = false
    /**
     * The height change lasts 240 ms, and when the description is shown it starts after a 350 ms
     * delay.
     */
    private var descAnimationTime:Long = 240
    private var descAnimationWaitTime:Long = 350

    var scrollNumberPay: PayMultiScrollNumber? = null
    var mainAmountStyle = 0
    var descView: TextView? = null
    /**
     * This is the decimal string of the last amount passed through changeAmountText. Starting at
     * "0" makes the first animated change roll from zero.
     */
    private var preStr = "0"

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}


    /**
     * The secondary constructors delegate to the primary one, so init inflates the layout exactly
     * once per view.
     */
    init {
        initView(context)
    }

    fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.pay_layout_amountview_v2, this)
        tvCurrency = findViewById<TextView>(R.id.tv_currency)
        scrollNumberPay = findViewById<PayMultiScrollNumber>(R.id.scroll_number)
        descView = findViewById<TextView>(R.id.reduceDescView)
        //设置特殊字体
        scrollNumberPay?.setTextFont("fonts/20THbold.ttf")
    }

    fun setAmountModel() {
        descView?.setTextColor(PayResourcesUtil.getColor(ctrip.android.pay.business.R.color.pay_color_666666))
        // Assigning the flags replaces any existing paint flags with strike-through plus
        // anti-alias.
        descView?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
    }

    fun initAmountView(mainAmount: Long, mainCurrency: String, prefixStyle: Int, currencyStyle: Int, mainAmountStyle: Int) {
        this.orderAmountNum = mainAmount
        this.mainCurrency = mainCurrency
        this.prefixStyle = prefixStyle
        this.currencyStyle = currencyStyle
        this.mainAmountStyle = mainAmountStyle
        changeAmountText(mainAmount, false)
    }

    /**
     * 点击切换时，金额切换动画
     *
     * @param amount
     */
    fun changeAmountText(amount: Long, showAnimation: Boolean = true) {
        tvCurrency?.text = mainCurrency
        if (showAnimation) {
            // The animated path rolls from the previous string to the new one, while the other
            // path jumps straight to the new value.
            scrollNumberPay?.setNumber(preStr, PayAmountUtils.toDecimalString(amount))
        } else {
            scrollNumberPay?.setNumber(PayAmountUtils.toDecimalString(amount), showAnimation)
        }
        // preStr is updated on both paths, so the next animation starts from what is shown now.
        preStr = PayAmountUtils.toDecimalString(amount)
    }


    /**
     * 单页支付 金额变化动画
     * @param endAmount
     * @param reduceDesc
     */
    fun excuteAmountChangeAnim(endAmount: Long, reduceDesc: String?) {
        // The amount is updated first, whatever happens to the description.
        setContent(endAmount)
        // Only a non-null blank string collapses the line, from its measured height to 0, and only
        // if it is currently shown. A null description goes to showDescAnim, which returns at
        // once.
        if (reduceDesc?.isBlank() == true) {
            if (!descViewShow) {
                return
            }
            getReduceDescAnim(false, getViewHeight(descView!!), 0, reduceDesc).start()
        } else {
            showDescAnim(reduceDesc)
        }
    }

    /**
     * 优惠文案出现动画
     * @param reduceDesc
     */
    fun showDescAnim(reduceDesc: String?) {
        // Empty or unchanged text is skipped, so repeated calls with the same description do not
        // restart the animation.
        if (TextUtils.isEmpty(reduceDesc) || reduceDesc == descView!!.text.toString()) {
            return
        }
        // The animation grows from the current laid-out height (0 while collapsed) to the measured
        // wrap-content height.
        val textHeight: Int = descView!!.height
        val viewHeight: Int = getViewHeight(descView!!)
        val animator: ValueAnimator = getReduceDescAnim(true, textHeight, viewHeight, reduceDesc)
        animator.startDelay = descAnimationWaitTime

        animator.start()
    }

    /**
     * 优惠文案显示/隐藏动画
     * @param show
     * @param startAmount
     * @param endAmount
     * @param desc
     * @return
     */
    private fun getReduceDescAnim(show: Boolean, startAmount: Int, endAmount: Int, desc: String?): ValueAnimator {
        //先设置文案内容,再生成高度变化动画
        return ValueAnimator.ofInt(startAmount, endAmount).apply {
            // The text is set when the animator is built, before the start delay, so the new
            // wording is already in place while the height changes.
            if (!TextUtils.isEmpty(desc)) {
                descView!!.text = desc
            }
            duration = descAnimationTime
            addUpdateListener {
                val tmpAmount = (it.animatedValue as Int)
                with(descView!!.layoutParams) {
                    height = tmpAmount
                    descView!!.layoutParams = this
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // descViewShow flips only when the animation ends, so a call made during an
                    // animation still sees the previous state.
                    descView!!.text = desc
                    descViewShow = show
                }
            })

        }
    }


    private fun getViewHeight(view: TextView): Int {
        // The measured height serves as the target when showing and as the start height when
        // collapsing.
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view.measuredHeight
    }

    fun setContent(endAmount: Long) {
        // A zero amount is always redrawn without animation, even if it matches preStr.
        if (endAmount == 0L) {
            changeAmountText(endAmount, false)
            return
        }
        // If the new amount formats to the string already shown, nothing is redrawn and no roll
        // plays.
        if (preStr == PayAmountUtils.toDecimalString(endAmount)) {
            return
        }
        changeAmountText(endAmount, true)
    }
}
