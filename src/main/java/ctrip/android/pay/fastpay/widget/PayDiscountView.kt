/*
 * Shows a vertical list of discount rows, one per DiscountItemViewModel, where each row pairs an
 * optional category label with a description. refreshDiscounts builds a private DiscountView per
 * model and appends it; later, changeDiscountStatus(data) finds the rows holding that model and
 * switches them between the enabled look and the disabled "not supported" look. Each row keeps its
 * model in its discount field, and that field is what the outer lookup matches against.
 */
package ctrip.android.pay.fastpay.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.pay.fastpay.R
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.business.ViewModel

class PayDiscountView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
    }

    /**
     * Appends rows without removing existing children, so calling it twice shows the list twice; a
     * null list adds nothing. Each row is full width with an 8dp top margin, and a click passes
     * that row's own model to the listener.
     */
    fun refreshDiscounts(datas: List<DiscountItemViewModel>?, clickListener: ((DiscountItemViewModel) -> Unit)?) {
        datas?.forEach { model ->
            DiscountView(context).apply {
                val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                params.topMargin = ViewUtil.dp2px(8.0f)
                setOnClickListener { clickListener?.invoke(model) }
                changeDiscountStatus(model.isEnable, model)
                this@PayDiscountView.addView(this, params)
            }
        }
    }

    /**
     * Restyles only the rows whose stored model equals data under ==. A null isEnable cannot occur
     * here because the field is non-null; the `?: true` only applies when data itself is null.
     */
    fun changeDiscountStatus(data: DiscountItemViewModel?) {
        if (childCount == 0) {
            return
        }
        for (i in 0 until childCount) {
            getChildAt(i)?.apply {
                if (this is DiscountView) {
                    if (discount == data) {
                        this.changeDiscountStatus(data?.isEnable ?: true, data)
                    }
                }
            }
        }
    }

    /**
     * Inner class, so it can be created with the outer view's context; it is attached to its
     * parent by inflating the layout into itself.
     */
    private inner class DiscountView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
        private var discountTitle: TextView? = null
        private var discountLable: TextView? = null
        var discount: DiscountItemViewModel? = null

        init {
            LayoutInflater.from(context).inflate(R.layout.pay_discount_item_emphasize_layout, this, true)?.apply {
                discountLable = findViewById(R.id.tv_discount_label)
                discountTitle = findViewById(R.id.tv_discount_desc)
            }
        }

        /**
         * The title alpha is copied from this row's own alpha rather than set to a constant. The
         * label is hidden, and the text becomes the model's notSupportText.
         */
        private fun disableDiscount() {
            discountTitle?.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
            discountTitle?.alpha = alpha
            discountTitle?.background = null
            discountLable?.visibility = GONE
            discount?.apply {
                // Qualified with this@DiscountView because inside apply, discountTitle would
                // resolve to the model's CharSequence field of the same name.
                this@DiscountView.discountTitle?.text = notSupportText
            }

        }

        private fun enableDiscount() {
            discountTitle?.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_FF7700))
            discountTitle?.alpha = 1.0f
        }

        /**
         * The model is stored first because both styling paths read discount.
         */
        fun changeDiscountStatus(isEnable: Boolean, data: DiscountItemViewModel?) {
            discount = data;
            if (isEnable) {
                enableDiscount()
                setDisocunt()
            } else {
                disableDiscount()
            }
        }

        private fun setDisocunt() {
            discount?.apply {
                // The label is shown only for a non-blank categoryTitle; for example, "" or "  "
                // hides it.
                if (categoryTitle.isNullOrBlank()) {
                    discountLable?.visibility = GONE
                } else {
                    discountLable?.visibility = VISIBLE
                    discountLable?.text = categoryTitle
                }
                this@DiscountView.discountTitle?.text = discountTitle
            }
        }
    }

    /**
     * Holds the per-row data; isEnable defaults to true, so a row shows its enabled text unless
     * told otherwise.
     */
    class DiscountItemViewModel : ViewModel() {
        var isEnable: Boolean = true
        var categoryTitle: CharSequence? = null
        var discountTitle: CharSequence? = null
        var notSupportText: CharSequence? = null
        var discount: PDiscountInformationModel? = null
    }

}
