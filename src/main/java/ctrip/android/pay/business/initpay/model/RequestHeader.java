package ctrip.android.pay.business.initpay.model;

import java.io.Serializable;

/** payOrderInfo.header: the business's request id and the pay scene. */
public class RequestHeader implements Serializable {
    public String requestId;
    public String scene;
}
