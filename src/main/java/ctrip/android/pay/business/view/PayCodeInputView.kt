/*
 * Draws a row of boxes for a fixed-length code, six by default, while the digits go into a hidden
 * 1x1 PayEditText driven by the Ctrip keyboard. Every text change redraws the boxes, placing a
 * filled circle in each box whose index is below the text length. When the length reaches the
 * maximum, the whole text is passed to resultCallback. Tapping the row logs a trace with orderInfo
 * and opens the keyboard, and detaching from the window hides it.
 */
package ctrip.android.pay.business.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import ctrip.android.pay.business.R
import ctrip.android.pay.business.component.PayEditText
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel

class PayCodeInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    /**
     * Box containers in left-to-right order; the text watcher uses each index to decide whether
     * that box shows a circle.
     */
    private var views = mutableListOf<View>()
    var orderInfo: PayOrderCommModel? = null
    var resultCallback: ((String?) -> Unit)? = null

    private var mHidenEditText: PayEditText? = null
    private var mNumberOfMax = 6
    private var hideCode = true

    // 背景
    private var rootBackgroundRes = R.drawable.pay_password_view_back
    private var rectangleBackgroundColor = Color.WHITE

    /**
     * One params object is shared by every circle view; a box never holds more than one circle,
     * because each redraw empties it first.
     */
    private val circleLayoutParams = RelativeLayout.LayoutParams(ViewUtil.dp2px(12f), ViewUtil.dp2px(12f)).apply {
        addRule(RelativeLayout.CENTER_IN_PARENT)
    }

    init {
        orientation = HORIZONTAL
        setBackground(PayResourcesUtil.getDrawable(rootBackgroundRes))
        PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_1px).let {
            setPadding(it, it, it, it)
        }
        initView()
        initListener()
    }

    /**
     * Adds the hidden edit text first, then alternates boxes and 1px dividers. With six boxes the
     * row gets six boxes and five dividers, and weight 1 gives every box an equal width.
     */
    fun initView() {
        views.clear()
        initEditText()
        val layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)

        for (i in 0 until mNumberOfMax) {
            if (i != 0) {
                addView(getLineView())
            }

            val rectangleView = RelativeLayout(context).also {
                it.setBackgroundColor(rectangleBackgroundColor)
                views.add(it)
            }

            addView(rectangleView, layoutParams)
        }
    }

    private fun initListener() {
        mHidenEditText?.getmEditText()?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Example: after three digits the length is 3, so boxes 0 to 2 get a circle and
                // boxes 3 to 5 are left empty. Deleting a digit redraws every box the same way.
                val length = s?.length ?: 0
                views.forEachIndexed { index, view ->
                    if (view is ViewGroup) {
                        view.removeAllViews()
                        if (index < length) {
                            view.addView(getCircleView())
                        }
                    }
                }
                // Fires only at exactly the maximum length and passes the whole entered text.
                if (length == mNumberOfMax) {
                    resultCallback?.invoke(s?.toString())
                }
            }
        })

        this.setOnClickListener {
            PayLogUtil.logTrace("c_pay_prepose_password_input", PayLogUtil.getTraceExt(orderInfo))
            showKeyboard()
        }
    }

    /**
     * 获取输入的文本
     *
     * @return 文本字符串
     */
    fun getInputText(): String? {
        return mHidenEditText?.getEditorText()
    }

    /**
     * 清除输入框数据
     */
    fun clearInputText() {
        mHidenEditText?.setEditorText("")
    }

    fun showKeyboard() {
        // Every step acts on the hidden edit text, which is this view's only input: it takes focus
        // first, then haptic feedback is enabled, then the keyboard is shown.
        mHidenEditText?.getmEditText()?.requestFocus()
        mHidenEditText?.getmEditText()?.setHapticFeedback(true)
        mHidenEditText?.getmEditText()?.showCtripKeyboard()
    }

    fun hideKeyboard() {
        mHidenEditText?.getmEditText()?.hideCustomerKeyboard()
    }

    private fun initEditText() {
        mHidenEditText = PayEditText(context).also {
            // The 1x1 size keeps the real input in the layout but leaves only the boxes visible.
            it.layoutParams = LayoutParams(1, 1)
            addView(it)
        }
        mHidenEditText?.getmEditText()?.apply {
            this.setNeedShieldFocus(true)
            this.setNeedPreventBack(true)
        }
        mHidenEditText?.setCtripKeyboard(true, 1, null)
    }

    private fun getLineView() =
        View(context).also {
            it.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_C7C7C7))
            it.layoutParams = LayoutParams(1, LayoutParams.MATCH_PARENT)
        }

    private fun getCircleView() =
        View(context).also {
            it.background = PayResourcesUtil.getDrawable(R.drawable.pay_circle_solid)
            it.layoutParams = circleLayoutParams
        }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Hides the keyboard when the view leaves the window.
        hideKeyboard()
    }
}
