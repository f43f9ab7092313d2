/*
 * Reads one local file and uploads it, recording the outcome for the batch. run reads the file's
 * bytes and passes readable, non-empty bytes to FileUploadCore.doUpload; a read failure or an
 * empty file is recorded as a failure with code -1001. Both paths end in markCompletedAndCallback,
 * which logs the single-file metric, sets isCompleted and notifies the manager. The manager then
 * reads the URL, name, log map and bound result model.
 */
package ctrip.business.file.fileupload;

import android.text.TextUtils;

import ctrip.business.file.fileupload.model.FileModel;
import ctrip.business.file.fileupload.model.ResultFileModel;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

class FileUploadTask implements Runnable {

    /**
     * Set by the manager when the results are built and read when the batch is logged.
     */
    public ResultFileModel bindResultFileModel;
    private final Map<String, String> ext;
    private final FileModel fileModel;
    private final FileUploadSingleTaskResultCallback taskResultCallback;
    /**
     * Holds the tags for both the single-file and the batch metrics.
     */
    private final Map<String, Object> commonLogMap = new HashMap<>();
    /**
     * volatile because the manager reads it from whichever thread finished another task.
     */
    private volatile boolean isCompleted;

    private String uploadedFileName, uploadedURL;

    interface FileUploadSingleTaskResultCallback {
        void onSingleTaskResult();
    }

    public FileUploadTask(FileModel fileModel, Map<String, String> ext, FileUploadSingleTaskResultCallback taskResultCallback) {
        this.fileModel = fileModel;
        this.ext = ext;
        this.taskResultCallback = taskResultCallback;
        commonLogMap.put("filePath", fileModel.filePath);
        if (ext != null) {
            // ext entries go in after filePath, so an ext key named "filePath" replaces it.
            commonLogMap.putAll(ext);
        }
    }

    @Override
    public void run() {
        String errorMsg = null;
        byte[] fileBytes = null;
        try {
            fileBytes = getFileBytes(fileModel.filePath);
        } catch (Exception e) {
            errorMsg = e.toString();
        }
        // This is recorded before the branch, so failed reads log a size of 0.
        commonLogMap.put("fileSize", fileBytes != null ? fileBytes.length : 0);
        if (fileBytes != null && fileBytes.length > 0) {
            FileUploadCore.doUpload(fileBytes, fileModel, new FileUploadCore.OnUploadCompleteCallback() {
                @Override
                public void onUploadCompleted(String uploadedURL, String uploadedFileName, Map<String, Object> logMap) {
                    FileUploadTask.this.uploadedURL = uploadedURL;
                    FileUploadTask.this.uploadedFileName = uploadedFileName;
                    // A null log map is treated as empty.
                    commonLogMap.putAll(logMap == null ? new HashMap<String, Object>() : logMap);
                    markCompletedAndCallback(commonLogMap);
                }
            });

        } else {
            commonLogMap.putAll(FileUploadLogUtil.createFailReasonMap(-1001, -1001, errorMsg));
            markCompletedAndCallback(commonLogMap);
        }
    }

    private void markCompletedAndCallback(Map<String, Object> logMap) {
        // Only the first call has an effect, so a repeated callback neither logs nor notifies
        // twice.
        if (!isCompleted) {
            logMap.put("uploadedURL", uploadedURL);
            logMap.put("uploadedFileName", uploadedFileName);
            FileUploadLogUtil.logSingleFileResult(!TextUtils.isEmpty(uploadedURL), logMap);
            // The flag is set before notifying so the manager's completion check counts this task
            // as done.
            isCompleted = true;
            taskResultCallback.onSingleTaskResult();
        }
    }

    private static byte[] getFileBytes(String path) throws Exception {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            // The size comes from available() on the freshly opened stream, and one read fills the
            // array; a size of zero is thrown after the read, and run turns it into the failure
            // message.
            int size = fis.available();
            byte[] data = new byte[size];
            fis.read(data);
            if (size == 0) {
                throw new RuntimeException("file length = 0");
            }
            return data;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Map<String, Object> getCommonLogMap() {
        return commonLogMap;
    }

    public FileModel getFileModel() {
        return fileModel;
    }

    public String getUploadedFileName() {
        return uploadedFileName;
    }

    public String getUploadedURL() {
        return uploadedURL;
    }

    public boolean isCompleted() {
        return isCompleted;
    }
}
