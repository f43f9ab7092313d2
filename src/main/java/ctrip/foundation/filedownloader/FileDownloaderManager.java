package ctrip.foundation.filedownloader;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * Runs file downloads in the background, one at a time per URL. Files without a given name are
 * saved in {@link #getSavePath()} under the MD5 of their URL.
 */
public class FileDownloaderManager {
    private static final FileDownloaderManager INSTANCE = new FileDownloaderManager();
    private final Map<String, FileDownloader> running = new ConcurrentHashMap<>();

    public static FileDownloaderManager getInstance() {
        return INSTANCE;
    }

    public String getSavePath() {
        return FileUtil.getExternalDirPath() + File.separator + "filedownload" + File.separator;
    }

    /** The downloader of a URL that is still downloading, else null. */
    public FileDownloader getFileDownloader(String url) {
        return url == null ? null : running.get(url);
    }

    public void download(Context context, String url, String version, DownloadProgressListener listener) {
        download(context, StringUtil.getMD5(url.getBytes()), getSavePath(), url, null, listener);
    }

    public void download(Context context, String fileName, String dirPath, final String url, String md5, DownloadProgressListener listener) {
        if (StringUtil.emptyOrNull(url)) {
            return;
        }
        final FileDownloader downloader;
        synchronized (running) {
            if (running.containsKey(url)) {
                return;
            }
            downloader = new FileDownloader(url, new File(dirPath, fileName), md5, listener);
            running.put(url, downloader);
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloader.run();
                } finally {
                    running.remove(url);
                }
            }
        });
    }
}
