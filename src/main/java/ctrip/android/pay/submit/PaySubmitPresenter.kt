/*
 * Prepares the shared payment cache bean and sends the order submit request. submit takes the
 * normal path: sendVeryfyPayInfo(false) selects a gift card and trip points, then calls
 * sendPayServer. The PaySubmitCallback created in init later retries with directPay true, which
 * skips those selections. sendPayServer builds orderSubmitPaymentModel, decides whether the
 * current discount is kept, copies the used points, resets payResultMark, shows button loading on
 * a suitable half-screen fragment, and then sends the request through PaySubmitHttp with the
 * shared callback. The remaining public methods simply forward to that callback.
 */
package ctrip.android.pay.submit

import ctrip.android.pay.bankcard.util.PayCardUtil
import ctrip.android.pay.business.bankcard.fragment.PayCardHalfFragment
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.http.service.PaySubmitHttp
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.fragment.PayCurrencySelectFragment
import ctrip.android.pay.view.utils.PayDiscountTransUtils
import ctrip.android.pay.view.utils.getTopHalfScreenFragment
import ctrip.android.pay.view.utils.RichVerificationHelper
import ctrip.android.pay.view.viewmodel.PayResultMarkModel

class PaySubmitPresenter(val ordinaryPayData: IPayInterceptor.Data?)
    : PayCommonPresenter<IPayInterceptor.Data?>(ordinaryPayData), IPaySubmitPresenter {


    private var cacheBean: PaymentCacheBean? = null
    private var mPaySubmitCallback: PaySubmitCallback? = null

    /**
     * Uses the local cacheBean field when it is set and otherwise falls back to the attached
     * data's paymentCacheBean.
     */
    private fun getCacheBean(): PaymentCacheBean? {
        return if (null != cacheBean) {
            cacheBean
        } else attached?.paymentCacheBean
    }

    init {
        initPaySubmitCallback()
    }

    override fun submit() {
        sendVeryfyPayInfo(false)
    }

    private fun initPaySubmitCallback() {
        // The callback is created only once. Its lambda resends with directPay true, so a retry
        // skips gift card and trip point selection.
        if (null == mPaySubmitCallback) {
            mPaySubmitCallback = PaySubmitCallback(ordinaryPayData) {
                sendVeryfyPayInfo(true)
            }
        }
    }

    fun sendVeryfyPayInfo(directPay: Boolean) {
        // Returns silently, with no loading shown, when the presenter is not attached or there is
        // no cache bean.
        if (!isAttached || getCacheBean() == null) {
            return
        }
        RichVerificationHelper.commonLoading(ordinaryPayData?.fragmentActivity?.supportFragmentManager, true)
        if (directPay) {
            sendPayServer()
            return
        }

        // 128: gift card pay type
        val isSelectPayTypeMatch = attached?.paymentCacheBean?.selectPayInfo?.let {
            it.selectPayType == 128
        } ?: false

        if (!isSelectPayTypeMatch) {
            PayCardUtil.selectGiftCard(attached?.paymentCacheBean)
        }
        PayCardUtil.selectTripPoint(attached?.paymentCacheBean)
        sendPayServer()
    }

    private fun sendPayServer() {
        getCacheBean()?.let {
            it.orderSubmitPaymentModel = PayUtil.getOrderSubmitPaymentModel(it)
        }

        // Keep the discount only when it has a key and a partial gift card payment (2097153) still has an amount to pay
        kotlin.run Nested@{
            getCacheBean()?.apply {
                // The discount is kept when its key is not blank, unless the pay type is 2097153
                // with stillNeedToPay equal to 0. For example, a key with stillNeedToPay 500
                // converts the discount into the submit model, and return@Nested skips the
                // clearing step. The same key with stillNeedToPay 0 falls through, and
                // currentDiscountModel is set to null.
                if (true != discountCacheModel?.currentDiscountModel?.discountKey.isNullOrBlank()
                    && !(null != getCacheBean() && null != getCacheBean()?.selectPayInfo && getCacheBean()?.selectPayInfo?.selectPayType == 2097153
                                && getCacheBean()?.giftCardViewPageModel != null
                                && getCacheBean()?.giftCardViewPageModel?.stillNeedToPay != null
                                && getCacheBean()?.giftCardViewPageModel?.stillNeedToPay?.priceValue == 0L)
                ) {
                    getCacheBean()?.orderSubmitPaymentModel?.discount = PayDiscountTransUtils.discountTrans(this.discountCacheModel?.currentDiscountModel)
                    return@Nested
                }
            }
            getCacheBean()?.discountCacheModel?.currentDiscountModel = null
        }

        // Copies the cache bean's used points into the submit model, using 0 when the value is
        // null.
        getCacheBean()?.orderSubmitPaymentModel?.usedPointAmount = getCacheBean()?.usedPointAmount ?: 0L

        // A fresh mark model is created for each submission, so marks from an earlier attempt do
        // not carry over.
        getCacheBean()?.payResultMark = PayResultMarkModel()
        showLoading()
        PaySubmitHttp.sendSubmit(getCacheBean(), getCacheBean()?.orderSubmitPaymentModel,
            mPaySubmitCallback, attached?.fragmentActivity)
    }

    private fun showLoading() {
        if (showBtnLoading()) {
            return
        }
        val isShowing = RichVerificationHelper.isSmsVerificationFragmentShowing(attached?.fragmentActivity?.supportFragmentManager)
        if (isShowing) {
        } else {
        }
    }

    private fun showBtnLoading(): Boolean {
        // Returns false when there is no fragment activity.
        val fragmentManager = attached?.fragmentActivity?.supportFragmentManager ?: return false
        val isFragmentLoading = showBtnLoadingByFragment()
        if (isFragmentLoading) {
            return true
        }
        return false
    }


    private fun showBtnLoadingByFragment(): Boolean {
        val fragmentManager = attached!!.fragmentActivity?.let {
            it.supportFragmentManager
        } ?: return false
        val fragment = getTopHalfScreenFragment(fragmentManager)
        var isLoading = false
        // Loading is shown, and true returned, only when the top half-screen fragment is a
        // PayCurrencySelectFragment or PayCardHalfFragment that is visible and not being removed.
        // Any other top fragment leaves isLoading false.
        when (fragment) {

            is PayCurrencySelectFragment,
            is PayCardHalfFragment -> {
                if (fragment.isVisible && !fragment.isRemoving) {
                    (fragment as PayBaseHalfScreenFragment).showPayLoading()
                    isLoading = true
                }
            }
        }

        return isLoading

    }

    /**
     * Each of these three methods delegates to the callback created in init.
     */
    fun handleAfterPaySuccess() {
        mPaySubmitCallback?.handleAfterPaySuccess()
    }

    fun blockProcessWithRiskCtrl() {
        mPaySubmitCallback?.blockProcessWithRiskCtrl()
    }

    fun doSuccessTask() {
        mPaySubmitCallback?.doSuccessTask()
    }

}
