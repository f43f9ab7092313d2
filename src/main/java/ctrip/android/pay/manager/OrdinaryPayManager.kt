/*
 * Builds and maintains the ordinary payment selection page inside a host activity. It corrects the
 * cached payment state, publishes the default selection, creates the page's view holders and
 * mounts their views into the head, the outer container, a rounded payment container and a
 * self-pay sub-container. Every holder goes through observerHandle, so holders that implement
 * PayDataObserver are subscribed to the shared UpdateSelectPayDataObservable only while they
 * produce a view; onDestroy clears that observable. One PayInvocation, created lazily through
 * payData, is the shared data passed to the holders and carries the refresh and scroll-to-top
 * callbacks. Construction order matters: cache fixes and the default selection run before any view
 * is built, and the wallet event handler is registered last.
 */
package ctrip.android.pay.manager

import android.graphics.Paint
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.pay.bankcard.presenter.WalletBindCardPayFaildPresenter
import ctrip.android.pay.bankcard.util.PayCardUtil
import ctrip.android.pay.business.bankcard.ivew.IPayThirdResultListener
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.view.RoundLinearLayout
import ctrip.android.pay.foundation.viewmodel.ServerResponsedBindCardDataModel
import ctrip.android.pay.http.model.UsedCardSecondResponseType
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.interceptor.PayInvocation
import ctrip.android.pay.observer.PayDataObserver
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.presenter.HandleWalletBindCardPresenter
import ctrip.android.pay.presenter.PayTypeCardModule
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.submit.WalletBindCardPaySubmitPresenter
import ctrip.android.pay.utils.TakeSpendUtilsV2
import ctrip.android.pay.view.PayCustomViewDialog
import ctrip.android.pay.view.fragment.GiftCardFragment
import ctrip.android.pay.view.fragment.PayBindCardFragment
import ctrip.android.pay.view.giftcard.GiftCardViewHolderCallBack
import ctrip.android.pay.view.orderdetail.PayTypeContentScrollView
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity
import ctrip.android.pay.view.sdk.ordinarypay.CtripOrdinaryPayActivity
import ctrip.android.pay.view.sdk.ordinarypay.IOrdinaryPayViewHolders
import ctrip.android.pay.view.utils.PayThirdOrdinaryLifeObserver
import ctrip.android.pay.view.viewholder.LargeRemittanceViewHolder
import ctrip.android.pay.view.viewholder.OrdinaryGiftCardViewHolder
import ctrip.android.pay.view.viewholder.OrdinaryOrderInfoViewHolder
import ctrip.android.pay.view.viewholder.OrdinaryPayNoticeViewHolder
import ctrip.android.pay.view.viewholder.PayCtripPointViewHolder
import ctrip.android.pay.view.viewholder.PaySubmitButtonViewHolder
import ctrip.android.pay.view.viewholder.PayTypeCardOverdueViewHolder
import ctrip.android.pay.view.viewholder.PayTypeRestrictCardViewHolder
import ctrip.android.pay.view.viewholder.RecommendViewHolder
import ctrip.android.pay.view.viewholder.SelfPayTypeViewHolder
import ctrip.android.pay.view.viewholder.TakeSpendPayTypeViewHolder
import ctrip.android.pay.view.viewholder.TakeSpendRecommendViewHolder
import ctrip.android.pay.view.viewholder.ThirdPayTypeViewHolder
import ctrip.android.pay.view.viewholder.TopPayViewHolder
import ctrip.android.pay.view.viewholder.TripPayViewHolder
import ctrip.android.pay.view.viewmodel.WalletFullPayViewModel
import ctrip.android.pay.widget.PayCustomToast
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.threadUtils.ThreadUtils

class OrdinaryPayManager(val cacheBean: PaymentCacheBean?, val fragmentActivity: FragmentActivity?, val payOrdinaryContainer: LinearLayout, val scrollView: PayTypeContentScrollView, val payOrdinaryHead: LinearLayout) : PayCommonPresenter<FragmentActivity?>(fragmentActivity),
    IOrdinaryPayViewHolders {

    /**
     * Built during field initialization with the take-spend name from the cache; its
     * preconditionBlock runs in init before the amount fix and loadData.
     */
    private val payManagerShadow: OrdinaryPayManagerShadow = OrdinaryPayManagerShadow(this, TakeSpendUtilsV2.getTakeSpendName(cacheBean))
    private var ordinaryPayNoticeViewHolder: OrdinaryPayNoticeViewHolder? = null
    private var paySubmitButtonViewHolder: PaySubmitButtonViewHolder? = null
    private var mSelfPayTypeViewHolder: SelfPayTypeViewHolder? = null
    private var ordinaryGiftCardViewHolder: OrdinaryGiftCardViewHolder? = null
    private var payTypeCardOverdueViewHolder: PayTypeCardOverdueViewHolder? = null
    private var payCtripPointViewHolder: IPayBaseViewHolder? = null
    /**
     * Typed as the base interface; initViewHolder creates it in both compliance branches but
     * mounts it in different places.
     */
    private var payTakeSpendViewHolder: IPayBaseViewHolder? = null
    private var takeSpendRecommendViewHolder:TakeSpendRecommendViewHolder? = null
    private var mLargeRemittanceViewHolder: LargeRemittanceViewHolder? = null
    private var ordinaryOrderInfoViewHolder: OrdinaryOrderInfoViewHolder? = null
    private var tripPayViewHolder: TripPayViewHolder? = null
    private var mThirdPayTypeViewHolder: ThirdPayTypeViewHolder? = null
    /**
     * Rounded container for the self-pay rows (card restriction tip, self pay types, points); it
     * reaches the screen only when initViewHolder puts it inside the trip pay view.
     */
    var selfModel: RoundLinearLayout? = null
    var ordinaryPayContainer: RoundLinearLayout? = null
    /**
     * Reset to false on each build in initViewHolder; nothing in this class reads it.
     */
    var addEmptyView: Boolean = false

    // 大额转账容器
    var largeRemittanceContainer: RoundLinearLayout? = null

    /**
     * Set lazily by initInvocation, in practice at the first read of payData, and set back to null
     * in onDestroy.
     */
    private var payInvocation: PayInvocation? = null

    // 带标题的拿去花容器
    var payHasTitelContainer: RoundLinearLayout? = null

    /**
     * Passed to PayThirdOrdinaryLifeObserver in initView: a success goes through the shared
     * invocation, and a switch request opens the pay type selection of the self pay holder.
     */
    private val thirdResultListener = object : IPayThirdResultListener {
        // 支付成功
        override fun doPaySucces() {
            payInvocation?.doPaySucces()
        }

        // 切换到其他支付方式
        override fun changePayWay() {
            mSelfPayTypeViewHolder?.go2PayTypeSelectFragment()
        }
    }

    /**
     * The order matters: the observable gets the cache bean before any holder subscribes, and the
     * precondition and amount fixes run before loadData publishes the default selection. Views are
     * built only after that, so they render from the adjusted state.
     */
    init {
        addHeadTitleView()

        UpdateSelectPayDataObservable.setPaymentCacheBean(cacheBean)
        cacheBean?.payUserVerifyInfoModel?.payAccountInfoModel?.isNativeSupportFinger = DeviceInfos.instance.isNativeSupportFinger
        payManagerShadow.preconditionBlock()
        initStillNeedToPay()
        // Inflated without a parent, so it has no layout params until initViewHolder adds it to
        // the trip pay view.
        selfModel = LayoutInflater.from(FoundationContextHolder.context)
            .inflate(R.layout.payv2_type_ordinary_self_model_layout_v2, null) as RoundLinearLayout
        ordinaryPayContainer = (LayoutInflater.from(FoundationContextHolder.context)
            .inflate(R.layout.payv2_type_ordinary_pay_container_layout, null) as? RoundLinearLayout)
        // Added after any title view from addHeadTitleView, so the title stays above the payment
        // blocks.
        payOrdinaryContainer?.addView(ordinaryPayContainer)
        ordinaryPayContainer?.let {
            // Params exist only after the addView above, which gives the child
            // LinearLayout.LayoutParams. Without take-spend compliance a 30dp bottom gap is kept.
            // With compliance the titled take-spend container follows directly, so the gap is 0.
            val param = it.layoutParams as? LinearLayout.LayoutParams
            param?.leftMargin = PayViewUtil.dip2Pixel(10)
            param?.rightMargin = PayViewUtil.dip2Pixel(10)
            if (payData.paymentCacheBean?.abTestInfo?.isTakeSpendCompliance() == false) {
                param?.bottomMargin = PayViewUtil.dip2Pixel(30)
            } else {
                param?.bottomMargin = 0
            }
            // Setting the params again makes the view request a layout with the new margins.
            param?.let { p ->
                it.layoutParams = p
            }
        }
        // loadData runs before initView because it fixes the default pay type and bankListOfSelf,
        // which the holders read.
        loadData()
        initView()
        showCustomViewDialog()

        walletCallNativeListener()
    }

    /**
     * @Title       addHeadTitleView
     * @Description 处理列表页头部文案
     * @Params      NA
     * @Return      NA
     */
    private fun addHeadTitleView() {
        // Only under take-spend compliance does the page get a pay type heading. refreshPage calls
        // this again after clearing the container, so the heading is added once per rebuild.
        if (payData.paymentCacheBean?.abTestInfo?.isTakeSpendCompliance() == true) {
            val titleTextView = TextView(fragmentActivity)
            titleTextView.setPadding(PayViewUtil.dip2Pixel(16), PayViewUtil.dip2Pixel(12), PayViewUtil.dip2Pixel(16), PayViewUtil.dip2Pixel(5))
            titleTextView.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_666666))
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            val paint = titleTextView.paint
            // A 1px stroke with FILL_AND_STROKE draws the glyphs thicker, which looks bold without
            // a bold typeface.
            paint.strokeWidth = 1f
            paint.style = Paint.Style.FILL_AND_STROKE
            titleTextView.text = PayResourcesUtil.getString(R.string.payV2_pay_type)
            payOrdinaryContainer?.addView(titleTextView)
        }
    }

    private fun showCustomViewDialog() {
        // The values C and D replace the discount dialog with a toast and a trace: D logs
        // c_pay_discounttoast2 and C logs c_pay_discounttoast3. Any other value, including null,
        // takes the dialog path.
        if (!(cacheBean?.abTestInfo?.DiscountToastShow == "C" || cacheBean?.abTestInfo?.DiscountToastShow == "D")) {
            // The dialog is shown only when the activity is alive and a card-hit discount exists.
            if (fragmentActivity != null && !(fragmentActivity.isFinishing) && cacheBean?.discountCacheModel?.cardHitDiscount != null) {
                PayCustomViewDialog(fragmentActivity, payData)
            }
        } else {
            // The toast text is the tip stored under key 123 in the cache.
            val traceCode = if (cacheBean?.abTestInfo?.DiscountToastShow == "D") "c_pay_discounttoast2" else "c_pay_discounttoast3"
            PayLogUtil.logTrace(traceCode, PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
            PayCustomToast.showToast(fragmentActivity, cacheBean?.getTextFromTips("123"))
        }
    }

    private fun loadData() {
        // Points are switched on only when infoModelV2 status equals 1. Any other status, or a
        // missing infoModelV2, sets tripPointOpen to false.
        cacheBean?.payTripPointInfo?.let { ctripPoint ->
            ctripPoint.tripPointOpen = cacheBean?.payTripPointInfo?.infoModelV2?.status == 1
        }
        // A default that contains type 512 is reset to 0 when the take-spend info says it cannot
        // be used, so the page does not open with an unusable take-spend selected. If the
        // take-spend info is missing, the default is kept.
        if (PaymentType.containPayType(cacheBean?.defaultPayInfo?.selectPayType
                ?: 0, 512)
        ) {
            val takeSpendInfo = cacheBean?.takeSpendViewModel?.info
            takeSpendInfo?.let { info ->
                if (!info.isCanUse) {
                    cacheBean?.defaultPayInfo?.selectPayType = 0
                }
            }
        }
        // With type 2 and a preset card, the card is selected through the bank selection listener,
        // as if the user had picked it. In every other case the default info is published straight
        // to the observers.
        val defaultNeedSelectSelfPayEle = cacheBean?.defaultPayInfo?.selectPayType == 2
        if (defaultNeedSelectSelfPayEle) {
            // 默认已有选中卡时主动触发选卡
            if (cacheBean?.defaultPayInfo?.selectCardModel != null) {
                val presenter = PayOnBankSelectedListener(null)
                presenter.selectCreditCard(cacheBean, cacheBean?.defaultPayInfo?.selectCardModel, 0, false)
            } else {
                UpdateSelectPayDataObservable.updateSelectPayData(cacheBean, cacheBean?.defaultPayInfo, false)
            }
        } else {
            UpdateSelectPayDataObservable.updateSelectPayData(cacheBean, cacheBean?.defaultPayInfo, false)
        }

        // Builds the self-pay data once and keeps only the first element of the returned pair.
        cacheBean?.bankListOfSelf = PayTypeCardModule(payData, cacheBean, fragmentActivity, true).buildSelfPayData().first
    }

    /**
     * Does nothing when the cache is missing or the presenter is not attached. Otherwise the
     * holders are built, the invocation is ensured and the life observer is added.
     */
    fun initView() {
        if (this.cacheBean == null || !this.isAttached) {
            return
        }
        initViewHolder()
        initInvocation()
        val lifecycle = fragmentActivity?.lifecycle
        // For hosts that are not a CtripPayBaseActivity the cast gives null, but the observer is
        // still added.
        lifecycle?.addObserver(PayThirdOrdinaryLifeObserver(fragmentActivity as? CtripPayBaseActivity, cacheBean, thirdResultListener))
        // 推荐ViewHolder
        val recommendViewHolder = RecommendViewHolder(payData)
        // The recommendation view hangs off the submit button rather than a container, so it needs
        // paySubmitButtonViewHolder from initViewHolder.
        paySubmitButtonViewHolder?.addExtendView(recommendViewHolder.initView())
        observerHandle(recommendViewHolder, recommendViewHolder.getView())
    }

    /**
     * 主订单金额大于0且与还需支付金额不一致时，以主订单金额为准
     */
    private fun initStillNeedToPay() {
        if (cacheBean == null) {
            return
        }
        // Example: a main order amount of 500 and a still-to-pay of 450 sets still-to-pay to 500.
        // A main amount of 0 or less leaves still-to-pay unchanged.
        if (cacheBean.orderInfoModel.mainOrderAmount.priceValue > 0 && cacheBean.orderInfoModel.mainOrderAmount.priceValue != cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue) {
            cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue = cacheBean.orderInfoModel.mainOrderAmount.priceValue
        }
    }

    /**
     * 页面数据请求成功执行
     */
    private fun initViewHolder() {
        // Clears the background and corners on each build, because refreshPage reuses the same
        // selfModel.
        selfModel?.setBackgroundColor(0)
        selfModel?.setRadius(0f, 0f, 0f, 0f)
        addEmptyView = false
        // Gets payInvocation directly rather than through payData. It is already set, because
        // addHeadTitleView and the init block read payData before this point.
        paySubmitButtonViewHolder = PaySubmitButtonViewHolder(payInvocation)
        observerHandle(paySubmitButtonViewHolder, paySubmitButtonViewHolder?.getView())

        // The order info is mounted into payOrdinaryHead, apart from the payment containers.
        ordinaryOrderInfoViewHolder = OrdinaryOrderInfoViewHolder(attached, null, cacheBean, payOrdinaryHead)
        mountViewHead(ordinaryOrderInfoViewHolder)

        // Built before the account restriction view, whose view is inserted at index 0 of the
        // outer container.
        ordinaryGiftCardViewHolder = OrdinaryGiftCardViewHolder(attached, cacheBean!!)
        // 账户受限卡
        mountAccountRestrictView()
        val giftCardView = ordinaryGiftCardViewHolder?.initView()
        ordinaryGiftCardViewHolder?.let {
            observerHandle(it, giftCardView)
        }
        // takeSpendView stays null under compliance; in that case take-spend is mounted later in
        // its own titled container.
        var takeSpendView: View? = null
        if (payData.paymentCacheBean?.abTestInfo?.isTakeSpendCompliance() == false) {
            payTakeSpendViewHolder = TakeSpendPayTypeViewHolder(payData)
            takeSpendView = payTakeSpendViewHolder?.initView()
            observerHandle(payTakeSpendViewHolder, payTakeSpendViewHolder?.getView())
        }

        // The top block is created only when gift card or take-spend produced a view; if neither
        // did, no top block is added.
        if (takeSpendView != null || giftCardView != null) {
            val topPayViewHolder = TopPayViewHolder(payData)
            observerHandle(topPayViewHolder, topPayViewHolder.initView())
            topPayViewHolder.getView()?.let { view ->
                ordinaryPayContainer?.addView(view)
            }
            // 礼品卡模块
            topPayViewHolder.addChildView(giftCardView)
            // 拿去花模块
            if (takeSpendView != null) {
                topPayViewHolder.addChildView(takeSpendView)
            }
            topPayViewHolder.getView()?.let {
                val param = it.layoutParams as? LinearLayout.LayoutParams
                // Leaves a 4dp gap between the top block and the trip pay block that follows.
                param?.setMargins(0, 0, 0, PayViewUtil.dip2Pixel(4))
                param?.let { p ->
                    it.layoutParams = p
                }
            }
        }

        // 卡限制控件
        mountCardRestrictView()
        // Only registers the gift card callback, so ordinaryGiftCardViewHolder must already exist.
        initGiftCard()

        // Mounted into selfModel after the card restriction tip, so the tip sits above the self
        // pay rows.
        mSelfPayTypeViewHolder = SelfPayTypeViewHolder(payData)
        mountViewSelf(mSelfPayTypeViewHolder)

        // 支持自有支付时添加携程支付模块
        if (cacheBean!!.supportPaySelf) {
            // selfModel appears on the page only through this trip pay view. Without self-pay
            // support, the selfModel holders are still built and subscribed but not attached here.
            tripPayViewHolder = TripPayViewHolder(payData)
            observerHandle(tripPayViewHolder, tripPayViewHolder?.initView())
            (tripPayViewHolder?.getView() as? ViewGroup)?.addView(selfModel)
            tripPayViewHolder?.getView()?.let { view ->
                ordinaryPayContainer?.addView(view)
            }
        }
        // 品牌ID为空时不显示大额转账
        if (!cacheBean?.largeRemittanceModel?.brandId.isNullOrBlank()) {
            // A missing or blank brandId skips this block. Otherwise large remittance gets its own
            // container, with a 4dp top margin, inside ordinaryPayContainer.
            largeRemittanceContainer = LayoutInflater.from(FoundationContextHolder.context)
                .inflate(R.layout.payv2_type_largeremittance_pay_container_layout, null) as RoundLinearLayout
            mLargeRemittanceViewHolder = LargeRemittanceViewHolder(attached, cacheBean!!)
            observerHandle(mLargeRemittanceViewHolder, mLargeRemittanceViewHolder?.initView())
            mLargeRemittanceViewHolder?.getView()?.let { view ->
                largeRemittanceContainer?.addView(view)
            }
            ordinaryPayContainer?.addView(largeRemittanceContainer)
            largeRemittanceContainer?.let {
                val param = it.layoutParams as? LinearLayout.LayoutParams
                param?.setMargins(0, PayViewUtil.dip2Pixel(4), 0, 0)
                param?.let { p ->
                    it.layoutParams = p
                }
            }
        }
        // 第三方支付方式
        mThirdPayTypeViewHolder = ThirdPayTypeViewHolder(cacheBean, payData)
        // Added after large remittance, so it is the last block inside ordinaryPayContainer.
        observerHandle(mThirdPayTypeViewHolder, mThirdPayTypeViewHolder?.initView())
        mThirdPayTypeViewHolder?.getView()?.let { view ->
            ordinaryPayContainer?.addView(view)
        }

        // Under compliance, take-spend goes into a titled container that is added to the outer
        // container after ordinaryPayContainer. If inflating or the cast gives null, the elvis
        // below mounts the holder directly instead.
        if (payData.paymentCacheBean?.abTestInfo?.isTakeSpendCompliance() == true) {
            payTakeSpendViewHolder = TakeSpendPayTypeViewHolder(payData)
            payHasTitelContainer = LayoutInflater.from(FoundationContextHolder.context).inflate(R.layout.payv2_type_has_title_pay_container_layout, null) as? RoundLinearLayout
            payHasTitelContainer?.apply {
                val titleTv = findViewById<TextView>(R.id.pay_tv_loanpay_title)?.apply {
                    this.paint.apply {
                        this.strokeWidth = 1f
                        this.style = Paint.Style.FILL_AND_STROKE
                    }

                    // Uses loadPayTitle checked through ViewUtil.checkString, with the take-spend
                    // title resource as the fallback.
                    this.text = ViewUtil.checkString(cacheBean!!.loanPayTitle, PayResourcesUtil.getString(R.string.pay_take_spend_title))
                }
                payOrdinaryContainer.addView(payHasTitelContainer)
                (layoutParams as? LinearLayout.LayoutParams)?.apply {
                    // These side margins match the 10dp margins of ordinaryPayContainer, so the
                    // blocks line up.
                    leftMargin = PayViewUtil.dip2Pixel(10)
                    rightMargin = PayViewUtil.dip2Pixel(10)
                    // Here layoutParams refers to the container, so the edited params are set back
                    // on it.
                    layoutParams = this
                }
                // The view is detached from any earlier parent first, because adding a view that
                // already has a parent throws IllegalStateException.
                payTakeSpendViewHolder?.initView()?.apply {
                    (parent as?ViewGroup)?.removeView(this)
                    payHasTitelContainer?.addView(this)
                }
                observerHandle(payTakeSpendViewHolder, payTakeSpendViewHolder?.getView())
            } ?: mountView(payTakeSpendViewHolder)
        }

        // The notice comes after all payment blocks in the outer container; this line needs a
        // non-null fragmentActivity.
        ordinaryPayNoticeViewHolder = OrdinaryPayNoticeViewHolder(fragmentActivity!!, cacheBean)
        mountView(ordinaryPayNoticeViewHolder)

        // 携程积分支付方式
        if (cacheBean!!.payTripPointInfo.infoModelV2 != null) {
            // The points row is appended to selfModel only when points info exists.
            payCtripPointViewHolder = PayCtripPointViewHolder(payData)
            mountViewSelf(payCtripPointViewHolder)
        }
        if (payData.paymentCacheBean?.abTestInfo?.isTakeSpendCompliance() == true) {
            // Gets the scroll view and is subscribed here, but this class does not add its view to
            // any container.
            takeSpendRecommendViewHolder = TakeSpendRecommendViewHolder(payData, scrollView)
            observerHandle(takeSpendRecommendViewHolder, takeSpendRecommendViewHolder?.initView())
        }
    }

    private fun initGiftCard() {
        // 注册礼品卡回调
        ordinaryGiftCardViewHolder?.regieterGiftCardViewHolderCallBack(object : GiftCardViewHolderCallBack {
            override fun goGiftCardFragment(walletFullPayViewModel: WalletFullPayViewModel?) {
                fragmentActivity?.let {
                    // Opened only when fragmentActivity is present; the holder's current gift card
                    // usage is passed in.
                    val giftCardFragment = GiftCardFragment.getInstance(cacheBean, ordinaryGiftCardViewHolder?.isUsedGiftCard(), walletFullPayViewModel, object : GiftCardFragment.OnFinishClickListener {
                        var mIsUseTicket = ""
                        // Stores the choice as 1 or 0. If the value stays empty, the fragment
                        // closed without a finish click.
                        override fun onFinishClick(isUseTicket: Boolean) {
                            mIsUseTicket = if (isUseTicket) "1" else "0"
                        }

                        // Example: an old type of 2 with a finish of 1 becomes 3 when
                        // containPayType reports type 1 absent. An old type of 3 with a finish of
                        // 0 becomes 2. The checks keep type 1 from being added or removed twice.
                        override fun onDestroy(oldSelectPayType: Int) {
                            var selectPayType = oldSelectPayType
                            // 1、判断使用加或减
                            if (!TextUtils.isEmpty(mIsUseTicket)) {
                                if ("1".equals(mIsUseTicket)) {
                                    // 使用礼品卡，未选中礼品卡支付方式时加上
                                    if (!PaymentType.containPayType(selectPayType, 1)) {
                                        selectPayType += 1
                                    }
                                }
                                // 不使用
                                if (!"1".equals(mIsUseTicket)) {
                                    // 礼品卡支付方式已选中，但是不使用，删除
                                    if (PaymentType.containPayType(selectPayType, 1)) {
                                        selectPayType -= 1
                                    }
                                }
                            }

                            // Written back in every case. With no finish click, the old type is
                            // stored unchanged and the gift card holder is left as it was.
                            cacheBean?.selectPayInfo?.selectPayType = selectPayType
                            // 2、修改是否使用状态
                            if (!TextUtils.isEmpty(mIsUseTicket)) {
                                ordinaryGiftCardViewHolder?.getOnFinishCilck("1" == mIsUseTicket)
                            }
                        }

                        override fun reloadPage() {
                            // Reloads the whole activity rather than rebuilding through
                            // refreshPage.
                            reloadFragment()
                        }

                        override fun paymentSuccess() {
                            payInvocation?.doPaySucces()
                        }
                    })
                    // Added under the tag GiftCardFragment through the host's support fragment
                    // manager.
                    CtripFragmentExchangeController.addFragment(it.supportFragmentManager, giftCardFragment, "GiftCardFragment")
                    PayLogUtil.payLogDevTrace("o_pay_goto_giftcard")
                }
            }
        })
    }

    /**
     * Only a CtripOrdinaryPayActivity host can reload; with any other host this does nothing.
     */
    fun reloadFragment() {
        val ordinaryActivity = fragmentActivity as? CtripOrdinaryPayActivity
        ordinaryActivity?.reloadOrdinaryPayActivity()
    }

    /**
     * 账户受限的view模块
     */
    private fun mountAccountRestrictView() {
        // Returns when there is no cache bean, or when the tip under key 120 is missing or empty.
        val bankTip: String = payData.paymentCacheBean?.getTextFromTips("120") ?: return
        if (TextUtils.isEmpty(bankTip)) {
            return
        }

        val accountRestrictView = PayTypeRestrictCardViewHolder(bankTip, false)
        val restrictView = accountRestrictView.initView()
        observerHandle(accountRestrictView, accountRestrictView.getView())
        restrictView?.let {
            // Index 0 puts the warning above everything in the outer container, including the
            // compliance title.
            payOrdinaryContainer.addView(it, 0)
        }
        accountRestrictView.getView()?.let {
            val param = it.layoutParams as? LinearLayout.LayoutParams
            param?.topMargin = PayViewUtil.dip2Pixel(12)
            param?.bottomMargin = PayViewUtil.dip2Pixel(12)
            param?.leftMargin = PayViewUtil.dip2Pixel(12)
            param?.rightMargin = PayViewUtil.dip2Pixel(12)
            param?.let { p ->
                it.layoutParams = p
            }
        }
    }

    /**
     * 卡限制的view模块
     */
    private fun mountCardRestrictView() {
        // Shown only when payment is restricted and not blacklisted; a blank bank tip falls back
        // to the default limit hint.
        if (!(payData.paymentCacheBean?.isPayRestrict!! && !payData.paymentCacheBean?.isPayRestrictBlack!!)) {
            return
        }
        val bankPaymentTip = payData.paymentCacheBean?.bankPaymentTip
        val tipText = if (bankPaymentTip.isNullOrBlank()) {
            PayResourcesUtil.getString(R.string.payV2_type_limited_hint)
        } else {
            bankPaymentTip
        }
        val cardRestricViewHolder = PayTypeRestrictCardViewHolder(tipText, true)
        // Mounted into selfModel ahead of the self pay types.
        mountViewSelf(cardRestricViewHolder)
    }

    /**
     * The three mount helpers differ only in the parent they use: the outer container, selfModel
     * or the head. Each builds the view, adds it when it is non-null, then runs observerHandle.
     */
    private fun mountView(viewHolder: IPayBaseViewHolder?) {
        viewHolder?.let {
            val view = it.initView()
            view?.let { v ->
                payOrdinaryContainer.addView(v)
            }
            observerHandle(it, view)
        }
    }

    private fun mountViewSelf(viewHolder: IPayBaseViewHolder?) {
        viewHolder?.let {
            val view = it.initView()
            view?.let { v ->
                selfModel?.addView(v)
            }
            observerHandle(it, view)
        }
    }

    private fun mountViewHead(viewHolder: IPayBaseViewHolder?) {
        viewHolder?.let {
            val view = it.initView()
            view?.let { v ->
                payOrdinaryHead?.addView(v)
            }
            observerHandle(it, view)
        }
    }

    /**
     * A holder with no view is removed from the observable, so only holders with a view get
     * selection updates. Holders that do not implement PayDataObserver are ignored.
     */
    private fun observerHandle(viewHolder: IPayBaseViewHolder?, view: View?) {
        if (viewHolder is PayDataObserver) {
            if (view != null) {
                UpdateSelectPayDataObservable.addObserver(viewHolder)
            } else {
                UpdateSelectPayDataObservable.deleteObserver(viewHolder)
            }
        }
    }

    /**
     * 刷新页面
     */
    private fun refreshPage(): CtripDialogHandleEvent {
        // Handed to PayInvocation as a dialog callback. It rebuilds the views from the current
        // cache; loadData and the invocation are not redone.
        return object : CtripDialogHandleEvent {
            override fun callBack() {
                // 清除所有页面，重新画。
                payOrdinaryContainer.removeAllViews()
                ordinaryPayContainer?.removeAllViews()
                // selfModel is detached from its old parent, because initViewHolder adds it to a
                // new trip pay view, and a view that still has a parent cannot be added again.
                selfModel?.removeAllViews()
                (selfModel?.parent as? ViewGroup)?.removeView(selfModel)
                // The old order info view is removed because mountViewHead adds a new one.
                ordinaryOrderInfoViewHolder?.getView()?.let { payOrdinaryHead.removeView(it) }
                addHeadTitleView()
                // Added back after addHeadTitleView, so the title comes first, and before
                // initViewHolder, so later blocks follow it.
                payOrdinaryContainer.addView(ordinaryPayContainer)
                initViewHolder()
            }
        }
    }

    /**
     * 滚动页面到最顶部
     */
    private fun scrollToTop(): CtripDialogHandleEvent {
        return object : CtripDialogHandleEvent {
            override fun callBack() {
                // Posted to the view so the scroll runs after pending layout passes.
                scrollView.post { scrollView.scrollTo(0, 0) }
            }
        }
    }

    private fun initInvocation() {
        // Keeps one invocation at a time. After onDestroy sets it to null, the next read of
        // payData would create a new one.
        if (payInvocation == null) {
            payInvocation = PayInvocation(this.cacheBean, this.attached, refreshPage(), scrollToTop(), this)
        }
    }

    /**
     * Any read creates the invocation if it is missing, so the first read, even from init, builds
     * it with this manager's refresh and scroll callbacks.
     */
    private val payData: IPayInterceptor.Data
        get() {
            initInvocation()
            return payInvocation!!
        }

    override fun selfPayTypeViewHolder(): SelfPayTypeViewHolder? {
        return mSelfPayTypeViewHolder
    }

    /**
     * Created on first call and reused after that. The fully qualified name makes the call go to
     * the constructor, not to this method with the same name.
     */
    override fun PayTypeCardOverdueViewHolder(): PayTypeCardOverdueViewHolder? {
        if (payTypeCardOverdueViewHolder == null) {
            payTypeCardOverdueViewHolder = ctrip.android.pay.view.viewholder.PayTypeCardOverdueViewHolder(payData)
        }
        return payTypeCardOverdueViewHolder
    }

    override fun paySubmitButtonViewHolder(): PaySubmitButtonViewHolder? {
        return paySubmitButtonViewHolder
    }

    override fun ordinaryGiftCardViewHolder(): OrdinaryGiftCardViewHolder? {
        return ordinaryGiftCardViewHolder
    }

    override fun payCtripPointViewHolder(): IPayBaseViewHolder? {
        return payCtripPointViewHolder
    }

    override fun payTakeSpendViewHolder(): IPayBaseViewHolder? {
        return payTakeSpendViewHolder
    }

    override fun payTakeSpendRecommendViewHolder(): IPayBaseViewHolder? {
        return takeSpendRecommendViewHolder
    }

    fun ordinaryOrderInfoViewHolder(): OrdinaryOrderInfoViewHolder? {
        return ordinaryOrderInfoViewHolder
    }

    override fun ordinaryPayNoticeViewHolder(): OrdinaryPayNoticeViewHolder? {
        return ordinaryPayNoticeViewHolder
    }

    override fun largeRemittanceViewHolder(): IPayBaseViewHolder? {
        return mLargeRemittanceViewHolder
    }

    override fun onResume() {
        // The self pay holder resumes before the base presenter.
        mSelfPayTypeViewHolder?.onResume()

        super.onResume()
    }

    private fun walletCallNativeListener() {
        // Unregistering first leaves a single handler for this id and key, even if an earlier
        // manager registered one.
        CtripEventCenter.getInstance().unregister("CALL_PAY_EVENT_ID", "doPayOperation")
        CtripEventCenter.getInstance().register("CALL_PAY_EVENT_ID", "doPayOperation") { eventType, eventObject ->
            PayLogUtil.payLogDevTrace("o_pay_wallet_accept_crn_callback", eventType)
            // The event may arrive on another thread, so all view and fragment work is moved to
            // the UI thread.
            ThreadUtils.runOnUiThread {
                if (eventType == "doPayOperation") {
                    val cardPresenter = HandleWalletBindCardPresenter(payData.paymentCacheBean)
                    val walletBindCardModel = cardPresenter.getWalletBindCardModel(eventObject)
                    when {
                        // Operation 0 clears the half-screen fragments and opens the card bin page
                        // with the given card number.
                        walletBindCardModel.cardOpration == 0 -> {
                            // 跳转卡bin页面
                            PayHalfFragmentUtil.removeHalfScreenAllFragment(payData.fragmentActivity?.supportFragmentManager)
                            PayLogUtil.payLogDevTrace("o_pay_wallet_crn_cardbin")
                            cardPresenter.go2CardBin(payData, attached, walletBindCardModel.cardNo)
                        }
                        // Operation 4 cancels: it restores the selection saved before the wallet
                        // flow, puts a clone of its card into cardViewPageModel and resets
                        // pageScene to 0.
                        walletBindCardModel.cardOpration == 4 -> {
                            // 取消选择银行卡，恢复之前的选择
                            PayLogUtil.payLogDevTrace("o_pay_wallet_crn_back")
                            PayCardUtil.clearWalletBindCardModel(payData.paymentCacheBean)
                            cacheBean?.selectPayInfo = cacheBean?.preSelectPayInfoModel
                            cacheBean?.run {
                                cardViewPageModel?.selectCreditCard = this?.selectPayInfo?.selectCardModel?.clone()
                                pageScene = 0
                            }
                        }
                        walletBindCardModel.cardOpration == 5 -> {
                            // Operation 5 selects large remittance and submits. If the current
                            // activity is finishing, this runs 200ms later instead of right away.
                            var payWithLargeRemittance: Runnable = Runnable {
                                PayHalfFragmentUtil.removeHalfScreenAllFragment(payData.fragmentActivity?.supportFragmentManager)
                                mLargeRemittanceViewHolder?.selectLargeRemittanceType()
                                // 发起支付
                                paySubmitButtonViewHolder?.submitPay()
                            }

                            if (CtripPayInit.getCurrentFragmentActivity()?.isFinishing == true) {
                                ThreadUtils.postDelayed(payWithLargeRemittance, 200)
                            } else {
                                payWithLargeRemittance.run()
                            }
                        }
                        walletBindCardModel.cardOpration == 6 -> {
                            // 不做处理
                        }
                        else -> {
                            // Operations 1 and 2 carry a card. Any other code that reaches this
                            // branch clears the wallet bind model and does nothing else.
                            var cardSign = (walletBindCardModel.cardOpration == 1 || walletBindCardModel.cardOpration == 2)
                            var ab = "B"
                            if (!cardSign) {
                                PayCardUtil.clearWalletBindCardModel(cacheBean)
                            } else if (ab == walletBindCardModel.payConfirmAb && walletBindCardModel.cardOpration == 1) {
                                PayLogUtil.payLogDevTrace("o_pay_wallet_payConfirmAb_b")
                                CtripEventCenter.getInstance().sendMessage("closedWalletBindCard", null)
                                PayHalfFragmentUtil.removeHalfScreenAllFragment(payData.fragmentActivity?.supportFragmentManager)
                                cacheBean?.isJumpCRNBindCardPage = false

                                var payBindCardFragment = PayBindCardFragment.newInstance(cacheBean, walletBindCardModel)
                                // A non-zero result, null included, submits the bind-card payment.
                                // A result of 0 puts the cardInfoId on the selected card and runs
                                // the failure flow with code -1.
                                payBindCardFragment.setCallback { bindResult: Int? ->
                                    if (bindResult != 0) {
                                        PayLogUtil.payLogDevTrace("o_pay_wallet_crn_submit")
                                        WalletBindCardPaySubmitPresenter(payData, walletBindCardModel, false, payBindCardFragment).submit()
                                    } else {
                                        var selectCardModel = cacheBean?.selectPayInfo?.selectCardModel
                                        if (selectCardModel != null) {
                                            var responseModel = ServerResponsedBindCardDataModel().apply {
                                                cardInfoId = walletBindCardModel?.cardInfoId
                                            }
                                            selectCardModel.serverResponsedBindCardDataModel = responseModel
                                        }

                                        var failedPresenter = WalletBindCardPayFaildPresenter(payData)
                                        failedPresenter.handle(-1, object : PayHttpCallback<UsedCardSecondResponseType?> {
                                            override fun onSucceed(response: UsedCardSecondResponseType?) {
                                                // On success the wallet bind model is cleared. On
                                                // failure the earlier selection is restored as in
                                                // operation 4, but pageScene is left unchanged.
                                                PayCardUtil.clearWalletBindCardModel(cacheBean)
                                            }

                                            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                                                cacheBean?.selectPayInfo = cacheBean?.preSelectPayInfoModel
                                                cacheBean?.run {
                                                    cardViewPageModel?.selectCreditCard = this?.selectPayInfo?.selectCardModel?.clone()
                                                }
                                            }
                                        })
                                    }
                                }

                                // The bind card fragment is shown as a half screen through the
                                // host's fragment manager.
                                PayHalfFragmentUtil.go2Fragment(true, fragmentActivity?.supportFragmentManager, payBindCardFragment, null)
                            } else {
                                // 提交绑卡订单
                                PayHalfFragmentUtil.removeHalfScreenAllFragment(payData.fragmentActivity?.supportFragmentManager)
                                PayLogUtil.payLogDevTrace("o_pay_wallet_crn_submit")
                                var submitPresenter = WalletBindCardPaySubmitPresenter(payData, walletBindCardModel)
                                submitPresenter.submit()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // UpdateSelectPayDataObservable is shared state, so it is emptied here to keep holders of
        // this page from getting later updates. The invocation is released and the wallet handler
        // is unregistered.
        super.onDestroy()
        payInvocation?.onDestroy()
        payInvocation = null
        UpdateSelectPayDataObservable.deleteObservers()
        UpdateSelectPayDataObservable.clear()
        CtripEventCenter.getInstance().unregister("CALL_PAY_EVENT_ID", "doPayOperation")
    }
}
