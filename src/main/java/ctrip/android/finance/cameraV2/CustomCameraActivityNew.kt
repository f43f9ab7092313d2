/*
 * Runs a full-screen photo-capture screen that takes one or two photos in sequence, saves each as
 * a cropped JPEG, uploads it as Base64 and returns a combined JSON result to the caller. The
 * TextureView comes from a view class loaded by name; its surface callbacks open the camera and
 * start the preview through FinanceCameraManager. A take-photo click leads to onPictureTaken, then
 * handleBitmap on a background thread, then uploadImage, and finally onUploadResponse. That last
 * step either finishes, switches to the second page type, or shows an error that the next click
 * turns into a retake. All results build up in mResult, keyed by capture type, and each update
 * re-sets the activity result.
 */
package ctrip.android.finance.cameraV2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout

import com.ctrip.apm.uiwatch.UIWatchIgnore

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.bus.Bus
import ctrip.android.finance.camera.CustomCameraManager
import ctrip.android.finance.camera.FinanceCameraManager
import ctrip.android.finance.util.CameraImageUtil
import ctrip.android.finance.util.CameraViewUtil
import ctrip.android.finance.util.FinanceClickListener
import ctrip.android.httpv2.CTHTTPCallback
import ctrip.android.httpv2.CTHTTPClient
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.httpv2.CTHTTPResponse
import ctrip.android.pay.common.R
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.FileUtil
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.UBTLogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import java.io.File
import java.io.FileOutputStream

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own camera JPEG callback and as the TextureView surface listener, so preview start
 * and stop follow the surface lifecycle as well as onResume and onPause.
 */
@UIWatchIgnore
class CustomCameraActivityNew : CtripBaseActivity(), Camera.PictureCallback, TextureView.SurfaceTextureListener {
    val TAG = "CustomCameraActivityNew"
    private var rootView: RelativeLayout? = null
    /**
     * Rotation in degrees passed to doStartPreview; recomputed each time prepareCamera runs.
     */
    private var mCameraOrientation: Int = 0
    private var mCustomView: CustomCameraViewNew? = null
    var mSurfaceView: TextureView? = null
    /**
     * Folder under the shared media folder where every captured JPEG is written; onCreate creates
     * it if it is absent.
     */
    private val mPath = FileUtil.MEDIA_FOLDER + "photo/"
    /**
     * Key of the current capture in mResult; it switches to the second-page type after the first
     * upload succeeds.
     */
    private var mCustomType: String = ""
    /**
     * Accumulated result with shape {type: {camera: {...}, upload: {...}}}, serialized into the
     * result intent on every update.
     */
    private var mResult = JSONObject()
    var mCameraInterface: FinanceCameraManager? = null
    private var mFront: Boolean = false
    /**
     * True on a fold device held upright with a short screen; the root view is then rotated
     * instead of forcing landscape.
     */
    var mIsTabletExtend = false
    /**
     * Set while an upload error is displayed; it makes the next shutter click a retake and stops
     * onResume and onPause from touching the camera.
     */
    var mIsShowError = false

    companion object {
        /**
         * Action ids passed to sendPageTrace: one for user clicks, one for custom upload events.
         */
        const val ACTION_CLICK = "3"
        const val ACTION_CUSTOM = "11"
    }

    /**
     * 是否处于 第二阶段拍照
     */
    private var mShowSecondPage = false
    /**
     * 是否已经拍摄第二页
     */
    private var mSecondPageTaken = false


    /**
     * initSetting must run before setContentView, because requestWindowFeature is rejected once
     * content has been added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initSetting()
        hideSystemUI()
        setContentView(R.layout.payv2_custom_root_camera_view)
        rootView = findViewById(R.id.payv2_root_view)
        val rotation = windowManager.defaultDisplay.rotation
        // Example: a 1800×2200 screen gives 2200/1800 ≈ 1.22, which is below 4/3 ≈ 1.33, so on an
        // upright fold device the extended-tablet layout is used.
        if (DeviceUtil.getScreenHeight().toFloat() / DeviceUtil.getScreenWidth() < 4.0f / 3.0f && DeviceUtil.isFoldDevice() && rotation == Surface.ROTATION_0) {
            mIsTabletExtend = true
        } else {
            //设置屏幕成横屏，用于相机识别画框
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        if (mIsTabletExtend) {
            rootView?.rotation = 90f
        }
        initCustomView()
        // A non-empty second type in the config enables the two-page flow handled in
        // onUploadResponse.
        mShowSecondPage = !StringUtil.emptyOrNull(CustomCameraManager.instance.getConfigNew().getCustomSurfaceViewSecondType())
        // The listener is set after initCustomView; if loading the view failed, mSurfaceView is
        // null and no camera is ever opened.
        mSurfaceView?.surfaceTextureListener = this
        val file = File(mPath)
        if (!file.exists() || !file.isDirectory) {
            file.mkdirs()
        }
        // With this false, onKeyDown passes the back key to the default handling.
        isCosumenBackKey = false
        // Stops any preview or camera the shared manager may still hold before this screen opens
        // its own through the surface callback.
        mCameraInterface = FinanceCameraManager.getInstance()
        mCameraInterface!!.doStopPreview()
        mCameraInterface!!.doStopCamera()
    }

    /**
     * Immersive-sticky flags keep the status and navigation bars hidden; a swipe only shows them
     * for a moment.
     */
    private fun hideSystemUI() {
        val decorView = window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Creates the configured view class by reflection, using a (Context) constructor. Any failure,
     * including a missing class, is logged and ends the activity with FAILED_WITH_CALL_CAMERA.
     */
    private fun initCustomView() {
        try {
            val clazz = baseContext.classLoader.loadClass(CustomCameraManager.instance.getConfigNew().getCustomSurfaceViewName())
            val constructor = clazz.getConstructor(Context::class.java)
            val o = constructor.newInstance(baseContext)
            // An object that is not both a CustomCameraViewNew and a View is silently ignored,
            // which leaves the screen without a preview.
            if (o is CustomCameraViewNew && o is View) {
                val view: CustomCameraViewNew = o
                mCustomView = view
                mSurfaceView = view.textureView
                view.setCancelListener(FinanceClickListener(View.OnClickListener { cancel(CustomCameraManager.CANCEL) }))
                view.setTakePhotoListener(FinanceClickListener(View.OnClickListener {
                    // Ignores clicks while a capture or upload is in progress, so doTakePicture is
                    // not called twice.
                    if(view.isLoading){
                        return@OnClickListener
                    }
                    //预览拍照
                    val param = HashMap<String, String>()
                    // After an error the click does not take a photo; it resets the view and
                    // reopens the camera, and the next click captures.
                    if (mIsShowError) {
                        param["state"] = "retake"
                        mIsShowError = false
                        view.reset()
                        //开始预览
                        try {
                            mCameraInterface!!.doStopPreview()
                            mCameraInterface!!.doStopCamera()
                            // Reopening goes through prepareCamera, so the camera id and display
                            // orientation are chosen again.
                            prepareCamera(mSurfaceView!!.surfaceTexture)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            PayLogUtil.logExceptionWithDevTrace(e, "c_pay_click_start_preview_failed")
                            cancel(CustomCameraManager.FAILED_WITH_TAKE_PHOTO_FAILED)
                        }
                    } else {
                        param["state"] = "take"
                        // Loading starts before doTakePicture, so the isLoading guard blocks
                        // further clicks until the view is reset or hidden.
                        view.startLoading()
                        try {
                            mCameraInterface!!.doTakePicture(this)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            PayLogUtil.logExceptionWithDevTrace(e, "c_pay_take_photo_failed")
                            cancel(CustomCameraManager.FAILED_WITH_TAKE_PHOTO_FAILED)

                        }
                    }
                    sendPageTrace(ACTION_CLICK, "ocr_take_photo_click", param)
                }))
                // The first page always uses the primary type; the second type is applied only in
                // onUploadResponse.
                mCustomType = CustomCameraManager.instance.getConfigNew().getCustomSurfaceViewType()
                view.setCustomType(mCustomType)
                view.setTipText(CustomCameraManager.instance.getConfigNew().getTipMsg())
                rootView?.addView(o)
                // Posted so the preview layout is adjusted after the root view has laid out the
                // newly added child.
                rootView?.post(object : Runnable {
                    override fun run() {
                        view.adjustPreviewLayout(mIsTabletExtend)
                    }

                })
            }
        } catch (e: Throwable) {
            PayLogUtil.logExceptionWithDevTrace(e, "c_pay_call_camera_failed")
            cancel(CustomCameraManager.FAILED_WITH_CALL_CAMERA)
        }
    }

    private var isCosumenBackKey: Boolean = false

    /**
     * Keeps the screen on and hides the title bar and status bar during capture.
     */
    private fun initSetting() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN))
    }

    /**
     * Ends the screen with RESULT_CANCELED while keeping the whole of mResult.
     */
    fun cancel(resultCode: String) {
        val intent = Intent()
        // Writes the failure code only when the current type has no entry yet, so an earlier saved
        // or uploaded result for that type is not overwritten.
        if (mResult.optJSONObject(mCustomType) == null) {
            val paramsJson = JSONObject().apply {
                put("resultCode", resultCode)
            }
            val savedJson = JSONObject()
            savedJson.put("camera", paramsJson)
            mResult.put(mCustomType, savedJson)
        }
        intent.putExtra("result", mResult.toString())
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    /**
     * Looks for the first camera facing the wanted way. If none matches, cameraId stays 0, so a
     * device with no front camera falls back to camera 0.
     */
    fun prepareCamera(surface: SurfaceTexture?) {
        val numberOfCameras = Camera.getNumberOfCameras()

        //找到对应的摄像头编号
        val cameraInfo = Camera.CameraInfo()
        var cameraId = 0
        if (mFront) {
            for (i in 0 until numberOfCameras) {
                Camera.getCameraInfo(i, cameraInfo)
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i
                    break
                }
            }
        } else {
            for (i in 0 until numberOfCameras) {
                Camera.getCameraInfo(i, cameraInfo)
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i
                    break
                }
            }
        }

        mCameraInterface!!.doOpenCamera(cameraId)
        // The orientation depends on the current display rotation, so it is computed after the
        // camera is chosen and before the preview starts.
        mCameraOrientation = getCameraDisplayOrientation(this, cameraId)

        mCameraInterface!!.doStartPreview(surface, mCameraOrientation)
    }

    /**
     * When the surface is not yet available, the camera is opened later in
     * onSurfaceTextureAvailable.
     */
    override fun onResume() {
        super.onResume()
        if (!mIsShowError && mSurfaceView != null && mSurfaceView!!.isAvailable) {
            prepareCamera(mSurfaceView?.surfaceTexture)
        }
    }

    /**
     * The camera is not stopped while an error is shown; the retake path stops and reopens it
     * itself.
     */
    override fun onPause() {
        super.onPause()
        if (!mIsShowError) {
            mCameraInterface!!.doStopPreview()
            mCameraInterface!!.doStopCamera()
        }
    }

    /**
     * Stops the preview at once so the captured frame stays frozen on screen while the image is
     * processed off the UI thread.
     */
    override fun onPictureTaken(data: ByteArray?, camera: Camera) {
        mCameraInterface!!.doStopPreview()
        // Captures the type now, because mCustomType can switch to the second page on the UI
        // thread before the background work finishes.
        val localCustomType = mCustomType
        ThreadUtils.runOnBackgroundThread(object : Runnable {
            override fun run() {
                handleBitmap(data, localCustomType)
            }
        })
    }

    /**
     * On success, shows success and after a 700 ms pause either moves to the second page or
     * finishes. On failure, shows the error and sets the retake state.
     */
    private fun onUploadResponse(uploadState: Boolean, errMsg: String) {
        if (uploadState) {
            mCustomView?.showSuccess()
            //上传成功后稍作停留：需要拍第二页则切换，否则关闭页面
            ThreadUtils.postDelayed(object : Runnable {
                override fun run() {
                    // The delayed task can run after the user has left, so it does nothing if the
                    // activity is finishing or destroyed.
                    if (this@CustomCameraActivityNew.isFinishing || this@CustomCameraActivityNew.isDestroyed) {
                        return
                    }
                    // mSecondPageTaken limits the flow to two pages: the second success reaches
                    // the finish branch.
                    if (mShowSecondPage && !mSecondPageTaken) {
                        //补充拍照数据
                        mSecondPageTaken = true
                        mCustomView?.hideLoading()
                        mCustomType = CustomCameraManager.instance.getConfigNew().getCustomSurfaceViewSecondType()
                        mCustomView?.setCustomType(mCustomType)
                        mCustomView?.setTipText(CustomCameraManager.instance.getConfigNew().getSecondTipMsg())
                        try {
                            // The camera was left open after the first shot with only its preview
                            // stopped, so restarting the preview is enough here.
                            mCameraInterface!!.startPreviewCamera()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            PayLogUtil.logExceptionWithDevTrace(e, "c_pay_start_preview_failed")
                            cancel(CustomCameraManager.FAILED_WITH_TAKE_PHOTO_FAILED)
                        }
                    } else {
                        this@CustomCameraActivityNew.finish()
                    }
                }
            }, 700)
        } else {
            // Loading is not hidden here, so the shutter keeps working only through the
            // mIsShowError retake branch.
            mCustomView?.showError(errMsg)
            mIsShowError = true
        }
    }

    /**
     * Runs on a background thread. It decodes the JPEG, crops it, re-encodes it at quality 50 into
     * a file named by millisecond timestamp, records the camera result, and uploads only if the
     * file was written.
     */
    private fun handleBitmap(data: ByteArray?, customType: String) {
        // Null or undecodable data leaves bitmap null, so nothing is written and the result
        // records FAILED_WITH_SAVE.
        val bitmap = if (data != null) BitmapFactory.decodeByteArray(data, 0, data.size) else null
        var resultSaved = false
        val file = File(mPath + java.lang.Long.toString(System.currentTimeMillis()) + ".jpg")
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            if (bitmap != null) {
                val matrix = Matrix()
                if (mFront) {
                    matrix.preRotate(270f)
                    matrix.setScale(-1f, 1f)
                    matrix.postTranslate(bitmap.width.toFloat(), 0f)
                    matrix.postRotate(90f)
                }
                // The crop rectangle is in source-bitmap coordinates and is applied together with
                // the matrix by createBitmap.
                val corpRect = getCorpRect(bitmap)
                val bm = Bitmap.createBitmap(bitmap, corpRect.left, corpRect.top, corpRect.width(), corpRect.height(),
                        matrix, false)
                // Quality 50 trades detail for a smaller upload; compressImageToBase64 may shrink
                // it further to the configured size.
                bm.compress(Bitmap.CompressFormat.JPEG, 50, fos)
                fos.flush()
                fos.close()
                resultSaved = true
                // Asks the media scanner to index the new file; sendBroadcast is posted to the UI
                // thread.
                ThreadUtils.runOnUiThread(object : Runnable {
                    override fun run() {
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.absolutePath))
                        sendBroadcast(intent)
                    }

                })
            }
        } catch (e: Throwable) {
            PayLogUtil.logExceptionWithDevTrace(e, "c_pay_save_camera_file_failed")
        } finally {
            try {
                // Closes the stream on the error path; on success it is already closed, and a
                // second close is harmless.
                fos?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Records the camera result even when saving failed, so the caller still receives the path
        // and a failure code.
        buildCameraResult(customType, resultSaved, file.absolutePath)
        if (resultSaved && file.exists()) {
            uploadImage(customType, file.absolutePath, CustomCameraManager.instance.getConfigNew().getImageSize())
        }
    }

    /**
     * Replaces any previous entry for this type, including an upload entry from a retaken shot,
     * and publishes RESULT_OK.
     */
    private fun buildCameraResult(customType: String, fileSaved: Boolean, filePath: String) {
        val result = JSONObject()
        if (fileSaved) {
            result.put("resultCode", CustomCameraManager.SUCCESS)
            result.put("resultMessage", CustomCameraManager.instance.getResultMessage(CustomCameraManager.SUCCESS))
        } else {
            result.put("resultCode", CustomCameraManager.FAILED_WITH_SAVE)
            result.put("resultMessage", CustomCameraManager.instance.getResultMessage(CustomCameraManager.FAILED_WITH_SAVE))
        }
        val resultJson = JSONObject()
        resultJson.put("sourceType", CustomCameraManager.instance.getConfigNew().getImageType())
        resultJson.put("sourcePath", filePath)
        result.put("resultData", resultJson)
        val imageResultJson = JSONObject()
        imageResultJson.put("camera", result)
        mResult.put(customType, imageResultJson)

        val intent = Intent()
        intent.putExtra("result", mResult.toString())
        setResult(Activity.RESULT_OK, intent)
    }


    /**
     * Runs on the calling background thread, sends the Base64 image with the configured request
     * parameters, and routes every outcome through buildUploadResult and then onUploadResponse.
     */
    private fun uploadImage(customType: String, imagePath: String, imageSize: Long) {
        val params = CustomCameraManager.instance.getConfigNew().getRequestParams()
        // Example: type "front" sends "2"; every other type, including the second page, sends "1".
        params.put("type", if ("front".equals(customType)) "2" else "1")

        //机器识别类型
        val base64 = CameraImageUtil.compressImageToBase64(imagePath, imageSize)
        // If encoding fails, the request is skipped and the failure is reported on the UI thread
        // with code "-1".
        if (TextUtils.isEmpty(base64)) {
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    val errParam = HashMap<String, String>()
                    errParam["errTips"] = "图片转码失败"
                    UBTLogUtil.logDevTrace("ocr_upload_image_base64_fail", null)
                    sendPageTrace(ACTION_CUSTOM, "ocr_upload_image_base64_fail", errParam)
                    buildUploadResult(customType, buildFailedResult("-1", "图片转码失败"))
                    onUploadResponse(false, "图片转码失败")
                }
            })
            return
        }
        UBTLogUtil.logTrace("ocr_upload_image", null)

        // The image field name comes from the config, so the server-side key can change without
        // code changes.
        params.put(CustomCameraManager.instance.getConfigNew().getImageKey(), base64)
        val request: CTHTTPRequest<JSONObject> = CTHTTPRequest.buildHTTPRequest(CustomCameraManager.instance.getConfigNew().getRequestUrl(),
                params, JSONObject::class.java)
        // 15 s timeout; when it expires the request ends in onError and is reported as a network
        // failure.
        request.timeout(15000)
        request.setSendImmediately(true)
        request.disableSOTPProxy(true)
        val ua = CustomCameraManager.instance.getConfigNew().getUA()
        if (!TextUtils.isEmpty(ua)) {
            val headers = HashMap<String, String>()
            headers["User-Agent"] = ua!!
            request.httpHeaders(headers)
        }
        sendPageTrace(ACTION_CUSTOM, "upload_and_check_single_start", null)
        CTHTTPClient.getInstance().sendRequest(request, object : CTHTTPCallback<JSONObject> {
            override fun onResponse(response: CTHTTPResponse<JSONObject>?) {
                val resultParam = HashMap<String, String>()
                val responseBean = response?.responseBean
                // A response counts as success only when the body has ret == true; a missing
                // response, a missing body or ret false is treated as failure.
                if (response == null || responseBean == null || !responseBean.optBoolean("ret")) {
                    resultParam["result"] = "0"
                    var errmsg: String? = ""
                    // The server's data.errTips is preferred as the message; it falls back to a
                    // fixed text when it is absent or empty.
                    val data = responseBean?.optJSONObject("data")
                    if (data != null) {
                        errmsg = data.optString("errTips")
                    }
                    if (errmsg.isNullOrEmpty()) {
                        errmsg = "网络请求结果异常"
                    }
                    resultParam["errTips"] = errmsg!!
                    // Keeps the server body when one exists; a synthetic "-2" result is built only
                    // when the body is missing.
                    buildUploadResult(customType, responseBean ?: buildFailedResult("-2", errmsg))
                    sendPageTrace(ACTION_CUSTOM, "error_caught_upload_and_check_single_error", resultParam)
                    onUploadResponse(false, errmsg)
                } else {
                    resultParam["result"] = "1"
                    buildUploadResult(customType, responseBean)
                    sendPageTrace(ACTION_CUSTOM, "upload_and_check_single_success", null)
                    onUploadResponse(true, "")
                }
                UBTLogUtil.logTrace("ocr_upload_image_result", resultParam)
            }

            // Transport failures record the error's code, or "null" when none is available, and
            // always show the same fixed message.
            override fun onError(error: CTHTTPError<*>?) {
                val resultParam = HashMap<String, String>()
                resultParam["result"] = "0"
                resultParam["errTips"] = "网络请求失败"
                buildUploadResult(customType, buildFailedResult("${error?.exception?.errorCode}", "网络请求失败"))
                sendPageTrace(ACTION_CUSTOM, "error_caught_upload_and_check_single_error", resultParam)
                UBTLogUtil.logTrace("ocr_upload_image_result", resultParam)
                onUploadResponse(false, "网络请求失败")
            }

        })
    }

    /**
     * Forwards page tracking to the "finance/sendPageTrace" bus endpoint with the action id,
     * action type and parameters.
     */
    fun sendPageTrace(actionId: String?, actionType: String?, params: Map<String, Any>?) {
        Bus.callData(this, "finance/sendPageTrace", actionId, actionType, params)
    }

    /**
     * Builds the same ret/errcode/errmsg shape as a server reply, so the caller reads local and
     * server failures the same way.
     */
    private fun buildFailedResult(errcode: String, errMsg: String): JSONObject {
        val json = JSONObject()
        try {
            json.put("ret", false)
            json.put("errcode", errcode)
            json.put("errmsg", errMsg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }

    /**
     * Adds the upload outcome under the camera entry for this type. If buildCameraResult has not
     * created that entry, the upload data is dropped but RESULT_OK is still set.
     */
    private fun buildUploadResult(customType: String, json: JSONObject?) {
        val cameraResultJson = mResult.optJSONObject(customType)
        cameraResultJson?.put("upload", json)
        val intent = Intent()
        intent.putExtra("result", mResult.toString())
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Back is consumed only while isCosumenBackKey is true; otherwise the default handling
     * finishes the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isCosumenBackKey) {
                return isCosumenBackKey
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Opens the camera as soon as the texture exists, covering the first launch when onResume
     * found no surface yet.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        LogUtil.d(TAG, "onSurfaceTextureAvailable  width = $width height = $height")
        prepareCamera(surface)

    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        LogUtil.d(TAG, "onSurfaceTextureSizeChanged  width = $width height = $height")

    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture; the camera is stopped first,
     * so it does not keep rendering into a released surface.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        mCameraInterface!!.doStopPreview()
        mCameraInterface!!.doStopCamera()
        LogUtil.d(TAG, "onSurfaceTextureDestroyed  ")

        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    /**
     * Reads the type and margin from getConfig(). For the CLIP type it returns CameraViewUtil's
     * clip rectangle with a 0.7 factor and the margin on both axes; otherwise it returns the full
     * bitmap.
     */
    private fun getCorpRect(bitmap: Bitmap): Rect {
        val width = bitmap.width
        val height = bitmap.height
        val config: CustomCameraManager.CustomCameraConfig = CustomCameraManager.instance.getConfig()
        if (CustomCameraManager.CLIP.equals(config.getImageType(), ignoreCase = true)) {
            val margin = config.getMarginScale()
            return CameraViewUtil.getClipRect(width, height, 0.7f, margin.toFloat(), margin.toFloat())
        } else {
            return Rect(0, 0, width, height)
        }
    }

    /**
     * Finds the preview rotation that makes the sensor image upright for the current display
     * rotation.
     */
    private fun getCameraDisplayOrientation(activity: Activity, cameraId: Int): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val rotation = activity.windowManager.defaultDisplay
                .rotation
        var degrees = 0
        // Any rotation value other than the four constants leaves degrees at 0.
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        var result: Int
        // Front cameras are mirrored, so the result is inverted. Example: sensor 270 and
        // ROTATION_0 give (270+0)%360 = 270, then (360−270)%360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360
            result = (360 - result) % 360
        } else {
            // Example: back sensor 90 and ROTATION_90 (landscape) give (90−90+360)%360 = 0; adding
            // 360 keeps the result from going negative.
            result = (info.orientation - degrees + 360) % 360
        }
        return result
    }
}
