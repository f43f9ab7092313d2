/*
 * Response body holding a list of DccInfo entries and a list of KeyValueItem display settings,
 * plus a head. The class declares its own head field, which hides the one in PayHttpBaseResponse.
 * The constructor, getHead, setHead, equals, hashCode and toString all use this copy, so code that
 * reaches the base class's field directly sees a separate value.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.KeyValueItem;
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.http.model.ResponseHead;
import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class QueryDccExchangeRateResponse extends PayHttpBaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Hides the inherited head; the no-arg constructor leaves this copy null whatever the base
     * constructor sets.
     */
    public ResponseHead head;
    /**
     * Typed as a concrete ArrayList, so the constructor and setter accept only ArrayList
     * instances, not other List implementations.
     */
    public ArrayList<DccInfo> dccInfos;
    public ArrayList<KeyValueItem> payDisplaySettings;

    public QueryDccExchangeRateResponse(ResponseHead head, ArrayList<DccInfo> dccInfos, ArrayList<KeyValueItem> payDisplaySettings) {
        this.head = head;
        this.dccInfos = dccInfos;
        this.payDisplaySettings = payDisplaySettings;
    }

    public QueryDccExchangeRateResponse() {
        super();
    }

    /**
     * Overrides so callers holding the base type read this class's head rather than the hidden
     * one.
     */
    @Override
    public ResponseHead getHead() {
        return head;
    }

    @Override
    public void setHead(ResponseHead head) {
        this.head = head;
    }

    public ArrayList<DccInfo> getDccInfos() {
        return dccInfos;
    }

    public void setDccInfos(ArrayList<DccInfo> dccInfos) {
        this.dccInfos = dccInfos;
    }

    public ArrayList<KeyValueItem> getPayDisplaySettings() {
        return payDisplaySettings;
    }

    public void setPayDisplaySettings(ArrayList<KeyValueItem> payDisplaySettings) {
        this.payDisplaySettings = payDisplaySettings;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // After the null and exact-class checks, head, dccInfos and payDisplaySettings must all
        // match by Objects.equals.
        QueryDccExchangeRateResponse o = (QueryDccExchangeRateResponse) obj;
        return Objects.equals(this.head, o.head)
                && Objects.equals(this.dccInfos, o.dccInfos)
                && Objects.equals(this.payDisplaySettings, o.payDisplaySettings);
    }

    @Override
    public int hashCode() {
        // Example: with all three null the running value goes 31, 961, 29791.
        int hashCode = 31 + (head == null ? 0 : head.hashCode());
        hashCode = 31 * hashCode + (dccInfos == null ? 0 : dccInfos.hashCode());
        hashCode = 31 * hashCode + (payDisplaySettings == null ? 0 : payDisplaySettings.hashCode());
        return hashCode;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("head", head)
                .add("dccInfos", dccInfos)
                .add("payDisplaySettings", payDisplaySettings)
                .toString();
    }
}
