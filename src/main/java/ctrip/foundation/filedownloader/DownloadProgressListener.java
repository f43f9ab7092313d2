/*
 * Receives byte progress, the finished file's path, a failure and a keyed map of statistics.
 */
package ctrip.foundation.filedownloader;

import java.util.Map;

/** Hears a download's progress and end. */
public interface DownloadProgressListener {
    void onDownloadSize(int downloadSize, int totalSize);

    void onDownloadFinish(String path);

    void onDownLoadFail();

    void onSetUbtData(String key, Map<String, String> data);
}
