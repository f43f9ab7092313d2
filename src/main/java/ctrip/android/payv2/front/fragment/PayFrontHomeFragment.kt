/*
 * Drives a half-screen front payment page: it shows a take-spend entry, waits for installment data
 * pushed through the event center, and falls back to a change-pay alert if nothing arrives in
 * time. onCreate resolves the PaymentCacheBean and registers both listeners, then initContentView
 * inflates the layout, starts the timeout and hands the bean to PayFrontViewHolderManager. The
 * acceptInfo flag is shared by the timeout callback and both event handlers, and once set it stops
 * the delayed alert. The bean survives recreation by being parked in PayDataStore under a key
 * saved in the bundle.
 */
package ctrip.android.payv2.front.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.view.IPayUIInit
import ctrip.android.pay.business.fragment.view.PayOverlayInit
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.front.util.PayFrontUtil
import ctrip.android.payv2.front.viewholder.PayFrontViewHolderManager
import ctrip.android.payv2.presenter.OrderDetailPresenter
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.handle.ShowGoBackAlertHandle
import ctrip.android.payv2.view.utils.go2HalfFragment
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import org.json.JSONObject

class PayFrontHomeFragment : PayBaseHalfScreenFragment(), View.OnClickListener {

    private val overlayInit: IPayUIInit = PayOverlayInit()

    private var mOrderDetailPresenter: OrderDetailPresenter? = null
    private var mPaymentCacheBean: PaymentCacheBean? = null

    var payFrontViewHolderManager: PayFrontViewHolderManager? = null
    /**
     * Set by either event handler; read by the timeout callback and by the installment handler so
     * the first-arrival trace is logged once.
     */
    var acceptInfo = false
    /**
     * Seconds, not milliseconds; initCrnTimeOut overwrites it before the timer is posted.
     */
    var crnTimeOut: Long = 4;
    private var timeOutHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance keeps its fields across configuration changes, which is why onStart
        // can drop the bean copy stored for this instance.
        retainInstance = true
        // Must run before logPage and the listeners, since logMap and both handlers read
        // mPaymentCacheBean.
        initCacheBean(savedInstanceState)
        initEventCenter()
        PayLogUtil.logPage("c_pay_prepose",
            logMap())
    }


    override fun getPayUIInit(): IPayUIInit {
        return overlayInit
    }

    override fun getTagName(): String {
        return "OrdinaryPayFragment"
    }

    override fun initParams() {
        mIsHaveBottom = false
    }


    override fun initContentView(): View {
        // The layout is inflated without a parent and its root is cast, so a root of any other
        // type would throw ClassCastException here.
        val view = LayoutInflater.from(context).inflate(R.layout.payv2_front_home_layout_v2, null) as PayMaxHeightLinearLayout
        initTakeSpendView(view)
        // The timeout value has to be read before timeOutListener posts its delayed check.
        initCrnTimeOut()
        timeOutListener()
        payFrontViewHolderManager = PayFrontViewHolderManager(mPaymentCacheBean, activity, view)

        return view
    }

    private fun initTakeSpendView(view: PayMaxHeightLinearLayout) {
        val takeSpendView = view.findViewById<View>(R.id.payv2_pay_take_spend)
        takeSpendView.setOnClickListener(this)
        val payTitle = takeSpendView.findViewById<TextView>(R.id.payv2_type_title)
        // A null anywhere in the chain, or an empty name, falls back to the string resource.
        var takeSpendName = mPaymentCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.name
        if (takeSpendName.isNullOrEmpty()) {
            takeSpendName = PayResourcesUtil.getString(R.string.pay_take_spend)
        }
        payTitle.text = takeSpendName
        PayLogUtil.logTrace("c_pay_prepose_method_show", logMap())
    }

    // Reads the crn load timeout (in seconds) from the text list, defaulting to 4
    private fun initCrnTimeOut() {
        var textCode = "31000101-Crn-Timeout-Limit"
        var timeOutS = mPaymentCacheBean?.getStringFromTextList(textCode);
        if (timeOutS.isNullOrBlank()) {
            timeOutS = "4";
        }
        // For example, a text value of "6" gives 6, which becomes a 6000 ms delay in
        // timeOutListener.
        crnTimeOut = CharsHelper.toLong(timeOutS)
    }

    // Shows the change-pay alert if crn has not answered within the timeout
    private fun timeOutListener() {
        // Handler() binds to the calling thread's Looper, here the main thread, so the check runs
        // on the same thread as the event handlers.
        val handler = timeOutHandler ?: Handler().also { timeOutHandler = it }
        handler.postDelayed({
            if (!acceptInfo) {
                // Alert
                PayFrontUtil.showChangePayAlert(activity, mPaymentCacheBean)
                PayLogUtil.payLogDevTrace("o_pay_front_crn_load_timeOut")
                LogUtil.e(PayFrontHomeFragment::class.java.simpleName, "crn " + 4 + "s \u52a0\u8f7d\u8d85\u65f6");
            }
        }, crnTimeOut * 1000)
    }

    override fun initPresenter() {
        mOrderDetailPresenter = OrderDetailPresenter()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initPresenter normally creates it already; this only covers the case where it is still
        // null.
        if (mOrderDetailPresenter == null) {
            mOrderDetailPresenter = OrderDetailPresenter()
        }
        val cacheBean = mPaymentCacheBean ?: return
        // The order-extend request is skipped without order info, with an orderId of 0 or without
        // a pay result; a null payOrderCommModel gives null rather than 0L, so it does not stop
        // the request.
        if (cacheBean.orderInfoModel == null || (cacheBean.orderInfoModel?.payOrderCommModel?.orderId == 0L) || cacheBean.payResultModel == null) {
            return
        }
        mOrderDetailPresenter?.sendGetOrderExtend(mPaymentCacheBean, null)
    }

    override fun initView() {
        // The root-view listener is attached only when a title view exists.
        mRootView?.titleView?.let {
            it.setLineVisibility(View.GONE)
            payFrontViewHolderManager?.initRootViewListener(mRootView)
        }
    }

    private fun initEventCenter() {
        // Captured at registration in onCreate, so the traced load time covers the page set-up as
        // well as the crn wait.
        val startTime = System.currentTimeMillis()
        CtripEventCenter.getInstance().register(this, "updateInstallmentInfo") { event: String, jsonData: JSONObject? ->
            ThreadUtils.runOnUiThread {
                if (event == "updateInstallmentInfo") {
                    if (!acceptInfo) {
                        // Time taken for crn to deliver the first data
                        val loadCrnTime: String = (System.currentTimeMillis() - startTime).toString()
                        PayLogUtil.logTrace("c_pay_prepose_methodchoose_show", logMap(loadCrnTime))
                    }
                    acceptInfo = true
                    LogUtil.e(PayFrontHomeFragment::class.java.simpleName, "crn \u56de\u8c03 UPDATE_INSTALLMENT_INFO");
                    PayLogUtil.payLogDevTrace("o_pay_front_crn_updateInstallmentInfo",
                        jsonData?.toString() ?: "dataEmpty")
                    try {
                        // A null jsonData makes !! throw; the catch logs it as a parse error and
                        // the view is still refreshed below.
                        payFrontViewHolderManager?.updateInstallmentInfo(jsonData!!)
                    } catch (e: Throwable) {
                        PayLogUtil.payLogDevTrace("o_pay_front_crn_updateInstallmentInfo_parse_error", e.toString())
                    }
                    payFrontViewHolderManager?.updataView()
                }
            }

        }
        CtripEventCenter.getInstance().register(this, "changePay") { event: String, jsonData: JSONObject? ->
            ThreadUtils.runOnUiThread {
                if (event == "changePay") {
                    PayLogUtil.payLogDevTrace("o_pay_front_crn_changePay",
                        jsonData?.toString() ?: "dataEmpty")
                    // Setting the flag also keeps the pending timeout from showing a second alert.
                    acceptInfo = true
                    // Alert
                    PayFrontUtil.showChangePayAlert(activity, mPaymentCacheBean)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending timeout so no alert is shown after the page is destroyed.
        timeOutHandler?.removeCallbacksAndMessages(null)
        CtripEventCenter.getInstance().unregister(this, "updateInstallmentInfo")
        CtripEventCenter.getInstance().unregister(this, "changePay")
    }

    override fun clickCloseIcon() {
        PayLogUtil.logTrace("c_pay_prepose_close", logMap())
        // backTip is passed through as is, even when the bean is null.
        ShowGoBackAlertHandle(this, LogTraceUtil.getLogTraceViewModel(mPaymentCacheBean)).showGoBackPrompt(mPaymentCacheBean?.backTip)
    }

    private fun initCacheBean(savedInstanceState: Bundle?) {
        if (mPaymentCacheBean == null) {
            // A retained instance already holds its bean, so mViewData is only read on a fresh
            // start.
            mPaymentCacheBean = mViewData as? PaymentCacheBean
        }
        if (savedInstanceState != null) {
            val tempData = savedInstanceState.getString("PAY_BASE_FRAGMENT_CACHE_BEAN")
            // The store entry is always removed; it fills the bean only when none is held yet.
            if (tempData != null && tempData.isNotEmpty()) {
                val storedBean = PayDataStore.removeValue(tempData) as? PaymentCacheBean
                if (mPaymentCacheBean == null) mPaymentCacheBean = storedBean
            }
            if (mExtraData == null) {
                // Bundle contents are used only when the base class did not already provide extra
                // data.
                mExtraData = savedInstanceState.getBundle("PAY_BASE_FRAGMENT_EXTRA_DATA")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A retained instance still holds its bean, so the copy stored under its own key is dropped.
        PayDataStore.removeValue("PAY_BASE_FRAGMENT_CACHE_BEAN" + hashCode())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (mPaymentCacheBean != null) {
            // The hash code keeps keys of separate instances apart; for a retained instance,
            // onStart removes this same key.
            val tempKey = "PAY_BASE_FRAGMENT_CACHE_BEAN" + hashCode()
            outState.putString("PAY_BASE_FRAGMENT_CACHE_BEAN", tempKey)
            // Only the key goes into the bundle; the bean itself stays in PayDataStore until
            // initCacheBean or onStart removes it.
            PayDataStore.putValue(tempKey, mPaymentCacheBean)
        }
        if (mExtraData != null) {
            outState.putBundle("PAY_BASE_FRAGMENT_EXTRA_DATA", mExtraData)
        }
    }

    override fun onClick(v: View?) {
        val viewID = v?.id;
        // Only the take-spend view registers this listener, so other ids are ignored.
        if (viewID == R.id.payv2_pay_take_spend) {
            PayLogUtil.logTrace("c_pay_prepose_method_click", logMap())

            // The selection page gets the same bean instance, not a copy made here.
            val paySelectPayFragment = PayFrontSelectPayFragment.newInstance(mPaymentCacheBean)
            go2HalfFragment(activity?.supportFragmentManager, paySelectPayFragment)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Forwarded so the view holders can react when this page is hidden or shown again.
        payFrontViewHolderManager?.onHiddenChanged(hidden)
    }

    // Trace params built from the order's common model
    private fun logMap(extend: String = ""): Map<String, Any> {
        val map = PayLogUtil.getTraceExt(mPaymentCacheBean?.orderInfoModel?.payOrderCommModel)
        // For example, extend "1500" returns a new map with "extend" to "1500" added; the empty
        // default returns the trace map unchanged.
        return if (extend.isEmpty()) map else map + ("extend" to extend)
    }
}
