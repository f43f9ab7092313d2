/*
 * Exposes three JavaScript-callable log methods, info, error and warning, each passing the tag and
 * message unchanged to the matching CTLogUtil call. The module keeps no state and filters nothing,
 * and it is registered under the name LocalLog.
 */
package ctrip.android.reactnative.modules;

import com.facebook.fbreact.specs.NativeLocalLogSpec;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.foundation.util.CTLogUtil;

@ReactModule(name = NativeLocalLogModule.NAME)
public class NativeLocalLogModule extends NativeLocalLogSpec {
    public static final String NAME = "LocalLog";

    public NativeLocalLogModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void LogInfo(String tag, String message) {
        CTLogUtil.logInfo(tag, message);
    }

    @Override
    public void LogError(String tag, String message) {
        CTLogUtil.logError(tag, message);
    }

    @Override
    public void LogWarning(String tag, String message) {
        CTLogUtil.logWarning(tag, message);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
