/*
 * Maps each call destination kind to a string code and an int code, and finds an entry from either
 * form. Both lookups test the five entries in declaration order and return null when nothing
 * matches, so callers must handle a null result.
 */
package ctrip.android.call.bean;

public enum DestinationType {
    DESTINATION_TYPE_TO_CTRIP_SERVICE("toCtripService", 1),
    DESTINATION_TYPE_TO_CUSTOME_SERVICE("toCustomService", 2),
    DESTINATION_TYPE_TO_CTRIP_AGENT("toCtripAgent", 4),
    DESTINATION_TYPE_TO_BUSINESS_TRAVEL("toBusinessTravel", 7),
    DESTINATION_TYPE_TO_CUSTOMER_SERVICE_VIP("toVIPService", 8);

    /**
     * The string code is matched case-insensitively by getCallTypeByStringValue; the int codes are
     * not contiguous (1, 2, 4, 7, 8).
     */
    String destinationTypeStringValue;
    int destinationTypeIntValue;

    DestinationType(String destinationTypeStringValue, int destinationTypeIntValue) {
        this.destinationTypeStringValue = destinationTypeStringValue;
        this.destinationTypeIntValue = destinationTypeIntValue;
    }

    /**
     * Calls equalsIgnoreCase on each constant's code, so a null argument makes every test false
     * and returns null, and case is ignored: "TOCTRIPAGENT" returns
     * DESTINATION_TYPE_TO_CTRIP_AGENT, while "toAgent" returns null.
     */
    public static DestinationType getCallTypeByStringValue(String stringValue) {
        if (DESTINATION_TYPE_TO_CTRIP_SERVICE.destinationTypeStringValue.equalsIgnoreCase(stringValue))
            return DESTINATION_TYPE_TO_CTRIP_SERVICE;
        if (DESTINATION_TYPE_TO_CUSTOME_SERVICE.destinationTypeStringValue.equalsIgnoreCase(stringValue))
            return DESTINATION_TYPE_TO_CUSTOME_SERVICE;
        if (DESTINATION_TYPE_TO_CTRIP_AGENT.destinationTypeStringValue.equalsIgnoreCase(stringValue))
            return DESTINATION_TYPE_TO_CTRIP_AGENT;
        if (DESTINATION_TYPE_TO_BUSINESS_TRAVEL.destinationTypeStringValue.equalsIgnoreCase(stringValue))
            return DESTINATION_TYPE_TO_BUSINESS_TRAVEL;
        if (DESTINATION_TYPE_TO_CUSTOMER_SERVICE_VIP.destinationTypeStringValue.equalsIgnoreCase(stringValue))
            return DESTINATION_TYPE_TO_CUSTOMER_SERVICE_VIP;
        return null;
    }

    /**
     * Exact int comparison: 7 returns DESTINATION_TYPE_TO_BUSINESS_TRAVEL, while 3 or 0 fall
     * through every test and return null.
     */
    public static DestinationType getCallTypeByIntValue(int intValue) {
        if (intValue == DESTINATION_TYPE_TO_CTRIP_SERVICE.destinationTypeIntValue)
            return DESTINATION_TYPE_TO_CTRIP_SERVICE;
        if (intValue == DESTINATION_TYPE_TO_CUSTOME_SERVICE.destinationTypeIntValue)
            return DESTINATION_TYPE_TO_CUSTOME_SERVICE;
        if (intValue == DESTINATION_TYPE_TO_CTRIP_AGENT.destinationTypeIntValue)
            return DESTINATION_TYPE_TO_CTRIP_AGENT;
        if (intValue == DESTINATION_TYPE_TO_BUSINESS_TRAVEL.destinationTypeIntValue)
            return DESTINATION_TYPE_TO_BUSINESS_TRAVEL;
        if (intValue == DESTINATION_TYPE_TO_CUSTOMER_SERVICE_VIP.destinationTypeIntValue)
            return DESTINATION_TYPE_TO_CUSTOMER_SERVICE_VIP;
        return null;
    }

    /**
     * Returns the string code, e.g. "toVIPService" for the VIP entry, the same value
     * getCallTypeByStringValue matches against.
     */
    public String getCallTypeStringValue(){
        return destinationTypeStringValue;
    }
}
