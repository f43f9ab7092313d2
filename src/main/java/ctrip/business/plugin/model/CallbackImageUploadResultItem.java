package ctrip.business.plugin.model;

import ctrip.foundation.ProguardKeep;

/**
 * Outcome of one image upload: success, the remote url and file name, the local path and
 * whether a compressed copy was sent.
 */
@ProguardKeep
public class CallbackImageUploadResultItem {
    public boolean success;
    public String remoteUrl;
    public String localPath;
    public String uploadedFileName;
    public boolean isCompressed;
}
