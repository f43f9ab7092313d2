/*
 * Captures the current window as a bitmap, or uses one supplied in the model, reports it through
 * the callback, then compresses and uploads it. When the upload fails, the compressed bytes are
 * kept on disk. uploadCurrentWindowImage is the entry point: it first checks a remote switch, then
 * makes sure capture runs on the main thread, while compression and upload run on a background
 * thread. Callers get onCaptureResult before onResult. customerScreenShortHandle separately
 * registers a capture routine with the QR debug tool.
 */
package ctrip.android.service.upload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.ctrip.ubt.mobile.UBTQRDebug;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.UUID;

import org.json.JSONObject;

public class CTCurrentWindowImageManager {
    /**
     * 创建图片的文件名
     */
    static String createFileNameWithUUIDAndTag(String uuid, String tag) {
        // For example, uuid "abc" and tag "home" give "home_abc.jpg".
        return tag + "_" + uuid + ".jpg";
    }

    public static String createFileNameWithTag(String tag) {
        // A fresh random UUID on each call keeps names apart when the same tag is used repeatedly.
        return createFileNameWithUUIDAndTag(UUID.randomUUID().toString(), tag);
    }

    /**
     * 获取当前Window的图片并上传
     */
    public static void uploadCurrentWindowImage(final Activity activity, final CTUploadFileImageModel uploadFileImageModel
            , final CTUploadFileImageCallback callback) {
        // When the remote switch turns capture off, the callback still gets both notifications
        // (FAIL with a null JSON, then a null bitmap), so a caller waiting on either one is
        // released.
        if (CTCurrentWindowImageMCDConfig.isCloseTTIWindowFromMCD()) {
            if (callback != null) {
                callback.onResult(CTUploadFileImageCallback.ResultStatus.FAIL, null);
                callback.onCaptureResult(null);
            }
            return;
        }
        //主线程
        if (ThreadUtils.isMainThread()) {
            doGetCurrentImageAndUpload(activity, uploadFileImageModel, callback);
        }
        //子线程
        else {
            // Capture reads the window's views, so off the main thread the work is posted to the
            // UI thread, and this method returns before capture has happened.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doGetCurrentImageAndUpload(activity, uploadFileImageModel, callback);
                }
            });
        }

    }

    public static void doGetCurrentImageAndUpload(final Activity activity, final CTUploadFileImageModel uploadFileImageModel
            , final CTUploadFileImageCallback callback) {
        // A null model gives an empty file name, which serves both as the capture log tag and as
        // the local file name if the upload fails.
        final String capturedFileName = uploadFileImageModel != null ? uploadFileImageModel.filename : "";
        Bitmap bitmap = uploadFileImageModel != null ? uploadFileImageModel.bitmap : null;
        //截屏
        if (null == bitmap) {
            // The window is captured only when the model carries no bitmap, and the capture itself
            // may still return null.
            bitmap = CTCurrentWindowImageUtil.getCurrentWindowBitmap(activity, capturedFileName);
        }

        if (null != callback) {
            callback.onCaptureResult(bitmap);
        }
        final Bitmap fBitmap = bitmap;
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Compression runs off the UI thread; a null bitmap yields null bytes, which are
                // still passed to uploadFile.
                final byte[] compressedData = CTCurrentWindowImageUtil.compressedBitmapAndToBytes(fBitmap);
                CTUploadFileManager.getInstance().uploadFile(compressedData, "image/jpeg", uploadFileImageModel
                        , new CTUploadFileImageCallback() {
                            @Override
                            public void onResult(ResultStatus status, JSONObject jsonObject) {
                                if (null != callback) {
                                    // The caller is told the result before the fallback save
                                    // starts, so the saved file may not exist yet when onResult
                                    // runs.
                                    callback.onResult(status, jsonObject);
                                }
                                if (status == ResultStatus.FAIL) {
                                    //上传失败则本地保存
                                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The compressed bytes are saved, not the bitmap,
                                            // under the name taken from the model.
                                            CTCurrentWindowLocalFileManager.saveBytesToDiskByFileName(compressedData, capturedFileName);
                                        }
                                    });
                                }
                            }
                        });
            }
        });
    }

    /**
     * QR 配置自定义截屏
     */
    public static void customerScreenShortHandle(){
        // The view passed in by the debug tool is ignored; the current activity's window is
        // captured instead and tagged "ubt_screen" in the capture log.
        UBTQRDebug.ICustomerScreenShortHandle handle = new UBTQRDebug.ICustomerScreenShortHandle() {
            @Override
            public Bitmap screenShort(View view) {
                Bitmap bitmap = CTCurrentWindowImageUtil.getCurrentWindowBitmap(FoundationContextHolder.getCurrentActivity(), "ubt_screen");
                return bitmap;
            }
        };
        UBTQRDebug.getInstance().setCustomerScreenShortHandle(handle);
    }
}
