/*
 * Wraps a single android.hardware.Camera for a capture screen. openCamera releases any earlier
 * camera, opens the requested id through CameraHooks, refills the cached CameraInfo and applies
 * default focus, flash and preview-size parameters. After that, startPreview, takePicture,
 * onFocus, setFlashMode and the size helpers act on that open instance. Preview sizes are picked
 * by closest aspect ratio for the 9:16, 3:4 and full-screen keys. Flash support is cached
 * statically for the whole process. Most camera-using public methods return early when no camera
 * is held.
 */
package ctrip.business.pic.album.filter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraProxy {

    private static final String TAG = "CameraProxy";
    private boolean isDebug = true;
    private Camera mCamera;
    /**
     * Becomes true only after openCamera finishes every step. It is cleared by each releaseCamera,
     * and onFocus refuses to act while it is false.
     */
    private boolean isCameraOpen = false;
    /**
     * Reflects the outcome of the most recent openCamera call and stays false before the first
     * call.
     */
    private boolean mCameraOpenFailed = false;

    /** 当前预览预览尺寸*/
    private String mCurrentPreview = null;

    /** 当前的摄像机*/
    private int mCameraId;
    private int mCameraDirection;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Holds the last mode that setFlashMode actually applied, starting at OFF.
     */
    private FlashMode mFlashMode = FlashMode.OFF;
    private Context mContext;

    /** 3：4比例*/
    public static final String PREVIEW_3_4 = "PREVIEW_3_4";

    /** 9：16比例*/
    public static final String PREVIEW_9_16 = "PREVIEW_9_16";

    /** 屏幕尺寸*/
    public static final String PREVIEW_FULL = "PREVIEW_FULL";

    /**
     * Created once and refilled in place on each open. If the privacy check denies getCameraInfo,
     * it keeps the earlier values or the CameraInfo defaults.
     */
    private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();

    public interface SwitchCameraCallback {
        /**
         * supportFlash is true only when the camera lists flash modes and the device reports the
         * flash feature; see setDefaultParameters.
         */
        void callback(boolean supportFlash);
    }

    public enum FlashMode {
        ON, OFF, AUTO
    }

    //是否支持闪光灯（缓存结果）
    private static Boolean cameraFlashSupported;

    public CameraProxy(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * 打开相机资源
     * @param cameraId 摄像机id
     * @param previewKey 预览尺寸的key
     * @param switchCameraCallback 切换摄像机需要的回调事件
     * @return true 打开成功 false 打开失败
     */
    public boolean openCamera(int cameraId, String previewKey, SwitchCameraCallback switchCameraCallback) {
        // Stored before opening because setDefaultParameters reads it to choose the preview size.
        // It stays set even when opening fails.
        mCurrentPreview = previewKey;
        try {
            releaseCamera();                              //先释放原有资源
            mCamera = CameraHooks.openHook(cameraId);               //打开相机资源
            // 相机未能打开时（返回null）在此抛出异常
            mCamera.getParameters();
            mCameraId = cameraId;
            // The filled info drives getOrientation, isFlipHorizontal and getDisplayOrientation.
            CameraHooks.getCameraInfoHook(cameraId, mCameraInfo);
            setDefaultParameters(switchCameraCallback);
            isCameraOpen = true;
            mCameraOpenFailed = false;
            return true;
        } catch (Exception e) {
            // Releases a camera that opened but failed later, such as in setParameters, so the
            // next attempt can open it again. isCameraOpen is already false from the releaseCamera
            // call at the start.
            mCameraOpenFailed = true;
            if (mCamera != null) {
                try {
                    mCamera.release();
                } catch (Exception ignored) {}
            }
            mCamera = null;
            Log.i(TAG, "openCamera fail msg=" + e.getMessage());
        }
        return false;
    }

    /**
     * 释放摄像头
     */
    public void releaseCamera() {
        if (mCamera != null) {
            // If any step throws, the remaining steps are skipped, but release() still runs.
            try {
                // Turns the flash off while the camera can still take parameters, before it is
                // released.
                setFlashMode(FlashMode.OFF);
                mCamera.setPreviewCallback(null);
                CameraHooks.stopPreviewHook(mCamera);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    mCamera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCamera = null;
            }
        }
        // Cleared even when no camera was held.
        isCameraOpen = false;
    }

    public void onStop() {
        releaseCamera();
    }

    /**
     * 开始摄像机预览事件
     * @param surfaceTexture 预览使用的纹理
     * @param cb 预览帧回调
     */
    public void startPreview(SurfaceTexture surfaceTexture, Camera.PreviewCallback cb) {
        try {
            if (mCamera == null) return;
            // The texture must be attached before the preview starts. A null cb leaves any
            // callback set earlier in place.
            mCamera.setPreviewTexture(surfaceTexture);
            if (cb != null && mCamera != null) {
                mCamera.setPreviewCallback(cb);
            }
            CameraHooks.startPreviewHook(mCamera);
        } catch (Exception e) {
            // Failures are only printed, so callers learn nothing when the preview fails to start.
            e.printStackTrace();
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            CameraHooks.stopPreviewHook(mCamera);
        }
    }

    public int getOrientation() {
        if (mCameraInfo == null) {
            return 0;
        }
        return mCameraInfo.orientation;
    }

    public boolean isFlipHorizontal() {
        if (mCameraInfo == null) {
            return false;
        }
        // Reads the facing from CameraInfo, whereas isFrontCamera compares the camera id.
        return mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * 设置旋转图片角度
     * @param rotation 要旋转的角度
     */
    public void setRotation(int rotation) {
        if (mCamera != null) {
            Camera.Parameters localParameters = mCamera.getParameters();
            // Parameters.setRotation sets the rotation recorded for captured pictures, not for the
            // preview.
            localParameters.setRotation(rotation);
            mCamera.setParameters(localParameters);
        }
    }

    public void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback pictureCallback,
                            Camera.PictureCallback jpegCallback) {
        if (mCamera != null) {
            CameraHooks.takePictureHook(mCamera, shutterCallback, pictureCallback, jpegCallback);
        }
    }

    public int getDisplayOrientation(int degrees) {
        // degrees is treated as a small index: XOR with 0x02 swaps 0↔2 and 1↔3. For a front camera
        // with orientation 270, odd values flip (1→3); with orientation 90, even values flip
        // (0→2). All other cases return the input unchanged.
        boolean mirror = isFrontCamera();
        if(mirror) {
            if(mCameraInfo.orientation == 270 && (degrees & 0x01) == 1) {
                degrees ^= 0x02;
            } else if (mCameraInfo.orientation == 90 && (degrees & 0x01) == 0) {
                degrees ^= 0x02;
            }
        }
        return degrees;
    }

    public boolean needMirror() {
        boolean mirror = isFrontCamera();
        return mirror;
    }

    // 设置参数
    private void setDefaultParameters(SwitchCameraCallback switchCameraCallback) {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // When continuous-picture focus is not listed, the driver's default focus mode stays.
        if(supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        List<String> flashModes = parameters.getSupportedFlashModes();
        if (switchCameraCallback != null) {
            // Called before the parameters are applied. A camera without listed flash modes
            // reports false even on a device with a flash.
            switchCameraCallback.callback((flashModes != null && hasCameraFlash()));
        }
        if(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        //设置预览尺寸
        Map<String, Camera.Size> sizeList = getUserAbleSize();
        if (sizeList != null) {
            // A missing key falls back to PREVIEW_FULL. That entry can itself be null, which logs
            // code -1.
            Camera.Size size = sizeList.get(mCurrentPreview);
            if (size == null) {
                size = sizeList.get(PREVIEW_FULL);
            }
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }else {
                Map<String,Object> ext = new HashMap<String, Object>();
                ext.put("erro",-1);
                UBTLogUtil.logDevTrace("e_supported_p_sizes_empty",ext);
            }
        }else {
            Map<String,Object> ext = new HashMap<String, Object>();
            ext.put("erro",-2);
            UBTLogUtil.logDevTrace("e_supported_p_sizes_empty",ext);
        }

        // All defaults are applied in one call. If it throws, openCamera treats the whole open as
        // failed.
        mCamera.setParameters(parameters);
    }

    public Camera.Parameters getParameters() {
        // Throws a NullPointerException when no camera is open.
        return mCamera.getParameters();
    }

    public void setPreviewSize(int width, int height) {
        try {
            if (mCamera == null) return;
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(width, height);
            if (mCamera == null) return;
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 相机尺寸为横向，因此请求的宽高需要互换后再比较
    private Camera.Size getCloselyPreSize(int surfaceWidth, int surfaceHeight, List<Camera.Size> preSizeList) {

        int ReqTmpWidth;
        int ReqTmpHeight;
        ReqTmpWidth = surfaceWidth;
        ReqTmpHeight = surfaceHeight;

        // Looks for an exact match first: a 1080x2340 surface request matches a 2340x1080 camera
        // size.
        for (Camera.Size size : preSizeList) {
            if ((size.width == ReqTmpHeight) && (size.height == ReqTmpWidth)) {
                return size;
            }
        }

        Camera.Size closelySize = null;
        float hVScaleMin = Float.MAX_VALUE ;
        float tmpScale = 0;
        // Falls back to the closest aspect ratio. For (9,16) the ratio is 16/9 ≈ 1.778, so
        // 1920x1080 differs by 0 and 1280x960 by about 0.444. Because the comparison is strict, a
        // tie keeps the earlier list entry. An empty list yields null.
        float requestRatio = ((float) ReqTmpHeight) / ReqTmpWidth;
        for (Camera.Size size : preSizeList) {
            tmpScale = Math.abs(requestRatio - ((float) size.width) / size.height);
            if (hVScaleMin > tmpScale) {
                hVScaleMin = tmpScale;
                closelySize = size;
            }
        }
        if (closelySize == null) {
            return null;
        }
        return closelySize;
    }

    /**
     * Without a camera the map is empty. With one, PREVIEW_FULL is always present but may map to
     * null, while the 9:16 and 3:4 keys appear only for a found size with positive height.
     */
    public Map<String, Camera.Size> getUserAbleSize(){
        Map<String, Camera.Size> mResult = new HashMap<>();
        if (mCamera == null) return mResult;
        Camera.Parameters params = mCamera.getParameters();
        List<Camera.Size> mPreviewSizes = params.getSupportedPreviewSizes();

        //通过比例选择相应的尺寸
        Camera.Size target_9_Size = getCloselyPreSize(9, 16, mPreviewSizes);
        if(target_9_Size != null && target_9_Size.height > 0) {
            mResult.put(PREVIEW_9_16, target_9_Size);
        }
        Camera.Size target_3_Size = getCloselyPreSize(3, 4, mPreviewSizes);
        if(target_3_Size != null && target_3_Size.height > 0) {
            mResult.put(PREVIEW_3_4, target_3_Size);
        }
        Camera.Size full_size = getFullCameraSize(mPreviewSizes);
        mResult.put(PREVIEW_FULL, full_size);
        return mResult;
    }

    private Camera.Size getFullCameraSize(List<Camera.Size> sizeList){
        // Passes the screen size as the request, so a portrait screen is matched against landscape
        // camera sizes through the swap in getCloselyPreSize.
        return getCloselyPreSize(getScreenWidth(FoundationContextHolder.context), getScreenHeight(FoundationContextHolder.context), sizeList);
    }

    private class CameraSizeComparator implements Comparator<Camera.Size>{
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // Orders by width alone, so sizes of equal width compare as 0 whatever their heights.
            if(lhs.width == rhs.width){
                return 0;
            }
            else if(lhs.width > rhs.width){
                return 1;
            }
            else{
                return -1;
            }
        }

    }

    public int getNumberOfCameras() {
        // A static query that needs no open camera.
        return Camera.getNumberOfCameras();
    }

    public void setFlashMode(FlashMode flashMode) {
        if (mCamera == null) return;

        Camera.Parameters parameters = null;
        try {
            parameters = mCamera.getParameters();
        } catch (Exception ignored) {}
        if (parameters == null) return;

        String newSetting = "";
        if (flashMode == FlashMode.ON) {
            // ON prefers torch, then on. findSettableValue returns null when neither mode is
            // supported, and then no flash mode is set, though the parameters are still written
            // back.
            newSetting = findSettableValue(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON);
        } else if (flashMode == FlashMode.OFF) {
            newSetting = findSettableValue(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_OFF);
        } else if (flashMode == FlashMode.AUTO) {
            newSetting = findSettableValue(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_AUTO);
        }
        if (newSetting != null) {
            parameters.setFlashMode(newSetting);
        }
        try {
            mCamera.setParameters(parameters);
            if (newSetting != null) {
                // The recorded mode changes only when a supported value was found and
                // setParameters did not throw.
                mFlashMode = flashMode;
            }
        } catch (Exception ignored) {}
    }

    /**
     * 是否支持闪光灯
     */
    public static boolean hasCameraFlash() {
        // The first call asks PackageManager for FEATURE_CAMERA_FLASH. Any Throwable leaves false
        // cached for the rest of the process.
        if (cameraFlashSupported == null) {
            boolean ret = false;
            try {
                PackageManager packageManager = FoundationContextHolder.getContext().getPackageManager();
                ret = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            cameraFlashSupported = ret;
        }
        return cameraFlashSupported;
    }

    /**
     * Returns the first desired value, in argument order, that the camera supports, or null when
     * none is supported or the list is null.
     */
    private String findSettableValue(Collection<String> supportedValues, String... desiredValues) {
        String result = null;
        if (supportedValues != null) {
            for (String desiredValue : desiredValues) {
                if (supportedValues.contains(desiredValue)) {
                    result = desiredValue;
                    break;
                }
            }
        }
        return result;
    }

    public void onFocus(Point point, Camera.AutoFocusCallback callback) {
        LogUtil.d(TAG, "onFocus = ");
        if (!isCameraOpen || mCamera == null) return;
        Camera.Parameters parameters = null;
        try {
            parameters = mCamera.getParameters();
        } catch (Exception ignored) {}
        if (parameters == null) return;

        int maxNumFocusAreas = parameters.getMaxNumFocusAreas();
        // A maximum of zero or less means focus areas are unsupported, so only a plain autofocus
        // runs.
        if (maxNumFocusAreas <= 0) {
            // focus area not supported
            try {
                mCamera.autoFocus(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        List<Camera.Area> areas = new ArrayList<>();
        // Builds a 600x600 box around the point in the camera's -1000..1000 area space, then
        // clamps it. For point (900,-800): left 600, top -1100 becomes -1000, right 1200 becomes
        // 1000, bottom -500. The weight is 100.
        int left = point.x - 300;
        int top = point.y - 300;
        int right = point.x + 300;
        int bottom = point.y + 300;
        left = left < -1000 ? -1000 : left;
        top = top < -1000 ? -1000 : top;
        right = right > 1000 ? 1000 : right;
        bottom = bottom > 1000 ? 1000 : bottom;
        areas.add(new Camera.Area(new Rect(left,top, right, bottom), 100));

        parameters.setFocusAreas(areas);
        // The same box also drives metering.
        parameters.setMeteringAreas(areas);

        try {
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Autofocus runs even when setting the areas failed, falling back to the previous areas.
        try {
            mCamera.autoFocus(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getScreenWidth(Context context){
        WindowManager windowManger =(WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Returns the default display's pixel size in its current orientation.
        windowManger.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context){
        WindowManager windowManger =(WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManger.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public boolean cameraOpenFailed() {
        return mCameraOpenFailed;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public FlashMode getFlashMode() {
        return mFlashMode;
    }

    public boolean isCameraOpen() {
        return isCameraOpen;
    }

    public boolean isFrontCamera() {
        // Compares the id with the CAMERA_FACING_FRONT constant rather than mCameraInfo.facing, so
        // the result depends on how the device numbers its cameras. getDisplayOrientation and
        // needMirror rely on it.
        return mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

}
