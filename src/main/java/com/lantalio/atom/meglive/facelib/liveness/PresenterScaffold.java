/*
 * Holds the per-run resources a LivenessPresenter works with. The constructor only copies the
 * builder's context, preview and extras. prepare must run next: it creates the request, action
 * helper, camera helper, sensor and media tools, then checks the network and, if that passes,
 * starts the camera permission request. Permission and activity results reach the permission
 * helper only once it exists. onPause stops the preview but keeps the camera open, and onDestroy
 * releases the camera, sensor and player, each guarded in case prepare never created it.
 */
package com.lantalio.atom.meglive.facelib.liveness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.meglive.facelib.R;
import com.lantalio.atom.meglive.facelib.camera.CameraHelper;
import com.lantalio.atom.meglive.facelib.constact.ConfigConstants;
import com.lantalio.atom.meglive.facelib.network.LivenessRequest;
import com.lantalio.atom.meglive.facelib.util.CommonUtil;
import com.lantalio.atom.meglive.facelib.util.MediaPlayerTool;
import com.lantalio.atom.meglive.facelib.util.PermissionHelper;
import com.lantalio.atom.meglive.facelib.util.SensorTool;

/**
 * What a presenter runs on: the caller's parameters (extras token, actions, ext), the camera, the
 * sensor, the voice prompts and the camera permission.
 */
class PresenterScaffold {
    private final Context context;
    private final TextureView textureView;
    private final Bundle bundle;
    private final LivenessPresenter presenter;
    private LivenessRequest request;
    private DetectionUIHelper uiHelper;
    private CameraHelper cameraHelper;
    private SensorTool sensorTool;
    private MediaPlayerTool mediaPlayerTool;
    private PermissionHelper permissionHelper;

    PresenterScaffold(LivenessPresenter.Builder builder, LivenessPresenter presenter) {
        this.context = builder.context;
        this.textureView = builder.textureView;
        // A missing bundle becomes an empty one, so the getString calls in prepare and
        // shouldUploadImages return null or defaults instead of failing.
        this.bundle = builder.bundle == null ? new Bundle() : builder.bundle;
        this.presenter = presenter;
        // Sets the debug flag globally in ConfigConstants, from construction on.
        ConfigConstants.setDebug(builder.isDebug);
    }

    /**
     * Builds the request and the helpers, then asks for the camera permission; false (after
     * reporting the network error) when there is no network.
     */
    boolean prepare(PreCallBack callBack) {
        request = new LivenessRequest();
        request.token = bundle.getString("token");
        request.ext = bundle.getString("ext");
        // Absent actions become "", which setActions turns into a single blink.
        request.actions = bundle.getString("actions", "");
        uiHelper = new DetectionUIHelper(context);
        uiHelper.setActions(request.actions);
        cameraHelper = new CameraHelper();
        sensorTool = new SensorTool(context);
        mediaPlayerTool = new MediaPlayerTool(context);
        // The helpers already exist here, so onDestroy can still release them if preparation
        // stops. In that case no permission helper is made, and later permission or activity
        // results are ignored.
        if (!CommonUtil.isNetAvailable(context)) {
            // Code 6 with the network error message, turned into result JSON by the presenter.
            callBack.onPreFinish(false, presenter.handleResult("6", context.getString(R.string.facelib_error_network)));
            return false;
        }
        permissionHelper = new PermissionHelper(getActivity(), presenter);
        permissionHelper.checkPermission();
        return true;
    }

    LivenessRequest getRequest() {
        return request;
    }

    DetectionUIHelper getUIHelper() {
        return uiHelper;
    }

    Activity getActivity() {
        // Requires the builder's context to be an Activity; any other context throws
        // ClassCastException.
        return (Activity) context;
    }

    Context getContext() {
        return context;
    }

    boolean isCameraReady() {
        // Reuses an open camera, otherwise tries to open the front one; needs prepare to have
        // created the camera helper first.
        return cameraHelper.getCamera() != null || cameraHelper.open();
    }

    CameraHelper getCameraHelper() {
        return cameraHelper;
    }

    TextureView getTextureView() {
        return textureView;
    }

    MediaPlayerTool getActionController() {
        return mediaPlayerTool;
    }

    SensorTool getSensorTool() {
        return sensorTool;
    }

    /**
     * The caller keeps the images itself (ext {"saveImage": true}) instead of the server check.
     */
    boolean shouldUploadImages() {
        String ext = bundle.getString("ext");
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        try {
            // Example: ext {"saveImage": true} gives true; a missing key, false, malformed JSON or
            // a non-object ext all give false.
            JSONObject json = JSON.parseObject(ext);
            return json != null && json.getBooleanValue("saveImage");
        } catch (Exception e) {
            return false;
        }
    }

    void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (permissionHelper != null) {
            permissionHelper.dealWithActivityResult(requestCode, resultCode, data);
        }
    }

    void onPause() {
        if (cameraHelper != null) {
            // Only the preview stops; the camera stays open, so isCameraReady can reuse it on
            // resume.
            cameraHelper.stopPreview();
        }
    }

    void onDestroy() {
        if (cameraHelper != null) {
            cameraHelper.release();
        }
        if (sensorTool != null) {
            sensorTool.release();
        }
        if (mediaPlayerTool != null) {
            mediaPlayerTool.release();
        }
    }
}
