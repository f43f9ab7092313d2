package ctrip.android.pay.http.model.secondroute;

import ctrip.android.pay.foundation.util.MoreObjects;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * CardInfo as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CardInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<String> availableIdTypeList = new ArrayList<>();
    public String cardInfoId = "";
    public List<String> flag = new ArrayList<>();
    public String idType = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("availableIdTypeList", availableIdTypeList)
                .add("cardInfoId", cardInfoId)
                .add("flag", flag)
                .add("idType", idType)
                .toString();
    }
}
