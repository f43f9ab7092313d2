/*
 * Runs the ordinary checkout screen. onCreateView forces the keyboard hidden and registers a
 * back-stack listener that picks a soft input mode from whichever fragment is on top. It also
 * hands the inflated containers to OrdinaryPayManager, which provides the order info, notice and
 * submit views. onActivityCreated then loads the order summary in one of three ways: it requests
 * extended order data, reuses a cached summary, or parses one from additional info. Scrolling the
 * content flips summaryIsShown, which restyles the title bar. onDestroy releases the manager and
 * both listeners.
 */
package ctrip.android.pay.view.fragment

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.R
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
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.manager.OrdinaryPayManager
import ctrip.android.pay.presenter.GoToCardBinPresenter
import ctrip.android.pay.presenter.OrderDetailPresenter
import ctrip.android.pay.view.PayTypeFragmentUtil
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.listener.IOrderExtendResultListener
import ctrip.android.pay.view.orderdetail.PayTypeContentScrollView
import ctrip.android.pay.view.viewholder.PayTopTitleViewHolder
import ctrip.android.pay.widget.PayLinearLayout
import ctrip.business.CtripBusinessBean
import ctrip.foundation.imm.CtripInputMethodManager

/**
 * 普通支付主页面fragment
 *
 */
class OrdinaryPayFragment : PayBaseFragment(), IOnKeyBackEvent, IOrderExtendResultListener {
    /**我们的支付表单管理类*/
    private var ordinaryPayManager: OrdinaryPayManager? = null
    /**顶部标题区域 */
    private var topTitleViewHolder: PayTopTitleViewHolder? = null
    /**
     * Divider under the title bar, visible only while summaryIsShown is false.
     */
    private var titleDivideView: View? = null
    private var mOrderDetailPresenter: OrderDetailPresenter? = null
    private var mGoToCardBinPresenter: GoToCardBinPresenter? = null
    /**信用卡scrollview控件*/
    private var mPayTypeContentScrollView: PayTypeContentScrollView? = null
    /**
     * Kept so the same listener can be removed before registering a new one and again in
     * onDestroy; otherwise each onCreateView would stack another listener.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    /**控制订单概要展示，主要被PayTypeContentScrollView引用 */
    var summaryIsShown = true
        set(value) {
            // Views update before the field is stored, and they update even when the value is
            // unchanged. True gives the grey background with the divider gone; false gives white
            // with the divider visible.
            topTitleViewHolder?.getView()?.setBackgroundColor(
                if (value) PayResourcesUtil.getColor(R.color.pay_color_f2f4f6)
                else PayResourcesUtil.getColor(R.color.pay_color_ffffff)
            )
            titleDivideView?.visibility = if (value) View.GONE else View.VISIBLE
            field = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 指定traceObj参数
        val traceObj: PayOrderCommModel? = mCacheBean?.orderInfoModel?.payOrderCommModel
        // The page is logged before the validity check, so it is logged even for an invalid cache
        // bean.
        PayLogUtil.logPage("pay_main_newedition", PayLogUtil.getTraceExt(traceObj), ViewUtil.findPageviewIdentify(this))
        // Returning here skips the keyboard utility reset below.
        if (mCacheBean == null || mCacheBean.isInvailed()) {
            PayUbtLogUtil.payLogPage("widget_pay_main", "mCacheBean is null", pageInfo = ViewUtil.findPageviewIdentify(this))
            return
        }

        if (PayABTest.isKeyBoardB()) {
            SoftHideKeyBoardUtil.clear()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter is created before the checks, so it exists even when no summary is loaded.
        createPresenter()
        if (mCacheBean == null) {
            return
        }
        // An order id of 0 counts as no order, and no summary is requested.
        if (mCacheBean.orderInfoModel == null || mCacheBean.orderInfoModel.payOrderCommModel.orderId == 0L) {
            return
        }
        // 查询ordersummary
        if (mCacheBean.payResultModel != null) {
            // When a pay result model exists, the server request always runs, even if a summary is
            // already cached.
            mOrderDetailPresenter?.sendGetOrderExtend(mCacheBean, this)
            return
        } else {
            if (!TextUtils.isEmpty(mCacheBean.orderSummary)) { // 当前已有值，无需重复请求
                // The cached summary is reused by calling the callback directly with an empty
                // bean; onOrderExtendResponse ignores its argument.
                onOrderExtendResponse(CtripBusinessBean())
                return
            }
            // With neither a cached summary nor a description title, nothing is loaded.
            if (!TextUtils.isEmpty(mCacheBean?.payOrderAdditionalInfoModel?.descriptionTitle)) {
                mOrderDetailPresenter?.parserPayOrderInfo2Summary(mCacheBean, this)
            }
        }
    }

    private fun createPresenter() {
        mOrderDetailPresenter = OrderDetailPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initSoftInputMode()
        // Inflated without a parent, and the cast requires the layout root to be a
        // PayLinearLayout.
        var rootView = inflater.inflate(R.layout.payv2_ordinary_layout, null) as PayLinearLayout
        // 初始化布局
        val activity = activity;
        // The manager must exist before initTopView, whose scroll listener reads its order info
        // view holder.
        ordinaryPayManager = OrdinaryPayManager(
                mCacheBean,
                activity,
                rootView.findViewById(R.id.payv2_ordinary_container),
                rootView.findViewById(R.id.payv2_creditcard_scroll_new),
                rootView.findViewById(R.id.payv2_ordinary_head)
        )
        // 初始化topView
        initTopView(rootView)

        // 添加提交
        ordinaryPayManager?.paySubmitButtonViewHolder()?.getView()?.also {
            rootView.addView(it)
        }
        return rootView
    }

    /**
     * 处理调起软键盘SoftInputMode 调整
     */
    private fun initSoftInputMode() {
        if (activity != null) {
            // Captured before hidden is forced, so the listener's else branch can restore the
            // activity's previous mode.
            var originalSoftInputMode = activity!!.window.attributes.softInputMode
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            backStackListener?.let { fragmentManager?.removeOnBackStackChangedListener(it) }
            val listener = FragmentManager.OnBackStackChangedListener {
                if (null != activity && null != fragmentManager) {
                    // The top entry's name is used as a fragment tag. A fragment added under a
                    // different tag is not found, its null falls to the else branch, and the
                    // original mode is restored.
                    val backStackEntryCount = (activity as CtripBaseActivity).supportFragmentManager.backStackEntryCount
                    // On an empty back stack the soft input mode is left as it is.
                    if (backStackEntryCount >= 1) {
                        val topBackStackEntry = (activity as CtripBaseActivity).supportFragmentManager.getBackStackEntryAt(backStackEntryCount - 1)
                        val topBackStackName = topBackStackEntry.name
                        val topBackStackFragment = fragmentManager!!.findFragmentByTag(topBackStackName)
                        handleFragmentStackChange(topBackStackFragment, originalSoftInputMode)
                    }
                }
            }
            backStackListener = listener
            fragmentManager!!.addOnBackStackChangedListener(listener)
        }
    }

    /**
     * 根据stack变化处理软键盘
     */
    private fun handleFragmentStackChange(fragment: Fragment?, originalSoftInputMode: Int) {
        // Verification and card detail pages keep the keyboard hidden, while GiftCardFragment and
        // CardBinFragment resize the window so their inputs stay above the keyboard.
        when (fragment) {
            is OrdinaryPayFragment,
            is PayPhoneSetAndVerifyFragment,
            is RichVerifyHalfFragment,
            is DescriptionFragment,
            is PayCardHalfFragment,
            is PayBillAddressFragment,
            is PayBankHelpHalfFragment,
            is PayCertificationSelectFragemnt -> {
                CtripInputMethodManager.hideSoftInput(activity as Activity?)
                activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)// 切换时都用隐藏
            }
            is GiftCardFragment,
            is CardBinFragment -> {
                activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
            else -> {
                activity!!.window.setSoftInputMode(originalSoftInputMode)
            }
        }
    }

    private fun getPaymentTitle(): String {
        // The AB flag chooses both the text-list key and the fallback resource string passed to
        // checkString.
        return if (mCacheBean?.abTestInfo?.isTakeSpendCompliance() == true) {
            ViewUtil.checkString(mCacheBean?.getStringFromTextList("31000101-cashier-title")
                    , PayResourcesUtil.getString(R.string.pay_title_safe_payment))
        } else {
            ViewUtil.checkString(mCacheBean?.getStringFromTextList("31000101-cashier-normal-title")
                    , PayResourcesUtil.getString(R.string.pay_title_safe))
        }
    }

    /**
     * 初始化头部
     * @param view
     */
    private fun initTopView(view: View?) {

        // Defaults to 0 when the cache bean or its validity is absent.
        val orderValidity = mCacheBean?.orderValidity ?: 0
        //title-bar
        val divideViewStub = if (view == null) null else view.findViewById<ViewStub>(R.id.payv2_type_title)
        topTitleViewHolder = PayTopTitleViewHolder(
                context, lifecycle, orderValidity,
                true, divideViewStub,
                PayUtil.isBU_Hotel(mCacheBean.busType) && mCacheBean.isGurantee,
                mCacheBean.textList, mCacheBean.orderInfoModel?.payOrderCommModel, getPaymentTitle()
        )

        //分割线
        titleDivideView = if (view == null) null else view.findViewById(R.id.payv2_title_divider)
        //title-bar end
        //支付内容scroll
        val rect = Rect()
        mPayTypeContentScrollView = if (view == null)  null else view.findViewById(R.id.payv2_creditcard_scroll_new)
        // The listener compares summaryIsShown with whether the additional info view is currently
        // on screen, and flips the flag on a mismatch. Example: the flag is true and scrolling
        // moves the view off screen, so getGlobalVisibleRect returns false, the values mismatch,
        // and the flag becomes false. The title turns white and the divider appears.
        mPayTypeContentScrollView?.setOnScrollListener { scrollY ->
            val newSummaryIsShown = summaryIsShown
            // The same Rect is reused on every scroll event rather than allocated each time.
            var showedSummaryIsInVisibleRect = false
            ordinaryPayManager?.ordinaryOrderInfoViewHolder()?.orderAdditionalInfoView?.also {
                showedSummaryIsInVisibleRect = newSummaryIsShown == it.getGlobalVisibleRect(rect)
            }
            if (!showedSummaryIsInVisibleRect) {
                summaryIsShown = !summaryIsShown;
            }
        }
    }

    /**
     * Only delegates to the base class.
     */
    override fun onNewIntent() {
        super.onNewIntent()
    }

    override fun onResume() {
        super.onResume()
        // The manager's resume work follows the fragment's lifecycle.
        ordinaryPayManager?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        ordinaryPayManager?.onDestroy()
        ordinaryPayManager = null
        // Clears the stored order summary info for this order's comm model.
        PayTypeFragmentUtil.removeOrderSummaryInfo(mCacheBean?.orderInfoModel?.payOrderCommModel)
        mPayTypeContentScrollView?.setOnScrollListener(null)
        // Removed so the listener stops reacting to back-stack changes after this fragment is
        // gone.
        backStackListener?.let { fragmentManager?.removeOnBackStackChangedListener(it) }
        backStackListener = null
    }

    override fun consumeKeyBackEvent(): Boolean {
        // The back key is always consumed here; the title holder's goBack decides what happens
        // next.
        topTitleViewHolder?.goBack(mCacheBean, this)
        return true
    }

    override fun onOrderExtendResponse(response: CtripBusinessBean?) {
        // Both views refresh from the cache bean regardless of the response content, which is why
        // the cached-summary path can pass an empty bean.
        ordinaryPayManager?.ordinaryOrderInfoViewHolder()?.setPayOrderAdditionalInfoView()
        ordinaryPayManager?.ordinaryPayNoticeViewHolder()?.refreshInstructionView()
    }

    override fun getTagName(): String {
        // Fixed name returned as this fragment's tag.
        return "OrdinaryPayFragment"
    }


}
