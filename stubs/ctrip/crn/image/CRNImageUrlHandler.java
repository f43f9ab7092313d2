/* Stand-in for the React Native vendor fork's CRN hooks (no JS engine or native image pipeline): the hook types the app sets. */
package ctrip.crn.image;

import java.util.HashMap;
import java.util.Map;

public interface CRNImageUrlHandler {
  HashMap<String, String> getUrlUBTDataToHashMap(String url);

  String deleteUBTQueryParamsInImageUrl(String url, Map<String, String> headers);

  void handleBundleResource(String containerName, String containerVersion, String urlInfo);
}
