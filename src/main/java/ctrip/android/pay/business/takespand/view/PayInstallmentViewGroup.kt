/*
 * Holds the installment panel: a first-load placeholder, an error view with retry, and the stage
 * list with its title, coupon, raise-limit and fund notes. The constructor inflates the layout,
 * looks up every child view once and wires clicks, retry and stage selection to the
 * PayInstallmentListener. Each lambda reads `listener` only when it fires, so the host may set it
 * after construction. showFirstLoading, showError and showStage switch between the three states.
 * The needShow… setters then turn sections on or off; the top-amount section is inflated from a
 * ViewStub only the first time it is needed.
 */
package ctrip.android.pay.business.takespand.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.basebusiness.ui.vacantstate.CtripEmptyStateView
import ctrip.android.pay.business.R
import ctrip.android.pay.business.takespand.PayStageRecyclerView
import ctrip.android.pay.business.takespand.listener.OnStageSelectedListener
import ctrip.android.pay.business.viewmodel.StageInfoWarpModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayResourcesUtil

/**
 * 分期界面的加载中，错误页面，和分期列表
 */

class PayInstallmentViewGroup : ConstraintLayout {
    // 正常展示分期列表的btn区域
    var bottomRoot: View? = null
    // 分期列表本身
    var installmentViews: PayStageRecyclerView? = null
    // 正常展示的分期列表
    var installmentViewRoot: View? = null
    // 分期列表上方的显示页面
    var totalAmountTopViewRoot: View? = null
    // 分期列表上方的显示，区别于totalAmountDesc
    var totalAmountTopDesc: TextView? = null
    // 分期列表上方的规则icon
    var totalAmountTopRuleIcon: View? = null

    // 分期title区域
    var totalAmountBottomRoot: View? = null
    var totalAmountTitle: TextView? = null
    var totalAmountDesc: TextView? = null
    var totalAmountDesc2: TextView? = null
    var totalAmountTipIcon: SVGImageView? = null
    var fundDescInfo: TextView? = null // 消金的分期列表下方，资方声明的标准文案
    //优惠券气泡根布局
    var couponBottomRoot: View? = null
    var couponTitle: TextView? = null
    var couponDetail: TextView? = null
    //报错页面
    var loadingErrorView: CtripEmptyStateView? = null
    //首次进这个页面的，loading，空页面区域
    var firstLoadingView: View? = null
    //首次进这个页面的，loading，空页面区域 注意区分，可能出现一个页面中同时多个空页面，loading 的情况
    var firstLoadingSubView: View? = null


    // 向接入方提供的listener
    var listener: PayInstallmentListener? = null
    var upAmountTipRoot : View? = null
    var upAmountTip : TextView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // These defaults apply when a parent adds this view without its own params, since addView
        // keeps a child's existing layoutParams.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The layout's children are attached directly under this ConstraintLayout, and initView's
        // lookups depend on that, so it must run first.
        inflate(context, R.layout.pay_installment_view_group, this)
        initView()
    }

    private fun initView() {
        // The Long literal converts to the Int -1, which is opaque white in ARGB.
        setBackgroundColor(0xFFFFFFFF.toInt())
        totalAmountBottomRoot = findViewById(R.id.pay_ll_take_spend_title_container)
        installmentViews = findViewById(R.id.gv_take_spend_stage)
        installmentViewRoot = findViewById(R.id.pay_installment_info)
        loadingErrorView = findViewById(R.id.pay_stage_error)
        firstLoadingView = findViewById(R.id.pay_installment_view_loading)
        totalAmountTitle = findViewById(R.id.pay_take_spend_repayment_title)
        totalAmountDesc = findViewById(R.id.pay_take_spend_repayment_detail)
        totalAmountDesc2 = findViewById(R.id.pay_take_spend_repayment_detail2)
        totalAmountTipIcon = findViewById(R.id.pay_take_spend_rule_icon)
        fundDescInfo = findViewById(R.id.pay_funddescinfo)
        bottomRoot = findViewById(R.id.pay_takespend_bottom_container)
        couponBottomRoot = findViewById(R.id.rl_pay_take_spend_free_coupon_module)
        couponTitle = findViewById(R.id.tv_pay_take_spend_free_interest_title)
        couponDetail = findViewById(R.id.tv_pay_take_spend_free_interest_statement)
        upAmountTipRoot = findViewById(R.id.pay_stage_up_amount)
        upAmountTip = findViewById(R.id.pay_takespend_rasie)
        firstLoadingSubView = findViewById(R.id.pay_installment_loading_bottom)
        // This runs once, before any showStage call can hand data to the list.
        installmentViews?.initLayoutManager()
        installmentViews?.isFocusable = false

        // Listeners are wired only after the lookups; earlier, every `?.` call would silently do
        // nothing.
        initListener()
    }

    private fun initListener() {
        loadingErrorView?.setRetryButtonText(PayResourcesUtil.getString(R.string.pay_try_again)) {
            listener?.onRefresh()
        }
        // 选择分期回调
        installmentViews?.setOnStageSelectedListener(object : OnStageSelectedListener{
            override fun onStageSelected(position: Int, stageInfoWarpModel: StageInfoWarpModel?) {
                listener?.selectItem(position, stageInfoWarpModel)
            }
        })
        // 点击优惠券区域
        couponBottomRoot?.setOnClickListener {
            listener?.clickCoupon()
        }
    }

    /**
     * Hides the loading and error views and shows the list root. It leaves bottomRoot and the top
     * section as they are, so a host coming from showFirstLoading or showError must call the
     * needShow… setters again to bring them back.
     */
    fun showStage(stageInfoList: List<StageInfoWarpModel>?) {
        loadingErrorView?.visibility = View.GONE
        firstLoadingView?.visibility = View.GONE
        installmentViewRoot?.let {
            it.visibility = View.VISIBLE
            // Asks for a new layout pass because the root was just made visible and its content is
            // about to change.
            it.requestLayout()
        }
        installmentViews?.setData(stageInfoList)
    }

    /**
     * The first-load state hides the error, the list, the bottom area and the top section.
     * needShowSub controls the extra loading part independently.
     */
    fun showFirstLoading() {
        firstLoadingView?.visibility = View.VISIBLE
        loadingErrorView?.visibility = View.GONE
        installmentViewRoot?.visibility = View.GONE
        bottomRoot?.visibility = View.GONE
        totalAmountTopViewRoot?.visibility = View.GONE
    }

    /**
     * This mirrors showFirstLoading, swapping which of the loading and error views is visible.
     */
    fun showError() {
        loadingErrorView?.visibility = View.VISIBLE
        firstLoadingView?.visibility = View.GONE
        installmentViewRoot?.visibility = View.GONE
        bottomRoot?.visibility = View.GONE
        totalAmountTopViewRoot?.visibility = View.GONE
    }

    fun needShowSub(needShow: Boolean) {
        firstLoadingSubView?.visibility = if (needShow) View.VISIBLE else View.GONE
    }

    /**
     * ViewStub removes itself from the hierarchy when inflated. A repeat call therefore finds no
     * ViewStub under this id and does nothing, keeping the earlier references and the rule-icon
     * listener.
     */
    private fun initPayInstallmentTopInfo() {
        (findViewById<View>(R.id.pay_installment_amount_info) as? ViewStub)?.inflate()?.let { view ->
            totalAmountTopViewRoot = view as? ViewGroup
            totalAmountTopDesc = totalAmountTopViewRoot?.findViewById(R.id.pay_installment_amount_description)
            totalAmountTopRuleIcon = totalAmountTopViewRoot?.findViewById(R.id.pay_installment_amount_rule)
            totalAmountTopRuleIcon?.setOnClickListener {
                listener?.clickRule()
            }
        }
    }

    /**
     * 如果分期列表上方需要展示的内容存在，那么展示分期上方的内容
     *
     * @param needShow: 是否需要展示分期列表上方的内容
     * @param info: 分期列表上方的内容
     */
    fun needShowTopAmountInfoView(needShow: Boolean, info: CharSequence?) {
        // Blank text counts as nothing to show. For example, needShow true with info "  " gives
        // false, so the section is hidden.
        val needShowValue = needShow && !info.isNullOrBlank()
        if (needShowValue) {
            // The stub is inflated only when there is something to show. If needShow is false
            // before any inflation, totalAmountTopViewRoot is still null and the next line changes
            // nothing.
            initPayInstallmentTopInfo()
            totalAmountTopDesc?.text = info
        }
        totalAmountTopViewRoot?.visibility = if (needShowValue) View.VISIBLE else View.GONE
    }

    fun setTipIconClickListener(click: () -> Unit) {
        totalAmountTipIcon?.setOnClickListener { click.invoke() }
    }

    /**
     * 显示分期title
     *
     * @param needShow 是否需要展示分期title
     * @param tipIconShow 分期title是否需要展示tipicon
     * @param leftInfo 分期title左上角内容
     * @param rightInfo1 分期title右上角内容1
     * @param rightInfo2 分期title右上角内容2
     */
    fun needShowTotalAmountView(needShow: Boolean, tipIconShow: Boolean, leftInfo: CharSequence?, rightInfo1: CharSequence?, rightInfo2: CharSequence?) {
        // Only leftInfo and rightInfo1 decide visibility. For example, needShow true, leftInfo
        // null and rightInfo1 "12.00" shows the title; a call with only rightInfo2 set hides it.
        val needShowValue = (needShow && (!leftInfo.isNullOrBlank() || !rightInfo1.isNullOrBlank()))
        if (needShowValue) {
            // This method only switches bottomRoot on; only showFirstLoading and showError hide
            // it.
            bottomRoot?.visibility = View.VISIBLE
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the title layout does not shift.
        totalAmountTipIcon?.visibility = if (tipIconShow) View.VISIBLE else View.INVISIBLE
        totalAmountBottomRoot?.visibility = if (needShowValue) View.VISIBLE else View.GONE

        // Texts are written even when the section is hidden, so they are ready if a later call
        // shows it.
        totalAmountTitle?.text = leftInfo
        totalAmountDesc?.text = rightInfo1
        totalAmountDesc2?.visibility = if (rightInfo2.isNullOrBlank()) View.GONE else View.VISIBLE
        totalAmountDesc2?.text = rightInfo2
    }

    fun needShowCouponInfoView(needShow: Boolean, leftInfo: CharSequence?, rightInfo: CharSequence?) {
        // Either text being non-blank is enough. For example, leftInfo "" with rightInfo "x" still
        // shows the coupon area.
        val needShowValue = (needShow && (!leftInfo.isNullOrBlank() || !rightInfo.isNullOrBlank()))
        if (needShowValue) {
            // Like the title section, this can turn bottomRoot on but never off.
            bottomRoot?.visibility = View.VISIBLE
        }
        couponBottomRoot?.visibility = if (needShowValue) View.VISIBLE else View.GONE
        couponTitle?.text = leftInfo
        couponDetail?.text = rightInfo
    }

    fun needUpAmount(needShow: Boolean, info: CharSequence?) {
        val needShowValue = (needShow && !info.isNullOrBlank())
        upAmountTipRoot?.visibility = if (needShowValue) View.VISIBLE else View.GONE
        // The text is set even when hidden, so a blank info leaves the label holding that blank
        // value.
        upAmountTip?.text = info
    }

    fun setFundDescInfo(fundDesc: CharSequence?) {
        // A null or blank fund statement hides the line instead of leaving an empty row.
        val needShow = !fundDesc.isNullOrBlank()
        fundDescInfo?.visibility = if (needShow) View.VISIBLE else View.GONE
        fundDescInfo?.text = fundDesc
    }

    fun setLogTraceViewModel(logModel: LogTraceViewModel?) {
        installmentViews?.setLogTraceViewModel(logModel)
    }

    fun setTripPayLayoutMargin() {
        val stageView: View? = installmentViews as? View
        val layoutParams = stageView?.layoutParams
        // 清除分期列表左右外边距
        (layoutParams as? LinearLayout.LayoutParams)?.let {
            it.marginStart = 0
            it.marginEnd = 0
            // The params are assigned back so the view is laid out again with the new margins.
            stageView.layoutParams = it
        }
    }

    /**
     * The host implements these callbacks. The panel calls them from the retry button, the stage
     * list, the coupon area and the top rule icon.
     */
    interface PayInstallmentListener {
        /**
         * 点击分期列表上方的规则icon
         */
        fun clickRule()

        fun clickCoupon()

        fun onRefresh()

        /**
         * 选择分期
         */
        fun selectItem(position: Int, stageInfoWarpModel: StageInfoWarpModel?)
    }
}
