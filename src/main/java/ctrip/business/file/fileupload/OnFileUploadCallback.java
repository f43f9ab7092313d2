package ctrip.business.file.fileupload;

import ctrip.business.file.fileupload.model.CTFileUploadResultModel;

/** Result of CTFileUploadManager.uploadFiles, on the main thread. */
public interface OnFileUploadCallback {
    void onResult(CTFileUploadResultModel result);
}
