/*
 * Funnels three sources of page errors into one path: the host's error report listener, a native
 * exception handler, and errors a page logs with its JS stack. Each reaches logFatalError, which
 * counts it on the host's instance info when a host is given, writes it to the log and sends a
 * fatal error metric carrying type, message and stack.
 */
package ctrip.android.reactnative.handler;

import com.facebook.react.bridge.JSExceptionHandler;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.runtime.ReactHostImpl;

import java.util.HashMap;

import ctrip.android.reactnative.utils.CRNLogUtil;
import ctrip.crn.instance.CRNErrorReportListener;
import ctrip.crn.instance.CRNInstanceInfo;
import ctrip.foundation.util.LogUtil;

/**
 * Where the errors of CRN pages go: each is counted on its host by kind (when it comes with one)
 * and logged as a fatal error metric with its message and stack.
 */
public class CRNErrorHandler {
    private static final String TAG = "CRNErrorHandler";

    /**
     * One shared listener for all hosts; the host it is called with decides which instance info
     * gets counted.
     */
    private static final CRNErrorReportListener sErrorReportListener = new CRNErrorReportListener() {
        @Override
        public void reportError(ReactHostImpl reactHost, String errorType, String message, String stack) {
            logFatalError(reactHost, errorType, message, stack);
        }
    };

    public static CRNErrorReportListener getErrorReportListener() {
        return sErrorReportListener;
    }

    /** Exceptions thrown by the native side of a host. */
    public static JSExceptionHandler getNativeExceptionHandler() {
        // A new handler on each call; it has no host, so native exceptions are never counted on an
        // instance, only logged and reported.
        return new JSExceptionHandler() {
            @Override
            public void handleException(Exception e) {
                logFatalError(null, CRNLogUtil.kCRNLogTypeNativeError, e == null ? null : e.getMessage(), e == null ? null : android.util.Log.getStackTraceString(e));
            }
        };
    }

    /** An error a page logged itself, with its JS stack as frames or as text. */
    public static void logRNErrorMessageByJSStack(ReactHostImpl reactHost, String message, ReadableArray stack, String stackString) {
        String stackText = stackString;
        // Frames are formatted only when no stack text is given, an empty text counting as
        // missing; with a null array the stack sent is empty.
        if (stackText == null || stackText.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; stack != null && i < stack.size(); i++) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                // A frame that is a map is printed as its HashMap text, anything else as its
                // element of the array list, one frame per line.
                builder.append(stack.getType(i) == com.facebook.react.bridge.ReadableType.Map
                        ? stack.getMap(i).toHashMap().toString() : String.valueOf(stack.toArrayList().get(i)));
            }
            stackText = builder.toString();
        }
        logFatalError(reactHost, CRNLogUtil.kCRNLogTypeLogError, message, stackText);
    }

    private static void logFatalError(ReactHostImpl reactHost, String errorType, String message, String stack) {
        CRNInstanceInfo info = reactHost == null ? null : reactHost.getCRNInstanceInfo();
        if (info != null) {
            if (CRNLogUtil.kCRNLogTypeJSFatalError.equals(errorType)) {
                // Any type other than JS fatal or native, including null, counts as a logged fatal
                // error.
                info.countJSFatalError++;
            } else if (CRNLogUtil.kCRNLogTypeNativeError.equals(errorType)) {
                info.countNativeFatalError++;
            } else {
                info.countLogFatalError++;
            }
        }
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("errorType", errorType);
        extra.put("errorMessage", message);
        extra.put("stack", stack);
        LogUtil.e(TAG, errorType + ": " + message);
        CRNLogUtil.logCRNMetrics(reactHost, null, CRNLogUtil.kCRNLogFatalError, 1, extra);
    }
}
