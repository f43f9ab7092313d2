/*
 * Builds and sends the applyWalletBindCard request from the payment cache, the chosen discount and
 * the brand. sendRequest sends either the opt-out flag or a coupon list from
 * buildCatelogCouponList. It then checks the shared DiscountUtils.recommendDiscountKey against
 * that list and clears the key. Finally it hands the request, with a loading listener, to
 * PayNetworkClient, which reports to mainThreadCallback.
 */
package ctrip.android.pay.http.service

import android.text.TextUtils
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.android.pay.http.model.ApplyWalletBindCardRequestType
import ctrip.android.pay.http.model.ApplyWalletBindCardResponseType
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.DiscountUtils

/**
 * 绑卡接口
 */
object PayApplyWalletBindCardHttp {

    fun sendRequest(
        cacheBean: PaymentCacheBean?,
        discount: PayDiscountInfo?,
        brandId: String?,
        catalogCouponList: List<String>? = null,
        isSubmitPay: Boolean = false,
        mainThreadCallback: PayHttpCallback<ApplyWalletBindCardResponseType>
    ) {
        val request = ApplyWalletBindCardRequestType()
        request.payToken = cacheBean?.orderInfoModel?.payOrderCommModel?.payToken ?: null
        request.selectedBrandId = brandId
        // The amount still to pay is sent as a decimal string, and falls back to 0 when the cache,
        // gift-card model or price is missing.
        request.cardAmount = PayAmountUtils.toDecimalString(cacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0)
        // A discount type of -1 sends only the opt-out flag and no coupon list. Any other value,
        // including a null discount, sends the list from buildCatelogCouponList.
        if (discount?.discountType == -1) {
            request.noUseDiscountContinue = 1
        } else {
            request.catalogCouponList = buildCatelogCouponList(discount, catalogCouponList)
        }

        if (isSubmitPay) {
            request.selectedInstallmentNumber = cacheBean?.selectedInsNum?.toString()
        }

        request.scene = 0
        request.pageScene = cacheBean?.pageScene
        if (!TextUtils.isEmpty(DiscountUtils.recommendDiscountKey)) {
            PayLogUtil.payLogDevTrace(
                "o_pay_check_applyWalletBind_discount_key",
                "catalogCouponList:" + (request.catalogCouponList ?: "") + ",recommendDiscountKey:" + (DiscountUtils.recommendDiscountKey ?: "")
            )

            // DISCOUNT_KEY_ERROR is reported when the list is null or has no entry equal to the
            // key. A null list makes let yield null, and null != false is true. For example, key
            // "K" with list ["A"] reports, while ["K"] does not.
            if (request.catalogCouponList?.let { it.firstOrNull { it == DiscountUtils.recommendDiscountKey }
                    .isNullOrEmpty() } != false) {
                PayFoundationSOTPClient.sendMonitorErrorLogServiceAndOrderInfo(PayMonitorError.DISCOUNT_KEY_ERROR, "")
            }

        }
        // The key is cleared after every request, whether it was checked or not, so each key is
        // compared against one request only.
        DiscountUtils.recommendDiscountKey = ""

        // The loading listener gets a null fragment manager when
        // CtripPayInit.currentFragmentActivity is null.
        val payReq = PayRequest
            .Builder()
            .setBodyData(request)
            .serviceCode("applyWalletBindCard")
            .responseClass(ApplyWalletBindCardResponseType::class.java)
            .setPayLoading(PayRequest.PayLoading(null, null, null, null,
                PayUiUtil.getTripPayLoadingListener(CtripPayInit.currentFragmentActivity?.supportFragmentManager)))
            .build()
        PayNetworkClient.sendRequest(payReq, mainThreadCallback)
    }

    /**
     * When CommonUtil.isListEmpty reports the given list empty and the discount category is 1,
     * this returns a one-item list with the discount key, or "" if the key is null. For example, a
     * null list with category 1 and key "K" gives ["K"]. Otherwise the given list, possibly null,
     * is returned unchanged.
     */
    private fun buildCatelogCouponList(discount: PayDiscountInfo?, catalogCouponList: List<String>? = null): List<String>? {
        return if (CommonUtil.isListEmpty(catalogCouponList) && discount?.category == 1) {
            ArrayList<String>().apply {
                add(discount?.discountKey ?: "")
            }
        } else {
            catalogCouponList
        }
    }

}
