package ctrip.business.pic.album.ui;

/**
 * Result of compressing a picked video: the new file, or empty to keep the original.
 */
public interface SelectVideoCompressCallback {
    void onResult(String newFilePath);
}
