/*
 * Runs a full-screen photo capture: it loads a custom overlay view by class name, previews the
 * camera on that view's TextureView and takes one picture. The picture is cropped and saved as
 * JPEG, and the outcome returns to the caller through the RESULT_CODE and IMAGE_PATH extras. The
 * camera is driven through the shared FinanceCameraManager.instance, in this order. onCreate stops
 * any preview or camera left running, and onSurfaceTextureAvailable opens the chosen camera and
 * starts preview. onPictureTaken stops preview and hands the JPEG bytes to a background thread,
 * and onSurfaceTextureDestroyed stops everything. Once a picture is requested, isCosumenBackKey
 * swallows the back key until the activity finishes.
 */
package ctrip.android.financev2.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.common.R
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.FileUtil
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import java.io.File
import java.io.FileOutputStream
import java.util.HashMap

class CustomCameraActivity : CtripBaseActivity(), Camera.PictureCallback, TextureView.SurfaceTextureListener {
    val TAG = "CustomCameraActivity"
    private var mSurfaceView: TextureView? = null
    /**
     * When true, prepareCamera picks the front camera and handleBitmap applies the front-camera
     * matrix.
     */
    private var mFront = false
    /**
     * Directory for saved photos, created in onCreate if missing; each file is named by its
     * capture time in milliseconds.
     */
    private val mPath: String = FileUtil.MEDIA_FOLDER + "photo/"
    /**
     * True from the moment a picture is requested, so onKeyDown consumes back presses while saving
     * runs.
     */
    private var isCosumenBackKey: Boolean = false
    private var mCameraInterface: FinanceCameraManager? = null
    private var mCameraOrientation: Int = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before the content view is set, so this runs before
        // super.onCreate and setContentView.
        initSetting()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payv2_custom_root_camera_view)
        mCameraInterface = FinanceCameraManager.instance
        // The listener can only be attached once initCustomView has found the TextureView. If
        // loading failed, mSurfaceView stays null and no camera is opened.
        initCustomView()
        mSurfaceView?.let {
            it.surfaceTextureListener = this
        }
        val file = File(mPath)
        if (!file.exists() || !file.isDirectory) {
            file.mkdirs()
        }
        isCosumenBackKey = false
        // Stops any preview and camera still held by the shared manager before this screen opens
        // its own.
        mCameraInterface!!.doStopPreview()
        mCameraInterface!!.doStopCamera()
    }

    private fun initCustomView() {
        try {
            // The class name comes from the CustomCameraManager config, and the class must have a
            // public constructor taking a Context.
            val cView = baseContext.classLoader.loadClass(CustomCameraManager.instance.config.customSurfaceViewName)
            val constructor = cView.getConstructor(Context::class.java)
            val view = constructor.newInstance(baseContext)
            // A class that is not both a CustomCameraView and a View is ignored without
            // cancelling, leaving the screen without a preview.
            if (view is CustomCameraView && view is View) {
                mSurfaceView = view.getTextureView()
                view.setCancelListener {
                    cancel(CustomCameraManager.CANCEL)
                }
                // Capture path: show loading, lock the back key, then ask the manager to shoot
                // with this activity as the PictureCallback, which leads to onPictureTaken.
                view.setTakePhotoListener {
                    view.startLoading()
                    isCosumenBackKey = true
                    mCameraInterface!!.doTakePicture(this@CustomCameraActivity)
                }
                view.setCustomType(CustomCameraManager.instance.config.customSurfaceViewType)
                val rootView = findViewById<RelativeLayout>(R.id.payv2_root_view)
                rootView.addView(view)
                initText(view, CustomCameraManager.instance.config.settingTextMap)
            }
        } catch (e: Throwable) {
            cancel(CustomCameraManager.FAILED_WITH_CALL_CAMERA)
            PayLogUtil.logExceptionWithDevTrace(e, "c_pay_call_camera_failed")
        }
    }

    /**
     * Each map key is a view tag inside the custom view, and the matching TextView receives the
     * value as its text.
     */
    private fun initText(rootView: View, settingText: HashMap<String, CharSequence>) {
        settingText.forEach {
            val view = rootView.findViewWithTag<TextView>(it.key)
            view.setText(it.value)
        }
    }

    private fun initSetting() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Callers get RESULT_CANCELED plus the reason under RESULT_CODE.
     */
    private fun cancel(resultCode: String) {
        val intent = Intent()
        intent.putExtra(RESULT_CODE, resultCode)
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }


    private fun prepareCamera(surfaceTexture: SurfaceTexture) {
        // decide which camera to open
        val numberOfCameras = Camera.getNumberOfCameras()
        val cameraInfo = Camera.CameraInfo()
        // Falls back to camera 0 when no camera faces the wanted way or none exist.
        var cameraId = 0
        if (mFront) {
            if (numberOfCameras > 0) {
                for (i in 0 until numberOfCameras) {
                    Camera.getCameraInfo(i, cameraInfo)
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraId = i
                        break
                    }
                }
            }
        } else if (numberOfCameras > 0) {
            for (i in 0 until numberOfCameras) {
                Camera.getCameraInfo(i, cameraInfo)
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i
                    break
                }
            }
        }

        mCameraInterface!!.doOpenCamera(cameraId)
        // set img orientation
        mCameraOrientation = getCameraDisplayOrientation(this, cameraId)
        mCameraInterface!!.doStartPreview(surfaceTexture, mCameraOrientation)
    }

    override fun onPictureTaken(data: ByteArray?, camera: Camera) {
        //照完了，释放
        mCameraInterface!!.doStopPreview()
        ThreadUtils.runOnBackgroundThread(Runnable {
            handleBitmap(data)
        })
    }

    private fun handleBitmap(data: ByteArray?) {
        // Starts true and is cleared when the bytes do not decode or any step of writing throws.
        var isSuceesed = true
        // When data is null or cannot be decoded, no image is written and the failure branch runs.
        val bitmap = data?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        if (bitmap == null) isSuceesed = false
        val timeMillis = System.currentTimeMillis()
        // The file is opened even when decoding failed, and its path is reported in both outcomes.
        val file = File(mPath + timeMillis + ".jpg")
        try {
            FileOutputStream(file).use { outputStream ->
            bitmap?.let {
                val matrix = Matrix()
                // With mFront false the matrix stays identity, so createBitmap only crops.
                if (mFront) {
                    matrix.preRotate(270f)
                    matrix.setScale(-1f, 1f)
                    matrix.postTranslate(bitmap.width.toFloat(), 0f)
                    matrix.postRotate(90f)
                }
                val corpRect = getCorpRect(it)
                // Crops to getCorpRect, then stores the result as JPEG at quality 50.
                val resizedBitmap = Bitmap.createBitmap(it, corpRect.left, corpRect.top, corpRect.width(), corpRect.height(), matrix, false)
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream)
                outputStream.flush()
                outputStream.close()
                // Asks the media scanner to index the new file so it shows up in galleries.
                ThreadUtils.runOnUiThread {
                    val pathUri = "file://" + file.absolutePath
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(pathUri)))
                }
            }
            }
        } catch (e: Throwable) {
            isSuceesed = false
            PayLogUtil.logExceptionWithDevTrace(e, "c_pay_save_camera_file_failed")
        }
        ThreadUtils.runOnUiThread(Runnable {
            val intent = Intent()
            // Both outcomes return RESULT_OK; callers tell them apart by RESULT_CODE, either
            // SUCCESS or FAILED_WITH_SAVE.
            when {
                isSuceesed -> {
                    intent.putExtra(RESULT_CODE, CustomCameraManager.SUCCESS)
                    intent.putExtra(IMAGE_PATH, file.absolutePath)
                    setResult(Activity.RESULT_OK, intent)
                }
                else -> {
                    intent.putExtra(RESULT_CODE, CustomCameraManager.FAILED_WITH_SAVE)
                    intent.putExtra(IMAGE_PATH, file.absolutePath)
                    setResult(Activity.RESULT_OK, intent)
                }
            }
            finish()
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when {
            // Returning true consumes the back key once capture has begun. Other keys, and back
            // before capture, go to the default handling.
            KeyEvent.KEYCODE_BACK == keyCode && isCosumenBackKey -> true
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Opening the camera waits for this callback because the preview needs a ready SurfaceTexture.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        LogUtil.d(TAG, "onSurfaceTextureAvailable  width = $width height = $height")
        prepareCamera(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        LogUtil.d(TAG, "onSurfaceTextureSizeChanged  width = $width height = $height")
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself once the camera is
     * stopped.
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
     * In CLIP mode (case-insensitive), the on-screen frame from CameraFocusView's formula is
     * mapped into bitmap pixels and widened by marginScale of the surrounding margin; otherwise
     * the whole bitmap is kept. The width and height variables end up holding the right and bottom
     * edges. Example: screen 1920 by 1080, bitmap 3840 by 2160, marginScale 0, scale 0.5 both
     * ways. That gives left 720, top 259, right 720 + 1200 / 0.5 = 3120 and bottom 259 + 756 / 0.5
     * = 1771. With marginScale 1 the rect covers the full bitmap.
     */
    private fun getCorpRect(bitmap: Bitmap): Rect {
        var width = bitmap.width
        var height = bitmap.height
        var left = 0
        var top = 0
        val config = CustomCameraManager.instance.config
        if (CustomCameraManager.CLIP.equals(config.imageType, true)) {
            val h = DeviceUtil.getScreenHeight()
            val w = DeviceUtil.getScreenWidth()
            val cameraHeight = h * 0.7
            val cameraWidth = cameraHeight / (0.63)
            val yTopBottom = (h - cameraHeight) * 0.4
            val marginScale = config.marginScale
            val rate = 1 - marginScale
            val screenRateY = h / bitmap.height.toFloat()
            val screenRateX = w / bitmap.width.toFloat()
            left = (((w - cameraWidth) / 2 * rate) / screenRateX).toInt()
            top = ((yTopBottom * rate) / screenRateY).toInt()
            height = top + ((cameraHeight + ((h - cameraHeight) * marginScale)) / screenRateY).toInt()
            width = left + ((cameraWidth + ((w - cameraWidth) * marginScale)) / screenRateX).toInt()
        }
        val rect = Rect(left, top, width, height)
        return rect
    }

    /**
     * Example: a back camera mounted at 90 degrees on an unrotated display gives (90 - 0 + 360) %
     * 360 = 90. A front camera mounted at 270 gives (360 - 270) % 360 = 90, because the front
     * formula also offsets the mirrored preview.
     */
    private fun getCameraDisplayOrientation(activity: Activity, cameraId: Int): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val rotation = activity.windowManager.defaultDisplay.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }
        return when (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            true -> (360 - (info.orientation + degrees) % 360) % 360
            false -> (info.orientation - degrees + 360) % 360
        }

    }

    /**
     * Extra keys under which the result code and saved image path are returned.
     */
    companion object {
        val IMAGE_PATH = "image-path"
        val RESULT_CODE = "result-code"
    }
}
