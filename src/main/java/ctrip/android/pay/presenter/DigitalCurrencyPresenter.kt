/*
 * Builds the rows for digital currency payment and refreshes the view on discount events.
 * getDigitalCurrencyModelList turns each cached DigitalCurrencyPayViewModel into a PayTypeModel,
 * setting its selection, maintenance state, best discount and rule text. It then passes the whole
 * list to the view. A discount found for a row is stored on the source view model as
 * lastSelectDiscount. That value survives across calls, so setRule can later show a not-usable
 * hint when no discount fits any more.
 */
package ctrip.android.pay.presenter

import android.text.TextUtils
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.observer.PayDataObserver
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PayCouponUtilV2
import ctrip.android.pay.view.IDigitalCurrencyView
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.thirdpay.DigitalCurrencyPayViewModel
import java.text.DecimalFormat

class DigitalCurrencyPresenter(val IView: IDigitalCurrencyView) : PayDataObserver() {

    override fun updateView(updateSelectPayDataObservable: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        // Any other event, or a null observable, leaves the view untouched.
        when(updateSelectPayDataObservable?.event){
            "DISCOUNT_UNAVAILABLE" -> {
                //优惠不可用，刷新视图
                IView?.updateView()
            }
            "SELECT_NEW_DISCOUNT" -> {
                IView?.reSetDiscount()
            }
        }
    }

    /**
     * acceptData is called even when the cache is null or holds no currencies, in which case the
     * view gets an empty list.
     */
    fun getDigitalCurrencyModelList(cacheBean: PaymentCacheBean?, selectBankCode: String?) {
        val digitalCurrencyListModel = ArrayList<PayTypeModel>()
        if (!CommonUtil.isListEmpty(cacheBean?.digitalCurrencyModel) && cacheBean != null) {
            cacheBean?.digitalCurrencyModel?.forEach { dcPayViewModel ->
                val payTypeModel = PayTypeModel(3)
                val payInfoModel = PayInfoModel()
                // Each row carries this fixed pay type and the currency's brandId, which also
                // serves as the row's bankCode for selection matching.
                payInfoModel.selectPayType = 1048576
                payInfoModel.brandId = dcPayViewModel.brandId
                payTypeModel.payInfoModel = payInfoModel
                payTypeModel.title = dcPayViewModel.name
                payTypeModel.bankCode = dcPayViewModel.brandId        //brandId
                //selectBankCode为空时选中状态取接口返回，否则按selectBankCode选中
                if (selectBankCode.isNullOrBlank()) {
                    payTypeModel.isSelected = dcPayViewModel.extendModel.selected
                } else {
                    // With selectBankCode "X", only the row whose brandId equals "X" ends up
                    // selected, whatever the server flag says.
                    payTypeModel.isSelected = (payTypeModel.bankCode == selectBankCode)
                }

                if (dcPayViewModel.isMaintain) {     //isMaintain
                    payTypeModel.isDisableStatus = dcPayViewModel.isMaintain
                    // Maintenance disables the row and shows the server text, or a generic
                    // fallback when that text is empty.
                    payTypeModel.switchText = if (dcPayViewModel.maintainText.isNullOrEmpty()) PayResourcesUtil.getString(R.string.pay_system_error_with_third) else dcPayViewModel.maintainText
                }
                // filterDiscount must run before setRule, because setRule branches on the discount
                // it assigns.
                filterDiscount(cacheBean, payTypeModel, dcPayViewModel)
                setRule(dcPayViewModel, payTypeModel, cacheBean)
                digitalCurrencyListModel.add(payTypeModel)
                // lastSelectDiscount is overwritten only when a discount was found, so an earlier
                // one persists for the unavailable hint.
                payTypeModel.discountInformationModel?.let {
                    dcPayViewModel.lastSelectDiscount = it
                }
            }
        }
        IView?.acceptData(digitalCurrencyListModel)
    }

    //过滤优惠券
    private fun filterDiscount(cacheBean: PaymentCacheBean?,
                               payTypeModel: PayTypeModel, dcModel: DigitalCurrencyPayViewModel) {
        // A missing cache or amount becomes 0 before the best discount is chosen.
        val totalPrice = cacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L
        payTypeModel.discountInformationModel = DiscountUtils.getPayTypeMaxDiscount(cacheBean?.discountCacheModel?.discountModelList, totalPrice, dcModel.infoModel.discountStatusInfoList as? ArrayList<DiscountStatusInfo>)
    }

    private fun setRule(dcPayViewModel: DigitalCurrencyPayViewModel, payTypeModel: PayTypeModel, cacheBean: PaymentCacheBean?) {

        // There are three cases: a current discount's title; a remembered discount that no longer
        // fits, which gets a grey hint; or the server's default discount text.
        if (payTypeModel.discountInformationModel != null) {
            payTypeModel.rule = payTypeModel.discountInformationModel?.discountTitle?: ""
        } else if (dcPayViewModel.lastSelectDiscount != null) {
            // If the remembered discount still fits the amount owed, neither rule nor cardNo is
            // set.
            if (!PayCouponUtilV2.isCouponCanUsed(dcPayViewModel.lastSelectDiscount,cacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue?:0L)){
                val replaceFont = cacheBean?.getStringFromTextList("31000102-Discount-NotUse-001")
                // The minimum amount is divided by 100 before formatting, so 5000 shows as
                // "50.00"; the {0} template from the text list takes precedence over the resource
                // string.
                var text : String? = if (TextUtils.isEmpty(replaceFont))
                    java.lang.String.format(PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip),
                            DecimalFormat("0.00").format(dcPayViewModel.lastSelectDiscount!!.availableMinAmount.toDouble()/100))
                else
                    replaceFont?.replace("{0}", DecimalFormat("0.00").format(dcPayViewModel.lastSelectDiscount!!.availableMinAmount.toDouble()/100))

                // The hint goes into cardNo, styled across its full length; a null text gives a
                // span length of 0.
                payTypeModel.cardNo = CharsHelper.SpanBuilder(text)
                        .appearanceSpanFrom(0, text?.length?:0, R.style.pay_text_13_999999)
                        .build()
            }
        } else {
            PayDiscountInfo()
            // Falls back to the discount text supplied in the currency's extend model.
            payTypeModel.rule = dcPayViewModel.extendModel.discount
        }
    }
}
