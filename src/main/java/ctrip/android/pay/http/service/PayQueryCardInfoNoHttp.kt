/*
 * Sends the queryCardInfoByCardNo request for a card number and records the result in the shared
 * PaymentCacheBean and the CardBinData. The request carries the pay token, card number, ID type,
 * payable amount, a flag list for second-route and installment calls, and the selected installment
 * number. The caller's callback and an inner callback both go to PayNetworkClient.sendRequest. On
 * success the inner callback stores the response code, card list, messages, agreement title,
 * parsed discounts and point text, then handles code-specific discount cases. On failure it sets
 * cardBinResult to 1, and both paths write a trace.
 */
package ctrip.android.pay.http.service

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.bankcard.utils.CardDataStorageUtil
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.http.model.KeyValueItem
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.http.model.BankCardInfo
import ctrip.android.pay.http.model.QueryCardInfoByCardNoRequestType
import ctrip.android.pay.http.model.QueryCardInfoByCardNoResponseType
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PayDiscountCommonUtilV2
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.PaymentUtil
import ctrip.android.pay.view.viewmodel.CardBinData
import ctrip.business.util.ListUtil

object PayQueryCardInfoNoHttp {

    fun sendRequest(cacheBean: PaymentCacheBean, data: CardBinData?,
                    mainThreadCallback: PayHttpCallback<QueryCardInfoByCardNoResponseType>,isSecondRoute: Boolean = false, is1301SecondRoute: Boolean = false,isFromInstallment:Boolean? = false,mSelectedInsNum:String? = "-1") {
        val callBack : PayHttpCallback<QueryCardInfoByCardNoResponseType> = object: PayHttpCallback<QueryCardInfoByCardNoResponseType> {
            override fun onSucceed(response: QueryCardInfoByCardNoResponseType?) {
                if (is1301SecondRoute) {
                    CardDataStorageUtil.isNeedStoreData = false
                }
                val responseCode = response?.head?.code
                // Expects a head code; it is kept as the card-bin result and drives the discount
                // checks below.
                cacheBean.cardBinResult = responseCode!!

                // The list is emptied so no earlier cards survive a response without cards.
                if(cacheBean.cardBinCreditCardList==null){
                    cacheBean?.cardBinCreditCardList = ArrayList()
                }else{
                    cacheBean.cardBinCreditCardList.clear()
                }
                if ((response?.creditCardList?.size ?: 0) > 0) {
                    // The response list replaces the cached one only when it is non-empty; if it
                    // is not an ArrayList, the safe cast leaves the cached list null.
                    cacheBean?.cardBinCreditCardList = response?.creditCardList as? ArrayList<BankCardInfo>
                }
                cacheBean.cardBinMessageList = response?.resultMessageList?.let { ArrayList<KeyValueItem>(it) }
                cacheBean.ctripQuickPayAgreementTitle = response?.ctripQuickPayAgreementTitle
                val discountInfoList: List<PayDiscountInfo>? = response?.discountInfoList
                val modelList = ArrayList<PayDiscountInfo>()
                // Entries that parse to null are dropped; for example, three discounts with one
                // unparsable leave a list of two.
                if(discountInfoList != null && discountInfoList.isNotEmpty()){
                    discountInfoList.forEach {
                        val discountInfo = PayDiscountCommonUtilV2.parseDiscountBackExtend(it)
                        discountInfo?.apply { modelList.add(discountInfo) }
                    }
                }
                // The card data holds only this response's discounts, while the cache merges them
                // with its existing list.
                data?.discountModels = modelList
                cacheBean.discountInfoList = PaymentUtil.unionList(cacheBean.discountInfoList,modelList) as ArrayList<PayDiscountInfo>
                // 33 and 34: the discount of the card bin has expired
                if (responseCode == 33 ||
                        responseCode == 34) {
                    // Removal needs a discount sub-model on the card data and runs only when a
                    // discount cache exists.
                    if (cacheBean.discountCacheModel != null) {
                        DiscountUtils.removeDiscount(cacheBean.discountCacheModel, data?.discountSubModel!!.discountKey)
                    }
                }
                // Runs for every response code, possibly with a null discount key.
                DiscountUtils.handlenDisabledDiscountRC(responseCode, cacheBean, data?.discountSubModel?.discountKey)
                // 接收积分
                data?.pointAlert = response?.pointText

                PayUbtLogUtil.payLogTrace("o_pay_1301_success_response", cacheBean.orderInfoModel.payOrderCommModel.orderId.toString(),cacheBean.orderInfoModel.payOrderCommModel.requestId.toString() + "",cacheBean.busType.toString()+"")

            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                // Only the result code changes on failure, so card list, messages and discounts
                // keep their earlier values.
                cacheBean.cardBinResult = 1;
                PayUbtLogUtil.payLogTrace("o_pay_1301_fail_response", cacheBean.orderInfoModel.payOrderCommModel.orderId.toString(),cacheBean.orderInfoModel.payOrderCommModel.requestId.toString() + "",cacheBean.busType.toString()+"")
            }
        }

        val request = QueryCardInfoByCardNoRequestType().apply {
            this.payToken = cacheBean?.orderInfoModel?.payOrderCommModel?.payToken
            this.cardNum = data?.cardNum
            this.idType = data?.iDCardType
            // The payable amount is the main order price minus the travel money used, excluding
            // service fee, formatted by PayAmountUtils.toDecimalString.
            this.amount = PayAmountUtils.toDecimalString(cacheBean.orderInfoModel.mainOrderAmount.priceValue - cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee)
            // When both options are set, flags become ["1", "2"]; when neither is set, the list is
            // empty. A null isFromInstallment counts as false.
            val flags = ArrayList<String>()
            if (isSecondRoute) {
                flags.add("1")
            }

            if(isFromInstallment == true){
                flags.add("2")
            }

            this.flag = flags
            this.selectedInsNum=mSelectedInsNum
        }

        val commonRequest = PayRequest.Builder().setBodyData(request).
        responseClass(QueryCardInfoByCardNoResponseType::class.java).build()
        // The service code is set on the built request, not through the builder.
        commonRequest.setServiceCode("queryCardInfoByCardNo")
        PayNetworkClient.sendRequest(commonRequest, mainThreadCallback, callBack)
    }
}
