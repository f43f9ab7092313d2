package ctrip.android.pay.common.cft.net.model;

import java.io.Serializable;

import ctrip.android.pay.foundation.util.MoreObjects;

/**
 * The certificate holder the certificate service returns (JSON, also stored encrypted): who gets
 * the CFCA certificate.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String uid = "";
    public String name = "";
    public String idType = "";
    public String idNum = "";
    public String phoneNo = "";

    @Override
    public String toString() {
        // Only the uid: the rest identifies a person.
        return MoreObjects.toStringHelper(this).add("uid", uid).toString();
    }
}
