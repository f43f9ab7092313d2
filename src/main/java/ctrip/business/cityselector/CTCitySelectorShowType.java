package ctrip.business.cityselector;

/**
 * How the selector page opens: as a plain page, or popping up from the bottom.
 */
public enum CTCitySelectorShowType {
    DEFAULT,
    POP;

    /** The protocol's value: 1 pops up, anything else is a plain page. */
    public static CTCitySelectorShowType valueOf(int value) {
        return value == 1 ? POP : DEFAULT;
    }
}
