/*
 * Carries one travel-ticket payment choice: the amount as a string, brand, card and channel
 * identifiers, a charge mode, a point-support flag and the ticket's type and ID, with a toString
 * that prints all nine fields.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * PayTravelTicketModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayTravelTicketModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String amount = "";
    public String brandId = "";
    public String brandType = "";
    public String cardInfoId = "";
    public String channelId = "";
    public Integer chargeMode = 0;
    /**
     * The boxed Boolean and Integer fields start at false and 0 rather than null.
     */
    public Boolean supportPoint = false;
    public String ticketEType = "";
    public String ticketID = "";

    @Override
    public String toString() {
        // No field is masked here, so the card info ID and ticket ID appear in full in the output.
        return MoreObjects.toStringHelper(this)
                .add("amount", amount)
                .add("brandId", brandId)
                .add("brandType", brandType)
                .add("cardInfoId", cardInfoId)
                .add("channelId", channelId)
                .add("chargeMode", chargeMode)
                .add("supportPoint", supportPoint)
                .add("ticketEType", ticketEType)
                .add("ticketID", ticketID)
                .toString();
    }
}
