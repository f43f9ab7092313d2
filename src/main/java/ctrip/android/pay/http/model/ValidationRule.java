package ctrip.android.pay.http.model;

import java.io.Serializable;

/**
 * A pre-check rule of the list search (PaymentListSearchResponse.validationRuleList). The pay
 * code carries the list and reads no field of it, so it declares none.
 */
public class ValidationRule implements Serializable {
    private static final long serialVersionUID = 1L;
}
