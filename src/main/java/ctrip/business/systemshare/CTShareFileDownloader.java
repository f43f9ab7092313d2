/*
 * Resolves a system-share file to a local path and gives it to the callback together with an error
 * text or null. Local paths are checked at once on the caller's thread. Remote URLs are downloaded
 * on a new thread into the share folder, and the result is posted to the main thread. A file
 * already at the target path is reused without downloading.
 */
package ctrip.business.systemshare;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

import ctrip.business.share.filledownload.CTShareFileDownloadManager;
import ctrip.business.share.util.CTUtil;
import ctrip.foundation.FoundationContextHolder;

/**
 * Brings the file of a system share to local storage: a local path is used as it is; a URL is
 * downloaded into the share folder under its file name (or the url's md5 with the type's suffix).
 */
public class CTShareFileDownloader {

    public interface FileDownloaderCallback {
        void onDownloadResult(String localPath, String error);
    }

    public static boolean isLocalFile(String fileUrl) {
        return !TextUtils.isEmpty(fileUrl) && (fileUrl.startsWith("/") || fileUrl.startsWith("file:"));
    }

    public static void startDownloadFile(final CTSystemShareParams params, final CTShareMimeType mimeType, final FileDownloaderCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String url = params.getFileUrl();
        if (isLocalFile(url)) {
            // A file: URL is reduced to its path. A missing file still returns the path, with the
            // error "file not found".
            String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
            callback.onDownloadResult(path, new File(path).exists() ? null : "file not found");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = params.getFileName();
                if (TextUtils.isEmpty(name)) {
                    // Without a name, a PDF, for example, is saved as the url's md5 plus ".pdf".
                    name = CTUtil.md5(url) + "." + mimeType.getSuffix();
                }
                // getName keeps only the last path part, so a name like "a/b/report.pdf" becomes
                // "report.pdf" and the file stays in the share folder.
                File target = new File(CTUtil.getShareRootPath(FoundationContextHolder.getContext()), new File(name).getName());
                String error = null;
                try {
                    if (!target.exists()) {
                        CTShareFileDownloadManager.download(url, target);
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                // On failure the path is null and the error is the exception's text.
                final String path = error == null ? target.getAbsolutePath() : null;
                final String finalError = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloadResult(path, finalError);
                    }
                });
            }
        }, "CTShareFileDownloader").start();
    }
}
