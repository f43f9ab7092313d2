/*
 * Fetches each image on one background thread, one url after another, and reports the list of
 * absolute local paths through a main-thread Handler. A file already present under the md5-based
 * name is reused without a request. Any failure makes the whole answer null rather than a partial
 * list.
 */
package ctrip.business.share.filledownload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ctrip.business.share.CTShare;
import ctrip.business.share.util.CTUtil;
import ctrip.foundation.FoundationContextHolder;

/**
 * Downloads the images of a multi-image share into the share folder, named by the url's md5 so a
 * url already there is not fetched again, and answers on the main thread.
 */
public class CTShareFileDownloadManager {

    public static void startDownloadImages(final List<String> urls, CTShare.CTShareType type, final CTShareFileDownloadCallback callback) {
        // The urls are copied first so later changes by the caller do not affect the running
        // download; a null list throws here, on the caller's thread.
        final List<String> copy = new ArrayList<>(urls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> result = new ArrayList<>();
                try {
                    String root = CTUtil.getShareRootPath(FoundationContextHolder.getContext());
                    for (String url : copy) {
                        // The same url always maps to the same name, so sharing it again reuses
                        // the earlier file.
                        File file = new File(root, CTUtil.PREFIX_FILE_NAME + CTUtil.md5(url) + ".jpg");
                        if (!file.exists()) {
                            download(url, file);
                        }
                        result.add(file.getAbsolutePath());
                    }
                } catch (Exception e) {
                    // One failed image discards the paths already collected, so the callback sees
                    // either every path or null.
                    result = null;
                }
                final List<String> answer = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(answer);
                        }
                    }
                });
            }
        }, "CTShareFileDownload").start();
    }

    public static void download(String url, File target) throws Exception {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Absolute paths and file: urls are copied from disk instead of fetched.
        if (url.startsWith("/") || url.startsWith("file:")) {
            File source = new File(url.startsWith("file:") ? new URL(url).getPath() : url);
            copy(new java.io.FileInputStream(source), target);
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any status outside 200 to 299 fails the image.
            if (connection.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            copy(connection.getInputStream(), target);
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, File target) throws Exception {
        // Bytes go to a .part file that is renamed into place only after a complete copy, so an
        // interrupted download never leaves a file under the final name for the exists check to
        // reuse.
        File temp = new File(target.getPath() + ".part");
        try (InputStream input = in; OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        if (!temp.renameTo(target)) {
            throw new java.io.IOException("cannot write " + target);
        }
    }
}
