package ctrip.android.pay.foundation.http.model;

/**
 * Answer of an adapter request: the real response is the JSON text in payload, with rc and rmsg
 * as its result code and message (PayNetworkClient unwraps it).
 */
public class PayHttpBaseAdapterResponse extends PayHttpBaseResponse {
    private static final long serialVersionUID = 1L;

    public String payload;
    public Integer rc;
    public String rmsg;
}
