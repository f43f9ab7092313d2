/* Stand-in for the React Native vendor fork's CRN instance types (no JS engine): what the app reads and writes about a host. */
package ctrip.crn.instance;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.runtime.ReactHostImpl;

public interface CRNLoadReportListener {
  void onLoadComponentTime(ReactHostImpl reactHost, long loadComponentTime, long delayAppearTime);

  void onLoadComponentTime(ReactInstanceManager reactInstanceManager, long loadComponentTime, long delayAppearTime);
}
