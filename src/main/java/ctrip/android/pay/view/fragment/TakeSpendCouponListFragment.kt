/*
 * Shows a half-screen list of interest-free coupons for an instalment payment, built from coupon
 * view models and stage data passed to newInstance. The fragment creates a TakeSpendCouponView as
 * its content, fills it in initView, and forwards each row tap to the caller's
 * OnItemClickListener. Header rows toggle whether a coupon is used, and other rows report the
 * chosen coupon. When the listener returns true, the sheet closes itself.
 */
package ctrip.android.pay.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.business.viewmodel.FreeInterestCouponViewModel
import ctrip.android.pay.foundation.server.model.StageInformationModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.view.commonview.TakeSpendCouponView

class TakeSpendCouponListFragment : PayBaseHalfScreenFragment() {

    private lateinit var couponsView: TakeSpendCouponView
    /**
     * Indexed by the clicked row position, so adapter rows are expected to line up one to one with
     * this list.
     */
    private var couponViews: List<FreeInterestCouponViewModel>? = null
    private var stages: List<StageInformationModel>? = null
    private var onItemClickListener: OnItemClickListener? = null

    companion object {
        @JvmStatic
        fun newInstance(
                couponViews: List<FreeInterestCouponViewModel>?,
                stages: List<StageInformationModel>?,
                onItemClickListener: OnItemClickListener?
        ): TakeSpendCouponListFragment {
            // Lists and listener go into plain fields rather than a Bundle; null lists are passed
            // on to setCoupons unchanged.
            val fragment = TakeSpendCouponListFragment()
            fragment.couponViews = couponViews
            fragment.stages = stages
            fragment.onItemClickListener = onItemClickListener
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // WRAP_CONTENT height lets the half-screen sheet size to its content instead of filling
        // the container.
        view?.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view?.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_F4F4F4))
        return view
    }

    override fun initContentView(): View {
        // couponsView is lateinit, so this must run before initView reads it.
        couponsView = TakeSpendCouponView(requireContext())
        couponsView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return couponsView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 去掉Fragment之间的间隔
        mParentView?.let { PayViewUtil.setTopMargin(it, 0) }
    }

    override fun initParams() {
        // Turns off the base sheet's bottom area.
        mIsHaveBottom = false
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        mRootView?.titleView?.let {
            val title = getString(R.string.payV2_take_spend_free_interest_coupon_list_title)
            it.setTitle(title)
            it.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_F4F4F4))
            it.setLineVisibility(View.GONE)
        }
        couponsView.setCoupons(couponViews, stages)
        couponsView.itemClickListener = (object : TakeSpendCouponView.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView, view: View, position: Int) {
                // 点击的是否为headerView
                val click = if (couponViews?.get(position)?.isHeader == true) {
                    onItemClickListener?.onCheckedChanged(couponViews?.get(position)?.useCoupon?.not()
                            ?: true) ?: false
                } else {
                    // Passes the tapped model and this fragment; a missing listener yields false.
                    onItemClickListener?.onItemClick(couponViews?.get(position), this@TakeSpendCouponListFragment)
                            ?: false
                }
                // 成功使用了礼券关闭当前列表
                if (click) {
                    // Closes only when the listener reports that the tap was handled.
                    clickCloseIcon()
                }
            }
        })
    }

    override fun initPresenter() {
    }

    interface OnItemClickListener {
        fun onItemClick(couponView: FreeInterestCouponViewModel?, fragment: Fragment?): Boolean

        /**
         * isChecked is the requested new state, not the current one.
         */
        fun onCheckedChanged(isChecked: Boolean): Boolean
    }

    override fun getContentHeight(): Int {
        // The content always takes the full maximum half-screen height, whatever the number of
        // coupons.
        return getPayMaxHalfScreenViewHeight()
    }

    override fun getPayMaxHalfScreenViewHeight(): Int {
        return PayUIUtils.calculateHalfScreenViewHeight(PayUIUtils.getHalfScreenContentViewMaxHeight(activity))
    }
}
