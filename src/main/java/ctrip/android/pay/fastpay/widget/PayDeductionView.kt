/*
 * Builds a vertical list of payment-method rows and discount blocks for a fast-pay sheet from a
 * FastPayCacheBean, and gathers every discount it shows into discountList. The constructor stores
 * its arguments in fields and calls initView, which clears the layout and rebuilds it in a fixed
 * order: header, rows for the current mode, an optional "more" row, then a bottom spacer. Rows
 * come from FastPayWayProvider implementations and are drawn with holder classes. Row clicks are
 * passed on to the injected listeners. The header link asks the server for a sequence-setting URL,
 * retries once on failure, and opens the URL it gets.
 */
package ctrip.android.pay.fastpay.widget

import android.content.Context
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.listener.DiscountItemClickListener
import ctrip.android.pay.fastpay.listener.FastPayOrderDeductionListener
import ctrip.android.pay.fastpay.listener.OnDiscountItemClick
import ctrip.android.pay.fastpay.listener.OnProviderItemClickListener
import ctrip.android.pay.fastpay.presenter.FastPayCardDiscountPresenter
import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayAliPayProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayCardProviderImpl
import ctrip.android.pay.fastpay.provider.impl.FastPayDiscountInfoProviderImpl
import ctrip.android.pay.fastpay.provider.impl.FastPayTakeSpendProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayWalletProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayWeChatProvider
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.sender.FastPaySOTPClient
import ctrip.android.pay.fastpay.sender.service.ApplyPaySequenceSettingResponse
import ctrip.android.pay.fastpay.utils.FastPayDiscountHelper
import ctrip.android.pay.fastpay.utils.FastPayLogUtil
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.fastpay.utils.FastPayWriteLogError
import ctrip.android.pay.fastpay.utils.PayFastConstant
import ctrip.android.pay.fastpay.viewholder.PayAddCardHolder
import ctrip.android.pay.fastpay.viewholder.PayDiscountInfoHolder2
import ctrip.android.pay.fastpay.viewholder.PayDiscountMoreHolder
import ctrip.android.pay.fastpay.viewholder.PayTypeInfoHolder
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.viewmodel.PayMainColors
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.comm.SOTPClient
import ctrip.foundation.FoundationContextHolder

/**
 * mType selects what initView draws. FAST_PAY_TYPE_DEDUCTIONWAY draws rows in the cached sort
 * order. FAST_PAY_TYPE_PAYWAYOFDISCOUNT draws only the methods that support the displayed
 * discount. Any other value draws just the header, the "more" row and the spacer.
 */
class PayDeductionView constructor(context: Context,
                                   cacheBean: FastPayCacheBean?,
                                   discountItemClickListener: DiscountItemClickListener?,
                                   type: Int,
                                   addCardClickListener: CtripDialogHandleEvent?,
                                   isNeedAddCard: Boolean = false,
                                   orderAmount: Long = 0,
                                   discount: PDiscountInformationModel? = null,
                                   openOrderDeduction: FastPayOrderDeductionListener? = null) : LinearLayout(context) {

    /**
     * Set only by the click handler in addMoreItem.
     */
    private var isShowAllDiscount = false
    private var mClickListener: OnProviderItemClickListener? = null
    /**
     * Once set to true by the "more" row it is never reset, so later initView calls keep the
     * hidden pay types expanded.
     */
    private var isShowAll = false
    private var disountMoreHolder: PayDiscountMoreHolder? = null
    private var divider: View? = null
    private var discountWrapper: LinearLayout? = null
    /**
     * Placeholder only; the init block overwrites it with the constructor's type before the first
     * initView.
     */
    private var mType = PayFastConstant.FAST_PAY_TYPE_ONYDISCOUNT
    /**
     * Rebuilt on every initView call. Each added row or block appends the discount it provides, so
     * the list mirrors what is currently on screen and is what setCardChangePageLog receives.
     */
    var discountList = arrayListOf<PDiscountInformationModel>()
    /**
     * Counts failed sequence-setting requests for one header click. It is reset to 0 on each click
     * and read by handlePaySequenceSetting to allow a single retry.
     */
    private var orderDeductionRetryCount = 0
    private var mOpenOrderDeduction: FastPayOrderDeductionListener? = null
    private var mDiscountItemClickListener: DiscountItemClickListener? = null
    private var mAddCardClickListener: CtripDialogHandleEvent? = null
    private var mIsNeedAddCard: Boolean = false
    private var mOrderAmount = 0L
    private var mDiscount: PDiscountInformationModel? = null
    private var mCacheBean: FastPayCacheBean? = null
    /**
     * Rows read mClickListener only when clicked, so it can be set after construction and still
     * take effect.
     */
    fun setOnItemClickListener(clickListener: OnProviderItemClickListener?) {
        mClickListener = clickListener
    }

    /**
     * This block follows every property initializer, so discountList and the other fields already
     * exist when initView runs. The m-fields must be assigned before the initView call because
     * every add method reads them.
     */
    init {
        mCacheBean = cacheBean
        mOpenOrderDeduction = openOrderDeduction
        mDiscountItemClickListener = discountItemClickListener
        mAddCardClickListener = addCardClickListener
        mIsNeedAddCard = isNeedAddCard
        mOrderAmount = orderAmount
        mDiscount = discount
        orientation = VERTICAL
        mType = type
        initView()
    }

    /**
     * Public and safe to call again: removeAllViews and discountList.clear run first, so repeated
     * calls, such as the one from the "more" row, replace the content instead of appending
     * duplicate rows.
     */
    fun initView() {
        //清空
        removeAllViews()
        discountList.clear()
        // 添加头部view
        addHeadItemView()
        // Visible pay types are added in the order of supportPayTypeSort. The hidden ones are
        // appended after them only once isShowAll is true.
        if (mType == PayFastConstant.FAST_PAY_TYPE_DEDUCTIONWAY) {
            mCacheBean?.supportPayTypeSort?.forEach {
                addPayTypeView(it)
            }
            if (isShowAll) {
                mCacheBean?.hidePayType?.forEach {
                    addPayTypeView(it)
                }
            }
        }
        //添加支付方式
        if (mType == PayFastConstant.FAST_PAY_TYPE_PAYWAYOFDISCOUNT) {
            // Bound cards come first, then wallet-style third-party methods, then the finance
            // method, then the optional add-card row. All are filtered by the displayed discount
            // key except the add-card row.
            addPayTypeOfDiscount()
            addThirdPayTypeOfDiscount()
            addFinanceExtendPayWayOfDiscount()
            if (mIsNeedAddCard) {
                addBindCardItem()
            }
        }
        //添加更多view
        addMoreItemView()
        addFillLayout()
        // Logging runs after all rows are added, so it sees the complete discountList for this
        // build.
        FastPayLogUtil.setCardChangePageLog(discountList, mCacheBean?.orderInfoModel?.payOrderCommModel)
    }

    /**
     * add the header item view if it has deduction order info
     */
    private fun addHeadItemView() {
        // Only an explicit false hides the header. If the cache bean or frontData is null, the
        // comparison is not false and the header is still shown.
        if (mCacheBean?.frontData?.showPaySequence == false) {
            return
        }
        var content = mCacheBean?.frontData?.selectPayMethodTip
        // Empty or null server tip text falls back to the bundled pay_fast_deductions_order_info
        // string.
        if (TextUtils.isEmpty(content)) {
            content = PayResourcesUtil.getString(R.string.pay_fast_deductions_order_info)
        }
        // The tip and the "**" delimiters go to FastPayUtils.getCutOutString. Its result is the
        // segment that buildAppendDeclaration makes clickable below.
        val appendSpace = FastPayUtils.getCutOutString(content, "**", "**")

        val itemView = View.inflate(context, R.layout.pay_fast_head_item_layout, null)

        val mContent = itemView.findViewById<TextView>(R.id.pay_fast_deductions_order)
        val mInfoIcon = itemView.findViewById<SVGImageView>(R.id.pay_front_take_spend_info)
        // The info icon opens a one-button dialog with paySequenceTitle and paySequenceTip,
        // left-aligned by Gravity.START.
        mInfoIcon.setOnClickListener {
            AlertUtils.showPaySingleButtonDialog(FoundationContextHolder.getCurrentActivity() as FragmentActivity, mCacheBean?.frontData?.paySequenceTitle,
                    mCacheBean?.frontData?.paySequenceTip, PayResourcesUtil.getString(R.string.pay_yes_i_know), Gravity.START, null)
        }
        // A TextView only routes taps to clickable spans when it has LinkMovementMethod. Without
        // this line the appended link would render but not respond.
        mContent?.movementMethod = LinkMovementMethod.getInstance()
        // The shown text replaces every "**" with a space. For example, "pay by **order**" is
        // displayed as "pay by  order ". The lambda is the click action of the appended link.
        mContent?.text = FastPayUtils.buildAppendDeclaration(content?.replace("**", " ") ?: "", appendSpace, PayMainColors.getTextChainColor()) {
            mOpenOrderDeduction?.goOrderDeductionPage()
            var orderModel = mCacheBean?.orderInfoModel?.payOrderCommModel
            // Resetting here gives every click a fresh retry allowance. Otherwise a failure on an
            // earlier click would use up the single retry.
            orderDeductionRetryCount = 0
            PayLogUtil.logDevTrace("o_pay_get_order_deduction_url", PayLogUtil.getTraceExt(orderModel))
            handlePaySequenceSetting(object : PaySOTPCallback<ApplyPaySequenceSettingResponse> {
                override fun onSucceed(response: ApplyPaySequenceSettingResponse) {
                    // Any non-zero result counts as a server-side error. It is reported with the
                    // "error" tag, the server's resultMessage is shown as a toast, and nothing is
                    // opened.
                    if (response.result != 0) {
                        PayFoundationSOTPClient.sendWriteLogRequset(mCacheBean?.orderInfoModel?.payOrderCommModel?.payToken, "pay_quickpay", FastPayWriteLogError.SEQUENCE_URL_ERROR.errorType,
                                FastPayWriteLogError.SEQUENCE_URL_ERROR.errorMessage, "error")
                        CommonUtil.showToast(response.resultMessage)
                        return
                    }
                    // A successful response with no URL is logged with the "empty" tag and a dev
                    // trace. No toast is shown and no page is opened.
                    if (TextUtils.isEmpty(response.paySequenceUrl)) {
                        PayFoundationSOTPClient.sendWriteLogRequset(mCacheBean?.orderInfoModel?.payOrderCommModel?.payToken, "pay_quickpay", FastPayWriteLogError.SEQUENCE_URL_ERROR.errorType,
                                FastPayWriteLogError.SEQUENCE_URL_ERROR.errorMessage, "empty")
                        orderModel = mCacheBean?.orderInfoModel?.payOrderCommModel
                        PayLogUtil.logDevTrace("o_pay_fast_order_deduction_url_invalid", PayLogUtil.getTraceExt(orderModel))
                        return
                    }
                    orderModel = mCacheBean?.orderInfoModel?.payOrderCommModel
                    PayLogUtil.logDevTrace("o_pay_get_order_deduction_url_success", PayLogUtil.getTraceExt(orderModel))
                    // The page opens only through the pay config's openUri. If getCtripPayConfig
                    // returns null, the safe call skips navigation silently.
                    CtripPayInit.getCtripPayConfig()?.openUri(context, response.paySequenceUrl)
                }

                // Reached only after the retry in handlePaySequenceSetting has also failed. The
                // toast shows the SOTP error text.
                override fun onFailed(error: SOTPClient.SOTPError?) {
                    PayFoundationSOTPClient.sendWriteLogRequset(mCacheBean?.orderInfoModel?.payOrderCommModel?.payToken, "pay_quickpay", FastPayWriteLogError.SEQUENCE_URL_ERROR.errorType,
                            FastPayWriteLogError.SEQUENCE_URL_ERROR.errorMessage, "error")
                    CommonUtil.showToast(error?.errorInfo)
                    if (mCacheBean != null) {
                        orderModel = mCacheBean?.orderInfoModel?.payOrderCommModel
                        PayLogUtil.logDevTrace("o_pay_fast_handle_order_deduction_url_fail", PayLogUtil.getTraceExt(orderModel))
                    }
                }
            })
        }
        this@PayDeductionView.addView(itemView)
    }

    /**
     * 智能抵扣点击链接，会请求改接口
     */
    private fun handlePaySequenceSetting(mainCallback: PaySOTPCallback<ApplyPaySequenceSettingResponse>) {
        val loadingProgressListener = FastPayUtils.getLoadingProgressListener(mCacheBean,
                (context as? FragmentActivity)?.supportFragmentManager, true);
        FastPaySOTPClient.handlePaySequenceSetting(object : PaySOTPCallback<ApplyPaySequenceSettingResponse> {
            override fun onSucceed(response: ApplyPaySequenceSettingResponse) {
                mainCallback.onSucceed(response)
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                // Trace: the first failure finds the count at 0, raises it to 1 and resends. A
                // second failure finds 1 and passes the error on. At most two requests are made
                // per click.
                if (orderDeductionRetryCount >= 1) {
                    mainCallback.onFailed(error)
                } else {
                    // The retry passes this same wrapper object as its callback, so its result
                    // goes through the same success and failure handling.
                    orderDeductionRetryCount++
                    FastPaySOTPClient.handlePaySequenceSetting(this, mCacheBean, loadingProgressListener)
                }
            }
        }, mCacheBean, loadingProgressListener)
    }


    /**
     * The row appears only while hidden pay types exist and the list is not yet expanded. For
     * example, with 2 hidden types and isShowAll false it is added, and after the click the
     * rebuild skips it.
     */
    private fun addMoreItemView() {
        val hidePayType = mCacheBean?.hidePayType?.size ?: 0
        if (hidePayType > 0 && !isShowAll) {
            val moreItemView = View.inflate(context, R.layout.pay_fast_more_item_layout, null);
            // The row has a fixed height of 55dp converted to pixels. The bottom divider inside it
            // is 1px high with 16dp margins on each side.
            this@PayDeductionView.addView(moreItemView, LayoutParams(LayoutParams.MATCH_PARENT, PayViewUtil.dip2Pixel(55)))
            moreItemView?.apply {
                val divider = findViewById<View>(R.id.pay_fast_more_line_bottom)
                divider?.apply {
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 1)
                    PayViewUtil.setLeftMargin(this, PayResourcesUtil.getDimension(R.dimen.DP_16).toInt())
                    PayViewUtil.setRightMargin(this, PayResourcesUtil.getDimension(R.dimen.DP_16).toInt())
                    visibility = View.VISIBLE
                }
            }
            // Expanding is done by flipping the flag and rebuilding the whole view, not by
            // inserting rows in place.
            moreItemView.setOnClickListener {
                isShowAll = true;
                initView()
            }
        }

    }

    /**
     * Appends an empty view 68dp high as the last child, leaving blank space below the final row.
     */
    private fun addFillLayout() {
        val params = LayoutParams(LayoutParams.MATCH_PARENT, PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_68dp))
        addView(View(context), params);
    }

    /**
     * Maps a numeric pay-type code from the cached sort lists to a row builder. Codes not listed
     * in the when block add nothing, and the action is logged before the dispatch, so unknown
     * codes are still logged.
     */
    private fun addPayTypeView(type: Int) {
        PayLogUtil.logAction("o_pay_fast_add_pay_type_change", mapOf("PayTypeSort" to type.toString()))
        when (type) {
            43 -> {
                // The discount block is added when onlyUseThirdPay is explicitly false or the view
                // is in the discount-only mode. A null onlyUseThirdPay, such as with no cache
                // bean, skips it outside that mode.
                if (mCacheBean?.onlyUseThirdPay == false || mType == PayFastConstant.FAST_PAY_TYPE_ONYDISCOUNT) {
                    addDiscounts()
                }
            }
            42 -> {
                addCards()
            }
            4 -> {
                // The third-party codes build their provider from mCacheBean with a non-null
                // assertion.
                addThirdPayItem(FastPayWeChatProvider(mCacheBean!!))
            }
            3 -> {
                addThirdPayItem(FastPayAliPayProvider(mCacheBean!!))
            }
            23 -> {
                addThirdPayItem(FastPayWalletProvider(mCacheBean!!))
            }
            12 -> {
                addThirdPayItem(FastPayTakeSpendProvider(mCacheBean!!));
            }
        }
    }

    /**
     * add 支付方式的优惠（已绑定的银行卡）
     */
    private fun addPayTypeOfDiscount() {
        // A card is shown only if its supportedDiscountKeys contains the displayed discount key. A
        // missing displayDiscountModel or key makes the filter false for every card, so no card
        // rows appear.
        mCacheBean?.let { cacheBean ->
            cacheBean.bankCardInfo?.bindCardList?.filter { card ->
                cacheBean.displayDiscountModel?.discountKey?.let { card.supportedDiscountKeys.contains(it) } ?: false
            }?.forEach {
                val cardProvider = FastPayCardProviderImpl(it, mCacheBean!!)
                initPayTypeOfDiscountHolder(cardProvider, View.OnClickListener {
                    // Clicks in this mode pass the constructor's mDiscount along with the
                    // provider, unlike the plain rows in addThirdPayItem and addCards.
                    mClickListener?.providerClick(cardProvider, mDiscount)
                })
            }
        }
    }

    /**
     * Builds a simpler row than initPayTypeHolder. Maintenance text takes precedence over the
     * limit-amount text, and either one greys the row, but the click listener is attached in every
     * case.
     */
    private fun initPayTypeOfDiscountHolder(payWayProvider: FastPayWayProvider, clickListener: View.OnClickListener) {
        val payInfoholder = PayTypeInfoHolder(context)
        payInfoholder.setPayWayName(payWayProvider.payWayName())
        payInfoholder.setPayWayIcon(payWayProvider.payIcon()!!, payWayProvider.iconURL())
        if (payWayProvider.isMaintenance()) {
            payInfoholder.setDiscountTitle(payWayProvider.maintenanceText())
            payInfoholder.setItemUnUseStyle()
        } else if (payWayProvider.isLimitAmount()) {
            payInfoholder.setDiscountTitle(CharsHelper.MultiSpanBuilder().appendAppearance(payWayProvider.limitAmountText(), R.style.pay_text_12_384A5E).build())
            payInfoholder.setItemUnUseStyle()
        }
        payInfoholder.setItemClickListener(clickListener)
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(payInfoholder.getView(), params)
        // A null discount from the provider adds nothing to discountList.
        payWayProvider.provideDiscount()?.let { discountList.add(it) }
    }

    /**
     * Of the third-party entries that match the discount key, only the brand ids "WechatQuick" and
     * "AlipayQuick", compared case-insensitively, produce rows. Other brands are skipped. Two
     * matching entries with the same brand give two rows.
     */
    private fun addThirdPayTypeOfDiscount() {
        mCacheBean?.let { cacheBean ->
            cacheBean.thirdPayInfoList?.filter { thirdPay ->
                cacheBean.displayDiscountModel?.discountKey?.let { thirdPay.supportedDiscountKeys.contains(it) } ?: false
            }?.forEach {
                val brandId = it.brandId
                if ("WechatQuick".equals(brandId, true)) {
                    val wxProvider = FastPayWeChatProvider(cacheBean)
                    initPayTypeOfDiscountHolder(wxProvider, View.OnClickListener {
                        mClickListener?.providerClick(wxProvider, mDiscount)
                    })
                } else if ("AlipayQuick".equals(brandId, true)) {
                    val aliProvider = FastPayAliPayProvider(cacheBean)
                    initPayTypeOfDiscountHolder(aliProvider, View.OnClickListener {
                        mClickListener?.providerClick(aliProvider, mDiscount)
                    })
                }
            }
        }
    }

    private fun addFinanceExtendPayWayOfDiscount() {
        mCacheBean?.let { cacheBean ->
            val flag = cacheBean.displayDiscountModel?.discountKey?.let {
                cacheBean.financeExtendPayWayInformationModel?.supportedDiscountKeys?.contains(it)
            } ?: false
            // The row also requires the finance brand id to equal "LoanPay", ignoring case.
            if (flag && "LoanPay".equals(cacheBean.financeExtendPayWayInformationModel?.brandId, true)) {
                val takeSpendProvider = FastPayTakeSpendProvider(cacheBean)
                initPayTypeOfDiscountHolder(takeSpendProvider, View.OnClickListener {
                    mClickListener?.providerClick(takeSpendProvider, mDiscount)
                })

            }
        }
    }

    /**
     * The info view of the row opens the discount rule page for this holder. A tap on the row
     * reports only the provider, with no discount.
     */
    private fun addThirdPayItem(payWayProvider: FastPayWayProvider) {
        val payInfoholder = PayTypeInfoHolder(context)
        initPayTypeHolder(payInfoholder, payWayProvider, object : OnDiscountItemClick {
            override fun onClick(discount: PDiscountInformationModel?) {
                mDiscountItemClickListener?.goRuleDescriptionPage(discount, payInfoholder)
            }
        }, View.OnClickListener {
            mClickListener?.providerClick(payWayProvider)
        })
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(payInfoholder.getView(), params)
        payWayProvider.provideDiscount()?.let { discountList.add(it) }
    }


    /**
     * 添加银行卡
     */
    private fun addBindCardItem() {
        val discountView = PayAddCardHolder(context)
        discountView?.renderView()
        discountView?.payAddCardDiscount(mCacheBean)
        discountView.setItemClickListener(View.OnClickListener {
            if (mAddCardClickListener != null) {
                mAddCardClickListener?.callBack()
            }
        })
        discountView.clickDiscountListener = { discount ->
            discount?.let { goRuleDescriptionPage(it) }
        }
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(discountView.getView(), params)
        discountView.getDiscountList(mCacheBean)?.forEach {
            it.discount?.let { discount -> discountList.add(discount) }
        }
    }

    /**
     * Sets up one full pay-type row. Status precedence is maintenance first, then limit amount,
     * then discount or description. Only limit amount also disables the pay-type info view.
     */
    private fun initPayTypeHolder(payInfoholder: PayTypeInfoHolder, payWayProvider: FastPayWayProvider, discountClickListener: OnDiscountItemClick, clickListener: OnClickListener) {
        payInfoholder.setPayWayName(payWayProvider.payWayName())
        payInfoholder.initRightIcon()
        var rowProvider: FastPayWayProvider = payWayProvider
            // Take-spend providers display getFunDescInfo and use the icon setter that accepts a
            // nullable icon. Other providers must return a non-null payIcon.
            rowProvider = if (payWayProvider is FastPayTakeSpendProvider) {
            payInfoholder.setDisplayAmount(payWayProvider.getFunDescInfo())
            payInfoholder.setTakeSpendPayWayIcon(payWayProvider.payIcon(), payWayProvider.iconURL())
            payWayProvider
        } else {
            payInfoholder.setPayWayIcon(payWayProvider.payIcon()!!, payWayProvider.iconURL())
            payWayProvider
        }
        if (rowProvider.isMaintenance()) {
            payInfoholder.setDiscountTitle(rowProvider.maintenanceText())
            payInfoholder.setItemUnUseStyle()
        } else if (rowProvider.isLimitAmount()) {
            payInfoholder.setDiscountTitle(CharsHelper.MultiSpanBuilder().appendAppearance(rowProvider.limitAmountText(), R.style.pay_text_12_384A5E).build())
            payInfoholder.setItemUnUseStyle()
            payInfoholder.setPayTypeInfoViewEnable(false)
        } else {
            //更新优惠内容或置灰（金额类优惠）
            if (rowProvider.provideDiscount() != null) {
                val discount = rowProvider.provideDiscount()
                payInfoholder.setDiscountTitle(rowProvider.getDescription())
                //优惠文案和优惠明细箭头同时出现
                if (discount != null) {
                    payInfoholder.setInfoViewVisibility(true)
                    payInfoholder.initInfoLoadingView()
                } else {
                    payInfoholder.setInfoViewVisibility(false)
                }
                payInfoholder.setOnInfoViewClickListener(discountClickListener, discount)
                if (payWayProvider is FastPayTakeSpendProvider) {
                    payInfoholder.setLabelTitle(payWayProvider.getFncMarkDisplay())
                }
            } else {
                // Without a discount, wallet providers get their title background cleared before
                // the description is set. Other providers keep the background.
                if (payWayProvider.isWalletProvider()) {
                    payInfoholder.clearDiscountTitleBG()
                    payInfoholder.setDiscountTitle(rowProvider.getDescription())
                    if (payWayProvider is FastPayTakeSpendProvider) {
                        payInfoholder.setLabelTitle(payWayProvider.getFncMarkDisplay())
                    }
                } else {
                    payInfoholder.setDiscountTitle(payWayProvider.getDescription())
                    if (payWayProvider is FastPayTakeSpendProvider) {
                        payInfoholder.setLabelTitle(payWayProvider.getFncMarkDisplay())
                    }
                }
            }
        }
        // Rows under maintenance get no click listener, so tapping them does nothing. Limit-amount
        // rows still receive clicks.
        if (payWayProvider.isMaintenance() == false) {
            payInfoholder.setItemClickListener(clickListener)
        }
        // The cached selectedPayInfo goes to the holder together with this provider's
        // selectPayType and getCardInfoId.
        payInfoholder.setSelectPayType(mCacheBean?.selectedPayInfo, rowProvider.selectPayType(), rowProvider.getCardInfoId())
    }


    /**
     * Unlike addPayTypeOfDiscount, this adds a full row for every bound card, with no discount-key
     * filter. An empty or null card list adds nothing.
     */
    private fun addCards() {
        mCacheBean?.let { cacheBean ->
            cacheBean.bankCardInfo?.bindCardList?.forEach {
                val cardProvider = FastPayCardProviderImpl(it, mCacheBean!!)
                val payInfoholder = PayTypeInfoHolder(context)
                val clickListener = View.OnClickListener {
                    mClickListener?.providerClick(cardProvider)
                }
                initPayTypeHolder(payInfoholder, cardProvider, object : OnDiscountItemClick {
                    override fun onClick(discount: PDiscountInformationModel?) {
                        mDiscountItemClickListener?.goRuleDescriptionPage(discount, payInfoholder)
                    }
                }, clickListener)
                val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                addView(payInfoholder.getView(), params)
                cardProvider.provideDiscount()?.let { discountList.add(it) }
            }
        }
    }

    /**
     * FastPayCardDiscountPresenter turns the cache bean into card discount view models and
     * FastPayCardDiscountsViews draws them as one block. Its discount taps open the rule page and
     * its type tap starts card binding.
     */
    private fun addDiscounts() {
        val cardList = FastPayCardDiscountPresenter(mCacheBean).buildCardDiscountViewModels()
        val cardView = FastPayCardDiscountsViews(context!!)
        cardView.clickDiscountListener = {
            goRuleDescriptionPage(it)
        }
        cardView.clickType = {
            gotoBindCard()
        }
        cardView.updateCardDiscountView(cardList)
        addView(cardView)
        //fill discounts
        cardList?.forEach {
            it.discountInfos?.forEach {
                it.discount?.let { discount -> discountList.add(discount) }
            }

        }
    }

    /**
     * A null discount is ignored. The explicit cast of null to PayDiscountInfoHolder2? makes
     * Kotlin pick the listener overload that takes that holder type.
     */
    fun goRuleDescriptionPage(discount: PDiscountInformationModel?) {
        if(discount == null){
            return
        }
        mDiscountItemClickListener?.goRuleDescriptionPage(discount, null as PayDiscountInfoHolder2?)
    }

    /**
     * Delegates to the add-card listener. If that listener is null, nothing happens.
     */
    fun gotoBindCard() {
        mAddCardClickListener?.callBack()
    }

    /**
     * Adds one PayDiscountInfoHolder2 per discount to discountWrapper. A null list adds nothing.
     */
    private fun initDiscountView(discounts: List<PDiscountInformationModel>?) {
        discounts?.forEach { discount ->
            val discountView = PayDiscountInfoHolder2(context)
            discountView.renderView()
            val mIcoResourceUrl: String = mCacheBean?.icoResourceUrl ?: ""
            val discountProvider = FastPayDiscountInfoProviderImpl(discount, mIcoResourceUrl, mCacheBean)
            val discountSubTiele = discount.discountTitle;

            // A discount that FastPayDiscountHelper.amountSupport rejects for the cached order is
            // still shown, but in the greyed unusable style.
            val isAmountSupport = FastPayDiscountHelper.amountSupport(mCacheBean, discount)
            if (!isAmountSupport) {
                discountView.setItemUnUseStyle()
            }
            discountView.setDiscountContent(discountProvider.getDescription())

            // A tap on the row body triggers discount selection. A tap on the info view opens the
            // rule page for that specific discount.
            discountView.setDiscountInfoViewClickListener(View.OnClickListener {
                mDiscountItemClickListener?.onDiscountSelectListener()
            })
            discountView.setOnInfoViewClickListener(View.OnClickListener {
                mDiscountItemClickListener?.goRuleDescriptionPage(discount, discountView)
            })
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            discountWrapper!!.addView(discountView.getView(), params)
        }
    }

    private fun addMoreItem(discountSize: Int) {
        // The "more" holder is added only when there are more than three discounts. For example, a
        // size of 4 adds it and a size of 3 does not.
        if (discountSize > 3) {
            disountMoreHolder = PayDiscountMoreHolder(context)
            disountMoreHolder?.setClickMoreListener(OnClickListener {
                isShowAllDiscount = true
                addDiscounts()
            })
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            addView(disountMoreHolder?.getView(), params)
        }
    }
}
