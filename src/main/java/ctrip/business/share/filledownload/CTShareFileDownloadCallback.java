package ctrip.business.share.filledownload;

import java.util.List;

/** The local paths of the downloaded images, in the urls' order, or null when one failed. */
public interface CTShareFileDownloadCallback {
    void onResult(List<String> result);
}
