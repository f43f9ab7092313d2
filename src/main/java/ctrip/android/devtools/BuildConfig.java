package ctrip.android.devtools;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "ctrip.android.devtools";
    public static final String BUILD_TYPE = "release";
    public static final int CTRIP_VERSION_CODE = 1992;
    public static final String CTRIP_VERSION_NAME = "8.85.6";
    public static final String CTRIP_INNER_VERSION = "885.006";

    public static final boolean closeMCDCrashReport = false;
    public static final boolean closeBuglyReport = false;
}
