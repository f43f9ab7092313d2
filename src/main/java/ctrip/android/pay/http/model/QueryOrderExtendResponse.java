/*
 * Response body holding one orderExtend string beside the head inherited from PayHttpBaseResponse.
 * It does not redeclare head, so the constructor writes the base class's field, and equality,
 * hashing and toString cover both values.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

public class QueryOrderExtendResponse extends PayHttpBaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    public String orderExtend;

    /**
     * Stores head straight into the inherited field rather than through setHead.
     */
    public QueryOrderExtendResponse(ResponseHead head, String orderExtend) {
        this.head = head;
        this.orderExtend = orderExtend;
    }

    public QueryOrderExtendResponse() {
        super();
    }

    public String getOrderExtend() {
        return orderExtend;
    }

    public void setOrderExtend(String orderExtend) {
        this.orderExtend = orderExtend;
    }

    /**
     * A null or a different runtime class gives false; otherwise head and orderExtend must both
     * match by Objects.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        QueryOrderExtendResponse o = (QueryOrderExtendResponse) obj;
        return Objects.equals(this.head, o.head)
                && Objects.equals(this.orderExtend, o.orderExtend);
    }

    @Override
    public int hashCode() {
        // Example: with head null and orderExtend hashing to h, the result is 31 * 31 + h = 961 +
        // h.
        int hashCode = 31 + (head == null ? 0 : head.hashCode());
        hashCode = 31 * hashCode + (orderExtend == null ? 0 : orderExtend.hashCode());
        return hashCode;
    }

    @Override
    public String toString() {
        // Prints head first, then orderExtend.
        return MoreObjects.toStringHelper(this)
                .add("head", head)
                .add("orderExtend", orderExtend)
                .toString();
    }
}
