/*
 * Wraps an HKEApiV2 instance that is built lazily from a SettingSource, and exposes session
 * creation, local certificate lookup, certificate update and download, message signing and log
 * retrieval. Each asynchronous call is started from ThreadUtils.runOnIOThread and enqueued with an
 * SDK Callback. createSession and downloadCertificate re-post their outcomes to the UI thread,
 * while signMessage calls its lambdas on the thread that delivers the callback. The companion's
 * initialize passes the foundation context to HKEApiV2 and does not depend on any wrapper
 * instance.
 */
package ctrip.android.pay.common.cft

import android.text.TextUtils
import cn.com.lorvatix.sdk.hke.Callback
import cn.com.lorvatix.sdk.hke.HKEApiV2
import cn.com.lorvatix.sdk.hke.HKEException
import cn.com.lorvatix.sdk.hke.data.CFCACertificate
import cn.com.lorvatix.sdk.hke.data.HKEApiConfiguration
import cn.com.lorvatix.sdk.hke.data.HKESignature
import cn.com.lorvatix.sdk.hke.params.HKECreateSessionParameters
import cn.com.lorvatix.sdk.hke.params.HKEDownloadCertParameters
import cn.com.lorvatix.sdk.hke.params.HKESignParameters
import cn.com.lorvatix.sdk.hke.params.HKEUpdateCertParameters
import cn.com.lorvatix.sdk.hke.result.HKEDownloadCertResult
import cn.com.lorvatix.sdk.hke.result.HKESession
import cn.com.lorvatix.sdk.hke.result.HKESignResult
import cn.com.lorvatix.sdk.hke.result.HKEToken
import cn.com.lorvatix.sdk.hke.result.HKEUpdateCertResult
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.threadUtils.ThreadUtils

class HKEApiWrapperV2(settingSource: SettingSource) {

    /**
     * Built on first use from getHKEApi or any call, so the three settings are read once and later
     * changes in the SettingSource are not seen.
     */
    private val hkeApi: HKEApiV2 by lazy {
        HKEApiV2.newInstance(HKEApiConfiguration.Builder().apply {
            setAppId(settingSource.getAppId())
            setOrgId(settingSource.getOrgId())
            setServiceType(settingSource.getServiceType())
        }.build())
    }

    fun getHKEApi(): HKEApiV2 {
        return hkeApi
    }


    companion object {

        @JvmStatic
        fun initialize() {
            HKEApiV2.initialize(FoundationContextHolder.context);
        }

    }

    fun getHKELog(token: HKEToken?): String {
        return hkeApi.getHKELog(token)
    }

    //建立后台会话
    fun createSession(
            parameters: HKECreateSessionParameters,
            block: ((HKESession?) -> Unit),
            onFail: ((code:Int?,hint:String?) -> Unit)
    ) {
        // Both outcomes reach the caller on the UI thread; when the exception is null, onFail gets
        // a null code and a null hint.
        ThreadUtils.runOnIOThread {
            hkeApi.createSession(parameters).enqueue(object : Callback<HKESession> {
               override fun onResult(result: HKESession?) {
                   ThreadUtils.runOnUiThread {
                       block.invoke(result)
                   }
               }
                override fun onError(p0: HKEException?) {
                    ThreadUtils.runOnUiThread {
                        onFail.invoke(p0?.errorCode,p0?.message)
                    }
                }
            })
        }
    }

    fun getLocalCertificates(parameters: HKECreateSessionParameters):List<CFCACertificate>{
        // A null or empty SDK result becomes a new empty ArrayList, so the caller never gets null.
        return hkeApi.getLocalCertificates(parameters)?.takeIf { it.isNotEmpty() }?:ArrayList()
    }

    //更新证书
    fun updateCertificate(
            parameters: HKEUpdateCertParameters
    ) {
        ThreadUtils.runOnIOThread {
            hkeApi.updateCertificate(parameters).enqueue(object :Callback<HKEUpdateCertResult>{
                override fun onError(p0: HKEException?) {
                }
                override fun onResult(p0: HKEUpdateCertResult?) {
                }
            })
        }
    }

    //下载证书
    fun downloadCertificate(parameters: HKEDownloadCertParameters,block: ((List<CFCACertificate>?,hint:String?) -> Unit))
    {
       ThreadUtils.runOnIOThread {
           hkeApi.downloadCertificate(parameters).enqueue(object :Callback<HKEDownloadCertResult>{
               override fun onResult(p0: HKEDownloadCertResult?) {
                   // On success the hint is an empty string, and the list is null if the result or
                   // its certificates are null.
                   ThreadUtils.runOnUiThread {
                       block.invoke(p0?.certificates,"")
                   }
               }
               override fun onError(p0: HKEException?) {
                  // Success and error share one lambda: on error the list is an empty ArrayList,
                  // not null, and the hint is the exception message.
                  ThreadUtils.runOnUiThread {
                      block.invoke(ArrayList(),p0?.message)
                  }
               }
           })
       }

    }

    fun signMessage(
        //签名参数
        parameters:HKESignParameters,
        //响应签名内容
        block:((HKESignature?)->Unit),
        //错误码与错误信息
        onFail: ((code:Int?,hint:String?) -> Unit)
    ) {
      ThreadUtils.runOnIOThread {
          hkeApi.signMessage(parameters).enqueue(object :Callback<HKESignResult> {
              // These callbacks are not re-posted with runOnUiThread, so block and onFail run on
              // the SDK's callback thread.
              override fun onResult(p0: HKESignResult?) {
                  // Success needs firstSignature to exist and hold a non-empty signature, since
                  // TextUtils.isEmpty counts null as empty; any other result goes to onFail with
                  // code -1 and a fixed failure hint.
                  if (p0?.firstSignature != null && !TextUtils.isEmpty(p0?.firstSignature?.signature)) {
                      block.invoke(p0?.firstSignature)
                  }else{
                      onFail.invoke(-1,"加签失败")
                  }
              }

              override fun onError(p0: HKEException?) {
                  onFail.invoke(p0?.errorCode,p0?.message)
              }
          })
      }
    }
}
