package ctrip.android.pay.common.cft.net.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import java.io.Serializable;

/**
 * UserInfo as the pay services send it; the fields are those the pay code reads and writes.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;



    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }
}
