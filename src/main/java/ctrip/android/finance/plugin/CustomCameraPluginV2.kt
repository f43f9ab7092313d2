/*
 * Bridges three JavaScript calls from a hybrid page to native image capture and upload: an ID-card
 * camera/album picker, a multi-page camera that uploads its shots, and a direct upload of a local
 * image. Each entry point parses an H5URLCommand, validates its argumentsDict, and then either
 * hands models to FinanceImagePicker or replies at once with an error JSON. Every reply reaches
 * the page through callBackToH5 under the command's callbackTagName. Camera results go through
 * callBackWithResult, which first logs any code other than SUCCESS. Uploads compress and send off
 * the main thread and answer from the HTTP client callbacks.
 */
package ctrip.android.finance.plugin

import android.text.TextUtils
import android.webkit.JavascriptInterface
import ctrip.android.finance.camera.CameraModel
import ctrip.android.finance.camera.CustomCameraManager
import ctrip.android.finance.cameraV2.CameraModelNew
import ctrip.android.finance.picker.FinanceImagePicker
import ctrip.android.finance.picker.PickerModel
import ctrip.android.finance.util.CameraImageUtil
import ctrip.android.httpv2.CTHTTPCallback
import ctrip.android.httpv2.CTHTTPClient
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.httpv2.CTHTTPResponse
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.view.h5v2.plugin.H5Plugin
import ctrip.android.view.h5v2.plugin.H5URLCommand
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.UBTLogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class CustomCameraPluginV2: H5Plugin() {

    var PLUGIN_TAG = "IDCardCamera_a"


    @JavascriptInterface
    fun startIDCardCamera(paramString: String) {
        // The command carries the JSON arguments (argumentsDict) and the callbackTagName that
        // every reply below is addressed to.
        val h5UrlCommand = H5URLCommand(paramString)
        val cameraModel = CameraModel()
        var cameraParseFailed = false
        try {
            // If "camera" is absent this is null, and the optString call on the next line throws;
            // the catch below then disables the camera instead of aborting.
            val cameraDic = h5UrlCommand.argumentsDict.optJSONObject("camera")
            cameraModel.imageType = cameraDic.optString("imageType", "")
            cameraModel.pageType = cameraDic.optString("pageType", "")
            cameraModel.tipMsg = cameraDic.optString("tipMsg", "")
            cameraModel.resultType = cameraDic.optInt("resultType", 0)
            val marginScaleStr = cameraDic.optString("marginScale", "")

            val tempScale = if (marginScaleStr.isNotBlank()) {
                marginScaleStr.toDouble()
            } else {
                // Reached when marginScale is missing or blank, which yields the 0.0 default.
                cameraDic?.optDouble("marginScale", 0.0) ?: 0.0
            }
            // Clamps the scale into [0, 1], for example 1.4 becomes 1.0, -0.2 becomes 0.0 and 0.3
            // stays 0.3.
            val pair = Math.min(1.0, (Math.max(0.0, tempScale)))
            cameraModel.marginScale = pair
        } catch (e: Throwable) {
            cameraModel.isEnable = false
            cameraParseFailed = true
            PayLogUtil.logExceptionWithDevTrace(e, "c_pay_call_image_picker_camera_via_hybrid_failed")
        }
        // Runs even after a parse failure, so null fields are passed as empty strings, which
        // always fail verification; the parse-failure flag only matters when verification passes.
        val tempVerifyPrams = verifyParams(cameraModel.imageType ?: "", cameraModel.pageType ?: "", cameraModel.tipMsg ?: "")
        if (!tempVerifyPrams) {
            PayLogUtil.payLogDevTrace("c_pay_call_image_picker_camera_via_hybrid_failed_verify_params", paramString)
            cameraModel.isEnable = false
        } else if (cameraParseFailed) {
            cameraModel.isEnable = false
        } else {
            cameraModel.isEnable = true
        }
        // The album settings are parsed on their own, so a bad camera block does not stop the
        // album from being offered, and the reverse also holds.
        val pickerModel = PickerModel()
        try {
            val albumDic = h5UrlCommand.argumentsDict.optJSONObject("album")
            if (albumDic != null) {
                pickerModel.canEditAlbum = albumDic.optBoolean("canEditAlbum", false)
                pickerModel.resultType = albumDic.optInt("resultType", 0)
                pickerModel.isEnable = true
            } else {
                PayLogUtil.payLogDevTrace("c_pay_call_image_picker_album_is_null")
                pickerModel.isEnable = false
            }

        } catch (e: Throwable) {
            pickerModel.isEnable = false
            PayLogUtil.logExceptionWithDevTrace(e, "c_pay_call_image_picker_album_via_hybrid_failed")
        }

        // The picker opens if either source is usable; the activity!! throws if the fragment is no
        // longer attached.
        if (cameraModel.isEnable || pickerModel.isEnable) {
            val picker = FinanceImagePicker()
            picker.selectImage(
                this.h5Fragment.activity!!,
                cameraModel,
                pickerModel,
                object : FinanceImagePicker.PickResult {
                    override fun onPickResult(result: JSONObject) {
                        // The picker's top-level resultCode is only used to decide whether
                        // callBackWithResult logs a failure; the whole result goes to the page
                        // unchanged.
                        val resultCode = result.optString("resultCode")
                        callBackWithResult(h5UrlCommand.callbackTagName, result, resultCode)
                    }
                })
        } else {
            // 相册和相机参数均不合法，不打开相机页，直接回调参数错误
            val callbackTagName = h5UrlCommand.callbackTagName;
            // The error reply also goes through callBackWithResult, so it is logged as a failure
            // before it is sent.
            callBackWithErrorParams(callbackTagName)
            return
        }
    }

    /**
     * 新相机插件， 支持一次调用相机可以拍摄多个页面
     */
    @JavascriptInterface
    fun startIDCardCameraNew(paramString: String) {
        val h5UrlCommand = H5URLCommand(paramString)
        val cameraModelNew = CameraModelNew()
        val cameraDic = h5UrlCommand.argumentsDict.optJSONObject("camera")
        if (cameraDic == null) {
            // With no camera block there is no page type yet, so the error is nested under an
            // empty-string key.
            callBackWithErrorParamsNew(h5UrlCommand.callbackTagName, "", CustomCameraManager.FAILED_WITH_ERROR_REQUEST_PARAMS, "缺少必要参数")
            return
        }
        cameraModelNew.imageType = cameraDic.optString("imageType", "")
        cameraModelNew.pageType = cameraDic.optString("pageType", "")
        cameraModelNew.secondPageType = cameraDic.optString("secondPageType", "")
        cameraModelNew.tipMsg = cameraDic.optString("tipMsg", "")
        cameraModelNew.secondTipMsg = cameraDic.optString("secondTipMsg", "")
        cameraModelNew.resultType = cameraDic.optInt("resultType", 0)
        // Unlike startIDCardCamera, marginScale is read only as a number and is neither parsed
        // from text nor clamped.
        cameraModelNew.marginScale = cameraDic.optDouble("marginScale", 0.0)

        // A non-empty errorMsg marks a failure, and it is always set together with errorCode.
        var errorCode = ""
        var errorMsg = ""

        val uploadDic = h5UrlCommand.argumentsDict.optJSONObject("upload")
        if (uploadDic != null) {
            cameraModelNew.uploadImageType = uploadDic.optString("imageType")
            cameraModelNew.requestParams = uploadDic.optJSONObject("requestParams")
            cameraModelNew.requestUrl = uploadDic.optString("requestUrl")
            cameraModelNew.imageSize = uploadDic.optLong("imageSize", 0)
            cameraModelNew.imageKey = uploadDic.optString("imageKey", "images")
            cameraModelNew.ua = uploadDic.optString("ua", "")

            // Missing URL or params is checked first, so the file-type error is only reported when
            // both are present.
            if (TextUtils.isEmpty(cameraModelNew.requestUrl) || cameraModelNew.requestParams == null) {
                errorCode = CustomCameraManager.FAILED_WITH_ERROR_REQUEST_PARAMS
                errorMsg = "缺少必要参数"
            } else if (TextUtils.equals(cameraModelNew.uploadImageType, "file")) {
                // 暂不支持file 类型
                errorCode = CustomCameraManager.FAILED_WITH_ERROR_FILE_TYPE
                errorMsg = "暂不支持上传file类型"
            }
        } else {
            errorCode = CustomCameraManager.FAILED_WITH_ERROR_REQUEST_PARAMS
            errorMsg = "缺少必要参数"
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            val callbackTagName = h5UrlCommand.callbackTagName;
            // The error is wrapped under pageType, for example
            // {"front":{"camera":{"resultCode":...,"resultMessage":...}}}.
            callBackWithErrorParamsNew(callbackTagName, cameraModelNew.pageType, errorCode, errorMsg)
            return
        }

        val picker = FinanceImagePicker()
        picker.selectImageNew(
            this.h5Fragment.activity!!,
            cameraModelNew,
            object : FinanceImagePicker.PickResult {

                override fun onPickResult(result: JSONObject) {
                    // Stays at this default if the page entry or its camera object is missing from
                    // the result.
                    var resultCode = CustomCameraManager.FAILED_WITH_OTHER_REASON
                    // When a second page is configured its code decides, so for
                    // {"front":{...},"back":{"camera":{"resultCode":X}}} with secondPageType
                    // "back", X is used; a camera object without resultCode gives "", which counts
                    // as a failure.
                    if (!TextUtils.isEmpty(cameraModelNew.secondPageType)) {
                        val jsonObject = result.optJSONObject(cameraModelNew.secondPageType)
                        jsonObject?.let {
                            val camera = it.optJSONObject("camera")
                            camera?.let {
                                resultCode = camera.optString("resultCode")
                            }
                        }
                    } else if (!TextUtils.isEmpty(cameraModelNew.pageType)) {
                        val jsonObject = result.optJSONObject(cameraModelNew.pageType)
                        jsonObject?.let {
                            val camera = it.optJSONObject("camera")
                            camera?.let {
                                resultCode = camera.optString("resultCode")
                            }
                        }
                    }
                    callBackWithResult(h5UrlCommand.callbackTagName, result, resultCode)
                }
            })
    }

    // 图片上传接口
    @JavascriptInterface
    fun uploadImage(paramString: String) {
        val h5UrlCommand = H5URLCommand(paramString)
        try {
            val imageType = h5UrlCommand.argumentsDict.optString("imageType")
            val imagePath = h5UrlCommand.argumentsDict.optString("imagePath")
            val imageKey = h5UrlCommand.argumentsDict.optString("imageKey", "images")
            // With no imageSize given this is 0, and that value is passed on unchanged to the
            // compressor.
            val imageSize = h5UrlCommand.argumentsDict.optLong("imageSize")
            // A missing requestParams becomes an empty object, so only imagePath and requestUrl
            // are required.
            val requestParams = h5UrlCommand.argumentsDict.optJSONObject("requestParams") ?: JSONObject()
            val requestUrl = h5UrlCommand.argumentsDict.optString("requestUrl", "")

            if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(requestUrl)) {
                callBackFailForUpload(
                    h5UrlCommand.callbackTagName,
                    CustomCameraManager.FAILED_WITH_ERROR_REQUEST_PARAMS,
                    "缺少必要参数"
                )
            } else if (TextUtils.equals(imageType, "file")) {
                // 暂不支持file 类型
                callBackFailForUpload(
                    h5UrlCommand.callbackTagName,
                    CustomCameraManager.FAILED_WITH_ERROR_REQUEST_PARAMS,
                    "file type 暂不支持"
                )
            } else {
                // Compression and the request are built off the main thread; the reply comes later
                // from the HTTP callbacks.
                ThreadUtils.runOnBackgroundThread(Runnable {
                    innerUploadImage(
                        h5UrlCommand, requestUrl!!, requestParams, imageKey!!,
                        imagePath!!, imageSize
                    )
                })
            }
        } catch (e: Throwable) {
            // This path only logs; the page receives no callback.
            PayLogUtil.logExceptionWithDevTrace(e, "c_pay_call_upload_image_via_hybrid_failed")
        }
    }

    private fun innerUploadImage(
        cUrlCommand: H5URLCommand, reqUrl: String, reqParams: JSONObject, imgKey: String,
        imgPath: String, imgSize: Long
    ) {
        LogUtil.d("CustomCameraPlugin, imagePath: $imgPath")
        // An empty result, from any compression failure, is answered with errcode "-1" and nothing
        // is sent.
        val imageBase64 = CameraImageUtil.compressImageToBase64(imgPath, imgSize)
        if (TextUtils.isEmpty(imageBase64)) {
            UBTLogUtil.logDevTrace("ocr_upload_image_base64_fail", null)
            callBackFailForUpload(cUrlCommand.callbackTagName, "-1", "图片转码失败")
            return
        }
        UBTLogUtil.logTrace("ocr_upload_image", null)
        // The Base64 text is added to the caller's params object itself under imgKey, so with the
        // default key the body becomes {..., "images":"<base64>"}.
        reqParams.put(imgKey, imageBase64)
        val request = CTHTTPRequest.buildHTTPRequest(reqUrl, reqParams, JSONObject::class.java)
        // The timeout is in milliseconds, so the request gets 15 seconds.
        request.timeout(15000L)
        request.setSendImmediately(true)
        request.disableSOTPProxy(true)
        // The user agent is read again from the command rather than passed in; only a non-empty
        // value replaces the User-Agent header.
        val ua = cUrlCommand.argumentsDict.optString("ua")
        if (!TextUtils.isEmpty(ua)) {
            val headers = HashMap<String, String>()
            headers["User-Agent"] = ua
            request.httpHeaders(headers)
        }
        CTHTTPClient.getInstance().sendRequest(request, object : CTHTTPCallback<JSONObject> {
            override fun onResponse(response: CTHTTPResponse<JSONObject>?) {
                val logMap = HashMap<String, Any>()
                val responseBean = response?.responseBean
                // Success is judged only by a non-null parsed body, which is sent to the page as
                // it is; otherwise the page gets errcode "-2".
                if (responseBean != null) {
                    logMap["result"] = "1"
                    callBackToH5(cUrlCommand.callbackTagName, responseBean)
                } else {
                    logMap["result"] = "0"
                    callBackFailForUpload(cUrlCommand.callbackTagName, "-2", "网络请求结果异常")
                }
                UBTLogUtil.logTrace("ocr_upload_image_result", logMap)
            }

            override fun onError(error: CTHTTPError<*>?) {
                val logMap = HashMap<String, Any>()
                logMap["result"] = "0"
                UBTLogUtil.logTrace("ocr_upload_image_result", logMap)
                // If the error or its exception is null, the safe call yields null and toString
                // turns it into the text "null".
                callBackFailForUpload(
                    cUrlCommand.callbackTagName,
                    error?.exception?.errorCode.toString(),
                    "网络请求失败"
                )
            }
        })
    }

    /**
     * Builds {"ret":false,"errcode":...,"errmsg":...}; with org.json, putting a null value removes
     * the key, so a null code or message is left out.
     */
    private fun callBackFailForUpload(tag: String, errcode: String?, errmsg: String?) {
        val result = JSONObject()
        try {
            result.put("ret", false)
            result.put("errcode", errcode)
            result.put("errmsg", errmsg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        callBackToH5(tag, result)
    }

    // 基于原有的resultCode和resultMessage格式，外面加多一层页面Code
    private fun callBackWithErrorParamsNew(tag: String, pageCode: String, errcode: String?, errmsg: String?) {
        // Builds {pageCode:{"camera":{"resultCode":errcode,"resultMessage":errmsg}}}, so the page
        // finds the error under the same key as a normal result.
        val result = JSONObject()
        val page = JSONObject()
        val camera = JSONObject()
        try {
            result.put(pageCode, page)
            page.put("camera", camera)
            camera.put("resultCode", errcode)
            camera.put("resultMessage", errmsg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        callBackToH5(tag, result)
    }

    /**
     * Replies in the flat {"resultCode","resultMessage"} form used by startIDCardCamera, with the
     * message taken from CustomCameraManager for that code.
     */
    private fun callBackWithErrorParams(callbackTagName: String) {
        val resendType = CustomCameraManager.FAILED_WITH_ERROR_REQUEST_PARAMS
        val result = JSONObject()
        try {
            result.put("resultCode", resendType)
            result.put("resultMessage", CustomCameraManager.getInstance().getResultMessage(resendType))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        callBackWithResult(callbackTagName, result, resendType)
    }

    /**
     * Matching ignores case: ("CLIP", "Front", "hint") passes, while ("clip", "side", "hint") or a
     * null or empty tipMsg fails.
     */
    private fun verifyParams(imageType: String, pageType: String, tipMsg: String): Boolean {
        if (!("env".equals(imageType, true) || "clip".equals(imageType, true))) {
            return false
        }
        if (!("front".equals(pageType, true) || "back".equals(pageType, true))) {
            return false
        }

        return !StringUtil.emptyOrNull(tipMsg)
    }

    /**
     * Compares against SUCCESS ignoring case and logs only on a mismatch; the result is forwarded
     * to the page in every case.
     */
    internal fun callBackWithResult(tag: String, result: JSONObject, resultCode: String) {
        if (!CustomCameraManager.SUCCESS.equals(resultCode, true)) {
            PayLogUtil.payLogDevTrace("c_pay_hybird_camera_failed", resultCode)
        }
        callBackToH5(tag, result)
    }
}
