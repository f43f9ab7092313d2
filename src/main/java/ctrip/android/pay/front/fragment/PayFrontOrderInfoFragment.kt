/*
 * Shows an order-detail half-screen dialog that hosts a CRN page whose URL is built from the
 * order's request id and order id. The layout and sizing follow a fixed pattern. The container
 * starts at 240 dp, and an "updateHeight" event from the page animates it to the reported height,
 * capped at 500 dp. The handler is registered in onCreate and removed in onDestroy. CRN load
 * errors are only logged, and the displayed event does nothing.
 */
package ctrip.android.pay.front.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayAnimationUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.paybase.utils.interfaces.IConversCrnExpandEventListener
import ctrip.android.pay.view.utils.PayReSubmitUtil
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

class PayFrontOrderInfoFragment : PayBaseHalfScreenFragment(), IConversCrnExpandEventListener {

    companion object {
        /**
         * Returns a new fragment on every call; orderInfo may be null, in which case the URL gets
         * null ids.
         */
        fun getInstance(orderInfo: PayOrderCommModel?): PayFrontOrderInfoFragment {
            return PayFrontOrderInfoFragment().apply {
                this.orderInfo = orderInfo
            }
        }
    }

    private var orderInfo: PayOrderCommModel? = null

    private var crnView: FrameLayout? = null

    /**
     * 60 dp times 4, so 240 dp in pixels; this is the starting height and the start of each expand
     * animation.
     */
    private val defaultHeight = ViewUtil.dp2px(FoundationContextHolder.context, 60) * 4
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initEventCenter()
        PayLogUtil.logPage("c_pay_prepose_detail", PayLogUtil.getTraceExt(orderInfo), ViewUtil.findPageviewIdentify(this))
    }

    override fun initContentView(): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.payv2_front_order_info_layout_v2, null)
            .also {
                crnView = it.findViewById(R.id.payv2_rn_view)
            }
        initCRNFragment()
        // Must follow the also block that assigns crnView, or the height would not be applied.
        refreshCRNContentHeight(defaultHeight)
        return contentView
    }

    private fun initCRNFragment() {
        val iCRNImp = CtripPayInit.getCrnBaseFragmentImpl(this)
        if (iCRNImp != null) {
            // The child fragment is attached immediately even after state is saved; the !! throws
            // if the implementation returns no fragment.
            childFragmentManager.beginTransaction().add(
                R.id.payv2_rn_view,
                iCRNImp.getCrnBaseFragment(PayFrontUtil.getFrontOrderDetailUrl(orderInfo?.requestId,orderInfo?.orderId?.toString()))!!,
                iCRNImp.getFragmentTag()).commitNowAllowingStateLoss()
        }
    }

    /**
     * 更新CRN内容的高度
     * @param height Height
     */
    private fun refreshCRNContentHeight(height: Int) {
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
            // The title is fixed rather than passed in, unlike the installment dialog.
            setTitle("订单详情")
            setLineVisibility(View.GONE)
        }
    }

    override fun initParams() {
        mIsHaveBottom = false
    }

    private fun initEventCenter() {
        //接收“updateHeight”事件
        //Receive the event "updateHeight"
        CtripEventCenter.getInstance().register(this, "updateHeight") { topicID, jsonObj ->
            ThreadUtils.runOnUiThread {
                if ("updateHeight" == topicID) {
                    PayLogUtil.payLogDevTrace("o_pay_front_crn_updateHeight", jsonObj?.toString() ?: "dataEmpty")
                    try {
                        val data = jsonObj
                        // A missing "height" gives 0 and returns early; a null payload or other
                        // failure is caught and ignored.
                        val height = data.optInt("height")
                        if (height <= 0) {
                            return@runOnUiThread
                        }
                        // For example, a report of 650 is capped to 500 dp, then converted to
                        // pixels and animated from defaultHeight.
                        val maxH = if (height > 500) 500 else height
                        PayAnimationUtil.expandAnimation(crnView, defaultHeight, ViewUtil.dp2px(FoundationContextHolder.context, maxH))
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops height events once the fragment is destroyed.
        CtripEventCenter.getInstance().unregister(this, "updateHeight")
    }

    override fun clickCloseIcon() {
        PayLogUtil.logTrace("c_pay_prepose_detail_back", PayLogUtil.getTraceExt(orderInfo))
        // Runs the resubmit go-back handling before the base class closes the dialog.
        PayReSubmitUtil.goBack(this)
        super.clickCloseIcon()
    }

    override fun setOnErrorExpandEventListener(errCode: Int, message: String?) {
        // A load failure is only logged; the dialog stays open at its current height.
        LogUtil.e("PayFrontOrderInfoFragment", "loading RNContainer onErrorBrokeCallback:$errCode,$message")

    }

    override fun setReactViewDisplayedExpandEventListener() {
    }


}
