/*
 * Requests the camera permission, opens one of two camera activities for a result, and reports the
 * outcome to a listener the caller supplies. A single shared instance holds one config for each
 * flow. The setters replace these configs and clear() restores the defaults. Each launch registers
 * a one-shot result callback before it starts the activity. The older flow reports a code, a
 * message, a file path and an image type. The newer flow reports one JSON string.
 */
package ctrip.android.finance.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.core.content.PermissionChecker
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.finance.cameraV2.CustomCameraActivityNew
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.paybase.utils.permission.PermissionCallback
import ctrip.common.CtripActivityResultManager
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class CustomCameraManager private constructor() {

    companion object{
        /**
         * Both activities use this request code. Each result callback acts only on this code, so
         * both flows share it.
         */
        val REQUEST_CUSTOM_CAMERA = 0x8004

        /**
         * These codes are passed as strings to listeners and turned into text by getResultMessage.
         * Codes "6" to "8" have no text of their own and get the generic message.
         */
        val SUCCESS = "0"//成功
        val CANCEL = "1"//用户取消
        val FAILED_WITH_CALL_CAMERA = "2"//唤起相机失败
        val FAILED_WITH_SAVE = "3"//文件保存失败
        val FAILED_WITH_GRANT_PERMISSIONS = "4"
        val FAILED_WITH_ERROR_REQUEST_PARAMS = "5"
        val FAILED_WITH_TAKE_PHOTO_FAILED = "6"
        val FAILED_WITH_ERROR_FILE_TYPE = "7"
        val FAILED_WITH_OTHER_REASON = "8"
        //图片类型
        val CLIP = "clip"
        val ENV = "env"
        /**
         * This renames the property getter so that it does not clash on the JVM with the explicit
         * getInstance() below.
         */
        @get:JvmName("instanceValue")
        val instance =
            CustomCameraManager()

        @JvmStatic
        fun getInstance(): CustomCameraManager = instance
    }

    /**
     * Used until setCustomConfig is called and again after clear(). It gives the back camera, the
     * CLIP image type, a zero margin scale, and empty strings and map.
     */
    private val EMPTY_CONFIG: CustomCameraConfig = object : CustomCameraConfig{
        override fun getCustomSurfaceViewName(): String {
            return ""
        }

        override fun getCustomSurfaceViewType(): String {
            return "back"
        }

        override fun getImageType(): String {
            return CLIP
        }

        override fun getMarginScale(): Double {
            return 0.0
        }

        override fun getSettingTextMap(): HashMap<String, CharSequence> {
            return HashMap<String, CharSequence>()
        }

    }

    /**
     * The default for the newer flow. Its view type "back" is also the JSON key cancelCallBackNew
     * uses when no config has been set.
     */
    private val EMPTY_CONFIG_NEW: CustomCameraConfigNew = object : CustomCameraConfigNew{
        override fun getCustomSurfaceViewName(): String {
            return ""
        }

        override fun getCustomSurfaceViewType(): String {
            return "back"
        }

        override fun getCustomSurfaceViewSecondType(): String {
            return "front"
        }

        override fun getRequestUrl(): String {
          return ""
        }

        override fun getRequestParams(): JSONObject {
          return JSONObject()
        }

        override fun getUA(): String {
          return ""
        }

        override fun getImageSize(): Long {
          return 0L
        }

        override fun getImageType(): String {
            return CLIP
        }
        override fun getMarginScale(): Double {
            return 0.0
        }

        override fun getTipMsg(): String {
          return ""
        }

        override fun getSecondTipMsg(): String {
          return ""
        }

        override fun getImageKey(): String {
          return ""
        }

        override fun getUploadImageType(): String {
          return ""
        }

    }

    /**
     * The image type is read from this when a result is delivered, not when the camera starts. A
     * config changed in between therefore changes the reported type.
     */
    private var config: CustomCameraConfig = EMPTY_CONFIG

    private var configNew: CustomCameraConfigNew = EMPTY_CONFIG_NEW

    fun getConfig(): CustomCameraConfig {
        return config
    }

    fun getConfigNew(): CustomCameraConfigNew {
        return configNew
    }

    /**
     * If getPermission() returns null, the safe call skips the request: nothing is launched and
     * the listener is never called.
     */
    fun startCameraNew(context: Activity, listener: PhotoTakenListenerNew){
        CtripPayInit.getPermission()?.requestPermissions(context, mutableListOf(Manifest.permission.CAMERA), object :PermissionCallback{

            override fun onCallback(permission: List<String>?) {
                val isAllow = checkHasPermissions(context, Manifest.permission.CAMERA)
                // The camera opens when the callback list is null or empty, or when the permission
                // check passes. Otherwise the listener gets code "4" and a toast asks the user to
                // enable the permission.
                if(permission.isNullOrEmpty()|| isAllow){
                    startActivityNew(context, listener)
                }else{
                    cancelCallBackNew(listener)
                    CommonUtil.showToast("请打开权限")
                }
            }

            // Any exception during the request is reported as the same permission failure, code
            // "4".
            override fun onException(permissions: List<String>?, exception: Throwable?) {
                LogUtil.e("CustomCameraManager", "requestPermissionsByFragment error. "+exception?.message)
                cancelCallBackNew(listener)
            }
        })
    }

    /**
     * Follows the same permission steps as startCameraNew, but opens CustomCameraActivity and uses
     * the four-argument listener.
     */
    fun startCamera(context: Activity, listener: PhotoTakedListener){
        CtripPayInit.getPermission()?.requestPermissions(context, mutableListOf(Manifest.permission.CAMERA), object :PermissionCallback{
            override fun onCallback(permission: List<String>?) {
                val isAllow = checkHasPermissions(context, Manifest.permission.CAMERA)
                if(permission.isNullOrEmpty()||isAllow){
                    startActivity(context, listener)
                }else{
                    cancelCallBack(listener)
                    CommonUtil.showToast("请打开权限")
                }
            }

            override fun onException(permissions: List<String>?, exception: Throwable?) {
                LogUtil.e("CustomCameraManager", "requestPermissionsByFragment error. "+exception?.message)
                cancelCallBack(listener)
            }
        })
    }

    private fun checkHasPermissions(context: Activity, permission:String): Boolean{
       // Only PERMISSION_GRANTED counts as allowed, so any other value PermissionChecker returns
       // counts as denied.
       return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED
    }

    private fun cancelCallBack(listener: PhotoTakedListener){
        // Reports an empty file path together with the current config's image type.
        listener.onPhotoResult(FAILED_WITH_GRANT_PERMISSIONS, getResultMessage(FAILED_WITH_GRANT_PERMISSIONS), "", config.getImageType())
    }

    /**
     * Builds {"<view type>":{"camera":{"resultCode":"4","resultMessage":"未获取到相关权限"}}}. With the
     * default config the outer key is "back".
     */
    private fun cancelCallBackNew(listener: PhotoTakenListenerNew){
        val result = JSONObject()
        val camera = JSONObject()
        try {
            camera.put("resultCode", FAILED_WITH_GRANT_PERMISSIONS)
            camera.put("resultMessage", getResultMessage(FAILED_WITH_GRANT_PERMISSIONS))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        result.put("camera",camera)
        val resultObject = JSONObject()
        resultObject.put(getConfigNew().getCustomSurfaceViewType(), result)
        listener.onPhotoResult(resultObject.toString())
    }

    private fun startActivity(context: Activity, listener: PhotoTakedListener){
        // The callback is registered before the activity starts so it is already in place when the
        // result comes back.
        addCtripOnActivityResultCallbacks(listener)
        context.startActivityForResult(Intent(context, CustomCameraActivity::class.java), REQUEST_CUSTOM_CAMERA)
    }

    private fun addCtripOnActivityResultCallbacks(listener: PhotoTakedListener) {
        CtripActivityResultManager.getInstance().addCtripOnActivityResultCallbacks(object : CtripActivityResultManager.CtripOnActivityResultCallback {
            override fun onResult(aty: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                // Other request codes return false and leave the callback registered. On a match
                // it removes itself first, so it fires only once.
                if (requestCode == REQUEST_CUSTOM_CAMERA) {
                    CtripActivityResultManager.getInstance().removeCtripOnActivityResultCallbacks(this)
                    // Worked cases: RESULT_OK with code "0" and a path gives "0". RESULT_OK with
                    // an empty code and a path gives "1". RESULT_OK with no path gives "3"
                    // whatever the code. Any other result code gives "1" with an empty path.
                    var result = CANCEL//默认用户取消
                    var filePath = ""
                    if (resultCode == Activity.RESULT_OK) {
                        filePath = data?.getStringExtra(CustomCameraActivity.IMAGE_PATH) ?: ""
                        result = data?.getStringExtra(CustomCameraActivity.RESULT_CODE) ?: ""
                        if (StringUtil.emptyOrNull(result)) {
                            result = CANCEL
                        }
                        if (StringUtil.emptyOrNull(filePath)) {
                            result = FAILED_WITH_SAVE
                        }
                    }
                    listener.onPhotoResult(result, getResultMessage(result), filePath, config.getImageType())
                    return true
                }
                return false
            }
        })
    }

    private fun startActivityNew(context: Activity, listener: PhotoTakenListenerNew){
        // The callback is registered before the activity starts, just as in startActivity.
        addCtripOnActivityResultCallbacksNew(listener)
        context.startActivityForResult(Intent(context, CustomCameraActivityNew::class.java), REQUEST_CUSTOM_CAMERA)
    }

    private fun addCtripOnActivityResultCallbacksNew(listener: PhotoTakenListenerNew) {
        CtripActivityResultManager.getInstance().addCtripOnActivityResultCallbacks(object : CtripActivityResultManager.CtripOnActivityResultCallback {
            override fun onResult(aty: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                if (requestCode == REQUEST_CUSTOM_CAMERA) {
                    CtripActivityResultManager.getInstance().removeCtripOnActivityResultCallbacks(this)
                    // If data or the "result" extra is null, Kotlin's nullable string
                    // concatenation produces the text "null", and that text is what the listener
                    // receives.
                    val result = data?.getStringExtra("result")+""
                    listener.onPhotoResult(result)
                    return true
                }
                return false
            }
        })
    }

    /**
     * Only the two configs are reset. Result callbacks that are still waiting stay registered.
     */
    fun clear(){
        config = EMPTY_CONFIG
        configNew = EMPTY_CONFIG_NEW
    }

    /**
     * Any code not listed, including "6", "7" and "8", maps to "系统异常".
     */
    fun getResultMessage(resultCode: String):String{
        return when(resultCode){
            SUCCESS -> "成功"
            CANCEL -> "用户取消"
            FAILED_WITH_CALL_CAMERA -> "唤起相机失败"
            FAILED_WITH_SAVE -> "文件保存失败"
            FAILED_WITH_GRANT_PERMISSIONS -> "未获取到相关权限"
            FAILED_WITH_ERROR_REQUEST_PARAMS -> "缺少必要参数"
            else -> "系统异常"
        }
    }

    /**
     * Takes effect for every result delivered after this call, including results from a launch
     * already in progress.
     */
    fun setCustomConfig(customConfig: CustomCameraConfig){
        this.config = customConfig
    }

    fun setCustomConfigNew(customConfig: CustomCameraConfigNew){
        this.configNew = customConfig
    }

    /**
     * Among these, only getImageType is read in this class.
     */
    interface CustomCameraConfig{
        fun getImageType():String
        fun getCustomSurfaceViewType():String
        fun getCustomSurfaceViewName():String
        fun getSettingTextMap():HashMap<String, CharSequence>
        fun getMarginScale():Double
    }

    /**
     * Among these, only getCustomSurfaceViewType is read in this class, as the key of the
     * permission-failure JSON.
     */
    interface CustomCameraConfigNew{
        fun getCustomSurfaceViewType():String
        fun getCustomSurfaceViewSecondType():String
        fun getCustomSurfaceViewName():String
        fun getImageType():String
        fun getMarginScale():Double
        fun getRequestUrl():String
        fun getRequestParams(): JSONObject
        fun getUA():String
        fun getImageSize():Long
        fun getTipMsg():String
        fun getSecondTipMsg():String
        fun getImageKey():String
        fun getUploadImageType():String
    }

    interface PhotoTakedListener{
        // 返回码，返回码中文描述，文件路径，图片类型
        fun onPhotoResult(resultCode: String, resultMessage: String, filePath: String, type: String)
    }

    /**
     * Receives either the JSON built by cancelCallBackNew or the activity's "result" extra, passed
     * through as text.
     */
    interface PhotoTakenListenerNew{
        fun onPhotoResult(result: String)
    }

}
