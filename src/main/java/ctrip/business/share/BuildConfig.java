package ctrip.business.share;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "ctrip.business.share";
  public static final String BUILD_TYPE = "release";

  public static final String CTRIP_INNER_VERSION = "884.006";

  public static final int CTRIP_VERSION_CODE = 1980;

  public static final String CTRIP_VERSION_NAME = "8.84.6";

  public static final boolean closeMCDCrashReport = false;
  public static final boolean closeBuglyReport = false;
}
