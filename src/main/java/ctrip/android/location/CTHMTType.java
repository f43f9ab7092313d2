package ctrip.android.location;

/** Hong Kong, Macau or Taiwan, or NONE for anywhere else. */
public enum CTHMTType {
    NONE,
    HONGKONG,
    MACAU,
    TAIWAN
}
