package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * MyAccountInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class MyAccountInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String idNum = "";
    public Integer idType = 0;
    public String name = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("idNum", idNum)
                .add("idType", idType)
                .add("name", name)
                .toString();
    }
}
