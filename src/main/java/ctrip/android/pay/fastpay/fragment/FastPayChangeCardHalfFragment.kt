/*
 * A half-screen sheet for choosing a card, a payment method or a discount. It wraps a
 * PayDeductionView inside a PayCardView and passes itself in as the listener for discount,
 * provider-click, dialog and order-deduction callbacks. newInstance stores the sheet type and
 * discount on the new fragment and rewrites the shared companion tag. customTag and the
 * rule-description manager later read that tag. Provider clicks are routed by their numeric
 * pay-type code, either to the fast-pay home (after a payment-password check for some codes) or to
 * third-party signing.
 */
package ctrip.android.pay.fastpay.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import ctrip.android.pay.fastpay.function.activityrule.FastPayActivityRuleManager
import ctrip.android.pay.fastpay.listener.DiscountItemClickListener
import ctrip.android.pay.fastpay.listener.FastPayOrderDeductionListener
import ctrip.android.pay.fastpay.listener.OnProviderItemClickListener
import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayCardProviderImpl
import ctrip.android.pay.fastpay.sdk.FastPayActivity
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.fastpay.utils.PayFastConstant
import ctrip.android.pay.fastpay.viewholder.PayDiscountInfoHolder2
import ctrip.android.pay.fastpay.viewholder.PayTypeInfoHolder
import ctrip.android.pay.fastpay.widget.PayCardView
import ctrip.android.pay.fastpay.widget.PayDeductionView
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.android.pay.fastpay.R

/**
 * 更换银行卡半屏页
 */
class FastPayChangeCardHalfFragment : PaymentBaseFastFragment(), DiscountItemClickListener, OnProviderItemClickListener, CtripDialogHandleEvent, FastPayOrderDeductionListener{

    /**
     * Defaults to the discount-only type. Only newInstance changes it, and it picks both the sheet
     * title and the tag.
     */
    private var type: Int = PayFastConstant.FAST_PAY_TYPE_ONYDISCOUNT
    private var discount: PDiscountInformationModel? = null
    private var discountTitle: String? = null
    private var isNeedAddCard: Boolean = false

    companion object{
        /**
         * Shared by every instance and starts empty. Each newInstance call overwrites it, so all
         * live instances report the tag of the most recently created one.
         */
        var FastPayChangeCardHalfFragment_TAG: String = ""
        fun newInstance(type: Int, discount: PDiscountInformationModel? = null) : FastPayChangeCardHalfFragment {
            val fragment = FastPayChangeCardHalfFragment()
            fragment.type = type
            fragment.discount = discount
            // A null discount gives "", not null. After newInstance, the let in initView always
            // runs, so the title is set even when it is empty.
            fragment.discountTitle = discount?.discountTitle ?: ""
            // True only when supportCatalogs equals 2. A null discount gives false.
            fragment.isNeedAddCard = discount?.supportCatalogs == 2
            getTagByType(type)
            return fragment
        }
        private fun getTagByType(type: Int) {
            // FAST_PAY_TYPE_DEDUCTIONWAY maps to the change-card tag and FAST_PAY_TYPE_ONYDISCOUNT
            // to the discount-list tag. Every other type falls through to the pay-type-of-discount
            // tag.
            FastPayChangeCardHalfFragment_TAG = if (type == PayFastConstant.FAST_PAY_TYPE_DEDUCTIONWAY) PayFastConstant.CHANGECARDHALFFRAGMENT_TAG
            else if (type == PayFastConstant.FAST_PAY_TYPE_ONYDISCOUNT) PayFastConstant.DISCOUNTLISTHALFFRAGMENT_TAG
            else PayFastConstant.PAYTYPEOFDISCOUNTFRAGMENT_TAG
        }
    }

    override fun initContentView() : View {
        // Both !! operators throw if the fragment is not attached to a context or mCacheBean is
        // missing. The main order's price value is passed in as the amount.
        val payDeductionView = PayDeductionView(context!!, mCacheBean, this, type, this, isNeedAddCard,mCacheBean!!.orderInfoModel.mainOrderAmount.priceValue, discount, this)
        payDeductionView.setOnItemClickListener(this)
        val payCardView = PayCardView(context!!, payDeductionView)
        return payCardView
    }

    override fun customTag(): String {
        return FastPayChangeCardHalfFragment_TAG
    }

    override fun initParams() {
        mIsHaveBottom = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // A content height of 0 means WRAP_CONTENT; any other value, such as 600, becomes a fixed
        // height of 600. Bottom gravity with a top margin anchors the sheet to the bottom of its
        // FrameLayout parent.
        view?.layoutParams = (FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                if (getContentHeight() == 0) FrameLayout.LayoutParams.WRAP_CONTENT else getContentHeight())).apply {
            topMargin = getContentTopMargin()
            gravity = Gravity.BOTTOM
        }
        return view
    }

    override fun initView() {
        // Deduction-way sheets take their title from frontData and hide the title line.
        // Discount-only sheets use a string resource, and every other type uses the discount's own
        // title.
        if (type == PayFastConstant.FAST_PAY_TYPE_DEDUCTIONWAY) {//支付页选择支付方式
            mRootView?.titleView?.setLineVisibility(View.INVISIBLE)
            mRootView?.titleView?.setTitle(mCacheBean?.frontData?.selectPayMethodTitle ?: "")
        } else if (type == PayFastConstant.FAST_PAY_TYPE_ONYDISCOUNT) {
            mRootView?.titleView?.setTitle(getString(R.string.pay_fast_pay_use_card))
        } else {
            val apply = discountTitle
            apply?.let{
                mRootView?.titleView?.setTitle(it)
            }
        }
    }

    /**
     * Choosing a discount here starts the same bind-card flow that the dialog callBack triggers.
     */
    override fun onDiscountSelectListener() {
        gotoBindCard()
    }

    override fun onDiscountInfoLoading() {
        mRootView?.setLoading(true)
    }

    override fun onDiscountInfoStopLoding() {
        mRootView?.setLoading(false)
    }

    /**
     * Does nothing for a null discount. The rule manager is looked up by the current shared tag
     * plus the promotionId. Missing cache fields fall back to order id 0L, an empty request id and
     * bus type 0.
     */
    override fun goRuleDescriptionPage(discount: PDiscountInformationModel?, discountHolder: PayDiscountInfoHolder2?) {
        if (discount == null) return
        val insert = FastPayActivityRuleManager.getInstant(FastPayChangeCardHalfFragment_TAG ,discount.promotionId, activity?.supportFragmentManager)
        val logTraceViewModel = LogTraceViewModel().apply {
            mOrderID = mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0L
            mRequestID = mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId ?: ""
            mBuzTypeEnum = mCacheBean?.busType ?: 0
        }
        insert.setLogTraceViewModel(logTraceViewModel)
        // The rule page's use button applies the same discount object that opened the page.
        insert.setToUseButtonClickedListener(View.OnClickListener {
            useDiscount(discount)
        })

        // The progress listener switches the root loading overlay and the holder's own indicator
        // together, so both stay in step.
        insert.setLoadingListener(object : LoadingProgressListener {
            override fun showProgress() {
                onDiscountInfoLoading()
                discountHolder?.showPayInfoLoading()
            }

            override fun dismissProgress() {
                onDiscountInfoStopLoding()
                discountHolder?.stopPayInfoLoding()
            }

        })
        insert.goRuleDescriptionPage()
    }

    /**
     * Works the same way as the discount-holder overload, but drives the loading indicator of a
     * PayTypeInfoHolder instead. Changes to one overload should be mirrored in the other.
     */
    override fun goRuleDescriptionPage(discount: PDiscountInformationModel?, payTypeHolder: PayTypeInfoHolder?) {
        if (discount == null) return
        val insert = FastPayActivityRuleManager.getInstant(FastPayChangeCardHalfFragment_TAG ,discount.promotionId, activity?.supportFragmentManager)
        val logTraceViewModel = LogTraceViewModel().apply {
            mOrderID = mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0L
            mRequestID = mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId ?: ""
            mBuzTypeEnum = mCacheBean?.busType ?: 0
        }
        insert.setLogTraceViewModel(logTraceViewModel)
        insert.setToUseButtonClickedListener(View.OnClickListener {
            useDiscount(discount)
        })

        insert.setLoadingListener(object : LoadingProgressListener {
            override fun showProgress() {
                onDiscountInfoLoading()
                payTypeHolder?.showPayInfoLoading()
            }

            override fun dismissProgress() {
                onDiscountInfoStopLoding()
                payTypeHolder?.stopPayInfoLoding()
            }

        })
        insert.goRuleDescriptionPage()
    }

    override fun callBack() {
        gotoBindCard()
    }

    /**
     * 半屏页ProviderItem点击
     */
    override fun providerClick(provider: FastPayWayProvider, discount: PDiscountInformationModel?) {
        // Codes 1 and 1024 go through the password check first. Code 2 passes bank info only when
        // the provider is a FastPayCardProviderImpl, otherwise null. Codes 128 and 256 start
        // Alipay or WeChat quick signing. Any other code is ignored.
        when (provider.selectPayType()) {
            1 -> {
                go2FastPayHome(discount, 1)
            }
            2 -> {
                goFastPayHome(provider.selectPayType(), (provider as? FastPayCardProviderImpl)?.bankInfo, discount)
            }

            128 -> {
                //支付宝快捷
                clickThirdPaySign("AlipayQuick", discount)
            }
            256 -> {
                //微信快捷
                clickThirdPaySign("WechatQuick", discount)
            }
            1024 -> {
                go2FastPayHome(discount, 1024)
            }
        }
    }

    private fun go2FastPayHome(discount: PDiscountInformationModel?, payType: Int) {
        // 判断用户有无支付密码
        val needToSetPayPsw = mCacheBean?.accountInfoModel?.hasSetTicketPassword == false
        // For example, with payType 1, no password set and isSamePayType returning false, the user
        // is sent to set a password. That happens only when the host is a FastPayActivity; any
        // other host does nothing.
        if (needToSetPayPsw && !FastPayUtils.isSamePayType(mCacheBean,
                        payType)) {
            (activity as? FastPayActivity)?.goToSetPayPassword(payType)
        } else {
            goFastPayHome(payType, null, discount)
        }
    }

    override fun goOrderDeductionPage() {
        // This has an effect only when the host activity is a FastPayActivity. Under any other
        // host the deduction-page request is dropped.
        if (activity is FastPayActivity) {
            (activity as FastPayActivity).initHybridListener()
        }
    }


}
