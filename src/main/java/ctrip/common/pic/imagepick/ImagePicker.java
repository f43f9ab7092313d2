/*
 * Launches the image picker, upload picker or camera screens and hands their results to one
 * callback. Each instance takes an id from the current time in milliseconds. It registers itself
 * in a static map under that id and creates a temp folder named after it. The id travels in every
 * launch Intent, so ImagePickerActivity can find the instance with findInstance and call
 * onImagePickerSelected or onImagePickerCanceled. Each open call replaces the stored callback, so
 * only the latest caller hears results. cleanUp deletes the temp folder and drops the registry
 * entry, after which the activity can no longer reach this instance.
 */
package ctrip.common.pic.imagepick;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ctrip.common.ubt.CtripActionLogUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public final class ImagePicker {
    public final static int REQUEST_CODE_CAMERA = 0x456;
    /**
     * ImagePickerActivity.onActivityResult switches on REQUEST_CTRIP_CAMERA and
     * REQUEST_CODE_CROP_IMAGE; results with any other request code only reach the superclass.
     */
    public final static int REQUEST_CTRIP_CAMERA = 0x457;
    public final static int REQUEST_CODE_CROP_IMAGE = 0x123;
    /**
     * 200 * 1024 = 204800 bytes. It is also the ceiling: ImagePickerActivity replaces any size
     * that is zero, negative or larger with this value.
     */
    public final static int DEFAULT_MAX_FILE_SIZE = 200 * 1024;// 200K

    /**
     * Every path starts as an empty string, not null, and isFromCamera starts false. The activity
     * fills only the fields its route knows: originImagePath, thumbnailPath and imagePath for
     * local files, or nativePath and servicePath for the upload crop result.
     */
    public static class ImageInfo implements Serializable {
        private static final long serialVersionUID = 1323186001744529729L;

        public ImageInfo() {
            this.imagePath = "";
            this.thumbnailPath = "";
            this.originImagePath = "";
            this.nativePath = "";
            this.servicePath = "";
            this.isFromCamera = false;
            this.uploadedFileName = "";
        }

        public String imagePath;
        public String thumbnailPath;
        public String originImagePath;
        public String nativePath;
        public String servicePath;
        public boolean isFromCamera;
        public String uploadedFileName;
    }

    final protected int PERMISSION_REQUEST_CODE_CAMER = 101; // 相机

    /**
     * The screens are started with startActivityForResult on this Activity, so their result codes
     * (1 for pickers, 2 for the camera) arrive in its onActivityResult. The picked images
     * themselves come back through the registry.
     */
    private Activity context;
    private String id;
    private ImagePickerCallback callback;
    /**
     * Static, so an entry, and through it the picker's Activity and callback, stays referenced
     * until cleanUp removes it.
     */
    private static HashMap<String, ImagePicker> instances = new HashMap<String, ImagePicker>();
    private boolean bCameraCanEdit;
    private ImagePickerMenuWindow menuWindow;

    public ImagePicker(Activity context) {
        this.context = context;
        // Two pickers created in the same millisecond get the same key, and the later put replaces
        // the earlier entry.
        this.id = Long.toString(System.currentTimeMillis());
        instances.put(this.id, this);
        // mkdirs does nothing if the folder already exists, and its result is not checked.
        File tempFolder = new File(getTempFolderPath());
        tempFolder.mkdirs();
    }

    /**
     * 拍照弹框
     *
     * @param maxSelectCount
     * @param isWhiteTitle
     * @param canEdit
     * @param cameraMaskImageUrl
     * @param imagePickerCallback
     */
    public void showMenu(final int maxSelectCount, boolean isWhiteTitle, final boolean canEdit, final String cameraMaskImageUrl, final ImagePickerCallback imagePickerCallback) {
        // A new window is built on each call and kept in menuWindow so the listener can dismiss it
        // before launching anything.
        menuWindow = new ImagePickerMenuWindow(context);
        menuWindow.showPopupWindow();
        menuWindow.setOutsideTouchable(true);
        menuWindow.setOnMenuListener(new ImagePickerMenuWindow.OnMenuListener() {
            @Override
            public void selected(View view, int position) {
                menuWindow.dismissPopupWindow();

                // Position 0 opens the camera at the default size cap. Position 1 opens the album
                // directly (isJumpAlbum true) with no camera tile. Any other position only
                // dismisses the menu.
                if(position==0) {
                    openCamera(DEFAULT_MAX_FILE_SIZE, canEdit, "", imagePickerCallback);
                }else if(position==1) {
                    openImagePicker(maxSelectCount, DEFAULT_MAX_FILE_SIZE, canEdit, false, isWhiteTitle, true, cameraMaskImageUrl, "", imagePickerCallback);
                }
            }
        });
    }

    /**
     * Works like the overload above, but passes channel to both launches and leaves
     * setOutsideTouchable uncalled.
     */
    public void showMenu(final int maxSelectCount, boolean isWhiteTitle, final boolean canEdit, final String cameraMaskImageUrl, final String channel, final ImagePickerCallback imagePickerCallback) {
        menuWindow = new ImagePickerMenuWindow(context);
        menuWindow.showPopupWindow();
        menuWindow.setOnMenuListener(new ImagePickerMenuWindow.OnMenuListener() {
            @Override
            public void selected(View view, int position) {
                menuWindow.dismissPopupWindow();

                if(position==0) {
                    openCamera(DEFAULT_MAX_FILE_SIZE, canEdit, channel, imagePickerCallback);
                }else if(position==1) {
                    openImagePicker(maxSelectCount, DEFAULT_MAX_FILE_SIZE, canEdit, false, isWhiteTitle, true, cameraMaskImageUrl, channel, imagePickerCallback);
                }
            }
        });
    }

    /**
     * 图片选择页面
     *
     * @param maxSelectCount
     * @param callback
     */
    public void openImagePicker(int maxSelectCount, ImagePickerCallback callback) {
        // Fills in the default size cap and no editing, then goes through the overload chain down
        // to the nine-argument form.
        openImagePicker(maxSelectCount, DEFAULT_MAX_FILE_SIZE, false, callback);

    }


    /**
     * 图片选择页面
     *
     * @param maxSelectCount 最多可以选择图片的张数
     * @param canEdit        是否裁剪
     */
    public void openImagePicker(int maxSelectCount, int maxImageFileSize, boolean canEdit, ImagePickerCallback callback) {
        openImagePicker(maxSelectCount, maxImageFileSize, canEdit, false, "", callback);
    }

    /**
     * 图片选择页面
     *
     * @param maxSelectCount     最多可以选择图片的张数
     * @param canEdit            是否裁剪
     * @param isShowCamera       数据源中是否有相机入口
     * @param cameraMaskImageUrl
     */
    public void openImagePicker(int maxSelectCount, int maxImageFileSize, boolean canEdit, boolean isShowCamera, String cameraMaskImageUrl, ImagePickerCallback callback) {
        // Adds isWhiteTitle false, isJumpAlbum false and an empty channel.
        openImagePicker(maxSelectCount, maxImageFileSize, canEdit, isShowCamera, false, false, cameraMaskImageUrl, "", callback);
    }

    /**
     * Unlike the nine-argument form, this passes canEdit unchanged even when several images may be
     * picked. It sets no white-title or jump-album extras, so the activity falls back to false for
     * both.
     */
    public void openImagePicker(int maxSelectCount, int maxImageFileSize, boolean canEdit, boolean isShowCamera, String cameraMaskImageUrl, String channel, ImagePickerCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_ID, this.id);
        intent.putExtra(ImagePickerActivity.PARAM_MAX_SELECT_COUNT, maxSelectCount);
        intent.putExtra(ImagePickerActivity.PARAM_MAX_IMAGE_FILE_SIZE, maxImageFileSize);
        intent.putExtra(ImagePickerActivity.PARAM_CAN_EDIT, canEdit);
        intent.putExtra(ImagePickerActivity.PARAM_CAMERA_MASK_IMAGE_URL, cameraMaskImageUrl);
        intent.putExtra(ImagePickerActivity.PARAM_IS_SHOW_CAMERA, isShowCamera);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_TYPE, 0);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_CHANNEL, channel);
        // Request code 1 only matters to the context's onActivityResult; the selection itself
        // returns through findInstance and onImagePickerSelected.
        context.startActivityForResult(intent, 1);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Logs an album-open event tagged with the channel. need_upload is false here and true in
        // openImageUpload.
        map.put("need_upload", false);
        map.put("BU", channel);
        CtripActionLogUtil.logCode("c_img_photo_album", map);
    }

    public void openImagePicker(int maxSelectCount, int maxImageFileSize, boolean canEdit, boolean isShowCamera, boolean isWhiteTitle, boolean isJumpAlbum, String cameraMaskImageUrl, String channel, ImagePickerCallback callback) {
        // Parsed as (canEdit && maxSelectCount > 1) ? false : canEdit, so editing survives only
        // for single selection. For example, canEdit true with maxSelectCount 3 gives false, and
        // canEdit true with maxSelectCount 1 gives true.
        boolean edit = canEdit && maxSelectCount > 1 ? false : canEdit;
        this.callback = callback;
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_ID, this.id);
        intent.putExtra(ImagePickerActivity.PARAM_MAX_SELECT_COUNT, maxSelectCount);
        intent.putExtra(ImagePickerActivity.PARAM_MAX_IMAGE_FILE_SIZE, maxImageFileSize);
        intent.putExtra(ImagePickerActivity.PARAM_CAN_EDIT, edit);
        intent.putExtra(ImagePickerActivity.PARAM_CAMERA_MASK_IMAGE_URL, cameraMaskImageUrl);
        intent.putExtra(ImagePickerActivity.PARAM_IS_SHOW_CAMERA, isShowCamera);
        intent.putExtra(ImagePickerActivity.PARAM_IS_WHITE_TITLE, isWhiteTitle);
        intent.putExtra(ImagePickerActivity.PARAM_IS_JUMP_AlBUM, isJumpAlbum);
        // The picker type is 0 here. openImageUpload passes its called value instead, and the
        // activity reads type 1 when handling a crop result.
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_TYPE, 0);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_CHANNEL, channel);
        context.startActivityForResult(intent, 1);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("need_upload", false);
        map.put("BU", channel);
        CtripActionLogUtil.logCode("c_img_photo_album", map);
    }


    /**
     * 选择照片，自动托管upload机制
     *
     * @param maxSelectCount
     * @param needPicInfo
     * @param callback
     */
    public void openImageUpload(int maxSelectCount, int maxImageFileSize, String channel, boolean isPublic, boolean needPicInfo, ImagePickerCallback callback) {
        // Uses no editing, no camera tile, an empty mask URL and called = 1, and does not force
        // the upload.
        openImageUpload(maxSelectCount, maxImageFileSize, false, false, "", 1, channel, isPublic, needPicInfo, callback);
    }

    /**
     * 选择照片，自动托管upload机制
     *
     * @param maxSelectCount
     * @param canEdit
     * @param isShowCamera
     * @param cameraMaskImageUrl
     * @param called             1-单独sdk图片上传
     * @param callback
     */
    public void openImageUpload(int maxSelectCount, int maxImageFileSize, boolean canEdit, boolean isShowCamera, String cameraMaskImageUrl, int called, String channel, boolean isPublic, boolean needPicInfo, ImagePickerCallback callback) {
        openImageUpload(maxSelectCount, maxImageFileSize, canEdit, isShowCamera, cameraMaskImageUrl, called, channel, isPublic, needPicInfo, false, callback);
    }

    /**
     * 选择照片，自动托管upload机制
     *
     * @param maxSelectCount
     * @param canEdit
     * @param isShowCamera
     * @param cameraMaskImageUrl
     * @param called             1-单独sdk图片上传
     * @param callback
     */
    public void openImageUpload(int maxSelectCount, int maxImageFileSize, boolean canEdit, boolean isShowCamera, String cameraMaskImageUrl, int called, String channel, boolean isPublic, boolean needPicInfo, boolean isForceUpload, ImagePickerCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_ID, this.id);
        intent.putExtra(ImagePickerActivity.PARAM_MAX_SELECT_COUNT, maxSelectCount);
        intent.putExtra(ImagePickerActivity.PARAM_MAX_IMAGE_FILE_SIZE, maxImageFileSize);
        intent.putExtra(ImagePickerActivity.PARAM_CAN_EDIT, canEdit);
        intent.putExtra(ImagePickerActivity.PARAM_CAMERA_MASK_IMAGE_URL, cameraMaskImageUrl);
        intent.putExtra(ImagePickerActivity.PARAM_IS_SHOW_CAMERA, isShowCamera);
        // The called value becomes the activity's picker type. With 1, a crop result is read as
        // native and remote paths rather than a bitmap.
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_TYPE, called);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_CHANNEL, channel);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_PUBLIC, isPublic);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_PICINFO, needPicInfo);
        intent.putExtra(ImagePickerActivity.FORCE_UPLOAD, isForceUpload);
        context.startActivityForResult(intent, 1);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("BU", channel);
        map.put("need_upload", true);
        CtripActionLogUtil.logCode("c_img_photo_album", map);
    }

    /**
     * 打开照相页面
     *
     * @param canEdit
     * @param callback
     */
    public void openCamera(boolean canEdit, ImagePickerCallback callback) {
        // Both short overloads store the callback and edit flag before delegating, and the
        // four-argument form stores them again, so the outcome is the same.
        this.callback = callback;
        this.bCameraCanEdit = canEdit;
        openCamera(DEFAULT_MAX_FILE_SIZE, canEdit, callback);
    }

    /**
     * 打开照相页面
     *
     * @param maxImageFileSize 照片的最大尺寸
     * @param canEdit
     * @param callback
     */
    public void openCamera(int maxImageFileSize, boolean canEdit, ImagePickerCallback callback) {
        this.callback = callback;
        this.bCameraCanEdit = canEdit;
        openCamera(maxImageFileSize, canEdit, "", callback);
    }

    public void openCamera(int maxImageFileSize, boolean canEdit, String channel, ImagePickerCallback callback) {
        this.callback = callback;
        this.bCameraCanEdit = canEdit;

        // CameraActivity is started with request code 2. The channel goes under the literal key
        // "PARAM_CHANNEL", not PARAM_PICKER_CHANNEL.
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_ID, this.id);
        intent.putExtra(ImagePickerActivity.PARAM_MAX_IMAGE_FILE_SIZE, maxImageFileSize);
        intent.putExtra(ImagePickerActivity.PARAM_CAN_EDIT, canEdit);
        intent.putExtra("PARAM_CHANNEL", channel);
        context.startActivityForResult(intent, 2);
    }

    /**
     * Called by ImagePickerActivity through the registry. With no callback stored, the images are
     * dropped.
     */
    void onImagePickerSelected(ArrayList<ImagePicker.ImageInfo> images) {
        if (this.callback != null) {
            this.callback.onPickSuccess(images);
        }
    }

    void onImagePickerCanceled() {
        if (this.callback != null) {
            this.callback.onPickCancel();
        }
    }

    /**
     * Deletes the temp folder, which holds the thumbnails and scaled copies made for this picker,
     * then removes the registry entry. Results that arrive later find no instance.
     */
    public void cleanUp() {
        String folder = getTempFolderPath();
        File tempFolder = new File(folder);
        if (tempFolder.exists()) {
            FileUtil.deleteFolderAndFile(tempFolder);
        }
        instances.remove(this.id);
    }

    String getTempFolderPath() {
        // For example, id "123" gives FileUtil.FOLDER + "pickertemp123". There is no separator
        // between the prefix and the id.
        return FileUtil.FOLDER + "pickertemp" + this.id;
    }

    public static ImagePicker findInstance(String id) {
        return instances.get(id);
    }

    /**
     * The check ignores case and looks only at the file extension: "A.JPG" gives true, "a.gif"
     * gives false, and null or empty gives false.
     */
    public static boolean isSupportImg(String imgPath) {
        if (StringUtil.emptyOrNull(imgPath))
            return false;
        String type = imgPath.toLowerCase();
        return type.endsWith(".png") || type.endsWith(".jpg") || type.endsWith(".jpeg") || type.endsWith(".bmp");
    }

}
