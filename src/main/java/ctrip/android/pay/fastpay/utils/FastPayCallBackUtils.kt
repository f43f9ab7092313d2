/*
 * Builds the JSON result string handed to PayStep.handleResult for each way a post-pay flow can
 * end: success, submitted success, error, network error, cancel, and switching to regular payment.
 * Each method first finishes the activity and returns when payStep is null. Otherwise it picks one
 * of two paths. When payStep.iPayCallback is set, the JSON comes from a PayResultModel's
 * getJsonObject with a fixed code (0, -1, -2, -3 or -4). When it is null, a flat JSONObject with
 * operatecode and resultcode is assembled by hand. handleResult is called from a finally block, so
 * it still runs after a JSONException. updateQuitSceneValue turns a thirdAutState into the extra
 * scene argument that the success and cancel paths pass to getJsonObject.
 */
package ctrip.android.pay.fastpay.utils

import android.app.Activity

import ctrip.android.pay.business.initpay.PayResultModel
import ctrip.android.pay.fastpay.sdk.PayStep
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state of its own; every method reads only its arguments and writes into payStep and, on
 * the error paths, the given PayResultModel.
 */
object FastPayCallBackUtils {

    /**
     * 拼装后付返回给外部业务的成功CallBack
     */
    fun makeSuccessCallBack(context: Activity?, payStep: PayStep?, cacheBean: FastPayCacheBean?) {
        // A null payStep ends the call here: the activity, if any, is finished and handleResult is
        // never reached.
        payStep ?: run {
            context?.finish()
            return
        }
        val returnJson = JSONObject()
        var jsonStr: String? = null
        try {
            // With a callback object present, the result is the cached PayResultModel serialised
            // with code 0; the hand-built JSON below is used only when iPayCallback is null.
            if (payStep.iPayCallback != null) {
                val payResultModel = cacheBean?.payResultModel
                // If cacheBean or its payResultModel is null, the safe-call chain yields null, and
                // toString on null gives the text "null", which is what handleResult then
                // receives. A missing thirdAutState counts as 0, giving scene value 0.
                jsonStr = payResultModel?.getJsonObject(0, updateQuitSceneValue(cacheBean?.thirdAutState
                            ?: 0, true)).toString()
            } else {
                // Keys are put even when cacheBean is null; JSONObject.put with a null value
                // removes the mapping, so absent data simply leaves those keys out.
                returnJson.put("operatecode", payStep.operateCode)
                returnJson.put("payType", cacheBean?.useEType)
                returnJson.put("busType", cacheBean?.busType)
                returnJson.put("authNo", cacheBean?.orderSubmitPaymentModel?.authNo)
                val selectedPayDic = ((cacheBean?.selectedPayInfo?.selectPayType ?: 0) and 2) == 2
                // 计算所选支付方式的值，结果未写入返回数据
                if (selectedPayDic && cacheBean?.selectedPayInfo?.selectedCard?.cardType == 2) {
                    cacheBean?.selectedPayInfo?.selectPayType?.let { it and 1 or 4 }
                } else {
                    cacheBean?.selectedPayInfo?.selectPayType
                }
                returnJson.put("resultcode", 0)
                // Status 0 is set only on this hand-built path; the callback path leaves
                // payStep.status unchanged.
                payStep.status = 0

                cacheBean?.let {
                    // A fastPayResult of 13 adds intime "2"; any other value leaves the key out.
                    if (it.fastPayResult == 13) {
                        returnJson.put("intime", "2")
                    }
                    if (cacheBean.orderSubmitPaymentModel != null) {
                        returnJson.put("billNo", cacheBean.orderSubmitPaymentModel.billNO)
                        returnJson.put("isNotNeedDelivery", cacheBean.orderSubmitPaymentModel.isNotNeedDelivery)
                        if (cacheBean.orderSubmitPaymentModel.orderInfoModel != null) {
                            returnJson.put("orderid", cacheBean.orderSubmitPaymentModel.orderInfoModel.payOrderCommModel?.orderId)
                        }
                        // True when walletData exists and either isSelectedWallet or
                        // isOnlySelectWallet is set; false whenever walletData is null.
                        val isSelectedOrOnlySelectWallet = ((cacheBean.walletData != null && cacheBean.walletData.isSelectedWallet) || (cacheBean.walletData != null && cacheBean.walletData.isOnlySelectWallet))
                        returnJson.put("isUseTravelMoney", isSelectedOrOnlySelectWallet)
                    }
                }
                jsonStr = returnJson.toString()
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
            // Fallback payload so that handleResult still receives a JSON object after a put
            // fails; other exception types are not caught and propagate once the finally block has
            // run.
            jsonStr = "{\"errormessage\": \"JSONException\"}"
        } finally {
            // Reached on every path with a non-null payStep, including after a JSONException.
            payStep.handleResult(jsonStr)
        }
    }


    /**
     * 拼装后付已提交时返回给外部业务的成功CallBack
     */
    fun makeSuccessSubmittedCallBack(context: Activity?, payStep: PayStep?, payResultModel: PayResultModel?, thirdAutState: Int) {
        payStep ?: run {
            context?.finish()
            return
        }
        val returnJson = JSONObject()
        var jsonStr: String? = null
        try {
            if (payStep.iPayCallback != null) {
                // Unlike makeSuccessCallBack, the scene value comes from the thirdAutState
                // argument rather than from a cache bean.
                jsonStr = payResultModel?.getJsonObject(0, updateQuitSceneValue(thirdAutState, true)).toString()
            } else {
                // The callback-less submitted result carries only operatecode and resultcode 0.
                returnJson.put("operatecode", payStep.operateCode)
                returnJson.put("resultcode", 0)
                payStep.status = 0
                jsonStr = returnJson.toString()
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
            jsonStr = "{\"errormessage\": \"JSONException\"}"
        } finally {
            payStep.handleResult(jsonStr)
        }
    }


    /**
     * 拼装后付返回给外部业务的错误CallBack
     */
    fun makeErrorCallBack(context: Activity?, payStep: PayStep?, errorInfo: String?, errorCode: Int = 0, payResultModel: PayResultModel?) {
        payStep ?: run {
            context?.finish()
            return
        }
        val returnJson = JSONObject()
        var jsonStr: String? = null
        try {
            if (payStep.iPayCallback != null) {
                // The code and message are written into the caller's PayResultModel before it is
                // serialised with code -1, so the model keeps them afterwards.
                payResultModel?.errorCode = errorCode
                payResultModel?.errorMessage = errorInfo
                jsonStr = payResultModel?.getJsonObject(-1).toString()
            } else {
                returnJson.put("operatecode", payStep.operateCode)
                payStep.status = 1
                returnJson.put("errormessage", errorInfo)
                returnJson.put("errorCode", errorCode)
                // Resultcode 1 pairs with status 1 here; the success paths use 0 and cancel uses
                // 2.
                returnJson.put("resultcode", 1)
                jsonStr = returnJson.toString()
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
            jsonStr = "{\"errormessage\": \"JSONException\"}"
        } finally {
            payStep.handleResult(jsonStr)
        }
    }

    /**
     * 拼装后付返回给外部业务的网络错误CallBack
     */
    fun makeNetErrorCallBack(context: Activity?, payStep: PayStep?, errorInfo: String?, errorCode: Int = 0, payResultModel: PayResultModel?) {
        payStep ?: run {
            context?.finish()
            return
        }
        var jsonStr: String? = null
        try {
            // Only the callback path builds JSON, with code -2. Without iPayCallback, jsonStr
            // stays null and handleResult receives null; payStep.status is not touched in this
            // method.
            if (payStep.iPayCallback != null) {
                payResultModel?.errorCode = errorCode
                payResultModel?.errorMessage = errorInfo
                jsonStr = payResultModel?.getJsonObject(-2).toString()
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
            jsonStr = "{\"errormessage\": \"JSONException\"}"
        } finally {
            payStep.handleResult(jsonStr)
        }
    }


    /**
     * 拼装后付返回给外部业务的取消CallBack
     */
    fun makeCancelCallBack(context: Activity?, payStep: PayStep?, cacheBean: FastPayCacheBean?) {
        payStep ?: run {
            context?.finish()
            return
        }

        val returnJson = JSONObject()
        var jsonStr: String? = null
        try {
            // Status 2 is set before the branch, so it holds on both paths.
            payStep.status = 2
            if (payStep.iPayCallback != null) {
                val payResultModel = cacheBean?.payResultModel
                // Uses code -3, and successFlag is false, so a thirdAutState with bit 0x8 set
                // yields scene 2 here instead of 3.
                jsonStr = payResultModel?.getJsonObject(-3, updateQuitSceneValue(cacheBean?.thirdAutState
                            ?: 0, false)).toString()
            } else {
                returnJson.put("operatecode", payStep.operateCode)
                returnJson.put("resultcode", 2)
                returnJson.put("authNo", cacheBean?.orderSubmitPaymentModel?.authNo)
                returnJson.put("billNo", cacheBean?.orderSubmitPaymentModel?.billNO)
                returnJson.put("isNotNeedDelivery", cacheBean?.orderSubmitPaymentModel?.isNotNeedDelivery)
                // Each step of the nested chain may be null through the safe calls, and a null put
                // drops that key.
                returnJson.put("orderid", cacheBean?.orderSubmitPaymentModel?.orderInfoModel?.payOrderCommModel?.orderId)
                val isSelectedOrOnlySelectWallet = ((cacheBean?.walletData != null && cacheBean.walletData.isSelectedWallet) || (cacheBean?.walletData != null && cacheBean.walletData.isOnlySelectWallet))
                returnJson.put("isUseTravelMoney", isSelectedOrOnlySelectWallet)
                jsonStr = returnJson.toString()
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        } finally {
            payStep.handleResult(jsonStr)
        }
    }

    /**
     * 跳转常规支付方式下的CallBack
     */
    fun jumpToRegularyPayCallBack(context: Activity?, payStep: PayStep?, cacheBean: FastPayCacheBean?) {
        payStep ?: run {
            context?.finish()
            return
        }
        var jsonStr: String? = null
        try {
            // Status 3 is set before the branch. Only the callback path builds JSON, with code -4
            // and no scene argument; otherwise handleResult receives null.
            payStep.status = 3
            if (payStep.iPayCallback != null) {
                val payResultModel = cacheBean?.payResultModel
                jsonStr = payResultModel?.getJsonObject(-4).toString()
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        } finally {
            payStep.handleResult(jsonStr)
        }
    }

    /**
     * 根据三方授权状态计算退出场景值
     */
    private fun updateQuitSceneValue(thirdAutState: Int, successFlag: Boolean): Int {
        // Checks run in order, so bit 0x8 wins over the exact-1 test. For example, 9 (binary 1001)
        // gives 3 with successFlag true and 2 with false. Exactly 1 gives 1, and anything else,
        // such as 2 or 4, falls through to 0.
        if (thirdAutState == 0) {
            return 0
        } else if ((thirdAutState and 0x8) == 8) {
            return if (successFlag) 3 else 2
        } else if (thirdAutState == 1) {
            return 1
        }

        return 0
    }
}
