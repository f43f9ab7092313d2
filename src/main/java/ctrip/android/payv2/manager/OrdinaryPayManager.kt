/*
 * Builds and runs the ordinary payment page inside a host FragmentActivity, with PaymentCacheBean
 * as the shared state. The init block first corrects that state: fingerprint support, the points
 * switch, an unusable take-spend default, and the amount still to pay. It then inflates the
 * containers, creates the view holders and mounts each one into a container. Holders that
 * implement PayDataObserver are registered with UpdateSelectPayDataObservable, so selection
 * changes reach them. One lazily created PayInvocation is passed to every holder as their data
 * handle; it carries callbacks that rebuild the page or scroll it to the top. A CtripEventCenter
 * handler routes wallet bind-card results, and onDestroy undoes the invocation, the observers and
 * that registration.
 */
package ctrip.android.payv2.manager

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.business.bankcard.ivew.IPayThirdResultListener
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.view.RoundLinearLayout
import ctrip.android.payv2.R
import ctrip.android.payv2.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.payv2.bankcard.util.PayCardUtil
import ctrip.android.payv2.http.model.PayHitDiscountModel
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.interceptor.PayInvocation
import ctrip.android.payv2.observer.PayDataObserver
import ctrip.android.payv2.observer.UpdateSelectPayDataObservable
import ctrip.android.payv2.presenter.HandleWalletBindCardPresenter
import ctrip.android.payv2.presenter.PayTypeCardModule
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.submit.WalletBindCardPaySubmitPresenter
import ctrip.android.payv2.view.PayCustomViewDialog
import ctrip.android.payv2.view.fragment.GiftCardFragment
import ctrip.android.payv2.view.giftcard.GiftCardViewHolderCallBack
import ctrip.android.payv2.view.orderdetail.PayTypeContentScrollView
import ctrip.android.payv2.view.sdk.base.CtripPayBaseActivity
import ctrip.android.payv2.view.sdk.ordinarypay.CtripOrdinaryPayActivity
import ctrip.android.payv2.view.sdk.ordinarypay.IOrdinaryPayViewHolders
import ctrip.android.payv2.view.utils.PayThirdOrdinaryLifeObserver
import ctrip.android.payv2.view.viewholder.OrdinaryGiftCardViewHolder
import ctrip.android.payv2.view.viewholder.OrdinaryOrderInfoViewHolder
import ctrip.android.payv2.view.viewholder.OrdinaryPayNoticeViewHolder
import ctrip.android.payv2.view.viewholder.PayCtripPointViewHolder
import ctrip.android.payv2.view.viewholder.PaySubmitButtonViewHolder
import ctrip.android.payv2.view.viewholder.PayTypeCardOverdueViewHolder
import ctrip.android.payv2.view.viewholder.PayTypeRestrictCardViewHolder
import ctrip.android.payv2.view.viewholder.RecommendViewHolder
import ctrip.android.payv2.view.viewholder.SelfPayTypeViewHolder
import ctrip.android.payv2.view.viewholder.TakeSpendPayTypeViewHolder
import ctrip.android.payv2.view.viewholder.TakeSpendRecommendViewHolder
import ctrip.android.payv2.view.viewholder.ThirdPayTypeViewHolder
import ctrip.android.payv2.view.viewholder.TopPayViewHolder
import ctrip.android.payv2.view.viewholder.TripPayViewHolder
import ctrip.android.payv2.view.viewmodel.TakeSpendViewModel
import ctrip.android.payv2.view.viewmodel.WalletFullPayViewModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * Views go into three places: payOrdinaryHead gets the order info, payOrdinaryContainer gets the
 * restrict tip, notice and B-variant take-spend plus ordinaryPayContainer, and
 * ordinaryPayContainer gets the top, trip-pay and third-party blocks.
 */
class OrdinaryPayManager(val cacheBean: PaymentCacheBean?, val fragmentActivity: FragmentActivity?, val payOrdinaryContainer : LinearLayout, val scrollView : PayTypeContentScrollView,  val payOrdinaryHead :LinearLayout): PayCommonPresenter<FragmentActivity>(fragmentActivity), IOrdinaryPayViewHolders {
    /**
     * Built with the tips text for key "122"; its preconditionBlock runs in init before the cache
     * is corrected or any view exists.
     */
    private val payManagerShadow: OrdinaryPayManagerShadow= OrdinaryPayManagerShadow(this, cacheBean?.getTextFromTips("122"))
    private var mSelfPayTypeViewHolder: SelfPayTypeViewHolder? = null
    private var mThirdPayTypeViewHolder: ThirdPayTypeViewHolder? = null
    private var payCtripPointViewHolder: IPayBaseViewHolder? = null
    private var tripPayViewHolder: TripPayViewHolder? = null
    internal var ordinaryGiftCardViewHolder: OrdinaryGiftCardViewHolder? = null
    private var payTypeCardOverdueViewHolder: PayTypeCardOverdueViewHolder? = null
    private var ordinaryPayNoticeViewHolder: OrdinaryPayNoticeViewHolder? = null
    private var payTakeSpendViewHolder: IPayBaseViewHolder? = null
    private var takeSpendRecommendViewHolder: TakeSpendRecommendViewHolder? = null
    private var paySubmitButtonViewHolder: PaySubmitButtonViewHolder? = null
    /**
     * Stays null until initInvocation runs and is set back to null in onDestroy, so a later
     * getPayData call builds a new one.
     */
    internal var payInvocation: PayInvocation? = null
    private var thirdResultListener: IPayThirdResultListener? = null
    private var ordinaryOrderInfoViewHolder: OrdinaryOrderInfoViewHolder? = null
    /**
     * Collects the self-pay, card-restrict and points views; it is only attached to the screen as
     * a child of the trip-pay view when supportPaySelf is true.
     */
    var selfModel: RoundLinearLayout? = null
    var ordinaryPayContainer :RoundLinearLayout? = null


    var addEmptyView = false

    /**
     * The order below matters: the cache is registered with the observable and corrected before
     * loadData pushes the selection, and loadData runs before initView so the holders read the
     * corrected selection and bankListOfSelf.
     */
    init {
        thirdResultListener = object : IPayThirdResultListener {
            override fun doPaySucces() {
                payInvocation?.doPaySucces()
            }

            override fun changePayWay() {
                mSelfPayTypeViewHolder?.go2PayTypeSelectFragment()
            }
        }
        UpdateSelectPayDataObservable.setPaymentCacheBean(cacheBean)
        //设置是否支持指纹
        cacheBean?.let { cacheBean ->
            cacheBean.payUserVerifyInfoModel?.payAccountInfoModel?.let {
                // The fingerprint flag is only written when the verify info and its account info
                // are both present.
                val isFinger: Boolean = DeviceInfos.instance.isNativeSupportFinger
                it.isNativeSupportFinger = isFinger
            }
        }
        payManagerShadow.preconditionBlock()
        initStillNeedToPay()
        // Both layouts are inflated with a null root, so they have no layout params until a parent
        // adds them.
        selfModel = LayoutInflater.from(FoundationContextHolder.context).inflate(R.layout.payv2_type_ordinary_self_model_layout_v2, null) as RoundLinearLayout
        ordinaryPayContainer = (LayoutInflater.from(FoundationContextHolder.context).inflate(R.layout.payv2_type_ordinary_pay_container_layout, null) as? RoundLinearLayout)
        // Adding the view first lets LinearLayout give it default LinearLayout.LayoutParams, which
        // the block below can then cast and change.
        payOrdinaryContainer.addView(ordinaryPayContainer)
        //拿去花非B版时底部留白30dp
        ordinaryPayContainer?.let {
            val params: LinearLayout.LayoutParams? = it.layoutParams as? LinearLayout.LayoutParams
            params?.leftMargin = PayViewUtil.dip2Pixel(10)
            params?.rightMargin = PayViewUtil.dip2Pixel(10)
            // This getPayData call already creates payInvocation during init, so initInvocation
            // later in initView finds it set. The 30dp bottom margin applies only when
            // isTakeSpendB is exactly false; true or a missing abTestInfo gives 0.
            val isTakeSpendA : Boolean = getPayData().paymentCacheBean?.abTestInfo?.isTakeSpendB == false
            if(isTakeSpendA){
                params?.bottomMargin = PayViewUtil.dip2Pixel(30)
            }else{
                params?.bottomMargin = 0
            }
            if (params != null) {
                it.layoutParams = params
            }
        }

        // loadData must come before initView because the holders read the selection and bank list
        // it sets.
        loadData()
        initView()
        showCustomViewDialog()
        walletCallNativeListener()

    }

    /**
     * Does nothing once the activity is finishing or when no card hit discount is cached.
     * Otherwise it only constructs PayCustomViewDialog, and any display happens in that
     * constructor.
     */
    private fun showCustomViewDialog() {
        if (fragmentActivity == null || fragmentActivity.isFinishing) {
            return
        }
        val discountModel: PayHitDiscountModel? = cacheBean?.discountCacheModel?.cardHitDiscount
        discountModel?.let {
            PayCustomViewDialog(fragmentActivity,getPayData())
        }

    }






    /**
     * Corrects the cached selection before any holder reads it, then publishes it. For example, a
     * points status of 1 with infoModelV2 present marks points open, while status 0 or a missing
     * model marks them closed.
     */
    private fun loadData() {
        if (cacheBean?.payTripPointInfo != null) {
            cacheBean?.payTripPointInfo?.isTripPointOpen =
                    cacheBean?.payTripPointInfo?.infoModelV2 != null &&
                            cacheBean?.payTripPointInfo?.infoModelV2?.status == 1
        }

        //默认选中拿去花但不可用时，重置选中的支付方式
        if (cacheBean != null) {
            val payInfo = cacheBean?.defaultPayInfo
            // Bit 512 is tested as a flag, but the reset sets the whole type to 0. For example,
            // 513 with unusable take-spend becomes 0 and also drops bit 1.
            if (PaymentType.containPayType(payInfo?.selectPayType ?: 0, 512)) {
                val takeSpendViewModel: TakeSpendViewModel? = cacheBean?.takeSpendViewModel
                val take = takeSpendViewModel?.info
                if (cacheBean != null && takeSpendViewModel != null && take != null && !take.isCanUse) {
                    cacheBean?.defaultPayInfo?.selectPayType = 0
                }
            }
        }

        //重置cardModel
        val selectPayIfno = cacheBean?.defaultPayInfo
        // This is an exact comparison with 2, not a bit test, so 3 (card plus bit 1) takes the
        // else branch and is published unchanged.
        if (cacheBean?.defaultPayInfo != null && cacheBean?.defaultPayInfo?.selectPayType == 2 && selectPayIfno?.selectCardModel != null) {
            // Reselecting the card through the listener re-derives the card state, with index 0
            // and false passed as the shown arguments.
            val onBankSelectedListener = PayOnBankSelectedListener(null)
            onBankSelectedListener.selectCreditCard(cacheBean, cacheBean?.defaultPayInfo?.selectCardModel, 0, false)
        } else {
            UpdateSelectPayDataObservable.updateSelectPayData(cacheBean, cacheBean?.defaultPayInfo, false)
        }

        // Keeps only the first element of the pair that buildSelfPayData returns.
        cacheBean?.bankListOfSelf = PayTypeCardModule(getPayData(), cacheBean, fragmentActivity, true).buildSelfPayData().first
    }


    /**
     * Returns without building anything when the cache is null or the presenter is not attached.
     * Each call adds another lifecycle observer to the activity.
     */
    fun initView() {
        if (cacheBean == null || !this.isAttached()) return
        initViewHolder()
        initInvocation()

        fragmentActivity?.let { activity ->
            activity?.lifecycle?.addObserver(
                    PayThirdOrdinaryLifeObserver(
                            activity as? CtripPayBaseActivity,
                            cacheBean,
                            thirdResultListener))
        }

        // Created after initInvocation so the button holds the non-null invocation. Its own view
        // is not placed in any container here.
        paySubmitButtonViewHolder = PaySubmitButtonViewHolder(payInvocation)
        observerHandle(paySubmitButtonViewHolder!!, paySubmitButtonViewHolder!!.view)
        val recommendViewHolder = RecommendViewHolder(getPayData())
        // The recommend view is hosted inside the submit button's extend area rather than in a
        // page container.
        paySubmitButtonViewHolder?.addExtendView(recommendViewHolder.initView())
        observerHandle(recommendViewHolder, recommendViewHolder.view)
    }

    /**
     * Makes the gift-card amount to pay start from the main order amount. For example, a main
     * amount of 10000 and stillNeedToPay of 0 sets stillNeedToPay to 10000, while a main amount of
     * 0 or less leaves it as it is.
     */
    private fun initStillNeedToPay(){
        cacheBean?.let {
            if (it.orderInfoModel.mainOrderAmount.priceValue > 0 &&
                    it.orderInfoModel.mainOrderAmount.priceValue != it.giftCardViewPageModel.stillNeedToPay.priceValue){
                it.giftCardViewPageModel.stillNeedToPay.priceValue = it.orderInfoModel.mainOrderAmount.priceValue
            }
        }
    }

    /**
     * Also run by the refreshPage callback after the containers are cleared. Mount order here sets
     * the on-screen order inside each container. The cacheBean!! uses below rely on initView's
     * null check, which holds for later calls because cacheBean is a val.
     */
    private fun initViewHolder() {

        selfModel?.setBackgroundColor(0)
        selfModel?.setRadius(0F,0F,0F,0F)
        addEmptyView = false
        // Order info is mounted into the head container, not the scrolling body.
        ordinaryOrderInfoViewHolder = OrdinaryOrderInfoViewHolder(getAttached(), null, cacheBean)
        mountViewHead(ordinaryOrderInfoViewHolder)

        //------------------ top ticket | takeSpend ----------------
        ordinaryGiftCardViewHolder = OrdinaryGiftCardViewHolder(attached = getAttached(), cacheBean = cacheBean!!)
        // Inserted at index 0 of payOrdinaryContainer, so the account tip sits above
        // ordinaryPayContainer.
        mountAccountRestrictView()
        // When initView returns null, observerHandle deregisters the holder instead of registering
        // it.
        val cardView = ordinaryGiftCardViewHolder?.initView()
        ordinaryGiftCardViewHolder?.let {
            observerHandle(it, cardView)
        }

        var takeSpendView: View? = null
        // Take-spend sits in the top block only when the flag is false. When it is true it is
        // mounted after the third-party block, and when it is null it is mounted in neither place.
        var isOpenTakeSpendB : Boolean? = getPayData().paymentCacheBean?.abTestInfo?.isTakeSpendB
        if(isOpenTakeSpendB == false){
            payTakeSpendViewHolder = TakeSpendPayTypeViewHolder(getPayData())
            takeSpendView = payTakeSpendViewHolder?.initView()
            observerHandle(payTakeSpendViewHolder!!, payTakeSpendViewHolder!!.view)
        }

        // The top block is built only when it has at least one child. cardView may still be null
        // when only take-spend is present. Its 4dp bottom margin is set after it is added, so the
        // layout params exist.
        if (cardView != null || takeSpendView != null) {
            val topHolder = TopPayViewHolder(getPayData())
                observerHandle(topHolder, topHolder.initView())
                topHolder.view?.let {
                    ordinaryPayContainer?.addView(it)
                }
                topHolder.addChildView(cardView)
                takeSpendView?.let { topHolder.addChildView(it) }
            topHolder.view?.let {
                val params: LinearLayout.LayoutParams? = it.layoutParams as? LinearLayout.LayoutParams
                val bottom = PayViewUtil.dip2Pixel(4)
                params?.setMargins(0, 0, 0, bottom)
                if (params != null) {
                    it.layoutParams = params
                }
            }
        }


        // Goes into selfModel before the self-pay holder, so the restriction tip appears above it.
        mountCardRestrictView()


        initGiftCard()

        mSelfPayTypeViewHolder = SelfPayTypeViewHolder(getPayData())


        mountViewSelf(mSelfPayTypeViewHolder)
        // A View may have only one parent, and after a refresh selfModel is still a child of the
        // old trip-pay view, so it is detached before being added to the new one.
        if (cacheBean!!.supportPaySelf) {
            tripPayViewHolder = TripPayViewHolder(getPayData())
            tripPayViewHolder?.let { observerHandle(it,it.initView()) }
            (selfModel?.parent as? ViewGroup)?.removeView(selfModel)
            (tripPayViewHolder?.view as? ViewGroup)?.addView(selfModel)

            tripPayViewHolder?.view?.let { ordinaryPayContainer?.addView(it) }
        }


        //-------------- [第三方支付方式]  -----------------
        mThirdPayTypeViewHolder = ThirdPayTypeViewHolder(cacheBean, getPayData())
        mThirdPayTypeViewHolder?.let { observerHandle(it,it.initView())
            it.view?.let { holderView -> ordinaryPayContainer?.addView(holderView) }
        }


        isOpenTakeSpendB = getPayData().paymentCacheBean?.abTestInfo?.isTakeSpendB
        if(isOpenTakeSpendB == true){
            payTakeSpendViewHolder = TakeSpendPayTypeViewHolder(getPayData())
            mountView(payTakeSpendViewHolder)

        }

        // The notice goes into payOrdinaryContainer after ordinaryPayContainer, and after
        // B-variant take-spend when that was mounted.
        ordinaryPayNoticeViewHolder = OrdinaryPayNoticeViewHolder(fragmentActivity!!, cacheBean!!)
        mountView(ordinaryPayNoticeViewHolder)


        // [积分] 没有对应积分信息则不显示
        if (cacheBean!!.payTripPointInfo.infoModelV2 != null) {
            payCtripPointViewHolder = PayCtripPointViewHolder(getPayData())
            mountViewSelf( payCtripPointViewHolder)
        }

        isOpenTakeSpendB = getPayData().paymentCacheBean?.abTestInfo?.isTakeSpendB
        if(isOpenTakeSpendB == true){
            // Gets the outer container and the scroll view. Its view is only registered for
            // updates here and is not added to a container.
            takeSpendRecommendViewHolder = TakeSpendRecommendViewHolder(getPayData(),payTakeSpendViewHolder as? TakeSpendPayTypeViewHolder,payOrdinaryContainer,scrollView)
            takeSpendRecommendViewHolder?.let { observerHandle(it, it.initView()) }

        }

    }


    /**
     * The callback opens GiftCardFragment. When that fragment is destroyed, the user's choice is
     * folded back into bit 1 of the selected pay type.
     */
    private fun initGiftCard() {
        //礼品卡方式
        ordinaryGiftCardViewHolder?.regieterGiftCardViewHolderCallBack(object : GiftCardViewHolderCallBack {
            override fun goGiftCardFragment(walletFullPayViewModel: WalletFullPayViewModel?) {
                if (fragmentActivity != null) {
                    val giftCardFragment = GiftCardFragment.getInstance(cacheBean, ordinaryGiftCardViewHolder?.isUsedGiftCard, walletFullPayViewModel, object : GiftCardFragment.OnFinishClickListener {
                        // Stays empty until onFinishClick runs, so closing the fragment without
                        // finishing leaves the type and the gift-card amount unchanged.
                        var mIsUseTicket = ""

                        override fun onFinishClick(isUseTicket: Boolean) {
                            mIsUseTicket = if (isUseTicket) "1" else "0"
                        }

                        override fun onDestroy(oldSelectPayType: Int) {
                            var selectPayType = oldSelectPayType
                            //礼品卡勾选
                            if (!TextUtils.isEmpty(mIsUseTicket)) {
                                // For example, an old type of 2 with the ticket used becomes 3,
                                // and an old type of 3 with the ticket not used becomes 2. The
                                // containPayType checks keep the bit from being added or removed
                                // twice.
                                if ("1" == mIsUseTicket && !PaymentType.containPayType(selectPayType, 1)) {
                                    selectPayType += 1
                                }
                                if ("1" != mIsUseTicket && PaymentType.containPayType(selectPayType, 1)) {
                                    selectPayType -= 1
                                }
                            }

                            //同步外层的selectPayType
                            cacheBean?.selectPayInfo?.selectPayType = selectPayType

                            // let on a non-null String always runs, so the emptiness check is the
                            // only guard.
                            mIsUseTicket.let {
                                //更新礼品卡金额信息
                                if (!TextUtils.isEmpty(it)) {
                                    ordinaryGiftCardViewHolder?.getOnFinishCilck("1" == it)
                                }
                            }
                        }

                        override fun reloadPage() {
                            reloadFragment()
                        }

                        override fun paymentSuccess() {
                            payInvocation?.doPaySucces()
                        }

                    })
                    // Added with the tag "GiftCardFragment"; the null check above keeps the
                    // activity non-null here.
                    CtripFragmentExchangeController.addFragment(fragmentActivity?.supportFragmentManager, giftCardFragment, "GiftCardFragment")
                    PayLogUtil.payLogDevTrace("o_pay_goto_giftcard")
                }
            }
        })
    }

    /**
     * Only a CtripOrdinaryPayActivity host is reloaded; with any other host this does nothing.
     */
    fun reloadFragment() {
        val activity = fragmentActivity as? CtripOrdinaryPayActivity
        if (activity != null) {
            activity.reloadOrdinaryPayActivity()
        }
    }

    /**
     * Shows the tips text for key "120" as a restriction banner at the very top of
     * payOrdinaryContainer. A null or empty tip adds nothing. The 12dp margins are applied after
     * the view is inserted.
     */
    private fun mountAccountRestrictView() {
        val cache = getPayData().paymentCacheBean
        var tips : String? = cache?.getTextFromTips("120")
        if(TextUtils.isEmpty(tips)){
            return
        }
        val viewHolder: IPayBaseViewHolder = PayTypeRestrictCardViewHolder(tips!!,false)
        val view = viewHolder.initView()
        observerHandle(viewHolder, viewHolder.view)
        if (view != null) {
            payOrdinaryContainer.addView(view,0)
        }
        viewHolder.view?.let {
            val params: LinearLayout.LayoutParams? = it.layoutParams as? LinearLayout.LayoutParams
            params?.let {params->
                params.topMargin = PayViewUtil.dip2Pixel(12)
                params.bottomMargin = PayViewUtil.dip2Pixel(12)
                params.leftMargin = PayViewUtil.dip2Pixel(12)
                params.rightMargin = PayViewUtil.dip2Pixel(12)

                it.layoutParams = params
            }
        }
    }

    private fun mountCardRestrictView() {
        // Both flags are unwrapped with !!, so a null paymentCacheBean or a null flag throws here.
        // The tip is shown only when restrict is true and black is false.
        if (getPayData().paymentCacheBean?.isPayRestrict!! && !getPayData().paymentCacheBean?.isPayRestrictBlack!!) {
            var restrictTip = getPayData().paymentCacheBean?.bankPaymentTip
            // A null or blank bank tip falls back to the payV2_type_limited_hint resource string.
            if (restrictTip == null || restrictTip.isBlank()) {
                restrictTip = PayResourcesUtil.getString(R.string.payV2_type_limited_hint)
            }
            val cardRestrictViewHolder: IPayBaseViewHolder = PayTypeRestrictCardViewHolder(restrictTip,true)
            mountViewSelf(cardRestrictViewHolder)
        }
    }


    /**
     * The three mount helpers differ only in their target: payOrdinaryContainer here, selfModel
     * and payOrdinaryHead below. Each one registers or deregisters the holder after adding the
     * view.
     */
    private fun mountView(viewHolder: IPayBaseViewHolder?) {
        if (viewHolder != null) {

            val view = viewHolder.initView()
            if (view != null) {
                payOrdinaryContainer.addView(view)
            }

            observerHandle(viewHolder, view)
        }
    }

    private fun mountViewSelf(viewHolder: IPayBaseViewHolder?) {
        if (viewHolder != null) {

            val view = viewHolder.initView()
            if (view != null) {
                selfModel?.addView(view)
            }
            observerHandle(viewHolder, view)
        }
    }

    private fun mountViewHead(viewHolder: IPayBaseViewHolder?) {
        if (viewHolder != null) {

            val view = viewHolder.initView()
            if (view != null) {
                payOrdinaryHead.addView(view)
            }
            observerHandle(viewHolder, view)
        }
    }

    /**
     * Holders that are not PayDataObserver are ignored. A holder whose view is null is removed
     * from the observable, so only holders with a view receive selection updates.
     */
    private fun observerHandle(viewHolder: IPayBaseViewHolder, view: View?) {
        if (viewHolder is PayDataObserver) {
            val regist = view != null
            if (regist) {
                UpdateSelectPayDataObservable.addObserver(viewHolder)
            } else {
                UpdateSelectPayDataObservable.deleteObserver(viewHolder)
            }
        }
    }


    /**
     * Builds the invocation once, together with the refreshPage and scrollToTop callbacks it will
     * use.
     */
    private fun initInvocation(){
        if (payInvocation == null) {
            payInvocation = PayInvocation(cacheBean, getAttached(), refreshPage(), scrollToTop(), this)
        }
    }
    //获取支付数据前确保payInvocation已初始化
    private fun getPayData(): IPayInterceptor.Data {
        initInvocation()
        // The unchecked cast throws if PayInvocation is not an IPayInterceptor.Data.
        return payInvocation as IPayInterceptor.Data
    }

    override fun selfPayTypeViewHolder(): SelfPayTypeViewHolder? {
        return mSelfPayTypeViewHolder
    }

    /**
     * Created on first request and then reused. It is neither mounted nor registered here.
     */
    override fun PayTypeCardOverdueViewHolder(): PayTypeCardOverdueViewHolder? {
        if (payTypeCardOverdueViewHolder == null) {
            payTypeCardOverdueViewHolder = PayTypeCardOverdueViewHolder(getPayData())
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

    /**
     * This clears payOrdinaryContainer, ordinaryPayContainer, selfModel and the old order info view
     * in payOrdinaryHead, then rebuilds the holders. It keeps the same payInvocation.
     */
    private fun refreshPage(): CtripDialogHandleEvent? {
        // ordinaryPayContainer is re-added before initViewHolder so the top, trip-pay and
        // third-party views land inside it, and the account tip is then inserted above it at index
        // 0.
        return object : CtripDialogHandleEvent {
            override fun callBack() {
                payOrdinaryContainer.removeAllViews()
                ordinaryPayContainer?.removeAllViews()
                selfModel?.removeAllViews()
                ordinaryOrderInfoViewHolder?.view?.let { payOrdinaryHead.removeView(it) }
                payOrdinaryContainer.addView(ordinaryPayContainer)
                initViewHolder()
            }
        }
    }

    private fun scrollToTop(): CtripDialogHandleEvent? {
        return object : CtripDialogHandleEvent {
            override fun callBack() {
                // post defers the scroll until after the layout pass queued by the current change.
                scrollView.post(Runnable { scrollView.scrollTo(0,0) })

            }

        }
    }

    override fun onResume() {
        // The self-pay holder is resumed before the presenter's own onResume.
        if (mSelfPayTypeViewHolder != null) {
            mSelfPayTypeViewHolder?.onResume()
        }
        super.onResume()
    }

    /**
     * Calling unregister first keeps a single handler even if several managers are built. The
     * handler runs on the UI thread and ignores any text other than "doPayOperation". cardOpration
     * 0 opens card bin with the card number, 4 rolls back to the previous selection, and any other
     * value submits the bind-card payment.
     */
    private fun walletCallNativeListener() {
        //先注销再注册
        CtripEventCenter.getInstance().unregister("CALL_PAY_EVENT_ID", "doPayOperation")
        CtripEventCenter.getInstance().register("CALL_PAY_EVENT_ID", "doPayOperation") { txt, any ->
            PayLogUtil.payLogDevTrace("o_pay_wallet_accept_crn_callback", txt)
            ThreadUtils.runOnUiThread {
                if ("doPayOperation" == txt) {
                    val handleWalletBindCardPresenter = HandleWalletBindCardPresenter(getPayData().paymentCacheBean)
                    val model = handleWalletBindCardPresenter.getWalletBindCardModel(any)
                    if (model.cardOpration == 0) {
                        //进入卡bin页面
                        PayHalfFragmentUtil.removeHalfScreenAllFragment(getPayData().fragmentActivity?.supportFragmentManager )
                        PayLogUtil.payLogDevTrace("o_pay_wallet_crn_cardbin")
                        handleWalletBindCardPresenter.go2CardBin(
                                getPayData(),
                                getAttached(),
                                model.cardNo)
                    } else if (model.cardOpration == 4) {
                        //回退老卡
                        PayLogUtil.payLogDevTrace("o_pay_wallet_crn_back")
                        PayCardUtil.clearWalletBindCardModel(getPayData().paymentCacheBean)
                        // Rollback restores preSelectPayInfoModel as the selection and copies a
                        // clone() of its card into cardViewPageModel.
                        cacheBean?.selectPayInfo = cacheBean?.preSelectPayInfoModel
                        cacheBean?.cardViewPageModel?.selectCreditCard = cacheBean?.selectPayInfo?.selectCardModel?.clone()
                    } else {
                        //进校验绑卡
                        PayHalfFragmentUtil.removeHalfScreenAllFragment(getPayData().fragmentActivity?.supportFragmentManager )
                        PayLogUtil.payLogDevTrace("o_pay_wallet_crn_submit")
                        WalletBindCardPaySubmitPresenter(getPayData(), model).submit()
                    }
                }
            }
        }

    }

    /**
     * deleteObservers removes every observer on UpdateSelectPayDataObservable, including any added
     * by other code. clear then resets its current value, and the event handler is removed last.
     */
    override fun onDestroy() {
        super.onDestroy()
        payInvocation?.onDestroy()
        payInvocation = null
        //remove all allObserver and clear currentValue.
        UpdateSelectPayDataObservable.deleteObservers()
        UpdateSelectPayDataObservable.clear()
        CtripEventCenter.getInstance().unregister("CALL_PAY_EVENT_ID", "doPayOperation")
    }

}
