/*
 * Starts a CRN instance ahead of time for a pay link and reports its instance id through an
 * IPayCallback. It also schedules a one-time predownload of the packages listed in the remote pay
 * config. The preload path races a bundle-loaded listener against a delayed timeout runnable, and
 * a shared AtomicBoolean lets only the first of them unregister the listener and call back. Any
 * other outcome calls back with an empty string, so a non-null block is answered on every path.
 * Those outcomes are: switch off, unusable activity, empty link, or a failed start.
 */
package ctrip.android.pay.common.util

import android.app.Activity
import android.text.TextUtils

import com.alibaba.fastjson.JSONObject

import ctrip.android.basebusiness.activity.ActivityIdentifyInterface
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.utils.PayMobileConfig
import ctrip.android.pay.foundation.util.JSONs
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pkg.PackageManager
import ctrip.android.reactnative.CRNURL
import ctrip.android.reactnative.preloadv2.CRNInstanceManagerV2
import ctrip.android.reactnative.preloadv2.PreloadOperation
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import java.util.concurrent.atomic.AtomicBoolean

class CRNPreloadHelp {

    companion object{

        fun createPreloadInstance(payLink: String?,activity: Activity?, block: IPayCallback?) {
            if (PayMobileConfig.preLoadSwitch == false) {
                block?.onCallback("")
                return
            }
            // The activity must implement ActivityIdentifyInterface and the link must be
            // non-empty. Otherwise no preload is attempted and the callback gets an empty id.
            if (activity != null && activity is ActivityIdentifyInterface && !TextUtils.isEmpty(payLink)) {
                PayLogUtil.payLogDevTrace("o_pay_crn_preload_start", payLink)
                val startTime = System.currentTimeMillis()
                var instanceId = ""
                try {
                    // A null id from the manager is mapped to an empty string, so it is handled
                    // like a failure.
                    instanceId = CRNInstanceManagerV2.getInstance()
                        .runCRNApplication(activity, CRNURL(payLink), JSONObject()) ?: ""
                } catch (e: Exception) {
                    // The exception is only logged. instanceId stays empty, so the branch below
                    // reports failure and calls back with an empty id.
                    PayLogUtil.logDevTrace("o_pay_crn_preload_error", hashMapOf("desc" to "CRN预加载错误", "extend" to e.message))

                }
                if(instanceId.isNotEmpty()){
                    // 超时与加载完成两条路径只允许回调一次
                    val isTimeOut = AtomicBoolean(false)
                    val callBackRunner = Runnable {
                        // Whichever path flips the flag first wins, and the later one finds it
                        // true and does nothing. On timeout the instance id is still returned,
                        // even though its business bundle was not reported loaded.
                        if(isTimeOut.compareAndSet(false, true)){
                            CRNInstanceManagerV2.getInstance()
                                .unregistCRNPreloadOptCallback(instanceId)
                            block?.onCallback(instanceId)
                            PayLogUtil.logDevTrace("o_pay_crn_preload_end", hashMapOf("desc" to "CRN预加载超时"))
                        }
                    }
                    // Only the LoadBusinessBundleOperation event counts as completion. Other
                    // preload operations reported for this instance are ignored.
                    CRNInstanceManagerV2.getInstance().registCRNPreloadOptCallback(instanceId
                    ) { preloadEntity, operation ->
                        if (operation === PreloadOperation.LoadBusinessBundleOperation &&
                            isTimeOut.compareAndSet(false, true)) {
                            // Removing the pending timeout stops it from running after success.
                            // The flag alone would also make it a no-op.
                            ThreadUtils.removeCallback(callBackRunner)
                            CRNInstanceManagerV2.getInstance()
                                .unregistCRNPreloadOptCallback(instanceId)
                            val costTime = System.currentTimeMillis() - startTime
                            PayLogUtil.logDevTrace("o_pay_crn_preload_success",hashMapOf("desc" to "CRN预加载成功", "cost" to costTime,"extend" to instanceId))
                            block?.onCallback(instanceId)

                        }
                    }
                    // The timeout is posted after the listener is registered, with its delay taken
                    // from PayMobileConfig.preLoadTimeout.
                    ThreadUtils.postDelayed(callBackRunner, PayMobileConfig.preLoadTimeout)
                } else {
                    PayLogUtil.logDevTrace("o_pay_crn_preload_end", hashMapOf("desc" to "CRN预加载失败"))
                    block?.onCallback("")
                }
            } else {
                block?.onCallback("")
            }
        }


        /**
         * Set right after the config request is issued, so later calls return at once. It stays
         * set even if parsing the config fails.
         */
        private var isDownloadInit = false
        fun preDownloadPackage() {
            if(isDownloadInit) return

            // The config arrives in a callback. Parsing is wrapped in runCatching, so any
            // exception there just skips the predownload.
            PayMobileConfig.getPayMobileConfig { jsonObject ->
                val config = runCatching{
                  PayLogUtil.payLogDevTrace("o_pay_parse_payConfig",jsonObject?.toString())
                    val isOpenPreDownloadAndroid = jsonObject?.optBoolean("isOpenPreDownloadAndroid") ?: false
                   // 20*1000L is 20000 ms, used when jsonObject is null.
                   val delayDownloadTime =jsonObject?.optLong("delay_download_time") ?:  20*1000L
                   val productNames = jsonObject?.optString("productName")
                    // productName holds a JSON array string of product names. An empty string or a
                    // null parse result gives an empty list.
                    val productNameList = if(!TextUtils.isEmpty(productNames)){
                        JSONs.parseArray(productNames, String::class.java) ?: listOf()
                    }else{
                        listOf()
                    }
                    LogUtil.d("preDownloadPackage",jsonObject?.toString())
                    Triple(isOpenPreDownloadAndroid,productNameList ,delayDownloadTime)
                }
                if(config.isSuccess) {
                    val (isPreDownloadOn,preDownloadProducts,delayMillis) = config.getOrThrow()
                    PayLogUtil.logDevTrace("o_pay_native_crn_info", hashMapOf("desc" to "预下载配置信息","extend" to config.getOrThrow().toString()))
                    // Predownload runs only when the switch is on and at least one product is
                    // listed. Each product is then predownloaded in list order once delayMillis
                    // has passed.
                    if(isPreDownloadOn && !preDownloadProducts.isNullOrEmpty()) {
                        ThreadUtils.postDelayed({
                        preDownloadProducts.forEach {
                            LogUtil.d("preDownloadPackage",it)
                            PayLogUtil.logDevTrace("o_pay_native_crn_info", hashMapOf("desc" to "开始预下载","extend" to it))
                                PackageManager.preDownloadPackageForProduct(it)
                            }
                        },delayMillis)
                    }
                }

            }
            isDownloadInit = true
        }
    }

}
