/*
 * Runs a quick-pay dialog page in one of two modes, chosen by the page tag: "pay_quickpay" is the
 * confirm page for a single pay way, and "pay_main_quickpay" is the list of pay ways to choose
 * from. Views are bound in initContentView, and onViewCreated then builds view holders for the
 * wallet, the agreement, the pay-type list, the recommendations and the submit button, all fed
 * from the shared mCacheBean. Selections, wallet toggles and take-spend changes write into
 * mCacheBean, and then call updateView or one of its parts to redraw the amounts, tips and button
 * state from it. Submit calls either processHomeSubmit or processListSubmit, depending on the tag.
 * The installment area is driven by a FastPayTakeSpendPresenter, which is attached to this
 * fragment when it is created and detached in onDestroyView.
 */
package ctrip.android.pay.fastpay.fragment

import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.bankcard.utils.SoftHideKeyBoardUtil
import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.business.viewmodel.StageInfoWarpModel
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.function.presenter.FastPayTakeSpendPresenter
import ctrip.android.pay.fastpay.iview.IRecommendView
import ctrip.android.pay.fastpay.listener.FastPayTypeSelectListener
import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayCardProviderImpl
import ctrip.android.pay.fastpay.sdk.FastPayActivity
import ctrip.android.pay.fastpay.utils.FastPayDiscountHelper
import ctrip.android.pay.fastpay.utils.FastPayLogUtil
import ctrip.android.pay.fastpay.utils.FastPayOperateUtil
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.fastpay.utils.PayFastConstant
import ctrip.android.pay.fastpay.utils.ViewHolderUtil
import ctrip.android.pay.fastpay.viewholder.BaseViewHolder
import ctrip.android.pay.fastpay.viewholder.FastPayRecommendViewHolder
import ctrip.android.pay.fastpay.viewholder.PayInstallmentViewHolder
import ctrip.android.pay.fastpay.viewholder.PayRecommendHolder
import ctrip.android.pay.fastpay.viewholder.PaySubmitBtnViewHolder
import ctrip.android.pay.fastpay.widget.FastPayAgreementViewHolder
import ctrip.android.pay.fastpay.widget.FastPayTypeViewHolder
import ctrip.android.pay.fastpay.widget.FastPayWalletViewHolder
import ctrip.android.pay.fastpay.widget.PayInstallmentView
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.server.model.StageInformationModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.DoubleCheckUtils
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.foundation.util.StringUtil

/**
 * Passes itself as the IRecommendView to the recommendation holders and to the take-spend
 * presenter.
 */
class FastPayFragment : PaymentBaseFastFragment(), IRecommendView {

    /**
     * Set only through newInstance. It is compared against "pay_quickpay" and "pay_main_quickpay",
     * so the empty default matches neither, and every tag-specific branch takes its else path.
     */
    private var mPageTag: String = ""
    /**
     * Last wallet-checked state that was applied to the discount. onWalletCheckChanged updates the
     * discount only when the new state differs from this one.
     */
    var isCheckedChange = false

    /**
     * 弹窗
     */
    private var mScrollView: ScrollView? = null                 // 为了弹窗中滚动
    private var mSubTitle: TextView? = null                     // 支付说明
    private var mFastRuleIcon: SVGImageView? = null             // 弹窗右边icon
    private var mPayTypeLayout: RecyclerView? = null            // 支付列表
    private var mPayBottomView: View? = null                    // 更多支付方式
    private var mSubmitButton: ViewGroup? = null                // 去支付按钮
    private var mWalletStub: ViewStub? = null                      // 资产
    private var mAgreementViewStub: ViewStub? = null               // 担保代扣协议
    private var mInstallmentFrameLayout: FrameLayout? = null                 //分期
    private var mPriorityTip: TextView? = null
    private var mOrderText: TextView? = null              //实付金额
    private var mTotalOrderText: TextView? = null         //原始金额
    private var mRecommendViewStub: ViewStub? = null              // 分期推荐信息
    private var mCardRecommendViewStub: ViewStub? = null
    private var mWalletAllRemind: TextView? = null
    private var shadowView: View? = null

    /**
     * Card recommendation holder. It is created only on the "pay_quickpay" page, and only when the
     * card recommend stub exists.
     */
    private var payRecommendViewHolder: FastPayRecommendViewHolder? = null


    /**
     * Created only when the wallet stub and walletData exist and the app is not Qunar; otherwise
     * it stays null and the wallet refreshes do nothing.
     */
    private var mWalletViewHolder: BaseViewHolder? = null
    private var mAgreementViewHolder: FastPayAgreementViewHolder? = null    //担保代扣Holder
    private var mPayInstallmentViewHolder: PayInstallmentViewHolder? = null      //分期控件Holder
    private var payTakeSpendRecommendHolder: PayRecommendHolder? = null                   //分期推荐信息
    private var submitBtnViewHolder: PaySubmitBtnViewHolder? = null
    private var mPaymentViewHolder: FastPayTypeViewHolder? = null       //支付方式列表Holder，支付列表逻辑都内部到这个类了

    /**
     * Created lazily in initPayInstallmentHolder and cleared in onDestroyView. While it is null,
     * getRealSelectedStage does not block submit.
     */
    private var mTakeSpendPresenter: FastPayTakeSpendPresenter? = null
    /**
     * Set only when the list page reports a selection of type 2. processListSubmit reads it for
     * card submits and falls back to defaults while it is null.
     */
    private var listSelectProvider : FastPayWayProvider? = null

    companion object {
        /**
         * create instance of this class
         */
        fun newInstance(pageTag: String): FastPayFragment {
            // The tag is assigned straight to the field after construction rather than passed as a
            // constructor argument.
            val fragment = FastPayFragment()
            fragment.mPageTag = pageTag
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logs the page view with the tag, the order id, the request id and the bus type taken
        // from the cache bean.
        PayUbtLogUtil.payLogPage(mPageTag, mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId?.toString(),
            mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
            mCacheBean?.busType.toString() + "", ViewUtil.findPageviewIdentify(this))
        mCacheBean?.let {
            // Builds payTypeListData for this tag before the view exists, so initViewStub finds
            // list data to create mPaymentViewHolder from.
            ViewHolderUtil.buildPayTypeListData(it, mPageTag)
        }
        // Clears the keyboard helper when the cache bean has its keyboard flag set.
        if (mCacheBean?.keyboard == true) SoftHideKeyBoardUtil.clear()
    }

    /**
     * 初始化一些基础参数
     */
    override fun initParams() {
        super.initParams()
        // Marks this fragment as the home fragment, with no bottom area and no retain alert, for
        // the base fragment to use.
        this.isHomeFragment = true
        this.setMIsHaveBottom(false)
        this.mIsRetainAlert = false
    }

    /**
     * 初始化内容区布局
     */
    override fun initContentView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.pay_fast_dialog_layout, null)
        // The layout is inflated with a null parent, so the root layout params from the XML are
        // dropped; MATCH_PARENT params are therefore set by hand.
        view.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT)
        //初始化View
        mOrderText = view.findViewById(R.id.pay_fast_pay_order_amount)
        mTotalOrderText = view.findViewById(R.id.pay_fast_pay_total_order_amount)
        mSubTitle = view.findViewById(R.id.pay_fast_pay_subtitle)
        mFastRuleIcon = view.findViewById(R.id.pay_fast_rule_icon)
        mPayTypeLayout = view.findViewById(R.id.pay_fast_pay_types)
        mPayBottomView = view.findViewById(R.id.pay_fast_bottom_view)
        mSubmitButton = view.findViewById(R.id.pay_fast_pay_submit_button)
        mPriorityTip = view.findViewById(R.id.pay_tv_priority_deduction_tip)
        mWalletStub = view.findViewById(R.id.pay_fast_pay_wallet_vs)
        mAgreementViewStub = view.findViewById(R.id.pay_fast_pay_agreement_vs)
        mInstallmentFrameLayout = view.findViewById(R.id.pay_fast_outer_installment_view)
        mScrollView = view.findViewById(R.id.pay_fast_pay_scrollview)
        mRecommendViewStub = view.findViewById(R.id.pay_fast_recommend)
        shadowView = view.findViewById(R.id.pay_fast_pay_gray_bottom_shadow)
        mCardRecommendViewStub = view.findViewById(R.id.pay_fast_card_recommend)
        mWalletAllRemind = view.findViewById(R.id.pay_fast_pay_wallet_all_remind)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //初始化自定义View
        initBottomView()
        // initViewStub reads the stubs and layouts found in initContentView, and mCacheBean data
        // built in onCreate, so it has to run after both.
        initViewStub()
        initListener()

        initViewHolder()

        if (mCacheBean != null) {
            // The infix and binds tighter than ==, so this tests the lowest bit: status 3 gives 3
            // and 1 = 1, which shows the toast; status 2 gives 0, which does not. Clearing
            // isFirstRequest2001 keeps the tip to a single showing.
            if (mCacheBean!!.selectedPayWayStatus and 0x1 == 1 && mCacheBean!!.isFirstRequest2001) {
                CommonUtil.showToast(mCacheBean!!.selectedPayWayTip)
                mCacheBean!!.isFirstRequest2001 = false
            }
        }
    }

    private fun initBottomView() {
        // A null hidePayType list counts as size 0, which keeps the "more pay ways" row hidden.
        val hidePayTypeSize = mCacheBean?.hidePayType?.size ?: 0

        // The row is shown only on the list page, and only when some pay types are hidden. Its
        // header line gets a height of 1 px with 16 dp side margins, and the label gets a 30 dp
        // left margin.
        if (hidePayTypeSize > 0 && mPageTag == "pay_main_quickpay") {
            mPayBottomView?.visibility = View.VISIBLE
            mPayBottomView?.findViewById<TextView>(R.id.pay_fast_bottom_left_text)?.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_9E9E9E))
            mPayBottomView?.findViewById<View>(R.id.pay_fast_more_line_head)?.apply {
                this.visibility = View.VISIBLE
                this.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
                PayViewUtil.setLeftMargin(this, PayResourcesUtil.getDimension(R.dimen.DP_16).toInt())
                PayViewUtil.setRightMargin(this, PayResourcesUtil.getDimension(R.dimen.DP_16).toInt())
            }
            mPayBottomView?.findViewById<View>(R.id.pay_fast_bottom_left_text)?.apply {
                PayViewUtil.setLeftMargin(this, PayResourcesUtil.getDimension(R.dimen.DP_30).toInt())
            }
        }
    }

    private fun initViewHolder() {
        // Wraps the submit button so that its text can be updated from cache data in updateView
        // and updateSubmitBtn.
        submitBtnViewHolder = PaySubmitBtnViewHolder(context, mSubmitButton)
    }

    override fun onResume() {
        super.onResume()
        // Every resume redraws the whole page from mCacheBean, which picks up changes made on
        // other screens.
        updateView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        //可见时需要更新页面状态
        if (!hidden) {
            // Posted so that it runs after the current layout pass. It zeroes the parent's top
            // margin and asks for a new layout when the fragment is shown again.
            mRootView?.post {
                mParentView?.let {
                    PayViewUtil.setTopMargin(it as View,0)
                }
                mParentView?.requestLayout()
            }

            updateView()
        }
    }

    override fun customTag(): String {
        return mPageTag
    }

    private fun initListener() {
        mFastRuleIcon?.setOnClickListener { initListenerHomeRule(it) }
        mSubmitButton?.setOnClickListener { onSubmitClick(it) }
        mRootView?.titleView?.setCloseSvgClickListener { onCloseClick(it) }
        mPayBottomView?.setOnClickListener { onBottomClick(it) }
    }

    /**
     * Shows the pay-sequence title and tip from frontData in a start-aligned dialog with a single
     * button.
     */
    private fun initListenerHomeRule(it: View) {
        AlertUtils.showPaySingleButtonDialog(activity, mCacheBean?.frontData?.paySequenceTitle,
            mCacheBean?.frontData?.paySequenceTip,
            PayResourcesUtil.getString(R.string.pay_yes_i_know),
            Gravity.START, null)
    }

    private fun onSubmitClick(it: View) {
        // Drops the tap when DoubleCheckUtils reports it as a fast repeat, using a window of 500.
        if (DoubleCheckUtils.isFastDoubleClick(it, 500)) {
            return
        }
        // The confirm page submits the current pay way. Every other tag submits the type selected
        // in the list, and nothing happens if the list holder was never built.
        if ("pay_quickpay" == mPageTag) {
            processHomeSubmit()
        } else {
            mPaymentViewHolder?.let { holder -> processListSubmit(holder.getSelectPayType()) }
        }
    }

    private fun onCloseClick(it: View) {
        // Acts only inside FastPayActivity. The cancel click is logged only on the confirm page,
        // but the cancel runs for every tag.
        if (activity is FastPayActivity) {
            if (mPageTag == "pay_quickpay") {
                PayLogUtil.logAction("c_pay_s_cancle_x", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
            }
            (activity as FastPayActivity).cancelFastPay()
        }
    }

    private fun onBottomClick(it: View) {
        // The inner it is the cache bean, rebuilt here without a tag. The it on the last line is
        // the clicked view, which is hidden once the full list is shown.
        mCacheBean?.let {
            ViewHolderUtil.buildPayTypeListData(it)
        }
        mCacheBean?.payTypeListData?.let {
            mPaymentViewHolder?.refreshView(it)
        }
        it.visibility = View.GONE
    }

    /**
     * 快速支付首页点击支付
     */

    private fun processHomeSubmit() {
        PayLogUtil.logAction("c_pay_quickpay_payway_confirm", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
        // A false result means no stage matched the presenter's selection, so submit stops with a
        // toast.
        if (!getRealSelectedStage()) {
            CommonUtil.showToast(resources.getString(R.string.pay_take_spend_have_no_stage_statement))
            return
        }
        // This is null when no agreement holder exists. In that case the submit branch is skipped
        // and the scroll branch below runs.
        val isSelectedAgreement = mAgreementViewHolder?.isSelectedAgreement()
        if (isSelectedAgreement == true && activity is FastPayActivity) {
            // 256 starts the WeChat sign and 128 the Alipay sign before submitFastPay. Any other
            // type submits directly.
            if (mPaymentViewHolder != null && mPaymentViewHolder?.getSelectPayType() == 256) {
                clickThirdPaySign("WechatQuick")
            } else if (mPaymentViewHolder != null && mPaymentViewHolder?.getSelectPayType() == 128) {
                clickThirdPaySign("AlipayQuick")
            }
            (activity as FastPayActivity).submitFastPay()
        }
        if (isSelectedAgreement != true) {
            // Posted so that the scroll happens after layout, bringing the bottom of the scroll
            // content into view when the agreement is not selected.
            mScrollView?.post { mScrollView?.fullScroll(View.FOCUS_DOWN) }
        }
    }

    /**
     * 取出真正可用的takeSpendInfo
     */
    private fun getRealSelectedStage(): Boolean {
        // Returns true, so submit is not blocked, when take-spend is not a legal choice for the
        // current list and cache, or when no presenter exists yet.
        if (!FastPayUtils.isLegalTakeSpend(mPaymentViewHolder, mCacheBean) || mTakeSpendPresenter == null) {
            return true
        }
        val isSimpleCashier = TakeSpendUtils.isSimpleCashier(mCacheBean?.financeExtendPayWayInformationModel)
        // The simple cashier uses the first stage, or, when the list is empty, a new stage with
        // stageCount 0 and status 1. It never blocks submit.
        if (isSimpleCashier) {
            var stageInformationModel = mCacheBean?.takeSpandInfoModel?.stageInfoModel?.stageInformationList?.firstOrNull()
            if (stageInformationModel == null) {
                stageInformationModel = StageInformationModel()
                stageInformationModel.stageCount = 0
                stageInformationModel.status = 1
            }
            mCacheBean?.takeSpandInfoModel?.takeSpendStageViewPageModel?.selectStageInfoModel = stageInformationModel
            return true
        }
        // Otherwise the presenter's selected key has to match a stage in the list. The match
        // becomes the selected stage; with no match, false is returned.
        val stageKey = mTakeSpendPresenter?.getSelectedItem()?.key
        val model = TakeSpendUtils.lookForStageInfoModel(stageKey, mCacheBean?.takeSpandInfoModel?.stageInfoModel?.stageInformationList)
        return if (model != null) {
            mCacheBean?.takeSpandInfoModel?.takeSpendStageViewPageModel?.selectStageInfoModel = model
            true
        } else false
    }

    override fun isHomePage(): Boolean {
        return "pay_quickpay" == mPageTag
    }

    /**
     * 支付列表点击支付
     */
    private fun processListSubmit(selectPayType: Int) {
        // Maps the list selection to an action. 0 opens card binding, 128 and 256 start the Alipay
        // and WeChat signs, and 2 goes to the confirm page with the card and discount from
        // listSelectProvider. Any other value goes to the confirm page with only the type.
        if (selectPayType == 0) {
            //选择了添加银行卡
            gotoBindCard()
        } else if (selectPayType == 128) {
            clickThirdPaySign("AlipayQuick")
        } else if (selectPayType == 2) {
            val cardProvider = listSelectProvider as? FastPayCardProviderImpl
            // When listSelectProvider is null, the type falls back to 2 and both the card model
            // and the discount are null. The card model is also null for any provider that is not
            // FastPayCardProviderImpl.
            goFastPayHome(listSelectProvider?.selectPayType() ?: 2, cardProvider?.getCardModel(), listSelectProvider?.provideDiscount() ?: null)
        } else if (selectPayType == 256) {
            clickThirdPaySign("WechatQuick")
        } else {
            goFastPayHome(selectPayType)
        }
    }

    /**
     * ------------------------- 需要重新绘制的 View，区别于 ViewHolder -------------------------
     */

    override fun initView() {
        mRootView?.titleView?.apply {
            this.setLineVisibility(View.GONE)
            val payTitle: String? = mCacheBean?.frontData?.payTitle
            // A null or blank payTitle falls back to the fixed text.
            setTitle(if (payTitle.isNullOrBlank()) "授权消费后自动付款" else payTitle, R.color.color_000000)
            // Display setting 59 supplies the privilege tip. When it is present, it is shown as a
            // subtitle led by an 18 dp icon; otherwise the subtitle is hidden.
            val prvilegeTips = mCacheBean?.getStringFromPayDisplaySettings(59)
            if (!StringUtil.emptyOrNull(prvilegeTips)) {
                setSubTitle(CharsHelper.MultiSpanBuilder()
                    .appendImage(R.drawable.pay_trip_point_icon, PayResourcesUtil.getDimension(R.dimen.DP_18).toInt())
                    .append(prvilegeTips)
                    .build())
                setSubTitleVisibility(View.VISIBLE)
            } else {
                setSubTitleVisibility(View.GONE)
            }
        }
        // Each mode has its own subtitle helper, both reading mCacheBean.
        mSubTitle?.text = if ("pay_main_quickpay" == mPageTag) FastPayOperateUtil.getSubTitleString(mCacheBean) else FastPayOperateUtil.getFastPayDialogSubTitle(mCacheBean)
        // On the list page the button starts disabled. It is enabled by the first selection in the
        // pay-type listener, or later by refreshPayWayView.
        mSubmitButton?.isEnabled = "pay_main_quickpay" != mPageTag
        if ("pay_main_quickpay" == mPageTag) {
            mSubmitButton?.isEnabled = false
        }
    }

    /**
     * 是否存在优惠
     * @return
     */
    private fun discountAmount(): Boolean {
        // A discount counts only when the display discount model exists, its type is 1 and its
        // amount is above 0. For example, type 1 with amount 0 returns false.
        return (mCacheBean?.displayDiscountModel != null &&
                mCacheBean?.displayDiscountModel?.discountType == 1 &&
                (mCacheBean?.displayDiscountModel?.discountAmount ?: 0) > 0)
    }

    /**
     * 钱包勾选合并提醒
     */
    private fun processWalletRemind(isChecked: Boolean) {
        if (isChecked) {
            val hasSetTicketPassword = mCacheBean?.accountInfoModel?.hasSetTicketPassword
            // Acts only when the account explicitly reports no ticket password; a null value is
            // skipped. The wallet choice is handed over first, then password setup starts with the
            // selected pay type, or 0 when there is none.
            if (hasSetTicketPassword != null && !hasSetTicketPassword) {
                (activity as? FastPayActivity)?.isWalletSelect = mCacheBean?.walletData?.isSelectedWallet ?: false
                (activity as? FastPayActivity)?.goToSetPayPassword(mPaymentViewHolder?.getSelectPayType() ?: 0)
            }
        }
    }

    private fun initViewStub() {
        mWalletStub?.let { stub ->
            mCacheBean?.walletData?.let {walletData->
                if (!CtripPayInit.isQunarApp()) {
                    // The check callback goes through onWalletCheckChanged, which redraws the pay
                    // way, the amount and the button.
                    mWalletViewHolder = FastPayWalletViewHolder(walletData, stub, mPageTag, { buttonView, isChecked ->
                        onWalletCheckChanged(
                            buttonView,
                            isChecked
                        )
                    }, mCacheBean) as BaseViewHolder
                    (mWalletViewHolder as FastPayWalletViewHolder).notifyViewChanged = {
                        shadowView?.visibility = if (it) View.GONE else View.VISIBLE
                    }
                }
            }
        }
        mAgreementViewStub?.let { stub ->
            mCacheBean?.agreementData?.let {
                // Built only when agreementData exists. The finance extend model is passed along
                // for the take-spend agreement display.
                mAgreementViewHolder = FastPayAgreementViewHolder(it, mCacheBean?.financeExtendPayWayInformationModel, stub, mPageTag)
            }
        }
        mPayTypeLayout?.let { stub ->
            mCacheBean?.payTypeListData?.let {
                mPaymentViewHolder = FastPayTypeViewHolder(mCacheBean, activity?.supportFragmentManager, stub, it, object : FastPayTypeSelectListener {
                    // On the list page, a selection redraws the amount and enables submit. It
                    // starts password setup when the account has none, the chosen type needs a
                    // password and the type differs from the cached one. On the confirm page, any
                    // selection opens the change-card half screen in deduction-way mode.
                    override fun onFastPaySelect(selectType: Int, isPayTypeNotNeedPassword: Boolean, provider : FastPayWayProvider) {
                        PayLogUtil.payLogDevTrace("o_fast_pay_click_type", "select=$selectType")
                        if ("pay_main_quickpay" == mPageTag) {
                            updateAmount()
                            mSubmitButton?.isEnabled = true
                            // 未设置支付密码时引导设置
                            if (mCacheBean?.accountInfoModel?.hasSetTicketPassword == false
                                && !isPayTypeNotNeedPassword
                                && !FastPayUtils.isSameCachePayType(mCacheBean, selectType)) {
                                (activity as? FastPayActivity)?.goToSetPayPassword(selectType)
                            }

                            // Only card selections are kept. For other types, processListSubmit
                            // does not read the provider.
                            if (selectType == 2) {
                                listSelectProvider = provider
                            }
                        } else if ("pay_quickpay" == mPageTag) {
                            PayLogUtil.logAction("c_pay_s_change", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
                            FastPayUtils.go2FastPayChangeCardHalfFragment(activity?.supportFragmentManager, mCacheBean, PayFastConstant.FAST_PAY_TYPE_DEDUCTIONWAY)
                        }
                    }
                })
                mPaymentViewHolder?.setUseDiscountClick(object : FastPayTypeViewHolder.DiscountClick {
                    override fun clickDiscount(payType:Int, discountModel: PDiscountInformationModel?) {
                        // A null discount is ignored; otherwise the base fragment applies it
                        // through useDiscount.
                        if (discountModel == null) return

                        useDiscount(discountModel)
                    }
                })

                // Logs the providers shown on this page.
                FastPayLogUtil.setHomePageLog(it.providers, mPageTag, mCacheBean?.orderInfoModel?.payOrderCommModel)
            }
        }
        // Runs whether or not the list holder was built.
        initRecommendView()
    }

    /**
     * 改变钱包选中状态
     */
    private fun onWalletCheckChanged(buttonView: CompoundButton?, isChecked: Boolean?) {
        // Redraws the pay way before the discount is touched, so a pay way change is seen first.
        refreshPayWayView()
        // The !! requires a non-null isChecked. The discount is updated only when the state flips.
        // For example, with a stored false and a new true, false == !true holds, so the discount
        // is updated and true is stored; a repeated true then fails the test and leaves the
        // discount alone.
        if (isCheckedChange == (!isChecked!!)) {
            FastPayDiscountHelper.updateDiscountState(mCacheBean, isChecked)
            isCheckedChange = isChecked
        }
        updateAmount()
        processWalletRemind(isChecked)
        updateSubmitBtn()
    }

    // 分期推荐insidealert
    private fun initRecommendView() {
        // Recommendations exist only on the confirm page. Every other tag clears bindRecommendList
        // instead.
        if ("pay_quickpay" == mPageTag) {
                mRecommendViewStub?.let {
                    // The take-spend recommendation needs a non-empty bind list, a current type
                    // without the 1024 bit and a supported brand. For example, type 2 gives 2 and
                    // 1024 = 0, which passes.
                    val showRemind = !mCacheBean?.bindRecommendList.isNullOrEmpty()
                            && (mCacheBean?.selectedPayInfo?.selectPayType
                            ?: 0) and 1024 != 1024
                            && isShowRecommend()
                    it.takeIf { showRemind }?.let { stub ->
                        payTakeSpendRecommendHolder = PayRecommendHolder(
                            stub, mCacheBean, this,
                            PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel)
                        ) { dayCashier ->
                            FastPayUtils.selectPaymentWay(
                                mCacheBean,
                                1024,
                                defalutExtraInfo = dayCashier
                            )
                            updateView()
                            mCacheBean?.hiddenRedDot = true
                        }
                        payTakeSpendRecommendHolder?.refreshView()
                    }
                }

                mCardRecommendViewStub?.let {
                    // The card recommendation holder is created whenever its stub exists. Its
                    // first draw goes through updateCardRecommendView.
                    payRecommendViewHolder = FastPayRecommendViewHolder(it, mCacheBean, this)
                    updateCardRecommendView()
                }
        } else {
            //非首页时清空推荐列表
            mCacheBean?.bindRecommendList = null
        }
    }

    private fun updateCardRecommendView() {
        // The card recommendation is refreshed only while the take-spend recommendation is not
        // showing. A null take-spend holder counts as not showing.
        if (payTakeSpendRecommendHolder?.takeSpendRecommendIsShow() != true) {
            payRecommendViewHolder?.refreshView()
        }
    }

    /**
     * 初始化分期view
     */
    private fun initPayInstallmentView() {
        // The installment frame is hidden when take-spend is not a legal choice.
        if (!FastPayUtils.isLegalTakeSpend(mPaymentViewHolder, mCacheBean)) {
            installmentRootView?.visibility = View.GONE
            return
        }
        // A missing holder, a missing presenter or stages not yet loaded leads to a full setup. A
        // null hasLoadedStageAgo does not match false and falls through to the update.
        if (mPayInstallmentViewHolder == null || mTakeSpendPresenter == null || mCacheBean?.takeSpandInfoModel?.stageInfoModel?.hasLoadedStageAgo == false) {
            initPayInstallmentHolder()
            return
        }
        val stageInfoModelList = mCacheBean?.takeSpandInfoModel?.stageInfoModel?.stageInformationList
        // With all parts present, the layout is redrawn from the cached stage list without loading
        // again.
        mTakeSpendPresenter?.updateTakeSpendStageLayout(stageInfoModelList, false,
            mCacheBean?.takeSpandInfoModel?.stageInfoModel,
            mCacheBean?.takeSpandInfoModel,
            mCacheBean?.financeExtendPayWayInformationModel)
    }

    fun initPayInstallmentHolder(isNeedCheckSmallScreen: Boolean = true) {
        // Skipped when the root view is null or still loading. Each call that gets past this check
        // builds a new installment holder.
        if (getPayRootView()?.isLoading != false) return
        mPayInstallmentViewHolder = PayInstallmentViewHolder(mInstallmentFrameLayout, true, context, activity, isNeedCheckSmallScreen)
        if (mTakeSpendPresenter == null) {
            mTakeSpendPresenter = FastPayTakeSpendPresenter()
            // A new presenter resets hasLoadedStageAgo to false, so the stage data is loaded again
            // below.
            mCacheBean?.takeSpandInfoModel?.stageInfoModel?.hasLoadedStageAgo = false
            mTakeSpendPresenter?.attachView(this)
        }
        mCacheBean?.let {
            mTakeSpendPresenter?.setOnStageSelectedListener(it)
            mTakeSpendPresenter?.setOnRefreshListener(it)
            // The first coupon is used only when stages were already loaded. In the load branch
            // below, the coupon is therefore always null and isNeedSwitchCardState is always true.
            val couponInfoModel = if (it.takeSpandInfoModel.stageInfoModel.hasLoadedStageAgo) (if (it.takeSpandInfoModel?.stageInfoModel?.coupons != null && it.takeSpandInfoModel?.stageInfoModel?.coupons?.isNotEmpty() == true) it.takeSpandInfoModel?.stageInfoModel?.coupons?.get(0) else null) else null
            if (!it.takeSpandInfoModel.stageInfoModel.hasLoadedStageAgo) {
                val isNeedSwitchCardState = !it.takeSpandInfoModel.stageInfoModel.hasLoadedStageAgo
                val isSimpleCashier = TakeSpendUtils.isSimpleCashier(mCacheBean?.financeExtendPayWayInformationModel)
                // Loads the stage data through the presenter, passing the host activity when it is
                // a CtripBaseActivity and null otherwise.
                mTakeSpendPresenter?.loadStageData(activity as? CtripBaseActivity,
                    this,
                    it, isSimpleCashier,
                    isNeedSwitchCardState,
                    couponInfoModel)
            } else {
                // Stages are already loaded, so the cached list is drawn without a request.
                mTakeSpendPresenter?.updateTakeSpendStageLayout(mCacheBean?.takeSpandInfoModel?.stageInfoModel?.stageInformationList,
                    false,
                    mCacheBean?.takeSpandInfoModel?.stageInfoModel,
                    mCacheBean?.takeSpandInfoModel,
                    mCacheBean?.financeExtendPayWayInformationModel)
            }
        }
    }

    /**
     * 全页面刷新
     */
    override fun updateView() {
        // The provider for the cached selection decides whether the agreement is shown in its
        // take-spend form (type 1024).
        val provider = ViewHolderUtil.getProvider(mCacheBean, mCacheBean?.selectedPayInfo?.selectPayType ?: 0)
        val isTakeSpend = provider?.selectPayType() == 1024
        mAgreementViewHolder?.selecteAgreement(mCacheBean?.agreementData?.isSelected ?: false, isTakeSpend)

        mAgreementViewHolder?.refreshView()
        mWalletViewHolder?.refreshView()

        // Runs before updateAmount, because refreshPayWayView can change the enabled state and the
        // provider list that the amount and tips are based on.
        refreshPayWayView()

        updateAmount()
        refreshPayWayTip()
        // Saves the current discount state through FastPayDiscountHelper after the redraw.
        FastPayDiscountHelper.seveDiscountState(mCacheBean)
        // Only the confirm page has installments and a state-driven button. Other pages show the
        // fixed "next" text.
        if ("pay_quickpay" == mPageTag) {
            initPayInstallmentView()
            updateSubmitBtn()
        } else {
            submitBtnViewHolder?.updateSingleText(getString(R.string.pay_fast_go_next))
        }
    }

    /**
     * True when the cached type has the 1024 bit. For example, 1026 gives 1026 and 1024 = 1024. A
     * missing selectedPayInfo gives false.
     */
    private fun currentPayIsTakeSpend() = mCacheBean?.selectedPayInfo != null && (mCacheBean?.selectedPayInfo?.selectPayType
        ?: 0) and 1024 == 1024

    /**
     * 更新
     * 主订单金额
     * 优惠金额
     */
    private fun updateAmount() {
        val priceValue = mCacheBean?.orderInfoModel?.mainOrderAmount?.priceValue ?: 0
        // The shown amount is the main order amount less the display discount. For example, 10000
        // with a discount of 2000 shows 8000, with 10000 struck through beside it.
        var orderAmount = priceValue
        // 优惠
        if (discountAmount()) {
            orderAmount -= mCacheBean?.displayDiscountModel?.discountAmount!!
        }
        // The paid amount is hidden when the flag is off or the result is 0 or less.
        if (mCacheBean?.showOrderAmountText == true && orderAmount > 0) {
            mOrderText?.visibility = View.VISIBLE
            val symbol = CharsHelper.getFormatCurrency(mCacheBean?.orderInfoModel?.mainCurrency)
            val amountStr = symbol + PayAmountUtils.toDecimalString(orderAmount.toLong())
            // The currency symbol and the number get separate text styles, split at the symbol's
            // length.
            mOrderText?.text = CharsHelper.SpanBuilder(amountStr)
                .appearanceSpanFrom(0, symbol.length, R.style.pay_text_20_000000)
                .appearanceSpanFrom(symbol.length, amountStr.length, R.style.pay_text_33_000000)
                .build()
        } else {
            mOrderText?.visibility = View.GONE
        }
        // The struck original amount appears only when a discount applies and the original is
        // above 0.
        if (mCacheBean?.showOrderAmountText == true && discountAmount() && priceValue > 0) {
            mTotalOrderText?.visibility = View.VISIBLE
            mTotalOrderText?.text = CharsHelper.getFormatCurrency(mCacheBean?.orderInfoModel?.mainCurrency) + PayAmountUtils.toDecimalString(priceValue.toLong())
            // Sets the flags to strike-through plus anti-alias, replacing the paint's previous
            // flags.
            mTotalOrderText?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        } else {
            mTotalOrderText?.visibility = View.GONE
        }
    }

    /**
     * 优先扣款提示
     * 全部使用钱包
     */
    private fun refreshPayWayTip() {
        if ("pay_quickpay" == mPageTag) {
            //全部使用钱包
            if (mCacheBean?.walletData?.isOnlySelectWallet == true) {
                mWalletAllRemind?.visibility = View.VISIBLE
                shadowView?.visibility = View.GONE
            } else {
                mWalletAllRemind?.visibility = View.GONE
            }
            //优先扣款条款
            //是否支持循环扣款
            if (mPaymentViewHolder?.getSelectedProvider()?.supportCycleDeduct() == true) {
                mFastRuleIcon?.visibility = View.VISIBLE
                var deductTipStr: String? = mCacheBean?.getStringFromTextList("31002001-deduct-tip-cycle")
                if (deductTipStr.isNullOrEmpty()) {
                    deductTipStr = PayResourcesUtil.getString(R.string.pay_fast_deduct_tip_cycle)
                }
                mPriorityTip?.text = deductTipStr
            } else {
                mFastRuleIcon?.visibility = View.GONE
                var deductTipStr: String? = mCacheBean?.getStringFromTextList("31002001-deduct-tip")
                if (deductTipStr.isNullOrEmpty()) {
                    deductTipStr = PayResourcesUtil.getString(R.string.pay_fast_deduct_tip)
                }
                mPriorityTip?.text = deductTipStr
            }
        } else {
            // Pages other than the confirm page show neither the rule icon nor the priority tip.
            mFastRuleIcon?.visibility = View.GONE
            mPriorityTip?.visibility = View.GONE
        }
    }

    /**
     * 判断列表中选中的 provider 与缓存中选中的 provider 是否不同
     * @return boolean 支付类型或卡信息不一致时返回 true
     */
    private fun isChangePayway(): Boolean {
        // Compares the list holder's selection with the provider derived from the cached type.
        // When both are null, the types and card ids match and the result is false.
        val lastProvider = mPaymentViewHolder?.getSelectedProvider()
        val currentProvider = ViewHolderUtil.getProvider(mCacheBean, mCacheBean?.selectedPayInfo?.selectPayType
            ?: 0)
        return lastProvider?.selectPayType() != currentProvider?.selectPayType() ||
            (lastProvider?.getCardInfoId() != currentProvider?.getCardInfoId())
    }

    /**
     * 支付方式视图数据刷新
     */
    private fun refreshPayWayView() {
        // On a change of pay way, the take-spend recommendation is shown or hidden by brand
        // support, and is built first if it is missing. The third-party authorize note is reset to
        // gone.
        if (isChangePayway()) {
            if (!isShowRecommend()) {
                payTakeSpendRecommendHolder?.hideRecommend()
            } else {
                if (payTakeSpendRecommendHolder == null) {
                    initRecommendView()
                }
                payTakeSpendRecommendHolder?.showRecommend()
            }
            mCacheBean?.updateThirdAuthorizeState(View.GONE, false) //支付方式改变免密提示变化
        }

        mPaymentViewHolder?.refreshView()
        // 注意第一次选择上次支付方式后重选另一个支付方式
        if ("pay_quickpay" == mPageTag) {
            // On the confirm page the provider list is cut down to the single provider for the
            // cached type, or left empty when none is found.
            mCacheBean?.payTypeListData?.providers?.clear()
            ViewHolderUtil.getProvider(mCacheBean, mCacheBean?.selectedPayInfo?.selectPayType
                ?: 0)?.let {
                mCacheBean?.payTypeListData?.providers?.add(it)
            }
            mCacheBean?.payTypeListData?.isShowRedDot = mCacheBean?.showFncLittleRedDot == true
            updateCardRecommendView()

            // Submit is disabled while the selected provider is over its amount limit or under
            // maintenance.
            mSubmitButton?.isEnabled = !(mPaymentViewHolder?.getSelectedProvider()?.isLimitAmount() == true || mPaymentViewHolder?.getSelectedProvider()?.isMaintenance() == true)
        }
    }

    /**
     * 外层分期推荐 条件
     * 条件一：分期是否支持该卡
     */
    private fun isShowRecommend(): Boolean {
        // Looks up the cached type's provider; a null provider looks up an empty brand id.
        val localCurrentPayTypeProvider = ViewHolderUtil.getProvider(mCacheBean, mCacheBean?.selectedPayInfo?.selectPayType
            ?: 0)
        val supportRecommendsArray = mCacheBean?.supportStageRecommendBrands
        // True only when the supported brand list exists and contains that brand id.
        val supportRecommends = supportRecommendsArray?.contains(localCurrentPayTypeProvider?.getBrandID() ?: "") == true
        return supportRecommends
    }

    /**
     * 更新提交按钮
     */
    private fun updateSubmitBtn() {
        if ("pay_quickpay" == mPageTag) {
            // The button text reflects the selected provider and the wallet choice.
            submitBtnViewHolder?.updateButtonText(mCacheBean,
                mPaymentViewHolder?.getSelectedProvider(), mCacheBean?.walletData?.isSelectedWallet
                ?: false)
            // The enabled state is not set here when the cached type is take-spend (1024).
            if (!FastPayUtils.isSamePayType(mCacheBean, 1024)) {
                updateSubmitButtonState()
            }
        }
    }

    /**
     * 刷新分期视图（分期某些状态改变时，需要刷新UI需求）
     */
    fun refreshTakeSpendView(clearMarketText: Boolean) {
        // Clears the coupon tip on request, then redraws the pay-type list.
        if (clearMarketText) {
            mCacheBean?.takeSpandInfoModel?.stageInfoModel?.selectedCouponTip = ""
        }
        mPaymentViewHolder?.refreshView()
    }

    /**
     * 更新底部提交状态
     */
    fun updateSubmitButtonState(enable: Boolean = true) {
        // Restores the selector background, which replaces any plain color set by
        // updateSubmitBottonColor. The button is enabled only when the provider is neither limited
        // nor under maintenance and enable is true.
        mSubmitButton?.background = PayResourcesUtil.getDrawable(R.drawable.pay_btn_submit_selector)
        mSubmitButton?.isEnabled = !(mPaymentViewHolder?.getSelectedProvider()?.isLimitAmount() == true || mPaymentViewHolder?.getSelectedProvider()?.isMaintenance() == true) && enable
    }

    /**
     * 分期选择变化
     */
    fun changeTakeSpendStage(selectedModel: StageInfoWarpModel?) {
        // The stage passed in is not read; the button is redrawn from mCacheBean.
        updateSubmitBtn()
    }

    /**
     * 分期主色
     */
    fun updateSubmitBottonColor(bgColor: Int) {
        // Sets a plain color, which stays until updateSubmitButtonState puts the selector back.
        mSubmitButton?.setBackgroundColor(bgColor)
    }

    /**
     * 分期 - 更新担保代扣协议样式
     */
    fun updateTakeSpendAgreement(stageInformationModel: StageInformationModel?) {
        // Acts only while take-spend is the cached type, and does nothing for a null stage.
        if (!currentPayIsTakeSpend()) return
        if (stageInformationModel != null) {
            // A non-empty showProDesc adds a second agreement, with its title and link taken from
            // the protocol description. Otherwise that agreement is turned off. The fund
            // description is passed in both cases.
            val canShowAnotherAgreement = !StringUtil.isEmpty(stageInformationModel.showProDesc)
            if (canShowAnotherAgreement) {
                mAgreementViewHolder?.refreshSecondAgreement(canShowAnotherAgreement, stageInformationModel.showProDesc,
                    TakeSpendUtils.getProtocolTitle(stageInformationModel.showProDesc, stageInformationModel.protocolDesc),
                    TakeSpendUtils.getProtocolLink(stageInformationModel.protocolDesc),
                    mCacheBean?.takeSpandInfoModel?.stageInfoModel?.fundDescInfo)
            } else {
                mAgreementViewHolder?.refreshSecondAgreement(false, null, null, null, mCacheBean?.takeSpandInfoModel?.stageInfoModel?.fundDescInfo)
            }
            mAgreementViewHolder?.refreshView()
        }
    }

    /**
     * Exposes the installment container and views, and the agreement root, to callers outside this
     * class.
     */
    val installmentRootView: FrameLayout?
        get() = mInstallmentFrameLayout

    val installmentView: PayInstallmentView?
        get() = mPayInstallmentViewHolder?.payInstallmentView

    val agreementView: View?
        get() = mAgreementViewHolder?.rootView

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the presenter before dropping it so that it no longer refers to this fragment.
        // The next initPayInstallmentHolder creates a new one and loads the stages again.
        mTakeSpendPresenter?.detachView()
        mTakeSpendPresenter = null
    }
}
