package ctrip.base.ui.mediatools.camera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ctrip.base.ui.mediatools.camera.callbck.OnCameraActionSupportCallback;
import ctrip.base.ui.mediatools.camera.callbck.OnCameraPositionChangedCallback;
import ctrip.base.ui.mediatools.camera.callbck.OnFlashStateChangedCallback;
import ctrip.base.ui.mediatools.camera.callbck.TakePhotoCallback;
import ctrip.base.ui.mediatools.util.CTMediaToolsFileStorageManagerUtil;
import ctrip.foundation.util.LogUtil;

/**
 * Camera preview of CTCameraView on android.hardware.Camera: opens the chosen camera while the
 * surface exists and the host is resumed, switches camera and flash, and saves a taken picture
 * as a JPEG file.
 */
public class CameraRenderView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;
    private CameraFacing mFacing = CameraFacing.BACK;
    private CameraFlashMode mFlashMode = CameraFlashMode.OFF;
    private boolean mSurfaceReady;
    private boolean mResumed = true;
    private OnCameraActionSupportCallback mActionSupportCallback;
    private OnCameraPositionChangedCallback mPositionChangedCallback;
    private OnFlashStateChangedCallback mFlashStateChangedCallback;

    public CameraRenderView(Context context) {
        this(context, null);
    }

    public CameraRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void onResume() {
        mResumed = true;
        openCamera();
    }

    public void onStop() {
        mResumed = false;
        closeCamera();
    }

    public void release() {
        mResumed = false;
        closeCamera();
        getHolder().removeCallback(this);
    }

    /**
     * A null facing switches to the other camera.
     */
    public void switchCamera(CameraFacing facing) {
        CameraFacing next = facing != null ? facing : (mFacing == CameraFacing.BACK ? CameraFacing.FRONT : CameraFacing.BACK);
        if (next == mFacing) {
            return;
        }
        mFacing = next;
        closeCamera();
        openCamera();
        if (mPositionChangedCallback != null) {
            mPositionChangedCallback.onCameraPositionChanged(mFacing);
        }
    }

    /**
     * A null mode moves on to the next mode of the cycle.
     */
    public void switchFlash(CameraFlashMode flashMode) {
        mFlashMode = flashMode != null ? flashMode : CameraFlashMode.getNextFlashMode(mFlashMode);
        applyFlashMode();
        if (mFlashStateChangedCallback != null) {
            mFlashStateChangedCallback.onFlashStateChanged(mFlashMode);
        }
    }

    public void setOnCameraActionSupportCallback(OnCameraActionSupportCallback callback) {
        mActionSupportCallback = callback;
    }

    public void setOnCameraPositionChangedCallback(OnCameraPositionChangedCallback callback) {
        mPositionChangedCallback = callback;
    }

    public void setOnFlashStateChangedCallback(OnFlashStateChangedCallback callback) {
        mFlashStateChangedCallback = callback;
    }

    /**
     * Without an open camera the callback gets an empty result.
     */
    public void takePhoto(final TakePhotoCallback callback) {
        if (mCamera == null) {
            if (callback != null) {
                callback.onTakePictureResult(new TakePhotoCallbackInfo());
            }
            return;
        }
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    TakePhotoCallbackInfo info = savePicture(data);
                    try {
                        camera.startPreview();
                    } catch (Exception e) {
                        LogUtil.e("CameraRenderView restart preview", e);
                    }
                    if (callback != null) {
                        callback.onTakePictureResult(info);
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e("CameraRenderView takePicture", e);
            if (callback != null) {
                callback.onTakePictureResult(new TakePhotoCallbackInfo());
            }
        }
    }

    private TakePhotoCallbackInfo savePicture(byte[] data) {
        TakePhotoCallbackInfo info = new TakePhotoCallbackInfo();
        if (data == null) {
            return info;
        }
        File file = new File(CTMediaToolsFileStorageManagerUtil.getTempMediaPath(), "camera_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            info.imagePath = file.getAbsolutePath();
            info.width = options.outWidth;
            info.height = options.outHeight;
        } catch (Exception e) {
            LogUtil.e("CameraRenderView save picture", e);
        }
        return info;
    }

    private void openCamera() {
        if (mCamera != null || !mSurfaceReady || !mResumed) {
            return;
        }
        int switchCamera = Camera.getNumberOfCameras() > 1 ? 1 : 0;
        try {
            int id = findCameraId(mFacing.getCameraFacing());
            mCamera = Camera.open(id);
            mCamera.setPreviewDisplay(getHolder());
            applyFlashMode();
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtil.e("CameraRenderView open camera", e);
            closeCamera();
        }
        if (mActionSupportCallback != null) {
            mActionSupportCallback.onCameraActionSupportResult(new CameraActionSupportModel(switchCamera, supportsFlash() ? 1 : 0));
        }
    }

    private int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    private boolean supportsFlash() {
        if (mCamera == null) {
            return false;
        }
        try {
            List<String> modes = mCamera.getParameters().getSupportedFlashModes();
            return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        } catch (Exception e) {
            return false;
        }
    }

    private void applyFlashMode() {
        if (mCamera == null || !supportsFlash()) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            String mode = Camera.Parameters.FLASH_MODE_OFF;
            if (mFlashMode == CameraFlashMode.AUTO) {
                mode = Camera.Parameters.FLASH_MODE_AUTO;
            } else if (mFlashMode == CameraFlashMode.TORCH) {
                mode = Camera.Parameters.FLASH_MODE_TORCH;
            }
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            LogUtil.e("CameraRenderView flash", e);
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                LogUtil.e("CameraRenderView close camera", e);
            }
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        closeCamera();
    }
}
