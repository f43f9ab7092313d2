/*
 * Detects which face-verification SDKs are on the classpath by reflection and reports the channel
 * names the payment flow may use. getSdkSupportChannels first asks the SDK's own helper class
 * through reflection. When that yields an empty list, it falls back to checking for marker
 * classes, preferring the V2 marker over V3, and then logs the result. preLoad and checkSDKLoad go
 * through Bus to another module, which preloads or verifies a dynamic library by name.
 */
package ctrip.android.pay.foundation.util

import android.content.Context
import ctrip.android.bus.Bus
import ctrip.foundation.util.LogUtil

object PayFaceUtils {

    const val PAY_FACE_SDK = "PayFaceSDK"

    @get:JvmName("oldSdkPresent")
    val isOldSdk: Boolean
        get() = try {
            // Class.forName throws when the class is absent, so the catch supplies false; when it
            // returns, the value is non-null and the comparison is true.
            Class.forName("com.lantalio.atom.meglive.facekit.activity.OldDetectActivityActivity") != null
        }catch (e: Throwable) {
            false
        }

    @JvmStatic
    fun isOldSdk(): Boolean = isOldSdk

    private val isV3Sdk: Boolean
        get() = try {
            Class.forName("com.lantalio.faceverify.ui.DetectActivity") != null
        }catch (e: Throwable) {
            false
        }

    private val isTencentFaceSDK: Boolean
        get() {
            var result = false
            // result becomes true only when forName returns without throwing; a missing class is
            // logged at debug level and gives false.
            try {
                Class.forName("com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk") != null
                result = true
            } catch (e: Throwable) {
                LogUtil.d("PayFaceUtils", "isTencentFaceSDK: $e")
                result = false
            }
            return result
        }

    fun getSdkSupportChannels(): List<String> {
        var realResult = innerGetSdkSupportChannels(false)

        // The reflective call returns an empty list on any failure, so an empty result means the
        // SDK helper was unavailable or reported nothing.
        if (realResult.isNullOrEmpty()) {
            val list = ArrayList<String>()
            if (isOldSdk) {
                list.add("FACEPLUS_ANDROID_V2")
            } else if (isV3Sdk) {
                list.add("FACEPLUS_ANDROID_V3")
            }
            realResult = list

            //兜底检查腾讯人脸SDK是否存在
            isTencentFaceSDK
        }
        // Logged with type 6 and the final list, whether it came from the helper or from the
        // fallback.
        payFullLinkLog("o_pay_getSdkSupportChannels", "获取人脸SDK支持渠道", hashMapOf("sdkSupportChannels" to realResult), 6)
        return realResult
    }
    private fun innerGetSdkSupportChannels(isDynamicLoadTencentSuccess: Boolean): MutableList<String>{
        return try {
            val clazz = Class.forName("com.lantalio.faceverify.utils.FaceUtils")
            // The method is looked up by name and a single primitive boolean parameter;
            // isAccessible lets a non-public declaration be called.
            val method = clazz.getDeclaredMethod("getSdkSupportChannels", Boolean::class.java)
            method.isAccessible = true
            // A null receiver only works for a static method; a missing method, a failed invoke or
            // a failed cast all land in the catch.
            method.invoke(null, isDynamicLoadTencentSuccess) as MutableList<String>
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_face_getSdkSupportChannels_invoke_error")
            ArrayList()
        }
    }

    /**
     * 预加载动态库
     */
    fun preLoad(context: Context?, sdkName: String) {
        // The reply of the Bus call is ignored.
        Bus.callData(context, "payCommon/dynamicPreLoad", sdkName)
    }

    /**
     * 检查动态库是否加载成功
     * @param context
     * @param sdkName 校验哪个动态库
     * @return true:加载成功，false：未加载成功或检查失败
     */
    fun checkSDKLoad(context: Context?, sdkName: String): Boolean {
        val result = Bus.callData(context, "payCommon/dynamicCheckSDKLoad", sdkName)
        // Any non-Boolean reply, including null from an unregistered handler, counts as not
        // loaded.
        val realResult = if (result is Boolean) result else false
        payFullLinkLog("o_pay_checkSDKLoad", "检查SDK加载结果", hashMapOf("sdkName" to sdkName, "extendKey" to realResult), 6)
        return realResult
    }
}
