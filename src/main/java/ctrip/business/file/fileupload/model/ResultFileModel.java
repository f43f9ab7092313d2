package ctrip.business.file.fileupload.model;

import ctrip.foundation.ProguardKeep;

/** Result of one file: 1 for success with its URL and stored name, 0 for failure. */
@ProguardKeep
public class ResultFileModel {
    public String filePath;
    public String uploadedURL;
    public String uploadedFileName;
    public int success;
}
