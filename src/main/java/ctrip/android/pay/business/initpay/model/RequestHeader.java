package ctrip.android.pay.business.initpay.model;

import java.io.Serializable;

/** payOrderInfo.header: the business's request id, the pay scene and the paying user's id. */
public class RequestHeader implements Serializable {
    public String requestId;
    public String scene;
    public String uid;
    public String uidChannel;
    public String uidOriginalChannel;
}
