/*
 * Shows a half screen with a scrollable column of text rows, one for each entry of payTypes;
 * newInstance hands in that list along with the callbacks. Tapping an enabled row sets selected,
 * closes the screen through goBack and then passes that row's model to onSelect. goBack is the
 * shared exit: it calls onClose only while selected is still false, so a close without a pick
 * reports onClose and a pick never does.
 */
package ctrip.android.pay.front.fragment

import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean

/**
 * The front cashier's "more pay types" half screen: one row per pay type it is given (the bound
 * cards, take-spend); a usable row hands its model to [onSelect] after closing, and closing
 * without a choice calls [onClose].
 */
class PayFrontMorePayTypeFragment : PayBaseHalfScreenFragment() {
    private var cacheBean: PaymentCacheBean? = null
    private var payTypes: List<PayTypeModel>? = null
    private var onSelect: ((PayTypeModel?) -> Unit)? = null
    private var onClose: (() -> Unit)? = null
    /**
     * Never reset once true, so after a pick every later goBack skips onClose.
     */
    private var selected = false

    companion object {
        fun newInstance(cacheBean: PaymentCacheBean?, payTypes: List<PayTypeModel>?, onSelect: (PayTypeModel?) -> Unit,
                        onClose: (() -> Unit)? = null): PayFrontMorePayTypeFragment {
            return PayFrontMorePayTypeFragment().apply {
                this.cacheBean = cacheBean
                this.payTypes = payTypes
                this.onSelect = onSelect
                this.onClose = onClose
            }
        }
    }

    override fun initParams() {
        mIsHaveBottom = false
    }

    override fun initContentView(): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // A null or empty payTypes builds an empty column with no rows.
        payTypes?.forEach { model ->
            list.addView(TextView(context).apply {
                val sub = model.switchText ?: model.subTitle
                // With title Card A, switchText null and subTitle Tail 1234, the row reads Card A,
                // then a line break, then Tail 1234. A null or empty subline leaves the title
                // alone, and shortTitle stands in when title is null.
                text = if (sub.isNullOrEmpty()) model.title ?: model.shortTitle else "${model.title ?: model.shortTitle}\n$sub"
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                val padding = ViewUtil.dp2px(16f)
                setPadding(padding, padding, padding, padding)
                // A disabled view gets no click callbacks, so grey rows cannot be picked.
                isEnabled = !model.isDisableStatus
                setTextColor(PayResourcesUtil.getColor(if (model.isDisableStatus) R.color.pay_color_999999 else R.color.pay_color_333333))
                setOnClickListener {
                    // Must be set before goBack, or goBack would also fire onClose for this pick.
                    selected = true
                    goBack()
                    onSelect?.invoke(model)
                }
            })
        }
        return ScrollView(context).apply { addView(list) }
    }

    override fun initView() {
        mRootView?.titleView?.let {
            it.setTitle(it.resources.getString(R.string.payV2_front_choice_other_page))
            it.setLineVisibility(View.GONE)
        }
    }

    override fun goBack() {
        super.goBack()
        if (!selected) {
            onClose?.invoke()
        }
    }
}
