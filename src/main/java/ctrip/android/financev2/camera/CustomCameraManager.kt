/*
 * Keeps one shared manager that asks for camera and storage permissions, opens
 * CustomCameraActivity for a result, and turns what comes back into a result code, message, file
 * path and image type for a PhotoTakedListener. Settings are held in the shared config, which
 * setCustomConfig replaces and clear resets to the defaults. config.imageType is read when the
 * result is delivered, not when the camera starts, so the config should stay unchanged until the
 * listener has been called.
 */
package ctrip.android.financev2.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.PermissionChecker
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.paybase.utils.permission.PermissionCallback
import ctrip.common.CtripActivityResultManager
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil

class CustomCameraManager private constructor() {

    companion object {
        /**
         * Renames the Java getter to instanceValue so it does not clash with the explicit
         * getInstance() below.
         */
        @get:JvmName("instanceValue")
        val instance: CustomCameraManager = CustomCameraManager()

        @JvmStatic
        fun getInstance(): CustomCameraManager = instance

        /**
         * The same code launches the activity and picks out its result in the registered callback.
         */
        val REQUEST_CUSTOM_CAMERA = 32772

        //设置回调结果为成功
        val SUCCESS = "0"

        //设置回调结果为用户取消
        val CANCEL = "1"

        //设置回调结果为启动相机失败
        val FAILED_WITH_CALL_CAMERA = "2"

        //设置回调结果为文件保存失败
        val FAILED_WITH_SAVE = "3"

        //设置回调结果为未获取到相关权限
        val FAILED_WITH_GRANT_PERMISSIONS = "4"

        //设置回调结果为缺少必要参数
        val FAILED_WITH_ERROR_REQUEST_PARAMS = "5"

        // 裁剪后的照片
        val CLIP = "clip"

        // 保存环境照片
        val ENV = "env"
    }

    /**
     * Defaults are a 4:3 preview, a back-facing view, zero margin and clipped images;
     * settingTextMap builds a new empty map on every read.
     */
    private val EMPTY_CONFIG = object : CustomCameraManager.CustomCameraConfig {
        override val settingTextMap: HashMap<String, CharSequence>
            get() = HashMap()

        override val cameraPreviewRate: Float
            get() = 4 / 3f

        override val customSurfaceViewName: String
            get() = ""
        override val customSurfaceViewType: String
            get() = "back"
        override val marginScale: Double
            get() = 0.0
        override val imageType: String
            get() = CLIP
    }

    var config: CustomCameraConfig = EMPTY_CONFIG
        private set

    /**
     * 启动相机，拍照后回调
     * @param context Activity
     * @param listener PhotoTakedListener 结果回调
     */
    fun startCamera(context: Activity, listener: PhotoTakedListener) {
        // If getPermission() returns null, no request is made and the listener is never called.
        CtripPayInit.getPermission()?.requestPermissions(context, mutableListOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionCallback {
            override fun onCallback(permissions: List<String>?) {
                // With a null or empty list, the activity starts without checking again; otherwise
                // both permissions are checked, and if either is missing the listener gets "4" and
                // a toast is shown.
                if (permissions != null && permissions.isNotEmpty()) {
                    if (!checkHasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !checkHasPermissions(context, Manifest.permission.CAMERA)) {
                        cancelCallBack(listener)
                        CommonUtil.showToast("请打开权限")
                        return
                    }
                }
                startActivity(context, listener)
            }
            // Any failure in the request is reported to the listener as missing permissions.
            override fun onException(permissions: List<String>?, throwable: Throwable?) {
                LogUtil.e("CustomCameraManager", "requestPermissionsByFragment error. ${throwable?.message}")
                cancelCallBack(listener)
            }
        })
    }

    /**
     * 检查权限
     * @param context Context
     * @param permission String
     * @return boolean 是否有权限
     */
    private fun checkHasPermissions(context: Activity, permission: String): Boolean {
        return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 权限不足时，错误返回
     * @param listener PhotoTakedListener
     */
    private fun cancelCallBack(listener: PhotoTakedListener) {
        // Always reports "4" with an empty file path.
        val resultCode = FAILED_WITH_GRANT_PERMISSIONS
        listener.onPhotoResult(resultCode, getResultMessage(resultCode), "", config.imageType)
    }



    /**
     * 启动customCameraActivity
     * @param context Activity
     * @param listener PhotoTakedListener
     */
    private fun startActivity(context: Activity, listener: PhotoTakedListener) {
        // The callback is registered before the launch so the activity's result has a handler
        // waiting for it.
        addCtripOnActivityResultCallbacks(listener)
        val intent = Intent(context, CustomCameraActivity::class.java)
        context.startActivityForResult(intent, REQUEST_CUSTOM_CAMERA)
    }

    /**
     * 注册CustomCameraActivity的结果回调
     * @param listener PhotoTakedListener
     */
    private fun addCtripOnActivityResultCallbacks(listener: PhotoTakedListener) {
        CtripActivityResultManager.getInstance().addCtripOnActivityResultCallbacks(object : CtripActivityResultManager.CtripOnActivityResultCallback {
            override fun onResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                if (requestCode != REQUEST_CUSTOM_CAMERA) {
                    return false
                }
                // The callback removes itself on the first matching result, so each launch
                // notifies its listener only once.
                CtripActivityResultManager.getInstance().removeCtripOnActivityResultCallbacks(this)
                var image = ""
                var result = CANCEL
                // Example: RESULT_OK with a path but no result extra gives "1"; an empty path
                // gives "3" whatever the extra says; a result code that is neither OK nor CANCELED
                // keeps "1".
                if (resultCode == Activity.RESULT_OK) {
                    image = data?.getStringExtra(CustomCameraActivity.IMAGE_PATH) ?: ""
                    result = data?.getStringExtra(CustomCameraActivity.RESULT_CODE) ?: ""
                    if (StringUtil.emptyOrNull(result)) {
                        result = CANCEL
                    }
                    if (StringUtil.emptyOrNull(image)) {
                        result = FAILED_WITH_SAVE
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    result = CANCEL
                }
                listener.onPhotoResult(result, getResultMessage(result), image, config.imageType)
                // Returning true marks the result as handled, while the false above leaves other
                // request codes to other callbacks.
                return true
            }
        })
    }

    /**
     * 设置自定义UI
     * @param customConfig CustomCameraConfig
     */
    fun setCustomConfig(customConfig: CustomCameraConfig) {
        config = customConfig
    }

    /**
     * 清除自定义UI配置
     */
    fun clear() {
        config = EMPTY_CONFIG
    }

    /**
     * 获取resultCode对应的结果描述
     * @param resultCode String
     * @return String
     */
    fun getResultMessage(resultCode: String): String {
        // Any code not listed here gets a generic system error message.
        return when (resultCode) {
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
     * Supplies the text, preview ratio, view name, view type, margin and image type that the
     * camera screen reads from the manager's config.
     */
    interface CustomCameraConfig {

        /**
         * 拍摄照片后，回调类型
         * "clip"：返回裁减后的照片
         * "env"：返回未裁减时的照片，即通过摄像头获取到的原照片
         */
        val imageType: String

        /**
         * 自定义提示文字
         */
        val settingTextMap: HashMap<String, CharSequence>

        /**
         * 相机预览的宽高比
         */
        val cameraPreviewRate: Float

        val customSurfaceViewName: String

        val customSurfaceViewType: String

        val marginScale: Double
    }

    /**
     * Called exactly once for each path in this class that reaches it, with an empty filePath
     * whenever no image was saved.
     */
    interface PhotoTakedListener {
        /**
         * 拍照结果回调
         * @param resultCode String ：结果码在SUCCESS，CANCEL，FAILED_WITH_CALL_CAMERA，FAILED_WITH_SAVE，FAILED_WITH_GRANT_PERMISSIONS，FAILED_WITH_ERROR_REQUEST_PARAMS中
         * @param resultMessage String ：描述与错误码对应
         * @param filePath String
         * @param type String
         */
        fun onPhotoResult(resultCode: String, resultMessage: String, filePath: String, type: String)
    }
}
