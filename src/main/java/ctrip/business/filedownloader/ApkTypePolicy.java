/*
 * File-type policy for APK downloads: it names the target file by the MD5 of the given filename
 * under DOWNLOAD_DIR with an ".apk" suffix, and before a new download it clears each call recorded
 * in the given snapshots.
 */
package ctrip.business.filedownloader;

import ctrip.business.filedownloader.utils.Utils;

import java.util.List;

public class ApkTypePolicy extends FileTypePolicy {

    private static final String APK = "apk";

    @Override
    public String generateFilePath(String filename) {
        return DOWNLOAD_DIR + Utils.md5(filename) + ".apk";
    }

    @Override
    public void dealPreDownload(List<CallSnapshot> snapshots, FileDownloader downloader) {
        // clear every previously recorded call before a new download
        for (CallSnapshot snapshot : snapshots) {
            downloader.clearCall(snapshot.getKey());
        }
    }

    @Override
    public String getType() {
        return APK;
    }
}
