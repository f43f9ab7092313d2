/*
 * Runs the ordinary payment screen. onCreateView inflates the layout, gives its container, scroll
 * view and head to OrdinaryPayManager, and appends the manager's submit button view to the root.
 * onActivityCreated uses mCacheBean to choose between requesting order extension data, showing the
 * summary at once, or parsing additional info into a summary, and onOrderExtendResponse then
 * refreshes the manager's order-info and notice views. While the view exists, a back-stack
 * listener sets the window's soft input mode from the top fragment, and a scroll listener flips
 * summaryIsShown to restyle the title. Teardown removes these listeners and releases the manager.
 */
package ctrip.android.payv2.view.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.bankcard.fragment.PayBankHelpHalfFragment
import ctrip.android.pay.business.bankcard.fragment.PayBillAddressFragment
import ctrip.android.pay.business.bankcard.fragment.PayCardHalfFragment
import ctrip.android.pay.business.bankcard.fragment.PayCertificationSelectFragemnt
import ctrip.android.pay.business.bankcard.utils.SoftHideKeyBoardUtil
import ctrip.android.pay.business.fragment.DescriptionFragment
import ctrip.android.pay.business.risk.verify.sms.RichVerifyHalfFragment
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.foundation.activity.IOnKeyBackEvent
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.manager.OrdinaryPayManager
import ctrip.android.payv2.presenter.GoToCardBinPresenter
import ctrip.android.payv2.presenter.OrderDetailPresenter
import ctrip.android.payv2.view.PayTypeFragmentUtil
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.listener.IOrderExtendResultListener
import ctrip.android.payv2.view.orderdetail.PayTypeContentScrollView
import ctrip.android.payv2.view.viewholder.PayTopTitleViewHolder
import ctrip.android.payv2.widget.PayLinearLayout
import ctrip.business.CtripBusinessBean
import ctrip.foundation.imm.CtripInputMethodManager

class OrdinaryPayFragment : PayBaseFragment(), IOnKeyBackEvent, IOrderExtendResultListener {
    private var topTitleViewHolder: PayTopTitleViewHolder? = null
    private var titleDivideView: View? = null
    private var mPayTypeContentScrollView: PayTypeContentScrollView? = null
    /**
     * True gives the f2f4f6 title background and hides the divider. False gives ffffff and shows
     * it. The initial true does not run the setter, so the first look comes from the layout.
     */
    var summaryIsShown = true
        set(value) {
            topTitleViewHolder?.view?.setBackgroundColor(PayResourcesUtil.getColor(if (value) R.color.pay_color_f2f4f6 else R.color.pay_color_ffffff))
            titleDivideView?.visibility = if (value) View.GONE else View.VISIBLE
            field = value
        }
    private var ordinaryPayManager: OrdinaryPayManager? = null
    private var mOrderDetailPresenter: OrderDetailPresenter? = null
    private var mGoToCardBinPresenter: GoToCardBinPresenter? = null
    private var mBackStackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PayLogUtil.logPage("pay_main_newedition",
                PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
        // A null or isInvailed cache bean skips only the keyboard util clear. Android still calls
        // the later lifecycle methods.
        if (mCacheBean == null || mCacheBean!!.isInvailed) {
            PayUbtLogUtil.payLogPage("widget_pay_main", "mCacheBean is null")
            return
        }
        if (PayABTest.isKeyBoardB()) SoftHideKeyBoardUtil.clear()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter is created before the null check, so it exists even without a cache bean.
        createPresenter()
        if (null == mCacheBean) {
            return
        }
        // An orderId of 0 loads nothing. Otherwise a payResultModel triggers a request with this
        // fragment as listener. Without one, a non-empty orderSummary renders at once through a
        // placeholder bean, and a non-empty descriptionTitle is parsed into a summary. If neither
        // is present, nothing happens.
        if (mCacheBean?.orderInfoModel != null && mCacheBean!!.orderInfoModel.payOrderCommModel.orderId != 0L) {
            if (mCacheBean?.payResultModel != null) {
                mOrderDetailPresenter?.sendGetOrderExtend(mCacheBean, this)
            } else {
                if (!(mCacheBean?.orderSummary.isNullOrEmpty())) {
                    onOrderExtendResponse(CtripBusinessBean())
                } else if (!(mCacheBean?.payOrderAdditionalInfoModel?.descriptionTitle).isNullOrEmpty()) {
                    mOrderDetailPresenter?.parserPayOrderInfo2Summary(mCacheBean, this)
                }
            }
        }
    }

    private fun createPresenter() {
        mOrderDetailPresenter = OrderDetailPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This must run before inflation so the activity's current mode is captured before it is
        // forced to ALWAYS_HIDDEN.
        initSoftInputMode()
        val rootView = inflater.inflate(R.layout.payv2_ordinary_layout, null) as PayLinearLayout
        ordinaryPayManager = OrdinaryPayManager(mCacheBean, activity,
                rootView.findViewById(R.id.payv2_ordinary_container),
                rootView.findViewById(R.id.payv2_creditcard_scroll_new),
                rootView.findViewById(R.id.payv2_ordinary_head))
        initTopView(rootView)

        // addView appends the submit button after the inflated children of the root.
        ordinaryPayManager?.paySubmitButtonViewHolder()?.view?.let {
            rootView.addView(it)
        }
        return rootView
    }

    private fun initSoftInputMode() {
        // The listener lambda captures this local, so each listener restores the mode seen when
        // the view was created. It stays 0 only when there is no activity, and in that case no
        // listener is added.
        var mOriginalSoftInputMode = 0

        if (activity != null) {
            mOriginalSoftInputMode = activity!!.window.attributes.softInputMode
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            val mManager = getFragmentManager()
            // 回退栈变化时按栈顶页面调整软键盘模式
            val listener = FragmentManager.OnBackStackChangedListener {
                if (activity == null || fragmentManager == null) {
                    return@OnBackStackChangedListener
                }
                // The top entry comes from the activity's manager, but its name is looked up as a
                // tag in this fragment's manager. If nothing matches, the result is null, and null
                // falls to the restore branch.
                val stackCount = (activity as CtripBaseActivity).supportFragmentManager.backStackEntryCount
                // With an empty back stack the mode is left as last set.
                if (stackCount < 1) return@OnBackStackChangedListener
                val entry = (activity as CtripBaseActivity).supportFragmentManager.getBackStackEntryAt(stackCount - 1)
                val fragment = fragmentManager!!.findFragmentByTag(entry.name)
                handleFragmentStackChange(fragment, mOriginalSoftInputMode)
            }
            mBackStackListener = listener
            mManager!!.addOnBackStackChangedListener(listener)
        }
    }

    private fun handleFragmentStackChange(fragment: Fragment?, mOriginalSoftInputMode: Int) {
        // Payment and verification pages hide the keyboard and keep it hidden. Gift card and card
        // bin pages resize for input. Any other page, or null, gets the original mode back.
        if (fragment is OrdinaryPayFragment
                || fragment is PayPhoneSetAndVerifyFragment
                || fragment is RichVerifyHalfFragment
                || fragment is DescriptionFragment
                || fragment is PayCardHalfFragment
                || fragment is PayBillAddressFragment
                || fragment is PayBankHelpHalfFragment
                || fragment is PayCertificationSelectFragemnt) {
            CtripInputMethodManager.hideSoftInput(activity)
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        } else if (fragment is GiftCardFragment
                || fragment is CardBinFragment) {
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        } else {
            activity!!.window.setSoftInputMode(mOriginalSoftInputMode)
        }
    }

    private fun initTopView(rootView: View?) {
        // A null orderValidity becomes 0. The guarantee flag is true only for a hotel bus type
        // with isGurantee set.
        topTitleViewHolder = PayTopTitleViewHolder(context, lifecycle, mCacheBean?.orderValidity ?: 0, true, rootView?.findViewById(R.id.payv2_type_title),
                PayUtil.isBU_Hotel(mCacheBean!!.busType) && mCacheBean!!.isGurantee, mCacheBean!!.textList, mCacheBean?.orderInfoModel?.payOrderCommModel)
        titleDivideView = rootView?.findViewById(R.id.payv2_title_divider)
        val rect = Rect()
        mPayTypeContentScrollView = rootView?.findViewById(R.id.payv2_creditcard_scroll_new)
        // getGlobalVisibleRect is true when any part of the additional info view is on screen. The
        // flag flips only when that differs from summaryIsShown, so the setter runs once per
        // transition. For example, scrolling the info off screen gives false against true, which
        // yields a white title with the divider.
        mPayTypeContentScrollView?.setOnScrollListener { _: Int ->
            // 订单附加信息的可见状态变化时切换标题样式
            if (summaryIsShown == ordinaryPayManager?.ordinaryOrderInfoViewHolder()?.orderAdditionalInfoView?.getGlobalVisibleRect(rect)) return@setOnScrollListener
            summaryIsShown = !summaryIsShown
        }
    }

    override fun onNewIntent() {
        super.onNewIntent()
    }

    override fun onResume() {
        super.onResume()
        ordinaryPayManager?.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is re-registered on each onCreateView, so removing it here keeps recreated
        // views from stacking listeners.
        mBackStackListener?.let { getFragmentManager()?.removeOnBackStackChangedListener(it) }
        mBackStackListener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        ordinaryPayManager?.onDestroy()
        ordinaryPayManager = null
        // Drops the summary cached for this order's payOrderCommModel.
        PayTypeFragmentUtil.removeOrderSummaryInfo(mCacheBean?.orderInfoModel?.payOrderCommModel)
        mPayTypeContentScrollView?.setOnScrollListener(null)
    }

    override fun consumeKeyBackEvent(): Boolean {
        // Back is always consumed, and goBack decides the navigation.
        topTitleViewHolder?.goBack(mCacheBean, this)
        return true
    }

    override fun getTagName(): String {
        return "OrdinaryPayFragment"
    }

    override fun onOrderExtendResponse(response: CtripBusinessBean) {
        // The response is not read; both views rebuild from state held by the manager.
        ordinaryPayManager?.ordinaryOrderInfoViewHolder()?.setPayOrderAdditionalInfoView()
        ordinaryPayManager?.ordinaryPayNoticeViewHolder()?.refreshInstructionView()
    }
}
