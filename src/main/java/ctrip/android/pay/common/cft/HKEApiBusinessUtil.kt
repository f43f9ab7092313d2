/*
 * Wraps HKEApiImpl calls for certificate lookup, certificate download and message signing, each on
 * a fresh HKEApiImpl instance, and forwards the JSONObject result to the caller's callback. Only
 * the download path touches the UI: it may show a loading dialog before the call and dismisses it
 * after the result is delivered.
 */
package ctrip.android.pay.common.cft

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.openapi.IPayCallbackV2
import ctrip.android.pay.foundation.R
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.threadUtils.ThreadUtils

import org.json.JSONObject

object HKEApiBusinessUtil {

    /**
     * 获取证书信息
     */
    fun getCertificatesInfo(callBack: IPayCallbackV2) {
        HKEApiImpl().getCertificatesInfo(object : IPayCallbackV2 {
            override fun onCallback(data: JSONObject?) {
                callBack.onCallback(data)
            }
        })
    }

    /**
     * 下载证书
     */
    fun downloadCertificate(jsonObject: JSONObject?, callBack: IPayCallbackV2?) {
        // optBoolean returns false for a missing key, and a null jsonObject also falls back to
        // false, so loading is shown unless the caller sets hideLoading to true.
        val isHideLoading = jsonObject?.optBoolean("hideLoading") ?: false // 调用方是否关闭loading
        val loadingProgressListener: LoadingProgressListener? = if (!isHideLoading){
            PayUiUtil.getCustomPayLoadingListener((FoundationContextHolder.getCurrentActivity() as? FragmentActivity)?.supportFragmentManager,
                PayResourcesUtil.getString(R.string.pay_loading_default_text))
        } else null
        loadingProgressListener?.showProgress()
        HKEApiImpl().downloadCertificate(jsonObject, object : IPayCallbackV2{
            override fun onCallback(jsonObject: JSONObject?) {
                callBack?.onCallback(jsonObject)
                // The caller's callback runs first, and the dialog is dismissed on a task posted
                // 300 ms later, so it stays up briefly while the caller handles the result.
                ThreadUtils.postDelayed({
                    loadingProgressListener?.dismissProgress()
                }, 300)
            }
        })
    }

    /**
     * 签名
     */
    fun signMessage(jsonObject: JSONObject?, callBack: IPayCallbackV2?) {
        HKEApiImpl().signMessage(jsonObject, object : IPayCallbackV2{
            override fun onCallback(jsonObject: JSONObject?) {
                callBack?.onCallback(jsonObject)
            }
        })
    }
}
