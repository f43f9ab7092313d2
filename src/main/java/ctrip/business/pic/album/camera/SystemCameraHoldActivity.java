/*
 * Runs a single system camera capture for a caller registered in SystemCameraHoldCall. It reads
 * the intent id extra, launches the camera with a private output file, and reports done, error or
 * cancel to the callback stored under that id. On success it either returns the raw file at once
 * or, on a background thread, writes location EXIF, makes a scaled copy and saves the original to
 * the system album, then calls back on the UI thread. The activity finishes after every result,
 * and onDestroy removes the callback from the shared map.
 */
package ctrip.business.pic.album.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.base.ui.mediatools.base.CTMediaToolsBaseActivity;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtilV2;
import ctrip.business.pic.album.ui.PicSelectActivity;
import ctrip.business.pic.album.ui.PicSelectMCDConfig;
import ctrip.business.pic.album.utils.AlbumGalleryHelper;
import ctrip.business.pic.album.utils.SavePhotoToSystemAlbum;
import ctrip.business.pic.picupload.ImagePickerUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 系统相机 Holder Activity
 */
public class SystemCameraHoldActivity extends CTMediaToolsBaseActivity {
    /**
     * Matched in onActivityResultHandle; a result with any other code is treated as a cancel.
     */
    private static final int REQUEST_SYSTEM_CAMERA_CODE = 210;
    private String intentId;
    /**
     * Set in startSystemCamera and read when the result arrives; it is held only in memory, so a
     * recreated instance does not have it.
     */
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentId = getIntent().getStringExtra("intent_id_key");
        // A recreated instance launches no camera and never notifies the callback; finishing leads
        // to onDestroy, which drops it from the map.
        if (savedInstanceState != null) {
            // activity 被系统重建 -> 记录日志并关闭
            logCameraNotSuccess("activity has reCreate");
            finish();
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startSystemCamera(SystemCameraHoldActivity.this);
                }
            }, 0);
        }
    }


    private void startSystemCamera(Activity activity) {
        // finish() does not destroy synchronously, so the callback is still in the map when
        // callbackFail looks it up right after.
        if (!CTMediaToolsPermissionsUtilV2.checkHasPermissions(CTMediaToolsPermissionsUtilV2.getOpenCameraPermissions())) {
            finish();
            callbackFail(SystemCameraHoldCall.getCallbackByIntentId(intentId), "No camera permission");
            return;
        }

        // The camera app writes the full-size photo to this path through EXTRA_OUTPUT.
        String imagePath = CameraPhotoUtil.createNewPrivateImagePath();
        imageFile = new File(imagePath);

        Intent intent = new Intent();
        Uri fileUri = FileUtil.getFileUri(imageFile);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定拍照输出文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        if (activity instanceof CtripBaseActivity) {
            ((CtripBaseActivity) activity).ignoreDefaultAnim(true);
        }
        // Called on this same activity, so the result returns to onActivityResult below.
        activity.startActivityForResult(intent, REQUEST_SYSTEM_CAMERA_CODE);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches this holder closes it, and onDestroy then discards the pending
        // callback.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除回调
        SystemCameraHoldCall.removeCameraCallback(intentId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handled before finish(), while the callback is still registered.
        onActivityResultHandle(requestCode, resultCode);
        finish();
    }

    private void onActivityResultHandle(int requestCode, int resultCode) {
        // The callback is captured here and passed along, so the background compression path can
        // still report after onDestroy has removed the map entry.
        final SystemCameraHoldCall.SystemCameraCallback callback = SystemCameraHoldCall.getCallbackByIntentId(intentId);
        if (callback == null) {
            // callback == null
            logCameraNotSuccess("callback == null");
            return;
        }

        // A non-OK result, such as the user backing out of the camera, is reported as a cancel.
        if (requestCode == REQUEST_SYSTEM_CAMERA_CODE && resultCode == RESULT_OK) {
            // camera success
            if (imageFile == null || !imageFile.exists()) {
                callbackFail(callback, "imageFile not exists");
                return;
            }
            String originalPath = imageFile.getAbsolutePath();
            doCompressAndCallback(originalPath, callback);
        } else {
            callbackCancel(callback);
        }
    }


    private void doCompressAndCallback(final String originalPath, final SystemCameraHoldCall.SystemCameraCallback callback) {
        // only return originalPath
        if (PicSelectMCDConfig.onlyReturnOriginalPath()) {
            // callback
            callbackSuccess(callback, originalPath, originalPath);
            return;
        }

        // By the time this runs, onActivityResult has already called finish(), so the work
        // continues after the activity closes.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // 1. 写入 exif
                SavePhotoToSystemAlbum.saveCurrentLocationToExif(originalPath);
                // 2. 压缩
                String fileName = AlbumGalleryHelper.getFileName(originalPath);
                // The scaled copy gets the original's file name with a scaled_ prefix, inside the
                // picture selector's temporary folder.
                String imagePath = PicSelectActivity.PICSELECT_TEMPFOLDER_PATH + "/" + "scaled_" + fileName;
                // Stays null when compression throws, and the emptiness check below treats that
                // like an empty result.
                String compressImagePath = null;
                try {
                    compressImagePath = ImagePickerUtil.compressImageByScaleSize(originalPath, imagePath, 0, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(compressImagePath)) {
                    // 尝试直接取原图
                    compressImagePath = originalPath;
                }
                // 将拍照原图存入系统相册
                SavePhotoToSystemAlbum.insertToSystemAlbumBackgroundThread(originalPath,
                        CameraPhotoUtil.getPhotoSystemAlbumDirPath(), CameraPhotoUtil.createNewSystemAlbumPhotoName());
                // callback
                final String finalImagePath = compressImagePath;
                // Results are delivered on the UI thread, matching the direct-return path, which
                // already runs there.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackSuccess(callback, originalPath, finalImagePath);
                    }
                });
            }
        });
    }


    /**
     * Success is logged only when a callback exists, whereas failure and cancel are logged either
     * way.
     */
    private void callbackSuccess(final SystemCameraHoldCall.SystemCameraCallback callback, String originalPath, String imagePath) {
        if (callback != null) {
            callback.onDone(originalPath, imagePath);
            logCameraSuccess(originalPath, imagePath);
        }
    }

    private void callbackFail(final SystemCameraHoldCall.SystemCameraCallback callback, String msg) {
        if (callback != null) {
            callback.onError();
        }
        logCameraNotSuccess(msg);
    }

    private void callbackCancel(final SystemCameraHoldCall.SystemCameraCallback callback) {
        if (callback != null) {
            callback.onCancel();
        }
        logCameraNotSuccess("Cancel");
    }

    private void logCameraSuccess(String originalPath, String imagePath) {
        HashMap<String, Object> paramas = new HashMap<>();
        paramas.put("type", "system");
        paramas.put("originalPath", originalPath);
        paramas.put("imagePath", imagePath);
        // The flag tells traces from the direct-return path apart from those that went through
        // compression.
        paramas.put("onlyReturnOriginalPath", PicSelectMCDConfig.onlyReturnOriginalPath());
        UBTLogUtil.logDevTrace("o_take_pictures_success", paramas);
    }

    private void logCameraNotSuccess(String msg) {
        HashMap<String, Object> paramas = new HashMap<>();
        paramas.put("type", "system");
        paramas.put("msg", msg);
        paramas.put("onlyReturnOriginalPath", PicSelectMCDConfig.onlyReturnOriginalPath());
        UBTLogUtil.logDevTrace("o_take_pictures_not_success", paramas);
    }
}
