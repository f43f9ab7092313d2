/*
 * Holds a third-party pay option: bank code, brand, payment way, the option's name, promotion and
 * switch text, extend data, and Integer status values for the option and for its discount keys.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * ThirdPartyInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class ThirdPartyInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String bankCode = "";
    public String brandId = "";
    /**
     * discountKeysStatus and thirdTypeStatus are Integer objects starting at 0, so compare them
     * with equals or after unboxing rather than with ==.
     */
    public Integer discountKeysStatus = 0;
    public String paymentWayID = "";
    public String promotionTxt = "";
    public String thirdExtend = "";
    public String thirdSwitchTxt = "";
    public String thirdTypeName = "";
    public Integer thirdTypeStatus = 0;

    @Override
    public String toString() {
        // Prints all nine fields without masking.
        return MoreObjects.toStringHelper(this)
                .add("bankCode", bankCode)
                .add("brandId", brandId)
                .add("discountKeysStatus", discountKeysStatus)
                .add("paymentWayID", paymentWayID)
                .add("promotionTxt", promotionTxt)
                .add("thirdExtend", thirdExtend)
                .add("thirdSwitchTxt", thirdSwitchTxt)
                .add("thirdTypeName", thirdTypeName)
                .add("thirdTypeStatus", thirdTypeStatus)
                .toString();
    }
}
