package ctrip.business.performance;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "ctrip.business.performance";
  public static final String BUILD_TYPE = "release";
  public static final String CTRIP_INNER_VERSION = "886.000";
  public static final String CTRIP_VERSION_NAME = "8.86.0";
  public static final int CTRIP_VERSION_CODE = 1995;
  public static final boolean closeMCDCrashReport = false;
  public static final boolean closeBuglyReport = false;

}
