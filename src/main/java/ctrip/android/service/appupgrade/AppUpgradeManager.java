/*
 * Deprecated holder of four private string constants, with no methods that read them.
 */
package ctrip.android.service.appupgrade;

@Deprecated
public class AppUpgradeManager {

  private static final String tag = "AppUpgradeManager";
  private static final String prdUrl = "https://m.travelapp.example/restapi/soa2/15766/json/getPackage";
  private static final String AppUpgradeSPName = "AppUpgradeSP";
  private static final String IgnoreVersionKey = "ignoreVersion";
}
