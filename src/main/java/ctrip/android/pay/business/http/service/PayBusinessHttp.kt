/*
 * Sends two payment service calls. sendGetExtendDataRequest fetches incremental extend data only
 * when the server version is newer than the local one, then either hands the parsed list to a
 * caller callback or writes it into the local database. saveCardRequest maps a
 * SaveNewCardViewModel into a saveUsedCard request and turns off the pay loading indicator.
 */
package ctrip.android.pay.business.http.service

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.db.PaymentDBUtil
import ctrip.android.pay.business.http.model.CTPSaveUsedCardRequest
import ctrip.android.pay.business.http.model.CTPSaveUsedCardResponse
import ctrip.android.pay.business.http.model.DataInformation
import ctrip.android.pay.business.http.model.ExtendDataSearchRequestType
import ctrip.android.pay.business.http.model.ExtendDataSearchResponseType
import ctrip.android.pay.business.http.model.RouterInfo
import ctrip.android.pay.business.increment.IncrementDataCallback
import ctrip.android.pay.business.increment.IncrementDataUtil
import ctrip.android.pay.business.task.impl.savecard.SaveNewCardViewModel
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.util.PayLogUtil

object PayBusinessHttp {
    fun sendGetExtendDataRequest(
        serverVersion: Int,
        localVersion: Int,
        callback: IncrementDataCallback?
    ) {
        // Equal or older server data means there is nothing to fetch: with server 5 and local 5
        // only a trace is logged, while local 3 leads to a request carrying dataVersion "3".
        if (localVersion >= serverVersion) {
            PayLogUtil.payLogDevTrace("o_pay_db_update_extend_data_search", "serverDBVersion $serverVersion localDBVersion $localVersion")
            return
        }

        val request = ExtendDataSearchRequestType()
        request.dataVersion = localVersion.toString()
        // ExtendDataType 2, PayType 4, bankId 8
        request.dataType = listOf("2","4","8")
        val payRequst = PayRequest.Builder()
            .setBodyData(request)
            .serviceCode("extendDataSearch")
            .responseClass(ExtendDataSearchResponseType::class.java)
            .build()
        PayNetworkClient.sendRequest(payRequst,object : PayHttpCallback<ExtendDataSearchResponseType> {
            override fun onSucceed(response: ExtendDataSearchResponseType?) {
                // With a callback, the data is converted and handed over without checking the head
                // code; a response whose datas is not an ArrayList is converted from null.
                if (callback != null) {
                    val incrementDataList =
                        IncrementDataUtil.getAllTextsFromHTTPServer(response?.datas as? ArrayList<DataInformation>)
                    callback.callback(incrementDataList)
                } else {
                    // Without a callback, only a head code of 100000 lets the data reach
                    // PaymentDBUtil, which receives it together with serverVersion.
                    if (response?.head?.code != 100000) return
                    PaymentDBUtil.updateExtendDataForHTTP(response.datas as? ArrayList<DataInformation>, serverVersion)
                }
            }
            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                // Failures give the callback null; when there is no callback they are ignored.
                callback?.callback(null)
            }
        }, null)
    }

    fun saveCardRequest(saveModel: SaveNewCardViewModel?, mainThreadCallBack: PayHttpCallback<CTPSaveUsedCardResponse>?) {
        // A null model returns without ever calling mainThreadCallBack.
        if (saveModel == null) return
        val dataModel = CTPSaveUsedCardRequest()
        // Null pay token, card id and router fields are sent as empty strings.
        dataModel.payToken = saveModel.payToken ?:""
        dataModel.cardInfoId = saveModel.cardInfoID ?:""
        dataModel.routerInfo = RouterInfo().apply {
            this.paymentWayToken = saveModel.paymentWayToken ?:""
            this.routerWayId = saveModel.routerWayId ?:""
        }

        val payRequest = PayRequest.Builder()
            .setBodyData(dataModel)
            .serviceCode("saveUsedCard")
            .responseClass(CTPSaveUsedCardResponse::class.java)
            .build()
        payRequest.needPayLoading(false)
        PayNetworkClient.sendRequest(payRequest, mainThreadCallBack)
    }
}
