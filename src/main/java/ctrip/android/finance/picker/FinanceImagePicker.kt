/*
 * Gets one image for a caller, either by taking a photo through the shared CustomCameraManager or
 * by picking one from the gallery through ImagePicker, and reports every outcome as a JSONObject
 * through PickResult. The public entry points post their work to the UI thread; from there the
 * isEnable flags on the two models decide between a choice menu, a direct camera or gallery
 * launch, or an error result. Each camera path installs a config object on the CustomCameraManager
 * singleton just before starting the camera. Camera and gallery successes are shaped as
 * {resultCode, resultMessage, resultData}, and the model's resultType decides whether resultData
 * carries the file path, Base64 data, or both.
 */
package ctrip.android.finance.picker

import android.app.Activity
import android.text.TextUtils
import android.util.Base64
import android.view.View

import ctrip.android.finance.camera.CameraModel
import ctrip.android.finance.camera.CustomCameraManager
import ctrip.android.finance.camera.FinanceCustomCameraView
import ctrip.android.finance.cameraV2.CameraModelNew
import ctrip.android.finance.cameraV2.FinanceCustomCameraViewNew
import ctrip.common.pic.imagepick.ImagePicker
import ctrip.common.pic.imagepick.ImagePickerCallback
import ctrip.common.pic.imagepick.ImagePickerMenuWindow
import ctrip.foundation.util.FileUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class FinanceImagePicker {

    /**
     * Single callback for success, cancel and failure alike; callers tell them apart by resultCode
     * or, on the new camera path, by the page-type keys.
     */
    interface PickResult {
        fun onPickResult(result: JSONObject)
    }

    /**
     * Returns at once; the work runs inside ThreadUtils.runOnUiThread and the outcome arrives
     * later through resultCallBack.
     */
    fun selectImage(
        context: Activity,
        cameraModel: CameraModel,
        pickerModel: PickerModel,
        resultCallBack: PickResult
    ) {
        ThreadUtils.runOnUiThread(Runnable {
            executeSelectImage(context, cameraModel, pickerModel, resultCallBack)
        })
    }

    /**
     * Goes straight to the new camera with no menu and no gallery option.
     */
    fun selectImageNew(
        context: Activity,
        cameraModel: CameraModelNew,
        resultCallBack: PickResult
    ) {
        ThreadUtils.runOnUiThread(Runnable {
            callCameraNew(context, cameraModel, resultCallBack)
        })
    }

    private fun executeSelectImage(
        context: Activity,
        cameraModel: CameraModel,
        pickerModel: PickerModel,
        resultCallBack: PickResult
    ) {
        // With both sources enabled a menu is shown: position 0 opens the camera, 1 the gallery, 2
        // reports CANCEL, and any other position only dismisses the menu without a callback.
        if (cameraModel.isEnable && pickerModel.isEnable) {
            val imagePickMenuWindow = ImagePickerMenuWindow(context)
            imagePickMenuWindow.showPopupWindow()
            imagePickMenuWindow.setOutsideTouchable(false)
            imagePickMenuWindow.setOnMenuListener(object : ImagePickerMenuWindow.OnMenuListener{
                override fun selected(view: View?, position: Int) {
                    imagePickMenuWindow.dismissPopupWindow()
                    when (position) {
                        0 -> { //拍照
                            callCamera(context, cameraModel, resultCallBack)
                        }
                        1 -> { //图片库
                            callImagePicker(context, pickerModel, resultCallBack)
                        }
                        2 -> {
                            onFailedResult(resultCallBack, CustomCameraManager.CANCEL)
                        }
                    }
                }
            })

        } else if (cameraModel.isEnable) { //不展示弹框，只调用拍照
            callCamera(context, cameraModel, resultCallBack)
        } else if (pickerModel.isEnable) { //不展示弹框，只调用图片库
            callImagePicker(context, pickerModel, resultCallBack)
        } else { //拍照、图片库均未开启，返回错误参数
            onFailedResult(resultCallBack, CustomCameraManager.FAILED_WITH_ERROR_REQUEST_PARAMS)
        }
    }

    /**
     * The failure JSON holds only resultCode, with no resultMessage or resultData.
     */
    internal fun onFailedResult(resultCallBack: PickResult, resultCode: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("resultCode", resultCode)
        } catch (exception: JSONException){
            exception.printStackTrace()
        }
        resultCallBack.onPickResult(jsonObject)
    }

    //start camera activity
    internal fun callCamera(
        context: Activity,
        cameraModel: CameraModel, resultCallBack: PickResult
    ) {
        // The anonymous config reads cameraModel each time a getter is called, so later changes to
        // the model are seen by the camera screen.
        CustomCameraManager.getInstance().setCustomConfig(object :
            CustomCameraManager.CustomCameraConfig {
            override fun getImageType(): String {
                return cameraModel.imageType
            }

            override fun getCustomSurfaceViewType(): String {
                return cameraModel.pageType
            }

            override fun getCustomSurfaceViewName(): String {
                return FinanceCustomCameraView::class.java.name
            }

            // The tip text reaches the camera view under the key finance_camera_tip_text.
            override fun getSettingTextMap(): HashMap<String, CharSequence> {
                var settingMap = HashMap<String, CharSequence>()
                settingMap.put("finance_camera_tip_text", cameraModel.tipMsg)
                return settingMap
            }

            override fun getMarginScale(): Double {
                return cameraModel.marginScale
            }

        })
        CustomCameraManager.getInstance().startCamera(context, object : CustomCameraManager.PhotoTakedListener {
            // resultCode and resultMessage are passed through unchanged, and the camera's type
            // becomes resultData.sourceType.
            override fun onPhotoResult(resultCode: String, resultMessage: String, filePath: String, type: String) {
                var result = JSONObject()
                try {
                    result.put("resultCode", resultCode)
                    result.put("resultMessage", resultMessage)
                    var resultData = JSONObject()
                    result.put("resultData", resultData)
                    resultData.put("sourceType", type)
                    // 0 gives path plus Base64, 1 only Base64, 2 only path, and any other value
                    // falls back to both, the same as 0.
                    when(cameraModel.resultType){
                        0 -> {
                            resultData.put("sourcePath", filePath)
                            resultData.put("sourceBase64Data", imageToBase64(filePath))
                        }
                        1 -> {
                            resultData.put("sourceBase64Data", imageToBase64(filePath))
                        }
                        2 -> {
                            resultData.put("sourcePath", filePath)
                        }
                        else -> {
                            resultData.put("sourcePath", filePath)
                            resultData.put("sourceBase64Data", imageToBase64(filePath))
                        }
                    }
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                }
                resultCallBack.onPickResult(result)
            }

        })
    }

    //start camera activity new
    private fun callCameraNew(
        context: Activity,
        cameraModel: CameraModelNew, resultCallBack: PickResult
    ) {
        CustomCameraManager.getInstance().setCustomConfigNew(object :
            CustomCameraManager.CustomCameraConfigNew {
            override fun getImageType(): String {
                return cameraModel.imageType
            }

            override fun getTipMsg(): String {
                return cameraModel.tipMsg
            }

            override fun getSecondTipMsg(): String {
                return cameraModel.secondTipMsg
            }

            override fun getCustomSurfaceViewType(): String {
                return cameraModel.pageType
            }

            override fun getCustomSurfaceViewSecondType(): String {
                return cameraModel.secondPageType
            }

            override fun getCustomSurfaceViewName(): String {
                return FinanceCustomCameraViewNew::class.java.name
            }

            override fun getMarginScale(): Double {
                return cameraModel.marginScale
            }

            override fun getUploadImageType(): String {
                return cameraModel.uploadImageType
            }

            override fun getRequestParams(): JSONObject {
                // A null requestParams is replaced by an empty object so the getter never returns
                // null.
                return cameraModel.requestParams ?: JSONObject()
            }

            override fun getRequestUrl(): String {
                return cameraModel.requestUrl
            }

            override fun getImageSize(): Long {
                return cameraModel.imageSize
            }

            override fun getImageKey(): String {
                return cameraModel.imageKey
            }

            override fun getUA(): String {
                return cameraModel.ua
            }
        })
        CustomCameraManager.getInstance().startCameraNew(context, object : CustomCameraManager.PhotoTakenListenerNew {
            override fun onPhotoResult(result: String) {
                // An empty result or the literal text "null" is treated as the user cancelling.
                if(TextUtils.isEmpty(result) || "null".equals(result)){
                    //用户点了取消，按页面类型输出取消结果
                    val resultObject = JSONObject()
                    val cameraResult = JSONObject()
                    cameraResult.put("resultCode", CustomCameraManager.CANCEL)
                    val cameraKey = JSONObject()
                    cameraKey.put("camera", cameraResult)
                    // The cancel result is nested under the page type, e.g. {pageType: {camera:
                    // {resultCode: CANCEL}}}, matching the shape of a success result.
                    resultObject.put(cameraModel.pageType, cameraKey)
                    resultCallBack.onPickResult(resultObject)
                }else{
                    // For any resultType other than 1 the camera's JSON is passed on unchanged.
                    val resultObject = JSONObject(result)
                    //resultType 为 1 时需要回传 base64，故此处需要进行转换
                    if(cameraModel.resultType == 1){
                        // Each page type shot (pageType and, if set, secondPageType) has its own
                        // {camera: {resultData}} entry.
                        for (pageKey in resultObject.keys()) {
                        val cameraKey: JSONObject? = resultObject.optJSONObject(pageKey)?.optJSONObject("camera")
                        var resutlData: JSONObject? = cameraKey?.optJSONObject("resultData")
                        // If the file cannot be read, imageToBase64 returns null, and org.json's
                        // put with a null value removes the key, so sourceBase64Data is simply
                        // absent for that page.
                        resutlData?.put("sourceBase64Data", resutlData?.optString("sourcePath")?.let {
                            imageToBase64(it)
                        })
                        }
                    }
                    resultCallBack.onPickResult(resultObject)
                }
            }

        })
    }

    /**
     * Returns null when the file read returns null or encoding throws; NO_WRAP keeps the Base64
     * text on one line with no newline characters.
     */
    internal fun imageToBase64(path: String): String? {
        var result: String? = null
        val image = FileUtil.readBinaryFromFile(path)
        if (image != null) {
            try {
                result = Base64.encodeToString(image, Base64.NO_WRAP)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }
        return result
    }

    //start image picker activity
    internal fun callImagePicker(
        context: Activity,
        pickerModel: PickerModel, resultCallBack: PickResult
    ) {
        val imagePicker = ImagePicker(context)
        val request = 1
        // The album-edit flag comes from pickerModel; every other option is fixed for this caller.
        imagePicker.openImagePicker(request, 200 * 1024, pickerModel.canEditAlbum, false, true, false, "", "", object :ImagePickerCallback{
            override fun onPickSuccess(list: ArrayList<ImagePicker.ImageInfo>?) {
                // Exactly one image is required; a null list, an empty list or several images all
                // report FAILED_WITH_SAVE.
                if(list == null || list.size != 1){
                    onFailedResult(resultCallBack, CustomCameraManager.FAILED_WITH_SAVE)
                }else{
                    val result = JSONObject()
                    try {
                        result.put("resultCode", CustomCameraManager.SUCCESS)
                        result.put("resultMessage", "SUCCESS")
                        var resultData = JSONObject()
                        result.put("resultData", resultData)
                        // Gallery picks always report sourceType "env".
                        resultData.put("sourceType", "env")
                        // resultType is nullable here; null lands in the else branch, e.g.
                        // resultType = null gives both sourcePath and sourceBase64Data.
                        when(pickerModel.resultType){
                            0 -> {
                                resultData.put("sourcePath", list[0].imagePath)
                                resultData.put("sourceBase64Data", imageToBase64(list[0].imagePath))
                            }
                            1 -> {
                                resultData.put("sourceBase64Data", imageToBase64(list[0].imagePath))
                            }
                            2 -> {
                                resultData.put("sourcePath", list[0].imagePath)
                            }
                            else -> {
                                resultData.put("sourcePath", list[0].imagePath)
                                resultData.put("sourceBase64Data", imageToBase64(list[0].imagePath))
                            }
                        }

                    } catch (exception: JSONException) {
                        exception.printStackTrace()
                    }
                    resultCallBack.onPickResult(result)
                }
            }

            // Cancelling the gallery reports only CANCEL, the same shape as a menu cancel.
            override fun onPickCancel() {
                val result = JSONObject()
                result.put("resultCode", CustomCameraManager.CANCEL)
                resultCallBack.onPickResult(result)
            }
        })
    }

}
