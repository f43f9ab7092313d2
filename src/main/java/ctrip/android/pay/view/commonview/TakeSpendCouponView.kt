/*
 * Shows a vertical list of interest-free coupons, optionally topped by a header row, where each
 * row's checker is checked when its coupon's useCoupon flag is false. The list reference is kept
 * from the first non-empty call to setCoupons or updateCoupons, and both the outer view and
 * CouponAdapter read that same list. Selection state lives on the view model objects themselves:
 * toggling a checker runs resetCoupons to rewrite the flags, and the checker's click then redraws
 * through updateCoupons and notifies itemClickListener 100 ms later.
 */
package ctrip.android.pay.view.commonview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.FreeInterestCouponViewModel
import ctrip.android.pay.foundation.server.model.StageInformationModel
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.foundation.view.component.ImageChecker
import ctrip.android.pay.foundation.view.decoration.SimpleDividerDecoration
import ctrip.foundation.util.DateUtil
import java.text.SimpleDateFormat

class TakeSpendCouponView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : PayMaxHeightRecyclerView(context, attrs, defStyle) {

    /**
     * Called 100 ms after a checker click with this view, the row's item view and the position
     * captured when the row was bound.
     */
    var itemClickListener: OnItemClickListener? = null

    /**
     * Assigned only while null, so once set, later lists passed in only trigger a redraw of this
     * original list.
     */
    private var couponViews: List<FreeInterestCouponViewModel>? = null

    private var stages: List<StageInformationModel>? = null

    private var couponAdapter: CouponAdapter? = null

    init {
        // A vertical layout, with 8dp dividers inset 13dp on each side.
        layoutManager = LinearLayoutManager(context)
        addItemDecoration(SimpleDividerDecoration(DIVIDER_HEIGHT, PADDING, PADDING, 0))
        // The top padding equals one divider height, so the first row gets the same gap as the
        // rows between.
        setPadding(PADDING, DIVIDER_HEIGHT, PADDING, 0)
        // Lets rows scroll through the padded area instead of being clipped at it.
        clipToPadding = false
    }

    /**
     * A null or empty list returns at once and leaves stages and the adapter untouched. For
     * example, a first call with list A stores A and creates the adapter; a second call with list
     * B keeps A, replaces stages and refreshes A.
     */
    fun setCoupons(couponViews: List<FreeInterestCouponViewModel>?, stages: List<StageInformationModel>?) {
        if (CommonUtil.isListEmpty(couponViews)) {
            return
        }
        if (this.couponViews == null) {
            this.couponViews = couponViews
        }
        this.stages = stages
        // Creates the adapter only once, so repeat calls reuse it and only notify.
        if (adapter == null) {
            couponAdapter = CouponAdapter(this.couponViews)
            adapter = couponAdapter
        }
        couponAdapter?.notifyDataSetChanged()
    }

    /**
     * Same as setCoupons but leaves stages unchanged; the click listeners call it to redraw rows
     * after resetCoupons has changed their flags.
     */
    fun updateCoupons(couponViews: List<FreeInterestCouponViewModel>?) {
        if (CommonUtil.isListEmpty(couponViews)) {
            return
        }
        if (this.couponViews == null) {
            this.couponViews = couponViews
        }
        if (adapter == null) {
            couponAdapter = CouponAdapter(this.couponViews)
            adapter = couponAdapter
        }
        couponAdapter?.notifyDataSetChanged()
    }

    /**
     * Marks every coupon except couponView as used and checkable, and sets couponView's flags to
     * the inverse of isChecked. For three coupons where the second is checked, the second gets
     * useCoupon=false and clickToCheck=false, and the first and third are set to true. It does not
     * notify the adapter itself.
     */
    fun resetCoupons(couponViews: List<FreeInterestCouponViewModel>?, couponView: FreeInterestCouponViewModel?, isChecked: Boolean) {
        if (CommonUtil.isListEmpty(couponViews)) {
            return
        }
        couponViews?.iterator()?.forEach {
            if (it != couponView) {
                it.useCoupon = true
                it.clickToCheck = true
            } else {
                it.useCoupon = !isChecked
                it.clickToCheck = !isChecked
            }
        }
    }

    /**
     * Keeps its own reference to the list it was built with.
     */
    inner class CouponAdapter constructor(var couponViews: List<FreeInterestCouponViewModel>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any view type other than TYPE_NORMAL gets the header layout.
            val itemView = when (viewType) {
                TYPE_NORMAL -> LayoutInflater.from(parent.context).inflate(R.layout.payv2_take_spend_free_interest_coupon_item, parent, false)
                else -> LayoutInflater.from(parent.context).inflate(R.layout.payv2_take_spend_free_interest_coupon_header, parent, false)
            }
            return CouponViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return couponViews?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as CouponViewHolder
            // A null list leaves the recycled row as it was.
            val couponView = couponViews?.get(position) ?: return
            val type = holder.itemViewType
            if (type == TYPE_HEADER) {
                // The listener is removed before setting isChecked, so rebinding a recycled holder
                // does not call resetCoupons for the wrong coupon.
                holder.ivHeaderChecker?.setOnCheckedChangeListener(null)
                holder.ivHeaderChecker?.isChecked = !couponView.useCoupon  //反选 使用优惠券-反选-不使用优惠券；不使用优惠券-反选-使用优惠券
                holder.ivHeaderChecker?.setOnCheckedChangeListener(object : ImageChecker.OnCheckedChangeListener {
                    override fun onCheckedChanged(itemChecker: ImageChecker, checked: Boolean) {
                        resetCoupons(couponViews, couponView, checked)
                    }
                })
                // clickToCheck, which resetCoupons clears for the coupon just checked, is passed
                // on as isCheckable.
                holder.ivHeaderChecker?.isCheckable = couponView.clickToCheck
                holder.ivHeaderChecker?.setOnClickListener {
                    updateCoupons(couponViews)
                    // The delay lets the refresh queued by updateCoupons be posted before the
                    // outer listener runs.
                    this@TakeSpendCouponView.postDelayed({
                        itemClickListener?.onItemClick(this@TakeSpendCouponView, holder.itemView, position)
                    }, 100L)
                }
                // A tap anywhere on the row is routed through the checker's click.
                holder.itemView.setOnClickListener { holder.ivHeaderChecker?.performClick() }
                return
            }
            val couponInfoModel = couponView.coupon
            // A missing coupon counts as unavailable.
            val isAvailable = couponInfoModel?.isAvailable() ?: false
            val activityName = couponInfoModel?.activityName
            val top = couponInfoModel?.getCouponTopContent(activityName)
            val bottom = couponInfoModel?.getCouponBottomContent(activityName)
            // GONE hides the value text and also frees its space when there is nothing to show.
            if (top.isNullOrBlank()) {
                holder.tvValue?.visibility = View.GONE
            } else {
                holder.tvValue?.visibility = View.VISIBLE
                holder.tvValue?.setText(top)
            }
            if (bottom.isNullOrBlank()) {
                holder.tvStatement?.visibility = View.GONE
            } else {
                holder.tvStatement?.visibility = View.VISIBLE
                holder.tvStatement?.text = bottom
            }

            val calendarEndTime = DateUtil.getCalendarByDateStr(couponInfoModel?.endTime)
            // A missing or unparsable end time gives an empty date, so only the label prefix is
            // shown.
            val endDate = if (calendarEndTime == null) "" else SimpleDateFormat("yyyy.MM.dd").format(calendarEndTime.time)
            holder.tvExpiryDate?.text = "有效期至 $endDate"
            holder.tvLimit?.text = couponInfoModel?.useRuleTips

            // INVISIBLE hides the checker but keeps its space, so rows stay aligned.
            holder.ivItemChecker?.visibility = if (isAvailable) View.VISIBLE else View.INVISIBLE
            holder.ivItemChecker?.setOnCheckedChangeListener(null)
            holder.ivItemChecker?.isChecked = !couponView.useCoupon//反选 使用优惠券-反选-不使用优惠券；不使用优惠券-反选-使用优惠券
            holder.ivItemChecker?.isCheckable = couponView.clickToCheck
            holder.ivItemChecker?.setOnCheckedChangeListener(object : ImageChecker.OnCheckedChangeListener {
                override fun onCheckedChanged(itemChecker: ImageChecker, checked: Boolean) {
                    resetCoupons(couponViews, couponView, checked)
                }
            })
            holder.ivItemChecker?.setOnClickListener {
                updateCoupons(couponViews)
                this@TakeSpendCouponView.postDelayed({
                    itemClickListener?.onItemClick(this@TakeSpendCouponView, holder.itemView, position)
                }, 100L)
            }
            holder.itemView.setOnClickListener { holder.ivItemChecker?.performClick() }

            // 优惠券不可用时，左侧区域、有效期、使用限制及整项置为不可用状态
            holder.hcvLeft?.isEnabled = isAvailable
            holder.tvExpiryDate?.isEnabled = isAvailable
            holder.tvLimit?.isEnabled = isAvailable
            holder.itemView.isEnabled = isAvailable
        }

        /**
         * A null entry or one with isHeader not true is a normal row.
         */
        override fun getItemViewType(position: Int): Int {
            val couponView = couponViews?.get(position)
            return if (couponView?.isHeader == true) TYPE_HEADER else TYPE_NORMAL
        }

        /**
         * Every field is nullable and is only used through safe calls, so one holder class serves
         * both the header layout and the item layout.
         */
        inner class CouponViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var ivHeaderChecker: ImageChecker? = Views.findViewById(itemView, R.id.payv2_iv_pay_ts_fic_header_checker)
            var hcvLeft: RelativeLayout? = Views.findViewById(itemView, R.id.payv2_ts_fic_item_left)
            var tvValue: TextView? = Views.findViewById(itemView, R.id.payv2_tv_pay_ts_fic_item_value)
            var tvStatement: TextView? = Views.findViewById(itemView, R.id.payv2_tv_pay_ts_fic_item_statement)
            var tvExpiryDate: TextView? = Views.findViewById(itemView, R.id.payv2_tv_pay_ts_fic_item_expiry_date)
            var tvLimit: TextView? = Views.findViewById(itemView, R.id.payv2_tv_pay_ts_fic_item_limit)
            var ivItemChecker: ImageChecker? = Views.findViewById(itemView, R.id.payv2_iv_pay_ts_fic_item_checker)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(parent: RecyclerView, view: View, position: Int)
    }

    companion object {
        private const val TYPE_HEADER = 1

        private const val TYPE_NORMAL = 2
        /**
         * These values are in pixels and are computed once, when the companion object is first
         * loaded.
         */
        private val DIVIDER_HEIGHT = ViewUtil.dp2px(8f)
        private val PADDING = ViewUtil.dp2px(13f)
    }
}
