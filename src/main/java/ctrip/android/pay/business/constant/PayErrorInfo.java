package ctrip.android.pay.business.constant;

/**
 * A field check's outcome: which field failed (errorType, e.g. 18 SMS code, 19 phone, 26 e-mail)
 * and the message to show (-1 when the value is fine).
 */
public class PayErrorInfo {
    public int errorType = 0;
    public int errorInfoResId = -1;
}
