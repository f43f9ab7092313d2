/*
 * Outcome states passed to callBackToH5 and PayBusinessResultListener: success, failure, or an
 * unknown business code.
 */
package ctrip.android.pay.paybase.utils.uri

enum class PayBusinessResultCode {
    //交易成功状态
    BusinessResultCode_Sucess,
    //交易失败状态
    BusinessResultCode_Faild,
   //交易码不存在
    BusinessResultCode_BusinessCode_Not_Exist,
}
