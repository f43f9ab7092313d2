/*
 * Sends the second-step request for a previously used bank card and reports the outcome to a
 * ResultCallback. requestSecondRoute reads a ParamsBuilder, stores the selected card and the
 * used-card list, then sends the request through PayUsedCardSecondHTTP with serviceCallback as the
 * listener. On success the callback gets code 0 with the entry from the stored list that equals
 * the selected card; on failure it gets -2 or -1. Because the card and list are instance fields, a
 * newer request overwrites what a still-pending earlier response will read.
 */
package ctrip.android.pay.presenter

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.bankcard.viewmodel.CardSecondRouteModel
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.foundation.callback.Result
import ctrip.android.pay.foundation.callback.ResultCallback
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.http.model.UsedCardSecondResponseType
import ctrip.android.pay.http.service.PayUsedCardSecondHTTP
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.iview.IUsedCardView
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.DiscountCacheModel

import java.util.ArrayList
import java.util.Objects

/**
 * 说明：使用过的银行卡的二段式通信层
 */
class UsedCardSecondRoutePresenter(private var resultCallback: ResultCallback<BankCardItemModel, Void>? = null) : CommonPresenter<IUsedCardView>() {

    private var cardInfo: BankCardItemModel? = null
    private var bankListOfUsed: ArrayList<BankCardItemModel>? = null

    private val serviceCallback = object : PayHttpCallback<UsedCardSecondResponseType> {
        override fun onSucceed(response: UsedCardSecondResponseType?) {
            // The card is looked up when the response arrives, so it reflects the fields set by
            // the latest requestSecondRoute call, and it is null when no equal card is found.
            resultCallback?.onResult(Result(0, response?.head?.message, updatedCardModel))
        }

        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
            // Status code 2 maps to -2 with an empty-string fallback message; any other failure,
            // including a null error, maps to -1, and its message may be null.
            val result: Result<BankCardItemModel> = if (error != null && error.statusCode == 2)
                Result<BankCardItemModel>(-2, error?.exception?.message ?: "")
            else
                Result(-1, error?.exception?.message)
            if (resultCallback != null) {
                resultCallback?.onResult(result)
            }
        }
    }

    /**
     * 网络请求
     */
    @JvmOverloads
    fun requestSecondRoute(params: ParamsBuilder, send: SendBuilder = SendBuilder(), amount: String = "") {
        // These two fields are stored before the null checks below, so they change even when the
        // request is then skipped.
        cardInfo = params.cardInfo
        bankListOfUsed = params.cardSecondRouteModel?.bankListOfUsed
        // The elvis returns leave the method without sending and without ever calling
        // resultCallback when the route model or the card is null.
        PayUsedCardSecondHTTP.sendUsedCardSecondRequest(params.cardSecondRouteModel ?: return,
                cardInfo ?: return, params.idCardType, params.isSecondRoute, params.isPoint, serviceCallback, false, params.discountCacheModel, amount)
    }

    /**
     * 从已用卡列表中查找与当前卡相同的卡，未找到返回null
     */
    private val updatedCardModel: BankCardItemModel?
        get() {
            // Returns the first list entry for which Objects.equals with the selected card is
            // true, so the match depends on BankCardItemModel's equals; for example, a list [A, B]
            // where only B equals the card yields B.
            if (bankListOfUsed != null && cardInfo != null) {
                bankListOfUsed?.forEach {
                    if (Objects.equals(it, cardInfo)) {
                        return it
                    }
                }
            }
            return null
        }


    class ParamsBuilder {

        /**
         * Java callers see the getter under the name given here, while Kotlin callers use the
         * property name.
         */
        @get:JvmName("getCardSecoundRouteModel")
        var cardSecondRouteModel: CardSecondRouteModel? = null
            private set
        /**
         * When a setter is not called, the request uses these defaults: an empty id type, second
         * route on, and no points.
         */
        var idCardType: String = ""
            private set
        var isSecondRoute: Boolean = true
            private set
        var cardInfo: BankCardItemModel? = null
            private set
        var isPoint: Boolean = false
            private set
        var discountCacheModel: DiscountCacheModel? = null
            private set

        fun setCardSecondRouteModel(cardSecondRouteModel: CardSecondRouteModel?): UsedCardSecondRoutePresenter.ParamsBuilder {
            this.cardSecondRouteModel = cardSecondRouteModel
            return this
        }

        /**
         * Unlike the other setters, this one returns Unit, so it cannot be chained.
         */
        fun setIdCardType(idType: String) {
            this.idCardType = idType
        }

        fun setSecondRoute(secondRoute: Boolean): UsedCardSecondRoutePresenter.ParamsBuilder {
            isSecondRoute = secondRoute
            return this
        }

        fun setCardInfo(cardInfo: BankCardItemModel?): UsedCardSecondRoutePresenter.ParamsBuilder {
            this.cardInfo = cardInfo
            return this
        }

        fun setPoint(isPoint: Boolean): UsedCardSecondRoutePresenter.ParamsBuilder {
            this.isPoint = isPoint
            return this
        }

        fun setDiscountCacheModel(discountCacheModel: DiscountCacheModel?): UsedCardSecondRoutePresenter.ParamsBuilder {
            this.discountCacheModel = discountCacheModel
            return this
        }
    }

    //配置如果发送请求的构造类

    class SendBuilder {

        /**
         * The JvmName getters give Java callers is-prefixed names; the defaults are no first jump,
         * cover shown, not cancellable, no error info and empty process text.
         */
        @get:JvmName("isJumpFirst")
        var jumpFirst: Boolean = false
            private set

        @get:JvmName("isShowCover")
        var showCover: Boolean = true
            private set

        var isCancellable: Boolean = false
            private set

        @get:JvmName("isShowErrorInfo")
        var showErrorInfo: Boolean = false
            private set

        var processText = ""
            private set

        fun setJumpFirst(jumpFirst: Boolean): SendBuilder {
            this.jumpFirst = jumpFirst
            return this
        }

        fun setShowCover(showCover: Boolean): SendBuilder {
            this.showCover = showCover
            return this
        }

        fun setCancellable(cancellable: Boolean): SendBuilder {
            isCancellable = cancellable
            return this
        }

        fun setShowErrorInfo(showErrorInfo: Boolean): SendBuilder {
            this.showErrorInfo = showErrorInfo
            return this
        }

        fun setProcessText(processText: String): SendBuilder {
            this.processText = processText
            return this
        }
    }

    companion object {

        @JvmStatic
        fun getCardSecondRouteModel(cacheBean: PaymentCacheBean?): CardSecondRouteModel? {
            if (cacheBean == null) return null
            val model = CardSecondRouteModel()
            model.payOrderInfoViewModel = cacheBean.orderInfoModel
            model.cardViewPageModel = cacheBean.cardViewPageModel
            model.bankListOfUsed = cacheBean.bankListOfUsed
            return model
        }

    }
}
