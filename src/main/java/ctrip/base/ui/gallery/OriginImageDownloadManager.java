/*
 * Starts, tracks and cancels original-image downloads through the shared FileDownloaderManager,
 * and finds finished files on disk. download records the URL in downloadTask and registers a
 * listener that carries the ImageItem, so each progress, finish or failure report names the item
 * it belongs to. cancel removes one URL and stops its downloader; release stops every recorded URL
 * and empties the set. getLocalPath finds a finished file by the MD5 of the URL's bytes under the
 * downloader's save directory.
 */
package ctrip.base.ui.gallery;

import android.content.Context;
import android.text.TextUtils;

import ctrip.foundation.filedownloader.DownloadProgressListener;
import ctrip.foundation.filedownloader.FileDownloader;
import ctrip.foundation.filedownloader.FileDownloaderManager;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 原图下载管理类
 */
public class OriginImageDownloadManager {
    interface DownloadCallback {

        /**
         * 下载文件大小，加载，单位:byte
         */
        void onDownloadSize(ImageItem downloadItem, int downloadedSize, int totalSize);

        void onDownloadFinish(ImageItem downloadItem, String savePath);

        void onDownLoadFail(ImageItem downloadItem);
    }

    /**
     * URLs started here and not yet cancelled; nothing removes a URL when its download finishes,
     * so it stays until cancel or release.
     */
    private Set<String> downloadTask;
    private Context context;
    private DownloadCallback downloadCallback;


    public OriginImageDownloadManager(Context context, DownloadCallback downloadCallback) {
        this.context = context;
        this.downloadCallback = downloadCallback;
        this.downloadTask = new HashSet<>();
    }

    public void download(ImageItem item) {
        String originUrl = item.originUrl;
        // An empty URL reports failure at once, synchronously, before anything is recorded.
        if (TextUtils.isEmpty(originUrl)) {
            if (downloadCallback != null) {
                downloadCallback.onDownLoadFail(item);
            }
            return;
        }
        downloadTask.add(originUrl);
        // The anonymous subclass captures the item, so every callback reports that item even after
        // the caller has moved on to another one.
        FileDownloaderManager.getInstance().download(context, originUrl, "0.0", new MyDownloadListener(item) {
            @Override
            public void onDownloadSize(int downloadSize, int totalSize) {
                if (downloadCallback != null) {
                    downloadCallback.onDownloadSize(getDownloadItem(), downloadSize, totalSize);
                }
            }

            @Override
            public void onDownloadFinish(String path) {
                if (downloadCallback != null) {
                    downloadCallback.onDownloadFinish(getDownloadItem(), path);
                }
            }

            @Override
            public void onDownLoadFail() {
                if (downloadCallback != null) {
                    downloadCallback.onDownLoadFail(getDownloadItem());
                }
            }
        });
    }

    /**
     * 释放：取消所有下载任务
     */
    public void release() {
        // cancelInner does not modify the set, so iterating and then clearing avoids a
        // ConcurrentModificationException inside this loop.
        synchronized (downloadTask) {
            for (String url : downloadTask) {
                cancelInner(url);
            }
            downloadTask.clear();
        }

    }

    /**
     * 取消正在下载
     *
     * @param downloadUrl
     */
    public void cancelInner(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl))
            return;
        // Only a URL with an active downloader is affected; its listeners are cleared right after
        // the cancel.
        FileDownloader fileDownloader = FileDownloaderManager.getInstance().getFileDownloader(downloadUrl);
        if (fileDownloader != null) {
            fileDownloader.cancleDownload();
            fileDownloader.cleanListener();
        }
    }

    /**
     * 取消正在下载
     *
     * @param downloadUrl
     */
    public void cancel(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        // Unlike cancelInner, this also forgets the URL, so a later release will not cancel it
        // again.
        downloadTask.remove(downloadUrl);
        cancelInner(downloadUrl);
    }

    /**
     * 获取图片缓存SD卡位置
     */
    public String getLocalPath(String imageUrl) {
        FileDownloader fileDownloader = FileDownloaderManager.getInstance().getFileDownloader(imageUrl);
        if (fileDownloader != null) { //有下载正在进行
            return null;
        }
        // The cache file is named by the MD5 of the URL's bytes in the platform default charset,
        // inside the downloader's save directory; returns null when that file does not exist.
        String savePath = FileDownloaderManager.getInstance().getSavePath();
        byte[] key = imageUrl.getBytes();
        String md5Key = StringUtil.getMD5(key);
        try {
            File cacheFile = new File(savePath, md5Key);
            if (cacheFile.exists()) {
                return cacheFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    /**
     * Base for the per-download listener: it holds the item and supplies an empty onSetUbtData,
     * leaving the progress callbacks to the anonymous subclass in download.
     */
    private abstract static class MyDownloadListener implements DownloadProgressListener {

        private ImageItem downloadItem;

        public MyDownloadListener(ImageItem downloadItem) {
            this.downloadItem = downloadItem;
        }

        ImageItem getDownloadItem() {
            return downloadItem;
        }

        @Override
        public void onSetUbtData(String ubtKey, Map<String, String> ubtData) {
        }

    }

}
