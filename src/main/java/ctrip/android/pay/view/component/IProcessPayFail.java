/*
 * Starts failure handling from a third-party error code and message, and returns a boolean result.
 */
package ctrip.android.pay.view.component;

public interface IProcessPayFail {

    boolean startPayFailProcssWithErrorCode(int thirdPartCode, String errorMsg);
}
