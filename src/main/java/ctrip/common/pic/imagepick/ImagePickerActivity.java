/*
 * Hosts the picker fragment and carries one picking session from its launch Intent back to the
 * caller's callback. onCreate copies the Intent extras into fields, capping the file size, and
 * exposes them through the getters. Only the camera mask URL is passed as a fragment argument.
 * Results go back by finding the ImagePicker under pickerID and calling its onImagePickerSelected
 * or onImagePickerCanceled. The string overload first writes a thumbnail and a scaled copy into
 * that picker's temp folder. onActivityResult handles the custom camera and crop screens and
 * normally finishes the activity.
 */
package ctrip.common.pic.imagepick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.KeyEvent;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.common.R;
import ctrip.common.pic.support.GSBaseActivity;
import ctrip.common.pic.support.GalleryHelper;
import ctrip.foundation.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ImagePickerActivity extends GSBaseActivity {
    public static final String PARAM_PICKER_ID = "PARAM_PICKER_ID";
    public static final String PARAM_MAX_SELECT_COUNT = "PARAM_MAX_SELECT_COUNT";
    public static final String PARAM_MAX_IMAGE_FILE_SIZE = "PARAM_MAX_IMAGE_FILE_SIZE";
    public static final String PARAM_CAN_EDIT = "PARAM_CAN_EDIT";
    public static final String PARAM_CAMERA_MASK_IMAGE_URL = "PARAM_CAMERA_MASK_IMAGE_URL";
    public static final String PARAM_IS_SHOW_CAMERA = "PARAM_IS_SHOW_CAMERA";
    public static final String PARAM_IS_WHITE_TITLE = "PARAM_IS_WHITE_TITLE";
    public static final String PARAM_IS_JUMP_AlBUM = "PARAM_IS_JUMP_AlBUM";
    public static final String PARAM_PICKER_TYPE = "PARAM_PICKER_TYPE";
    public static final String PARAM_PICKER_CHANNEL = "PARAM_PICKER_CHANNEL";
    public static final String PARAM_PICKER_PUBLIC = "PARAM_PICKER_PUBLIC";
    public static final String PARAM_PICKER_PICINFO = "PARAM_PICKER_PICINFO";
    public static final String FORCE_UPLOAD = "force_upload";

    private ImagePickerFragment fragment;
    private String pickerID;

    private int maxSelectCount;
    private int maxImageFileSize;
    private boolean canEdit;
    private boolean isShowCamera;
    /**
     * Static, so the value set by the latest onCreate is shared by every instance and outlives
     * this activity.
     */
    public static int pickerType;
    private String channel;
    private boolean isJumpAlbum;
    private boolean isPublic;
    private boolean needPicInfo;
    private boolean isForceUpload;
    private boolean isWhiteTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // savedInstanceState is not passed on, so the superclass gets no saved state to restore
        // before a fresh fragment is added below.
        super.onCreate(null);
        setContentView(R.layout.common_empty_layout);

        Intent intent = getIntent();
        if (intent != null) {
            this.pickerID = intent.getStringExtra(PARAM_PICKER_ID);
            // Defaults when an extra is absent: one image, camera tile shown, public upload, and
            // everything else false or null.
            this.maxSelectCount = intent.getIntExtra(PARAM_MAX_SELECT_COUNT, 1);
            this.maxImageFileSize = intent.getIntExtra(PARAM_MAX_IMAGE_FILE_SIZE, ImagePicker.DEFAULT_MAX_FILE_SIZE);
            // For example, 500 * 1024 or 0 both become 204800, while 100 * 1024 is kept.
            if (this.maxImageFileSize <= 0 || this.maxImageFileSize > ImagePicker.DEFAULT_MAX_FILE_SIZE)
                this.maxImageFileSize = ImagePicker.DEFAULT_MAX_FILE_SIZE;
            this.canEdit = intent.getBooleanExtra(PARAM_CAN_EDIT, false);
            this.isShowCamera = intent.getBooleanExtra(PARAM_IS_SHOW_CAMERA, true);
            this.isWhiteTitle = intent.getBooleanExtra(PARAM_IS_WHITE_TITLE, false);
            this.isJumpAlbum = intent.getBooleanExtra(PARAM_IS_JUMP_AlBUM, false);
            pickerType = intent.getIntExtra(PARAM_PICKER_TYPE, 0);
            this.channel = intent.getStringExtra(PARAM_PICKER_CHANNEL);
            this.isPublic = intent.getBooleanExtra(PARAM_PICKER_PUBLIC, true);
            this.needPicInfo = intent.getBooleanExtra(PARAM_PICKER_PICINFO, false);
            this.isForceUpload = intent.getBooleanExtra(FORCE_UPLOAD, false);
        }

        Bundle arguments = new Bundle();
        // With a null Intent, the fields keep Java defaults (0, false, null), pickerType keeps its
        // previous value, and the mask URL is an empty string.
        arguments.putString(PARAM_CAMERA_MASK_IMAGE_URL, intent != null ? intent.getStringExtra(PARAM_CAMERA_MASK_IMAGE_URL) : "");
        fragment = new ImagePickerFragment();
        fragment.setArguments(arguments);

        // onKeyDown looks the fragment up by this same tag.
        CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), fragment, "IMAGE_PICKER_FRAGMENT");
    }

    /**
     * Returns null once the picker has been removed from the registry, for example after cleanUp.
     */
    String getTempFolderPath() {
        ImagePicker imagePlugin = ImagePicker.findInstance(this.pickerID);
        return imagePlugin != null ? imagePlugin.getTempFolderPath() : null;
    }

    /**
     * If the picker can no longer be found, the images are dropped without error.
     */
    void onImagePickerSelected(ArrayList<ImagePicker.ImageInfo> images) {
        ImagePicker imagePlugin = ImagePicker.findInstance(this.pickerID);
        if (imagePlugin != null) {
            imagePlugin.onImagePickerSelected(images);
        }
    }

    void onImagePickerCanceled() {
        ImagePicker imagePlugin = ImagePicker.findInstance(this.pickerID);
        if (imagePlugin != null) {
            imagePlugin.onImagePickerCanceled();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_CANCELED are handled here. Any other result code reaches only
        // the superclass and leaves the activity open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ImagePicker.REQUEST_CTRIP_CAMERA:
                    //携程自定义相机
                    String cameraImagePath = data.getStringExtra("image-path");
                    if (!StringUtil.emptyOrNull(cameraImagePath))
                        onImagePickerSelected(cameraImagePath);
                    finish();
                    break;
                case ImagePicker.REQUEST_CODE_CROP_IMAGE:
                    // For upload pickers (type 1), the crop screen returns paths instead of an
                    // image. The result is a single ImageInfo, and the method returns before
                    // super.onActivityResult.
                    if (getPickerType() == 1) {
                        ArrayList<ImagePicker.ImageInfo> list = new ArrayList<>();
                        ImagePicker.ImageInfo info = new ImagePicker.ImageInfo();
                        info.nativePath = data.getStringExtra("image_native_path");
                        info.servicePath = data.getStringExtra("image_remote_path");
                        list.add(info);
                        onImagePickerSelected(list);
                        finish();
                        return;
                    } else {
                        // A bitmap in the "data" extra takes priority over "image-path". If both
                        // are absent, nothing is reported and the activity stays open.
                        Parcelable bitmap = data.getParcelableExtra("data");
                        String path = data.getStringExtra("image-path");
                        if (bitmap != null) {
                            // The bitmap is saved under a fixed subfolder of the public DCIM
                            // directory, created if missing.
                            String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Ctrip/";
                            File imageDir = new File(dirPath);
                            if (!imageDir.exists()) {
                                imageDir.mkdirs();
                            }
                            // HH is the 24-hour field, so 01:30:05 and 13:30:05 on the same day
                            // give different names. If that file already exists,
                            // nothing is written and the activity stays open.
                            String format = "yyyyMMdd_HHmmss";
                            Calendar now = Calendar.getInstance(Locale.CHINA);
                            String nameStr = DateFormat.format(format, now).toString();
                            // The file name is the timestamp in yyyyMMdd_HHmmss form plus ".jpg".
                            String imagePath = dirPath + nameStr + ".jpg";
                            File imageFile = new File(imagePath);
                            if (!imageFile.exists()) {
                                try {
                                    // If createNewFile returns false, no image is written, no
                                    // callback runs and the activity stays open.
                                    if (imageFile.createNewFile()) {
                                        Bitmap bmp = (Bitmap) bitmap;

                                        // recycle bitmap
                                        OutputStream out = new BufferedOutputStream(new FileOutputStream(imageFile));
                                        try {
                                            // A failed compress throws, is caught below, and
                                            // reports cancel before closing the activity.
                                            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                                throw new IOException();
                                            }
                                            onImagePickerSelected(imagePath);
                                            finish();
                                        } finally {
                                            // Runs on success and on failure alike. After recycle
                                            // the bitmap can no longer be drawn.
                                            bmp.recycle();
                                            out.close();
                                        }
                                    }
                                } catch (IOException e) {
                                    // Catches failures from creating, opening, compressing or
                                    // closing the file. Each one becomes a cancel followed by
                                    // finish.
                                    e.printStackTrace();
                                    onImagePickerCanceled();
                                    finish();
                                }
                            }
                        } else if (path != null) {
                            onImagePickerSelected(path);
                            finish();
                        }
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel from any request code reports cancellation and closes the picker.
            onImagePickerCanceled();
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 生成缩略图并压缩图片
     *
     * @param path
     */
    void onImagePickerSelected(String path) {
        // Always delivers exactly one ImageInfo. The Throwable catch means a failure keeps the
        // later fields at "": if createThumbnail throws, thumbnailPath and imagePath stay empty;
        // if only the compression throws, imagePath stays empty. originImagePath is always set.
        ArrayList<ImagePicker.ImageInfo> images = new ArrayList<>();
        ImagePicker.ImageInfo image = new ImagePicker.ImageInfo();
        image.originImagePath = path;
        String filename = GalleryHelper.getFileName(image.originImagePath);
        // The thumbnail_ and scaled_ prefixes keep both copies apart inside the picker's temp
        // folder, which cleanUp deletes.
        String thumbPath = getTempFolderPath() + "/thumbnail_" + filename;
        String imagePath = getTempFolderPath() + "/scaled_" + filename;
        try {
            image.thumbnailPath = ImagePickerUtil.createThumbnail(image.originImagePath, thumbPath, 100);
            image.imagePath = ImagePickerUtil.compressImageByScaleSize(image.originImagePath, imagePath, getMaxImageFileSize(), false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        images.add(image);
        onImagePickerSelected(images);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports cancel only while the picker fragment is visible; the key is then
            // always passed to the superclass.
            if (getSupportFragmentManager().findFragmentByTag("IMAGE_PICKER_FRAGMENT").isVisible()) {
                onImagePickerCanceled();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void backEvents() {
        // Reports cancellation and closes the activity in one step.
        onImagePickerCanceled();
        finish();
    }

    //region - getters -

    int getMaxSelectCount() {
        return maxSelectCount;
    }

    int getMaxImageFileSize() {
        // Always between 1 and 204800 after onCreate's clamping, when the Intent was present.
        return maxImageFileSize;
    }

    boolean getCanEdit() {
        return canEdit;
    }

    public boolean isShowCamera() {
        return isShowCamera;
    }

    public boolean isWhiteTitle() {
        return isWhiteTitle;
    }

    public boolean isJumpAlbum() {
        return isJumpAlbum;
    }

    public int getPickerType() {
        return pickerType;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isNeedPicInfo() {
        return needPicInfo;
    }

    public boolean isForceUpload() {
        return isForceUpload;
    }

}
