/*
 * Carries the inputs for one phone call as plain public fields: call type, destination type and
 * number, business name, plus the inherited pageId.
 */
package ctrip.android.call.bean;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CTPSTNCallParam extends CallParam {
    public String businessName;
    public String destinationNumber;
    public String destinationType;
    public String callType;

    /**
     * Stores each argument as given, with no checks, so null or empty values pass through
     * unchanged.
     */
    public CTPSTNCallParam(String callType, String destinationType, String destinationNumber, String businessName, String pageId) {
        this.callType = callType;
        this.destinationType = destinationType;
        this.destinationNumber = destinationNumber;
        this.businessName = businessName;
        this.pageId = pageId;
    }

    /**
     * The no-argument form leaves every field declared here null until a caller assigns it.
     */
    public CTPSTNCallParam() {

    }

    @Override
    public String getPageId() {
        return pageId;
    }


    public String  getBusinessName() {
        return businessName;
    }
    public String  getDestinationNumber() { return destinationNumber; }
    public String  getDestinationType() { return destinationType; }

}
