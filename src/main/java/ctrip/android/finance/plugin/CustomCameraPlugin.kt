/*
 * Bridges an H5 page's request for an ID-card photo to the native image picker, and sends the
 * outcome back to the page's callback. startIDCardCamera reads two sections from the command's
 * arguments: "camera" fills a CameraModel and "album" fills a PickerModel. Each section is
 * switched off on its own if parsing fails or, for the camera, if validation fails. When both
 * sections are off, the page gets a request-parameter error at once. Otherwise FinanceImagePicker
 * runs and its JSON result goes back through callBackWithResult, which logs any code other than
 * success before calling callBackToH5.
 */
package ctrip.android.finance.plugin

import android.webkit.JavascriptInterface
import ctrip.android.finance.camera.CameraModel
import ctrip.android.finance.camera.CustomCameraManager
import ctrip.android.finance.picker.FinanceImagePicker
import ctrip.android.finance.picker.PickerModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.view.h5.plugin.H5Plugin
import ctrip.android.view.h5.plugin.H5URLCommand
import ctrip.android.view.h5.view.H5Fragment
import ctrip.foundation.util.StringUtil
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.min

class CustomCameraPlugin(h5Fragment: H5Fragment) : H5Plugin(h5Fragment) {

    var PLUGIN_TAG = "IDCardCamera_a"


    @JavascriptInterface
    fun startIDCardCamera(paramString: String) {
        // The callback tag parsed here is reused by every path that replies to the page, including
        // the picker's asynchronous result.
        val h5URLCommand = H5URLCommand(paramString)
        val cameraModel = CameraModel()
        var cameraParsed = true
        //解析传入参数
        try {
            // If "camera" is missing, cameraJson is null and the first optString throws, so the
            // catch below switches the camera off.
            val cameraJson = h5URLCommand.argumentsDict.optJSONObject("camera")
            //解析拍照参数
            val imageType = cameraJson.optString("imageType", "")
            cameraModel.imageType = imageType

            val pageType = cameraJson.optString("pageType", "")
            cameraModel.pageType = pageType

            val tipMsg = cameraJson.optString("tipMsg", "")
            cameraModel.tipMsg = tipMsg

            val marginScaleObject = cameraJson.optString("marginScale", "")
            val marginScale = if (marginScaleObject.isNotBlank()) marginScaleObject.toDouble() else cameraJson?.optDouble("marginScale", 0.0) ?: 0.0
            // Clamps to the range 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
            val clampedMarginScale = min(1.0, max(0.0, marginScale))
            cameraModel.marginScale = clampedMarginScale
        } catch (t: Throwable) {
            cameraModel.isEnable = false
            // Kept separately because validation below could still pass on whatever values the
            // model held before the failure.
            cameraParsed = false
            PayLogUtil.logExceptionWithDevTrace(t, "c_pay_call_image_picker_camera_via_hybrid_failed")
        }
        //参数有效性验证
        val verifyResult = verifyParams(cameraModel.imageType, cameraModel.pageType, cameraModel.tipMsg)
        // The camera stays enabled only when parsing succeeded and validation passed.
        if (!verifyResult) {
            PayLogUtil.payLogDevTrace("c_pay_call_image_picker_camera_via_hybrid_failed_verify_params", paramString)
            cameraModel.isEnable = false
        } else {
            //到此为止，所有拍照的解析和必传参数验证完毕
            cameraModel.isEnable = cameraParsed
        }

        //解析相册参数
        val pickerModel = PickerModel()
        try {
            val albumJson = h5URLCommand.argumentsDict.optJSONObject("album")
            // An absent "album" object disables the album without counting as an error;
            // canEditAlbum defaults to false.
            if (albumJson != null) {
                val canEditAlbum = albumJson.optBoolean("canEditAlbum", false)
                pickerModel.canEditAlbum = canEditAlbum
                pickerModel.isEnable = true
            } else {
                PayLogUtil.payLogDevTrace("c_pay_call_image_picker_album_is_null")
                pickerModel.isEnable = false
            }
        } catch (t: Throwable) {
            pickerModel.isEnable = false
            PayLogUtil.logExceptionWithDevTrace(t, "c_pay_call_image_picker_album_via_hybrid_failed")
        }
        // Gives up only when neither source is usable, so one valid section is enough to open the
        // picker.
        if (!cameraModel.isEnable && !pickerModel.isEnable) {
            callBackWithErrorParams(h5URLCommand.callbackTagName)
            return
        }
        // The non-null assertion throws if the fragment is no longer attached to an activity.
        FinanceImagePicker().selectImage(h5Fragment.activity!!, cameraModel, pickerModel, object : FinanceImagePicker.PickResult {
            override fun onPickResult(result: JSONObject) {
                // A missing resultCode becomes an empty string, which counts as a failure and gets
                // logged.
                val resultCode = result.optString("resultCode")
                callBackWithResult(h5URLCommand.callbackTagName, result, resultCode)
            }
        })
    }

    private fun callBackWithErrorParams(targetName: String) {
        val resultCode = CustomCameraManager.FAILED_WITH_ERROR_REQUEST_PARAMS
        val result = JSONObject()
        try {
            result.put("resultCode", resultCode)
            result.put("resultMessage", CustomCameraManager.getInstance().getResultMessage(resultCode))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        callBackWithResult(targetName, result, resultCode)
    }

    private fun callBackWithResult(targetName: String, result: JSONObject, resultCode: String) {
        // The match is case-insensitive, and the result reaches the page whether or not it was
        // logged.
        if (!CustomCameraManager.SUCCESS.equals(resultCode, true)) {
            PayLogUtil.payLogDevTrace("c_pay_hybird_camera_failed", resultCode)
        }
        callBackToH5(targetName, result)
    }

    private fun verifyParams(imageType: String, pageType: String, tipMsg: String): Boolean {
        // imageType must be "env" or "clip" and pageType must be "front" or "back", compared
        // case-insensitively; any other value, such as "side", fails.
        if (!("env".equals(imageType, true) || "clip".equals(imageType, true))) {
            return false
        }
        if (!("front".equals(pageType, true) || "back".equals(pageType, true))) {
            return false
        }
        // The tip message must also be non-empty.
        return !StringUtil.emptyOrNull(tipMsg)
    }
}
