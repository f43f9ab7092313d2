/*
 * Stand-in for the China Merchants Bank app SDK (cmbapi), which no registry serves: the bank's
 * pay API handle. It tells whether the bank app is installed and reaches no bank app: a pay
 * request is never taken, so an order stays unpaid.
 */
package cmbapi;

public interface CMBApi {
    boolean isCMBAppInstalled();

    /** hands the signed order to the bank app; false when it was not taken */
    boolean sendReq(String requestData);
}
