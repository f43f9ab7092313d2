/*
 * Sends the "usedCardSecond" payment request for a saved bank card and folds the returned card
 * data back into the caller's card list or selected card. Both entry points build a
 * UsedCardSecondRequestType and pass it to sendRequest. sendRequest pairs the caller's success
 * handler, which updates local models, with the caller's mainCallback, which receives the result.
 * Only head codes 100000, 11 and 35 reach either handler as success, and mainCallback gets every
 * other code as a CTHTTPError. The update handlers mutate shared models in place:
 * CardSecondRouteModel.bankListOfUsed, cardViewPageModel.selectCreditCard and
 * PaymentCacheBean.bankListOfUsed.
 */
package ctrip.android.pay.http.service

import android.text.TextUtils
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPException
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.bankcard.viewmodel.CardSecondRouteModel
import ctrip.android.pay.business.bankcard.utils.CardDataStorageUtil
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.http.model.BankCardInfo
import ctrip.android.pay.http.model.UsedCardSecondRequestType
import ctrip.android.pay.http.model.UsedCardSecondResponseType
import ctrip.android.pay.http.model.secondroute.CardInfo
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.CreditCardTransHTTPUtil
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.DiscountCacheModel
import kotlin.jvm.JvmStatic

object PayUsedCardSecondHTTP {

    @JvmStatic
    @JvmOverloads
    fun sendUsedCardSecondRequest(cardSecondRouteModel: CardSecondRouteModel?, cardModel: BankCardItemModel,
             iDCardType: String?, isSecondRoute: Boolean, isPoint: Boolean,
                              mainCallback: PayHttpCallback<UsedCardSecondResponseType>?,
                              isEDC: Boolean = false,
                              discountCacheModel: DiscountCacheModel? = null,
                              amount: String = ""
    ) {
        // Nothing is sent and no callback fires when there is no route model or no used-card list
        // to update.
        if (cardSecondRouteModel == null || cardSecondRouteModel.bankListOfUsed == null) {
            return
        }
        val request = UsedCardSecondRequestType()
        // A null or empty pay token is sent as an empty string rather than null.
        request.payToken = if (cardSecondRouteModel.payOrderInfoViewModel?.payOrderCommModel?.payToken.isNullOrEmpty())  "" else cardSecondRouteModel.payOrderInfoViewModel?.payOrderCommModel?.payToken
        request.selectedInsNum = "-1"
        val cardInfo = CardInfo()
        cardInfo.idType = iDCardType ?: ""
        cardInfo.cardInfoId = cardModel.bankCardInfo.cardInfoId
        // Flags accumulate in a fixed order. For example, isPoint true, isEDC false and an
        // installment detail with insNum 6 give flag ["0","1","3"] and selectedInsNum "6".
        cardInfo.flag = mutableListOf("0")
        if (isPoint) {
            cardInfo.flag.add("1")
        }
        if (isEDC) {
            cardInfo.flag.add("2")
    }
        if (cardModel.cardInstallmentDetailModel != null) {
            cardInfo.flag.add("3")
            // Stays "-1" when the installment detail has no insNum.
            var selectedInsNum = "-1"
            val insNum = cardModel.cardInstallmentDetailModel?.insNum
            if (insNum != null) {
                selectedInsNum = insNum.toString()
            }
            request.selectedInsNum = selectedInsNum
        }
        request.cardInfo = cardInfo
        request.paymentInfoEncryption = ""
        request.paymentWayToken = cardModel.bankCardInfo?.paymentWayToken
        // An empty amount leaves request.amount at its default instead of sending "".
        if (!TextUtils.isEmpty(amount)) {
            request.amount = amount
        }
        sendRequest(request, object : PayHttpCallback<UsedCardSecondResponseType> {
            override fun onSucceed(usedCardSecondResponseType: UsedCardSecondResponseType?) {

                // The card is located with the list's equality check. A null list gives -1, which
                // leads to the point-only branch below.
                var cardIndex = cardSecondRouteModel.bankListOfUsed?.indexOf(cardModel) ?: -1
                if (cardIndex != -1) {
                    // 获取最新银行卡信息和预校验，更新到老卡的model 中。
                    val newBankCardModel: BankCardItemModel = CreditCardTransHTTPUtil.getBankCardItemModel(cardModel, getNewBankCardInfo(usedCardSecondResponseType, cardModel.bankCardInfo))
                    // When the head code is 11, the rebuilt card is not linked to the old card's
                    // installment detail.
                    val isFireWallErrorCode = usedCardSecondResponseType?.head?.code == 11
                    if (!isFireWallErrorCode) {
                        // 设置卡和分期对应的绑定关系
                        newBankCardModel.cardInstallmentDetailModel = cardModel.cardInstallmentDetailModel
                    }

                    // 替换老卡
                    val originCard: BankCardItemModel = cardSecondRouteModel.bankListOfUsed!![cardIndex]
                    // Keeps the earliest known card id. If the old card already carries
                    // origCardInfoId, it is reused; otherwise the old card's current cardInfoId
                    // becomes the original id.
                    if (originCard.origCardInfoId.isNullOrBlank()) {
                        newBankCardModel.origCardInfoId = originCard.bankCardInfo?.cardInfoId
                    }else {
                        newBankCardModel.origCardInfoId = originCard.origCardInfoId
                    }

                    // 非积分请求时保留原卡的积分信息
                    if (!isPoint) {
                        // The response of a non-point request does not stand for the point state,
                        // so the user's point query and switch are copied over from the old card.
                        newBankCardModel.pointInfo.pointQueryInfo = cardModel.pointInfo.pointQueryInfo
                        newBankCardModel.pointInfo.switchChecked = cardModel.pointInfo.switchChecked
                    }

                    // 二路校验需要单独处理卡列表和选中信息
                    if (isSecondRoute) {
                        // 用2路校验返回的卡信息替换对应卡信息
                        cardSecondRouteModel.bankListOfUsed!![cardIndex] = newBankCardModel
                    } else {
                        // 设置原始卡号
                        originCard.origCardInfoId = originCard.bankCardInfo?.cardInfoId
                        // 用1路校验返回的卡信息替换选中卡信息
                        cardSecondRouteModel.cardViewPageModel?.selectCreditCard = newBankCardModel
                    }
                } else {
                    // 如果是仅仅点击积分 ，而后重新给添加卡列表显示
                    if (isPoint) {
                        // The card is no longer in the list, so a model is built from the first
                        // card of the response. The cast yields null unless creditCardList is an
                        // ArrayList, which leaves bankCardInfo null.
                        val newBankCardModel = BankCardItemModel().apply {
                            val cardList = usedCardSecondResponseType?.creditCardList as? ArrayList<BankCardInfo>
                            this.bankCardInfo = cardList?.get(0)
                            if (cardModel.origCardInfoId.isNullOrBlank()) {
                                this.origCardInfoId = cardModel.bankCardInfo?.cardInfoId
                            }else {
                                this.origCardInfoId = cardModel.origCardInfoId
                            }
                        }

                        // If an equal model is already listed it is replaced; otherwise the new
                        // card is inserted at the front of the list.
                        cardIndex = cardSecondRouteModel.bankListOfUsed!!.indexOf(newBankCardModel)
                        if (cardIndex >= 0) {
                            cardSecondRouteModel.bankListOfUsed!![cardIndex] = newBankCardModel
                        } else {
                            cardSecondRouteModel.bankListOfUsed!!.add(0, newBankCardModel)
                }
                    }
                }

            }

            // Failures need no local update here; sendRequest already forwards them to
            // mainCallback.
            override fun onFailed(cTHTTPError: CTHTTPError<out CTHTTPRequest<*>>?) {

            }

        }, mainCallback)
    }

    // 获取新的银行卡信息，合并原卡的 availableIdTypeList 与返回卡的 allIdTypeList
    private fun getNewBankCardInfo(usedCardSecondResponseType: UsedCardSecondResponseType?, cardInfo: BankCardInfo?): BankCardInfo {
        // Without a response, an empty BankCardInfo is returned, so the caller still gets a
        // non-null object.
        if (usedCardSecondResponseType == null) {
            return BankCardInfo()
        }

        val preCheckTypeList = ArrayList<String>()
        // Id types are merged with the original card's first. For example, availableIdTypeList
        // ["1","2"] plus response allIdTypeList ["2","4"] gives ["1","2","2","4"], because
        // duplicates are not removed.
        if (!CommonUtil.isListEmpty(cardInfo?.availableIdTypeList)) {
            preCheckTypeList.addAll(cardInfo!!.availableIdTypeList)
        }
        val creditCardInfo = usedCardSecondResponseType.creditCardList?.get(0)
        if (creditCardInfo != null && !CommonUtil.isListEmpty(creditCardInfo.allIdTypeList)) {
            preCheckTypeList.addAll(creditCardInfo.allIdTypeList)
        }
        // The response's own card object is modified and returned, so the merged list is also
        // visible through usedCardSecondResponseType.
        creditCardInfo?.allIdTypeList = preCheckTypeList
        return creditCardInfo ?: BankCardInfo()
    }

    /**
     * Returns a new list without cards matching cardNoRefId. It returns null for an empty list or
     * a null id, and the caller then keeps the old list.
     */
    private fun removeDuplicate(bankListOfUsed: java.util.ArrayList<BankCardItemModel>?, cardNoRefId: String?): java.util.ArrayList<BankCardItemModel>? {
        // Keeps only cards whose cardNoRefId differs from the given id, copied into a fresh
        // ArrayList.
        if (!CommonUtil.isListEmpty(bankListOfUsed) && cardNoRefId != null) {
            // 去重
            return ArrayList(bankListOfUsed!!.filter { it.bankCardInfo.cardNoRefId != cardNoRefId })
        }
        return null
    }

    /**
     * Both wrappers are handed to PayNetworkClient together. The sub callback runs the local model
     * update, and the main callback reports the outcome to the caller.
     */
    fun sendRequest(request: UsedCardSecondRequestType, subSuccessCallback: PayHttpCallback<UsedCardSecondResponseType>?, mainCallback: PayHttpCallback<UsedCardSecondResponseType>?) {
        val useCardSubCallback = object : PayHttpCallback<UsedCardSecondResponseType> {
            override fun onSucceed(data: UsedCardSecondResponseType?) {
                // A response without a head is dropped silently by this callback.
                data?.head?.let {
                    if (it.code == 100000 || it.code == 11
                            || it.code == 35) {
                        // The storage flag is cleared before the caller's update runs, on every
                        // accepted code.
                        CardDataStorageUtil.isNeedStoreData = false
                        subSuccessCallback?.onSucceed(data)
                    }
                }
            }

            // Failures are left to the main callback, so the caller sees them only once.
            override fun onFailed(cTHTTPError: CTHTTPError<out CTHTTPRequest<*>>?) {
            }

        }
        val useCardMainCallback = object : PayHttpCallback<UsedCardSecondResponseType> {
            override fun onFailed(cTHTTPError: CTHTTPError<out CTHTTPRequest<*>>?) {
                mainCallback?.onFailed(cTHTTPError)
                //主线程的失败回调进行处理
            }

            override fun onSucceed(data: UsedCardSecondResponseType?) {
                // A null head gives a null code, which falls into the error branch.
                val code = data?.head?.code
                if (code == 100000 || code == 11
                        || code == 35) {
                    mainCallback?.onSucceed(data)
                } else {
                    val error = CTHTTPError<CTHTTPRequest<Nothing>>()
                    // For example, head code 20 with message "m" gives statusCode 20 and a
                    // CTHTTPException(20, "m"). A missing head gives -1 and a null message.
                    error.statusCode = code ?: -1
                    error.exception = CTHTTPException(code ?: -1, data?.head?.message, null)
                    mainCallback?.onFailed(error)
                }
            }
        }
        // The service code picks the endpoint, and responseClass tells the client how to parse the
        // body.
        val payRequest = PayRequest.Builder().setBodyData(request)
                .serviceCode("usedCardSecond")
                .responseClass(UsedCardSecondResponseType::class.java)
                .build()
        PayNetworkClient.sendRequest(payRequest, useCardMainCallback, useCardSubCallback)
    }

    /**
     * Re-queries the card selected in cacheBean by its bound cardInfoId, then refreshes the
     * selected card and de-duplicates bankListOfUsed.
     */
    fun sendUsedCardSecondRequestByCardInfoId(cacheBean: PaymentCacheBean?, mainCallback: PayHttpCallback<UsedCardSecondResponseType>) {
        cacheBean?: return
        val cardModel = cacheBean.selectPayInfo.selectCardModel?: return
        val bindCardModel = cardModel.serverResponsedBindCardDataModel
        // Returns without calling mainCallback when there is no bind-card data or isValid() is
        // false.
        if (bindCardModel == null || !bindCardModel.isValid()) {
            return
        }

        val request = UsedCardSecondRequestType()
        request.payToken = cacheBean.orderInfoModel?.payOrderCommModel?.payToken
        val cardInfo = CardInfo()
        cardInfo.cardInfoId = cacheBean.selectPayInfo?.selectCardModel?.serverResponsedBindCardDataModel?.cardInfoId
        cardInfo.idType = ""
        // Unlike the other entry point, the flag list starts empty here, with no "0".
        cardInfo.flag = mutableListOf()
        if (cacheBean.selectPayInfo?.selectCardModel?.serverResponsedBindCardDataModel?.isSupportPoint == true) {
            cardInfo.flag.add("1")
        }
        // Flag "4" is added only when cacheBean.errorCode is 65 and the wallet bind card supports
        // installments.
        if (cacheBean.errorCode == 65) {
            cacheBean.selectPayInfo?.selectCardModel?.walletBindCardModel?.let {
                if (it.supportInstallment) {
                    cardInfo.flag.add("4")
                }
            }
        }
        request.cardInfo = cardInfo
        request.paymentInfoEncryption = ""
        // An empty string is sent here, where the other entry point defaults to "-1".
        request.selectedInsNum = ""

        sendRequest(request, object : PayHttpCallback<UsedCardSecondResponseType> {
            override fun onSucceed(usedSecondResponseType: UsedCardSecondResponseType?) {
                // 给cacheBean中 bankListOfUsed <银行卡列表> 和 selectCreditCard 赋值
                val creditCardList = usedSecondResponseType?.creditCardList
                // With no returned card, neither the selected card nor the list is touched.
                if (CommonUtil.isListEmpty(creditCardList)) {
                    return
                }

                // Only the first returned card is used for both updates.
                val bankCardInfo = creditCardList!![0]
                // selectCreditCard
                CreditCardTransHTTPUtil.getBankCardItemModel(cacheBean.cardViewPageModel.selectCreditCard, getNewBankCardInfo(usedSecondResponseType, bankCardInfo))
                // bankListOfUsed
                val bankListOfUsed: java.util.ArrayList<BankCardItemModel>? = removeDuplicate(cacheBean.bankListOfUsed, bankCardInfo.cardNoRefId)
                // A null result from removeDuplicate (empty list or null cardNoRefId) leaves the
                // cached list as it was.
                if (bankListOfUsed != null) {
                    cacheBean.bankListOfUsed = bankListOfUsed
                }
            }

            // Failures go only to mainCallback, via sendRequest.
            override fun onFailed(cTHTTPError: CTHTTPError<out CTHTTPRequest<*>>?) {
            }

        }, mainCallback)
    }
}
