package com.ctrip.ubt.mobile.common;

/** Network types and limits of the UBT SDK. */
public class Constant {
    public static final int NET_TYPE_NONE = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_2G = 2;
    public static final int NET_TYPE_3G = 3;
    public static final int NET_TYPE_4G = 4;
    public static final int NET_TYPE_5G = 5;
    /** longest event key kept; longer keys are dropped */
    public static final int KEY_MAX_LENGTH = 128;
}
