/*
 * Plain holder filled by the sender and passed to BaseServerInterface callbacks. success and
 * canceled are separate flags, both false by default, and errorCode starts at 0.
 */
package ctrip.android.basebusiness.sotp.models;

import java.io.Serializable;

/** How a business request ended: success, cancelled, or failed with an error code and text. */
public class ResponseModel implements Serializable {

    private boolean success;
    private boolean canceled;
    private int errorCode;
    /**
     * Starts empty rather than null, though setErrorInfo accepts null.
     */
    private String errorInfo = "";

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
