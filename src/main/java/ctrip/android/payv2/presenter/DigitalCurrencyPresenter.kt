/*
 * Turns the digital currency entries held in the payment cache into selectable pay type rows and
 * hands the finished list to the view. Each entry goes through the same steps: build the row,
 * decide whether it is selected, apply any maintenance state, find its best discount, and then
 * derive the rule or tip text from that discount. The best discount found is written back onto the
 * entry as lastSelectDiscount, and later builds read it back. As an observer of selected pay data,
 * the class also forwards two discount events to the view.
 */
package ctrip.android.payv2.presenter

import android.text.TextUtils
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.observer.PayDataObserver
import ctrip.android.payv2.observer.UpdateSelectPayDataObservable
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.utils.PayCouponUtilV2
import ctrip.android.payv2.view.IDigitalCurrencyView
import ctrip.android.payv2.view.utils.DiscountUtils
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.android.payv2.view.viewmodel.thirdpay.DigitalCurrencyPayViewModel
import java.text.DecimalFormat

class DigitalCurrencyPresenter(val IView: IDigitalCurrencyView) : PayDataObserver() {

    /**
     * Only "DISCOUNT_UNAVAILABLE" (refresh the view) and "SELECT_NEW_DISCOUNT" (reset the
     * discount) are handled. Any other event, or a null observable, does nothing.
     */
    override fun updateView(observable: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        when (observable?.event) {
            "DISCOUNT_UNAVAILABLE" -> IView.updateView()
            "SELECT_NEW_DISCOUNT" -> IView.reSetDiscount()
        }
    }

    /**
     * Builds one row per entry, keeping the cache's order. A null cache bean or an empty entry
     * list still ends in acceptData, called with an empty list.
     */
    fun getDigitalCurrencyModelList(cacheBean: PaymentCacheBean?, selectBankCode: String?) {
        val payTypeModels = ArrayList<PayTypeModel>()
        if (!CommonUtil.isListEmpty(cacheBean?.digitalCurrencyModel) && cacheBean != null) {
            cacheBean.digitalCurrencyModel?.forEach {
                val payTypeModel = PayTypeModel(3)
                payTypeModel.payInfoModel = PayInfoModel().apply {
                    selectPayType = 1048576
                    brandId = it.brandId
                }
                payTypeModel.title = it.name
                payTypeModel.bankCode = it.brandId
                // With a blank selectBankCode, the entry's own extendModel.selected flag decides.
                // Otherwise only rows whose brandId equals the code are selected. For example,
                // with code "X", a row whose brandId is "Y" stays unselected even if its flag is
                // true.
                if (selectBankCode.isNullOrBlank()) {
                    payTypeModel.isSelected = it.extendModel.selected
                } else {
                    payTypeModel.isSelected = payTypeModel.bankCode == selectBankCode
                }
                // A row under maintenance is disabled. Its switch text falls back to a resource
                // string when maintainText is null or empty.
                if (it.isMaintain) {
                    payTypeModel.disableStatus = it.isMaintain
                    payTypeModel.switchText = if (it.maintainText.isNullOrEmpty()) PayResourcesUtil.getString(R.string.pay_system_error_with_third) else it.maintainText
                }
                // This must run before setRule, because setRule branches on the
                // discountInformationModel that filterDiscount sets.
                filterDiscount(cacheBean, payTypeModel, it)
                setRule(it, payTypeModel, cacheBean)
                payTypeModels.add(payTypeModel)
                // A discount is written back only when one was found. When none is found, the
                // previous lastSelectDiscount stays, so setRule can still show its unavailable tip
                // on a later build.
                payTypeModel.discountInformationModel?.apply { it.lastSelectDiscount = this }
            }
        }
        IView.acceptData(payTypeModels)
    }

    /**
     * Three cases: a current discount uses its title as the rule; a remembered discount adds a tip
     * only when it no longer applies; otherwise the rule comes from extendModel.discount.
     */
    private fun setRule(it: DigitalCurrencyPayViewModel, payTypeModel: PayTypeModel, paymentCacheBean: PaymentCacheBean?) {
        if (payTypeModel.discountInformationModel != null) {
            payTypeModel.setRule(payTypeModel.discountInformationModel?.discountTitle ?: "")
        } else if (it.lastSelectDiscount != null) {
            it.lastSelectDiscount?.apply{
                // The remembered discount is checked against the amount still to pay, which is 0
                // when any part of that path is null.
                if (!PayCouponUtilV2.isCouponCanUsed(this, paymentCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L)) {
                    var unavailableTip: String? = null
                    val msg = paymentCacheBean?.getStringFromTextList("31000102-Discount-NotUse-001")
                    val isEmptyCode = TextUtils.isEmpty(msg)
                    unavailableTip = if (isEmptyCode) {
                        // The minimum amount is divided by 100 and printed with two decimals, so
                        // an availableMinAmount of 5000 shows as "50.00".
                        String.format(PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip),
                                DecimalFormat("0.00").format(it.lastSelectDiscount!!.availableMinAmount.toDouble() / 100))
                    } else {
                        // Server text replaces its "{0}" placeholder with that same formatted
                        // amount.
                        msg?.replace("{0}", DecimalFormat("0.00").format(it.lastSelectDiscount!!.availableMinAmount.toDouble() / 100))
                    }

                    // The full length of the tip is styled with pay_text_13_999999 and stored in
                    // cardNo.
                    payTypeModel.cardNo =  CharsHelper.SpanBuilder(unavailableTip)
                            .appearanceSpanFrom(0, unavailableTip?.length ?: 0, R.style.pay_text_13_999999)
                            .build()
                }
            }
        } else {
            PayDiscountInfo()
            payTypeModel.setRule(it.extendModel.discount)
        }
    }

    /**
     * Asks DiscountUtils for the largest discount from the cached list that fits this entry's
     * discountStatusInfoList and the amount still to pay. The result may be null. If the status
     * list is not an ArrayList, the safe cast passes null.
     */
    private fun filterDiscount(paymentCacheBean: PaymentCacheBean?, payTypeModel: PayTypeModel, dcModel: DigitalCurrencyPayViewModel) {
        payTypeModel.discountInformationModel = DiscountUtils.getPayTypeMaxDiscount(paymentCacheBean?.discountCacheModel?.discountModelList, paymentCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue
                ?: 0L, dcModel.infoModel.discountStatusInfoList as? ArrayList<DiscountStatusInfo>)
    }
}
