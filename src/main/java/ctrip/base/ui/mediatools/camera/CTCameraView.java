/*
 * Camera view that inflates its layout and hands camera operations to the CameraRenderView it
 * contains. Lifecycle calls (onResume, onStop, release), camera and flash switching and the state
 * callbacks pass straight through. Photo results are routed through a wrapper, so the callback
 * stored by setTakePhotoCallback can be set or replaced independently of takePhoto.
 */
package ctrip.base.ui.mediatools.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.camera.callbck.OnCameraActionSupportCallback;
import ctrip.base.ui.mediatools.camera.callbck.OnCameraPositionChangedCallback;
import ctrip.base.ui.mediatools.camera.callbck.OnFlashStateChangedCallback;
import ctrip.base.ui.mediatools.camera.callbck.TakePhotoCallback;

public class CTCameraView extends FrameLayout implements ICameraOperation {
    /**
     * Found in init, which every constructor reaches, so the delegating methods use it without a
     * null check.
     */
    private CameraRenderView mSurfaceView;
    private TakePhotoCallback mTakePhotoCallback;

    public CTCameraView(@NonNull Context context) {
        this(context, null);
    }

    public CTCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTCameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // Attaches the inflated layout directly to this FrameLayout (attachToRoot true), so
        // findViewById below searches it.
        LayoutInflater.from(getContext()).inflate(R.layout.common_media_tools_camera_view, this, true);
        mSurfaceView = findViewById(R.id.camera_surfaceview);
    }

    @Override
    public void onResume() {
        mSurfaceView.onResume();
    }

    @Override
    public void onStop() {
        mSurfaceView.onStop();
    }


    @Override
    public void release() {
        mSurfaceView.release();
    }

    @Override
    public void setParams(CTCameraParams cameraParams) {
    }

    @Override
    public void switchCamera(CameraFacing facing) {
        mSurfaceView.switchCamera(facing);
    }

    @Override
    public void switchFlash(CameraFlashMode flashMode) {
        mSurfaceView.switchFlash(flashMode);
    }

    @Override
    public void setOnCameraActionSupportCallback(OnCameraActionSupportCallback cameraActionSupport) {
        mSurfaceView.setOnCameraActionSupportCallback(cameraActionSupport);
    }

    @Override
    public void setOnCameraPositionChangedCallback(OnCameraPositionChangedCallback cameraPositionChangedCallback) {
        mSurfaceView.setOnCameraPositionChangedCallback(cameraPositionChangedCallback);
    }

    @Override
    public void setOnFlashStateChangedCallback(OnFlashStateChangedCallback flashStateChangedCallback) {
        mSurfaceView.setOnFlashStateChangedCallback(flashStateChangedCallback);
    }

    @Override
    public void takePhoto() {
        // The wrapper reads mTakePhotoCallback when the result arrives, not when takePhoto is
        // called, so a callback set or cleared in between takes effect; with none set, the result
        // is dropped.
        mSurfaceView.takePhoto(new TakePhotoCallback() {
            @Override
            public void onTakePictureResult(TakePhotoCallbackInfo info) {
                if (mTakePhotoCallback != null) {
                    mTakePhotoCallback.onTakePictureResult(info);
                }
            }
        });
    }

    @Override
    public void setTakePhotoCallback(TakePhotoCallback takePhotoCallback) {
        this.mTakePhotoCallback = takePhotoCallback;
    }
}
