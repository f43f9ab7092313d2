package ctrip.android.finance.camera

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
import android.os.Bundle
import android.view.KeyEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import com.ctrip.apm.uiwatch.UIWatchIgnore

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.finance.util.CameraViewUtil
import ctrip.android.pay.common.R
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.FileUtil
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import java.io.File
import java.io.FileOutputStream
import java.util.HashMap

// Implements PictureCallback (raw JPEG bytes via onPictureTaken) and SurfaceTextureListener (surface lifecycle callbacks)
@UIWatchIgnore
class CustomCameraActivity : CtripBaseActivity(), Camera.PictureCallback, TextureView.SurfaceTextureListener {
    private var mCameraOrientation = 0
    // mCameraInterface — FinanceCameraManager singleton wrapping Camera API for open/preview/capture
    var mCameraInterface: FinanceCameraManager? = null
    // mSurfaceView — TextureView hosting the live camera preview (not SurfaceView — TextureView allows GPU transformations)
    private var mSurfaceView: TextureView? = null
    // mPath — photo directory: MEDIA_FOLDER/photo/
    private val mPath = FileUtil.MEDIA_FOLDER + "photo/"
    // mIsTabletExtend — true on foldable devices at rotation 0 whose height/width ratio is below 4:3; root layout is rotated 90° instead of forcing landscape
    var mIsTabletExtend: Boolean = false
    val TAG = "CustomCameraActivity"
    // mFront — true for front-facing camera (CameraInfo.CAMERA_FACING_FRONT); controls matrix flip and camera lookup
    private var mFront = false
    // rootView — RelativeLayout holding the camera preview and overlays; rotated 90° when mIsTabletExtend
    private var rootView: RelativeLayout? = null
    // isCosumenBackKey — when true, onKeyDown ignores Back key to prevent mid-capture leave
    private var isCosumenBackKey = false

    companion object {
        // IMAGE_PATH — Intent extra key for absolute file path of saved photo
        val IMAGE_PATH: String = "image-path"
        // RESULT_CODE — Intent extra key for CustomCameraManager result code (SUCCESS, FAILED_WITH_SAVE, etc.)
        val RESULT_CODE: String = "result-code"
    }

    // initializes immersive fullscreen, detects tablet/foldable extend mode, adds CustomCameraView, starts SurfaceTexture listener, creates photo dir, stops any running preview/camera
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to run before setContentView, because requestWindowFeature throws once content
        // has been added.
        initSetting()
        hideSystemUI()
        setContentView(R.layout.payv2_custom_root_camera_view)
        rootView = findViewById<View?>(R.id.payv2_root_view) as RelativeLayout?

        mCameraInterface = FinanceCameraManager.instance

        val display = getWindowManager().getDefaultDisplay()
        val screenRotation = display.getRotation()
        // 1.3333334f is 4/3. A fold screen of 2000x1600 gives 1.25, which counts as extended, but
        // only while the display is at rotation 0.
        mIsTabletExtend = (DeviceUtil.getScreenHeight().toFloat()) / (DeviceUtil.getScreenWidth()) < 1.3333334f && DeviceUtil.isFoldDevice() && screenRotation == 0
        // 平板平摊或者手机 平摊
        if (!mIsTabletExtend) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        } else {
            // Extended screens keep their orientation and turn only the layout, so the preview
            // transform later gets mIsTabletExtend to match.
            rootView?.rotation = 90f
        }
        initCustomView()

        // start SurfaceTexture listener only after view hierarchy is set up — fires onSurfaceTextureAvailable when native TextureView is ready
        mSurfaceView?.setSurfaceTextureListener(this)

        // create photo directory (MEDIA_FOLDER/photo/) if not exists
        val pathDir = File(mPath)
        if (!pathDir.exists() || !pathDir.isDirectory()) {
            pathDir.mkdirs()
        }
        isCosumenBackKey = false
        // These calls run before onSurfaceTextureAvailable can fire, so a camera still held by the
        // shared manager is released before prepareCamera opens one.
        mCameraInterface!!.doStopPreview()
        mCameraInterface!!.doStopCamera()
    }

    // enters fullscreen immersive mode: hides status bar, navigation bar, uses IMMERSIVE_STICKY to reveal bars transiently on swipe
    private fun hideSystemUI() {
        val decorView = getWindow().getDecorView()
        decorView.setSystemUiVisibility((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN))
    }

    // dynamically loads CustomCameraView implementation by class name from config, sets listeners, adds to rootView, adjusts preview layout once laid out
    // reflection to load custom camera view by class name — use ProGuard rules to keep this class name in release builds
    private fun initCustomView() {
        try {
            // A missing class, a null config or a missing (Context) constructor all throw here,
            // and the catch ends the screen with FAILED_WITH_CALL_CAMERA.
            val view = getBaseContext().getClassLoader()!!.loadClass(CustomCameraManager.instance.getConfig()!!.getCustomSurfaceViewName())!!.getConstructor(Context::class.java)!!.newInstance(getBaseContext())
            // If the loaded object is not a CustomCameraView, nothing is added and mSurfaceView
            // stays null, so no surface listener is set and the camera is never opened.
            if (view is CustomCameraView && view is View) {
                mSurfaceView = view.getTextureView()
                // cancel listener — calls cancel() which returns RESULT_CANCELED with the CANCEL result code
                view.setCancelListener(View.OnClickListener { cancel(CustomCameraManager.CANCEL) })
                view.setTakePhotoListener(View.OnClickListener {
                    // show loading spinner, set back key block, call native capture
                    view.startLoading()
                    // Nothing shown clears this flag, so Back stays blocked from the first shutter
                    // press until the activity finishes.
                    isCosumenBackKey = true
                    mCameraInterface!!.doTakePicture(this@CustomCameraActivity)
                })
                view.setCustomType(CustomCameraManager.instance.getConfig()!!.getCustomSurfaceViewType())
                rootView?.addView(view)

                //等待view完成标准姿态后，做一次预览变换，注意主线程
                rootView?.post(Runnable {
                    //view大小确定后，做预览变换
                    view.adjustPreviewLayout(mIsTabletExtend)
                })
                initText(view, CustomCameraManager.instance.getConfig()!!.getSettingTextMap())
            }
        } catch (throwable: Throwable) {
            cancel(CustomCameraManager.FAILED_WITH_CALL_CAMERA)
            PayLogUtil.logExceptionWithDevTrace(throwable, "c_pay_call_camera_failed")
        }
    }

    // sets externally-configured text labels on CustomCameraView instance using viewWithTag lookups
    private fun initText(rootView: View, settingText: HashMap<String, CharSequence>) {
        // A key with no view carrying that tag makes findViewWithTag return null and the setText
        // call throws, which the caller's catch turns into a cancel.
        for (hashMap in settingText.entries) {
            (rootView.findViewWithTag<TextView>(hashMap.key)).setText(hashMap.value)
        }
    }

    // requests no title, enables KEEP_SCREEN_ON and FULLSCREEN window flags
    private fun initSetting() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    // returns Activity.RESULT_CANCELED with RESULT_CODE extra and finishes
    private fun cancel(resultCode: String?) {
        val intent = Intent()
        intent.putExtra(RESULT_CODE, resultCode)
        setResult(Activity.RESULT_CANCELED, intent)
        this.finish()
    }

    // finds the camera facing the wanted side (front if mFront, else back) or falls back to id 0, opens it, computes display orientation, starts preview
    private fun prepareCamera(surface: SurfaceTexture?) {
        val cameraCount = Camera.getNumberOfCameras()
        val cameraInfo = Camera.CameraInfo()
        // 1 and 0 are CAMERA_FACING_FRONT and CAMERA_FACING_BACK. If no camera matches, camera id
        // 0 is opened.
        val cameraType = if (this.mFront) 1 else 0
        var frontCameraId = 0
        for (i in 0..<cameraCount) {
            getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == cameraType) {
                frontCameraId = i
                break
            }
        }
        mCameraInterface!!.doOpenCamera(frontCameraId)
        mCameraOrientation = getCameraDisplayOrientation(this, frontCameraId)
        mCameraInterface!!.doStartPreview(surface, mCameraOrientation)
    }

    // queries camera info only when the privacy firewall allows the call
    private fun getCameraInfo(cameraId: Int, info: Camera.CameraInfo) {
        val type = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.hardware.Camera", "getCameraInfo")
        // When the check does not return listen, info keeps whatever values it already held.
        if (ActionType.listen == type) {
            Camera.getCameraInfo(cameraId, info)
        }
    }

    // callback from takePicture when JPEG bytes are ready; stops preview and hands decoding to a background thread
    override fun onPictureTaken(data: ByteArray?, camera: Camera) {
        // Stopping the preview freezes the last frame on screen while the bytes are decoded.
        mCameraInterface!!.doStopPreview()
        // post JPEG decoding + matrix transform to background thread to avoid ANR on UI thread
        ThreadUtils.runOnBackgroundThread(Runnable {
            handleBitmap(data)
        })
    }

    // decodes JPEG, applies hflip+rotate matrix for front camera, crops to border if IMAGE_TYPE_CLIP, saves to mPath, posts result to UI thread
    private fun handleBitmap(data: ByteArray?) {
        var saveSuccess = true
        val decodeBitmap = if (data != null) BitmapFactory.decodeByteArray(data, 0, data.size) else null
        // The name is the capture time in milliseconds, so two captures in the same millisecond
        // write to the same file.
        val file = File(this.mPath + System.currentTimeMillis() + ".jpg")
        try {
            FileOutputStream(file).use { fos ->
            if (decodeBitmap != null) {
                val transformMatrix = Matrix()
                // mirror front camera
                if (this.mFront) {

                    transformMatrix.preRotate(270.0f)
                    transformMatrix.setScale(-1.0f, 1.0f)
                    // Shifting by the width moves the mirrored pixels from negative x back into
                    // the range 0 to width, before the final 90° turn.
                    transformMatrix.postTranslate(decodeBitmap.getWidth().toFloat(), 0.0f)
                    transformMatrix.postRotate(90.0f)
                }
                val cropRect = getCorpRect(decodeBitmap)
                // The crop is taken in source pixels before the matrix is applied. A rect outside
                // the bitmap throws and is reported as FAILED_WITH_SAVE.
                val resizeBmp = Bitmap.createBitmap(decodeBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), transformMatrix, false)

                // Quality 50 trades detail for a smaller file.
                resizeBmp.compress(Bitmap.CompressFormat.JPEG, 50, fos)
                fos.flush()
                fos.close()
                ThreadUtils.runOnUiThread(Runnable {
                    this@CustomCameraActivity.sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", android.net.Uri.parse("file://" + file.getAbsolutePath())))
                })
            } else {
                saveSuccess = false
            }
            }
        } catch (throwable: Throwable) {
            saveSuccess = false
            PayLogUtil.logExceptionWithDevTrace(throwable, "c_pay_save_camera_file_failed")
        }

        // setResult and finish run on the UI thread whether or not saving worked.
        ThreadUtils.runOnUiThread(Runnable { // save photo Failed, so return SAVE FAIL.
            val intent: Intent?
            if (!saveSuccess) {
                intent = Intent()
                intent.putExtra(RESULT_CODE, CustomCameraManager.FAILED_WITH_SAVE)
                // still returns IMAGE_PATH even on save failure — callers must check RESULT_CODE before reading the path
                intent.putExtra(IMAGE_PATH, file.getAbsolutePath())
                // A save failure still returns RESULT_OK. Only cancel() returns RESULT_CANCELED,
                // so callers must tell the two apart by RESULT_CODE.
                setResult(Activity.RESULT_OK, intent)
                this@CustomCameraActivity.finish()
            } else {
                // save photo Success
                intent = Intent()
                intent.putExtra(RESULT_CODE, CustomCameraManager.SUCCESS)
                intent.putExtra(IMAGE_PATH, file.getAbsolutePath())
                setResult(Activity.RESULT_OK, intent)
                this@CustomCameraActivity.finish()
            }
        })
    }

    // blocks back key when mid-capture (isCosumenBackKey=true) to prevent activity leave during takePicture
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCosumenBackKey) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    // SurfaceTexture interface: when TextureView is ready, call prepareCamera() to open camera and start preview
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        LogUtil.d("CustomCameraActivity", "onSurfaceTextureAvailable  width = " + width + " height = " + height)
        prepareCamera(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        LogUtil.d("CustomCameraActivity", "onSurfaceTextureSizeChanged  width = " + width + " height = " + height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        mCameraInterface!!.doStopPreview()
        mCameraInterface!!.doStopCamera()
        LogUtil.d("CustomCameraActivity", "onSurfaceTextureDestroyed  ")
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // 什么都不用做
    }

    // computes crop rectangle: returns CLIP rect (marginScale-based inset) if imageType==CLIP, else full bitmap rect
    private fun getCorpRect(decodeBitmap: Bitmap): Rect {
        val bitmapWidth = decodeBitmap.getWidth()
        val bitmapHeight = decodeBitmap.getHeight()

        val cameraConfig = CustomCameraManager.instance.getConfig()
        val cropRect: Rect
        //判断imageType
        if (CustomCameraManager.CLIP.equals(cameraConfig!!.getImageType(), true)) {
            val marginScale = cameraConfig.getMarginScale().toFloat()
            cropRect = CameraViewUtil.getClipRect(bitmapWidth, bitmapHeight, 0.7f, marginScale, marginScale)
        } else {
            cropRect = Rect(0, 0, bitmapWidth, bitmapHeight)
        }
        return cropRect
    }

    // Camera helper: queries CameraInfo for camera ID, computes display rotation, returns the orientation used for the preview
    private fun getCameraDisplayOrientation(activity: Activity, cameraId: Int): Int {
        val info = Camera.CameraInfo()
        getCameraInfo(cameraId, info)
        val rotation = activity.getWindowManager().getDefaultDisplay().getRotation()
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
            else -> {}
        }
        var result: Int
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, a front sensor at 270 with the display at ROTATION_90 gives
            // (270+90)%360 = 0, and then (360-0)%360 = 0.
            result = (info.orientation + degrees) % 360
            result = (360 - result) % 360 // compensate the mirror
        } else { // back-facing
            // Adding 360 keeps the value non-negative before the modulo. A back sensor at 90 with
            // the display at ROTATION_90 gives (90-90+360)%360 = 0.
            result = ((info.orientation - degrees) + 360) % 360
        }

        return result
    }

}
