/*
 * A RelativeLayout that inflates pay_for_choice_layout into itself and fills its views through the
 * IPayForChoiceView setters: description text, an optional sub-description with links, an image
 * picked by type, and a positive button. The views are bound lazily by id, so the inflation in
 * init must run before any setter touches them.
 */
package ctrip.android.pay.business.view

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.pay.business.R
import ctrip.android.pay.business.fragment.PayForChoiceFragment
import ctrip.android.pay.business.iview.IPayForChoiceView
import ctrip.android.pay.foundation.util.getDimensionPixelOffset
import ctrip.android.pay.foundation.util.setTopMargin

import kotterknife.bindView

/**
 * isFullPage is a constructor property, so it is already set when init reads it to add the extra
 * top margin.
 */
class PayForChioceView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, val isFullPage:Boolean = false) : RelativeLayout(context, attrs, defStyleAttr), IPayForChoiceView {

    override var operationCallback: PayForChoiceFragment.OperationCallback? = null

    /**
    描述View
     */
    private val mDescriptionText: TextView by bindView(R.id.pay_for_choice_description_text)

    /**
     * 按钮View
     */
    private val mPositiveBtn: TextView by bindView(R.id.pay_for_choice_positive_btn)
    /**
     * 描述图片
     */
    private val mDescriptionImg: ImageView by bindView(R.id.pay_for_choice_description_img)

    private val mSubDescriptionText: TextView by bindView(R.id.pay_for_choice_sub_description_text)

    init {
        // Must come first because each bindView delegate looks up its id in this hierarchy on
        // first access.
        LayoutInflater.from(context).inflate(R.layout.pay_for_choice_layout, this)
        if(isFullPage)
            mPositiveBtn?.setTopMargin(getDimensionPixelOffset(R.dimen.pay_dimen_80dp))
    }

    override fun setDescription(description: String) {
        mDescriptionText.text = description
    }

    override fun setSubDescription(description: CharSequence, visibility: Int) {
        mSubDescriptionText.text = description
        mSubDescriptionText.visibility = visibility
        // LinkMovementMethod lets clickable spans in the CharSequence react to taps, and the
        // transparent highlight hides the tap highlight.
        mSubDescriptionText.movementMethod = LinkMovementMethod.getInstance()
        mSubDescriptionText.highlightColor = Color.TRANSPARENT
    }

    /**
     * 设置确定按钮
     */
    override fun setPositiveButton(text: String, listener: View.OnClickListener) {
        mPositiveBtn.text = text
        // A view keeps one click listener, so each call replaces the one before.
        mPositiveBtn.setOnClickListener(listener)
    }

    override fun setDsecriptionImg(type: Int) {
        // Only OPEN_PASSWORD_GUIDE picks the card password image; every other value, unknown ones
        // included, gets the fingerprint logo.
        if (type == PayForChoiceFragment.OPEN_PASSWORD_GUIDE) {
            mDescriptionImg.setImageResource(R.drawable.pay_open_card_password_img)
        } else {
            mDescriptionImg.setImageResource(R.drawable.pay_fingerprint_logo)
        }
    }

    /**
     * Hands out the same bound view, so callers can change it beyond its text and listener.
     */
    override fun getPositiveButton(): TextView {
        return mPositiveBtn;
    }



    override fun setNegativeButton(text: String, listener: View.OnClickListener) {
    }

}
