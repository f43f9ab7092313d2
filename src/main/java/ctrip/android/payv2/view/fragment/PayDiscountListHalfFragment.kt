/*
 * Shows a half-screen list of discount items with a title bar, a bottom button and a rule link on
 * each item. In initView, PayDiscountHalfPresenter is given mDiscounts and discountInfor, and
 * mDiscounts then goes to the recycler view, so click positions index into it. Item, rule, button
 * and close clicks write trace logs, with action names taken from logMap and extra data taken from
 * the order in cacheBean. The bottom button removes this fragment and then reports the selected
 * item to the listener from setButtonClickListener. A rule click opens either a coupon H5 half
 * page or a description rule page.
 */
package ctrip.android.payv2.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.payv2.R
import ctrip.android.payv2.presenter.PayDescriptionRulePresenter
import ctrip.android.payv2.presenter.PayDiscountHalfPresenter
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.PayDiscountRecyclerView
import ctrip.android.payv2.view.PayTypeFragmentUtil
import ctrip.android.payv2.view.iview.IDiscountView
import ctrip.android.payv2.view.utils.removeHalfScreenAllFragment
import ctrip.android.payv2.view.viewmodel.PayDiscountItemModel
import ctrip.common.view.CtripServiceFragment

/**
 * Implements IDiscountView so that the presenter built in onCreateView can use this fragment as
 * its view.
 */
class PayDiscountListHalfFragment : PaymentBaseFragment(), IDiscountView {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: PayDiscountHalfPresenter
    /**
     * Assigned in initContentView from the inflated layout.
     */
    private lateinit var mDiscountListView: PayDiscountRecyclerView

    var title: String = "优惠详情"//标题
    var buttonDesc: String = ""//按钮文案
    var rootView: View? = null
    private var mButtonClickListener: OnDiscountButtonClickListener? = null
    private var discountInfor: ArrayList<PayDiscountItemModel>? = null
    private var cacheBean: PaymentCacheBean? = null
    /**
     * Starts as an empty list. Its items are what the click callbacks and clickButton look up by
     * position.
     */
    private var mDiscounts: List<PayDiscountItemModel>? = ArrayList()
    /**
     * Keys read are "infoLog", "buttonLog" and "cancelLog"; when a key is missing, that click is
     * not logged.
     */
    private var logMap: HashMap<String, String> = hashMapOf()


    companion object {
        // Fields are set directly instead of through arguments. logMap starts empty, so instances
        // made any other way skip the click logs.
        fun newInstance(discountInfor: ArrayList<PayDiscountItemModel>?, cacheBean: PaymentCacheBean?,
                        title: String, buttonDesc: String, logMap: HashMap<String, String> = hashMapOf()): PayDiscountListHalfFragment {
            return PayDiscountListHalfFragment().apply {
                this@apply.discountInfor = discountInfor
                this@apply.cacheBean = cacheBean
                this@apply.title = title
                this@apply.buttonDesc = buttonDesc
                this@apply.logMap = logMap
            }
        }
    }

    override fun initContentView(): View {
        // Inflated with no parent. The cast throws if the layout root is not a
        // PayMaxHeightLinearLayout.
        val contentView = LayoutInflater.from(context).inflate(R.layout.payv2_discount_list_layout_v2, null) as PayMaxHeightLinearLayout
        mDiscountListView = Views.findViewById<PayDiscountRecyclerView>(contentView, R.id.payv2_rv_pay_discount_list_view)
        return contentView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept so that a rule click can pass this view's measured height to the rule page.
        rootView = super.onCreateView(inflater, container, savedInstanceState)
        presenter = PayDiscountHalfPresenter(this)
        return rootView
    }

    override fun initView() {
        initTitleView()
        initBottomView()
        // Runs before setDiscounts, so the list view gets mDiscounts after the presenter has been
        // given the input.
        presenter.updateDiscountInfo(mDiscounts, discountInfor)
        mDiscountListView.setDiscounts(mDiscounts)
        initClickListener()
    }

    private fun initClickListener() {
        mDiscountListView.setOnItemClickListener(object : PayDiscountRecyclerView.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView, view: View, position: Int) {

                // Throws if position is outside mDiscounts; itemModel is null only when mDiscounts
                // is null.
                val itemModel = mDiscounts?.get(position)
                logMethod("c_pay_promotionlist_promotion", itemModel?.pDiscountInformationModel?.promotionId)

            }
        })

        mDiscountListView.setRuleClickListener(object : PayDiscountRecyclerView.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView, view: View, position: Int) {

                val itemModel = mDiscounts?.get(position)
                logMap["infoLog"]?.let { logAction ->
                    logMethod(logAction, itemModel?.pDiscountInformationModel?.promotionId)
                }

                // measuredHeight is 0 if the root has not been measured yet.
                rootView?.let {
                    goToDescriptionFragment(this@PayDiscountListHalfFragment, itemModel, it.measuredHeight)
                }
            }

        })
    }

    private fun initBottomView() {
        getMRootView()?.let {
            it.getBottomView()?.let { bottomView ->
                bottomView.setTextView(buttonDesc)
                // Sets a 20dp bottom margin, converted to pixels.
                PayViewUtil.setBottomMargin(bottomView as View, ViewUtil.dp2px(20f))
                bottomView.setOnClickListener {
                    logMap["buttonLog"]?.let { logAction ->
                        logMethod(logAction, null)
                    }
                    // The fragment is removed first, and then the listener is told which item is
                    // selected.
                    PayHalfFragmentUtil.removeFragment(fragmentManager, this)
                    clickButton()
                }
            }
        }
    }

    private fun initTitleView() {
        getMRootView()?.let {
            it.getTitleView()?.let { titleView ->
                titleView.setTitle(title)
                titleView.setLineVisibility(View.GONE)
                titleView.setCloseSvgClickListener {
                    // The close handler runs before the cancel log is written.
                    clickCloseIcon()
                    logMap["cancelLog"]?.let { logAction ->
                        logMethod(logAction, null)
                    }
                }
            }
        }
    }

    fun logMethod(logAction: String?, promotionid: String?) {
        // only a HashMap trace map is passed on to the log
        val hashMapLog = PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel) as? HashMap<String, Any>
        // promotionid is added only when it is non-empty. If the trace data is not a HashMap,
        // hashMapLog is null and the action is logged without it.
        if (!TextUtils.isEmpty(promotionid)) {
            hashMapLog?.set("promotionid", promotionid ?: "")
        }
        PayLogUtil.logTrace(logAction, hashMapLog)
    }

    fun goToDescriptionFragment(fragment: CtripServiceFragment?, itemModel: PayDiscountItemModel?, height: Int) {
        // 跳转混合页时不跳规则页
        if (PayTypeFragmentUtil.go2CouponBackH5HalfFragment(fragment?.fragmentManager, itemModel?.pDiscountInformationModel,
                        PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))) {
            return
        }

        // Throws NullPointerException if cacheBean is null. orderId falls back to 0 when the order
        // model or its id is missing.
        val presenter = PayDescriptionRulePresenter(
                cacheBean!!.agreementContents, cacheBean!!.busType, cacheBean?.orderInfoModel?.payOrderCommModel?.orderId
                ?: 0,
                cacheBean!!.orderInfoModel.payOrderCommModel.requestId, cacheBean!!.orderInfoModel.payOrderCommModel.payToken)

        // promotionId is read with !!, so a null item or discount model throws here.
        presenter.go2DescriptionRuleFragment(fragment?.activity,
                4, itemModel?.pDiscountInformationModel!!.promotionId,
                true,
                null,
                true,
                View.OnClickListener {
                    // The listener gets null for an unavailable item and the item itself
                    // otherwise. Then every half-screen fragment below is removed.
                    if (!itemModel!!.available) {
                        mButtonClickListener?.onClick(this@PayDiscountListHalfFragment, this.view, null)

                    } else {
                        mButtonClickListener?.onClick(this@PayDiscountListHalfFragment, this.view, itemModel)
                    }
                    // 关闭下面的所有fragment
                    removeHalfScreenAllFragment(fragmentManager)
                },
                itemModel?.available as Boolean, itemModel?.available as Boolean,
                height,
                getString(R.string.pay_copons_rule_title) as CharSequence,
                cacheBean!!.getStringFromTextList("31000101-Pay-Notice"),
                itemModel?.pDiscountInformationModel!!.notice,
                0)
    }

    fun clickButton() {
        // -1 means no item is selected. For example, index 2 passes mDiscounts[2], and -1 passes
        // null.
        val index = mDiscountListView.selectItemPosition
        if (index == -1) {
            mButtonClickListener?.onClick(this, this.view, null)
        } else {
            mButtonClickListener?.onClick(this, this.view, mDiscounts?.get(index))
        }
    }

    override fun initParams() {
        // Turns on the bottom area and gives it the layout params built below.
        setMIsHaveBottom(true)
        setMBottomLayoutParams(bottomLayoutParams)
    }

    override fun getContentHeight(): Int {
        // Height is derived from the activity's maximum half-screen content height.
        return PayUIUtils.calculateHalfScreenViewHeight(PayUIUtils.getHalfScreenContentViewMaxHeight(activity))
    }

    /**
     * Builds new params on every read: full width, 48dp tall, aligned to the parent bottom, with a
     * 20dp top margin and 15dp bottom, left and right margins.
     */
    private val bottomLayoutParams: RelativeLayout.LayoutParams
        get() {
            val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_48)
            )
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.pay_custom_content_view_id)
            params.topMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20)
            params.bottomMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
            params.leftMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
            params.rightMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
            return params
        }

    /**
     * Passing null removes the listener, so later button and rule-page clicks report nothing.
     */
    fun setButtonClickListener(l: OnDiscountButtonClickListener?) {
        mButtonClickListener = l
    }

    override fun discountList(discountList: ArrayList<PayDiscountItemModel>) {
        TODO("Not yet implemented")
    }

    /**
     * itemModel is null when no item is selected or the chosen item is unavailable.
     */
    interface OnDiscountButtonClickListener {
        fun onClick(fragment: CtripServiceFragment, view: View?, itemModel: PayDiscountItemModel?)

    }

    interface OnDiscountRuleClickListener {
        fun onClick(fragment: CtripServiceFragment, view: View?, itemModel: PayDiscountItemModel?, height: Int)
    }
}
