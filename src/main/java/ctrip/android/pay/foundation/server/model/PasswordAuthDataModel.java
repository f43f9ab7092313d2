package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * PasswordAuthDataModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PasswordAuthDataModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String requestId = "";
    public String token = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .add("token", token)
                .toString();
    }

    @Override
    public PasswordAuthDataModel clone() {
        try {
            return (PasswordAuthDataModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
