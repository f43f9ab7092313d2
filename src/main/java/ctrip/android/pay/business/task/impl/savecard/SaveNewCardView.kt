/*
 * Inflates the save-card layout and fills it with card number, bank, holder, icon and a list of
 * tips. It also exposes the confirm and cancel buttons together with a busy state. The bound view
 * fields resolve against the inflated layout, so they are only usable after the constructor has
 * inflated it. The presenter calls setSaveNewCardView once after construction and then sets the
 * click listeners. startLoading and endLoading toggle a rotation animation on the confirm button
 * and the clickable state of the root view and both buttons.
 */
package ctrip.android.pay.business.task.impl.savecard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.basebusiness.utils.ResoucesUtils
import ctrip.android.pay.business.R
import ctrip.android.pay.business.anim.RotateActor
import ctrip.android.pay.business.anim.ViewActor
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.paybase.utils.imageloader.BitmapLoadListener

class SaveNewCardView : LinearLayout {
    private val tvOk: CardView by PayButterKnife.bindView(this, R.id.pay_tv_discount_finish)
    private val tvCardNumber: TextView by PayButterKnife.bindView(this, R.id.pay_card_number)
    private val cardView: View by PayButterKnife.bindView(this, R.id.pay_rl_save_card_container)
    private val tvSaveCardCancel: CardView by PayButterKnife.bindView(this, R.id.pay_tv_discount_cancel)
    private val tvSaveCardCancelText: TextView by PayButterKnife.bindView(this, R.id.pay_tv_discount_cancel_text)
    private val bankIcon: ImageView by PayButterKnife.bindView(this, R.id.pay_card_bank_icon)
    private val bankName: TextView by PayButterKnife.bindView(this, R.id.pay_card_bank_name)
    private val holderName: TextView by PayButterKnife.bindView(this, R.id.pay_holder_name)
    private val payTipsContainer: LinearLayout by PayButterKnife.bindView(this, R.id.pay_tips_container)
    /**
     * Attached to tvOk lazily on the first startLoading and reused after that.
     */
    private val actor: ViewActor = RotateActor()

    constructor(context: Context?) : super(context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.pay_save_new_card_layout_new, this, true)
        // createFromAsset throws if the font asset is missing, so the asset must ship with the
        // app.
        val tf = Typeface.createFromAsset(context?.assets, "typeface/bank_number.ttf")
        tvCardNumber.typeface = tf
        cardView.visibility = View.VISIBLE
        // Styles the cancel card flat and white, and the confirm card flat and blue with a 6dp
        // corner radius.
        tvSaveCardCancel.cardElevation = 0f
        tvSaveCardCancel.setCardBackgroundColor(PayResourcesUtil.getColor(R.color.white))
        tvOk.setCardBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
        tvOk.cardElevation = 0f
        tvOk.radius = ResoucesUtils.getPixelFromDip(6f).toFloat()
    }

    fun setSaveNewCardView(viewModel: SaveNewCardViewModel) {
        tvCardNumber.text = viewModel.cardNumber
        bankName.text = viewModel.bankCardName
        holderName.text = viewModel.holderName
        cardView.setBackgroundResource(viewModel.cardViewBackgroundID)
        // If no image loader is configured, no icon is requested. A failed load or a null bitmap
        // falls back to the default bank icon.
        CtripPayInit.getImageLoader()?.loadBitmap(viewModel.bankIconUrl, bankIcon,
                object : BitmapLoadListener {
                    override fun onLoadingFailed(url: String?, imageView: ImageView?) {
                        bankIcon.setImageResource(R.drawable.pay_ico_bank_default)
                    }

                    override fun onLoadingComplete(url: String?, imageView: ImageView?, bitmap: Bitmap?) {
                        bitmap?.let {
                            bankIcon.setImageBitmap(it)
                        } ?: run {
                        bankIcon.setImageResource(R.drawable.pay_ico_bank_default)
                    }
                    }

                })
        // Only the first tip row lacks a top margin. For three tips, the first gets 0 and the
        // second and third get DP_4. Rows are appended and never cleared, so a second call
        // duplicates the tips.
        var isFirstTip = true
        viewModel.saveCardTips.forEach {
            addTip(it, isFirstTip)
            isFirstTip = false
        }
    }

    /**
     * Builds one horizontal, centered row with a check icon and then the text, and appends it to
     * payTipsContainer.
     */
    fun addTip(tip: String, isFirst: Boolean) {
        val tvCartTip1Text = TextView(context)
        tvCartTip1Text.text = tip
        tvCartTip1Text.setTextColor(PayResourcesUtil.getColor(R.color.color_666666))
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        tvCartTip1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.DP_16))
        // Icon params start at DP_10 square with a DP_10 right margin. The size is replaced
        // further down, but the margin stays.
        val layoutParams = LayoutParams(context.resources.getDimension(R.dimen.DP_10).toInt(), context.resources.getDimension(R.dimen.DP_10).toInt())
        layoutParams.rightMargin = context.resources.getDimension(R.dimen.DP_10).toInt()
        val imageTip1 = SVGImageView(context)
        imageTip1.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_666666))
        imageTip1.setSvgSrc(R.raw.pay_success_correct_new, context)
        val layoutParamsDP = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        if (!isFirst) {
            layoutParamsDP.topMargin = context.resources.getDimension(R.dimen.DP_4).toInt()
        }
        val mTipLayout = LinearLayout(context)
        mTipLayout.orientation = HORIZONTAL
        mTipLayout.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        mTipLayout.addView(imageTip1, layoutParams)
        mTipLayout.addView(tvCartTip1Text)
        payTipsContainer.addView(mTipLayout, layoutParamsDP)
        // The same params object is resized to 16dp by 16dp and reassigned, so the final icon is
        // 16dp square and not DP_10.
        layoutParams.height = ViewUtil.dp2px(context, 16)
        layoutParams.width = ViewUtil.dp2px(context, 16)
        imageTip1.layoutParams = layoutParams
    }


    fun setOkBtnClickListener(listener: View.OnClickListener) {
        tvOk.setOnClickListener(listener)
    }

    fun setCancelBtnClickListener(listener: View.OnClickListener) {
        tvSaveCardCancel.setOnClickListener(listener)
    }

    fun startLoading() {
        // Attaches only once, so repeated startLoading calls restart the same actor.
        if (!actor.isAttached()) {
            actor.attach(tvOk)
        }
        actor.start()
        // Disables clicks on the root view and on both buttons, and greys out the cancel text and
        // border.
        isClickable = false
        tvOk.isClickable = false
        tvSaveCardCancel.isClickable = false
        tvSaveCardCancelText.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_bbbbbb))
        tvSaveCardCancelText.setBackgroundResource(R.drawable.pay_corner_white_bg_with_border_disable)
    }

    fun endLoading() {
        // Stops the animation but leaves the actor attached. Restores clickability and the theme's
        // text color and background for the cancel button.
        actor.end()
        isClickable = true
        tvOk.isClickable = true
        tvSaveCardCancel.isClickable = true
        tvSaveCardCancelText.setTextColor(PayResourcesUtil.getColor(CodeBasedThemeHelper.getResId(1)))
        tvSaveCardCancelText.setBackgroundResource(CodeBasedThemeHelper.getCircleButtonBackgroundId())
    }

}
