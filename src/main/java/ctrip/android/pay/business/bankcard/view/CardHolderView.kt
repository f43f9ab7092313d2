/*
 * Adds an optional right-aligned modify link to an editable info bar. The link TextView is created
 * on the first setModifyText call that enables text with a nonzero resource, and that same view is
 * reused afterwards. The init block passes false, so no link exists until a caller enables it.
 * hideModifyText, showModifyText and setModifyTextClickListener do nothing until the link exists,
 * so a click listener only takes effect if it is set after the link has been created.
 */
package ctrip.android.pay.business.bankcard.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import ctrip.android.pay.business.R
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.foundation.util.ViewUtil

class CardHolderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : PayEditableInfoBar(context, attrs) {
    /**
     * Null until setModifyText first builds the link. Once built, it is never replaced, so the
     * text resource passed on later calls is ignored.
     */
    protected var mModifyTv: TextView? = null

    private fun getModifyTextView(textResId: Int): TextView {
        val textView = TextView(context)
        setTextAndAppearance(textView, textResId,
            R.style.pay_text_13_0086F6
        )
        textView.id = R.id.pay_cardholder_view_id
        return textView
    }

    init {
        setModifyText(false, R.string.pay_cardholder_update)
    }

    fun setTextAndAppearance(textView: TextView, textResId: Int, styleRes: Int) {
        textView.text = resources.getString(textResId)
        textView.setTextAppearance(context, styleRes)
    }

    fun setModifyText(isHasText: Boolean, textResId: Int = 0) {
        // A zero resource id counts as no text. Calling setModifyText(true) with the default
        // argument therefore hides the link instead of building it.
        if (isHasText && textResId != 0) {
            if (mModifyTv == null) {
                mModifyTv = getModifyTextView(textResId)
                val modifyTvParam = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                // The link is aligned to the parent's right edge and stretched to its full height,
                // with gravity centering the text vertically, and it sits 5dp in from the right.
                modifyTvParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                modifyTvParam.addRule(RelativeLayout.CENTER_VERTICAL)
                modifyTvParam.rightMargin = ViewUtil.dp2px(5f)
                mModifyTv!!.gravity = Gravity.CENTER_VERTICAL
                addView(mModifyTv, modifyTvParam)
            }
            showModifyText()
        } else {
            hideModifyText()
        }
    }

    fun hideModifyText() {
        if (mModifyTv != null) {
            mModifyTv!!.visibility = View.GONE
        }
    }

    fun showModifyText() {
        if (mModifyTv != null) {
            mModifyTv!!.visibility = View.VISIBLE
        }
    }

    fun setModifyTextClickListener(onClickListener: View.OnClickListener) {
        if (mModifyTv != null) {
            mModifyTv!!.setOnClickListener(onClickListener)
        }
    }
}
