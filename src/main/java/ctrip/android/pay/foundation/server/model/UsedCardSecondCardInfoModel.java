package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * UsedCardSecondCardInfoModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class UsedCardSecondCardInfoModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String cardStatusMap = "";
    public ArrayList<String> flag = new ArrayList<>();
    public Integer iDCardType = 0;
    public String sCardInfoId = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("cardStatusMap", cardStatusMap)
                .add("flag", flag)
                .add("iDCardType", iDCardType)
                .add("sCardInfoId", sCardInfoId)
                .toString();
    }
}
