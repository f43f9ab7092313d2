package ctrip.android.pay.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "ctrip.android.pay.base";
  public static final String BUILD_TYPE = "release";
  public static final int CTRIP_VERSION_CODE = 1998;
  public static final String CTRIP_VERSION_NAME = "8.86.2";
  public static final String CTRIP_INNER_VERSION = "886.002";
  public static final boolean closeBuglyReport = false;
  public static final boolean closeMCDCrashReport = false;
}
