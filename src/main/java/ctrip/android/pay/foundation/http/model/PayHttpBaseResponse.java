package ctrip.android.pay.foundation.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * Base of the pay HTTP responses: the pay head, the SOA response status and the raw bytes
 * PayNetworkClient keeps for the debug log.
 */
public class PayHttpBaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public ResponseHead head = new ResponseHead();

    public ResponseStatus responseStatus;

    public transient byte[] originData;

    public ResponseHead getHead() {
        return head;
    }

    public void setHead(ResponseHead head) {
        this.head = head;
    }

    /**
     * The SOA status the gateway adds to each answer; its extensions carry ids such as RootMessageId.
     */
    public static class ResponseStatus implements Serializable {
        public String ack;
        public List<Extension> extension;
    }

    public static class Extension implements Serializable {
        public String id;
        public String Value;
    }
}
