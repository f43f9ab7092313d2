package ctrip.android.service.exposure;

import ctrip.foundation.util.LogUtil;

public class ExposureUtils {
  /** Runs the given logging action only when xlg logging is enabled */
  static void log(Runnable r) {
    // When logging is off the Runnable is never invoked, so work done inside it costs nothing.
    if (LogUtil.xlgEnabled()) {
      r.run();
    }
  }
}
