package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse;
import ctrip.android.pay.foundation.util.MoreObjects;
import java.util.ArrayList;
import java.util.List;

/**
 * CardStageInfoQueryResponseType as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CardStageInfoQueryResponseType extends PayHttpBaseResponse {
    private static final long serialVersionUID = 1L;

    public List<CardInstallmentDetail> installmentDetails = new ArrayList<>();
    public String rule = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("installmentDetails", installmentDetails)
                .add("rule", rule)
                .toString();
    }
}
