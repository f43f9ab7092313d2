/*
 * Shows a list of payment types and tracks which row is selected, reporting taps and discount
 * choices to one OnPayTypeRecyclerListener. setDatas copies the models into mPayTypeList, takes
 * the first model with isSelected as selectItem, creates the adapter once and refreshes it. The
 * adapter turns each model's payType into a view type, builds the matching row layout, and sends
 * binding to one load* method per row kind. Those methods fill the row from the model and from the
 * shared PaymentCacheBean, and may write the chosen discount back into that cache. Calling
 * defaultSelectFlag(true) before setDatas makes the first bind of the selected row act as if it
 * were tapped, and that happens once.
 */
package ctrip.android.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.PayCardStageUtils
import ctrip.android.pay.view.utils.PayPageEnum
import ctrip.android.pay.view.utils.PayTypeIconEnum
import ctrip.android.pay.view.viewholder.CouponTipBaseViewHolder
import ctrip.android.pay.view.viewholder.CouponTipViewHolder2
import ctrip.android.pay.view.viewholder.CouponTipViewHolder3
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.PayTypeItemLayout
import ctrip.android.pay.view.viewmodel.PayTypeNewCardItemLayout
import ctrip.android.pay.view.viewmodel.PayTypeRecommendItemLayout
import ctrip.android.pay.view.viewmodel.PayTypeTakeSpendItemLayout
import ctrip.foundation.FoundationContextHolder

/**
 * 支付列表页
 * */
class PayTypeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    //分割线颜色
    private var itemType = 0

    /**
     * View type ids returned by getItemViewType; NEWCARD_ITEM has no branch of its own in
     * onCreateViewHolder and reaches its else branch.
     */
    private val CARD_ITEM = 1
    private val RECOMMEND_ITEM = 2
    private val NEWCARD_ITEM = 3
    private val TAKE_SPEND_ITEM = 4
    private val THIRD_ITEM = 5
    private var ADD_MORE_ITEM = 0
    /**
     * Passed to CouponTipViewHolder2 and CouponTipViewHolder3 when coupon tips are built, and may
     * be null; setDatas replaces it on every call that has non-null data.
     */
    private var mFragmentManager //优惠券直接程序创建弹框所需的FragmentManager
            : FragmentManager? = null
    /**
     * Page mode: it chooses the check icon, whether a selected row shows its extend view, and
     * whether tapping the row that is already selected is handled.
     */
    var mPageEnum = PayPageEnum.HOME
    /**
     * Shared payment cache; discountCacheModel.currentDiscountModel is written on taps, on the
     * first auto-selection and on coupon selection in setRule.
     */
    var mCacheBean: PaymentCacheBean? = null

    /**
     * Backing list for the adapter; adapter positions index straight into it, and setDatas refills
     * it in place.
     */
    private var mPayTypeList: MutableList<PayTypeModel>?
    private var selectItem = -1
    /**
     * When true, the next bind of the selected row of card, take-spend or new-card type pushes its
     * discount into the cache and calls onItemClick; that bind and any handled tap reset it to
     * false.
     */
    var isFirst = false

    private var mPayTypeClickListener: OnPayTypeRecyclerListener? = null

    private var discountKeysStatusList: ArrayList<PayTypeModel>? = null

    /**
     * Only stores the value; card rows apply it at their next bind, so a list already shown keeps
     * its divider until it is refreshed.
     */
    fun setDivider(itemType: Int = 0) {
        this.itemType = itemType
    }

    init {
        // Nested scrolling is turned off, so this list does not pass scroll events to a scrolling
        // parent.
        layoutManager = PayLinearLayoutManager(context)
        mPayTypeList = ArrayList()
        isNestedScrollingEnabled = false
    }

    /**
     * A null list returns at once and keeps the previous rows, selection, page mode and cache; an
     * empty list clears the rows and selectItem ends as -1.
     */
    fun setDatas(
        discounts: List<PayTypeModel>?,
        cacheBean: PaymentCacheBean?,
        fragmentManager: FragmentManager? = null,
        pageEnum: PayPageEnum = PayPageEnum.HOME
    ) {
        if (discounts == null) return
        selectItem = -1
        mPageEnum = pageEnum
        mFragmentManager = fragmentManager
        mCacheBean = cacheBean
        mPayTypeList?.clear()
        mPayTypeList?.addAll(discounts)
        // Only the first selected model counts: if models 1 and 3 both have isSelected, selectItem
        // becomes 1.
        val indexedList = mPayTypeList?.withIndex()
        for ((index, value) in indexedList!!) {
            if (value.isSelected) {
                selectItem = index
                break
            }
        }
        // The adapter is created on the first call only; later calls reuse it and just refresh.
        // Stable ids are enabled, and getItemId uses the position as the id.
        if (this.adapter == null) {
            val mAdapter = Adapter()
            mAdapter.setHasStableIds(true)
            this.adapter = mAdapter
        }
        // RecyclerView rejects notifyDataSetChanged while it is computing a layout, so in that
        // case the refresh is posted to run after the current pass.
        if (isComputingLayout) {
            post { adapter?.notifyDataSetChanged() }
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 设置支付列表的监听器
     */
    fun setPayTypeClickListener(l: OnPayTypeRecyclerListener?) {
        mPayTypeClickListener = l
    }

    inner class Adapter : RecyclerView.Adapter<PayTypeRecyclerView.Adapter.ItemHolder>() {

        /**
         * Each branch builds the layout that the matching load* method casts itemView to in
         * onBindViewHolder, so the two must stay in step or the cast fails.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            when (viewType) {
                ADD_MORE_ITEM -> {
                    val viewAddMore =
                        LayoutInflater.from(context).inflate(R.layout.payv2_type_item_add_more, null)
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    params.height = ViewUtil.dp2px(FoundationContextHolder.context, 48)
                    viewAddMore.layoutParams = params
                    return ItemHolder(viewAddMore)
                }
                CARD_ITEM -> {
                    //创建view
                    val isSelectPayType = mPageEnum === PayPageEnum.SELECT_PAY_TYPE
                    val cardLayout = PayTypeItemLayout(parent.context, null, mCacheBean, isSelectPayType)
                    return ItemHolder(cardLayout)
                }
                THIRD_ITEM -> {
                    //创建view
                    val isSelectPayType = mPageEnum === PayPageEnum.SELECT_PAY_TYPE
                    val cardLayout = PayTypeItemLayout(parent.context, null, mCacheBean, isSelectPayType)
                    // THIRD_ITEM uses the same layout as CARD_ITEM and binds the same way; the
                    // only difference is this root height call.
                    cardLayout.setRootViewHeight()
                    return ItemHolder(cardLayout)
                }
                TAKE_SPEND_ITEM -> {
                    //创建view
                    val takeSpendLayout =
                        PayTypeTakeSpendItemLayout(parent.context, null, mCacheBean)
                    return ItemHolder(takeSpendLayout)
                }
                RECOMMEND_ITEM -> {
                    //创建view
                    val recommendLayout = PayTypeRecommendItemLayout(parent.context, mCacheBean)
                    return ItemHolder(recommendLayout)
                }
                else -> {
                    //创建view
                    val isSelectPayType = mPageEnum === PayPageEnum.SELECT_PAY_TYPE
                    // Also reached by NEWCARD_ITEM (payType 6) and by any other unmatched view
                    // type.
                    val newCardLayout = PayTypeNewCardItemLayout(parent.context, null, mCacheBean, isSelectPayType)
                    return ItemHolder(newCardLayout)
                }
            }
        }

        /**
         * Maps payType to a view type: 0 gives ADD_MORE_ITEM, 6 NEWCARD_ITEM, 2 RECOMMEND_ITEM, 5
         * TAKE_SPEND_ITEM and 3 THIRD_ITEM. Anything else, such as 1, 4 or a null payType, gives
         * CARD_ITEM; for example payType 4 gives view type 1.
         */
        override fun getItemViewType(position: Int): Int {
            val model = mPayTypeList?.get(position)
            val type: Int? = model?.payType
            return when (type) {
                0 -> ADD_MORE_ITEM
                6 -> NEWCARD_ITEM
                2 -> RECOMMEND_ITEM
                5 -> TAKE_SPEND_ITEM
                3 -> THIRD_ITEM
                else -> CARD_ITEM
            }
        }

        override fun getItemCount(): Int {
            return mPayTypeList?.size ?: 0
        }

        /**
         * Fills the row through the load* method for its view type, then sets one tap handler that
         * applies to every row kind.
         */
        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val itemView = holder.itemView
            if (getItemViewType(position) == ADD_MORE_ITEM) {
                // 加载更多支付
                loadAddMoreView(itemView, holder, position)
            } else if (getItemViewType(position) == CARD_ITEM ||
                getItemViewType(position) == THIRD_ITEM
            ) {
                loadCardView(itemView, holder, position)
            } else if (getItemViewType(position) == TAKE_SPEND_ITEM) {
                loadTakeSpendView(itemView, holder, position)
            } else if (getItemViewType(position) == RECOMMEND_ITEM) {
                loadRecommendView(itemView, holder, position)
            } else {
                loadNewCardView(itemView, holder, position)
            }
            // Position is captured when the row is bound, so the tap reports the index from the
            // latest bind, and this listener replaces any click listener set on itemView before
            // it.
            holder.itemView.setOnClickListener View@{
                val model = mPayTypeList?.get(position)
                // On pages other than SELECT_PAY_TYPE, tapping the row that is already selected
                // does nothing: with selectItem = 2 on HOME, a tap on row 2 is ignored.
                if (mPageEnum === PayPageEnum.SELECT_PAY_TYPE || selectItem != position) {
                    // Rows with isDisableStatus set ignore taps completely.
                    if (!model?.isDisableStatus!!) {
                        // With no listener the call yields null, which is not true, so the tap
                        // goes on; only an explicit true from needInterceptClickItem stops it.
                        if (mPayTypeClickListener?.needInterceptClickItem(position, model) != true) {
                            // Recommend (2) and new-card (6) rows put their discount into the
                            // shared cache before onItemClick, so the listener already sees it
                            // there.
                            if (model!!.payType == 2
                                || model.payType == 6
                            ) {
                                val discountCacheModel = mCacheBean?.discountCacheModel
                                discountCacheModel?.currentDiscountModel = model.discountInformationModel
                            }
                            PayLogUtil.payLogDevTrace(
                                "o_pay_click_paytype", model.title?.toString()
                            )
                            mPayTypeClickListener?.onItemClick(
                                this@PayTypeRecyclerView,
                                holder.itemView, position, model
                            )
                            // Cleared so that a later bind of the selected row does not fire the
                            // automatic onItemClick again.
                            isFirst = false
                            // selectItem changes only after onItemClick, so during that callback
                            // selectItemPosition still returns the old row. Recommend rows
                            // (payType 2) never become selected, and only DIGITAL_CURRENCY redraws
                            // the checks here.
                            if (model?.payType != 2 && model?.isDisableStatus != true) {
                                selectItem = position
                                if (mPageEnum == PayPageEnum.DIGITAL_CURRENCY) {
                                    notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun getItemId(position: Int): Long {
            // Ids equal positions, so when the list order changes the same id points at a
            // different model.
            return position.toLong()
        }

        inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * 加载更多支付
     * @param itemView
     * @param holder
     * @param position
     */
    private fun loadAddMoreView(
        itemView: View,
        holder: Adapter.ItemHolder,
        position: Int
    ) {
        itemView.setOnClickListener {
            mPayTypeClickListener?.onItemClick(
                this,
                holder.itemView, position, mPayTypeList?.get(position)
            )
        }
    }

    /**
     * 加载新卡支付方式
     * @param view
     * @param holder
     * @param position
     */
    private fun loadNewCardView(
        view: View,
        holder: Adapter.ItemHolder,
        position: Int
    ) {
        // If there is no model, nothing is filled, but the logo rule below still applies, because
        // null != 3.
        val itemModel = mPayTypeList?.get(position)
        val newCardLayout = view as PayTypeNewCardItemLayout
        if (itemModel != null) {
            newCardLayout.setLogo(itemModel.payTypeLogo)
            newCardLayout.setTitle(itemModel.title)
            newCardLayout.setWhiteList(itemModel.cardNo)
            newCardLayout.setDiscountInfo(itemModel.newCardDiscountList)
            // The checked state comes only from selectItem, not from the model's isSelected.
            newCardLayout.setChecked(selectItem == position)
            newCardLayout.setNearCheckRemind(itemModel.reminder)

            // On the first bind after defaultSelectFlag(true), the preselected row pushes its
            // discount into the shared cache and reports itself as clicked. Like the card and
            // take-spend rows, this branch then clears isFirst.
            if (selectItem == position && isFirst) {
                mCacheBean?.discountCacheModel?.currentDiscountModel = itemModel.discountInformationModel
                mPayTypeClickListener?.onItemClick(this, holder.itemView, position, itemModel)
                isFirst = false
            }
            // A rule tap first stores the tapped discount on the model, so the listener receives
            // the model with that discount already set.
            newCardLayout.setOnClickRuleListener(object : PayTypeNewCardItemLayout.OnPayTypeRuleListener {
                override fun onRuleCilck(payDiscountItemModel: PayDiscountInfo?) {
                    itemModel.discountInformationModel = payDiscountItemModel
                    mPayTypeClickListener?.onRuleCilck(newCardLayout, itemModel)
                }
            })
        }
        // On HOME every row whose payType is not 3 hides its pay type logo; new-card rows have
        // payType 6, so on HOME their logo is always hidden.
        if (itemModel?.payType != 3 && mPageEnum === PayPageEnum.HOME) {
            newCardLayout.setPayTypeLogoInVisible()
        }
    }

    /**
     * 选基金推荐支付方式
     * @param view
     * @param holder
     * @param position
     */
    private fun loadRecommendView(
        view: View,
        holder: Adapter.ItemHolder,
        position: Int
    ) {
        // A blank subTitle shows a coupon tip inside the rule container; a non-blank one hides
        // that container and shows the plain subtitle instead.
        val itemModel = mPayTypeList?.get(position)
        val recommendLayout = view as PayTypeRecommendItemLayout
        if (itemModel != null) {
            recommendLayout.setTitle(itemModel.title)
            recommendLayout.setRightIcon()
            if (itemModel.subTitle.isNullOrBlank()) {
                recommendLayout.getRuleViewContainer()?.setVisibility(View.VISIBLE)
                recommendLayout.setSubTitleShow(false)
                // A new CouponTipViewHolder3 is created on each bind, wrapping the row's rule
                // container.
                val couponTipViewHolder = CouponTipViewHolder3(
                    mFragmentManager,
                    mCacheBean,
                    recommendLayout.getRuleViewContainer(),
                    itemModel
                )
                couponTipViewHolder.refreshDiscountView()
                couponTipViewHolder.setOnDiscountSelectListener(object : CouponTipBaseViewHolder.OnDiscountSelectListener {
                    override fun onRuleCilck() {
                        mPayTypeClickListener?.onRuleCilck(recommendLayout, itemModel)
                    }

                    // The choice is stored only as lastSelectDiscount on the model, not in the
                    // cache; a null choice keeps the previous value, but onDiscountUpdate is still
                    // called.
                    override fun onDiscountSelect(currentDiscountModel: PayDiscountInfo?) {
                        currentDiscountModel?.let {
                            itemModel.lastSelectDiscount = it
                        }
                        mPayTypeClickListener?.onDiscountUpdate(recommendLayout, itemModel)
                    }
                })
            } else {
                recommendLayout.getRuleViewContainer()?.setVisibility(View.GONE)
                recommendLayout.setSubTitle(itemModel.subTitle)
            }
            recommendLayout.setSubTitleDownShow(false)
            // A tap on the subtitle reports a rule click for this row, just as the coupon tip's
            // rule tap does.
            recommendLayout.getSubTitle().setOnClickListener {
                mPayTypeClickListener?.onRuleCilck(recommendLayout, itemModel)
            }
        }
        if (itemModel?.payType != 3 && mPageEnum === PayPageEnum.HOME) {
            recommendLayout.setPayTypeLogoInVisible()
        }
    }

    /**
     * 使用 加载礼品卡，白条，分付支付方式
     * @param view
     * @param holder
     * @param position
     */
    private fun loadTakeSpendView(
        view: View,
        holder: Adapter.ItemHolder,
        position: Int
    ) {
        // If there is no model the row keeps whatever the recycled view showed before.
        val itemModel = mPayTypeList?.get(position)
        val takeSpendLayout = view as PayTypeTakeSpendItemLayout
        if (itemModel != null) {
            if (mPageEnum === PayPageEnum.SELECT_PAY_TYPE) {
                // SELECT_PAY_TYPE rows show a tick; all other pages show a round check.
                takeSpendLayout.setCheckLogoType(PayTypeIconEnum.TICK)
            } else {
                takeSpendLayout.setCheckLogoType(PayTypeIconEnum.ROUND)
            }
            if (itemModel.payTypeLogo != null) {
                takeSpendLayout.setLogo(itemModel.payTypeLogo)
            } else {
                takeSpendLayout.payTypeLogoShow(false)
            }
            takeSpendLayout.setTitle(itemModel.title)
            // An empty card number hides the field, the same as a null one.
            if (itemModel.cardNo != null && itemModel.cardNo!!.isNotEmpty()) {
                takeSpendLayout.setCardNo(itemModel.cardNo!!)
            } else {
                takeSpendLayout.cardNoShow(false)
            }
            var mRule: CharSequence? = null
            // On HOME the selected payType 5 row shows the cache's selectedCouponTip once
            // stageInfoModel.currentSelectInfo is set, and its own rule until then. Every other
            // case shows the model's rule.
            if (mPageEnum == PayPageEnum.HOME) {
                if (itemModel.payType == 5 && selectItem == position) {
                    mRule = if (mCacheBean?.stageInfoModel?.currentSelectInfo == null) {
                        itemModel.rule
                    } else {
                        mCacheBean?.stageInfoModel?.selectedCouponTip
                    }
                } else {
                    mRule = itemModel.rule
                }
            } else {
                mRule = itemModel.rule
            }
            // Blank text hides the discount area, and no rule click listener is set in that case.
            if (mRule.isNullOrBlank()) {
                takeSpendLayout.discountInfoShow(false)
            } else {
                takeSpendLayout.setRule(mRule)
                takeSpendLayout.setRuleClickListener {
                    mPayTypeClickListener?.onRuleCilck(view, itemModel)
                }
            }
            takeSpendLayout.setChecked(selectItem == position)
            // A tag needs all of these: a tagModel, isShowTagModel, an enabled row and
            // isTripPointOpen equal to false.
            if (itemModel.tagModel != null && itemModel.isShowTagModel && !itemModel.isDisableStatus &&
                itemModel.isTripPointOpen == false) {
                takeSpendLayout.setPayTypeTag(itemModel.tagModel)
                takeSpendLayout.tagShow(true)
            } else {
                takeSpendLayout.tagShow(false)
            }
            // Enabled rows get fund text, short title and setAlpha2. Disabled or trip-point rows
            // are dimmed, lose check, tag and discount, clear both texts, and show switchText in
            // the card-number slot if it is non-empty.
            if (itemModel.isDisableStatus == false && itemModel.isTripPointOpen == false) {
                takeSpendLayout.setFunddescinfo(itemModel.fundDescInfo)
                takeSpendLayout.setShortTitle(itemModel.shortTitle ?: "")
                takeSpendLayout.setAlpha2()
            } else {
                takeSpendLayout.setAlpha()
                takeSpendLayout.svgCheckShow(false)
                takeSpendLayout.tagShow(false)
                takeSpendLayout.discountInfoShow(false)
                if (itemModel.switchText != null && itemModel.switchText!!.isNotEmpty()) {
                    takeSpendLayout.setCardNo(itemModel.switchText ?: "")
                }
                takeSpendLayout.setFunddescinfo("")
                takeSpendLayout.setShortTitle("")
            }
            // On the first bind after defaultSelectFlag(true) the selected row reports itself as
            // tapped and does not attach its extend view. On later binds on HOME it attaches the
            // extend view; rows that are not selected hide it.
            if (selectItem == position) {
                // 选中
                if (isFirst) {
                    mCacheBean?.discountCacheModel?.currentDiscountModel =
                        itemModel.discountInformationModel
                    mPayTypeClickListener?.onItemClick(this, holder.itemView, position, itemModel)
                    isFirst = false
                } else {
                    if (mPageEnum === PayPageEnum.HOME) {
                        // Full-width, wrap-height params are given only when the extend view has
                        // none, so params already set on it are kept.
                        if (itemModel.extendView != null && itemModel.extendView?.layoutParams == null) {
                            itemModel.extendView?.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        }
                        takeSpendLayout.addExtendView(itemModel.extendView)
                        itemModel.extendView?.requestLayout()
                        takeSpendLayout.linearExtendShow(true)
                    }
                }
            } else {
                // 不选中
                takeSpendLayout.linearExtendShow(false)
            }
            // A null needLoading counts as false and stops the spinner.
            if (itemModel.needLoading == true) {
                takeSpendLayout.startLoading()
            } else {
                takeSpendLayout.stopLoading()
            }
        }
    }

    /**
     * 加载卡类支付方式
     * @param view
     * @param holder
     * @param position
     */
    private fun loadCardView(
        view: View,
        holder: Adapter.ItemHolder,
        position: Int
    ) {
        // Binds both CARD_ITEM and THIRD_ITEM rows; payType 3 marks THIRD_ITEM and is the only
        // type whose logo stays visible on HOME.
        val itemModel = mPayTypeList?.get(position)
        val cardLayout = view as PayTypeItemLayout
        if (itemModel != null) {
            cardLayout.setDivider(itemType)
            // payType 6 shows an arrow; otherwise the icon follows the page, a tick on
            // SELECT_PAY_TYPE and a round check elsewhere.
            if (itemModel.payType == 6) {
                cardLayout.setCheckLogoType(PayTypeIconEnum.ARROW)
            } else {
                if (mPageEnum === PayPageEnum.SELECT_PAY_TYPE) {
                    cardLayout.setCheckLogoType(PayTypeIconEnum.TICK)
                } else {
                    cardLayout.setCheckLogoType(PayTypeIconEnum.ROUND)
                }
            }
            // Logo order: payTypeLogo first, then bankCode, and if both are null the logo is
            // hidden.
            if (itemModel.payTypeLogo != null) {
                cardLayout.setLogo(itemModel.payTypeLogo)
            } else if (itemModel.bankCode != null) {
                cardLayout.setLogo(itemModel.bankCode)
            } else {
                cardLayout.payTypeLogoShow(false)
            }
            // Passes true only when payInfoModel's brandId is exactly "QuickPass"; a null
            // payInfoModel passes false.
            cardLayout.setLogoSize(itemModel.payInfoModel?.brandId == "QuickPass")
            cardLayout.setTitle(itemModel.title)
            if (itemModel.titleDesc != null) {
                cardLayout.setSubTitle(itemModel.titleDesc!!)
            } else {
                cardLayout.salesDescShow(false)
            }
            if (itemModel.cardNo != null && itemModel.cardNo!!.isNotEmpty()) {
                cardLayout.setCardNo(itemModel.cardNo ?: "")
            } else {
                cardLayout.cardNoShow(false)
            }
            // The foreign-card note shows only for a non-blank description on the selected row on
            // HOME.
            if ((itemModel.foreignCardDesc != null && !itemModel.foreignCardDesc.isNullOrBlank() &&
                        selectItem == position && mPageEnum === PayPageEnum.HOME)
            ) {
                cardLayout.setForeignCard(itemModel.foreignCardDesc!!)
            } else {
                cardLayout.foreigncardShow(false)
            }
            // payType 1 and 4 rows build coupon and installment text through setRule; the other
            // rows show the model's rule as plain text, which opens a rule click when tapped.
            if (itemModel.payType == 1
                || itemModel.payType == 4
            ) {
                setRule(itemModel, cardLayout, position)
            } else {
                if (itemModel.rule.isNullOrBlank()) {
                    cardLayout.discountInfoShow(false)
                } else {
                    cardLayout.setRule(itemModel.rule)
                    cardLayout.setRuleClickListener {
                        mPayTypeClickListener?.onRuleCilck(view, itemModel)
                    }
                }
            }
            cardLayout.setChecked(selectItem == position)
            if (itemModel.titleRightLogo != null) {
                cardLayout.setExtraLogo(itemModel.titleRightLogo)
                cardLayout.setExtraLogoSize(itemModel.payInfoModel?.brandId)
            } else {
                cardLayout.extraLogoShow(false)
            }

            if (itemModel.tagModel != null && itemModel.isShowTagModel && !itemModel.isDisableStatus &&
                !itemModel.isTripPointOpen) {
                cardLayout.setPayTypeTag(itemModel.tagModel)
                cardLayout.tagShow(true)
            } else {
                cardLayout.tagShow(false)
            }

            // The header view is added or cleared on every bind, so a recycled row never keeps the
            // header of an earlier model.
            if (itemModel.headerTipView) {
                cardLayout.addHeadView()
            } else {
                cardLayout.clearHeadView()
            }

            // Runs after the tag and extra logo are set and hides them again for disabled or
            // trip-point rows; switchText, if non-empty, replaces the card number.
            if (itemModel.isDisableStatus || itemModel.isTripPointOpen) {
                cardLayout.setAlpha()
                cardLayout.svgCheckShow(false)
                cardLayout.extraLogoShow(false)
                cardLayout.tagShow(false)
                cardLayout.discountInfoShow(false)
                if (itemModel.switchText != null && itemModel.switchText!!.isNotEmpty()) {
                    cardLayout.setCardNo(itemModel.switchText ?: "")
                }
            } else {
                cardLayout.setAlpha2()
            }

            // Same first-bind and extend-view handling as take-spend rows. On HOME it also sets
            // the margin and scales the view by 1.2, with the flag position == 0 telling it
            // whether this is the top row.
            if (selectItem == position) {
                // 选中
                if (isFirst) {
                    mCacheBean?.discountCacheModel?.currentDiscountModel = itemModel.discountInformationModel
                    mPayTypeClickListener?.onItemClick(this, holder.itemView, position, itemModel)
                    isFirst = false
                } else {
                    if (mPageEnum === PayPageEnum.HOME) {
                        if (itemModel.extendView != null && itemModel.extendView?.layoutParams == null) {
                            itemModel.extendView?.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        }
                        cardLayout.addExtendView(itemModel.extendView)
                        itemModel.extendView?.requestLayout()
                        cardLayout.linearExtendShow(true)
                        cardLayout.setMargin()
                        cardLayout.scaleView(1.2f, position == 0, false)
                    }
                }
            } else {
                cardLayout.linearExtendShow(false)
            }
            if (itemModel.needLoading == true) {
                cardLayout.startLoading()
            } else {
                cardLayout.stopLoading()
            }
        }
        // A null model also reaches this check, because null != 3.
        if (itemModel?.payType != 3 && mPageEnum === PayPageEnum.HOME) {
            cardLayout.setPayTypeLogoInVisible()
        }
    }

    /**
     * 同时展示优惠券和分期信息
     * @param itemModel
     * @param itemView
     */
    private fun setRule(
        itemModel: PayTypeModel,
        itemView: PayTypeItemLayout,
        position: Int
    ) {
        //优惠券逻辑
        var couponTipViewHolder = CouponTipViewHolder2(
            mFragmentManager, mCacheBean, itemView.getLinearRuleView(), itemModel
        )
        // A new CouponTipViewHolder2 is built on each bind over the row's linear rule view.
        couponTipViewHolder.refreshDiscountTip()
        couponTipViewHolder.setOnDiscountSelectListener(object : CouponTipBaseViewHolder.OnDiscountSelectListener {
            override fun onRuleCilck() {
                mPayTypeClickListener?.onRuleCilck(itemView, itemModel)
            }

            // Unlike recommend rows, a non-null choice is written both to the model's
            // discountInformationModel and to the shared cache; a null choice changes neither but
            // still notifies.
            override fun onDiscountSelect(currentDiscountModel: PayDiscountInfo?) {
                currentDiscountModel?.let {
                    itemModel.discountInformationModel = it
                    mCacheBean?.discountCacheModel?.currentDiscountModel = it
                }
                mPayTypeClickListener?.onDiscountUpdate(itemView, itemModel)
            }
        })


        //分期逻辑, 优惠券返回为null时才显示
        if (itemModel.discountInfoList != null && itemModel.discountInfoList?.isNotEmpty() == true) {
        } else {
            // Installment text is considered only when discountInfoList is null or empty; with two
            // discount entries, for example, this part is skipped.
            if (itemModel.payInfoModel != null) {
                val selectCardModel: BankCardItemModel? = itemModel.payInfoModel?.selectCardModel
                if (selectCardModel != null) {
                    if (itemModel.payInfoModel?.selectCardModel != null) {
                        // Both checks must be true: the card supports installment according to the
                        // cache's cardInstallmentList, and isCurrentCardCanNotUseInstallment
                        // returns true. The description found there then replaces the row's rule
                        // text, even if it is null.
                        if (PayCardStageUtils.isCreditCardSupportInstallment(
                                selectCardModel,
                                mCacheBean?.cardInstallmentList
                            ) &&
                            PayCardStageUtils.isCurrentCardCanNotUseInstallment(selectCardModel, mCacheBean)
                        ) {
                            val stageDesc: String? = PayCardStageUtils.lookForCardStageDesc(
                                selectCardModel,
                                mCacheBean?.cardInstallmentList
                            )
                            itemView.setRule(stageDesc)
                        }
                    }
                }
            }
        }
    }

    /**
     * Read-only view of selectItem; -1 means no row is checked.
     */
    val selectItemPosition: Int
        get() = selectItem

    /**
     * 清除选中状态
     */
    fun clearSelectState() {
        // Clears only the check; the models' isSelected flags stay as they are, so a later
        // setDatas with the same list selects the same row again.
        selectItem = -1
        if (this.isComputingLayout) {
            post {
                adapter?.notifyDataSetChanged()
            }
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 首次加载默认选择标记，默认值为false
     * @param first
     */
    fun defaultSelectFlag(first: Boolean) {
        // Must be called before the bind that should auto-select; it is cleared after that bind or
        // after any handled tap.
        this.isFirst = first
    }

    /**
     * onItemClick is fired by taps and by the first-bind auto-selection; a true from
     * needInterceptClickItem stops a tap before any cache write, logging or selection change.
     */
    interface OnPayTypeRecyclerListener {
        fun onItemClick(parent: RecyclerView, view: View, position: Int, payTypeModel: PayTypeModel?)
        fun onRuleCilck(view: View, payTypeModel: PayTypeModel?)
        fun onDiscountUpdate(view: View, payTypeModel: PayTypeModel?)
        fun needInterceptClickItem(position: Int, payTypeModel: PayTypeModel?): Boolean
    }
}
