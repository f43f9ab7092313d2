/*
 * Holds points-rule data as strings: the same amount limits, percent, count step and rule ID as
 * PointInformationModel, plus pointsAmount and the rule's name, title, description and tip text.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * PointQueryInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PointQueryInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String atLeastAmount = "";
    public String atMostAmount = "";
    public String atMostPercent = "";
    public String pointCountAmount = "";
    public String pointCountStep = "";
    public String pointRuleId = "";
    /**
     * Unlike PointInformationModel, this model has no status or point-value field; pointsAmount
     * and the four rule text fields take their place.
     */
    public String pointsAmount = "";
    public String ruleDesc = "";
    public String ruleDescTitle = "";
    public String ruleName = "";
    public String ruleTip = "";

    @Override
    public String toString() {
        // Prints all eleven fields in declaration order, with nothing masked.
        return MoreObjects.toStringHelper(this)
                .add("atLeastAmount", atLeastAmount)
                .add("atMostAmount", atMostAmount)
                .add("atMostPercent", atMostPercent)
                .add("pointCountAmount", pointCountAmount)
                .add("pointCountStep", pointCountStep)
                .add("pointRuleId", pointRuleId)
                .add("pointsAmount", pointsAmount)
                .add("ruleDesc", ruleDesc)
                .add("ruleDescTitle", ruleDescTitle)
                .add("ruleName", ruleName)
                .add("ruleTip", ruleTip)
                .toString();
    }
}
