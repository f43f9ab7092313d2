package ctrip.android.pay.business.initpay.model;

import java.io.Serializable;

/** payExtend.invoiceInfo: whether an invoice is wanted and its delivery fee (yuan). */
public class InvoiceInfo implements Serializable {
    public boolean needInvoice;
    public boolean includeInTotalPrice = true;
    public String invoiceDeliveryFee;
}
