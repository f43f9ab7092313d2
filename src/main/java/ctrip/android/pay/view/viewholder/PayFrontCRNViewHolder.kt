/*
 * Hosts a CRN fragment for the front installment recommendation inside a frame whose height can
 * change. initView inflates the layout, works out the first height, adds the fragment to
 * PayFrontHomeFragment's child fragment manager and applies that height. The lifecycle hooks come
 * in a pair: onCreate stores the order info and listens for "updateInstallmentHeight" events that
 * animate the frame, and onDestroy undoes both. Load errors reported back to this holder show an
 * alert that offers another payment type through changePayTypeCallback.
 */
package ctrip.android.pay.view.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.foundation.base.PayLifecycleObserver
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayAnimationUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.front.fragment.PayFrontHomeFragment
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.paybase.utils.interfaces.IConversCrnExpandEventListener
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.sdk.ordinarypay.PayHandle
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

class PayFrontCRNViewHolder(private val activity: FragmentActivity?, val context: Context?,
                            var mCacheBean: PaymentCacheBean?, var changePayTypeCallback: CtripDialogHandleEvent) : IPayBaseViewHolder, PayLifecycleObserver, IConversCrnExpandEventListener {
    /**
     * getView before initView throws, because container is lateinit.
     */
    lateinit var container: View
    private var crnView: FrameLayout? = null
    /**
     * Kept in pixels; it is both the starting height and the start point of every expand
     * animation.
     */
    var recommendHeight = 0
    private fun initCRNContentHeight() {
        // A configured text such as "48" gives dp2px(48); an absent or empty text gives 32dp.
        val textHeight = mCacheBean?.getStringFromTextList("31000101-Loadpay-InstallmentRecommend-Height")
        recommendHeight = if (textHeight.isNullOrEmpty()) {
            ViewUtil.dp2px(FoundationContextHolder.context, 32)
        } else {
            ViewUtil.dp2px(FoundationContextHolder.context, textHeight.toInt())
        }
    }

    private fun initCRNFragment(){
        val homeFragmentName = PayHandle.getTagName(PayFrontHomeFragment::class.java)
        if (StringUtil.isEmpty(homeFragmentName)) return
        // This holder is passed in, so it can receive the failure and displayed callbacks below.
        var crnBaseFragmentImpl = CtripPayInit.getCrnBaseFragmentImpl(this)
        if (crnBaseFragmentImpl != null){
            // The fragment goes into the home fragment's child manager, so it lives inside that
            // fragment's lifecycle; mCacheBean must be set by now.
            var frontHomeFragment = activity?.supportFragmentManager?.findFragmentByTag(homeFragmentName) as PayFrontHomeFragment
            var transaction = frontHomeFragment.childFragmentManager.beginTransaction()
            val crnBaseFragment = crnBaseFragmentImpl.getCrnBaseFragment(PayFrontUtil.getFrontTakeSpendUrl(mCacheBean!!));
            // commitAllowingStateLoss lets the add go through even after state is saved; a null
            // fragment returns without adding.
            transaction.add(R.id.payv2_rn_view, crnBaseFragment ?: return, crnBaseFragmentImpl.getFragmentTag()).commitAllowingStateLoss();
        }
    }

    override fun initView(): View {
        container = LayoutInflater.from(context).inflate(R.layout.payv2_front_crn_layout, null)
        crnView = container.findViewById(R.id.payv2_rn_view)
        initCRNContentHeight();
        initCRNFragment();
        // Must follow the lookup of crnView, or the call does nothing.
        refreshCRNContentHeight(recommendHeight)
        return container
    }

    override fun getView(): View {
        return container
    }

    /**
     * The value is used as the layout height in pixels as given. The cast needs crnView's parent
     * to be a LinearLayout, and zero or a negative value leaves the height unchanged.
     */
    private fun refreshCRNContentHeight(expandHeightDP:Int){
        if (expandHeightDP > 0) {
            crnView?.run {
                val params = this.layoutParams as LinearLayout.LayoutParams
                params.height = expandHeightDP
                crnView?.layoutParams = params
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        PayDataStore.putValue("TAG_ORDERINFO",mCacheBean?.orderInfoModel?.payOrderCommModel)
        // The handler may run off the main thread, so the view work is posted to the UI thread.
        CtripEventCenter.getInstance().register(this, "updateInstallmentHeight"){
            eventType, data ->
            ThreadUtils.runOnUiThread {
                if ("updateInstallmentHeight" == eventType) {
                    PayLogUtil.payLogDevTrace("o_pay_front_crn_updateInstallmentHeight", data?.toString() ?: "dataEmpty")
                    try {
                        // The "height" value is read from the event data, with missing data
                        // treated as 0. Values above 500 are capped, so 620 becomes 500 before
                        // dp2px. The animation always starts from recommendHeight, not from the
                        // current height, and any exception is swallowed.
                        var newCRNContentHeight = data?.optInt("height",0) ?: 0
                        if (newCRNContentHeight > 0) {
                            if (newCRNContentHeight > 500) newCRNContentHeight = 500
                            LogUtil.e("PayFrontHomeFragment", "更新高度" + ">> " + newCRNContentHeight)
                            PayAnimationUtil.expandAnimation(crnView, recommendHeight,
                                    ViewUtil.dp2px(FoundationContextHolder.context, newCRNContentHeight))
                        }
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }




    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Removes the same key and event subscription that onCreate added.
        PayDataStore.removeValue("TAG_ORDERINFO")
        CtripEventCenter.getInstance().unregister(this, "updateInstallmentHeight");
    }

    override fun refreshView() {

    }

    /**
     * Called when the CRN view fails to load: logs the code and message, then offers a switch of
     * payment type.
     */
    override fun setOnErrorExpandEventListener(errCode: Int, message: String?) {
        PayLogUtil.payLogDevTrace("o_pay_front_homeStageView_loadFailed")
        LogUtil.e("PayFrontHomeFragment", "loading RNContainer onErrorBrokeCallback:" + errCode + "," + message)
        PayFrontUtil.showTakeSpendChangePayTypeAlert(activity, mCacheBean, changePayTypeCallback)
    }

    /**
     * Called once the CRN view is displayed; it only logs.
     */
    override fun setReactViewDisplayedExpandEventListener() {
        PayLogUtil.payLogDevTrace("o_pay_front_homeStageView_success")
        LogUtil.e("PayFrontHomeFragment", "页面展示")
    }


}
