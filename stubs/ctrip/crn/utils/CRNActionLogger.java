/* Stand-in for the React Native vendor fork's CRN hooks (no JS engine or native image pipeline): the hook types the app sets. */
package ctrip.crn.utils;

import java.util.Map;

/** Where the CRN runtime sends its own metrics and traces. */
public class CRNActionLogger {
  public interface CRNActionLoggerImpl {
    void logMetrics(String key, Map<String, Object> tags);

    void logDevTrace(String key, Map<String, Object> tags);

    void logNumberMetrics(String key, double value, Map<String, Object> tags);

    Map<String, String> getUBTPageInfo();
  }

  private static CRNActionLoggerImpl sImpl;

  public static void setCrnActionLoggerImpl(CRNActionLoggerImpl impl) {
    sImpl = impl;
  }

  public static CRNActionLoggerImpl getCrnActionLoggerImpl() {
    return sImpl;
  }
}
