package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * CardPolicyInfo as the pay services send it; the fields are those the pay code reads and writes.
 */
public class CardPolicyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<String> cardPolicy = new ArrayList<>();
    public int cardPolicyType = 0;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("cardPolicy", cardPolicy)
                .add("cardPolicyType", cardPolicyType)
                .toString();
    }
}
