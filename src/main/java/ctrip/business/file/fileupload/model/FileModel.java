package ctrip.business.file.fileupload.model;

import ctrip.foundation.ProguardKeep;

/** One file to upload: its path, the channel (business line), visibility and content type. */
@ProguardKeep
public class FileModel {
    public String filePath;
    public String channel;
    /** "1" for a public link, else private */
    public String isPublic;
    public String scene;
    public String contentType;
    public String authorization;
}
