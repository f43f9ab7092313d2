package ctrip.business.file.fileupload.model;

import ctrip.foundation.ProguardKeep;

/** Why a file upload failed: HTTP status, inner code and text. */
@ProguardKeep
public class FailReasonModel {
    public int statusCode;
    public int subCode;
    public String reason;

    public FailReasonModel(int statusCode, int subCode, String reason) {
        this.statusCode = statusCode;
        this.subCode = subCode;
        this.reason = reason;
    }
}
