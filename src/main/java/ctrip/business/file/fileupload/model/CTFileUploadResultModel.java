package ctrip.business.file.fileupload.model;

import java.util.ArrayList;
import java.util.List;

import ctrip.foundation.ProguardKeep;

/** Results of an upload call, one per file in order. */
@ProguardKeep
public class CTFileUploadResultModel {
    public List<ResultFileModel> files = new ArrayList<>();
}
