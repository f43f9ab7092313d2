/*
 * Adapts the pay module's PayUriConfig to the host app: URI opening goes through CTRouter, the
 * wallet path comes from H5URL with a fixed module name, and no default URI interceptor is
 * supplied. Results handed to callBackToH5 are first logged as dev traces and then sent to
 * whichever listener type the caller passed. A null result code is treated as success, and it is
 * converted to H5BusinessJob's enum when that listener type is used. The class keeps no state, so
 * its methods may be called in any order.
 */
package ctrip.common

import android.content.Context
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultCode
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener
import ctrip.android.pay.paybase.utils.uri.PayUriConfig
import ctrip.android.pay.paybase.utils.uri.PayUriInterceptor
import ctrip.common.hybrid.pluginv2.H5BusinessJob
import ctrip.common.hybrid.pluginv2.H5BusinessJob.eBusinessResultCode
import ctrip.android.view.h5.url.H5URL
import ctrip.foundation.crouter.CTRouter
import ctrip.foundation.util.UBTLogUtil
import org.json.JSONObject

class PayUriImpl : PayUriConfig {
    override fun initDefaultUriInterceptor(): PayUriInterceptor? {
        return  null
    }

    override fun openUri(context: Context?, uri: String?): Boolean? {
        return CTRouter.openUri(context, uri)
    }

    override fun openUri(
        activity: Context?,
        url: String?,
        title: String?,
        pageName: String?,
        isHideNavBar: Boolean?,
        isShowLoading: Boolean?,
        loadingTips: String?
    ): Boolean? {
        // A null isHideNavBar falls back to false and a null isShowLoading falls back to true;
        // empty strings fill the pageName and loadingTips slots of the router call.
        return CTRouter.openUri(
            activity, url, title, "", isHideNavBar?:false, isShowLoading?:true, ""
        )
    }

    override fun <T> callBackToH5(
        businessResultCode: PayBusinessResultCode?,
        outObj: JSONObject?,
        listener: T?
    ) {
        if (listener == null){
            UBTLogUtil.logDevTrace("o_pay_callback_to_h5", mutableMapOf("result" to "listener is null"))
            return
        }

        // An empty JSON object counts as no result, so an outObj of {} is logged with hasResult
        // false.
        val hasResut = outObj?.toString() != "{}" && outObj != null
        // JSONObject.getString throws when the resultCode key is missing, so in that case the
        // trace records null instead of failing the callback.
        val result = try {
           if (outObj == null) null else outObj.getString("resultCode")
        }catch (e:Exception){
            null
        }
        val type = listener is PayBusinessResultListener
        UBTLogUtil.logDevTrace("o_pay_callback_to_h5_result", mutableMapOf("hasResult" to hasResut, "resultCode" to result , "type" to type))

        var resultCode = businessResultCode
        if (resultCode == null) {
            resultCode = PayBusinessResultCode.BusinessResultCode_Sucess
        }
        // The H5 listener type is checked first, so a listener that implements both interfaces
        // only receives the converted code, and a listener that implements neither receives no
        // callback at all.
        if (listener is H5BusinessJob.BusinessResultListener) {
            listener.businessResult(convertResult(resultCode), outObj, "")
        } else if (type) {
            (listener as PayBusinessResultListener).businessResult(resultCode, outObj, "")
        }
    }

    override fun walletHybirdPath(): String? {
        return H5URL.getHybridModuleURL(WALLET_MOUDLE)
    }

    override fun walletMoudleName(): String {
        return WALLET_MOUDLE
    }

    /**
     * Success, failed and not-exist are mapped to the enum value of the same name, and any other
     * code, or null, yields null.
     */
    private fun convertResult(businessResultCode: PayBusinessResultCode?): eBusinessResultCode? {
        var result: eBusinessResultCode? = null
        if (businessResultCode == PayBusinessResultCode.BusinessResultCode_Sucess) {
            result = eBusinessResultCode.BusinessResultCode_Sucess
        } else if (businessResultCode == PayBusinessResultCode.BusinessResultCode_Faild) {
            result = eBusinessResultCode.BusinessResultCode_Faild
        } else if (businessResultCode == PayBusinessResultCode.BusinessResultCode_BusinessCode_Not_Exist) {
            result = eBusinessResultCode.BusinessResultCode_BusinessCode_Not_Exist
        }
        return result
    }


    companion object {
        private const val WALLET_MOUDLE = "wallet"
    }
}
