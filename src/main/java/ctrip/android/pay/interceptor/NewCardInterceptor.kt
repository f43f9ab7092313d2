/*
 * Decides whether a payment whose selected pay type involves a new card should open the card-bin
 * or bank-selection flow, and returns true when it takes over. intercept picks the discount and
 * brand id to apply. It first lets CardUtil offer a wallet bind-card route, passing bindCard as
 * the callback, and otherwise runs bindCard directly. bindCard branches on pay-type flags and
 * drives one GoToCardBinPresenter, created lazily and shared by all paths. filterWhiteList settles
 * which bank name, code and debit flag reach the presenter.
 */
package ctrip.android.pay.interceptor

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.interceptor.IPayInterceptor.Data
import ctrip.android.pay.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.presenter.GoToCardBinPresenter
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.viewmodel.DiscountSupportBrand

class NewCardInterceptor : IPayInterceptor {
    /**
     * Created on the first getGoToCardBinPresenter call and reused afterwards, so it keeps the
     * activity, cache bean and listener from the first Data it was built with.
     */
    private var mGoToCardBinPresenter: GoToCardBinPresenter? = null

    override fun intercept(data: Data?): Boolean {
        // Without data nothing is handled, so the caller continues its own flow.
        if (data == null) {
            return false
        }
        var discountModel: PayDiscountInfo? = data.paymentCacheBean?.discountCacheModel?.currentDiscountModel
        var brandID: String? = null
        // The `!!` requires paymentCacheBean and its isCouponSelectedNewCard value to be non-null;
        // otherwise this line throws.
        val isCouponSelectedNewCard = data.paymentCacheBean?.isCouponSelectedNewCard!!
        // When the coupon chose a new card and a business-selected discount exists, the current
        // discount is replaced by the pay type's maximum discount. Amount falls back to 0, and the
        // status list becomes null unless it is an ArrayList.
        if (isCouponSelectedNewCard && data.paymentCacheBean?.buSelectedDiscountModel != null) {
            discountModel = DiscountUtils.getPayTypeMaxDiscount(
                data.paymentCacheBean?.discountCacheModel?.discountModelList,
                data.paymentCacheBean?.orderInfoModel?.mainOrderAmount?.priceValue ?: 0,
                data.paymentCacheBean?.buSelectedDiscountModel?.discountStatusInfoList as? ArrayList
            )
            brandID = data.paymentCacheBean?.buSelectedDiscountModel?.brandId
        }

        // For flag 2 with an unbound-card installment, a missing installment count (-1 by default)
        // or any negative count shows a toast and consumes the event. Otherwise the card's brand
        // id replaces the coupon one, or "" if it is missing.
        if (PaymentType.containPayType(data.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0, 2)) {
            val isUnbindInstallment = data.paymentCacheBean?.selectPayInfo?.selectCardModel?.isUnBindCardInstallment ?: false
            if (isUnbindInstallment) {
                if ((data.paymentCacheBean?.selectedInsNum ?: -1) < 0) {
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_take_spend_have_no_stage_statement))
                    return true
                }
                brandID = data.paymentCacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.brandId ?: ""
            }
        }

        // bindCard is handed over as a lambda, so CardUtil can run it later. If CardUtil reports
        // it handled the step, nothing else runs here.
        if (CardUtil.isGo2WalletBindCard(data.fragmentActivity, data.paymentCacheBean, discountModel, brandID ?: "", { bindCard(data) }, true)) {
            return true
        }
        return bindCard(data)
    }

    @Suppress("USELESS_ELVIS")
    private fun bindCard(data: Data): Boolean {
        // Every path inside the flag-262144 branch returns true.
        if (PaymentType.containPayType(data.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0,
                262144)
        ) {
            if (data.paymentCacheBean?.discountCacheModel?.currentDiscountModel != null
                && !CommonUtil.isListEmpty(data.paymentCacheBean?.discountCacheModel?.buSelectedDiscountShowList)
            ) {
                // Only the first shown entry is used, and only a DiscountSupportBrand entry leads
                // to filterWhiteList.
                val discountSupportBrand = data.paymentCacheBean!!.discountCacheModel.buSelectedDiscountShowList!![0]
                if (discountSupportBrand is DiscountSupportBrand) {
                    run {
                        // The bank code is passed only for catalog code 1, or for code 2 with a
                        // brand id; other codes get "". The return inside run exits bindCard
                        // itself.
                        if (discountSupportBrand.brandCatalogCode == 1 ||
                            (discountSupportBrand.brandCatalogCode == 2 && discountSupportBrand.isHasBrandId)
                        ) {
                            filterWhiteList(
                                data,
                                data.paymentCacheBean?.discountCacheModel?.currentDiscountModel,
                                discountSupportBrand.bankName,
                                discountSupportBrand.bankCode,
                                discountSupportBrand.isDeposit())
                            return true
                        }
                    }
                    filterWhiteList(
                        data,
                        data.paymentCacheBean?.discountCacheModel?.currentDiscountModel,
                        discountSupportBrand.bankName,
                        "",
                        discountSupportBrand.isDeposit())
                    return true
                }
            }
            // Reached when there is no current discount, the show list is empty, or its first
            // entry is not a DiscountSupportBrand.
            getGoToCardBinPresenter(data).selectBankCard(false, null, false, false, "-1", "")
            return true
        }

        if (PaymentType.containPayType(data.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0,
                2)) {
            val isUnbindInstallment = data.paymentCacheBean?.selectPayInfo?.selectCardModel?.isUnBindCardInstallment ?: false
            if (isUnbindInstallment) {
                // The installment count goes in as text, so 3 becomes "3" and a null becomes
                // "null".
                getGoToCardBinPresenter(data).selectBankCard(true, null, false, true,
                    "" + data.paymentCacheBean?.selectedInsNum, data.paymentCacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.name)
                return true
            }
        }

        if (PaymentType.containPayType(data.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0,
                2)) {
            val clickType = data.paymentCacheBean?.selectPayInfo?.clickPayType ?: 0
            // Click type 6 opens card selection. The first argument follows the restricted card's
            // isDiscountCreditCard when one exists and is false otherwise.
            if (clickType == 6) {
                if (data.paymentCacheBean?.payRestrictCard != null) {
                    getGoToCardBinPresenter(data).selectBankCard(data.paymentCacheBean?.payRestrictCard?.isDiscountCreditCard()!!, null, false, false, "-1", "")
                } else {
                    getGoToCardBinPresenter(data).selectBankCard(false, null, false, false, "-1", "")
                }
                return true
            }
        }

        // false tells the caller that no new-card flow was started.
        return false
    }

    /**
     * 去Bin页面
     *
     * @param bankName 银行名称
     * @param bankCode 银行码
     * @param isFromDebit 是否走二类卡
     * @param fromRecommend 是否是推荐新卡过来
     */
    fun go2CardBinWithDiscount(
        data: Data,
        discountModel: PayDiscountInfo?,
        bankName: CharSequence?,
        bankCode: String?,
        isFromDebit: Boolean,
        fromRecommend: Boolean = false,
        brandId: String? = "",
        catalogCouponList: List<String>? = null
    ) {
        // The wallet bind check gets filterWhiteList as its continuation, so the bin page opens
        // either now or from that callback.
        if (CardUtil.isWalletBindCard(
                data.fragmentActivity,
                data.paymentCacheBean,
                catalogCouponList,
                discountModel,
                brandId ?: "",
                { filterWhiteList(data, discountModel, bankName, bankCode, isFromDebit, fromRecommend) })
        ) {
            return
        }
        filterWhiteList(data, discountModel, bankName, bankCode, isFromDebit, fromRecommend)
    }

    /**
     * 过滤白名单
     * 未指定银行名称且有限定卡时，使用限定卡的银行信息
     */
    private fun filterWhiteList(data: Data, discountModel: PayDiscountInfo?, bankName: CharSequence?, bankCode: String?, isFromDebit: Boolean, fromRecommend: Boolean = false) {
        // An explicit bank name takes priority. Its bank code is passed unchanged, even if it is
        // null.
        if (bankName != null) {
            getGoToCardBinPresenter(data).go2CardBinWithDiscount(discountModel, bankName, bankCode, isFromDebit, fromRecommend)
            return
        }

        // With no bank name, a restricted card supplies name and code. Its debit flag is the
        // inverse of isDiscountCreditCard, so a credit card gives isFromDebit false.
        if (data.paymentCacheBean?.payRestrictCard != null) {
            getGoToCardBinPresenter(data).go2CardBinWithDiscount(
                discountModel, data.paymentCacheBean?.payRestrictCard?.bankCardInfo?.name,
                data.paymentCacheBean?.payRestrictCard?.bankCardInfo?.bankCode,
                !data.paymentCacheBean?.payRestrictCard?.isDiscountCreditCard()!!,
                fromRecommend)
            return
        }

        // Reached with a null bank name and no restricted card, so the presenter receives the null
        // name.
        getGoToCardBinPresenter(data).go2CardBinWithDiscount(
            discountModel,
            bankName,
            bankCode,
            isFromDebit,
            fromRecommend)
    }

    /**
     * The presenter is built from the ordinary-pay fragment of data's activity, and later Data
     * arguments do not rebuild it.
     */
    private fun getGoToCardBinPresenter(data: Data): GoToCardBinPresenter {
        if (mGoToCardBinPresenter == null) {
            mGoToCardBinPresenter = GoToCardBinPresenter(
                OrdinaryPayUtil.getOrdinaryPayFragment(data.fragmentActivity),
                data.paymentCacheBean,
                PayOnBankSelectedListener(data))
        }
        return mGoToCardBinPresenter!!
    }
}
