/*
 * Wraps one android.hardware.Camera in a single shared instance reached through instance.
 * doOpenCamera opens a camera by id. doStartPreview sets JPEG output, continuous-picture focus
 * where the device offers it, and preview and picture sizes matched to the screen's landscape
 * resolution, then draws onto a SurfaceTexture. doTakePicture captures, and doStopPreview and
 * doStopCamera tear down. All these calls share the camera handle, its parameters and the
 * isPreviewing flag, so they must run in the order open, start preview, take picture or stop
 * preview, then stop camera.
 */
package ctrip.android.financev2.camera

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.Log
import android.view.Display
import android.view.WindowManager
import ctrip.android.basebusiness.camera.CamParaUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.LogUtil

class FinanceCameraManager {

    private val TAG = "FinanceCameraManager"

    /**
     * Null until doOpenCamera succeeds and again after doStopCamera; the other methods either
     * check it or force-unwrap it.
     */
    private var mCamera: Camera? = null
    private var mParams: Camera.Parameters? = null
    /**
     * Set true only after startPreview returns. Stopping, releasing or taking a picture clears it,
     * because the platform Camera ends the preview once a picture is taken, so the next capture
     * needs another doStartPreview.
     */
    private var isPreviewing = false
    private var mPreviwRate = -1f

    /**
     * Camera.open throws if the id is invalid or the camera cannot be opened; nothing is caught
     * here, and mCamera keeps its previous value in that case.
     */
    fun doOpenCamera(cameraId: Int) {
        mCamera = Camera.open(cameraId)
    }

    /**
     * @param surface     texture the preview is drawn on
     * @param orientation display orientation of the preview in degrees
     * @notice open camera preview
     */
    @Synchronized
    fun doStartPreview(surface: SurfaceTexture?, orientation: Int) {
        LogUtil.d("CameraManager", "doStartPreview...")
        try {
            // Does nothing if no camera is open or a preview is already running. A failure
            // anywhere below is only logged, and isPreviewing stays false, so a later call can try
            // again.
            if (mCamera != null && !isPreviewing) {
                mCamera!!.setDisplayOrientation(orientation)
                mParams = mCamera!!.parameters
                mParams?.pictureFormat = ImageFormat.JPEG
                CamParaUtil.getInstance().printSupportFocusMode(mParams!!)
                val focusModes = mParams?.getSupportedFocusModes()
                // Continuous-picture focus is set only when the device lists it; otherwise the
                // camera's current focus mode is kept.
                if (focusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                    mParams?.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                }

                //设置分辨率
                // Without a current activity the application context's window manager measures
                // the same default display.
                val wm = (CtripPayInit.getCurrentActivity() ?: FoundationContextHolder.getContext())!!
                        .getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val d: Display = wm.defaultDisplay
                val screenResolution = Point()
                d.getSize(screenResolution)
                // The screen size is turned landscape so it compares with the find methods'
                // landscape-flipped candidates; e.g. a portrait 1080x2340 display becomes
                // 2340x1080.
                val screenReslist = Point()
                screenReslist.x = screenResolution.x
                screenReslist.y = screenResolution.y
                if (screenResolution.x < screenResolution.y) {
                    screenReslist.x = screenResolution.y
                    screenReslist.y = screenResolution.x
                }

                if(mParams != null) {
                    val bestPreviewSize =
                        findBestPreviewSizeValue(mParams!!, screenReslist)
                    val bestPictureSize =
                        findBestPictureSizeValue(mParams!!, screenReslist)
                    mParams?.setPreviewSize(bestPreviewSize!!.x, bestPreviewSize.y)
                    mParams?.setPictureSize(bestPictureSize!!.x, bestPictureSize.y)
                }
                // Parameters are applied before the texture is attached and the preview is
                // started, so the preview runs with the chosen sizes.
                mCamera?.setParameters(mParams)
                mCamera?.setPreviewTexture(surface)
                mCamera?.startPreview()
                isPreviewing = true
            }
        } catch (e: Throwable) {
            PayLogUtil.logExceptionWithDevTrace(e, "pay_CameraManager_doStartPreview_error")
        }
    }

    /**
     * Same selection as findBestPreviewSizeValue, but over supported picture sizes with
     * MIN_PICTURE_PIXELS, and it falls back to the current picture size; every path returns a
     * Point.
     */
    private fun findBestPictureSizeValue(
        parameters: Camera.Parameters,
        screenResolution: Point
    ): Point? {
        val supportedPreviewSizes: MutableList<Camera.Size>? =
            parameters.supportedPictureSizes
        if (supportedPreviewSizes != null) {
            // Sorts by pixel count, largest first, so the first survivor of the filter below is
            // the largest suitable size; e.g. 4000x3000 (12,000,000) comes before 1920x1080
            // (2,073,600).
            supportedPreviewSizes.sortWith(Comparator<Camera.Size?> { a, b ->
                val aPixels = a!!.height * a.width
                val bPixels = b!!.height * b.width
                if (bPixels < aPixels) {
                    return@Comparator -1
                }
                if (bPixels > aPixels) {
                    1
                } else 0
            })
            // Drop sizes that are too small or whose aspect ratio is too far from the screen's
            val iterator = supportedPreviewSizes.iterator()
            while (iterator.hasNext()) {
                val supportedPreviewSize = iterator.next()
                if (supportedPreviewSize.width * supportedPreviewSize.height < MIN_PICTURE_PIXELS) {
                    iterator.remove()
                    continue
                }
                var isCandidatePortrait = supportedPreviewSize.width < supportedPreviewSize.height
                // Each candidate is compared as landscape, so a portrait 1080x1920 is treated as
                // 1920x1080 with ratio ≈ 1.778.
                var maybeFlippedWidth = if (isCandidatePortrait) supportedPreviewSize.height else supportedPreviewSize.width
                var maybeFlippedHeight = if (isCandidatePortrait) supportedPreviewSize.width else supportedPreviewSize.height
                val aspectRatio = maybeFlippedWidth.toDouble() / maybeFlippedHeight.toDouble()
                val camDiff = aspectRatio - (screenResolution.x.toDouble() / screenResolution.y.toDouble())
                // Against a 2340x1080 screen (ratio ≈ 2.167), a 1.778 candidate differs by ≈ 0.389
                // and a 2160x1080 one (2.0) by ≈ 0.167, so both are removed; only ratios within
                // 0.15 of the screen remain.
                if (Math.abs(camDiff) > MAX_ASPECT_DISTORTION) {
                    iterator.remove()
                    continue
                }
                // An exact landscape match is returned at once, in the camera's own orientation,
                // before the rest of the list is filtered.
                if (maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y) {
                    val exactPoint = Point(supportedPreviewSize.width, supportedPreviewSize.height)
                    Log.i("CameraConfiguration", "Found Picture size exactly matching screen size: $exactPoint")
                    return exactPoint
                }
            }
            // If no exact match, use the largest remaining size.
            if (!supportedPreviewSizes.isEmpty()) {
                // Index 0 is the largest remaining size because of the sort, and only sizes that
                // passed both filters are left.
                val largestPreview: Camera.Size? = supportedPreviewSizes[0]
                val largestSize = Point(largestPreview!!.width, largestPreview.height)
                Log.i("CameraConfiguration", "Using largest suitable Picture size: $largestSize")
                return largestSize
            }
        } else {
            Log.w("CameraConfiguration",
                "Device returned no supported Picture sizes; using default")
            // With no supported list at all, the camera's current picture size is used unchanged.
            val defaultSize: Camera.Size? = parameters.pictureSize
            return Point(defaultSize!!.width, defaultSize.height)
        }

        // If there is nothing at all suitable, return current picture size
        val defaultPreview: Camera.Size? = parameters.pictureSize
        // Reached when every candidate was filtered out.
        val defaultSize = Point(defaultPreview!!.width, defaultPreview.height)
        Log.i("CameraConfiguration", "No suitable preview sizes, using default: $defaultSize")
        return defaultSize
    }

    private fun findBestPreviewSizeValue(
        parameters: Camera.Parameters,
        screenResolution: Point
    ): Point? {
        // Mirrors findBestPictureSizeValue over preview sizes, using MIN_PREVIEW_PIXELS and the
        // current preview size as the fallback.
        val supportedPreviewSizes: MutableList<Camera.Size>? =
            parameters.supportedPreviewSizes
        if (supportedPreviewSizes != null) {
            supportedPreviewSizes.sortWith(Comparator<Camera.Size?> { a, b ->
                val aPixels = a!!.height * a.width
                val bPixels = b!!.height * b.width
                if (bPixels < aPixels) {
                    return@Comparator -1
                }
                if (bPixels > aPixels) {
                    1
                } else 0
            })
            // Drop sizes that are too small or whose aspect ratio is too far from the screen's
            val iterator = supportedPreviewSizes.iterator()
            while (iterator.hasNext()) {
                val supportedPreviewSize = iterator.next()
                if (supportedPreviewSize.width * supportedPreviewSize.height < MIN_PREVIEW_PIXELS) {
                    iterator.remove()
                    continue
                }
                var isCandidatePortrait = supportedPreviewSize.width < supportedPreviewSize.height
                var maybeFlippedWidth = if (isCandidatePortrait) supportedPreviewSize.height else supportedPreviewSize.width
                var maybeFlippedHeight = if (isCandidatePortrait) supportedPreviewSize.width else supportedPreviewSize.height
                val aspectRatio = maybeFlippedWidth.toDouble() / maybeFlippedHeight.toDouble()
                val distortion = Math.abs(aspectRatio - (screenResolution.x.toDouble() / screenResolution.y.toDouble()))
                if (distortion > MAX_ASPECT_DISTORTION) {
                    iterator.remove()
                    continue
                }
                if (maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y) {
                    val exactPoint = Point(supportedPreviewSize.width, supportedPreviewSize.height)
                    Log.i("CameraConfiguration", "Found preview size exactly matching screen size: $exactPoint")
                    return exactPoint
                }
            }
            // If no exact match, use the largest remaining size.
            if (!supportedPreviewSizes.isEmpty()) {
                val largestPreview: Camera.Size? = supportedPreviewSizes[0]
                val largestSize = Point(largestPreview!!.width, largestPreview.height)
                Log.i("CameraConfiguration", "Using largest suitable preview size: $largestSize")
                return largestSize
            }
        } else {
            Log.w("CameraConfiguration",
                "Device returned no supported preview sizes; using default")
            val defaultSize: Camera.Size? = parameters.previewSize
            return Point(defaultSize!!.width, defaultSize.height)
        }

        // If there is nothing at all suitable, return current preview size
        val defaultPreview: Camera.Size? = parameters.previewSize
        val defaultSize = Point(defaultPreview!!.width, defaultPreview.height)
        Log.i("CameraConfiguration", "No suitable preview sizes, using default: $defaultSize")
        return defaultSize
    }

    /**
     * Asks CamParaUtil for a picture size near previewRate, passing 800. If that result is
     * narrower than 800 pixels, it scans the supported picture sizes itself. It throws if no
     * camera is open or CamParaUtil returns null.
     */
    private fun getPictureSize(previewRate: Float): Camera.Size {
        val size: Camera.Size? = CamParaUtil.getInstance()
            .getPropPictureSize(mCamera!!.parameters.supportedPictureSizes,
                previewRate,
                800)
        if (size!!.width < 800) {
            var empty = mCamera!!.Size(0, 0)
            var largest = mCamera!!.Size(0, 0)
            var flag = false
            // largest and empty move only to a size strictly larger in both width and height than
            // their current value, so the result depends on list order. empty also needs a
            // height/width rate within 0.3 of previewRate.
            for (opSize in mCamera!!.parameters.supportedPictureSizes) {
                // For previewRate 0.5625, a 1920x1080 size (rate 0.5625) qualifies for empty,
                // while 640x640 (rate 1.0, difference 0.4375) can only become largest.
                val screenRate = opSize.height.toFloat() / opSize.width.toFloat()
                if (opSize.height > largest.height && opSize.width > largest.width) largest = opSize
                if (opSize.height > empty.height && opSize.width > empty.width && Math
                        .abs(screenRate - previewRate) <= 0.3) {
                    flag = true
                    empty = opSize
                }
            }
            // A rate-matching size wins; otherwise the largest size seen is returned, which stays
            // 0x0 if the list is empty.
            if (flag) return empty
            return largest
        } else {
            return size
        }
    }

    /**
     * Same procedure as getPictureSize, applied to preview sizes through getPropPreviewSize.
     */
    private fun getPreviewSize(previewRate: Float): Camera.Size {
        val size: Camera.Size? = CamParaUtil.getInstance()
            .getPropPreviewSize(mCamera!!.parameters.supportedPreviewSizes,
                previewRate,
                800)
        if (size!!.width < 800) {
            var empty = mCamera!!.Size(0, 0)
            var largest = mCamera!!.Size(0, 0)
            var flag = false
            for (opSize in mCamera!!.parameters.supportedPreviewSizes) {
                val screenRate = opSize.height.toFloat() / opSize.width.toFloat()
                if (opSize.height > largest.height && opSize.width > largest.width) largest = opSize
                if (opSize.height > empty.height && opSize.width > empty.width && Math
                        .abs(screenRate - previewRate) <= 0.3) {
                    flag = true
                    empty = opSize
                }
            }
            if (flag) {
                return empty
            }
            return largest
        } else {
            return size
        }
    }

    /**
     * Stops the preview but keeps the camera open, so doStartPreview can restart it on the same
     * handle.
     */
    @Synchronized
    fun doStopPreview() {
        if (null != mCamera) {
            mCamera!!.stopPreview()
            isPreviewing = false
        }
    }

    /**
     * Releases the camera and clears the handle; doOpenCamera must run again before any further
     * preview.
     */
    @Synchronized
    fun doStopCamera() {
        if (null != mCamera) {
            mCamera!!.release()
            mCamera = null
            isPreviewing = false
        }
    }

    /**
     * 拍照
     *
     * @param jpegCallBack
     */
    fun doTakePicture(jpegCallBack: Camera.PictureCallback) {
        // Ignored unless a preview is running. The shutter callback only logs, no raw callback is
        // passed, and the JPEG data arrives in jpegCallBack.
        if (isPreviewing && mCamera != null) {
            mCamera!!.takePicture(mShutterCallback, null, jpegCallBack)
            isPreviewing = false
        }
    }

    internal var mShutterCallback = Camera.ShutterCallback {
        LogUtil.d("CameraManager", "myShutterCallback:onShutter...")
    }

    companion object {
        /**
         * Largest allowed absolute difference between the landscape width/height ratios of a
         * candidate and the screen.
         */
        private const val MAX_ASPECT_DISTORTION = 0.15
        private const val MIN_PREVIEW_PIXELS = 480 * 320 // normal screen
        private const val MIN_PICTURE_PIXELS = 480 * 320 // normal screen
        /**
         * Created eagerly with the companion, so every caller of instance shares one camera handle
         * and one preview state.
         */
        private val mCameraInterface: FinanceCameraManager = FinanceCameraManager()
        val instance: FinanceCameraManager
            get() = mCameraInterface
    }
}
