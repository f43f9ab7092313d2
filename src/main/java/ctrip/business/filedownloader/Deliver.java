package ctrip.business.filedownloader;

/** Hands a download's events to its callbacks. */
interface Deliver {
    void addCallback(DownloadCallback callback);

    void deliverProgress(long download, long total);

    void deliverSuccess(String filePath);

    void deliverError(DownloadException e);
}
