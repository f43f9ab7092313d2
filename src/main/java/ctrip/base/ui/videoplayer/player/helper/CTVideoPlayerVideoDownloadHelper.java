/*
 * Downloads a video by URL and copies it into the device's shared video collection through
 * MediaStore, while a cancellable circular progress dialog tracks the work. doVideoFileDownload is
 * the entry point: on API 29+ it starts right away, and on older versions it first waits for the
 * write-file permission check. The action reuses a finished file from the video cache or the
 * downloader when one exists; otherwise it enqueues a download keyed by the URL. In both cases
 * saveFile runs on a background thread: it inserts a MediaStore row filled from the file's
 * metadata, copies the bytes, and then posts a success or failure toast to the UI thread. The
 * isCancel flag is shared by the cancel button, the background save and the delayed UI runnable,
 * so a cancelled run skips both the save and the final toast.
 */
package ctrip.base.ui.videoplayer.player.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import ctrip.base.ui.videoplayer.externalapi.VideoPlayerExternalApiProvider;
import ctrip.base.ui.videoplayer.externalapi.VideoPlayerLogApiProvider;
import ctrip.base.ui.videoplayer.externalapi.VideoPlayerStorageApiProvider;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageData;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageManager;
import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;
import ctrip.base.ui.videoplayer.util.CTVideoPlayerPermissionUtil;
import ctrip.base.ui.videoplayer.widget.circleprogress.VideoTaskCircleProgressDialog;
import ctrip.business.filedownloader.DefaultDownloadConfig;
import ctrip.business.filedownloader.DownloadCallback;
import ctrip.business.filedownloader.DownloadException;
import ctrip.business.filedownloader.FileDownloader;
import ctrip.business.filedownloader.FileTypePolicy;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class CTVideoPlayerVideoDownloadHelper {

    /**
     * Album folder placed under the Movies directory; it is public and mutable, so any change
     * affects every later save.
     */
    public static String VIDEO_ALBUM_NAME = "trip";
    /**
     * On API 29+ this returns a relative path such as "Movies/trip/", which is used as the
     * MediaStore RELATIVE_PATH; below that it returns an absolute path under the external public
     * Movies directory. Directory creation is attempted and any failure is ignored.
     */
    private static String getPublicVideoDirPath() {
        String path;
        if(isAboveAndroid10()) {
            path = Environment.DIRECTORY_MOVIES + File.separator
                    + VIDEO_ALBUM_NAME + File.separator;
        }else{
            File movieDirFile = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES);
            path = movieDirFile.getAbsolutePath()+ File.separator
                    + VIDEO_ALBUM_NAME + File.separator;
        }
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * The name comes from the current millisecond time and always ends in ".mp4", whatever the
     * stored MIME type is.
     */
    private static String createNewPublicVideoName() {
        return "video_" + System.currentTimeMillis() + ".mp4";
    }

    private Activity mActivity;
    private VideoTaskCircleProgressDialog mProgressDialog;
    /**
     * Reset at the start of each action, set by the cancel button, and read both on the background
     * save thread and in the delayed UI runnable.
     */
    private boolean isCancel;


    /**
     * Progress shown once the bytes are available but before the album copy; 100 is set only after
     * the save succeeds.
     */
    private final int downloadSuccessProgress = 99;

    public CTVideoPlayerVideoDownloadHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Does nothing when there is no activity or the URL is empty. Below API 29 the action runs
     * only if the callback reports that permission is granted; a denial gives no feedback.
     */
    public void doVideoFileDownload(String downloadUrl){
        if(mActivity == null || TextUtils.isEmpty(downloadUrl)){return;}
        //Android 10以上不需要申请write_file权限
        if(isAboveAndroid10()){
            doVideoFileDownloadAction(downloadUrl);
        }else{
            VideoPlayerExternalApiProvider.checkHasWriteFilePermission(mActivity, new CTVideoPlayerPermissionUtil.OnCheckHasWriteFilePermission() {
                @Override
                public void onPermissionCheck(boolean hasPermission) {
                    if(hasPermission) {
                        doVideoFileDownloadAction(downloadUrl);
                    }
                }
            });
        }
    }

    private void doVideoFileDownloadAction(String downloadUrl){
        // Cleared so that a cancel from an earlier download does not suppress this one.
        isCancel = false;
        showLoading(downloadUrl);
        String path = findExitFileByVideoUrl(downloadUrl);
        // A non-empty file that already exists skips the network entirely and goes straight to 99%
        // and the background save.
        if (isFileNotEmpty(path)) {
            updateProgress(downloadSuccessProgress);
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    saveFile(path);
                }
            });
            return;
        }

        DefaultDownloadConfig.Builder builder = new DefaultDownloadConfig.Builder();
        // The key is the URL itself, so cancelCall, isDone and getFilePath with the same URL all
        // refer to this task.
        builder.setUrl(downloadUrl).setKey(downloadUrl).setWifiOnly(false)
                .setFileTypePolicy(new FileTypePolicy() {
                    @Override
                    public String generateFilePath(String url) {
                        // The same URL always maps to the same temp file, because the file is
                        // named by the MD5 of the URL.
                        return getFilePathByUrl(url);
                    }
                })
                .setCallback(new DownloadCallback() {
                    @Override
                    public void onProgress(long download, long total) {
                        // Scales progress to 0..99. For example, download 512 of total 1024 gives
                        // 512*99/1024 = 49.5, which truncates to 49, so 100 stays reserved for a
                        // successful save.
                        if (download > 0) {
                            LogUtil.d("onProgressdownload  download = " + download + " total = " + total);
                            updateProgress((int) (((float) (download * 99)) / (float) total));
                        }
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        // The save moves off the callback thread because reading metadata and
                        // copying the file are blocking I/O.
                        updateProgress(downloadSuccessProgress);
                        ThreadUtils.runOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                saveFile(filePath);
                            }
                        });
                    }

                    @Override
                    public void onError(DownloadException e) {
                        // The dialog closes, a failure toast appears, and a dev trace records the
                        // exception.
                        dismissLoading();
                        showToast(false);
                        errorLog(e, "onError");
                    }
                });

        FileDownloader.getInstance().enqueue(builder.build());
    }

    /**
     * Works because the download was enqueued with the URL as its key.
     */
    private void cancelDownload(String videoUrl){
        FileDownloader.getInstance().cancelCall(videoUrl);
    }

    private void saveFile(String path){
        // A cancelled run returns here without any toast; the dialog was already dismissed by the
        // cancel click.
        if(isCancel){return;}
        File file = null;
        if(!TextUtils.isEmpty(path)){
            file = new File(path);
        }
        boolean isSaveSuccess = false;
        // An empty path or a missing file is treated as a failed save and produces the failure
        // toast.
        if(file != null && file.exists()){
            try {
                saveVideoToSystemAlbum(file);
                isSaveSuccess = true;
            } catch (Throwable e) {
                errorLog(e,"saveVideoToSystemAlbum error");
            }
        }
        if(isSaveSuccess){
            updateProgress(100);
        }
        final boolean finalIsSaveSuccess = isSaveSuccess;
        // Posted to the UI thread with a 30 ms delay. isCancel is checked again because the user
        // may cancel while the copy is running.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isCancel){
                    showToast(finalIsSaveSuccess);
                    dismissLoading();
                }
            }
        },30);
    }

    /**
     * Prefers the video cache's completed file. It falls back to the downloader's file only when
     * the downloader reports the task for this URL as done, and it may return an empty value,
     * which callers check.
     */
    private String findExitFileByVideoUrl(String videoUrl){
        String tempFilePath = CTVideoCacheManager.getInstance().getCompleteFilePath(videoUrl);
        if(TextUtils.isEmpty(tempFilePath)){
            if(FileDownloader.getInstance().isDone(videoUrl)){
                tempFilePath = FileDownloader.getInstance().getFilePath(videoUrl);
            }
        }
        return tempFilePath;
    }

    private void showLoading(final String videoUrl){
        // The dialog is created once per helper and reused by later downloads.
        if(mActivity != null && mProgressDialog == null){
            mProgressDialog = VideoTaskCircleProgressDialog.createDialog(mActivity);
        }
        if(mProgressDialog != null){
            mProgressDialog.setTitle("视频下载中");
            mProgressDialog.setShowCancelBtn(true);
            mProgressDialog.show();
            // The listener is replaced on every show, so it always cancels the current URL's
            // download.
            mProgressDialog.setOnCancelBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLoading();
                    cancelDownload(videoUrl);
                    isCancel = true;
                }
            });
        }
    }

    private void dismissLoading(){
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Dialog updates must happen on the main thread, so calls from other threads are posted there.
     */
    private void updateProgress(final int progress){
        if(ThreadUtils.isMainThread()){
            if(mProgressDialog != null){
                //更新下载进度
                mProgressDialog.setProgress(progress);
            }
        }else{
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mProgressDialog != null){
                        //更新下载进度
                        mProgressDialog.setProgress(progress);
                    }
                }
            });
        }
    }

    private static String getFilePathByUrl(String url){
        // The result is the temp media directory, then "video_download/", then the 32-character
        // hex MD5 of the URL.
        return VideoPlayerStorageApiProvider.getTempMediaPath()+"video_download"+File.separator+computeMD5(url);
    }

    /**
     * Hashes the URL's bytes in the platform default charset and returns null if the digest fails.
     */
    private static String computeMD5(String data) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            byte[] bytes = data.getBytes();
            byte[] digest = m.digest(bytes);
            return bytesToHexString(digest);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Writes each byte as two lowercase hex digits; %02x formats a negative byte by its unsigned
     * value, so (byte)-1 becomes "ff" and 16 digest bytes become 32 characters.
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        for (byte aByte : bytes) {
            result.append(String.format("%02x", aByte));
        }
        return result.toString();
    }

    /**
     * True only for an existing file with length greater than zero; any exception is printed and
     * counted as false.
     */
    private static boolean isFileNotEmpty(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists() && file.length()>0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * A null Uri from insert throws. If the copy fails, the inserted row is deleted and the error
     * is rethrown so saveFile reports failure. The media scanner broadcast is sent only after a
     * successful copy.
     */
    private static void saveVideoToSystemAlbum(final File file) throws Throwable {
        ContentResolver resolver = FoundationContextHolder.context.getContentResolver();
        ContentValues contentValues = getVideoContentValues(file);
        Uri localUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                contentValues);
        if (localUri == null) {
            throw new Exception("localUri == null");
        }
        OutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            outputStream = FoundationContextHolder.context.getContentResolver().openOutputStream(localUri);
            inputStream = new FileInputStream(file);
            writeToFile(outputStream, inputStream);
        } catch (Throwable e) {
            try {
                resolver.delete(localUri, null, null);
            } catch (Exception ignored) {
            }
            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        FoundationContextHolder.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
    }

    /**
     * Duration is required: if parsing fails, the retriever is released and the exception is
     * rethrown, which fails the whole save. Width, height and rotation are optional.
     */
    private static ContentValues getVideoContentValues(File videoFile) {
        String displayName = createNewPublicVideoName();
        Long datetaken = System.currentTimeMillis();
        String absolutePath = videoFile.getAbsolutePath();
        ContentValues values = new ContentValues();
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(absolutePath);
        long duration;
        try {
            duration = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            try {
                retr.release();
            } catch (Exception ignored) {
            }
            throw e;
        }
        // If width parses but height fails, height stays 0, and the width>0 && height>0 check then
        // leaves out all three size fields.
        Integer width = 0;
        Integer height = 0;
        Integer rotation = 0;
        try {
            width = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String mime = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        // Falls back to "video/mp4" when the retriever reports no MIME type.
        if (TextUtils.isEmpty(mime)) {
            mime = "video/mp4";
        }
        values.put(MediaStore.Video.Media.MIME_TYPE, mime);
        values.put(MediaStore.Video.Media.DURATION, duration);
        if (width > 0 && height > 0) {
            values.put(MediaStore.Video.Media.WIDTH, width);
            values.put(MediaStore.Video.Media.HEIGHT, height);
            values.put(MediaStore.Video.Media.ORIENTATION, (rotation));
        }
        try {
            retr.release();
        } catch (Exception ignored) {

        }

        // The same timestamp is used for the taken, modified and added dates.
        values.put(MediaStore.Video.Media.DATE_TAKEN, datetaken);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, datetaken);
        values.put(MediaStore.Video.Media.DATE_ADDED, datetaken);
        // RELATIVE_PATH is set only on API 29+, so the file lands in the album folder there.
        if (isAboveAndroid10()) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, getPublicVideoDirPath());
        }
        values.put(MediaStore.Video.Media.TITLE, displayName);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);

        return values;
    }

    /**
     * Copies in 1 KB chunks until read returns -1, flushing each chunk, then flushes and closes
     * the output stream, ignoring any error on close.
     */
    private static void writeToFile(OutputStream outputStream, InputStream inputStream) throws Throwable{
        byte[] bytes = new byte[1024];
        int read;
        do {
            read = inputStream.read(bytes);
            if (read != -1) {
                outputStream.write(bytes, 0, read);
                outputStream.flush();
            }
        } while (read != -1);

        try {
            outputStream.flush();
            outputStream.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends a dev trace that always includes the info text and adds the exception's string only
     * when an exception is present.
     */
    private static void errorLog(Throwable e, String info){
        Map<String,String> map = new HashMap();
        if(e != null){
            map.put("e_toString",e.toString());
        }
        map.put("errorMsg",info);
        VideoPlayerLogApiProvider.logDevTrace("o_bbz_video_download_save_fail",map);
    }

    /**
     * Picks the success or failure text through the language manager and shows it on the UI
     * thread.
     */
    private void showToast(final boolean isSuccess){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isSuccess){
                    VideoPlayerExternalApiProvider.showToast(CTVideoPlayerLanguageManager.getLanguageText(CTVideoPlayerLanguageData.getSaveVideoSuccessTextData()));
                }else{
                    VideoPlayerExternalApiProvider.showToast(CTVideoPlayerLanguageManager.getLanguageText(CTVideoPlayerLanguageData.getSaveVideoFailTextData()));
                }
            }
        });
    }

    /**
     * SDK 29 is Android 10, the first version that uses the relative-path MediaStore branch and
     * skips the permission check.
     */
    private static boolean isAboveAndroid10(){
        if(Build.VERSION.SDK_INT >= 29){
            return true;
        }
        return false;
    }
}
