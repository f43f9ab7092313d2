package ctrip.android.pay.business.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import ctrip.android.pay.business.R
import kotterknife.bindView

/**
 * A vertical, horizontally centred result block with an icon, a main text and a sub text, all
 * inflated from one layout in init. Each setter writes straight to its bound child view, and the
 * views are looked up lazily on first use.
 */
class PayResultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, dftStyle: Int = 0) :
    LinearLayout(context, attrs, dftStyle) {

    /**
     * These lazy bindings are resolved on first access, which has to come after the inflate in
     * init.
     */
    private val ivResultIcon: ImageView by bindView(R.id.pay_iv_operate_rst_logo)
    private val tvResultText: TextView by bindView(R.id.pay_tv_result_remind_text)
    private val tvResultTextSub: TextView by bindView(R.id.pay_tv_result_remind_text_sub)

    init {
        LayoutInflater.from(context).inflate(R.layout.pay_operate_result_layout, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }


    fun setResultText(charSequence: CharSequence) {
        tvResultText.text = charSequence
    }

    fun setResultIcon(@DrawableRes resId: Int) {
        ivResultIcon.setImageResource(resId)
    }

    /**
     * Passing null clears the sub text.
     */
    fun setSubResultText(s: CharSequence?) {
        tvResultTextSub.text = s
    }
}
