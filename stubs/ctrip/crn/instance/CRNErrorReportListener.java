/* Stand-in for the React Native vendor fork's CRN instance types (no JS engine): what the app reads and writes about a host. */
package ctrip.crn.instance;

import com.facebook.react.runtime.ReactHostImpl;

/** Told of each error a host reports: its kind, message and JS stack. */
public interface CRNErrorReportListener {
  void reportError(ReactHostImpl reactHost, String errorType, String message, String stack);
}
