package ctrip.android.pay.verifycomponent.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;

/**
 * Body of guidanceCallback (the user cancelled a guide).
 */
public class GuidanceCallbackRequestType extends PayHttpBaseRequest {
    private static final long serialVersionUID = 1L;
    public String payToken;
    public String operationType;
    public String operationStatus;
}
