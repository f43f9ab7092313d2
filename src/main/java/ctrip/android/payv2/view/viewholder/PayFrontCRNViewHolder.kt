/*
 * Hosts a CRN view inside the front pay page and resizes it as the page reports its content
 * height. initView inflates the container, computes a starting height, adds the CRN fragment to
 * the child fragment manager of the PayFrontHomeFragment found by tag, and applies the starting
 * height. As a lifecycle observer it stores the order model in PayDataStore and registers for
 * updateInstallmentHeight on create, then undoes both on destroy. Load failure and display success
 * arrive through the IConversCrnExpandEventListener callbacks, because this object is passed to
 * getCrnBaseFragmentImpl.
 */
package ctrip.android.payv2.view.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.foundation.base.PayLifecycleObserver
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayAnimationUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.paybase.utils.interfaces.IConversCrnExpandEventListener
import ctrip.android.pay.paybase.utils.interfaces.IConversCrnFragmentListener
import ctrip.android.payv2.R
import ctrip.android.payv2.front.fragment.PayFrontHomeFragment
import ctrip.android.payv2.front.util.PayFrontUtil
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.sdk.ordinarypay.PayHandle
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * 展示RN页面
 */
class PayFrontCRNViewHolder(private val activity: FragmentActivity?, val context: Context?, var mCacheBean: PaymentCacheBean?) : IPayBaseViewHolder, PayLifecycleObserver, IConversCrnExpandEventListener {

    lateinit var container: View
    /**
     * Starting height in pixels; it is also the start point of every expand animation triggered by
     * height events.
     */
    var recommendHeight: Int = 0
    private var crnView: FrameLayout? = null
    override fun initView(): View {
        container = LayoutInflater.from(context).inflate(R.layout.payv2_front_crn_layout, null)

        crnView = container.findViewById(R.id.payv2_rn_view)

        initCRNContentHeight()
        initCRNFragment()
        refreshCRNContentHeight(recommendHeight)
        return container
    }

    override fun getView(): View {
        return container
    }

    private fun initCRNContentHeight() {
        // 设置高度
        val height = mCacheBean?.getStringFromTextList("31000101-Loadpay-InstallmentRecommend-Height")
        // The configured value is in dp, so "40" becomes dp2px(40); a missing or empty value
        // defaults to 32dp.
        recommendHeight = if (height.isNullOrEmpty()) ViewUtil.dp2px(FoundationContextHolder.context, 32) else ViewUtil.dp2px(FoundationContextHolder.context, height.toInt())
    }

    private fun initCRNFragment() {
        val payFrontTag: String? = PayHandle.getTagName(PayFrontHomeFragment::class.java)
        // Without the host fragment's tag the CRN fragment cannot be attached, so the container
        // stays empty.
        if (StringUtil.isEmpty(payFrontTag)) {
            return
        }
        // Passing this registers the holder for the error and displayed callbacks below; a null
        // result means no fragment is added.
        val fragmentName: IConversCrnFragmentListener? = CtripPayInit.getCrnBaseFragmentImpl(this)
        if (fragmentName != null) {
            val fragment = activity?.supportFragmentManager?.findFragmentByTag(payFrontTag) as PayFrontHomeFragment
            // commitNowAllowingStateLoss adds the fragment synchronously even after state is
            // saved; the URL is built from the cache bean, which must be non-null here.
            fragment.childFragmentManager.beginTransaction().add(R.id.payv2_rn_view, fragmentName.getCrnBaseFragment(PayFrontUtil.getFrontTakeSpendUrl(mCacheBean!!)), fragmentName.getFragmentTag())?.commitNowAllowingStateLoss()
        }
    }

    // 刷新 RN 容器高度
    private fun refreshCRNContentHeight(realContentHeight: Int) {
        // Non-positive heights are ignored, leaving the height defined in the layout.
        if (realContentHeight > 0 && crnView != null) {
            // The cast requires crnView's parent in the layout to be a LinearLayout.
            val layoutParams = crnView?.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = realContentHeight
            crnView?.layoutParams = layoutParams
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Stored under TAG_ORDERINFO for the lifetime of this observer; onDestroy removes it.
        PayDataStore.putValue("TAG_ORDERINFO", mCacheBean?.orderInfoModel?.payOrderCommModel)
        // 注册 RN CRN 高度回调事件
        CtripEventCenter.getInstance().register(this, "updateInstallmentHeight") { event, jsonObject ->
            ThreadUtils.runOnUiThread {
                // The handler runs on the UI thread because it animates crnView, and it rechecks
                // the event name before acting.
                if (event == "updateInstallmentHeight") {
                    PayLogUtil.payLogDevTrace("o_pay_front_crn_updateInstallmentHeight", jsonObject?.toString() ?: "dataEmpty")
                    try {
                        // Height is in dp: a missing or non-positive value is ignored, and values
                        // above 500 are clamped, so 800 animates to dp2px(500).
                        var height = jsonObject?.optInt("height") ?: 0
                        if (height <= 0) return@runOnUiThread
                        else if (height > 500) height = 500
                        LogUtil.e("PayFrontHomeFragment", "更新高度>> $height")
                        // The animation always starts from recommendHeight, not from the view's
                        // current height; any exception here is swallowed.
                        PayAnimationUtil.expandAnimation(crnView, recommendHeight, ViewUtil.dp2px(FoundationContextHolder.context, height))
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Mirrors onCreate so the stored order model and the event registration do not outlive the
        // page.
        PayDataStore.removeValue("TAG_ORDERINFO")
        // 注销事件回调
        CtripEventCenter.getInstance().unregister(this, "updateInstallmentHeight")
    }

    override fun setOnErrorExpandEventListener(errCode: Int, message: String?) {
        PayLogUtil.payLogDevTrace("o_pay_front_homeStageView_loadFailed")
        LogUtil.e("PayFrontHomeFragment", "loading RNContainer onErrorBrokeCallback:$errCode,$message")
        // A CRN load failure is handed to PayFrontUtil.showChangePayAlert with the current cache
        // bean.
        PayFrontUtil.showChangePayAlert(activity, mCacheBean)
    }

    override fun setReactViewDisplayedExpandEventListener() {
        PayLogUtil.payLogDevTrace("o_pay_front_homeStageView_success")
        LogUtil.e("PayFrontHomeFragment", "页面展示")
    }

    /**
     * Does nothing; height changes arrive through the event registered in onCreate.
     */
    override fun refreshView() {
    }
}
