package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * FncCouponInfoModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class FncCouponInfoModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String couponNo = "";
    public Integer status = 0;
    /** The coupon's title, its type ("CASH_COUPON" for a cash-back coupon) and its yuan amount. */
    public String activityTitle = "";
    public String activityType = "";
    public String value = "";
    /** The coupon's name, its expiry (a date text) and the rule text shown under it. */
    public String activityName = "";
    public String endTime = "";
    public String useRuleTips = "";

    /** The coupon face: its value, or the given name when it has none. */
    public String getCouponTopContent(String name) {
        return value == null || value.trim().isEmpty() ? (name == null ? "" : name) : value;
    }

    /** The line under the face: the given name when the face shows the value, else nothing. */
    public String getCouponBottomContent(String name) {
        return value == null || value.trim().isEmpty() || name == null ? "" : name;
    }
    /** Whether the coupon can be used on this order; unusable ones are listed last. */
    public boolean available = true;
    public String desc = "";
    public String discountAmount = "";
    public String extend = "";

    public boolean isAvailable() {
        return available;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("couponNo", couponNo)
                .add("status", status)
                .add("activityTitle", activityTitle)
                .add("activityType", activityType)
                .add("value", value)
                .add("activityName", activityName)
                .add("endTime", endTime)
                .add("useRuleTips", useRuleTips)
                .add("available", available)
                .add("desc", desc)
                .add("discountAmount", discountAmount)
                .add("extend", extend)
                .toString();
    }
}
