/*
 * Shows a half-screen sheet listing free-interest and money-saving coupons for installment stages,
 * and reports the user's choice to a caller-supplied listener. newInstance stores the coupon list,
 * the stage list and the listener directly on the new fragment. initContentView creates the
 * TakeSpendCouponView, and initView later fills it with those lists and wires its row clicks. A
 * header row reports a flipped use-coupon state through onCheckedChanged, while any other row
 * reports its coupon through onItemClick. A true result from either call closes the sheet.
 */
package ctrip.android.payv2.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.business.viewmodel.FreeInterestCouponViewModel
import ctrip.android.pay.foundation.server.model.StageInformationModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.view.commonview.TakeSpendCouponView

class TakeSpendCouponListFragment : PayBaseHalfScreenFragment() {
    /**
     * Both callbacks return whether the sheet should close; true makes the click handler call
     * clickCloseIcon.
     */
    interface OnItemClickListener {
        fun onItemClick(couponView: FreeInterestCouponViewModel?, f: Fragment): Boolean
        fun onCheckedChanged(isChecked: Boolean): Boolean
    }

    /**
     * This is assigned in initContentView and read in initView, so initView may only run after
     * initContentView.
     */
    private lateinit var couponsView: TakeSpendCouponView
    /**
     * The click handler indexes this list by adapter position, so its order must match the rows
     * shown. When it is null, every click takes the sub-coupon branch with a null coupon.
     */
    private var couponViews: List<FreeInterestCouponViewModel>? = null
    private var stages: List<StageInformationModel>? = null

    private var onItemClickListener: OnItemClickListener? = null

    override fun getPayMaxHalfScreenViewHeight(): Int {
        return PayUIUtils.calculateMaxHalfScreenViewHeight(PayUIUtils.getHalfScreenContentViewMaxHeight(activity))
    }

    override fun getContentHeight(): Int {
        return 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The width fills the parent and the height wraps the content, while the minimum height
        // below keeps the sheet at least the pay_dimen_460dp dimension tall.
        view?.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view?.minimumHeight = PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_460dp)
        view?.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_F4F4F4))
        return view
    }

    override fun initContentView(): View? {
        couponsView = TakeSpendCouponView(context)
        couponsView.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return couponsView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mParentView?.let { PayViewUtil.setTopMargin(it, 0) }
    }

    override fun initParams() {
        mIsHaveBottom = false
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        mRootView?.titleView?.let {
            it.setTitle(getString(R.string.payV2_take_spend_free_interest_coupon_list_title))
            it.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_F4F4F4))
            it.setLineVisibility(View.GONE)
        }

        couponsView.setCoupons(couponViews, stages)

        couponsView.setItemClickListener(object : TakeSpendCouponView.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView, view: View, position: Int) {
                var isNeedClose = false
                // A header click passes the opposite of the header's current useCoupon value. For
                // example, true reports false, and false or null reports true.
                if (couponViews?.get(position)?.isHeader == true) {
                    //点击了免息/省钱券header
                    onItemClickListener?.run {
                        isNeedClose = onCheckedChanged(couponViews?.get(position)?.useCoupon != true)
                    }
                } else {
                    //点击了子券
                    onItemClickListener?.run {
                        // The fragment itself is passed so the listener can act on the sheet that
                        // was clicked.
                        isNeedClose = onItemClick(couponViews?.get(position), this@TakeSpendCouponListFragment)
                    }
                }
                // isNeedClose stays false when no listener is set, so the sheet then stays open.
                if (isNeedClose) {
                    clickCloseIcon()
                }
            }

        })

    }

    override fun initPresenter() {
    }

    companion object {

        @JvmStatic
        fun newInstance(couponViews: List<FreeInterestCouponViewModel>?,
                        stages: List<StageInformationModel>?,
                        onItemClickListener: OnItemClickListener?): TakeSpendCouponListFragment {
            // The three values are assigned as plain fields on the new instance rather than placed
            // in the fragment's arguments Bundle.
            return TakeSpendCouponListFragment().apply {
                this.couponViews = couponViews
                this.stages = stages
                this.onItemClickListener = onItemClickListener
            }
        }
    }
}
