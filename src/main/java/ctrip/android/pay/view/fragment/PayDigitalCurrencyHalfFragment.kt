/*
 * Shows a half-screen list of digital-currency payment options, keeps the submit button's amount
 * in step with the chosen option's discount, and hands submission back through a dialog callback.
 * newInstance stores the shared PaymentCacheBean and the callback, onCreate builds the presenter,
 * and initView registers it, requests the option list, then builds the title, bottom button, click
 * listener and list in that order. The list arrives through acceptData into payList, which
 * initBottomView, setData, addLog and reSetDiscount read. The chosen discount stays local in
 * selectDiscountInfo and is written to the cache's discountCacheModel only when the button or
 * close icon is pressed.
 */
package ctrip.android.pay.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.presenter.DigitalCurrencyPresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.IDigitalCurrencyView
import ctrip.android.pay.view.PayTypeFragmentUtil
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils
import ctrip.android.pay.view.utils.PayPageEnum
import ctrip.android.pay.view.utils.getPaySubmitButtonText
import ctrip.android.pay.view.viewmodel.PayTypeClickAdapter
import ctrip.android.pay.view.viewmodel.PayTypeLinearLayout
import ctrip.common.view.dialog.CtripDialogHandleEvent
import java.util.ArrayList
import java.util.HashMap

class PayDigitalCurrencyHalfFragment : PaymentBaseFragment(), IDigitalCurrencyView {

    /**
     * Option list shown in the fragment; it stays null until acceptData runs, and every reader
     * copes with null.
     */
    private var payList: ArrayList<PayTypeModel>? = null
    /**
     * Set in newInstance from whether the cache bean reports wallet use.
     */
    private var priceChanged: Boolean = false
    private var ctripDialogHandleEvent: CtripDialogHandleEvent? = null
    private var cacheBean: PaymentCacheBean? = null
    /**
     * Discount of the option currently chosen; updateAmount reads it and the bottom button commits
     * it to the cache.
     */
    private var selectDiscountInfo: PayDiscountInfo? = null
    /**
     * Sent to the presenter on every initView, so a rebuild after a tap carries the last tapped
     * bank code.
     */
    private var selectBankCode: String? = null

    /**
     * Created in onCreate; initView and onDestroy must run after it exists.
     */
    private lateinit var presenter: DigitalCurrencyPresenter
    private var mOnItemClickListener: PayTypeClickAdapter? = null
    /**
     * Assigned in initContentView; initListener and setData throw if called before it.
     */
    private lateinit var mPayTypeLinearLayout: PayTypeLinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PayLogUtil.logPage("c_pay_ecny_select", logMap, ViewUtil.findPageviewIdentify(this))
        presenter = DigitalCurrencyPresenter(this)
    }

    companion object {
        /**
         * Many methods dereference cacheBean with !!, so callers must pass a non-null bean even
         * though the parameter allows null.
         */
        fun newInstance(cacheBean: PaymentCacheBean?, ctripDialogHandleEvent: CtripDialogHandleEvent): PayDigitalCurrencyHalfFragment {
            val fragment = PayDigitalCurrencyHalfFragment()
            fragment.cacheBean = cacheBean
            fragment.priceChanged = PayUtil.isUsedWallet(cacheBean)
            fragment.ctripDialogHandleEvent = ctripDialogHandleEvent
            return fragment
        }
    }

    override fun initContentView(): View {
        // The layout root must be a PayMaxHeightLinearLayout or this cast throws.
        val rootView: PayMaxHeightLinearLayout = LayoutInflater.from(context).inflate(R.layout.payv2_digital_currency_layout_v2, null, false) as PayMaxHeightLinearLayout
        mPayTypeLinearLayout = Views.findViewById(rootView, R.id.payv2_type_linearlayout)
        return rootView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // addLog only traces when payList is already non-empty at this point.
        addLog()
        return view
    }

    override fun initView() {
        // Paired with deleteObserver in onDestroy.
        UpdateSelectPayDataObservable.addObserver(presenter)
        // Must come before initBottomView and setData, which both read payList.
        presenter.getDigitalCurrencyModelList(cacheBean, selectBankCode)
        initTitleView()
        initBottomView()
        initListener()
        setData()
    }

    private fun initTitleView() {
        mRootView?.titleView?.let {
            it.setTitle(cacheBean?.digitalCurrencyViewModel?.title ?: "")
            // The right-hand text appears only when the view model carries a non-blank tip.
            it.customViewRightTextView = if (cacheBean?.digitalCurrencyViewModel?.tip.isNullOrBlank()) View.GONE else View.VISIBLE
            it.setCustomViewClickListener {
                val extMap = PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel)
                extMap["page_key"] = "c_pay_ecny_promotion"
                extMap["close_key"] = "c_pay_ecny_promotion_close"
                PayTypeFragmentUtil.go2CouponBackH5HalfFragment(fragmentManager, OrdinaryPayThirdUtils.getDCTitle(cacheBean), cacheBean?.digitalCurrencyViewModel?.tip, PayUIUtils.calculateHalfScreenViewHeight(PayUIUtils.getHalfScreenContentViewMaxHeight(activity)), extMap)
                PayLogUtil.logTrace("c_pay_ecny_select_detail", logMap)
            }
            it.setLineVisibility(View.GONE)
            it.setCloseSvgClickListener {
                clickCloseIcon()
                PayLogUtil.logTrace("c_pay_ecny_select_close", logMap)
                // Closing clears the cache's current discount by passing null.
                setCurrentDiscount(null)
            }
        }
    }

    private fun initBottomView() {
        mRootView?.bottomView?.let {
            // Takes the first selected option; with none selected, a null bank code is passed to
            // the cache lookup.
            val selectedModel = payList?.find { it.isSelected }
            cacheBean!!.selectDCPayViewModel = cacheBean!!.getDigitalCurrencyPayViewModel(selectedModel?.bankCode)
            selectDiscountInfo = selectedModel?.discountInformationModel
            setBottomViewText()
            PayViewUtil.setBottomMargin(it, ViewUtil.dp2px(20f))
            it.setOnClickListener {
                // The discount is committed before the callback so the callback sees the chosen
                // discount.
                setCurrentDiscount(selectDiscountInfo)
                ctripDialogHandleEvent?.callBack()
                PayLogUtil.logTrace("c_pay_ecny_select_pay", logMap)
            }
        }
    }

    /**
     * 提交支付
     */
    fun submitPay() {
        // Unlike the bottom button, this does not commit selectDiscountInfo to the cache first.
        ctripDialogHandleEvent?.callBack()
    }

    private fun setBottomViewText() {
        mRootView?.bottomView?.let {
            val title = cacheBean?.digitalCurrencyViewModel?.title ?: ""
            val mainCurrency = cacheBean!!.orderInfoModel.mainCurrency
            it.setTextView(getPaySubmitButtonText(title, mainCurrency, updateAmount()))
        }
    }

    /**
     * Starts from the amount still to pay and subtracts the discount only for types 1 and 3; for
     * example 10000 with a type 1 discount worth 500 gives 9500. Other types or no selection
     * return the full amount, and the result is not clamped at zero.
     */
    private fun updateAmount(): Long {
        var updatePrice = cacheBean!!.giftCardViewPageModel.stillNeedToPay.priceValue
        selectDiscountInfo?.let {
            // discount types 1 and 3 reduce the amount still to pay
            if (it.discountType?.toInt() == 1 || it.discountType?.toInt() == 3) {
                updatePrice -= DiscountUtils.getDiscountAmount(cacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue, it)
            }
        }
        return updatePrice
    }

    private fun initListener() {
        mPayTypeLinearLayout.setOnItemClickListener(object : PayTypeClickAdapter() {
            override fun onItemClick(view: View, payTypeModel: PayTypeModel?) {
                // Taps are ignored once the activity is gone or destroyed.
                if (activity != null && !activity!!.isDestroyed) {
                    selectDiscountInfo = payTypeModel?.discountInformationModel
                    selectBankCode = payTypeModel?.bankCode
                    // The pay view model goes to the cache on every tap, whereas the discount
                    // waits for the button.
                    cacheBean!!.selectDCPayViewModel = cacheBean!!.getDigitalCurrencyPayViewModel(payTypeModel?.bankCode)
                    setBottomViewText()
                }
            }

            override fun onRuleCilck(view: View, payTypeModel: PayTypeModel?) {
                super.onRuleCilck(view, payTypeModel)
                val model = cacheBean!!.getDigitalCurrencyPayViewModel(payTypeModel?.bankCode)
                payTypeModel?.run {
                    // The getter builds the map from getTraceExt on each access, so the keys added
                    // here are put on this local reference.
                    val logMap = logMap
                    logMap?.put("brandId", "${payTypeModel.bankCode}")
                    logMap?.put("promotionid", "${payTypeModel.discountInformationModel?.promotionId ?: ""}")
                    PayLogUtil.logTrace("c_pay_ecny_select_promotion_click", logMap)
                }
                val url = model.extendModel.url
                // A non-blank rule URL opens it in a half-screen web page; otherwise the
                // description fragment opens with a callback that does nothing.
                if (!url.isBlank()) {
                    val extMap = PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel)
                    extMap["page_key"] = "c_pay_ecny_promotiondetail"
                    extMap["close_key"] = "c_pay_ecny_promotiondetail_back"
                    PayTypeFragmentUtil.go2CouponBackH5HalfFragment(fragmentManager, "活动规则", model.extendModel.url, PayUIUtils.calculateHalfScreenViewHeight(PayUIUtils.getHalfScreenContentViewMaxHeight(activity)), extMap)
                } else {
                    OrdinaryPayUtil.goToDescriptionFragment(cacheBean, activity, payTypeModel, { _ -> })
                }
            }
        })
    }

    private fun setData() {
        mPayTypeLinearLayout.setData(payList, cacheBean!!, fragmentManager, PayPageEnum.DIGITAL_CURRENCY)
    }

    private fun setCurrentDiscount(selectDiscountInfo: PayDiscountInfo?) {
        // Does nothing when cacheBean or its discountCacheModel is null.
        cacheBean?.discountCacheModel?.let {
            it.currentDiscountModel = selectDiscountInfo
        }
    }

    override fun initParams() {
        // Turns on the bottom area and gives it the layout built below.
        setMIsHaveBottom(true)
        setMBottomLayoutParams(getBottomLayoutParams())
    }

    private fun getBottomLayoutParams(): RelativeLayout.LayoutParams {
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_48))
        // The bottom button is 48dp tall, aligned to the parent bottom, with 20dp above and 15dp
        // at the bottom and sides.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.pay_custom_content_view_id)
        layoutParams.topMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20)
        layoutParams.bottomMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
        layoutParams.leftMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
        layoutParams.rightMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
        return layoutParams
    }

    override fun getContentHeight(): Int {
        return PayUIUtils.calculateHalfScreenViewHeight(PayUIUtils.getHalfScreenContentViewMaxHeight(activity))
    }

    fun setOnItemClickListener(listener: PayTypeClickAdapter) {
        mOnItemClickListener = listener
    }

    private fun addLog() {
        // With bank codes A and B and promotion ids P and null, the first trace gets brandId
        // "A|B", and the second gets brandId "A|B" and promotionid "P$", since promotion ids get
        // no separator and a null becomes "$".
        if (!CommonUtil.isListEmpty(payList)) {
            val logMap = logMap
            val stringSb = StringBuilder()
            val promotionIdSb = StringBuilder()
            val promotionIdLog = StringBuilder()
            payList?.forEachIndexed { index, payTypeModel ->
                if (index != 0) {
                    stringSb.append("|")
                }
                if (promotionIdSb.isNotBlank()) {
                    promotionIdSb.append("|")
                }
                stringSb.append(payTypeModel.bankCode)
                // A null bank code becomes "$" here, while stringSb appends it as-is.
                promotionIdSb.append(payTypeModel.bankCode ?: "$")
                promotionIdLog.append(payTypeModel.discountInformationModel?.promotionId ?: "$")
            }
            logMap?.put("brandId", stringSb)
            PayLogUtil.logTrace("c_pay_ecny_select_payment", logMap)
            // Any item with a non-blank bank code, or a null one through the "$" fallback, makes
            // this true.
            if (promotionIdSb.isNotBlank()) {
                logMap?.put("brandId", promotionIdSb)
                logMap?.put("promotionid", promotionIdLog)
                PayLogUtil.logTrace("c_pay_ecny_select_promotion_show", logMap)
            }
        }
    }

    /**
     * Yields null when the trace extras are not a HashMap, in which case callers' ?.put calls skip
     * adding keys.
     */
    val logMap: HashMap<String, Any>?
        get() {
            val extMap = PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel)
            return if (extMap is HashMap<*, *>) {
                extMap as HashMap<String, Any>
            } else {
                null
            }
        }

    override fun updateView() {
        // A full rebuild: registers the presenter again, requests the list again and resets every
        // part of the view.
        initView()
    }

    /**
     * Copies the cache's current discount into each selected option, refreshes its rule text from
     * the discount title, then redraws the list and the bottom button.
     */
    override fun reSetDiscount() {
        payList?.forEach {
            if (it.isSelected) {
                it.discountInformationModel = cacheBean?.discountCacheModel?.currentDiscountModel
                it.rule = it?.discountInformationModel?.discountTitle ?: ""
                selectDiscountInfo = it?.discountInformationModel
            }
        }
        setData()
        initBottomView()
    }

    override fun acceptData(digitalCurrencyList: ArrayList<PayTypeModel>?) {
        // Keeps the given list reference as it is, without copying it.
        payList = digitalCurrencyList
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the presenter so it no longer receives updates after the fragment is
        // destroyed.
        UpdateSelectPayDataObservable.deleteObserver(presenter)
    }
}
