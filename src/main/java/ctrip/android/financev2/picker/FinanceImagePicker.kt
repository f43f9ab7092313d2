/*
 * Gets one image from a custom camera, from the album, or from a menu that offers both, and
 * reports the outcome as a JSONObject through PickResult. selectImage moves the work to the UI
 * thread. There, executeSelectImage chooses the route from the isEnable flags of the two models.
 * Every reported result carries a resultCode. Successful album picks and all camera callbacks also
 * carry resultData with the source type, the file path and the file content in Base64 from
 * imageToBase64. Album failures, cancellations and a setup where neither source is enabled send
 * only the resultCode.
 */
package ctrip.android.financev2.picker

import android.app.Activity
import android.util.Base64
import ctrip.android.financev2.camera.CameraModel
import ctrip.android.financev2.camera.CustomCameraManager
import ctrip.android.financev2.camera.FinanceCustomCameraView
import ctrip.common.pic.imagepick.ImagePicker
import ctrip.common.pic.imagepick.ImagePickerCallback
import ctrip.common.pic.imagepick.ImagePickerMenuWindow
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.FileUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import org.json.JSONException
import org.json.JSONObject

class FinanceImagePicker {

    interface PickResult {
        fun onPickResult(result: JSONObject)
    }

    /**
     * Switches to the UI thread before any popup, camera or picker work starts, because those are
     * launched against the activity.
     */
    fun selectImage(context: Activity, cameraModel: CameraModel, pickerModel: PickerModel, resultCallBack: PickResult) {
        ThreadUtils.runOnUiThread {
            executeSelectImage(context, cameraModel, pickerModel, resultCallBack)
        }
    }

    private fun executeSelectImage(context: Activity, cameraModel: CameraModel, pickerModel: PickerModel, resultCallBack: PickResult) {
        // Branch order matters. If both flags are true, the menu is shown. If only one is true,
        // that source opens directly. If neither is true, FAILED_WITH_ERROR_REQUEST_PARAMS is
        // reported. For example, camera enabled and picker disabled goes straight to callCamera.
        when {
            cameraModel.isEnable && pickerModel.isEnable -> {
                val menuWindow = ImagePickerMenuWindow(context)
                menuWindow.showPopupWindow()
                // Disables outside touches on the menu window, so the choice is made through the
                // listener below.
                menuWindow.setOutsideTouchable(false)
                // Menu indexes: 0 = camera, 1 = album, 2 = cancel
                menuWindow.setOnMenuListener { _, index ->
                    menuWindow.dismissPopupWindow()
                    // An index other than 0, 1 or 2 dismisses the menu without calling
                    // resultCallBack.
                    when (index) {
                        0 -> {
                            callCamera(context, cameraModel, resultCallBack)
                        }
                        1 -> {
                            callImagePicker(context, pickerModel, resultCallBack)
                        }
                        2 -> {
                            //取消
                            onFailedResult(resultCallBack, CustomCameraManager.CANCEL)
                        }
                    }
                }
            }
            cameraModel.isEnable -> {
                callCamera(context, cameraModel, resultCallBack)
            }
            pickerModel.isEnable -> {
                callImagePicker(context, pickerModel, resultCallBack)
            }
            else -> {
                onFailedResult(resultCallBack, CustomCameraManager.FAILED_WITH_ERROR_REQUEST_PARAMS)
            }
        }
    }

    /**
     * Sends a result object that holds only resultCode. If put throws, the callback still fires,
     * with the object lacking that key.
     */
    internal fun onFailedResult(resultCallBack: PickResult, resultCode: String) {
        val resultJson = JSONObject()
        try {
            resultJson.put("resultCode", resultCode)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        resultCallBack.onPickResult(resultJson)
    }

    private fun callCamera(context: Activity, cameraModel: CameraModel, resultCallBack: PickResult) {
        // The config is stored on the shared CustomCameraManager instance before startCamera is
        // called on it. Its getters are computed on each access, so they read cameraModel at the
        // moment they are used.
        CustomCameraManager.getInstance().setCustomConfig(object: CustomCameraManager.CustomCameraConfig {
            override val imageType: String
                get() = cameraModel.imageType

            override val customSurfaceViewType: String
                get() = cameraModel.pageType

            // Preview rate is screen width divided by screen height. For example, 1080 / 2340
            // gives about 0.46 on a portrait screen.
            override val cameraPreviewRate: Float
                get() = DeviceUtil.getScreenWidth().toFloat() / DeviceUtil.getScreenHeight()

            override val customSurfaceViewName: String
                get() = FinanceCustomCameraView::class.java.name

            // Builds a new map on each access, holding the model's tip text under
            // finance_camera_tip_text.
            override val settingTextMap: HashMap<String, CharSequence>
                get() {
                    val hashMap = HashMap<String, CharSequence>()
                    hashMap.put("finance_camera_tip_text", cameraModel.tipMsg)
                    return hashMap
                }

            override val marginScale: Double
                get() = cameraModel.marginScale

        })
        CustomCameraManager.getInstance().startCamera(context,
            object : CustomCameraManager.PhotoTakedListener {
                // Every camera callback, successful or not, is forwarded with resultMessage and a
                // resultData block. When the file can't be read, imageToBase64 returns null, and
                // org.json drops a key that is put with a null value.
                override fun onPhotoResult(resultCode: String, resultMessage: String, filePath: String, type: String) {
                    val resultJson = JSONObject()
                    try {
                        resultJson.put("resultCode", resultCode)
                        resultJson.put("resultMessage", resultMessage)
                        val resultData = JSONObject()
                        // resultData is attached before it is filled, and the outer object keeps
                        // that same instance. If a later put throws, the fields already added
                        // still reach the callback.
                        resultJson.put("resultData", resultData)
                        resultData.put("sourceType", type)
                        resultData.put("sourcePath", filePath)
                        resultData.put("sourceBase64Data", imageToBase64(filePath))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    resultCallBack.onPickResult(resultJson)
                }
            })
    }

    /**
     * Reads the whole file into memory and encodes it as one Base64 line, since NO_WRAP adds no
     * line breaks. Returns null if the read yields null or the encoding throws.
     */
    internal fun imageToBase64(path: String):String? {
        val data = FileUtil.readBinaryFromFile(path) ?: return null
        return try {
            Base64.encodeToString(data, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun callImagePicker(context: Activity, pickerModel: PickerModel, resultCallBack: PickResult) {
        // The arguments are positional. canEditAlbum is the only value taken from pickerModel.
        ImagePicker(context)
            .openImagePicker(1, (200 shl 10), pickerModel.canEditAlbum, false, true, false, "", "",

                object : ImagePickerCallback {
                    override fun onPickCancel() {
                        val resultJson = JSONObject()
                        resultJson.put("resultCode", CustomCameraManager.CANCEL)
                        resultCallBack.onPickResult(resultJson)
                    }

                    override fun onPickSuccess(result: ArrayList<ImagePicker.ImageInfo>?) {
                        // Anything other than exactly one image, including null or an empty list,
                        // is reported as FAILED_WITH_SAVE.
                        if (result == null || result.size != 1) {
                            onFailedResult(resultCallBack, CustomCameraManager.FAILED_WITH_SAVE)
                            return
                        }
                        val resultJson = JSONObject()
                        try {
                            resultJson.put("resultCode", CustomCameraManager.SUCCESS)
                            resultJson.put("resultMessage", "SUCCESS")
                            val resultData = JSONObject()
                            resultJson.put("resultData", resultData)
                            // Album picks are always tagged with sourceType env, while camera
                            // results take their type from the camera callback.
                            resultData.put("sourceType", "env")
                            resultData.put("sourcePath", result[0].imagePath)
                            resultData.put("sourceBase64Data", imageToBase64(result[0].imagePath))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        resultCallBack.onPickResult(resultJson)
                    }
                })
    }
}
