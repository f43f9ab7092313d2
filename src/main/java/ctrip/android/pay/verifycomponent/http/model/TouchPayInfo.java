/*
 * Key id, touch-pay token and its source stay null, and the fingerprint type stays 0, until set;
 * Serializable so it can travel inside the request.
 */
package ctrip.android.pay.verifycomponent.http.model;

import java.io.Serializable;

/**
 * Fingerprint data a pwdAuth request carries.
 */
public class TouchPayInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String keyGUID;
    public String touchPayToken;
    public String tokenSource;
    public int fingerPrintType;
}
