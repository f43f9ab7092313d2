/*
 * Shows a half-screen dialog that hosts a CRN page for choosing an installment plan, placing the
 * CRN fragment as a child inside the layout's payv2_rn_view container at a fixed starting height.
 * The CRN page controls the dialog through the event center. A "finishOnLayout" event animates the
 * container to the height the page reports, capped at 500 dp. An "updateInstallmentInfo" event
 * removes the dialog. Both handlers are registered in onCreate and unregistered in onDestroy. The
 * CRN container's load success or error is passed to the listeners given to newInstance.
 */
package ctrip.android.pay.front.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableMap

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayAnimationUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.paybase.utils.interfaces.IConversCrnExpandEventListener
import ctrip.android.reactnative.manager.CRNPluginManager
import ctrip.android.pay.view.utils.PayReSubmitUtil
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * 前验分期选择弹框
 */
class PayFrontInstallMentFragment : PayBaseHalfScreenFragment(), IConversCrnExpandEventListener {

    companion object {
        fun newInstance(
            title: String?, url: String?, displayed: (() -> Unit)?, errorListener: ((Int, String?) -> Unit)?,
            orderInfo: PayOrderCommModel?): PayFrontInstallMentFragment {
            // Fields are set on the instance before it is attached, so the page log in onCreate
            // and the URL built in initContentView can read them.
            return PayFrontInstallMentFragment().apply {
                this.title = title
                this.url = url
                this.mDisplayedListener = displayed
                this.mErrorListener = errorListener
                this.orderCommModel = orderInfo
            }
        }

        /** For a CRN overlay call: the page being shown, or its first error, answers the callback once. */
        fun newInstance(title: String?, url: String?, callback: Callback?, methodName: String?,
                        orderInfo: PayOrderCommModel?): PayFrontInstallMentFragment {
            // The answered flag lets only the first signal reach the callback. If an error arrives
            // and the page is then displayed, the callback receives only the failed map.
            var answered = false
            val answer = { map: WritableMap -> if (!answered) { answered = true; callback?.invoke(map) } }
            return newInstance(title, url, { answer(CRNPluginManager.buildSuccessMap(methodName)) },
                { code, message -> answer(CRNPluginManager.buildFailedMap(code, methodName, message)) }, orderInfo)
        }
    }

    private var title: String? = null
    private var url: String? = null
    private var crnView: FrameLayout? = null
    private var orderCommModel: PayOrderCommModel? = null

    private var mDisplayedListener: (() -> Unit)? = null

    private var mErrorListener: ((Int, String?) -> Unit)? = null

    /**
     * 60 dp times 4, so 240 dp in pixels; this is both the container's first height and the start
     * point of every expand animation.
     */
    private val defaultHeight = ViewUtil.dp2px(FoundationContextHolder.context, 60) * 4
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initEventCenter()
        PayLogUtil.logPage("c_pay_prepose_methodchoose", PayLogUtil.getTraceExt(orderCommModel), ViewUtil.findPageviewIdentify(this))
    }

    override fun initContentView(): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.payv2_front_order_info_layout_v2, null)
            .also {
                crnView = it.findViewById(R.id.payv2_rn_view)
            }
        initCRNFragment()
        // Runs after crnView is assigned in the also block; if it ran earlier, crnView would still
        // be null and the height would be skipped.
        refreshCRNContentHeight(defaultHeight)
        return contentView
    }

    private fun initCRNFragment() {
        val iCRNImp = CtripPayInit.getCrnBaseFragmentImpl(this)
        if (iCRNImp != null) {
            // commitNowAllowingStateLoss attaches the child fragment immediately, even after state
            // is saved. The !! throws if no CRN fragment is returned, and the container stays
            // empty when no implementation exists.
            childFragmentManager.beginTransaction().add(
                R.id.payv2_rn_view,
                iCRNImp.getCrnBaseFragment(PayFrontUtil.getFrontInstallmentUrl(url, orderCommModel?.requestId))!!,
                iCRNImp.getFragmentTag()).commitNowAllowingStateLoss()
        }
    }

    /**
     * 更新CRN内容的高度
     * @param height Height
     */
    private fun refreshCRNContentHeight(height: Int) {
        // Zero or negative heights leave the container unchanged.
        if (height > 0) {
            crnView?.let { crnContentView ->
                (crnContentView.layoutParams as LinearLayout.LayoutParams).apply {
                    this.height = height
                    crnView?.layoutParams = this
                }
            }
        }
    }

    override fun initView() {
        mRootView?.titleView?.apply {
            setTitle(this@PayFrontInstallMentFragment.title ?: "")
            setLineVisibility(View.GONE)
        }
    }

    override fun initParams() {
        // Turns off the base half-screen bottom area for this dialog.
        mIsHaveBottom = false
    }

    override fun clickCloseIcon() {
        PayLogUtil.logTrace("c_pay_prepose_methodchoose_close", PayLogUtil.getTraceExt(orderCommModel))
        // Calls the resubmit go-back handling before the base class closes the dialog.
        PayReSubmitUtil.goBack(this)
        super.clickCloseIcon()
    }

    private fun initEventCenter() {
        //接收“finishOnLayout”事件
        //Receive the event "finishOnLayout"
        CtripEventCenter.getInstance().register(this, "finishOnLayout") { topicID, jsonObj ->
            ThreadUtils.runOnUiThread {
                if ("finishOnLayout" == topicID) {
                    PayLogUtil.payLogDevTrace("o_pay_front_crn_finishOnLayout", jsonObj?.toString() ?: "dataEmpty")
                    try {
                        val data = jsonObj
                        // If "height" is missing, optInt gives 0 and the handler returns early; a
                        // null payload or any other failure is caught and ignored.
                        val height = data.optInt("height")
                        if (height <= 0) {
                            return@runOnUiThread
                        }
                        // Heights are in dp and capped, for example 320 stays 320 and 800 becomes
                        // 500, before conversion to pixels.
                        val maxH = if (height > 500) 500 else height
                        PayAnimationUtil.expandAnimation(crnView, defaultHeight, ViewUtil.dp2px(FoundationContextHolder.context, maxH))
                    } catch (e: Throwable) {
                    }
                }
            }
        }

        CtripEventCenter.getInstance().register(this, "updateInstallmentInfo") { topicID, jsonObj ->
            ThreadUtils.runOnUiThread {
                if ("updateInstallmentInfo" == topicID) {
                    PayLogUtil.payLogDevTrace("o_pay_front_crn_updateInstallmentInfo_close", jsonObj?.toString() ?: "dataEmpty")
                    // Closing comes from the CRN page rather than the close icon, so no close
                    // trace is logged here.
                    PayHalfFragmentUtil.removeFragment(fragmentManager,this)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters both topics so late events do not reach a destroyed fragment's views.
        CtripEventCenter.getInstance().unregister(this, "finishOnLayout")
        CtripEventCenter.getInstance().unregister(this, "updateInstallmentInfo")
    }

    override fun setOnErrorExpandEventListener(errCode: Int, message: String?) {
        // Called by the CRN container when loading fails; it reaches the listener, or the CRN
        // callback through newInstance.
        mErrorListener?.invoke(errCode, message)
    }

    override fun setReactViewDisplayedExpandEventListener() {
        // Called once the React view is shown; it fires the displayed listener given at creation.
        mDisplayedListener?.invoke()
    }


}
