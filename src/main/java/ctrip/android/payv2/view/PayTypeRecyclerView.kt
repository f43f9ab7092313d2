/*
 * Renders payment options as a vertical list and picks one of four row views for each item from
 * its payType. Each row is bound with its logo, title, discount rules and checked state. setDatas
 * copies the caller's list, marks the first model flagged isSelected as selected, and refreshes
 * the inner Adapter. After that, clicks move selectItem and are reported to the
 * OnPayTypeRecyclerListener. Every bind reads the shared selectItem, isFirst, mCacheBean and
 * mPageEnum, so these must be set before rows are bound.
 */
package ctrip.android.payv2.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.utils.PayCardStageUtils
import ctrip.android.payv2.view.utils.PayPageEnum
import ctrip.android.payv2.view.utils.PayTypeIconEnum
import ctrip.android.payv2.view.viewholder.CouponTipBaseViewHolder
import ctrip.android.payv2.view.viewholder.CouponTipViewHolder2
import ctrip.android.payv2.view.viewholder.CouponTipViewHolder3
import ctrip.android.payv2.view.viewmodel.PayTypeItemLayout
import ctrip.android.payv2.view.viewmodel.PayTypeNewCardItemLayout
import ctrip.android.payv2.view.viewmodel.PayTypeRecommendItemLayout
import ctrip.foundation.FoundationContextHolder

class PayTypeRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): RecyclerView(context, attrs, defStyle){

    /**
     * View-type codes returned by getItemViewType. nullSelectItem (-1) means no row is selected,
     * since an adapter position is never negative.
     */
    private val CARD_ITEM = 1
    private val ADD_MORE_ITEM = 0
    private val nullSelectItem = -1
    private val RECOMMEND_ITEM = 2
    private val NEWCARD_ITEM = 3
    private val TAKE_SPEND_ITEM = 4
    /**
     * Index into mPayTypeList of the checked row. Every bind compares it with the row's position,
     * so it only stays meaningful while the list keeps its order.
     */
    private var selectItem = nullSelectItem
    /**
     * Private copy owned by this view. setDatas clears and refills it, so later edits to the
     * caller's list show only after setDatas runs again.
     */
    private var mPayTypeList: MutableList<PayTypeModel>? = null
    private var mPayTypeClickListener: OnPayTypeRecyclerListener? = null
    /**
     * Passed to PayTypeItemLayout.setDivider on each card bind.
     */
    private var itemType: Int = 0
    private var discountKeysStatusList: ArrayList<PayTypeModel>? = null
    private var mFragmentManager: FragmentManager? = null
    var mCacheBean: PaymentCacheBean? = null
    var mPageEnum: PayPageEnum = PayPageEnum.HOME
    /**
     * When true, the first bind of the selected card or new-card row sends a synthetic onItemClick
     * and then clears this flag. A user click also clears it.
     */
    var isFirst: Boolean = false

    init {
        // Nested scrolling is turned off, so scroll gestures go to an enclosing scrolling parent.
        layoutManager = PayLinearLayoutManager(context)
        mPayTypeList = ArrayList()
        isNestedScrollingEnabled = false
    }

    /**
     * Sets no refresh of its own, so the value only reaches rows bound after this call.
     */
    fun setDivider(itemType:Int = 0 ) {
        this.itemType = itemType
    }

    /**
     * A null list is ignored and keeps the previous rows and selection. An empty list clears the
     * rows and leaves selectItem at -1.
     */
    fun setDatas(discounts: MutableList<PayTypeModel>?, cacheBean:PaymentCacheBean? ,fragmentManager: FragmentManager? = null,pageEnum: PayPageEnum = PayPageEnum.HOME) {
        if (discounts == null) {
            return
        }
        selectItem = nullSelectItem
        mPageEnum = pageEnum
        mFragmentManager = fragmentManager
        mCacheBean = cacheBean
        mPayTypeList?.clear()
        mPayTypeList?.addAll(discounts)

        // 取第一个选中项
        for ((index, itemModel) in mPayTypeList!!.withIndex()) {
            if (itemModel.isSelected) {
                selectItem = index
                break
            }
        }
        // The adapter is created once and reused; later calls only notify it.
        if (adapter == null) {
            adapter = Adapter().apply {
                setHasStableIds(true)
            }
        }

        // Notifying the adapter while RecyclerView is computing layout throws
        // IllegalStateException, so in that case the refresh is posted to run after the current
        // pass.
        if (isComputingLayout) {
            post {
                adapter?.notifyDataSetChanged()
            }
        } else {
            adapter?.notifyDataSetChanged()
        }

    }

    fun setPayTypeClickListener(listener: OnPayTypeRecyclerListener?) {
        mPayTypeClickListener = listener
    }

    fun getSelectItemPosition(): Int {
        return selectItem
    }

    /**
     * Resets only this view's index and leaves the models' isSelected flags untouched, so the next
     * setDatas restores the selection from them.
     */
    fun clearSelectState() {
        selectItem = nullSelectItem
        if (isComputingLayout) {
            post {
                adapter?.notifyDataSetChanged()
            }
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Set this before rows bind, so the initial bind of the selected card or new-card row reports
     * it as if clicked.
     */
    fun defaultSelectFlag(first:Boolean) {
        isFirst = first
    }

    /**
     * Add-more rows bind no data; this only attaches a handler that forwards the row's model to
     * onItemClick.
     */
    private fun loadAddMoreView(
        itemView: View,
        holder: Adapter.ItemHolder,
        position: Int
    ) {
        itemView.setOnClickListener {
            mPayTypeClickListener?.onItemClick(
                this,
                holder.itemView,
                position,
                mPayTypeList?.get(position)
            )
        }
    }

    /**
     * Binds a new-card row, which is also the fallback view type. It sets the logo, title, card
     * number as white list, the new-card discounts and the checked state.
     */
    private fun loadNewCardView(
        view: View,
        holder: Adapter.ItemHolder,
        position: Int,
    ){
        val item = mPayTypeList?.get(position)
        val itemView = view
        var newCardLayout = itemView as PayTypeNewCardItemLayout
        item?.let {
            newCardLayout.apply {
                setLogo(it.payTypeLogo)
                setTitle(it.title)
                setWhiteList(it.cardNo)
                setDiscountInfo(it.newCardDiscountList)
                setChecked(selectItem == position)
                // Like the card path, isFirst is cleared here, so only the first bind of the selected
                // new-card item makes this call.
                if (selectItem == position && isFirst) {
                    // The discount is written to the cache before the listener runs, so the
                    // listener already sees it.
                    mCacheBean?.discountCacheModel?.currentDiscountModel = it.discountInformationModel
                    mPayTypeClickListener?.onItemClick(this@PayTypeRecyclerView, holder.itemView, position, item)
                    isFirst = false
                }
                // A chosen rule is stored on the model as its discount before onRuleCilck is
                // reported.
                setOnClickRuleListener(object : PayTypeNewCardItemLayout.OnPayTypeRuleListener {
                    override fun onRuleCilck(payDiscountItemModel: PayDiscountInfo) {
                        item.discountInformationModel = payDiscountItemModel
                        mPayTypeClickListener?.onRuleCilck(newCardLayout, item)
                    }
                })
            }

        }
        // On the HOME page the logo is hidden for every payType except 3. This also runs when the
        // item is null.
        if(item?.payType != 3 && mPageEnum == PayPageEnum.HOME) {
            newCardLayout.setPayTypeLogoInVisible()
        }
    }

    private fun loadRecommendView(
        view: View,
        holder: Adapter.ItemHolder,
        position: Int
    ) {
        // A non-blank subTitle replaces the discount area. Otherwise a fresh CouponTipViewHolder3
        // is built in the rule container on every bind.
        val item = mPayTypeList?.get(position)
        val itemView = view
        var recommendLayout = itemView as PayTypeRecommendItemLayout
        item?.let {
            recommendLayout.setTitle(it.title)
            recommendLayout.setRightIcon()
            if (!it.subTitle.isNullOrBlank()) {
                recommendLayout.getRuleViewContainer()?.visibility = View.GONE
                recommendLayout.setSubTitle(it.subTitle)
            } else {
                recommendLayout.getRuleViewContainer()?.visibility = View.VISIBLE
                recommendLayout.setSubTitleShow(false)
                val viewHolder = CouponTipViewHolder3(mFragmentManager, mCacheBean, recommendLayout.getRuleViewContainer(), it)
                viewHolder.refreshDiscountView()
                viewHolder.setOnDiscountSelectListener(object : CouponTipBaseViewHolder.OnDiscountSelectListener{
                    override fun onDiscountSelect(currentDiscountModel: PayDiscountInfo?) {
                        // A null selection still reports onDiscountUpdate, but does not change the
                        // model's last-selected discount.
                        if (currentDiscountModel != null) {
                            item.setLastSelectDiscount(currentDiscountModel)
                        }
                        mPayTypeClickListener?.onDiscountUpdate(recommendLayout, item)
                    }

                    override fun onRuleCilck() {
                        mPayTypeClickListener?.onRuleCilck(recommendLayout, item)
                    }
                })
            }
            recommendLayout.setSubTitleDownShow(false)
            // Tapping the subtitle reports a rule click whichever branch above ran.
            recommendLayout.getSubTitle().setOnClickListener {
                mPayTypeClickListener?.onRuleCilck(recommendLayout, item)
            }

        }
        if(item?.payType != 3 && mPageEnum == PayPageEnum.HOME) {
            recommendLayout.setPayTypeLogoInVisible()
        }
    }

    /**
     * Binds both CARD_ITEM and TAKE_SPEND_ITEM rows. Every optional part is either set or
     * explicitly hidden, because recycled views would otherwise keep the previous item's state.
     */
    private fun loadCardView(
        view: View,
        holder: Adapter.ItemHolder,
        position: Int
    ) {
        val item = mPayTypeList?.get(position)
        val itemView = view
        var itemLayout: PayTypeItemLayout = itemView as PayTypeItemLayout
        item?.let {
            itemLayout.setDivider(itemType)

            // Check icon: payType 6 gets an arrow. Other items get a tick on the select-pay-type
            // page and a round mark on other pages.
            if (item.payType == 6) {
                itemLayout.setCheckLogoType(PayTypeIconEnum.ARROW)
            } else if(mPageEnum == PayPageEnum.SELECT_PAY_TYPE){
                itemLayout.setCheckLogoType(PayTypeIconEnum.TICK)
            } else {
                itemLayout.setCheckLogoType(PayTypeIconEnum.ROUND)
            }
            // The logo falls back from payTypeLogo to bankCode. With neither, the logo view is
            // hidden.
            if (item.payTypeLogo != null) {
                itemLayout.setLogo(item.payTypeLogo)
            } else if (item.bankCode != null) {
                itemLayout.setLogo(item.bankCode)
            } else {
                itemLayout.payTypeLogoShow(false)
            }

            // Only the brandId "QuickPass" selects the alternative logo size.
            itemLayout.setLogoSize(item.payInfoModel?.brandId == "QuickPass")

            itemLayout.setTitle(it.title)
            if(it.titleDesc != null) {
                itemLayout.setSubTitle(it.titleDesc!!)
            } else {
                itemLayout.salesDescShow(false)
            }

            if(!it.cardNo.isNullOrEmpty()) {
                itemLayout.setCardNo(it.cardNo!!)
            } else {
                itemLayout.cardNoShow(false)
            }

            // HOME页面选中时展示外卡描述
            if(!it.foreignCardDesc.isNullOrBlank() && selectItem == position  && mPageEnum == PayPageEnum.HOME) {
                itemLayout.setForeignCard(it.foreignCardDesc!!)
            }else {
                itemLayout.foreigncardShow(false)
            }


            // Three cases. payType 1 or 4 uses the coupon holder in setRule. A selected payType 5
            // on HOME shows the bank rule when no installment option is chosen, otherwise
            // selectedCouponTip. Every other item shows its plain rule text, or hides the area
            // when that text is blank.
            if (item.payType == 1 || item.payType == 4) {
                setRule(item, itemLayout, position)
            }/**选中时展示分期优惠券 */ else if(mPageEnum == PayPageEnum.HOME && item.payType == 5 && selectItem == position) {
                val rule = if (mCacheBean?.stageInfoModel?.currentSelectInfo == null) {// 为空时下方显示银行规则
                    item.rule
                } else {// 不为空时下方显示优惠券
                    mCacheBean?.stageInfoModel?.selectedCouponTip
                }
                if(!rule.isNullOrBlank()) {
                    itemLayout.setRule(rule)
                    itemLayout.setRuleClickListener {
                        mPayTypeClickListener?.onRuleCilck(itemView, item)
                    }
                }else {
                    itemLayout.discountInfoShow(false)
                }

            } else {
                if(!item.rule.isNullOrBlank()) {
                    itemLayout.setRule(item.rule)
                    itemLayout.setRuleClickListener {
                        mPayTypeClickListener?.onRuleCilck(itemView, item)
                    }
                }else {
                    itemLayout.discountInfoShow(false)
                }
            }

            // The checked mark depends only on selectItem and ignores the model's isSelected flag.
            itemLayout.setChecked(selectItem == position)

            if(item.titleRightLogo != null) {
                itemLayout.setExtraLogo(item.titleRightLogo)
                itemLayout.setExtraLogoSize(item.payInfoModel?.brandId)
            } else {
                itemLayout.extraLogoShow(false)
            }
            // A tag shows only when it exists, is flagged for display, and the item is neither
            // disabled nor trip-point-open.
            if(item.tagModel != null && item.isShowTagModel && !item.isDisableStatus && !item.isTripPointOpen) {
                itemLayout.setPayTypeTag(item.tagModel)
                itemLayout.tagShow(true)
            } else {
                itemLayout.tagShow(false)
            }

            // 如:储蓄卡禁用态卡号展示
            if(item.isDisableStatus || item.isTripPointOpen){
                itemLayout.setAlpha()
                itemLayout.svgCheckShow(false)
                itemLayout.extraLogoShow(false)
                itemLayout.tagShow(false)
                itemLayout.discountInfoShow(false)

                if(!item.switchText.isNullOrEmpty()) {
                    itemLayout.setCardNo(item.switchText!!)
                }
            } else {
                itemLayout.setAlpha2()
            }
            // For the selected row with isFirst set, a synthetic click is reported and this bind
            // skips the extend view. Later binds on HOME attach the model's extendView and enlarge
            // the row.
            if (selectItem == position) {
                if(isFirst) {
                    mCacheBean?.discountCacheModel?.currentDiscountModel = item.discountInformationModel
                    mPayTypeClickListener?.onItemClick(this@PayTypeRecyclerView, holder.itemView, position, item)
                    isFirst = false
                }
                else if(mPageEnum == PayPageEnum.HOME) {
                    // Default MATCH_PARENT x WRAP_CONTENT params are added only when the view has
                    // none, so params the caller set are kept.
                    if(item.extendView != null && item.extendView!!.layoutParams == null) {
                        item.extendView!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                    itemLayout.addExtendView(item.extendView)
                    item.extendView?.requestLayout()
                    itemLayout.linearExtendShow(true)
                    // payType 5 rows keep their margins when expanded.
                    if(item.payType != 5) {
                        itemLayout.setMargin()
                    }
                    // The second argument is true only for the top row.
                    itemLayout.scaleView(1.2f, position == 0, false)
                }
            } else {
                itemLayout.linearExtendShow(false)
            }

            // needLoading is nullable; only true starts the spinner, and null or false stops it.
            if (item.needLoading == true) {
                itemLayout.startLoading()
            } else {
                itemLayout.stopLoading()
            }
        }
        // On HOME, payType 3 and 5 rows keep their logo and all others hide it, including when
        // item is null.
        if(item?.payType != 3 && item?.payType != 5 && mPageEnum == PayPageEnum.HOME) {
            itemLayout.setPayTypeLogoInVisible()
        }
    }

    /**
     * Builds a new CouponTipViewHolder2 over the row's linearRuleView on each bind. A chosen
     * discount is saved on both the model and the cache before onDiscountUpdate is sent.
     */
    private fun setRule(
        item: PayTypeModel,
        itemLayout: PayTypeItemLayout,
        position: Int
    ) {
        var couponTipViewHolder2 = CouponTipViewHolder2(
            mFragmentManager,
            mCacheBean,
            itemLayout.linearRuleView,
            item
        )
        couponTipViewHolder2.refreshDiscountTip()
        couponTipViewHolder2.setOnDiscountSelectListener(object : CouponTipBaseViewHolder.OnDiscountSelectListener {
            override fun onDiscountSelect(currentDiscountModel: PayDiscountInfo?) {
                if (currentDiscountModel != null) {
                    item.setDiscountInformationModel(currentDiscountModel)
                    mCacheBean?.discountCacheModel?.currentDiscountModel = currentDiscountModel
                }
                mPayTypeClickListener?.onDiscountUpdate(itemLayout, item)
            }

            override fun onRuleCilck() {
                mPayTypeClickListener?.onRuleCilck(itemLayout, item)
            }

        })

        // When the item has discounts, the coupon tip stays as the rule. Otherwise a credit card
        // that supports installments but cannot currently use them shows its installment
        // description as the rule text.
        val discountList = item.discountInfoList
        if (!discountList.isNullOrEmpty()) {
            return
        }
        val cardModel = item.payInfoModel?.selectCardModel
        if (cardModel != null && PayCardStageUtils.isCreditCardSupportInstallment(cardModel, mCacheBean?.cardInstallmentList) && PayCardStageUtils.isCurrentCardCanNotUseInstallment(cardModel, mCacheBean)) {
            itemLayout.setRule(PayCardStageUtils.lookForCardStageDesc(cardModel, mCacheBean?.cardInstallmentList))
        }
    }

    inner class Adapter : RecyclerView.Adapter<Adapter.ItemHolder>() {

        /**
         * ADD_MORE rows are inflated without a parent and forced to 48dp height. Other types are
         * built in code and read mPageEnum when created, so holders made before a page change keep
         * the old flag. Unknown view types fall back to the new-card layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return when(viewType) {
                ADD_MORE_ITEM -> {
                    ItemHolder(LayoutInflater.from(context).inflate(R.layout.payv2_type_item_add_more, null).apply {
                        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            height = ViewUtil.dp2px(FoundationContextHolder.context, 48)
                        }
                    })
                }
                CARD_ITEM -> {
                    ItemHolder(
                        PayTypeItemLayout(
                            parent.context,
                            null,
                            mCacheBean,
                            mPageEnum == PayPageEnum.SELECT_PAY_TYPE
                        )
                    )
                }
                TAKE_SPEND_ITEM -> {
                    ItemHolder(
                        PayTypeItemLayout(
                            parent.context,
                            null,
                            mCacheBean,
                            mPageEnum == PayPageEnum.SELECT_PAY_TYPE,
                            true
                        )
                    )
                }
                RECOMMEND_ITEM -> {
                    ItemHolder(PayTypeRecommendItemLayout(parent.context, mCacheBean))
                }
                NEWCARD_ITEM -> {
                    ItemHolder(
                        PayTypeNewCardItemLayout(
                            parent.context,
                            null,
                            mCacheBean,
                            mPageEnum == PayPageEnum.SELECT_PAY_TYPE
                        )
                    )
                }
                else -> {
                    ItemHolder(
                        PayTypeNewCardItemLayout(
                            parent.context,
                            null,
                            mCacheBean,
                            mPageEnum == PayPageEnum.SELECT_PAY_TYPE
                        )
                    )
                }
            }

        }

        /**
         * Mapping of payType to view type: 0 is add-more, 2 is recommend, 5 is take-spend, 6 is
         * new card, and anything else, including a null item, is a card row.
         */
        override fun getItemViewType(position: Int): Int {
            return when(mPayTypeList?.get(position)?.payType) {
                0 -> ADD_MORE_ITEM
                6 -> NEWCARD_ITEM
                2 -> RECOMMEND_ITEM
                5 -> TAKE_SPEND_ITEM
                else -> CARD_ITEM
            }
        }

        override fun getItemCount(): Int {
            return mPayTypeList?.size?: 0
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val itemView = holder.itemView

            // Take-spend rows share the card binder; their layout differs only by the extra
            // constructor flag.
            if (getItemViewType(position) == ADD_MORE_ITEM) {
                loadAddMoreView(itemView, holder, position)
            } else if (getItemViewType(position) == CARD_ITEM || getItemViewType(position) == TAKE_SPEND_ITEM){
                loadCardView(itemView, holder, position)
            } else if (getItemViewType(position) == RECOMMEND_ITEM) {
                loadRecommendView(itemView, holder, position)
            } else {
                loadNewCardView(itemView, holder, position)
            }

            // The handler captures the bind-time position. This works because every list change in
            // this view goes through notifyDataSetChanged.
            itemView.setOnClickListener {
                val item = mPayTypeList?.get(position)
                // 非选择支付方式页面,点击已选中项不处理
                if (mPageEnum != PayPageEnum.SELECT_PAY_TYPE && selectItem == position) {
                    return@setOnClickListener
                }
                item?.let {
                    // 标记为disabled后,不响应点击事件
                    if (item.isDisableStatus) {
                        return@setOnClickListener
                    }
                    // The listener can veto a click before any cache write, selection change or
                    // log happens.
                    if(mPayTypeClickListener != null && mPayTypeClickListener!!.needInterceptClickItem(position, item)) {
                        return@setOnClickListener
                    }
                    // Recommend (2) and new-card (6) items store their discount in the cache
                    // before onItemClick is called.
                    if(item.payType == 2 || item.payType == 6) { // 优惠信息存cache
                        mCacheBean?.discountCacheModel?.currentDiscountModel = item.discountInformationModel
                    }
                    //埋点
                    PayLogUtil.payLogDevTrace("o_pay_click_paytype", item.title?.toString())
                    mPayTypeClickListener?.onItemClick(this@PayTypeRecyclerView, holder.itemView, position, item)
                    isFirst = false

                    // Recommend rows never become selectItem. Only the DIGITAL_CURRENCY page
                    // redraws from this handler; on other pages the checked marks move on the next
                    // refresh.
                    if (item.payType != 2 && !item.isDisableStatus) { // 推荐项不记录选中位置
                        selectItem = position
                        // 数币页面手动刷新列表状态
                        if(mPageEnum == PayPageEnum.DIGITAL_CURRENCY) {
                            this@Adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        /**
         * Ids are the positions themselves, so the stable ids follow a row's position, not the
         * item it holds.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


        inner class ItemHolder: RecyclerView.ViewHolder {
            constructor(itemView: View): super(itemView)

        }
    }

    /**
     * Callbacks used by this view. needInterceptClickItem runs first on each eligible click, and
     * returning true stops all further handling of that click.
     */
    interface OnPayTypeRecyclerListener {
        fun onItemClick(parent: RecyclerView, view: View, position: Int,payTypeModel: PayTypeModel?)
        fun onRuleCilck(view: View, payTypeModel: PayTypeModel?)
        fun onDiscountUpdate(view: View, payTypeModel: PayTypeModel)
        fun needInterceptClickItem(position: Int,payTypeModel: PayTypeModel?) : Boolean
    }
}
