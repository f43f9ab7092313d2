package ctrip.android.pay.view;

import ctrip.android.pay.business.viewmodel.PaymentType;

/**
 * Constants of the ordinary cashier.
 */
public class PayConstant {

    /**
     * The list tag of a bank-direct ("MB_*") third-pay brand: its pay-type flag, 0 for any other
     * brand (a null brand is none).
     */
    public static int unionPayType(String brandId) {
        return brandId == null ? 0 : PaymentType.unionPayType(brandId);
    }
}
