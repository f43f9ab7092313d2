package ctrip.android.pay.http.model;

import java.io.Serializable;

/**
 * A withholding (deduct-later) account of the list search. The pay code only carries the list
 * (PayCatalogInfo.withholdAccountInfoList, PaymentMethodInfo.withholdAccountInfos) and reads no
 * field of it, so it declares none.
 */
public class WithholdAccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
