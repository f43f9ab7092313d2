/* Stand-in for the React Native vendor fork's CRN instance types (no JS engine): what the app reads and writes about a host. */
package ctrip.crn.instance;

import java.util.UUID;

public class CRNPageInfo {
  public String crnPageID;
  public String crnPageName;

  public static String generateCRNPageID() {
    return UUID.randomUUID().toString();
  }

  public static CRNPageInfo newCRNPageInfo(String pageName) {
    CRNPageInfo info = new CRNPageInfo();
    info.crnPageName = pageName;
    info.crnPageID = generateCRNPageID();
    return info;
  }
}
