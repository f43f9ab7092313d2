/*
 * Shows a RecyclerView of payment-way providers taken from PayTypeListData and tracks which pay
 * type the user picked. The inner adapter makes plain rows for most providers and an "add more"
 * row for FastPayExtensionProviderImpl. What each row does on click depends on pageTag. A click
 * changes mSelectPayType (and selectPosition on the main quick-pay page), tells the select
 * listener, then calls refreshView so every row is bound again. The add-more row instead rebuilds
 * the list data into the cache bean and swaps that data in.
 */
package ctrip.android.pay.fastpay.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.listener.FastPayTypeSelectListener
import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayExtensionProviderImpl
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.utils.FastPayLogUtil
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.fastpay.utils.ViewHolderUtil
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil

class FastPayTypeViewHolder(val mCacheBean: FastPayCacheBean?,
                            val mContext: FragmentManager?,
                            val mRootView: RecyclerView,
                            var mPayTypeListData: PayTypeListData,
                            val fastPayTypeSelectListener: FastPayTypeSelectListener?) {

    private var mDiscountClick: DiscountClick? = null
    private val NORMAL_ITEM = 1
    /**
     * A view type distinct from NORMAL_ITEM; getItemViewType returns it and onCreateViewHolder
     * checks it to build the add-more row.
     */
    private var ADD_MORE_ITEM = 0
    private val mPayTypeAdapter = FastPayWayAdapter()
    /**
     * -1 means nothing is selected yet. It changes on a row click, or on every bind when the page
     * is "pay_quickpay".
     */
    private var mSelectPayType = -1
    /**
     * Only the "pay_main_quickpay" click handler sets this. bindView compares it with each row's
     * position to decide which row is drawn as selected.
     */
    private var selectPosition = -1

    init {
        initView()
    }

    fun getSelectPayType(): Int {
        return mSelectPayType
    }

    /**
     * On pages other than "pay_quickpay" this returns the first provider whose selectPayType
     * equals mSelectPayType, or null if none matches, e.g. while it is still -1. On "pay_quickpay"
     * it returns the first provider, or null for an empty list.
     */
    fun getSelectedProvider(): FastPayWayProvider? {
        if (mPayTypeListData.pageTag != "pay_quickpay") {
            mPayTypeListData.providers.forEach {
                if (it.selectPayType() == mSelectPayType) {
                    return it
                }
            }
        } else {
            mPayTypeListData.providers.apply {
                if (this.isEmpty()) return null
                return this[0]
            }
        }
        return null
    }

    /**
     * Runs from init, so the adapter is attached before any data refresh. Nested scrolling is off
     * so the list moves with its scrolling parent instead of scrolling by itself.
     */
    fun initView() {
        mRootView.overScrollMode = View.OVER_SCROLL_NEVER
        mRootView.isNestedScrollingEnabled = false
        mRootView.layoutManager = LinearLayoutManager(mRootView.context)
        mRootView.adapter = mPayTypeAdapter
        mRootView.setHasFixedSize(true)
    }

    fun setUseDiscountClick(click: DiscountClick) {
        mDiscountClick = click
    }

    inner class FastPayWayAdapter : RecyclerView.Adapter<FastPayWayAdapter.VH> () {

        override fun getItemCount(): Int {
            return mPayTypeListData.providers.size
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // Every row but the last gets a divider. With 3 items, positions 0 and 1 get one and
            // position 2 does not; a single item gets none.
            holder.bindView(mPayTypeListData.providers[position], itemCount != 1 && position != itemCount - 1, position)
        }

        override fun getItemViewType(position: Int): Int {
            return if (mPayTypeListData.providers[position] is FastPayExtensionProviderImpl) ADD_MORE_ITEM else NORMAL_ITEM
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return if (viewType == ADD_MORE_ITEM) VH(createAddMoreItem()) else VH(FastPayTypeItem(mRootView.context))
        }

        inner class VH(private val mPayTypeItem: View) : RecyclerView.ViewHolder(mPayTypeItem) {
            fun bindView(provider: FastPayWayProvider, isAddDivider: Boolean, position:Int) {
                // Only createAddMoreItem makes views that are not FastPayTypeItem. Clicking that
                // row rebuilds the list data for the current pageTag, with the flag true, into the
                // cache bean. It then rebinds with the cache bean's new payTypeListData. The early
                // return skips all provider binding for this row.
                if(mPayTypeItem !is FastPayTypeItem){
                    mPayTypeItem.setOnClickListener(View.OnClickListener {
                        if (mCacheBean != null) {
                            ViewHolderUtil.buildPayTypeListData(mCacheBean, mPayTypeListData.pageTag , true)
                        }
                        mCacheBean?.payTypeListData?.let {
                            refreshView(it)
                        }
                    })
                    return
                }
                // The provider gets the page tag before provideData, so the item is filled in for
                // the right page.
                provider.setPageTag(mPayTypeListData.pageTag)
                (mPayTypeItem as FastPayTypeItem).provideData(provider,
                        mPayTypeListData.pageTag,
                        selectPosition == position,
                        View.OnClickListener {
                            // The rule page opens only when the provider has a discount. Its inner
                            // click passes the pay type and discount to the DiscountClick given
                            // through setUseDiscountClick, if one was set.
                            provider.provideDiscount()?.let {
                                FastPayUtils.goRuleDescriptionPage(mContext,
                                        provider.provideDiscount(),
                                        mPayTypeListData.logModel,
                                        (mPayTypeItem as FastPayTypeItem).getLoadingProgressListener(),
                                        View.OnClickListener {
                                            mDiscountClick?.clickDiscount(provider.selectPayType(), provider.provideDiscount())
                                        })
                            }
                        }, View.OnClickListener {
                            FastPayUtils.go2FastPayCardDiscountFragment(mContext, mCacheBean)
                            FastPayLogUtil.setMoreDiscountLog(mCacheBean?.orderInfoModel?.payOrderCommModel)
                        }, mCacheBean?.orderInfoModel?.payOrderCommModel)
                // Only selectable items on "pay_main_quickpay" get this handler. It stores the
                // provider's discount in the cache bean and records both pay type and position. It
                // then tells the listener whether password checking can be skipped for that type.
                // refreshView rebinds all rows, so the selected highlight moves to this position.
                if (mPayTypeItem.mIsSelectedable && "pay_main_quickpay" == mPayTypeListData.pageTag) {
                    mPayTypeItem.setOnClickListener(View.OnClickListener {
                        // 快速支付
                        mCacheBean?.apply {
                            displayDiscountModel = provider.provideDiscount()
                        }
                        mSelectPayType = provider.selectPayType()
                        selectPosition = position
                        fastPayTypeSelectListener?.onFastPaySelect(mSelectPayType, FastPayUtils.isPayTypeNotNeedVerifyPassword(mSelectPayType), provider)
                        refreshView()
                        val discountModel = provider.provideDiscount()
                        if(discountModel != null){
                            FastPayLogUtil.setHomePageListClickLog(discountModel, mCacheBean?.orderInfoModel?.payOrderCommModel)
                        }
                    })
                }
                // On "pay_quickpay" with more than one pay way, a click sets hiddenRedDot. Later
                // binds then hide the red dot. selectPosition is not changed here.
                if (mPayTypeListData.isMoreThanOnePayWay && "pay_quickpay" == mPayTypeListData.pageTag) {
                    mPayTypeItem.setOnClickListener(View.OnClickListener {
                        // 快速支付
                        mCacheBean?.apply {
                            hiddenRedDot = true
                        }
                        mSelectPayType = provider.selectPayType()
                        fastPayTypeSelectListener?.onFastPaySelect(mSelectPayType, FastPayUtils.isPayTypeNotNeedVerifyPassword(mSelectPayType), provider)
                        refreshView()
                        val discountModel = provider.provideDiscount()
                        if(discountModel != null){
                            FastPayLogUtil.setHomePageClickLog(discountModel, mCacheBean?.orderInfoModel?.payOrderCommModel)
                        }
                    })
                }

                // Every bind on this page overwrites mSelectPayType, so it ends up holding the
                // type of the row bound last.
                if ("pay_quickpay" == mPayTypeListData.pageTag) {
                    /** 获取最后支付选中项. */
                    mSelectPayType = provider.selectPayType()
                }

                if (isAddDivider) {
                    mPayTypeItem.addDivider()
                }

                // The red dot shows only on "pay_quickpay" with more than one pay way,
                // isShowRedDot true and hiddenRedDot not true; the show is logged each time. The
                // second visibility argument is GONE only on "pay_quickpay" with a single pay way,
                // and VISIBLE in every other case.
                if("pay_quickpay" == mPayTypeListData.pageTag){
                    if(mPayTypeListData.isMoreThanOnePayWay){
                        if(mPayTypeListData.isShowRedDot && mCacheBean?.hiddenRedDot != true){
                            FastPayLogUtil.setRedDotShowLog(mCacheBean?.orderInfoModel?.payOrderCommModel)
                            mPayTypeItem.isShowRedDotAndChangeVisibility(View.VISIBLE, View.VISIBLE)
                        }else{
                            mPayTypeItem.isShowRedDotAndChangeVisibility(View.GONE, View.VISIBLE)
                        }
                    }else{
                        mPayTypeItem.isShowRedDotAndChangeVisibility(View.GONE, View.GONE)
                    }
                }else{
                    mPayTypeItem.isShowRedDotAndChangeVisibility(View.GONE, View.VISIBLE)
                }
            }
        }
    }


    /**
     * The text is inflated with no parent, so it sets its own layout params: 50dp high and full
     * width. The head line is made visible, 1px high, with 16dp side margins. The title fills the
     * string's format argument with the cache bean's cardHideSize.
     */
    private fun createAddMoreItem(): View {
        val moreView: View = LayoutInflater.from(mRootView.context).inflate(R.layout.pay_fast_more_item_layout, null)
        val mTitleText = moreView.findViewById<TextView>(R.id.pay_fast_bottom_left_text)
        val text = PayResourcesUtil.getString(R.string.pay_fast_order_bank)
        mTitleText.text = String.format(text, mCacheBean?.cardHideSize)
        mTitleText.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_9E9E9E))
        PayViewUtil.setLeftMargin(mTitleText, PayResourcesUtil.getDimension(R.dimen.DP_30).toInt())
        val view = moreView.findViewById<View>(R.id.pay_fast_more_line_head)
        view?.apply {
            this.visibility = View.VISIBLE
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
            this.layoutParams = params
            PayViewUtil.setLeftMargin(this, ViewUtil.dp2px(16f))
            PayViewUtil.setRightMargin(this, ViewUtil.dp2px(16f))
        }
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(50f))
        moreView.layoutParams = params
        return moreView
    }

    /**
     * Receives the pay type and discount when the user confirms a discount on the rule page.
     */
    interface DiscountClick {
        fun clickDiscount(payType: Int, discountModel: PDiscountInformationModel?);
    }

    /**
     * Rebinds every row with the current data, which picks up changes to the selection fields.
     */
    fun refreshView(){
        mPayTypeAdapter.notifyDataSetChanged()
    }
    /**
     * Swaps in new list data, such as the cache bean's rebuilt list, then rebinds every row.
     */
    fun refreshView(payTypeListData: PayTypeListData){
        mPayTypeListData = payTypeListData
        mPayTypeAdapter.notifyDataSetChanged()
    }

    /**
     * The providers in display order, plus the page tag that picks click and red-dot behaviour.
     * isShowRedDot and isMoreThanOnePayWay together control the red dot and the second visibility
     * argument on "pay_quickpay".
     */
    data class PayTypeListData(
    val providers: ArrayList<FastPayWayProvider>,
    val logModel: LogTraceViewModel,
    val pageTag: String,
    var isShowRedDot: Boolean,
    val isMoreThanOnePayWay: Boolean)
}
