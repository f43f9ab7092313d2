package ctrip.android.commoncomponent;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "ctrip.android.commoncomponent";
    public static final String BUILD_TYPE = "release";
    public static final int CTRIP_VERSION_CODE = 1998;
    public static final String CTRIP_VERSION_NAME = "8.86.2";
    public static final String CTRIP_INNER_VERSION = "886.002";
    //日志SDK关闭MCD闪退功能
    public static final boolean closeMCDCrashReport = false;
    //日志SDK关闭Bugly闪退功能
    public static final boolean closeBuglyReport = false;
}
