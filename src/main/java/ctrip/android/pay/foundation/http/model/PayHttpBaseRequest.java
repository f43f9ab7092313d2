/*
 * A serializable base for pay request bodies; it carries a RequestHead that each new instance
 * creates and that callers may replace through the setter.
 */
package ctrip.android.pay.foundation.http.model;

import java.io.Serializable;

public class PayHttpBaseRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public RequestHead requestHead = new RequestHead() ;

    public RequestHead getRequestHead() {
        return requestHead;
    }

    public void setRequestHead(RequestHead requestHead) {
        this.requestHead = requestHead;
    }
}
