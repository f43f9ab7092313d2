package ctrip.android.pay.verifycomponent.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;

/**
 * Answer of fingerPrintOperation: the key the device stores.
 */
public class FingerPrintOperationResponseType extends PayHttpBaseResponse {
    private static final long serialVersionUID = 1L;
    public String keyGuid;
    public String publicKey;
}
