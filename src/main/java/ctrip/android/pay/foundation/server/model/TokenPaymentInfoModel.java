package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * TokenPaymentInfoModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class TokenPaymentInfoModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String token = "";
    public String tokenType = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("token", token)
                .add("tokenType", tokenType)
                .toString();
    }
}
