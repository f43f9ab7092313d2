package ctrip.android.pay.verifycomponent.http.model;

import java.io.Serializable;

/**
 * Fingerprint module state from initPwdAuth: touchPayStatus 0 means fingerprint pay is open.
 */
public class TouchPayInformation implements Serializable {
    private static final long serialVersionUID = 1L;
    public Integer touchPayStatus;
    public String touchPayToken;
}
