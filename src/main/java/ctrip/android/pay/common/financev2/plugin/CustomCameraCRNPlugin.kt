/*
 * Exposes startIDCardCamera to CRN. It reads camera and album settings from the JS params and
 * enables each source only when its settings parse and pass checks. It then either returns a
 * request-params error when both sources are off or opens FinanceImagePicker. Every outcome
 * reaches JS through callBackWithResult, which always passes the success map plus the result JSON,
 * so failure is carried only by resultCode and is logged.
 */
package ctrip.android.pay.common.financev2.plugin

import android.app.Activity

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType

import ctrip.android.financev2.camera.CameraModel
import ctrip.android.financev2.camera.CustomCameraManager
import ctrip.android.financev2.picker.FinanceImagePicker
import ctrip.android.financev2.picker.PickerModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.reactnative.manager.CRNPluginManager
import ctrip.android.reactnative.plugins.CRNPlugin
import ctrip.android.reactnative.plugins.CRNPluginMethod
import ctrip.crn.utils.ReactNativeJson
import ctrip.foundation.util.StringUtil

import org.json.JSONException
import org.json.JSONObject

import kotlin.math.max
import kotlin.math.min

/**
 * type：普通 plugin
 * desc：调取自定义相机 并返回结果给 crn
 * **/
class CustomCameraCRNPlugin : CRNPlugin {

    @CRNPluginMethod("startIDCardCamera")
    fun startIDCardCamera(
        activity: Activity,
        function: String,
        param: ReadableMap,
        callback: Callback
    ) {
        // parse params
        val cameraModel = CameraModel()
        // Records whether the try block threw; a throw partway through can leave fields that still
        // pass verifyParams, so this flag decides isEnable in the else branch below.
        var cameraParsed = true
        try {
            val cameraMap = param.getMap("camera")
            // A missing map or key yields the text "null", since null plus a string gives "null"
            // in Kotlin, and verifyParams then rejects it.
            cameraModel.imageType = cameraMap?.getString("imageType") + ""
            cameraModel.pageType = cameraMap?.getString("pageType") + ""
            // Falls back to empty, which verifyParams rejects.
            cameraModel.tipMsg = cameraMap?.getString("tipMsg") ?: ""
            val marginScaleStr= if (cameraMap?.hasKey("marginScale") == true && cameraMap.getType("marginScale") == ReadableType.String) cameraMap.getString("marginScale") else null
            // marginScale may come as a string or as a number, and a missing map, key or value gives 0.0.
            // A non-numeric string throws and disables the camera. The value is then clamped to
            // 0.0–1.0, with NaN treated as 0.0. For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
            val marginScaleNum= if (marginScaleStr != null) marginScaleStr.toDouble() else if(cameraMap?.hasKey("marginScale") != true || cameraMap.isNull("marginScale")) 0.0 else cameraMap.getDouble("marginScale")
            // 0.0 - 1.0
            cameraModel.marginScale = min(1.0, max(0.0, if (marginScaleNum.isNaN()) 0.0 else marginScaleNum))
        } catch (t: Throwable) {
            cameraParsed = false
            cameraModel.isEnable = false
            PayLogUtil.logExceptionWithDevTrace(t, "c_pay_call_image_picker_camera_via_crn_failed")
        }

        // Failing checks disable only the camera; the album may still open the picker.
        if (!verifyParams(
                cameraModel.imageType,
                cameraModel.pageType,
                cameraModel.tipMsg
            )
        ) {
            PayLogUtil.payLogDevTrace(
                "c_pay_call_image_picker_camera_via_crn_failed_verify_params",
                param.toHashMap().toString()
            )
            cameraModel.isEnable = false
        }else{
            cameraModel.isEnable = cameraParsed
        }


        // parse params
        val pickerModel = PickerModel()
        try {
            val albumMap = param.getMap("album")
            if (albumMap != null) {
                // An album map enables the picker; if canEditAlbum cannot be read as a boolean,
                // the catch below disables it.
                pickerModel.canEditAlbum = albumMap.getBoolean("canEditAlbum")
                pickerModel.isEnable = true
            }else {
                PayLogUtil.payLogDevTrace(
                    "c_pay_call_image_picker_album_is_null"
                )
                pickerModel.isEnable = false;
            }
        } catch (t: Throwable) {
            pickerModel.isEnable = false
            PayLogUtil.logExceptionWithDevTrace(t, "c_pay_call_image_picker_album_via_crn_failed")
        }

        // The picker is skipped and the error result sent only when neither source is usable.
        if(cameraModel.isEnable == false && pickerModel.isEnable==false){
            callBackWithErrorParams(function,callback)
            return
        }

        FinanceImagePicker().selectImage(
            activity, cameraModel, pickerModel,
            object : FinanceImagePicker.PickResult {
                override fun onPickResult(result: JSONObject) {
                    // The picker's JSON is forwarded whole; only its resultCode is read here, to
                    // decide logging.
                    val resultCode = result.optString("resultCode")
                    callBackWithResult(
                        result,
                        resultCode,
                        function,
                        callback
                    )
                }
            }
        )
    }

    private fun callBackWithErrorParams(function: String, callback: Callback) {
        // Builds a result with resultCode and resultMessage from the request-params error code and
        // sends it through the usual result path.
        val errorCode = CustomCameraManager.FAILED_WITH_ERROR_REQUEST_PARAMS
        val resultObj = JSONObject()
        try {
            resultObj.put("resultCode",errorCode)
            resultObj.put("resultMessage",CustomCameraManager.getInstance().getResultMessage(errorCode))
        }catch (e:JSONException){
            e.printStackTrace()
        }
        callBackWithResult(resultObj, errorCode, function, callback)
    }

    private fun verifyParams(imageType: String?, pageType: String?, tipMsg: String?): Boolean {
        // imageType must be env or clip and pageType must be front or back, both ignoring case,
        // and tipMsg must be non-empty; for example FRONT passes, while front-side does not.
        if (!"env".equals(imageType, ignoreCase = true) && !"clip".equals(imageType, ignoreCase = true)) {
            return false
        }
        if (!"front".equals(pageType, ignoreCase = true) && !"back".equals(pageType, ignoreCase = true)) {
            return false
        }
        return !StringUtil.emptyOrNull(tipMsg)
    }

    private fun callBackWithResult(
        result: JSONObject?,
        resultCode: String,
        function: String,
        callback: Callback
    ) {
        var resultCodeFlag = false
        // Codes are compared ignoring case; any code other than SUCCESS is logged with its value.
        if (CustomCameraManager.SUCCESS.equals(resultCode, ignoreCase = true)) {
            resultCodeFlag = true
        }
        if (!resultCodeFlag) {
            PayLogUtil.payLogDevTrace("c_pay_crn_camera_failed", resultCode)
        }
        // The success map is sent even for failures, so the outcome is told only by resultCode in
        // the second argument; exceptions from the conversion or invoke are printed and swallowed.
        val successMap = CRNPluginManager.buildSuccessMap(function)
        try {
            callback.invoke(successMap, ReactNativeJson.convertJsonToMap(result))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getPluginName(): String {
        return "IDCardCamera"
    }
}
