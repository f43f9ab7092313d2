/*
 * Checked exception for download failures, carrying an integer type code from the constants below
 * and an optional map of extra fields for logging. getMessage and getExtraLog never return null,
 * so callers can put their results straight into log maps.
 */
package ctrip.business.filedownloader;

import java.util.Collections;
import java.util.Map;

public class DownloadException extends Exception {
    public static final int UNKNOWN = -1;
    public static final int MD5_ERROR = 0;
    public static final int TASK_TIME_OUT = 1;
    public static final int CREATE_FILE_FAILED = 2;
    public static final int DELETE_FILE_FAILED = 3;
    public static final int RENAME_FILE_FAILED = 4;
    public static final int WRITE_DATA_FAILED = 5;
    public static final int MKDIRS_FAILED = 6;
    public static final int HTTP_ERROR = 7;
    public static final int WIFI_NOT_CONNECT = 8;
    public static final int REMOTE_SIZE_ERROR = 9;

    private final int mType;

    private Map<String, String> mLogMap;

    public DownloadException(int type, Exception e) {
        super(e);
        this.mType = type;
    }

    public DownloadException(int type, String errMsg) {
        super(errMsg);
        this.mType = type;
    }

    public Map<String, String> getExtraLog() {
        // The empty map from Collections is immutable; callers may read it or putAll it elsewhere,
        // but not add to it.
        return mLogMap == null ? Collections.<String, String>emptyMap() : mLogMap;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // Reached for a null errMsg or a null cause; a non-null cause gives its toString() as the
        // message.
        if (message == null) {
            return "null";
        }

        return message;
    }

    public int getType() {
        return mType;
    }

    public void setExtraLog(Map<String, String> logMap) {
        mLogMap = logMap;
    }
}
