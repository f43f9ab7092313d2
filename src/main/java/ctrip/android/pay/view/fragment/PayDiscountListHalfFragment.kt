/*
 * Shows a half-screen sheet that lists discount items for one payment and reports which item the
 * user picked. A caller builds it with newInstance and registers an OnDiscountButtonClickListener.
 * In initView, the presenter fills mDiscounts from discountInfor and hands the list to the
 * recycler view, then the click handlers are wired. Item taps, the bottom button and the rule
 * page's confirm action all report a discount item or null through mButtonClickListener. When
 * isFrontCashier() is true, the sheet has a taller height cap, has no bottom button, and closes as
 * soon as an item is tapped.
 */
package ctrip.android.pay.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.presenter.PayDescriptionRulePresenter
import ctrip.android.pay.presenter.PayDiscountHalfPresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayDiscountRecyclerView
import ctrip.android.pay.view.PayTypeFragmentUtil
import ctrip.android.pay.view.iview.IDiscountView
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel
import ctrip.common.view.CtripServiceFragment

class PayDiscountListHalfFragment : PaymentBaseFragment(), IDiscountView {

    var rootView: View? = null

    companion object {
        /**
         * Fields are set on the new instance before it is attached, so they are already in place
         * when initView reads them. The default logMap is empty, so the cancel, button and info
         * logs stay off unless keys are supplied.
         */
        fun newInstance(
            discountInfor: ArrayList<PayDiscountItemModel>?,
            cacheBean: PaymentCacheBean?,
            title: String,
            buttonDesc: String,
            logMap: HashMap<String, String> = hashMapOf()
        ) =
            PayDiscountListHalfFragment().apply {
                this.discountInfor = discountInfor
                this.cacheBean = cacheBean
                this.title = title
                this.buttonDesc = buttonDesc
                this.logMap = logMap
            }
    }

    private var cacheBean: PaymentCacheBean? = null

    private lateinit var mDiscountListView: PayDiscountRecyclerView
    /**
     * Adds promotionid only when getTraceExt returns a HashMap and the id is non-empty. Any other
     * return type makes logTrace receive null, so that trace carries no extra fields.
     */
    fun logMethod(logAction: String, promotionid: String?) {
        val traceExt = PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel)
        val traceExtMap = if (traceExt is HashMap<*, *>) {
            traceExt as HashMap<String, Any>
        } else null
        if (!TextUtils.isEmpty(promotionid) && traceExtMap != null) {
            traceExtMap["promotionid"] = promotionid ?: ""
        }
        PayLogUtil.logTrace(logAction, traceExtMap)
    }

    /**
     * Starts empty and is filled by presenter.updateDiscountInfo in initView. The same list object
     * is passed to setDiscounts, so recycler positions index straight into it.
     */
    private var mDiscounts: MutableList<PayDiscountItemModel> = ArrayList()
    private var discountInfor: ArrayList<PayDiscountItemModel>? = null
    /**
     * Takes effect only when the fragment is built without newInstance, because newInstance always
     * overwrites the title.
     */
    var title = "优惠详情"
    var buttonDesc: String = ""
    /**
     * First tries to open the coupon page through go2CouponBackH5HalfFragment and stops if that
     * returns true. Otherwise it builds a PayDescriptionRulePresenter from the order data in
     * cacheBean, using 0 when the order id is missing. It then opens the rule page at the given
     * height, which the rule-click handler takes from rootView's measured height.
     */
    fun goToDescriptionFragment(
        fragment: CtripServiceFragment?,
        itemModel: PayDiscountItemModel?,
        height: Int
    ) {
        val lastStackFragment = fragment?.fragmentManager
        val goD = PayTypeFragmentUtil.go2CouponBackH5HalfFragment(lastStackFragment,
            itemModel?.pDiscountInformationModel, PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        if (goD) return

        val descriptionRulePresenter = PayDescriptionRulePresenter(
            cacheBean!!.agreementContents,
            cacheBean!!.busType,
            cacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0L,
            cacheBean!!.orderInfoModel.payOrderCommModel.requestId,
            cacheBean!!.orderInfoModel.payOrderCommModel.payToken
        )
        // Both boolean arguments just before the height follow itemModel.available, so an
        // unavailable item gets the same flag value in both places.
        descriptionRulePresenter.go2DescriptionRuleFragment(fragment?.activity,
            4,
            itemModel?.pDiscountInformationModel!!.promotionId,
            true,
            null,
            true,
            object : View.OnClickListener {
                // Confirming on the rule page reports the item only if it is available and reports
                // null otherwise. It then removes every half-screen fragment from this fragment's
                // manager, closing the rule page and this list together.
                override fun onClick(v: View?) {
                    if (!itemModel.available) {
                        mButtonClickListener?.onClick(this@PayDiscountListHalfFragment, getView(), null)
                    } else {
                        mButtonClickListener?.onClick(this@PayDiscountListHalfFragment, getView(), itemModel)
                    }
                    removeHalfScreenAllFragment(fragmentManager)
                }
            }, itemModel.available, itemModel.available, height,
            getString(R.string.pay_copons_rule_title) as CharSequence,
            cacheBean!!.getStringFromTextList("31000101-Pay-Notice"),
            itemModel.pDiscountInformationModel!!.notice, 0)
    }

    /**
     * For the front cashier, the title bar is set to 45dp high with text size 16 before the shared
     * title, divider and close settings are applied.
     */
    private fun initTitleView() {
        getMRootView()?.titleView?.apply {
            cacheBean?.takeIf {
                it.isFrontCashier()
            }?.apply {
                setTitleViewHeight(PayResourcesUtil.getDimension(ctrip.android.pay.business.R.dimen.DP_45).toInt())
                setTitleSize(16f)
            }
            setTitle(title)
            setLineVisibility(View.GONE)
            setCloseSvgClickListener(View.OnClickListener {
                // The close action runs first. The cancelLog entry is logged only if logMap holds
                // that key.
                clickCloseIcon()
                logMap["cancelLog"]?.let { logAction->
                    logMethod(logAction, null)
                }
            })
        }
    }

    /**
     * Pressing the button logs buttonLog when present, removes this fragment, and only then calls
     * clickButton, so the listener is called after the removal has been requested.
     */
    private fun initBottomView() {
        getMRootView()?.getBottomView()?.apply {
            setTextView(buttonDesc)
            PayViewUtil.setBottomMargin(this, ViewUtil.dp2px(20f).toInt())
            setOnClickListener {
                logMap["buttonLog"]?.let { logAction->
                    logMethod(logAction, null)
                }
                PayHalfFragmentUtil.removeFragment(fragmentManager, this@PayDiscountListHalfFragment)
                clickButton()
            }
        }
    }

    /**
     * A selectItemPosition of -1 means nothing is selected and sends null. For example, a position
     * of 2 sends mDiscounts[2]. pageScene is set to 3 before the listener runs.
     */
    fun clickButton() {
        val index: Int = mDiscountListView.selectItemPosition
        cacheBean?.pageScene = 3
        if (index == -1) {
            mButtonClickListener?.onClick(this@PayDiscountListHalfFragment, getView(), null)
        } else {
            mButtonClickListener?.onClick(this@PayDiscountListHalfFragment, getView(), mDiscounts[index])
        }
    }

    override fun discountList(discountList: ArrayList<PayDiscountItemModel>) {
        TODO("Not yet implemented")
    }

    private lateinit var presenter: PayDiscountHalfPresenter
    override fun initParams() {
        // The bottom button is only requested outside the front cashier, which is why
        // front-cashier selection happens through item taps instead.
        setMIsHaveBottom(cacheBean?.isFrontCashier() != true)
        setMBottomLayoutParams(bottomLayoutParams)
    }

    /**
     * For the front cashier, the cap is 72% of screen height; a 2000px screen gives 1440px.
     */
    override fun getPayMaxHalfScreenViewHeight(): Int {
        return if(cacheBean?.isFrontCashier() == true){
            (0.72 * ViewUtil.getScreenHeight()).toInt();
        }else{
            super.getPayMaxHalfScreenViewHeight()
        }
    }

    /**
     * The front cashier keeps the base class's mContentHeight. Other callers get a height computed
     * from the activity's maximum half-screen content height.
     */
    override fun getContentHeight(): Int {
        return if (cacheBean?.isFrontCashier() == true) {
            mContentHeight
        } else {
            PayUIUtils.calculateHalfScreenViewHeight(
                PayUIUtils.getHalfScreenContentViewMaxHeight(activity)
            )
        }
    }

    /**
     * A new LayoutParams object is built on every read. It supplies the layout that initParams
     * hands to the base class for the bottom button.
     */
    private val bottomLayoutParams: RelativeLayout.LayoutParams
        get() {
            //高度为48dp,中间间隔20dp,底部间隔15dp,左右间隔均为15dp
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                PayResourcesUtil.getDimensionPixelOffset(ctrip.android.pay.R.dimen.DP_48)
            )
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.pay_custom_content_view_id)
            params.topMargin = PayResourcesUtil.getDimensionPixelOffset(ctrip.android.pay.R.dimen.DP_20)
            params.bottomMargin = PayResourcesUtil.getDimensionPixelOffset(ctrip.android.pay.R.dimen.DP_15)
            params.leftMargin = PayResourcesUtil.getDimensionPixelOffset(ctrip.android.pay.R.dimen.DP_15)
            params.rightMargin = PayResourcesUtil.getDimensionPixelOffset(ctrip.android.pay.R.dimen.DP_15)
            return params
        }

    /**
     * The layout is inflated with no parent. mDiscountListView must be assigned here because
     * initView and initClickListener use that lateinit field. For the front cashier, a 24dp bottom
     * margin is added to the list, but only when its params are LinearLayout params.
     */
    override fun initContentView(): View {
        val payMaxHeightLinearLayout = LayoutInflater.from(context)
            .inflate(ctrip.android.pay.R.layout.payv2_discount_list_layout_v2, null) as PayMaxHeightLinearLayout
        mDiscountListView = Views.findViewById(payMaxHeightLinearLayout,
            R.id.payv2_rv_pay_discount_list_view) as PayDiscountRecyclerView
        if (cacheBean?.isFrontCashier() == true) {
            (mDiscountListView.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
                params.bottomMargin = PayResourcesUtil.getDimension(R.dimen.DP_24).toInt()
                mDiscountListView.layoutParams = params
            }
        }
        return payMaxHeightLinearLayout
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView is kept because initView looks up the content container in it and the
        // rule-click handler reads its measured height.
        rootView = super.onCreateView(inflater, container, savedInstanceState)
        presenter = PayDiscountHalfPresenter(this)
        return rootView
    }

    /**
     * For the front cashier, the content container's bottom margin is cleared, while the list
     * keeps the 24dp margin set in initContentView.
     */
    override fun initView() {
        if (cacheBean?.isFrontCashier() == true) {
            rootView?.findViewById<ViewGroup>(R.id.pay_discount_list_content)?.let { content ->
                (content.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
                    params.bottomMargin = 0
                    content.layoutParams = params
                }
            }
        }
        initTitleView()
        initBottomView()
        // This must run before setDiscounts, which receives the filled mDiscounts. The click
        // handlers are attached after that, once positions map onto the list.
        presenter.updateDiscountInfo(mDiscounts, discountInfor)
        mDiscountListView.setDiscounts(mDiscounts, cacheBean?.isFrontCashier() ?: false)
        initClickListener()
    }

    interface OnDiscountRuleClickListener {
        fun onClick(fragment: CtripServiceFragment, view: View?, itemModel: PayDiscountItemModel?, height: Int)
    }

    /**
     * A null itemModel tells the listener that no usable discount was chosen, either because
     * nothing was selected or because the item is unavailable.
     */
    interface OnDiscountButtonClickListener {
        fun onClick(fragment: CtripServiceFragment?, view: View?, itemModel: PayDiscountItemModel?)
    }

    private var mButtonClickListener: OnDiscountButtonClickListener? = null
    /**
     * Only newInstance sets this. A fragment built with the bare constructor keeps an empty map
     * and skips these logs.
     */
    private var logMap: HashMap<String, String> = hashMapOf()
    fun setButtonClickListener(l: OnDiscountButtonClickListener?) {
        mButtonClickListener = l
    }

    private fun initClickListener() {
        // Every item tap logs its promotion id. Only in the front cashier does a tap also report
        // the item, or null if it is unavailable, and go back.
        mDiscountListView.setOnItemClickListener(object : PayDiscountRecyclerView.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView, view: View, position: Int) {
                val itemModel = mDiscounts[position]
                logMethod("c_pay_promotionlist_promotion", itemModel.pDiscountInformationModel?.promotionId)
                cacheBean?.takeIf {
                    it.isFrontCashier()
                }?.also {
                    if (!itemModel.available){
                        mButtonClickListener?.onClick(this@PayDiscountListHalfFragment, view, null)
                    }else{
                        mButtonClickListener?.onClick(this@PayDiscountListHalfFragment, view, itemModel)
                    }
                    goBack()
                }

            }
        })
        // Tapping a rule logs infoLog when present and opens the rule description. Nothing opens
        // while rootView is null.
        mDiscountListView.setRuleClickListener(object : PayDiscountRecyclerView.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView, view: View, position: Int) {
                val itemModel = mDiscounts[position]
                logMap["infoLog"]?.let { logAction->
                    logMethod(logAction, itemModel.pDiscountInformationModel?.promotionId)
                }
                rootView?.let {
                    goToDescriptionFragment(this@PayDiscountListHalfFragment, itemModel, it.measuredHeight)
                }
            }
        })
    }

}
