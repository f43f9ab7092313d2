/*
 * Gives fast-pay half-screen fragments a shared cache bean and common navigation back to the main
 * fast-pay screen. The bean comes from mViewData or, after recreation, from PayDataStore under a
 * key that onSaveInstanceState wrote into the bundle. The key is the constant plus hashCode(), and
 * onStart removes the same entry again. goFastPayHome, clickThirdPaySign and useDiscount each
 * record the choice through FastPayUtils.selectPaymentWay. They then return to the "pay_quickpay"
 * fragment or open the change-card sheet.
 */
package ctrip.android.pay.fastpay.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.SparseArray
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.fastpay.sdk.FastPayActivity
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.utils.FastPayDiscountHelper
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.fastpay.utils.PayFastConstant
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.server.model.BindCardInformationModel
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWayInformationModel
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.server.model.ThirdPayInformationModel

abstract class PaymentBaseFastFragment : PayBaseHalfScreenFragment() {

    /**
     * Null until initCacheBean runs, and it stays null if neither mViewData nor the store yields a
     * FastPayCacheBean; callers receive it as nullable.
     */
    protected var mCacheBean: FastPayCacheBean? = null

    override fun getContentHeight(): Int {
        return PayUIUtils.calculateHalfScreenViewHeight(PayUIUtils.getHalfScreenContentViewMaxHeight(activity))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance keeps mCacheBean across configuration changes, and the null check in
        // initCacheBean then keeps that bean instead of replacing it.
        retainInstance = true

        initCacheBean(savedInstanceState)
    }

    private fun initCacheBean(savedInstanceState: Bundle?) {
        if (mCacheBean == null) {
            mCacheBean = (mViewData as? FastPayCacheBean)
        }
        if (savedInstanceState != null) {
            val keyViewData = savedInstanceState.getString(PayFastConstant.FAST_PAY_BASE_FRAGMENT_CACHE_BEAN)
            if (keyViewData != null && !keyViewData.isEmpty()) {
                // removeValue takes the bean out of the shared store, so each saved key restores
                // it at most once. mViewData takes priority; the stored bean is used only when that
                // gives null.
                val storedBean = PayDataStore.removeValue(keyViewData) as? FastPayCacheBean
                if (mCacheBean == null) {
                    mCacheBean = storedBean
                }
            }
            // Extras from the bundle are used only when none were already set on the instance.
            if (mExtraData == null) {
                mExtraData = savedInstanceState.getBundle(PayFastConstant.FAST_PAY_BASE_FRAGMENT_EXTRA_DATA)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A retained instance still holds its bean, so the copy stored under its own key is dropped.
        PayDataStore.removeValue(PayFastConstant.FAST_PAY_BASE_FRAGMENT_CACHE_BEAN + hashCode())
    }

    /**
     * The super call is skipped, so the bundle carries only the store key and the extras, while
     * the bean itself is held in PayDataStore.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        if (mCacheBean != null) {
            // This is the same key onStart removes, so a fragment that starts again without being
            // recreated drops its stored copy.
            val keyViewData = PayFastConstant.FAST_PAY_BASE_FRAGMENT_CACHE_BEAN + hashCode()
            outState.putString(PayFastConstant.FAST_PAY_BASE_FRAGMENT_CACHE_BEAN, keyViewData)
            PayDataStore.putValue(keyViewData, mCacheBean)
        }
        if (mExtraData != null) {
            outState.putBundle(PayFastConstant.FAST_PAY_BASE_FRAGMENT_EXTRA_DATA, mExtraData)
        }
    }

    /**
     * Does nothing when the host activity is not a FastPayActivity.
     */
    fun gotoBindCard() {
        if (activity is FastPayActivity) {
            (activity as FastPayActivity).goBindCard()
        }
    }

    /**
     * After applying the selection, an existing "pay_quickpay" entry is popped back to with flag
     * 0, which keeps that entry; otherwise a new FastPayFragment is pushed. The push path needs an
     * attached activity, because the !! throws without one.
     */
    open fun goFastPayHome(selectPayType: Int, cardInformationModel: BindCardInformationModel? = null, discountModel: PDiscountInformationModel? = null) {
        FastPayUtils.selectPaymentWay(mCacheBean, selectPayType, cardInformationModel, discountModel)
        if (PayHalfFragmentUtil.isFragmentAdded(activity?.supportFragmentManager, "pay_quickpay")) {
            activity?.supportFragmentManager?.popBackStack("pay_quickpay", 0)
        } else {
            PayHalfFragmentUtil.go2FastPayHalfFragment(activity?.supportFragmentManager!!, FastPayFragment.newInstance("pay_quickpay"), mCacheBean)
        }
    }

    /**
     * Subclasses return true on the main screen, which makes clickThirdPaySign stop after
     * selecting instead of navigating.
     */
    protected open fun isHomePage(): Boolean {
        return false
    }

    /**
     * 有补贴返回到Home页时，去掉该参数
     */
    protected fun clickThirdPaySign(clickBradID: String, discountModel: PDiscountInformationModel? = null) {
        // Any brand other than "AlipayQuick" maps to 256, so "WechatQuick" gives 256. The cast
        // below requires a FastPayActivity host.
        val payType = if ("AlipayQuick" == clickBradID) 128 else 256
        FastPayUtils.selectPaymentWay(mCacheBean, payType, null, discountModel)
        (activity as FastPayActivity).clickThirdPaySign(clickBradID)
        if (!isHomePage()) {
            goFastPayHome(payType, null, discountModel)
        }
    }

    /**
     * 智能推荐支付方式：
     * 1. 银行卡
     * 2. 第三方：微信、AliPay、Loanpay
     */
    protected fun useDiscount(discount: PDiscountInformationModel) {
        // The returned map is keyed by pay type; a null or empty map sends the user to bind a
        // card.
        val supportPayTypesMap: SparseArray<Any>? = FastPayDiscountHelper.findSupportedPayTypes(discount.discountKey, mCacheBean)
        if (supportPayTypesMap != null && supportPayTypesMap.size() != 0) {
            //去除到home页处理，针对一张银行卡的补贴，可以直接快速选择
            if (supportPayTypesMap.size() == 1) {
                val type = supportPayTypesMap.keyAt(0)
                val payWay = supportPayTypesMap[type]
                if (payWay is ArrayList<*> && payWay.size == 1) {
                    // Even a single card opens the change-card sheet when bit 2 is set in
                    // supportCatalogs.
                    if (type == 2 && (discount.supportCatalogs and 2 == 2)) {
                        FastPayUtils.go2FastPayChangeCardHalfFragment(fragmentManager, mCacheBean, PayFastConstant.FAST_PAY_TYPE_PAYWAYOFDISCOUNT, discount)
                        return
                    }
                    // The third-party brands reselect without the discount, while the loan brand
                    // passes it on. A brand matching none of the three does nothing but still
                    // returns.
                    when (val payWayInfo = payWay[0]) {
                        is ThirdPayInformationModel -> {
                            when {
                                "WechatQuick".equals(payWayInfo.brandId, true) -> {
                                    clickThirdPaySign("WechatQuick", null)
                                }
                                "AlipayQuick".equals(payWayInfo.brandId, true) -> {
                                    clickThirdPaySign("AlipayQuick", null)
                                }
                                "LoanPay".equals(payWayInfo.brandId, true) -> {
                                    goFastPayHome(1024, null, discount)
                                }
                            }
                        }
                        is BindCardInformationModel -> {
                            goFastPayHome(2, payWayInfo, discount)
                        }
                    }
                    return
                } else if (payWay is FinanceExtendPayWayInformationModel) {
                    if (discount.supportCatalogs and 2 == 2) {
                        FastPayUtils.go2FastPayChangeCardHalfFragment(fragmentManager, mCacheBean, PayFastConstant.FAST_PAY_TYPE_PAYWAYOFDISCOUNT, discount)
                        return
                    }
                    goFastPayHome(1024, null, discount)
                    return
                }
            }
            // For example, {2: [cardA, cardB]} has a list of two entries and reaches this line, so
            // the user chooses in the change-card sheet.
            FastPayUtils.go2FastPayChangeCardHalfFragment(fragmentManager, mCacheBean, PayFastConstant.FAST_PAY_TYPE_PAYWAYOFDISCOUNT, discount)
        } else {
            gotoBindCard()
        }
    }

}
