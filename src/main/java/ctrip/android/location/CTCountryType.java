package ctrip.android.location;

/** Whether a coordinate lies in China (Hong Kong, Macau and Taiwan included) or abroad. */
public enum CTCountryType {
    Domestic,
    OVERSEA,
    UNKNOWN
}
