package ctrip.business.file.fileupload.model;

import java.util.List;
import java.util.Map;

import ctrip.foundation.ProguardKeep;

/** Files to upload together, with extra values sent with each. */
@ProguardKeep
public class CTFileUploadParams {
    public List<FileModel> files;
    public Map<String, String> ext;
}
