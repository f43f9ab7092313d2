/*
 * Runs a half-screen front payment page, built around one shared PaymentCacheBean. The bean comes
 * from mViewData or, after process recreation, from PayDataStore under a key saved in the bundle.
 * onCreate prepares the bean, the self-owned bank list and a PayFrontInvocation whose callbacks
 * forward to the current frontPresenter. initContentView then either builds a presenter through
 * PayFrontFactory or, when the default pay type contains neither type 512 nor type 2, hands off to
 * ordinary pay and reports a monitor error. switchPayType later updates the selection and either
 * rebuilds the presenter or refreshes it, and then redraws the title row.
 */
package ctrip.android.pay.front.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.alibaba.fastjson.JSON

import ctrip.android.pay.R
import ctrip.android.pay.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.view.IPayUIInit
import ctrip.android.pay.business.fragment.view.PayOverlayInit
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.business.viewmodel.LoanCompLianceInfo
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.front.factory.PayFrontFactory
import ctrip.android.pay.front.presenter.IPayFrontPresenter
import ctrip.android.pay.front.submit.IFrontSubmitView
import ctrip.android.pay.front.submit.IPayBankSmsCode
import ctrip.android.pay.front.submit.PayFrontInvocation
import ctrip.android.pay.front.util.IPayFrontSwitch
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.front.viewholder.AbstractPayViewHolder
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.presenter.OrderDetailPresenter
import ctrip.android.pay.presenter.PayTypeCardModule
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.handle.ShowGoBackAlertHandle
import ctrip.android.pay.view.utils.PayReSubmitUtil
import ctrip.android.service.clientinfo.ClientID

/**
 * Passed as `this` to both PayFrontInvocation and the presenter factory; the interface calls it
 * receives are forwarded to frontPresenter, so calls made before a presenter exists do nothing.
 */
class PayFrontHomeFragment: PayBaseHalfScreenFragment(), IPayFrontSwitch, IPayBankSmsCode {

    private val overlayInit = PayOverlayInit()
    /**
     * Replaced on every createOrRefreshPayFrontHome after the old one is destroyed; it stays null
     * if initContentView took the ordinary-pay branch.
     */
    private var frontPresenter: IPayFrontPresenter? = null
    /**
     * Shared payment state read and changed by almost every method; when no bean is found, the
     * safe calls turn most steps into no-ops.
     */
    private var mPaymentCacheBean: PaymentCacheBean? = null
    private var payFrontInvocation: PayFrontInvocation ?= null
    /**
     * Set to the inflated root in initContentView and reused by initTitleView and by each
     * presenter the factory builds.
     */
    var container: PayMaxHeightLinearLayout?= null
    //订单详情页网络请求辅助类
    private var mOrderDetailPresenter: OrderDetailPresenter? = null
    override fun getPayUIInit(): IPayUIInit? {
        return overlayInit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeping the instance across configuration changes lets initCacheBean keep the existing
        // bean instead of replacing it.
        retainInstance = true
        initCacheBean(savedInstanceState)
        // Runs after initCacheBean, so the trace extension is built from the loaded
        // mPaymentCacheBean.
        if (PayABTest.isHitDisountBankNameB()){
            PayLogUtil.logPage("pay_alert2fastpay",PayLogUtil.getTraceExt(mPaymentCacheBean?.orderInfoModel?.payOrderCommModel) , ViewUtil.findPageviewIdentify(this))
        }
        // The self-owned bank list must exist before the invocation and the presenter read
        // bankListOfSelf.
        mPaymentCacheBean?.let {
            it.isHitDisountBankNameB = true
            it.bankListOfSelf =   PayTypeCardModule(null, it, null, false).buildFrontSelfData()
        }
        // The callbacks read frontPresenter at call time, so they act on whichever presenter is
        // current after any rebuild.
        payFrontInvocation  = PayFrontInvocation(mPaymentCacheBean,activity,object :IFrontSubmitView{
            override fun go2SelectPayTypePage(errorCode: Int?) {
               frontPresenter?.go2PayTypeSelectFragment(errorCode)
            }


            override fun onUpdateDiscount() {
                // 卡优惠信息刷新 卡列表
                mPaymentCacheBean?.let {
                    PayFrontUtil.reSetCardDiscount(mPaymentCacheBean?.bankListOfSelf,
                        it
                    )
                }
                // After discounts are reset, the entry whose cardInfoId matches the current
                // selection is refreshed. For example, if the selected id is A and the list holds
                // B and A, A's model is refreshed with false; if nothing matches, no refresh
                // happens.
                val cacheBean = mPaymentCacheBean ?: return
                cacheBean.bankListOfSelf?.let {
                    val updatePayType = it.firstOrNull { item->
                        item.payInfoModel?.selectCardModel?.bankCardInfo?.cardInfoId == mPaymentCacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.cardInfoId
                    } ?:return
                    frontPresenter?.refreshView(updatePayType,false)
                }
            }

            override fun changeVerify(validatePolicy: Int, isAutoVerify: Boolean) {
                frontPresenter?.changeVerify(validatePolicy, isAutoVerify)
            }

            override fun onPayFail(errorCode: Int, errorInfo: String?) {
                // Only error code 76 clears the SMS code input; other failures are ignored here.
                if(errorCode == 76){
                    frontPresenter?.clearSmsCode()
                }
            }

        },this)

        PayLogUtil.logPage("c_pay_prepose" ,getLogMap(),ViewUtil.findPageviewIdentify(this))

        // If parsing fails, the error is logged and loanCompLianceInfo is left as it was;
        // initTitleView reads its payway for the title.
        try {
            val loanCompLianceInfo = JSON.parseObject(mPaymentCacheBean?.getStringFromTextList("31000101-light-cashier-tex"), LoanCompLianceInfo::class.java)
            mPaymentCacheBean?.loanCompLianceInfo = loanCompLianceInfo
        }catch (exception:Exception){
            PayLogUtil.logExceptionWithDevTrace(exception, "o_pay_31000101_light_cashier_tex_parse_error")
            exception.printStackTrace()
        }

    }


    override fun initParams() {
        setMIsHaveBottom(false)
    }

    override fun initContentView(): View? {
        val setHtml = LayoutInflater.from(context).inflate(R.layout.payv2_front_home_layout_v2, null)
        container = setHtml as PayMaxHeightLinearLayout
        // Takes the front path only when defaultPayInfo exists and its type contains flag 512 or
        // flag 2; -1 is passed when the type is missing.
        if (mPaymentCacheBean?.defaultPayInfo != null && (PaymentType.containPayType(
                mPaymentCacheBean?.defaultPayInfo?.selectPayType ?: -1, 512)||
                    PaymentType.containPayType(
                        mPaymentCacheBean?.defaultPayInfo?.selectPayType ?: -1, 2))) {
            loadPayTypeData()

            createOrRefreshPayFrontHome()
        } else {
            // No presenter is built on this branch, yet the empty container is still returned.
            PayFrontUtil.go2OrdinaryPay(activity,mPaymentCacheBean ,true)
            // 上送监控数据报错
            PayFoundationSOTPClient.sendMonitorErrorLogService(
                PayFoundationSOTPClient.buildPayMonitorErrorModel(
                    0,
                    (mPaymentCacheBean?.orderInfoModel)?.payOrderCommModel?.merchantId
                        ?: "",
                    mPaymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId
                        ?: "",
                    mPaymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString(),
                    PayMonitorError.PAY_FRONT_DEFAULT_PAY_TYPE_ERROR,
                    "",
                    "",
                    ClientID.getClientID(),
                    "",
                    2
                )
            )
        }
        return container
    }
    /**
     * Copies the default into selectPayInfo. Only a type equal to exactly 2 with a card goes
     * through card selection; a type that merely contains 2 alongside other bits takes the
     * observable path.
     */
    private fun loadPayTypeData(){
        mPaymentCacheBean?.selectPayInfo = mPaymentCacheBean?.defaultPayInfo
        if (mPaymentCacheBean?.defaultPayInfo?.selectPayType == 2 && mPaymentCacheBean?.defaultPayInfo?.selectCardModel != null) {
            PayOnBankSelectedListener(null) .selectCreditCard(cacheBean = mPaymentCacheBean, selectCreditCard
            = mPaymentCacheBean?.defaultPayInfo?.selectCardModel, clickPayType = 0,isFromCardBin = false)
        } else {
            UpdateSelectPayDataObservable.updateSelectPayData(mPaymentCacheBean,  mPaymentCacheBean?.defaultPayInfo ,false)
        }

    }
    /**
     * The old presenter is destroyed first so that only one is live. initTitleView has to run
     * after init because it asks the new presenter for its click listener and title.
     */
    private fun createOrRefreshPayFrontHome(){
        frontPresenter?.destroy()
        frontPresenter = PayFrontFactory.createPayFrontPresenter(
            mPaymentCacheBean,
            activity,
            this, container, payFrontInvocation,mPaymentCacheBean?.bankListOfSelf
        )
        frontPresenter?.init()
        initTitleView(container)
        frontPresenter?.initView()
        PayLogUtil.payLogDevTrace("o_pay_front_create_presenter" , frontPresenter?.javaClass?.name?:"")
    }

    /**
     * Each call sets the listener, both titles and one A/B-dependent element. Neither A/B branch
     * hides the other branch's view, so visibility set by an earlier call stays in place.
     */
    private  fun initTitleView(container:PayMaxHeightLinearLayout?){
        val view = container?.findViewById<View>(R.id.payv2_pay_take_spend)
        view?.setOnClickListener(frontPresenter?.clickPayTypeListener())
        view?.findViewById<TextView>(R.id.payv2_type_titlt_tv)?.run {
            // ViewUtil.checkString gets the compliance payway together with the default front
            // title string.
            text=ViewUtil.checkString(mPaymentCacheBean?.loanCompLianceInfo?.payway, PayResourcesUtil.getString(R.string.pay_front_tv_title))
        }
        view?.findViewById<TextView>(R.id.payv2_type_title)?.run {
            text = frontPresenter?.providerPayTypeTitle()
        }

        if (PayABTest.isPreLoanChangeSytleB()){
            val textView = view?.findViewById<TextView>(R.id.payv2_type_right_change_text)
            mPaymentCacheBean?.getStringFromTextList("31000101-loan-precashier-change-text")?.let {
                textView?.text = it
            }
            textView?.visibility = View.VISIBLE
        }else{
            val iconView = view?.findViewById<View>(R.id.payv2_svg_pay_item_icon)
            iconView?.visibility = View.VISIBLE
        }
        PayLogUtil.logTrace("c_pay_prepose_method_show" ,getLogMap())
    }


    /**
     * Lets outside callers redraw the title row with the current presenter and bean.
     */
    fun refreshTitleView(){
        initTitleView(container)
    }

    override fun initPresenter() {
        mOrderDetailPresenter = OrderDetailPresenter()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Creates the order detail presenter here when initPresenter has not already done so.
        if (null == mOrderDetailPresenter) {
            mOrderDetailPresenter = OrderDetailPresenter()
        }
        if (null == mPaymentCacheBean) {
            return
        }
        // The order-extend request is sent only when order info exists, the orderId is non-zero
        // and a pay result model is present.
        if (mPaymentCacheBean?.orderInfoModel != null
            && mPaymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId != 0L && mPaymentCacheBean?.payResultModel != null
        ) {
            mOrderDetailPresenter?.sendGetOrderExtend(mPaymentCacheBean, null)
        }

    }

    override fun initView() {
        // The root-view listener is attached only if a presenter already exists at this point;
        // switchPayType attaches it again after a rebuild.
        mRootView?.titleView?.let {titleView->
            titleView.setTitleViewHeight(PayResourcesUtil.getDimension(ctrip.android.pay.business.R.dimen.DP_45).toInt())
            titleView.setTitleSize(16f)
            titleView.setLineVisibility(View.GONE)
            frontPresenter?.initRootViewListener(mRootView)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the presenter so it does not outlive the fragment.
        frontPresenter?.destroy()
    }

    /**
     * Takes one of three paths. The retain alert shows only when showRetain is "1", the selected
     * type contains 512 and the coupon activityTitle is non-empty; confirming goes back and
     * cancelling does nothing. Otherwise an A/B hit closes directly, and anything else shows the
     * go-back prompt with backTip.
     */
    override fun clickCloseIcon() {
        // 挽留场景
        var value =  "1"==mPaymentCacheBean?.showRetain
        val selectPayType = mPaymentCacheBean?.selectPayInfo?.selectPayType?:0
        value = value && PaymentType.containPayType(selectPayType, 512)
        val activityTitle = mPaymentCacheBean?.frontInstallmentInfoModel?.couponInfo?.activityTitle ?: ""
        value = value && activityTitle.isNotEmpty()
        if (value) {
            ShowGoBackAlertHandle(
                this,
                LogTraceUtil.getLogTraceViewModel(mPaymentCacheBean),
                mPaymentCacheBean
            ).showLoanPayRetainAlert(
                { PayReSubmitUtil.goBack(this) },
                {},
                activityTitle
            )
            return
        }
        if (PayABTest.isHitDisountBankNameB()){
            PayLogUtil.logTrace("c_pay_alert2fastpay_close", getLogMap())
            super.clickCloseIcon()
            return
        }
        PayLogUtil.logTrace("c_pay_prepose_close", getLogMap())
        // 进入返回提醒
        ShowGoBackAlertHandle(
            this,
            LogTraceUtil.getLogTraceViewModel(mPaymentCacheBean)
        ).showGoBackPrompt(mPaymentCacheBean?.backTip)
    }
    /**
     * An existing bean, such as one kept on a retained instance, is never replaced. Otherwise
     * mViewData is tried first and the stored bean is used only as a fallback. Saved extra data is
     * restored only when mExtraData is null.
     */
    private fun initCacheBean(savedInstanceState: Bundle?) {
        if (this.mPaymentCacheBean == null) {
            this.mPaymentCacheBean = this.mViewData as? PaymentCacheBean
        }
        savedInstanceState?.run {
            val paymentCacheKey = getString("PAY_FRONT_FRAGMENT_CACHE_BEAN")

            if (!paymentCacheKey.isNullOrEmpty()) {
                // removeValue takes the bean out of the store even when mViewData already gave a
                // bean, so a saved key restores it at most once and never stays behind.
                val storedBean = PayDataStore.removeValue(paymentCacheKey) as? PaymentCacheBean
                if (this@PayFrontHomeFragment.mPaymentCacheBean == null) this@PayFrontHomeFragment.mPaymentCacheBean = storedBean
            }
            if (this@PayFrontHomeFragment.mExtraData == null) {
                this@PayFrontHomeFragment.mExtraData =
                    getBundle("PAY_FRONT_FRAGMENT_EXTRA_DATA")
            }
        }
        initStillNeedToPay()
    }

    /**
     * Syncs stillNeedToPay with the main order amount. For example, a main amount of 5000 against
     * a stillNeedToPay of 3000 sets stillNeedToPay to 5000. A main amount of 0 or a missing one
     * leaves it unchanged, and so does a missing gift card model.
     */
    private fun initStillNeedToPay() {

        mPaymentCacheBean?:return
        val mainOrderAmount = mPaymentCacheBean?.orderInfoModel?.mainOrderAmount?.priceValue ?: 0L
        if (mainOrderAmount > 0L && mPaymentCacheBean?.orderInfoModel?.mainOrderAmount?.priceValue
            != mPaymentCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue) {
            mPaymentCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue = mainOrderAmount
        }
    }


    /**
     * Only a key goes into the bundle; the bean itself goes into PayDataStore. For example, a
     * hashCode of 12345 gives the key "PAY_FRONT_FRAGMENT_CACHE_BEAN12345".
     */
    override fun onSaveInstanceState(outState: Bundle) {

        if (mPaymentCacheBean != null) {
            val paymentCacheKey = "PAY_FRONT_FRAGMENT_CACHE_BEAN" + hashCode()
            outState.putString("PAY_FRONT_FRAGMENT_CACHE_BEAN", paymentCacheKey)
            PayDataStore.putValue(paymentCacheKey, mPaymentCacheBean)
        }
        if (mExtraData != null) {
            outState.putBundle(
                "PAY_FRONT_FRAGMENT_EXTRA_DATA",
                mExtraData
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // The same instance is back, so a bean saved for it is no longer needed in the store.
        PayDataStore.removeValue("PAY_FRONT_FRAGMENT_CACHE_BEAN" + hashCode())
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        frontPresenter?.onHiddenChanged(hidden)
    }

    /**
     * The trace map comes only from payOrderCommModel.
     */
    private fun getLogMap(extend: String = ""): Map<String , Any> {
        return PayLogUtil.getTraceExt(mPaymentCacheBean?.orderInfoModel?.payOrderCommModel)
    }

    /**
     * Risk data is cleared before the null check, so even a null model resets it. Types containing
     * 512 go through the observable and other types through card selection with the model's
     * clickPayType. A change rebuilds the presenter and reattaches the root listener. Without a
     * change, type 512 falls to closeMorePayType and other types refresh the view with true. Both
     * paths redraw the title.
     */
    override fun switchPayType(isChanged:Boolean, payTypeModel: PayTypeModel?) {
        PayLogUtil.payLogDevTrace("o_pay_front_switch_payType" , "payType:${payTypeModel?.payType},isChanged${isChanged}")
        // 每次切换支付方式 都要重置风控数据
        mPaymentCacheBean?.riskVerifyViewModel?.riskAndPwdInfos = null
        if (payTypeModel == null){
            return
        }
        val selectPayInfoModel = payTypeModel.payInfoModel
        selectPayInfoModel?.run {
            if (PaymentType.containPayType( this.selectPayType, 512)) {
                UpdateSelectPayDataObservable.updateSelectPayData(mPaymentCacheBean, this, false)
            } else {
                PayOnBankSelectedListener(null).selectCreditCard(
                   cacheBean =  mPaymentCacheBean,
                   selectCreditCard =  this.selectCardModel,
                   clickPayType = this.clickPayType,
                   isFromCardBin =  false
                )
            }
            if (isChanged){
                createOrRefreshPayFrontHome()
                frontPresenter?.initRootViewListener(mRootView)
            } else{
                if(PaymentType.containPayType(this.selectPayType,512)) {
                    closeMorePayType()
                }else{
                    frontPresenter?.refreshView(payTypeModel, true)
                }
            }
            initTitleView(container)
        }
    }

    /**
     * Clearing the flag before the rebuild means each flagged load error causes one rebuild;
     * otherwise nothing happens.
     */
    override fun closeMorePayType() {
            // 数据加载异常 ，自营拉平
        if(mPaymentCacheBean?.frontTakeSpendloadError == true){
            mPaymentCacheBean?.frontTakeSpendloadError = false
            createOrRefreshPayFrontHome()
        }
    }

    /**
     * This and the next two overrides only forward to the current presenter and do nothing while
     * it is null.
     */
    override fun showBottomLoading() {
       frontPresenter?.showBottomLoading()
    }

    override fun hideBottomLoading() {
        frontPresenter?.hideBottomLoading()
    }

    override fun changeVerify(viewHolder: AbstractPayViewHolder?) {
        frontPresenter?.changeVerify(viewHolder)
    }
    /**
     * Fixed tag that identifies this fragment.
     */
    override fun getTagName(): String = "PayFrontHomeFragment"

}
