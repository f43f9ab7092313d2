/*
 * Holds flags and codes for a pay list result: the default pay type, whether a password is needed,
 * point support, a pay type code and a status. toString prints all five.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * BasicListResInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class BasicListResInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    /**
     * Every field here is boxed with a non-null default. One set to null by a parser would throw
     * NullPointerException when unboxed, for example in if (isNeedPassword).
     */
    public Integer defaultPayType = 0;
    public Boolean isNeedPassword = false;
    public Boolean isPointSupported = false;
    public Integer payEType = 0;
    public Integer status = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("defaultPayType", defaultPayType)
                .add("isNeedPassword", isNeedPassword)
                .add("isPointSupported", isPointSupported)
                .add("payEType", payEType)
                .add("status", status)
                .toString();
    }
}
