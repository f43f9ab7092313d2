package ctrip.android.pay.third;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";

    public static final String CTRIP_ABI_TYPE = "arm64-v8a";

    public static final boolean DEBUG = false;

    public static final int CTRIP_GRAY_RELEASE_NUM = 1271;

    public static final String LIBRARY_PACKAGE_NAME = "ctrip.android.pay.third";

    public static final String CTRIP_INNER_VERSION = "843.000";

    public static final boolean closeBuglyReport = false;

    public static final boolean closeMCDCrashReport = false;

}
