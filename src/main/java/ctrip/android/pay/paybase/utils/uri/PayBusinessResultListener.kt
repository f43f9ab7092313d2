package ctrip.android.pay.paybase.utils.uri

import org.json.JSONObject

/**
 * Given to PayUriInterceptor.proccessCallback so a transaction result can be reported back to H5;
 * customErrorCode travels beside the JSON, and any argument may be null.
 */
interface PayBusinessResultListener {

    /**
     * 交易完成以后回调给H5的接口
     *
     * @param businessResultCode 交易结果状态码，1： 有异常时候 2：，outJsonObj 里面带有errcode ；errmsg ；结构{"errcode":123, "errmsg": "valdata wrong"}
     * @param outJsonObj         {"feecurrency":"CNY", "failurl":"http://www.baidu.com", "feecurrencysymbol":"￥", "totalfee":"999", "ordertitle":"机票预定", "orderid":"136642641", "isfreepay":"true", "status":"0", "returl":"http://www.baidu.com", "businesstype":"2", "successurl":"http://www.baidu.com", "CanThirdPay":"false", "CanICBCBTPay":"false", "CanCorpPay":"false", "CanOnlyPayDirect":"false", "CanDiscountByCash":"false", "CanIOUBonusPay":"false", "CanNotUseWalletPayReason":"此类订单暂不支持钱包支付，请使用其他方式", "ordertype":"70"}
     */
    fun businessResult(businessResultCode: PayBusinessResultCode?, outJsonObj: JSONObject?, customErrorCode: String?)

}
