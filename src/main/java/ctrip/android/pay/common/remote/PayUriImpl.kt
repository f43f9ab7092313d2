/*
 * Implements PayUriConfig with CTRouter for opening pages and the hybrid package helpers for
 * wallet paths. callBackToH5 sends pay results back to one of two listener types: it first traces
 * what it received, then treats a missing code as success, and converts the code to
 * H5BusinessJob's enum when the listener is an H5 job listener.
 */
package ctrip.android.pay.common.remote

import android.content.Context
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultCode
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener
import ctrip.android.pay.paybase.utils.uri.PayUriConfig
import ctrip.android.pay.paybase.utils.uri.PayUriInterceptor
import ctrip.android.pkg.util.PackageUtil
import ctrip.common.hybrid.pluginv2.H5BusinessJob
import ctrip.foundation.crouter.CTRouter
import ctrip.foundation.util.UBTLogUtil
import org.json.JSONObject

class PayUriImpl: PayUriConfig {
    override fun openUri(activity: Context?, url: String?, title: String?, pageName: String?, isHideNavBar: Boolean?, isShowLoading: Boolean?, loadingTips: String?):Boolean?{
        // pageName and loadingTips are not passed on; empty strings go in their place. The nav bar
        // shows unless asked otherwise, and loading shows by default.
        return CTRouter.openUri(activity, url, title, "", isHideNavBar ?: false,
                isShowLoading ?: true, "")
    }

    override fun openUri(context: Context?, uri: String?): Boolean? {
        return CTRouter.openUri(context, uri)
    }

    override fun <T> callBackToH5(businessResultCode: PayBusinessResultCode?, outObj: JSONObject?, listener: T?) {
        if (listener == null){
            UBTLogUtil.logDevTrace("o_pay_callback_to_h5", mutableMapOf<String, Any>("result" to "listener is null"))
            return;
        }
        // An empty JSON object counts as no result, but this only affects the trace.
        val isOutObjValid: Boolean = outObj != null && outObj.toString() != "{}"
        var resultCode: String? = null
        if (outObj != null){
            try{
                // A missing resultCode key throws; the exception is swallowed and the trace
                // records null.
                resultCode = outObj.getString("resultCode")
            }catch (e:Exception){

            }
        }
        // The "type" field is true only for PayBusinessResultListener, so an H5 listener is logged
        // as false.
        val isTypeValid: Boolean = listener is PayBusinessResultListener
        UBTLogUtil.logDevTrace("o_pay_callback_to_h5_result", mutableMapOf<String, Any?>("hasResult" to isOutObjValid, "resultCode" to resultCode, "type" to isTypeValid))
        val code: PayBusinessResultCode = businessResultCode ?: PayBusinessResultCode.BusinessResultCode_Sucess
        // A listener of neither type gets nothing after the trace; an H5 listener can receive a
        // null code from convertResult.
        if (listener is H5BusinessJob.BusinessResultListener){
            listener?.businessResult(convertResult(code), outObj, "")
        }else if (listener is PayBusinessResultListener){
            listener?.businessResult(code, outObj, "")
        }
    }

    override fun walletHybirdPath(): String {
        return PackageUtil.getHybridModuleURL("wallet")
    }

    /**
     * Only the three shared codes have H5 counterparts; any other code maps to null.
     */
    private fun convertResult(code: PayBusinessResultCode): H5BusinessJob.eBusinessResultCode?{
        return when(code){
            PayBusinessResultCode.BusinessResultCode_Sucess -> H5BusinessJob.eBusinessResultCode.BusinessResultCode_Sucess
            PayBusinessResultCode.BusinessResultCode_Faild -> H5BusinessJob.eBusinessResultCode.BusinessResultCode_Faild
            PayBusinessResultCode.BusinessResultCode_BusinessCode_Not_Exist -> H5BusinessJob.eBusinessResultCode.BusinessResultCode_BusinessCode_Not_Exist
            else -> null
        }
    }

    override fun initDefaultUriInterceptor(): PayUriInterceptor? {
        return null
    }

    override fun walletMoudleName(): String {
        return "wallet"
    }
}
