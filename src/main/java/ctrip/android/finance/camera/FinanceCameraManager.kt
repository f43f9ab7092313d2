/*
 * Wraps one legacy android.hardware.Camera behind a shared instance. doOpenCamera opens it.
 * doStartPreview sets JPEG output, continuous-picture focus and the preview and picture sizes,
 * then binds a SurfaceTexture and starts preview. doTakePicture captures while preview runs, and
 * doStopPreview and doStopCamera tear down. The open, startPreview, stopPreview and takePicture
 * calls each go through a private helper that asks PrivacyManager first and calls the camera only
 * when the answer is ActionType.listen. mCamera, mParams and isPreviewing carry state between
 * calls, so the camera must be opened before preview and preview must be running before capture.
 */
package ctrip.android.finance.camera

import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.Camera.Size

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType
import com.knightboost.lancet.api.annotations.Proxy
import com.knightboost.lancet.api.annotations.TargetClass

import ctrip.android.basebusiness.camera.CamParaUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.util.LogUtil

class FinanceCameraManager {
    companion object {
        /**
         * Created eagerly and returned by both getInstance and instance, so every caller shares
         * one camera handle and one preview flag.
         */
        private val mCameraInterface: FinanceCameraManager = FinanceCameraManager()
        @JvmStatic
        fun getInstance(): FinanceCameraManager {
            return mCameraInterface
        }

        @get:JvmName("instanceValue")
        val instance: FinanceCameraManager
            get() = mCameraInterface
    }
    private var mCamera: Camera? = null
    private var mParams: Camera.Parameters? = null
    /**
     * Stops the start-preview paths from running twice and gates doTakePicture; only doStopPreview
     * clears it.
     */
    private var isPreviewing = false

    /**
     * Target preview resolution, also read by FinanceCustomCameraView to get its aspect ratio.
     */
    val DEFAULT_WIDTH = 1920
    val DEFAULT_HEIGHT = 1080
    private val TAG = "FinanceCameraManager"

    private var mPreviwRate = -1f
    internal var mShutterCallback: Camera.ShutterCallback = Camera.ShutterCallback { }

    fun doOpenCamera(cameraId: Int) {
        // mCamera becomes null when the privacy check does not return listen, which turns the
        // later preview and capture calls into no-ops.
        mCamera = openCamera(cameraId)
    }

    @Proxy("open")
    @TargetClass("android.hardware.Camera")
    private fun openCamera(cameraId: Int): Camera? {
        val openCamera = PrivacyManager.getInstance()
            .checkPrivacyV2(FwBaseContext.getContext(), "android.hardware.Camera", "open")
        if (ActionType.listen == openCamera) {
            return Camera.open(cameraId)
        }
        return null
    }

    fun startPreviewCamera(){
        // Restarts preview on the current camera without changing parameters or the surface,
        // unlike doStartPreview.
        if (mCamera != null && !isPreviewing) {
            mCamera?.let {
                startPreview(it)
            }
            isPreviewing = true
        }
    }

    @Proxy("startPreview")
    @TargetClass("android.hardware.Camera")
    private fun startPreview(camera: Camera){
        val startPreview =
            PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.hardware.Camera", "startPreview")
        if(ActionType.listen == startPreview){
            camera.startPreview()
        }

    }

    @Synchronized
    fun doStartPreview(surface: SurfaceTexture?, orientation: Int) {
        LogUtil.d(
            "CameraManager",
            "doStartPreview... orientation:$orientation"
        )
        try {
            if (mCamera != null && !isPreviewing) {
                // Parameters are read, edited and written back with setParameters before the
                // surface is attached and preview starts, because the preview size has to be set
                // before preview begins.
                mParams = mCamera!!.getParameters()
                mParams?.setPictureFormat(ImageFormat.JPEG) //设置照片的输出格式
                CamParaUtil.getInstance().printSupportFocusMode(mParams!!)
                val modes = mParams?.supportedFocusModes
                // Continuous-picture focus is requested only when the device lists it; otherwise
                // the default focus mode stays.
                if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    mParams?.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                }
                LogUtil.d(
                    TAG,
                    " this.supportedPreviewSizes:" + mParams?.supportedPreviewSizes
                )
                mParams?.let {
                    // The picture size is matched to the chosen preview size, so both share one
                    // shape; the defaults are used only when no preview size was found.
                    val targetSize = findBestMatchSize(it.supportedPreviewSizes, DEFAULT_WIDTH, DEFAULT_HEIGHT)
                    val pictureSize = findBestMatchSize(it.supportedPictureSizes, targetSize?.width?: DEFAULT_WIDTH, targetSize?.height?: DEFAULT_HEIGHT)
                    LogUtil.d(TAG, "getPreviewSize: ${targetSize?.width},${targetSize?.height}")
                    LogUtil.d(TAG, "pictureResolution:${pictureSize?.width},${pictureSize?.height}")
                    // If no size was found, the !! throws, the catch below logs it, and
                    // isPreviewing stays false.
                    it.setPreviewSize(targetSize!!.width, targetSize.height)
                    it.setPictureSize(pictureSize!!.width, pictureSize.height)
                }
                mCamera?.setParameters(mParams)
                mCamera?.setPreviewTexture(surface)
                mCamera?.let { startPreview(it) }
                isPreviewing = true
            }
        } catch (e: Throwable) {
            // Every failure, including camera errors from setParameters, is logged and swallowed,
            // so callers get no signal.
            PayLogUtil.logExceptionWithDevTrace(e, "pay_CameraManager_doStartPreview_error")
        }
    }

    /**
     * 查找Camera支持的最佳尺寸
     * @param sourceSizes 输入的不同尺寸的list
     * @param matchWidth 匹配的目标宽
     * @param matchHeight 匹配的目标高
     * @return 返回最佳尺寸，找不到返回null
     */

    private fun findBestMatchSize(
        sourceSizes: List<Size>?,
        matchWidth: Int,
        matchHeight: Int
    ): Size? {
        if (sourceSizes.isNullOrEmpty()) {
            LogUtil.e(TAG, "No available camera sizes found")
            return null
        }

        // For example, 1920x1080 gives about 1.778.
        val targetRatio = matchWidth.toDouble() / matchHeight
        LogUtil.d(TAG, "Target ratio: $targetRatio, resolution: ${matchWidth}x${matchHeight}")

        // 寻找完美匹配
        sourceSizes.find { it.width == matchWidth && it.height == matchHeight }?.let { exact ->
            LogUtil.d(TAG, "Found exact match: ${exact.width}x${exact.height}")
            return exact
        }

        // 过滤横屏分辨率并按比例差排序
        val landscapeSizes = sourceSizes.filter { it.width >= it.height }
        if (landscapeSizes.isEmpty()) {
            LogUtil.d(TAG, "No landscape sizes found, using all sizes")
        }
        val candidates = landscapeSizes.ifEmpty { sourceSizes }
           .sortedBy { size ->
                Math.abs(size.width.toDouble() / size.height - targetRatio)
            }

        // 在前3个最接近比例的尺寸中选择分辨率最接近的
        val bestSize = candidates.take(3).minByOrNull { size ->
            val ratioDiff = Math.abs(size.width.toDouble() / size.height - targetRatio)
            val resolutionDiff = Math.abs(size.width * size.height - matchWidth * matchHeight)
            // 组合评分（比例差权重更高）
            resolutionDiff + (ratioDiff * 1_000_000).toInt()
        } ?: candidates.firstOrNull()
        bestSize?.let { size ->
            LogUtil.d(TAG, "Selected best match: ${size.width}x${size.height}, ratio: ${size.width.toDouble()/size.height}")
        }
        return bestSize
    }

    @Synchronized
    fun doStopPreview() {
        if (null != mCamera) {
            // Stops preview through the privacy-checked helper and clears the flag so
            // doStartPreview can configure and start again; the camera stays open.
            stopPreview(mCamera!!)
            isPreviewing = false
        }
    }

    /**
     * 释放Camera
     */
    @Synchronized
    fun doStopCamera() {
        if (null != mCamera) {
            // release is called directly with no privacy check. Nulling mCamera makes later start
            // and capture calls no-ops until doOpenCamera runs again.
            mCamera!!.release()
            mCamera = null
        }
    }

    @Proxy("stopPreview")
    @TargetClass("android.hardware.Camera")
    private fun stopPreview(camera: Camera){
        val stopPreview =
            PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.hardware.Camera", "stopPreview")
        if(ActionType.listen == stopPreview){
            camera.stopPreview()
        }
    }

    fun doTakePicture(jpegCallBack: Camera.PictureCallback) {
        // Capture is tried only while isPreviewing is set. The raw callback is always null, so
        // only the shutter and JPEG callbacks are passed.
        if (isPreviewing) {
            mCamera?.let {
                takePicture(it, mShutterCallback, null, jpegCallBack)
            }
        }
    }
    @Proxy("takePicture")
    @TargetClass("android.hardware.Camera")
    private fun takePicture(
        camera: Camera,
        shutterCallback: Camera.ShutterCallback?,
        rawCallback: Camera.PictureCallback?,
        jpegCallback: Camera.PictureCallback?
    ){
        val takePicture =
            PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.hardware.Camera", "takePicture")
        if(ActionType.listen == takePicture){
            camera.takePicture(shutterCallback, rawCallback, jpegCallback)
        }
    }
}
