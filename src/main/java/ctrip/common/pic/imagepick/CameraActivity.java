/*
 * Takes one photo with the system camera and reports it to the ImagePicker registered under the
 * pickerID extra. onCreate reads the extras and asks for camera and storage permission; once both
 * are granted, startCamera names a timestamped JPEG under the public DCIM/Ctrip folder and
 * launches capture with request code 1110. When the capture returns, onActivityResult triggers a
 * media scan and writes any cached location into EXIF, then either opens CropImage (code 291) or
 * builds a thumbnail and a size-limited copy in the picker's temp folder. cameraImagePath is saved
 * in instance state so a recreated activity can still find the photo, and any non-OK result or
 * missing file is reported as a cancel.
 */
package ctrip.common.pic.imagepick;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.common.R;
import ctrip.common.pic.cropimage.CropImage;
import ctrip.common.pic.support.GalleryHelper;
import ctrip.common.util.ExifHelper;
import ctrip.common.util.ImageUtils;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 通过程序调用系统相机进行拍照的Activity，调用前需要自行声明拍照的权限
 * 纯粹为了封装调用相机拍照这个功能，启动相机后，其他逻辑还是在上层调用
 */
public class CameraActivity extends CtripBaseActivity {

    private static final String TAG = "CameraActivity";
    /**
     * Request code that ties permission callbacks to this activity; the listener ignores grant and
     * deny callbacks carrying any other code.
     */
    protected final int PERMISSION_REQUEST_CODE_CAMER = 101;
    public static final String PARAM_CHANNEL = "PARAM_CHANNEL";

    public static final String PARAM_PICKER_ID = "PARAM_PICKER_ID";
    public static final String PARAM_MAX_IMAGE_FILE_SIZE = "PARAM_MAX_IMAGE_FILE_SIZE";
    public static final String PARAM_MAX_SELECT_COUNT = "PARAM_MAX_SELECT_COUNT";
    public static final String PARAM_CAN_EDIT = "PARAM_CAN_EDIT";

    private String pickerID;
    private boolean canEdit;
    /**
     * Target file for the capture; it is set before the camera starts and read when the capture
     * result arrives, so it must survive recreation.
     */
    private String cameraImagePath;
    private static final String STATE_CAMERA_IMAGE_PATH = "STATE_CAMERA_IMAGE_PATH";

    private String channel;
    /**
     * Size limit in bytes passed to the compression step, always kept within 1 to 204800.
     */
    private int maxImageFileSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_empty_layout);

        Intent intent = getIntent();
        if (intent != null) {
            pickerID = intent.getStringExtra(PARAM_PICKER_ID);
            // Clamped to 204800: an extra of 500000, 0, a negative value or no extra at all gives
            // 204800, while 100000 is kept.
            maxImageFileSize = intent.getIntExtra(PARAM_MAX_IMAGE_FILE_SIZE, 204800);
            if (maxImageFileSize <= 0 || maxImageFileSize > 204800) {
                maxImageFileSize = 204800;
            }
            canEdit = intent.getBooleanExtra(PARAM_CAN_EDIT, false);
            channel = intent.getStringExtra(PARAM_CHANNEL);
        }
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString(STATE_CAMERA_IMAGE_PATH);
        }
        // A restored path means the camera was already launched before recreation, so the activity
        // waits for onActivityResult instead of asking again and opening a second camera.
        if (cameraImagePath == null) {
            requestCameraPermission();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated activity would lose the file name and could not locate the
        // photo the camera wrote.
        outState.putString(STATE_CAMERA_IMAGE_PATH, cameraImagePath);
    }

    private void startCamera() {
        try {
            // 启动相机，拍照
            Intent intent = new Intent();

            // The folder is created if missing; the camera app writes the file itself through
            // EXTRA_OUTPUT.
            String appDir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/Ctrip/";
            File file = new File(appDir);
            if (!file.exists()) {
                file.mkdir();
            }
            // The file name is a timestamp down to the second. "HH" is the 24-hour hour field.
            String fileName =  DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            cameraImagePath = appDir + fileName;
            // The path is stored before the URI is built and the intent is sent, so the field
            // already holds the name when the result comes back.
            Uri imageUri = FileUtil.getFileUri(new File(cameraImagePath));

            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // If no app can handle the capture intent, the picker is told the request was
            // cancelled and the activity closes rather than staying empty on screen.
            if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                // 1110 must match the capture case in onActivityResult.
                startActivityForResult(intent, 1110);
            } else {
                onImagePickerCanceled();
                finish();
            }
        } catch (Throwable t) {
            // On an exception, a toast asks the user to retry; the activity is not finished here.
            t.printStackTrace();
            Toast.makeText(this, "启动相机失败,请重试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the picker by id on each call; null comes back when no picker is registered under
     * pickerID.
     */
    String getTempFolderPath() {
        ImagePicker imagePicker = ImagePicker.findInstance(pickerID);
        if (imagePicker != null) {
            return imagePicker.getTempFolderPath();
        }
        return null;
    }

    /**
     * Results go only to the picker found by pickerID; with none registered the list is dropped.
     */
    void onImagePickerSelected(ArrayList<ImagePicker.ImageInfo> imageInfoList) {
        ImagePicker imagePicker = ImagePicker.findInstance(pickerID);
        if (imagePicker != null) {
            imagePicker.onImagePickerSelected(imageInfoList);
        }
    }

    void onImagePickerCanceled() {
        ImagePicker imagePicker = ImagePicker.findInstance(pickerID);
        if (imagePicker != null) {
            imagePicker.onImagePickerCanceled();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, from the camera or from the crop screen, is reported as a cancel and
        // closes the activity.
        if (resultCode != RESULT_OK) {
            onImagePickerCanceled();
            finish();
            return;
        }
        switch (requestCode) {
            case 291: { // image returned from the crop editor
                String editImagePath = data.getStringExtra("image-path");
                if (editImagePath == null) {
                    // A crop result without a path returns here without reporting anything or
                    // finishing.
                    return;
                }
                ArrayList<ImagePicker.ImageInfo> imageInfoList = new ArrayList<>();
                ImagePicker.ImageInfo imageInfo = new ImagePicker.ImageInfo();
                imageInfo.originImagePath = editImagePath;
                String fileName = GalleryHelper.getFileName(editImagePath);
                String thumbnailPath = getTempFolderPath() + "/thumbnail_" + fileName;
                String scaledPath = getTempFolderPath() + "/scaled_" + fileName;
                try {
                    // Only channel "im" uses ImageUtils for the thumbnail; every other channel,
                    // null included, uses ImagePickerUtil with the value 100.
                    if (!StringUtil.emptyOrNull(channel) && channel.equals("im")) {
                        imageInfo.thumbnailPath = ImageUtils.createThumbnail(imageInfo.originImagePath, thumbnailPath);
                    } else {
                        imageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(imageInfo.originImagePath,
                                thumbnailPath, 100);
                    }

                    // The nested try lets a failed compression leave imagePath unset while the
                    // thumbnail is kept; a thumbnail failure skips compression altogether. Either
                    // way the image is still added and reported.
                    try {
                        imageInfo.imagePath = ImagePickerUtil.compressImageByScaleSize(imageInfo.originImagePath,
                                scaledPath, getMaxImageFileSize(), false);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                imageInfoList.add(imageInfo);
                onImagePickerSelected(imageInfoList);
                finish();
                break;
            }
            case 1110: { // picture choose from camera;
                // Relies on cameraImagePath having been set by startCamera or restored from saved
                // state.
                File origFile = new File(cameraImagePath);
                // The photo is missing, so the activity shows a toast, reports a cancel and
                // finishes.
                if (!origFile.exists()) {
                    Toast.makeText(FoundationContextHolder.getContext(), "照相失败", Toast.LENGTH_SHORT).show();
                    onImagePickerCanceled();
                    finish();
                    return;
                }
                try {
                    //通知相册应用刷新图片
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The broadcast asks the media scanner to index the new file so gallery apps
                    // can show it.
                    scanIntent.setData(FileUtil.getFileUri(origFile));
                    sendBroadcast(scanIntent);
                    // A location fix is written into the photo's EXIF only if one is already
                    // cached; nothing here requests a new fix.
                    CTCoordinate2D coordinate = CTLocationUtil.getCachedCoordinate();
                    if (coordinate != null) {
                        ExifHelper.saveLatLngIntoExif(cameraImagePath, coordinate.latitude, coordinate.longitude);
                    }

                    // With editing enabled the photo goes to CropImage with a 1:1 aspect; the
                    // activity stays open and its result comes back through case 291.
                    if (getCanEdit()) {
                        Intent editIntent = new Intent(this, CropImage.class);
                        editIntent.putExtra("image-path", cameraImagePath);
                        editIntent.putExtra("scale", true);
                        editIntent.putExtra("aspectX", 1);
                        editIntent.putExtra("aspectY", 1);
                        startActivityForResult(editIntent, 291);
                        return;
                    }

                    ArrayList<ImagePicker.ImageInfo> imageInfoList = new ArrayList<>();
                    ImagePicker.ImageInfo imageInfo = new ImagePicker.ImageInfo();
                    imageInfo.originImagePath = cameraImagePath;
                    String fileName = GalleryHelper.getFileName(cameraImagePath);
                    // Same thumbnail and scaled-copy steps as the crop case, but applied to the
                    // original camera file.
                    String thumbnailDataPath = getTempFolderPath() + "/thumbnail_" + fileName;
                    String scaledDataPath = getTempFolderPath() + "/scaled_" + fileName;
                    try {
                        if (!StringUtil.emptyOrNull(channel) && channel.equals("im")) {
                            imageInfo.thumbnailPath = ImageUtils.createThumbnail(imageInfo.originImagePath, thumbnailDataPath);
                        } else {
                            imageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(imageInfo.originImagePath,
                                    thumbnailDataPath, 100);
                        }
                        try {
                            imageInfo.imagePath = ImagePickerUtil.compressImageByScaleSize(imageInfo.originImagePath,
                                    scaledDataPath, getMaxImageFileSize(), false);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    imageInfoList.add(imageInfo);
                    onImagePickerSelected(imageInfoList);
                    finish();
                } catch (Throwable e) {
                    // An exception here shows a failure toast but neither reports a cancel nor
                    // finishes the activity.
                    Toast.makeText(FoundationContextHolder.getContext(), "照相失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    private void requestCameraPermission() {
        // Both permissions are requested together; the grant handler needs both to be held before
        // it starts the camera.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsDispatcher.checkPermissions(this, PERMISSION_REQUEST_CODE_CAMER, permissionListener, permissions);
    }

    /**
     * Receives the dispatcher's callbacks for the permission request; only this request code makes
     * it start the camera or close the activity.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
            if (requestCode == PERMISSION_REQUEST_CODE_CAMER) {
                LogUtil.e(TAG, "permissions.length==" + permissions.length);
                LogUtil.e(TAG, "permissions[0]==" + permissions[0]);
                LogUtil.e(TAG, "checkHasPermissions.WRITE_EXTERNAL_STORAGE==" + checkHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                LogUtil.e(TAG, "checkHasPermissions.CAMERA==" + checkHasPermissions(Manifest.permission.CAMERA));

                // Each permission is checked directly with checkSelfPermission rather than
                // trusting the callback list, so the camera starts only when camera and storage
                // access are both held.
                boolean status = permissions != null && permissions.length > 0
                        && checkHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && checkHasPermissions(Manifest.permission.CAMERA);
                if(status) {
                    startCamera();
                    LogUtil.e(TAG, "startCamera[1]==");
                }
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
            if (requestCode == PERMISSION_REQUEST_CODE_CAMER) {
                LogUtil.e(TAG, "onPermissionsDenied.length==" + permissions.length);
                LogUtil.e(TAG, "onPermissionsDenied permissions[0]==" + permissions[0]);
                LogUtil.e(TAG, "onPermissionsDenied .WRITE_EXTERNAL_STORAGE==" + checkHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                LogUtil.e(TAG, "onPermissionsDenied .CAMERA==" + checkHasPermissions(Manifest.permission.CAMERA));

                boolean status = permissions != null && permissions.length > 0;
                if (status) {
                    // When both permissions are reported denied, the activity closes only if
                    // neither is actually held; if one is held, it stays open and the camera is
                    // not started. A single denied permission always closes it.
                    if (permissions.length == 2) {
                        // close only when both permissions are missing
                        if (!checkHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && !checkHasPermissions(Manifest.permission.CAMERA)) {
                            finishCurrentActivity();
                            LogUtil.e(TAG, "onPermissionsDenied[1]==");
                        }
                    } else {
                        LogUtil.e(TAG, "onPermissionsDenied else==");
                        finishCurrentActivity();
                    }
                }
            }
        }

        @Override
        public void onShowRequestPermissionRationale(int requestCode, boolean isForceDeniedAndDoNotAskAgain, String... permissions) {
            // The rationale callback requests the same permissions again straight away, with the
            // same request code, without showing any explanation first.
            if (permissions != null && permissions.length > 0) {
                PermissionsDispatcher.requestPermissions(CameraActivity.this, requestCode, permissions);
            }
        }

        @Override
        public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {
            if (requestCode == PERMISSION_REQUEST_CODE_CAMER) {
                // An error from the dispatcher closes the activity for this request code.
                finishCurrentActivity();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //get or user denied the permission
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    private boolean checkHasPermissions(String permission) {
        // Uses the androidx PermissionChecker, which compares against PERMISSION_GRANTED to give a
        // true or false answer for one permission.
        return PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Read when the capture result arrives to decide whether to open the crop screen.
     */
    boolean getCanEdit() {
        return canEdit;
    }

    int getMaxImageFileSize() {
        return maxImageFileSize;
    }
}
