package com.ctrip.ubt.mobile.bill;

/** Stage of an event's life that a bill counts. */
public enum UBTEventStep {
    COLLECT("collect"), SAVE("save"), SAVE_FAIL("save_fail"), SEND("send"), SEND_SUCCESS("send_success"), DISCARD("discard");

    private final String description;

    UBTEventStep(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
