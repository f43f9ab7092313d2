package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * TokenPaymentInfoModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class TokenPaymentInfoModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String token = "";
    public int tokenType = 0;
    public int status = 0;
    public PriceType amount = new PriceType();

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("token", token)
                .add("tokenType", tokenType)
                .add("status", status)
                .add("amount", amount)
                .toString();
    }
}
