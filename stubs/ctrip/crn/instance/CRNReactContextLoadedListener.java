/* Stand-in for the React Native vendor fork's CRN instance types (no JS engine): what the app reads and writes about a host. */
package ctrip.crn.instance;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.runtime.ReactHostImpl;

public interface CRNReactContextLoadedListener {
  void onReactContextLoaded(ReactHostImpl reactHost);

  /** The legacy bridge host loaded; bridgeless hosts never call it. */
  default void onReactContextLoaded(ReactInstanceManager reactInstanceManager) {}
}
