/*
 * Custom LinearLayout that inflates a layout into itself and wraps a PayTypeRecyclerView, passing
 * data, divider, default-selection, clear-selection and corner settings straight to it. On
 * construction it finds the recycler view and installs one listener that relays every callback to
 * whichever PayTypeClickAdapter was last set. Because the relay reads the field on each callback,
 * the adapter can be set or swapped after construction. Until one is set, callbacks are ignored
 * and interception answers false.
 */
package ctrip.android.pay.view.viewmodel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.view.RoundLinearLayout
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayTypeRecyclerView
import ctrip.android.pay.view.utils.PayPageEnum

class PayTypeLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    lateinit var payTypeView: View
    lateinit var ptRecyclerView: PayTypeRecyclerView
    private var mOnItemClickListener: PayTypeClickAdapter? = null

    init {
        // Inflating with this as root attaches the layout to this LinearLayout and returns it, so
        // payTypeView is this layout itself.
        payTypeView = LayoutInflater.from(context).inflate(R.layout.payv2_type_linearlayout_v2, this)
        ptRecyclerView = payTypeView.findViewById(R.id.payv2_rv_type_recyclerview)
        // This must run after ptRecyclerView is assigned, since the listener is set on it.
        initListener()
    }

    fun setRadius(radius: Float = 15f) {
        val roundLayout = payTypeView.findViewById<RoundLinearLayout>(R.id.payv2_round_layout)
        // The radius is given in dp and converted to px. The default of 15 dp gives 15 dp in px.
        val px = ViewUtil.dp2px(radius)
        // Only the first two corner arguments get the radius; the other two are passed as -1.
        roundLayout.setRadius(px.toFloat(), px.toFloat(), -1f, -1f)
    }

    fun setFullDivider(itemType: Int = 0) {
        ptRecyclerView.setDivider(itemType)
    }

    interface OnPayTypeItemClickListener {
        fun onClick(view: View, payTypeModel: PayTypeModel?)
    }

    private fun initListener() {
        ptRecyclerView.setPayTypeClickListener(object : PayTypeRecyclerView.OnPayTypeRecyclerListener {
            override fun onItemClick(parent: RecyclerView, view: View, position: Int, payTypeModel: PayTypeModel?) {
                mOnItemClickListener?.onItemClick(view, payTypeModel)
            }

            override fun onRuleCilck(view: View, payTypeModel: PayTypeModel?) {
                mOnItemClickListener?.onRuleCilck(view, payTypeModel)
            }

            override fun onDiscountUpdate(view: View, payTypeModel: PayTypeModel?) {
                mOnItemClickListener?.onDiscountUpdate(view, payTypeModel)
            }

            override fun needInterceptClickItem(position: Int, payTypeModel: PayTypeModel?): Boolean {
                // With no adapter set, this falls back to false, so clicks are not intercepted.
                return mOnItemClickListener?.needInterceptClickItem(position, payTypeModel) ?: false
            }
        })
    }

    fun setData(payTypeModel: List<PayTypeModel>?, mCacheBean: PaymentCacheBean?,
                fragmentManager: FragmentManager? = null, pageEnum: PayPageEnum = PayPageEnum.HOME) {
        ptRecyclerView.setDatas(payTypeModel, mCacheBean, fragmentManager, pageEnum)
    }

    fun clearSelectState() {
        ptRecyclerView.clearSelectState()
    }

    fun setOnItemClickListener(listener: PayTypeClickAdapter) {
        // Replaces any earlier adapter; the relay installed in init picks it up on the next
        // callback.
        mOnItemClickListener = listener
    }

    fun setDefaultSelectFlag(first: Boolean = false) {
        ptRecyclerView.defaultSelectFlag(first)
    }
}
