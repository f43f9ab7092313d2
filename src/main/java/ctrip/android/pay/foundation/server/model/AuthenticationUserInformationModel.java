package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * AuthenticationUserInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class AuthenticationUserInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String authenticationName = "";
    public String idNum = "";
    public int idType = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("authenticationName", authenticationName)
                .add("idNum", idNum)
                .add("idType", idType)
                .toString();
    }
}
