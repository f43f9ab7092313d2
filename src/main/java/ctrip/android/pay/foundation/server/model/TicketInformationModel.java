package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;
import java.util.ArrayList;

/**
 * TicketInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class TicketInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String paymentWayID = "";
    public PriceType ticketAmount = new PriceType();
    public ArrayList<String> travelTicketList = new ArrayList<>();

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("paymentWayID", paymentWayID)
                .add("ticketAmount", ticketAmount)
                .add("travelTicketList", travelTicketList)
                .toString();
    }
}
