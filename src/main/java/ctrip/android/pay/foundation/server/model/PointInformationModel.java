/*
 * Holds a points rule as strings: lower and upper amounts, a maximum percent, a count amount and
 * step, a rule ID and a point value, plus an int status; SendMsgCardInformationModel keeps one of
 * these as its pointInfo.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;
import java.util.ArrayList;

/**
 * PointInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PointInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String atLeastAmount = "";
    public String atMostAmount = "";
    public String atMostPercent = "";
    public String pointCountAmount = "";
    public String pointCountStep = "";
    public String pointRuleId = "";
    /**
     * pointStatus is a primitive int, so it can never be null and starts at 0.
     */
    public int pointStatus = 0;
    public String pointValue = "";

    @Override
    public String toString() {
        // Prints all eight fields in declaration order, with nothing masked.
        return MoreObjects.toStringHelper(this)
                .add("atLeastAmount", atLeastAmount)
                .add("atMostAmount", atMostAmount)
                .add("atMostPercent", atMostPercent)
                .add("pointCountAmount", pointCountAmount)
                .add("pointCountStep", pointCountStep)
                .add("pointRuleId", pointRuleId)
                .add("pointStatus", pointStatus)
                .add("pointValue", pointValue)
                .toString();
    }
}
