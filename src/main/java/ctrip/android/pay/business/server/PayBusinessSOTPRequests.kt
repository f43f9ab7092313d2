package ctrip.android.pay.business.server

import ctrip.android.pay.foundation.server.model.DataInformationModel
import ctrip.android.pay.foundation.server.model.MyAccountInformationModel
import ctrip.business.CtripBusinessBean
import ctrip.business.handle.PriceType

/*
 * The SOTP request beans PayBusinessSOTPClient sends (and the extend-data answer it reads), with
 * the fields its callers hand over. Public fields, as the SOTP serializer reads them.
 */

/** Saves the real-name (or Alipay) user info the auth dialog confirmed. */
class SaveUserInfoServiceRequest : CtripBusinessBean() {
    @JvmField var requestID = ""
    @JvmField var orderID = 0L
    @JvmField var payToken = ""
    @JvmField var category = 0
    @JvmField var cardInfoID = ""
    @JvmField var aliPayUID = ""
    @JvmField var authCode = ""
    @JvmField var userName = ""
    @JvmField var idType = ""
    @JvmField var idNumber = ""
    @JvmField var last4Num = ""
    @JvmField var optType = 0
    @JvmField var guardianToken = ""
}

/** Asks for the Alipay authorization string of the order. */
class GetAliInfoStrServiceRequest : CtripBusinessBean() {
    @JvmField var requestID = ""
    @JvmField var orderID = 0L
    @JvmField var payToken = ""
}

/** Saves the card just paid with as a used card. */
class SaveUsedCardRequest : CtripBusinessBean() {
    @JvmField var requestID = ""
    @JvmField var orderID = 0L
    @JvmField var payToken = ""
    @JvmField var cardInfoID = ""
    @JvmField var paymentWayToken = ""
    @JvmField var routerWayId = ""
}

/** Asks for the bank's phone service the user is put through to. */
class CallBankPhoneRequest : CtripBusinessBean() {
    @JvmField var payToken = ""
    @JvmField var paymentWayToken = ""
    @JvmField var routerWayId = ""
    @JvmField var extend = ""
}

/** Checks the SMS code of a risk-control step. */
class CheckVerificationCodeRequest : CtripBusinessBean() {
    @JvmField var orderID = 0L
    @JvmField var requestID = ""
    @JvmField var payToken = ""
    @JvmField var businessEType = 0
    @JvmField var payType = 0
    @JvmField var amount = PriceType()
    @JvmField var phoneNum = ""
    @JvmField var verifyCode = ""
    @JvmField var riskCode = ""
    @JvmField var seniorType = 0
    @JvmField var exRateTransType = 0
    @JvmField var myAccoutInfoModel: MyAccountInformationModel? = null
    /** 1: the unified (V2) check that also answers the code's status. */
    @JvmField var verifyVersion = 0
}

/** Asks for the extend data (texts, pay types, bank ids) newer than the local version. */
class ExtendDataSearchRequest : CtripBusinessBean() {
    @JvmField var dataVersion = ""
    @JvmField var dataType = ArrayList<String>()
}

class ExtendDataSearchResponse : CtripBusinessBean() {
    @JvmField var result = 0
    @JvmField var datas = ArrayList<DataInformationModel>()
}

/** Asks for the agreement (rules) text of the pay type or brand. */
class QueryAgreementInfoRequest : CtripBusinessBean() {
    @JvmField var businessEType = 0
    @JvmField var orderID = 0L
    @JvmField var payType = 0
    @JvmField var payToken = ""
    @JvmField var brandID = ""
}

/** Asks for the installment stages of the order's pay amount (take-spend). */
class StageInfoQueryServiceRequest : CtripBusinessBean() {
    @JvmField var businessEType = 0
    @JvmField var requestID = ""
    @JvmField var orderID = 0L
    @JvmField var payToken = ""
    @JvmField var payType = 0
    @JvmField var payCurrency = ""
    @JvmField var payBalance = PriceType()
    @JvmField var stageCount = -1
    @JvmField var calType = ""
    @JvmField var changeTerm = ""
    @JvmField var qunarExtendInfo = ""
    @JvmField var couponInfoList: ArrayList<ctrip.android.pay.foundation.server.model.FncCouponInfoModel>? = null
    @JvmField var status = 0
}
