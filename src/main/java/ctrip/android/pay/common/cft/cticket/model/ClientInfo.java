package ctrip.android.pay.common.cft.cticket.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import java.io.Serializable;

/**
 * ClientInfo as the pay services send it; the fields are those the pay code reads and writes.
 */
public class ClientInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String androidId = "";
    public String clientId = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("androidId", androidId)
                .add("clientId", clientId)
                .toString();
    }
}
