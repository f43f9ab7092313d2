/*
 * Answers the pay module's bus calls: creating the bundle registers the pay CRN plugins, and
 * doDataJob turns a payCommon/ bizName into a new helper instance, a side effect such as
 * registering the wallet bind-card event or preloading an SDK, or a plain value. Dispatch runs
 * down an if/else chain of exact name matches and then two prefix matches, so the order of the
 * chain decides which branch wins. Arguments come positionally through the vararg params, and each
 * branch casts them itself. Names that match nothing, and branches that only do work, end with
 * null.
 */
package ctrip.android.pay.common.bus

import android.app.Activity
import android.content.Context
import android.webkit.WebView

import ctrip.android.bus.BusObject
import ctrip.android.dynamic.manager.CTSDKLoadManager
import ctrip.android.finance.plugin.CustomCameraCRNPlugin
import ctrip.android.finance.plugin.CustomCameraPluginV2
import ctrip.android.location.CTLocationUtil
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.common.cft.HKEApiWrapperV2
import ctrip.android.pay.common.cft.PayCftBusObject
import ctrip.android.pay.common.hybird.H5PayPluginV2
import ctrip.android.pay.view.hybrid.H5PaymentBusinessJob
import ctrip.android.pay.common.plugin.CRNBaseFragmentImpl
import ctrip.android.pay.common.plugin.CRNPayCookiePlugin
import ctrip.android.pay.common.plugin.CRNPayPlugin
import ctrip.android.pay.common.plugin.CRNPayUIPlugin
import ctrip.android.pay.paybase.utils.interfaces.IConversCrnExpandEventListener
import ctrip.android.pay.common.remote.PayHybirdViewInterfaceImpl
import ctrip.android.pay.common.remote.PayLottieProviderImpl
import ctrip.android.pay.common.remote.PayPasswordImpl
import ctrip.android.pay.common.remote.PayPermissionImpl
import ctrip.android.pay.common.remote.PaySelectCountryCodeImpl
import ctrip.android.pay.common.remote.PayShareImpl
import ctrip.android.pay.common.remote.PayWalletOrderDeductionEvent
import ctrip.android.pay.common.remote.PayStorageImpl
import ctrip.android.pay.common.remote.PayUriImpl
import ctrip.android.pay.common.remote.PayWXInfoImpl
import ctrip.android.pay.common.util.CRNPreloadHelp
import ctrip.android.pay.common.util.DelayCheckPageClose
import ctrip.android.pay.common.util.PayActivityLifecycleEvent
import ctrip.android.pay.common.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayFaceUtils
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.reactnative.manager.CRNPluginManager
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.LogUtil

class PayCommonBusObject(host: String) : BusObject(host) {

    /**
     * Registers the four pay-side CRN plugins with the shared CRNPluginManager, each in its own
     * single-item list, so CRN pages can reach them once this bundle is created.
     */
    override fun onBundleCreate() {
        CRNPluginManager.get().registFunctions(listOf(CRNPayPlugin()))
        CRNPluginManager.get().registFunctions(listOf(CRNPayUIPlugin()))
        CRNPluginManager.get().registFunctions(listOf(CustomCameraCRNPlugin()))
        CRNPluginManager.get().registFunctions(listOf(CRNPayCookiePlugin()))
    }

    override fun doDataJob(context: Context?, bizName: String?, vararg params: Any?): Any? {
        // Every call is traced with its bizName before dispatch, including names that no branch
        // below matches.
        PayLogUtil.payLogDevTrace("o_pay_payCommon_bus", "bizName:" + bizName)
        // 获取图片接口
        if ("payCommon/getImageLoaderImpl" == bizName) {
            // Logged under o_pay_deprecated_method and answered with null, as are H5PayPlugin and
            // CustomCameraPlugin further down, so callers of these names must handle a null
            // result.
            payFullLinkLog(
                "o_pay_deprecated_method",
                "payCommon/getImageLoaderImpl"
            )
            return null
        } else if ("payCommon/getIntentHandlerImpl" == bizName) {
            payFullLinkLog(
                "o_pay_deprecated_method",
                "payCommon/getIntentHandlerImpl"
            )
            return null
        } else if ("payCommon/registerWalletBindCardEvent" == bizName) {
            // The fast pay screen listens for the wallet's bind-card result while it is shown.
            PayWalletOrderDeductionEvent.register()
            return null
        } else if ("payCommon/unRegisterWalletBindCardEvent" == bizName) {
            PayWalletOrderDeductionEvent.unRegister()
            return null
        } else if ("payCommon/getPayShareImpl" == bizName) {
            // Getter branches like this one build a new instance on each call; nothing is cached
            // in this object.
            return PayShareImpl()
        } else if ("payCommon/getPermissionImpl" == bizName) {
            return PayPermissionImpl()
        } else if ("payCommon/getCachedCoordinate" == bizName) {
            // Null when no coordinate is cached; otherwise a map with latitude, longitude and the
            // coordinate type's enum name, or an empty string when the type is null.
            return CTLocationUtil.getCachedCoordinate()?.let {
                hashMapOf(
                    "latitude" to it.latitude,
                    "longitude" to it.longitude,
                    "coordinateType" to (it.coordinateType?.name ?: "")
                )
            }
        } else if ("payCommon/logException" == bizName) {
            // Reads two positional params, so callers must pass at least two; the as? casts turn a
            // param of the wrong type into null instead of throwing.
            val ex = params[0] as? Throwable
            val extension = params[1] as? MutableMap<String, Any>
            PayLogUtil.logException(ex, extension)
            // Returns Unit rather than null, so the caller gets a non-null result once the
            // exception has been handed to PayLogUtil.
            return Unit
        } else if ("payCommon/getUriConfig" == bizName) {
            val iPayUri = PayUriImpl()
            // The trace reports isEmpty:false in every case, because a fresh PayUriImpl has just
            // been built above.
            PayLogUtil.payLogDevTrace(
                "o_pay_payCommon_getUriConfig",
                "isEmpty:false"
            )
            return iPayUri
        } else if ("payCommon/getWxPayPoint" == bizName) {
            return PayWXInfoImpl()
        } else if ("payCommon/getPayPassword" == bizName) {
            return PayPasswordImpl()
        } else if ("payCommon/getLottieViewProviderImpl" == bizName) {
            return PayLottieProviderImpl()
        } else if ("payCommon/getStorageImpl" == bizName) {
            return PayStorageImpl()
        } else if ("payCommon/hybridBusinessJob" == bizName) {
            return H5PaymentBusinessJob()
        } else if ("payCommon/H5PayPlugin" == bizName) {
            payFullLinkLog("o_pay_deprecated_method", "payCommon/H5PayPlugin")
            return null
        } else if ("payCommon/H5PayPluginV2" == bizName) {
            // A missing or null first param skips plugin creation and the branch returns null.
            if (params.isNotEmpty() && params[0] != null) {
                try {
                    val payH5PluginV2: H5PayPluginV2 = H5PayPluginV2()
                    (params[0] as? WebView)?.let {
                        // Exposes the plugin to the page's JavaScript under its TAG; if params[0]
                        // is not a WebView the as? cast skips this step, but the plugin is still
                        // returned.
                        it.addJavascriptInterface(payH5PluginV2, payH5PluginV2.TAG)
                    }
                    return payH5PluginV2
                } catch (exception: Exception) {
                    LogUtil.e("Failed to init pay plugin." + exception.message)
                }
            }
            return null
        } else if ("payCommon/CustomCameraPlugin" == bizName) {
            payFullLinkLog("o_pay_deprecated_method", "payCommon/CustomCameraPlugin")
            return null
        } else if ("payCommon/CustomCameraPluginV2" == bizName) {
            if (params.isNotEmpty() && params[0] != null) {
                try {
                    // Unlike the H5 branch this is a hard cast: a non-WebView param throws
                    // ClassCastException, which the catch below logs before the branch returns
                    // null.
                    val webView = params[0] as WebView
                    val cameraPlugin: CustomCameraPluginV2 = CustomCameraPluginV2()
                    webView.addJavascriptInterface(
                        cameraPlugin,
                        cameraPlugin.PLUGIN_TAG
                    )
                    return cameraPlugin
                } catch (exception: Exception) {
                    LogUtil.e("Failed to init custom camera plugin." + exception.message)
                }
            }
            return null
        } else if ("payCommon/payHybirdViewInterface" == bizName) {
            return PayHybirdViewInterfaceImpl()
        } else if ("payCommon/getCrnBaseFragmentImpl" == bizName) {
            // The CRN page host for pay fragments; params[0] hears its load errors and display.
            return CRNBaseFragmentImpl(params.getOrNull(0) as? IConversCrnExpandEventListener)
        } else if ("payCommon/selectCountryCode" == bizName) {
            return PaySelectCountryCodeImpl()
        } else if ("payCommon/delayCheckCRNPageClose" == bizName) {
            runCatching {
                // Missing trailing params fall back by position, e.g. params ("H5", "order") call
                // invoke("H5", "order", 500L, "", ""). A param of the wrong type throws inside
                // runCatching and is traced and logged instead of propagating; the branch then
                // returns null.
                DelayCheckPageClose().invoke(
                    if (params.size > 0) params[0] as String else "CRN",
                    if (params.size > 1) params[1] as String else "",
                    if (params.size > 2) params[2] as Long else 500L,
                    if (params.size > 3) params[3] as String else "",
                    if (params.size > 4) params[4] as String else ""
                )
            }.onFailure {
                PayLogUtil.payLogDevTrace(
                    "o_pay_call_delayCheckCRNPageClose_error",
                    "调用delayCheckCRNPageClose方法异常"
                )
                PayLogUtil.logException(it, hashMapOf())
            }
        } else if ("payCommon/initPaymentStack" == bizName) {
            // Hooks activity lifecycle tracking into the application, initialises the HKE wrapper
            // and then starts the CRN package pre-download; nothing is returned, so the caller
            // receives null.
            val application = FoundationContextHolder.getApplication()
            PayActivityLifecycleEvent.init(application);
            HKEApiWrapperV2.initialize()
            CRNPreloadHelp.preDownloadPackage()
        } else if ("payCommon/dynamicPreLoad" == bizName) {
            // Needs a non-null context and a String first param; otherwise nothing is preloaded
            // and only the failure is traced.
            if (params.isNotEmpty() && params[0] != null && context != null && params[0] is String) {
                CTSDKLoadManager.preLoad(context, params[0] as String)
            } else {
                // The marker separates the two failure cases: 参数错误1 when no params were passed,
                // 参数错误2 when params exist but the first is null or not a String, or the context is
                // null.
                PayLogUtil.payLogDevTrace(
                    "o_pay_dynamicPreLoad_fail",
                    "${if (params.isNotEmpty()) "参数错误2" else "参数错误1"}"
                )
            }
        } else if ("payCommon/dynamicCheckSDKLoad" == bizName) {
            if (params.isNotEmpty() && params[0] != null && context != null && params[0] is String) {
                // Uses the same input check as dynamicPreLoad, but a bad call returns false, so
                // callers read it as an SDK that is not loaded.
                return CTSDKLoadManager.checkSDKLoad(context, params[0] as String)
            } else {
                PayLogUtil.payLogDevTrace(
                    "o_pay_dynamicCheckSDKLoad_fail",
                    "${if (params.isNotEmpty()) "参数错误2" else "参数错误1"}"
                )
                return false
            }
        } else if ("payCommon/getSdkSupportChannels" == bizName) {
            return PayFaceUtils.getSdkSupportChannels()
        } else if ("payCommon/getLoadSuccessSoPath" == bizName) {
            if (params.isNotEmpty() && params[0] != null && context != null && params[0] is String) {
                // Passes an empty string as the third argument; bad input returns an empty path
                // instead of null.
                return CTSDKLoadManager.getLoadSuccessSoPath(context, params[0] as String, "")
            } else {
                PayLogUtil.payLogDevTrace(
                    "o_pay_getLoadSuccessSoPath_fail",
                    "${if (params.isNotEmpty()) "参数错误2" else "参数错误1"}"
                )
                return ""
            }
        } else if (bizName?.startsWith("payCommon/cft") == true) {
            // Any bizName starting with payCommon/cft goes to a new PayCftBusObject, with the same
            // context and the params spread back into its vararg. The exact names above are tested
            // first, so these prefix branches cannot shadow them.
            return PayCftBusObject().doDataJob(context, bizName, *params)
        } else if (bizName?.startsWith("payCommon/CRNPreload") == true && params.size == 3) {
            // Runs only when exactly three params are given; any other count falls through to
            // null. The as? casts pass null for any param of the wrong type.
            CRNPreloadHelp.createPreloadInstance(
                params[0] as? String,
                params[1] as? Activity,
                params[2] as? IPayCallback
            )
        }
        // Reached by unmatched names and by branches that do work without returning a value, such
        // as delayCheckCRNPageClose, initPaymentStack, dynamicPreLoad and CRNPreload.
        return null
    }

    override fun doAsyncDataJob(
        context: Context?,
        bizName: String?,
        callBack: BusObject.AsyncCallResultListener?,
        vararg param: Any?
    ) {
    }

    override fun doAsyncURLJob(
        context: Context?,
        bizName: String?,
        callBack: BusObject.AsyncCallResultListener?
    ) {

    }

    override fun doURLJob(context: Context?, bizName: String?): Any? {
        return null
    }
}
