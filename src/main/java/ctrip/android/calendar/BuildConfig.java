package ctrip.android.calendar;

public final class BuildConfig {
    public final static String LIBRARY_PACKAGE_NAME = "ctrip.android.calendar";
    public final static boolean DEBUG = false;

    public final static int CTRIP_VERSION_CODE = 1998;
    public final static String CTRIP_VERSION_NAME = "8.86.2";
    public final static String CTRIP_INNER_VERSION = "886.002";

    public final static String BUILD_TYPE ="release";

    public static final boolean closeBuglyReport = false;

    public static final boolean closeMCDCrashReport = false;

    
}
