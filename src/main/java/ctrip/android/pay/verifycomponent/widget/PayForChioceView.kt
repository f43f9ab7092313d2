/*
 * Inflates a fixed layout into this RelativeLayout and fills it through the IPayForChoiceView
 * setters: a description text, an optional sub-description that can hold tappable links, an image
 * picked by guide type, and a positive button with its click listener. Construction only builds
 * the views. The holder of this view supplies every piece of content and the listener afterwards,
 * in any order. The isFullPage flag is read once in init, to add spacing above the button.
 */
package ctrip.android.pay.verifycomponent.widget

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.guide.IPayForChoiceView
import ctrip.android.pay.verifycomponent.guide.PayForChoiceFragment

class PayForChioceView constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0, val isFullPage: Boolean = false) : RelativeLayout(context, attributeSet,defStyle), IPayForChoiceView {


    /**
     * Each view comes from a PayButterKnife.bindView delegate. The delegate is keyed by an id in
     * pay_for_choice_layout, which init inflates into this view.
     */
    private val mDescriptionText : TextView by PayButterKnife.bindView(this, R.id.pay_for_choice_description_text)
    private val mPositiveBtn : TextView by PayButterKnife.bindView(this, R.id.pay_for_choice_positive_btn)
    private val mDescriptionImg : ImageView by PayButterKnife.bindView(this, R.id.pay_for_choice_description_img)
    private val mSubDescriptionText: TextView by PayButterKnife.bindView(this, R.id.pay_for_choice_sub_description_text)

    init {
        // Inflating with this view as the root attaches the layout's children directly to it.
        // Those children are the views the delegates above refer to.
        LayoutInflater.from(context).inflate(R.layout.pay_for_choice_layout, this)
        // In full-page mode the button gets a top margin of the pay_dimen_80dp dimension in
        // pixels. Otherwise the layout's own margin stays.
        if (isFullPage){
            mPositiveBtn?.let {
                PayViewUtil.setTopMargin(it, PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_80dp))
            }
        }
    }



    override fun setDescription(description: String?) {
        mDescriptionText.text = description
    }

    /**
     * The text may be a CharSequence with clickable spans. LinkMovementMethod lets those spans
     * receive taps, and the transparent highlight hides the tint shown while a link is pressed.
     * The visibility argument is applied as given, for example View.GONE to hide the line.
     */
    override fun setSubDescription(description: CharSequence?, visibility: Int) {
        mSubDescriptionText.text = description
        mSubDescriptionText.visibility = visibility
        mSubDescriptionText.movementMethod = LinkMovementMethod.getInstance()
        mSubDescriptionText.highlightColor = Color.TRANSPARENT

    }

    override fun setPositiveButton(text: String?, listener: OnClickListener?) {
        mPositiveBtn.text = text
        mPositiveBtn.setOnClickListener(listener)
    }

    fun setNegativeButton(text: String, listener: OnClickListener) {
    }



    override var operationCallback: PayForChoiceFragment.OperationCallback? = null


    /**
     * Only OPEN_PASSWORD_GUIDE selects the card password image. Any other type value, including
     * unknown ones, shows the fingerprint logo.
     */
    override fun setDsecriptionImg(type: Int) {
        if (type == PayForChoiceFragment.OPEN_PASSWORD_GUIDE) {
            mDescriptionImg.setImageResource(R.drawable.pay_open_card_password_img)
        } else {
            mDescriptionImg.setImageResource(R.drawable.pay_fingerprint_logo)
        }
    }


    /**
     * Returns the bound button itself, so callers can change it beyond its text and listener.
     */
    override fun getPositiveButton(): TextView {
        return mPositiveBtn
    }

    override fun setLeftButtonText(description: String?) {
    }

    override fun setRightButtonText(description: String?) {
    }

    override fun setTitle(description: String?) {
    }


}
