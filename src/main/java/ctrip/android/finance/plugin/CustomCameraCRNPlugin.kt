/*
 * Exposes a React Native plugin with two entry points for capturing and uploading images.
 * startIDCardCamera reads the "camera" and "album" option maps into CameraModel and PickerModel,
 * disables whichever side fails to parse or validate, and passes both to FinanceImagePicker.
 * uploadImage checks its parameters, then on a background thread compresses the image to base64
 * and posts it with the request JSON through CTHTTPClient. Every callback invocation, success or
 * failure, goes through callBackWithResult, which converts the result JSON to a map and sends it
 * after a success map built from the function name.
 */
package ctrip.android.finance.plugin

import android.app.Activity
import android.text.TextUtils

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType

import ctrip.android.finance.camera.CameraModel
import ctrip.android.finance.camera.CustomCameraManager
import ctrip.android.finance.picker.FinanceImagePicker
import ctrip.android.finance.picker.PickerModel
import ctrip.android.finance.util.CameraImageUtil
import ctrip.android.httpv2.CTHTTPCallback
import ctrip.android.httpv2.CTHTTPClient
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.httpv2.CTHTTPResponse
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.reactnative.manager.CRNPluginManager
import ctrip.android.reactnative.plugins.CRNPlugin
import ctrip.android.reactnative.plugins.CRNPluginMethod
import ctrip.crn.utils.ReactNativeJson
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.UBTLogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import java.util.HashMap

import kotlin.math.max
import kotlin.math.min

import org.json.JSONException
import org.json.JSONObject

class CustomCameraCRNPlugin : CRNPlugin {
    override fun getPluginName(): String? {
        return "IDCardCamera"
    }

    @CRNPluginMethod("startIDCardCamera")
    fun startIDCardCamera(activity: Activity, function: String, param: ReadableMap, callback: Callback) {

        //处理相机参数
        val cameraModel = CameraModel()
        // Records whether the camera block threw, so that camera mode needs both a clean parse and
        // a passing verifyParams.
        var cameraParsed = true
        try {
            val cameraParams: ReadableMap? = param.getMap("camera")
            // Adding "" to a nullable string turns a missing value into the text "null", which
            // verifyParams then rejects.
            cameraModel.imageType = (cameraParams?.getString("imageType") + "")
            cameraModel.pageType = (cameraParams?.getString("pageType") + "")
            // A missing tipMsg becomes an empty string, which also fails verifyParams.
            cameraModel.tipMsg = (cameraParams?.getString("tipMsg") ?: "")
            cameraModel.resultType = (if (cameraParams?.hasKey("resultType") == true) cameraParams.getInt("resultType") else 0)

            //可能是字符串,也可能是浮点数
            val marginScaleString: String? = if (cameraParams?.hasKey("marginScale") == true
                    && cameraParams?.getType("marginScale") == ReadableType.Number) null else cameraParams?.getString("marginScale")
            // marginScaleString is null only when the value is numeric; text such as "0.2" is
            // parsed here, and non-numeric text throws NumberFormatException into the catch,
            // disabling the camera.
            var scale: Double? = if (marginScaleString != null) {
                marginScaleString.toDouble()
            } else {
                // Numeric path: an absent or JSON-null key leaves scale null, which is then
                // treated as 0.
                if (cameraParams?.hasKey("marginScale") == true && !cameraParams.isNull("marginScale")) cameraParams.getDouble("marginScale") else null
            }

            // Null and NaN become 0, then the value is clamped to [0, 1], so "1.5" gives 1.0 and
            // -0.2 gives 0.0.
            if (scale == null) {
                scale = 0.0
            }
            if (scale.isNaN()) {
                scale = 0.0;
            }
            scale = max(0.0, scale)
            scale = min(1.0, scale)

            cameraModel.marginScale = scale
        } catch (e: Throwable) {
            // A failure here disables only the camera; the album options are still parsed below.
            cameraParsed = false
            cameraModel.isEnable = false;
            PayLogUtil.logExceptionWithDevTrace(e, "c_pay_call_image_picker_camera_via_crn_failed")
        }

        //验证参数是否都合法
        if (!verifyParams(cameraModel.imageType, cameraModel.pageType, cameraModel.tipMsg)) {
            PayLogUtil.payLogDevTrace("c_pay_call_image_picker_camera_via_crn_failed_verify_params", param.toHashMap().toString())
            cameraModel.isEnable = false
        } else {
            // Camera mode is enabled only when verifyParams passes and no exception occurred while
            // parsing.
            cameraModel.isEnable = cameraParsed
        }

        //处理相册参数
        val pickerModel = PickerModel()
        try {
            val albumParams = param.getMap("album")
            if (albumParams != null) {
                // Any exception while reading these album fields is caught below and disables
                // album mode.
                pickerModel.canEditAlbum = albumParams.getBoolean("canEditAlbum")
                pickerModel.resultType = (albumParams.getInt("resultType"))
                pickerModel.isEnable = true
            } else {
                PayLogUtil.payLogDevTrace("c_pay_call_image_picker_album_is_null")
                pickerModel.isEnable = false
            }

        } catch (e: Throwable) {
            pickerModel.isEnable = false
            PayLogUtil.logExceptionWithDevTrace(e, "c_pay_call_image_picker_album_via_crn_failed")
        }

        // Only when both modes are disabled does the call end with a parameter error; otherwise
        // the picker is opened with both models.
        if (!(cameraModel.isEnable || pickerModel.isEnable)) {
            callBackWithErrorParams(function, callback)
            return
        }

        FinanceImagePicker().selectImage(activity, cameraModel, pickerModel, object : FinanceImagePicker.PickResult {
            override fun onPickResult(jsonObject: JSONObject) {
                // optString returns "" when resultCode is missing, which callBackWithResult treats
                // as a non-success code and logs.
                val resultCode: String = jsonObject.optString("resultCode")
                callBackWithResult(jsonObject, resultCode, function, callback)
            }
        })
    }


    @CRNPluginMethod("uploadImage")
    fun uploadImage(activity: Activity, function: String, param: ReadableMap, callback: Callback) {
        try {
            val imageType: String? = param.getString("imageType")
            val imagePath: String = param.getString("imagePath")?: ""
            val imageKey: String? = param.getString("imageKey")
            val imageSize: Double = param.getDouble("imageSize")
            // A null or empty imageKey falls back to "images" as the field name for the base64
            // data.
            val realImageKey: String = if (TextUtils.isEmpty(imageKey)) "images" else imageKey!!
            val requestParams: ReadableMap? = param.getMap("requestParams")
            // requestParams become the request body; if the conversion returns null, an empty JSON
            // object is used instead.
            val json: JSONObject = ReactNativeJson.convertMapToJson(requestParams) ?: JSONObject()

            val requestUrl: String = param.getString("requestUrl")?: ""
            val ua: String = param.getString("ua")?: ""

            // imagePath and requestUrl are both required; either one empty ends the call with a
            // parameter error before any work starts.
            if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(requestUrl)) {
                callBackFailForUpload(function, callback, CustomCameraManager.FAILED_WITH_ERROR_REQUEST_PARAMS,
                        "缺少必要参数")
                return
            }

            // Only non-"file" image types continue; "file" is rejected with its own message.
            if (TextUtils.equals(imageType, "file")) {
                callBackFailForUpload(function, callback, CustomCameraManager.FAILED_WITH_ERROR_REQUEST_PARAMS,
                        "file type 暂不支持")
                return
            }

            // Compression and the network call run off the calling thread; imageSize is truncated
            // to a Long on the way.
            ThreadUtils.runOnBackgroundThread(Runnable { innerUploadImage(function, callback, requestUrl, json, realImageKey, imagePath, ua, imageSize.toLong()) })

        } catch (e: Throwable) {
            // Any exception while reading the parameters is reported as the same parameter error.
            callBackFailForUpload(function, callback, CustomCameraManager.FAILED_WITH_ERROR_REQUEST_PARAMS,
                    "缺少必要参数")
        }
    }

    private fun innerUploadImage(funcName: String, callback: Callback, requestUrl: String, json: JSONObject, imageKey: String?, imagePath: String, ua: String,
                                 imageSize: Long) {
        LogUtil.d("CustomCameraPlugin, imagePath: " + imagePath)
        // A null or empty base64 result stops the upload and reports code "-1".
        val base64Str: String? = CameraImageUtil.compressImageToBase64(imagePath, imageSize)
        if (TextUtils.isEmpty(base64Str)) {
            UBTLogUtil.logDevTrace("ocr_upload_image_base64_fail", null)
            callBackFailForUpload(funcName, callback, "-1", "图片转码失败")
            return
        }

        UBTLogUtil.logTrace("ocr_upload_image", null)

        // The base64 string is written into the same JSON built from requestParams, replacing any
        // field already stored under that key.
        if (imageKey != null) {
            json.put(imageKey, base64Str)
        }

        // The response body is parsed as a JSONObject, with a 15000 ms timeout and immediate
        // sending.
        val request = CTHTTPRequest.buildHTTPRequest(requestUrl, json, JSONObject::class.java)
        request.timeout(15000)
        request.setSendImmediately(true)
        request.disableSOTPProxy(true) //不走SOTP代理

        // The User-Agent header is set only when a non-empty ua was passed in.
        if (!TextUtils.isEmpty(ua)) {
            val headers: MutableMap<String, String> = HashMap()
            headers["User-Agent"] = ua
            request.httpHeaders(headers)
        }

        CTHTTPClient.getInstance().sendRequest(request, object : CTHTTPCallback<JSONObject> {
            override fun onResponse(response: CTHTTPResponse<JSONObject>?) {
                val map = HashMap<String, String>()
                // A missing response or response body counts as failure with code "-2"; otherwise
                // the body is returned unchanged with the SUCCESS code.
                if (response != null && response.responseBean != null) {
                    map["result"] = "1"
                    callBackWithResult(response.responseBean, CustomCameraManager.SUCCESS, funcName, callback)
                } else {
                    map["result"] = "0"
                    callBackFailForUpload(funcName, callback, "-2", "网络请求结果异常")
                }
                UBTLogUtil.logTrace("ocr_upload_image_result", map)
            }

            override fun onError(error: CTHTTPError<*>?) {
                val map: MutableMap<String, String> = HashMap()
                map["result"] = "0"
                UBTLogUtil.logTrace("ocr_upload_image_result", map)
                val e = error?.exception
                // With no error or no exception, errorCode stays null and the string concatenation
                // sends the code "null".
                var errorCode: Int? = null
                if (error != null && e != null) {
                    errorCode = error.exception.errorCode
                }
                callBackFailForUpload(funcName, callback, "" + errorCode, "网络请求失败")
            }
        })
    }

    /**
     * Builds a failure object with ret false, errcode and errmsg, and passes errcode on as the
     * result code used for logging.
     */
    private fun callBackFailForUpload(funcName: String, callback: Callback, errcode: String?, errMsg: String?) {
        val result = JSONObject()
        try {
            result.put("ret", false)
            result.put("errcode", errcode)
            result.put("errmsg", errMsg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        callBackWithResult(result, errcode, funcName, callback)
    }

    /**
     * @Description 回调CRN参数有误
     */
    private fun callBackWithErrorParams(functionName: String, callback: Callback) {
        val result = JSONObject()
        // The same code fills resultCode and is used to look up resultMessage from
        // CustomCameraManager.
        val errorCode: String = CustomCameraManager.Companion.FAILED_WITH_ERROR_REQUEST_PARAMS
        try {
            result.put("resultCode", errorCode)
            result.put("resultMessage", CustomCameraManager.Companion.instance.getResultMessage(errorCode))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        callBackWithResult(result, errorCode, functionName, callback)
    }

    private fun verifyParams(imageType: String?, pageType: String?, tipMsg: String?): Boolean {
        // Matching is case-insensitive: imageType must be env or clip, pageType must be front or
        // back, and tipMsg must be non-empty.
        if ("env".equals(imageType, true) || "clip".equals(imageType, true)) {
            if ("front".equals(pageType, true) || "back".equals(pageType, true)) {
                return !StringUtil.emptyOrNull(tipMsg)
            }
        }
        return false
    }

    private fun callBackWithResult(result: JSONObject, resultCode: String?, functionName: String, callback: Callback) {
        // Any code other than SUCCESS, including null, is logged before the callback runs.
        if (!CustomCameraManager.SUCCESS.equals(resultCode, true)) {
            PayLogUtil.payLogDevTrace("c_pay_crn_camera_failed", resultCode)
        }

        // The callback receives two arguments: the success map for the function name, then the
        // converted result; if the conversion throws, the callback is never invoked.
        val callbackParams = arrayOfNulls<Any>(2)
        callbackParams[0] = CRNPluginManager.buildSuccessMap(functionName)
        try {
            val resultParamsMap = ReactNativeJson.convertJsonToMap(result)
            callbackParams[1] = resultParamsMap
            callback.invoke(*callbackParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
