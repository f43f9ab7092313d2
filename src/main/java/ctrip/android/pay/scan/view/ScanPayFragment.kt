/*
 * Shows the payment details screen for an active scan payment and lets the user change card or
 * coupon, submit or cancel. On creation it reads a ScanPayInfo from its arguments and wraps it in
 * a ScanPayPresenter. If no data was passed, it runs the payment failure callback instead. Once
 * the view exists, the text fields are filled from the presenter's order, amount, card and coupon
 * strings. Tapping the pay way or coupon area opens a child fragment built by
 * TypeFragmentManager.getInstance, and that fragment's callback feeds the chosen item back into
 * the presenter and redraws through updateView. The submit button passes the presenter's submit
 * data to SubmitPaymentPresenter, and the close icon reports failure.
 */
package ctrip.android.pay.scan.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.view.PayCustomTitleView
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.CheckDoubleClick
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.scan.presenter.ScanPayPresenter
import ctrip.android.pay.scan.presenter.SubmitPaymentPresenter
import ctrip.android.pay.scan.sender.service.model.QRCouponInfoModel
import ctrip.android.pay.scan.utils.FunctionUtils
import ctrip.android.pay.scan.utils.GlobalDataStore
import ctrip.android.pay.scan.viewmodel.CouponInfos
import ctrip.android.pay.scan.viewmodel.PayWaysInfo
import ctrip.android.pay.scan.viewmodel.PaywayWithCouponsInfo
import ctrip.android.pay.scan.viewmodel.ScanPayInfo
import ctrip.android.pay.view.utils.addFragment
import ctrip.foundation.util.StringUtil

class ScanPayFragment : TypeFragmentManager.BaseTypeFragment<ScanPayInfo, Void?>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData returns null when the "VIEW_DATA" argument is missing or is not Serializable.
        // In that case the presenter stays null and the failure callback runs.
        val data = initData()
        if (data != null) {
            initPresenter(data)
        } else {
            FunctionUtils.paymentFailedCallBack(activity)
        }

        // The page view is logged in both cases, even when the data was missing.
        PayLogTraceUtil.logPage(GlobalDataStore.logTraceViewModel, "pay_activescan_payment")
    }

    fun initPresenter(data: ScanPayInfo) {
        mScanPayPresenter = ScanPayPresenter(data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The layout is inflated with a null parent, so the container does not resolve the root's
        // layout attributes.
        return inflater.inflate(R.layout.pay_qrcode_scan_pay_type_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // initViews must run first, because initViewData and updateView write into the fields it
        // fills.
        initViewData()
    }

    private fun initViews() {
        this.mCouponParent = Views.findViewById(view, R.id.pay_scan_coupon_info) as RelativeLayout?
        mCouponText = Views.findViewById(view, R.id.pay_scan_coupon_text) as TextView?
        mCardText = Views.findViewById(view, R.id.pay_scan_card_info_text) as TextView?
        mOrderText = Views.findViewById(view, R.id.pay_scan_order_info_text) as TextView?
        mAmountText = Views.findViewById(view, R.id.pay_scan_order_value) as TextView?
        this.mTitleView = Views.findViewById(view, R.id.pay_scan_title_view) as PayCustomTitleView?
        val submitText = Views.findViewById(view, R.id.pay_scan_payment_submit) as TextView
        val payWayLayout = Views.findViewById(view, R.id.pay_scan_pay_way_info) as RelativeLayout

        submitText.setOnClickListener(View.OnClickListener {
            // Submit taps are ignored until a presenter exists.
            val presenter = mScanPayPresenter ?: return@OnClickListener
            // Fast repeated taps are filtered, so a double tap sends one submit request.
            if (!CheckDoubleClick.isFastDoubleClick()) {
                // The submit presenter is created together with the fragment, before any activity
                // is attached, so it receives the activity only here, just before each request.
                mSubmitPaymentPresenter.attachContext(activity!!)
                mSubmitPaymentPresenter.startPresent(presenter.submitInfo())
            }
        })

        mCouponParent?.setOnClickListener(View.OnClickListener { // 点击优惠券
            PayLogUtil.payLogAction("c_pay_activescan_payment_changecoupon",
                    GlobalDataStore.logTraceViewModel)
            goCouponsFragment()
        })

        payWayLayout.setOnClickListener(View.OnClickListener {
            // 点击支付方式
            PayLogUtil.payLogAction("c_pay_activescan_payment_changecard",
                    GlobalDataStore.logTraceViewModel)
            goPayWaysFragment()
        })

        mTitleView?.setCloseSvgClickListener(View.OnClickListener { // 取消支付
            PayLogUtil.payLogAction("c_pay_activescan_payment_cancel",
                    GlobalDataStore.logTraceViewModel)
            FunctionUtils.paymentFailedCallBack(activity)
        })
    }

    private fun initViewData() {
        mTitleView?.setTitle("付款详情")
        // INVISIBLE hides the back icon but keeps its space in the title bar, so the close icon is
        // the only way out.
        mTitleView?.setBackSvgShow(View.INVISIBLE)
        updateView()
    }

    /**
     * Re-reads every display string from the presenter. It runs after the first setup and again
     * each time a pay way or coupon selection comes back.
     */
    fun updateView() {
        mOrderText?.text = mScanPayPresenter?.orderInfoText()
        mAmountText?.text = mScanPayPresenter?.amountText()
        mCardText?.text = mScanPayPresenter?.cardInfoText()
        val tempText = mScanPayPresenter?.couponText()?.toString()
        // The coupon row is shown only when the coupon text is non-empty. A null presenter or null
        // text hides it.
        if (!StringUtil.emptyOrNull(tempText)) {
            mCouponParent?.visibility = View.VISIBLE
            mCouponText?.text = mScanPayPresenter?.couponText()
        } else {
            mCouponParent?.visibility = View.GONE
        }
    }

    private fun goPayWaysFragment() {
        // The list fragment receives paywaysInfo as its "VIEW_DATA" argument along with this
        // callback, which runs when the user picks a card.
        val baseFragment: ScanPaywaysFragment =
                TypeFragmentManager.getInstance<PayWaysInfo, PaywayWithCouponsInfo, ScanPaywaysFragment>(ScanPaywaysFragment(),
                        mScanPayPresenter?.paywaysInfo()!!, object : ViewModelCallBacker<PaywayWithCouponsInfo> {
                    // The selection updates the presenter first, then the screen is redrawn, then
                    // the chosen card's record ID is stored as the default.
                    override fun onReturnData(data: PaywayWithCouponsInfo) {
                        mScanPayPresenter?.updatePayway(data)
                        updateView()

                        // 存储默认的CardID
                        FunctionUtils.saveDefaultCardReCardID(data.selectCard.cardRecordID)
                    }
                })
        // The list is added into scan_pay_view_container under a fixed tag, with separate enter,
        // exit and pop animations.
        CtripFragmentExchangeController.addFragment(fragmentManager,
                baseFragment,
                R.id.scan_pay_view_container,
                "TAG_QRCODE_BANK_LIST_DIALOG",
                R.anim.pay_fragment_in,
                R.anim.pay_fragment_out,
                R.anim.pay_fragment_close_in,
                R.anim.pay_fragment_close_out)
    }

    private fun goCouponsFragment() {
        val baseFragment: ScanPayCouponsFragment =
                TypeFragmentManager.getInstance<CouponInfos, QRCouponInfoModel, ScanPayCouponsFragment>(ScanPayCouponsFragment(),
                        mScanPayPresenter?.couponsInfo()!!, object : ViewModelCallBacker<QRCouponInfoModel> {
                    // The coupon result may be null here, and it is handed to updateCoupon
                    // unchanged.
                    override fun onReturnData(data: QRCouponInfoModel?) {
                        mScanPayPresenter?.updateCoupon(data)
                        updateView()
                    }
                })

        // The coupon list opens only while a fragment manager is available; otherwise the tap does
        // nothing beyond the log action.
        fragmentManager?.let {
            addFragment(it,
                    baseFragment,
                    R.id.scan_pay_view_container)
        }
    }

    companion object {

        val TAG = "ScanPayFragment"
    }

    private var mAmountText: TextView? = null// 支付金额
    private var mOrderText: TextView? = null// 订单信息
    private var mCardText: TextView? = null// 银行卡信息
    private var mCouponText: TextView? = null// 优惠券
    private var mTitleView: PayCustomTitleView? = null
    private var mCouponParent: RelativeLayout? = null
    /**
     * Stays null until onCreate receives valid data, which is why every use goes through a safe
     * call.
     */
    private var mScanPayPresenter: ScanPayPresenter? = null// 数据和处理类
    /**
     * Created once per fragment instance and reused for every submit.
     */
    private val mSubmitPaymentPresenter = SubmitPaymentPresenter()// 接口请求类
}
