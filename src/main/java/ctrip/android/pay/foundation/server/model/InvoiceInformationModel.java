package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * InvoiceInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class InvoiceInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public Boolean includeInTotalPrice = false;
    public PriceType invoiceDeliveryFee = new PriceType();
    public Boolean needInvoice = false;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("includeInTotalPrice", includeInTotalPrice)
                .add("invoiceDeliveryFee", invoiceDeliveryFee)
                .add("needInvoice", needInvoice)
                .toString();
    }
}
