package ctrip.android.call.bean;

/** The kinds of call a consult row or a call request makes; value is the itemType text. */
public enum CallType {
    CALL_TYPE_VOIP("VOIP"),
    CALL_TYPE_PSTN("PSTN"),
    CALL_TYPE_CTPSTN("CTPSTN"),
    CALL_TYPE_IM("IM"),
    CALL_TYPE_OTHER("OTHER");

    public final String value;

    CallType(String value) {
        this.value = value;
    }
}
