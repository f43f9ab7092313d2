package ctrip.android.payv2;

/**
 * 该文件由框架生成 请勿随意修改
 *
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "ctrip.android.payv2";
  public static final String BUILD_TYPE = "release" ;
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1000;
  public static final String VERSION_NAME = "8.31.0";
  public static final String CTRIP_INNER_VERSION = "831.000";
  public static final int CTRIP_GRAY_RELEASE_NUM = 1192;

   //library包名
   public static final String LIBRARY_PACKAGE_NAME = "ctrip.android.payv2";
}
