/*
 * Saves an image, given either as base64 text or as a URL, into the device's public Pictures album
 * and reports the outcome through a callback run on the main thread. savePhoto first obtains the
 * storage permission, which is requested only before Android Q, then moves to a background thread.
 * There the base64 input is decoded, or else the URL is downloaded, into a temporary file under
 * the app's media path. The image type is sniffed from the file header, and the file is copied
 * into the album: by file path before Q, and through a MediaStore insert from Q on. Each outcome
 * goes through doCallback, which notifies the caller and logs a dev trace, and the temporary file
 * is deleted afterwards.
 */
package ctrip.android.basebusiness.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.PermissionChecker;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.filestorage.inner.CTFileStorageUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SavePhotoUtil {

    /**
     * When both photoBase64String and photoUrl are set, the base64 data wins and the URL is
     * ignored. imageName is cut at its first dot, and a timestamp is appended when saving.
     */
    public static class SavePhotoParams {
        public String imageName;//Image Name,非必传，不传则使用image
        public String photoUrl;//photoUrl地址，Server地址
        public String photoBase64String;//base64String
    }

    public static class SavePhotoCallbackInfo {
        public boolean success;//true代表Save到相册成功，则False为失败
        /**
         * Holds one of the CALLBACK_ERROR_CODE_* texts on failure; it is null on success.
         */
        public String errorCode;//success为false时返回的错误信息，取值见CALLBACK_ERROR_CODE_*

        public SavePhotoCallbackInfo(boolean success,String errorCode){
            this.success=success;
            this.errorCode=errorCode;
        }
    }

    public interface SavePhotoCallback {
        void onSavePhotoCallback(SavePhotoCallbackInfo callbackInfo);
    }


    /**
     * -200 marks base64 data that did not yield an image, -200_1 marks both inputs empty, -201
     * marks a download that is not an image, -202 marks a failed download, -203 marks a failed
     * album write and -301 marks a denied permission.
     */
    private static final String CALLBACK_ERROR_CODE_200="(-200)参数错误, base64字符串转换成图片失败";
    private static final String CALLBACK_ERROR_CODE_200_1="(-200)参数错误";
    private static final String CALLBACK_ERROR_CODE_201="(-201)下载成功，图片格式不正确";
    private static final String CALLBACK_ERROR_CODE_202="(-202)下载图片失败";
    private static final String CALLBACK_ERROR_CODE_203="(-203)保存到相册失败";
    private static final String CALLBACK_ERROR_CODE_301="(-301)相册未授权";

    private static final String DEFAULT_IMAGE_NAME="image";

    //resourceType用于在日志中区分图片来源是photoBase64String还是photoUrl
    private static final String RESOURCE_TYPE_BASE64="base64";
    private static final String RESOURCE_TYPE_PHOTOURL ="photoUrl";
    private static final String RESOURCE_TYPE_NOTYETGET="notYetGet";

    /**
     * The callback may run synchronously, when the permission result is immediate and the caller
     * is on the main thread, or later from a posted runnable.
     */
    public static void savePhoto(final Activity activity, final SavePhotoParams params, final SavePhotoCallback callback) {

        requestPermissions(activity, new RequestPermissionCallback() {
            @Override
            public void onRequestPermissionCallback(boolean checkSelfPermission) {
                if (checkSelfPermission) {
                    savePhotoBackgroundThread(params, callback);
                } else {
                    // No image has been fetched yet, so the log records resource type notYetGet
                    // along with the URL, if any.
                    doCallback(false, CALLBACK_ERROR_CODE_301, "用户未开启存储权限", RESOURCE_TYPE_NOTYETGET, params != null ? params.photoUrl : "", callback);
                }
            }
        });
    }

    /**
     * Returns the boolean useNewSavePhotoApi from the "SavePhotoConfig" mobile config. It returns
     * true when the config or its content is absent, the key is missing or parsing throws.
     */
    public static boolean useNewSavePhotoApi(){
        try{
            CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel =CtripMobileConfigManager.getMobileConfigModelByCategory("SavePhotoConfig");
            if(null!=mobileConfigModel&&null!=mobileConfigModel.configContent){
                JSONObject configJson= JSONObject.parseObject(mobileConfigModel.configContent);
                if(configJson!=null&&configJson.containsKey("useNewSavePhotoApi")){
                    return configJson.getBooleanValue("useNewSavePhotoApi");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    private interface RequestPermissionCallback {
        void onRequestPermissionCallback(boolean checkSelfPermission);
    }


    /**
     * Before Q, a null activity reports false without prompting, and otherwise the request runs on
     * the main thread. From Q on it reports true at once, because the MediaStore path in
     * saveFileToAlbum needs no storage permission.
     */
    private static void requestPermissions(final Activity activity, final RequestPermissionCallback permissionCallback) {
        //首先先判断手机版本，小于Q版本时需要申请WRITE_EXTERNAL_STORAGE权限, Q及以上版本时不需要权限;
        if(beforeAndroidQ()){
            if (activity == null) {
                permissionCallback.onRequestPermissionCallback(false);
            } else {
                //在主线程申请权限
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        String permissionsRequest[] = new String[] {
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                        };
                        CTPermissionHelper.CTPermissionCallback callback = new CTPermissionHelper.CTPermissionCallback() {
                            @Override
                            public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                                // Decides by re-reading the actual permission state for
                                // WRITE_EXTERNAL_STORAGE rather than by inspecting
                                // permissionResults.
                                permissionCallback.onRequestPermissionCallback(PermissionChecker.checkSelfPermission(activity, permissionsRequest[0]) == PackageManager.PERMISSION_GRANTED);
                            }

                            @Override
                            public void onPermissionsError(String errorMsg, String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                                permissionCallback.onRequestPermissionCallback(false);
                            }
                        };
                        CTPermissionHelper.requestPermissions(activity, permissionsRequest, callback);
                    }
                });
            }
        }else{
            permissionCallback.onRequestPermissionCallback(true);
        }
    }

    private static void savePhotoBackgroundThread(final SavePhotoParams params, final SavePhotoCallback callback) {
        // Decoding, the blocking network download and the file copy all run off the main thread;
        // only the callback is posted back.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String imageName = null;
                String photoUrl = null;
                String photoBase64String = null;
                if (params != null) {
                    imageName = params.imageName;
                    photoUrl = params.photoUrl;
                    photoBase64String = params.photoBase64String;
                }

                // With neither input present nothing is attempted; the -200_1 code is reported
                // straight away.
                if (TextUtils.isEmpty(photoBase64String) && TextUtils.isEmpty(photoUrl)) {
                    doCallback(false, CALLBACK_ERROR_CODE_200_1, "参数错误,photoBase64String及photoUrl为空", RESOURCE_TYPE_NOTYETGET, photoUrl, callback);
                    return;
                }


                if (TextUtils.isEmpty(imageName)) {
                    imageName = DEFAULT_IMAGE_NAME;
                }
                if (!TextUtils.isEmpty(photoBase64String)) {
                    saveWithBase64String(photoBase64String, imageName, callback);
                } else {
                    saveWithPhotoUrl(photoUrl, imageName, callback);
                }
            }
        });
    }

    private static void saveWithBase64String(String base64String, String imageName, SavePhotoCallback callback) {
        String callbackErrorCode = null;
        String errorMsg = null;
        boolean saveSuccess = false;
        File saveFile = null;
        try {
            // A decode or write exception leaves saveFile null, which falls into the -200 branch
            // below.
            saveFile = base64ToFile(base64String);
        } catch (Exception e) {
            errorMsg = "base64ToFile fail," + e.toString();
        }

        // getImageMimeType returns null for a null or missing file and for bytes it cannot
        // recognise as an image, so this single check covers both bad base64 and non-image data.
        String mimeType = getImageMimeType(saveFile);
        if (saveFile == null || !saveFile.exists() || TextUtils.isEmpty(mimeType)) {
            callbackErrorCode = CALLBACK_ERROR_CODE_200;
            errorMsg = "图片格式不正确";
        } else {
            try {
                saveFileToAlbum(saveFile, imageName, mimeType);
                saveSuccess = true;
            } catch (Exception e) {
                errorMsg = "saveFileToAlbum fail," + e.toString();
                callbackErrorCode = CALLBACK_ERROR_CODE_203;
            }
        }
        // The result is reported before the temporary file is deleted. By then the album copy, if
        // any, has already finished, so the temporary file is no longer needed.
        doCallback(saveSuccess, callbackErrorCode, errorMsg, RESOURCE_TYPE_BASE64, null, callback);
        if (saveFile != null && saveFile.exists()) {
            saveFile.delete();
        }
    }

    private static void saveWithPhotoUrl(String photoUrl, String imageName, SavePhotoCallback callback) {
        String callbackErrorCode = null;
        String errorMsg = null;
        boolean saveSuccess = false;
        File saveFile = null;
        try {
            saveFile = downloadFile(photoUrl);
        } catch (Exception e) {
            errorMsg = "downloadFileV2 fail," + e.toString();
        }

        String mimeType = getImageMimeType(saveFile);
        // A missing file means the download failed, and errorMsg keeps the exception text. A
        // present file with no recognised type gets -201 instead.
        if (saveFile == null || !saveFile.exists()) {
            callbackErrorCode = CALLBACK_ERROR_CODE_202;
        } else if (TextUtils.isEmpty(mimeType)) {
            callbackErrorCode = CALLBACK_ERROR_CODE_201;
            errorMsg = "图片格式不正确";
        } else {
            try {
                saveFileToAlbum(saveFile, imageName, mimeType);
                saveSuccess = true;
            } catch (Exception e) {
                errorMsg = "saveFileToAlbum fail," + e.toString();
                callbackErrorCode = CALLBACK_ERROR_CODE_203;
            }
        }
        doCallback(saveSuccess, callbackErrorCode, errorMsg, RESOURCE_TYPE_PHOTOURL, photoUrl, callback);
        if (saveFile != null && saveFile.exists()) {
            saveFile.delete();
        }
    }

    //从Base64字符串解析，并保存到磁盘
    private static File base64ToFile(String base64String) throws IOException {
        File file = new File(getTemFilePath());
        // NO_WRAP is passed as the decode flag. Decoding happens before any stream is opened, so a
        // decode exception leaves no file on disk; constructing a File does not create one.
        byte[] b = Base64.decode(base64String, Base64.NO_WRAP);

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(b);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {

                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {

                }
            }
        }
        return file;
    }

    private static File downloadFile(String url) throws Exception {
        File file = new File(getTemFilePath());
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            OkHttpClient okHttpClient = CtripHTTPClientV2.getInstance().getOkHttpClient();
            Request.Builder requestBuilder = new Request.Builder().url(url);
            Response response = okHttpClient.newCall(requestBuilder.build()).execute();
            int responseCode = response.code();
            String responseMessage = response.message();
            // Any code other than 200, including other 2xx codes, counts as a failure. The
            // response is closed before throwing.
            if (responseCode != 200) {
                response.close();
                throw new Exception("下载失败，url=" + url + ",responseCode=" + responseCode + ",responseMessage=" + responseMessage);
            }
            is = response.body().byteStream();
            bis = new BufferedInputStream(is);

            fos = new FileOutputStream(file);
            // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // The partial file is removed and the exception rethrown, so saveWithPhotoUrl keeps
            // saveFile null and reports -202.
            file.delete();
            throw e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {

                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {

                }
            }
        }
        return file;
    }

    //保存图片到系统相册，文件名带上与mime_type对应的后缀
    private static void saveFileToAlbum(File file, String imageName, String mimeType) throws Exception {
        try {
            // Keeps the text before the first dot: "photo.final.png" splits into "photo", "final"
            // and "png", leaving "photo". The name "." splits into an empty array, so temps[0]
            // throws and the name becomes "image". The name ".png" yields an empty base name.
            if (imageName.contains(".")) {
                String[] temps = imageName.split("\\.");
                imageName = temps[0];
            }
        } catch (Exception e) {
            imageName = DEFAULT_IMAGE_NAME;
        }
        // Appending the current millisecond time keeps repeated saves under the same name
        // distinct, for example "photo_" followed by the millis.
        String imageUpdateName = imageName + "_" + System.currentTimeMillis();

        if (file == null || !file.exists()) {
            throw new Exception("file not exists");
        }
        Uri outputUri = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        //Android Q以下系统直接访问公有目录文件，名字里面带上后缀
        if (beforeAndroidQ()) {
            // Before Q the file is written straight into the public Pictures directory, creating
            // it if needed. The extension is derived from the sniffed MIME type, since the file
            // name alone carries the type here.
            File newStoreDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String picturesDir = newStoreDirectory.getAbsolutePath() + File.separator;

            File picturesDirFile = new File(picturesDir);
            if (!picturesDirFile.exists()) {
                picturesDirFile.mkdirs();
            }
            String newImageFilePath = picturesDir + File.separator + imageUpdateName + getImageNameSuffix(mimeType);
            File mImageFile = new File(newImageFilePath);

            outputStream = new FileOutputStream(mImageFile);
            outputUri = Uri.fromFile(mImageFile);

        } else { // Android Q开始，通过mediaStore api 写入公有目录
            long current = System.currentTimeMillis();

            ContentResolver contentResolver = FoundationContextHolder.context.getContentResolver();
            ContentValues values = new ContentValues();
            // From Q on, a MediaStore row is created under Pictures/ with a display name that has
            // no extension. MIME_TYPE is set to the sniffed type, and the returned content URI is
            // opened for writing.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator);//图片在Environment.DIRECTORY_PICTURES + File.separator目录下
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageUpdateName);//放入相册后的名字
            values.put(MediaStore.Images.Media.DATE_ADDED, current); //插入时间
            values.put(MediaStore.Images.Media.DATE_MODIFIED, current);

            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType); //传入真正的文件格式
            Uri imgFileUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (null == imgFileUri) {
                throw new Exception("imgFileUri is null");
            }
            outputUri = imgFileUri;
            outputStream = (FileOutputStream) contentResolver.openOutputStream(imgFileUri);
        }

        //复制文件到相册目录
        try {
            inputStream = new FileInputStream(file);
            // A null output stream or a failed copy throws, and the caller maps that to -203. On
            // success the media scanner broadcast asks the gallery to index the new URI.
            if (outputStream != null && FileUtil.copyFile(inputStream, outputStream)) {
                //通知系统图库更新
                FoundationContextHolder.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
            } else {
                throw new Exception("copyFile fail");
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {

                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Temporary files live in a savePhotoTemp folder under the media path, created if absent.
     * Random UUID names keep concurrent saves from colliding.
     */
    private static String getTemFilePath() {
        String picturesDir = CTFileStorageUtil.INSTANCE.getMediaPath() + File.separator + "savePhotoTemp" + File.separator;
        File picturesDirFile = new File(picturesDir);
        if (!picturesDirFile.exists()) {
            picturesDirFile.mkdirs();
        }
        return picturesDir + UUID.randomUUID() + "_tmp";
    }

    //图片文件存入相册后的文件名后缀
    private static String getImageNameSuffix(String mimeType) {
        // Any type not matched here, including image/jpeg and for example image/bmp, gets ".jpg".
        if ("image/gif".equalsIgnoreCase(mimeType)) {
            return ".gif";
        } else if ("image/png".equalsIgnoreCase(mimeType)) {
            return ".png";
        } else if ("image/webp".equalsIgnoreCase(mimeType)) {
            return ".webp";
        } else {
            return ".jpg";
        }
    }

    //获取bitmap格式
    private static String getImageMimeType(File file) {
        String mimeType = null;
        try {
            if (file != null && file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds makes decodeFile read only the header, so no pixel memory is
                // allocated. outMimeType stays null when the format is not recognised.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                mimeType = options.outMimeType;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mimeType;
    }


    /**
     * callbackMsg becomes the callback's errorCode, while errorMsg, resourceType and photoUrl go
     * only to the log. Logging runs on the calling thread and may happen before a posted callback
     * executes.
     */
    private static void doCallback(final boolean isSuccess, final String callbackMsg, String errorMsg,String resourceType, String photoUrl,final SavePhotoCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSavePhotoCallback(new SavePhotoCallbackInfo(isSuccess, callbackMsg));
                }
            }
        });
        //每次回调都记录结果日志
        logSavePhotoResult(isSuccess,callbackMsg,errorMsg,resourceType,photoUrl);
    }
    /**
     * Runs the task inline when already on the main thread, so callbacks and permission requests
     * never wait on a post unnecessarily; otherwise it posts to the UI thread.
     */
    private static void runOnMainThread(Runnable myRunnable){
        if(ThreadUtils.isMainThread()){
            myRunnable.run();
        }else{
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myRunnable.run();
                }
            });
        }
    }
    private static void logSavePhotoResult(boolean isSuccess, String callbackMsg, String errorMsg,String resourceType, String photoUrl) {
        Map<String, String> map = new HashMap<String, String>();
        // Success is logged as "1" or "0". Null values, such as errorMsg on success, are stored as
        // is, which HashMap permits.
        map.put("success", isSuccess ? "1" : "0");
        map.put("callbackMsg", callbackMsg);
        map.put("errorMsg", errorMsg);
        map.put("resourceType", resourceType);
        map.put("photoUrl", photoUrl);
        UBTLogUtil.logDevTrace("o_savephoto_result", map);
    }


    /**
     * True on API levels below 29, where direct writes to public storage need
     * WRITE_EXTERNAL_STORAGE.
     */
    private static boolean beforeAndroidQ() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

}
