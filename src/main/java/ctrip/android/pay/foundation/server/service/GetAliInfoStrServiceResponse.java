package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * GetAliInfoStrServiceResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class GetAliInfoStrServiceResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    /** The Alipay authorization string (AuthTask input). */
    public String aliAuthInfo = "";



    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }
}
