/*
 * Stand-in for Flutter's method channel (io.flutter.plugin.common.MethodChannel), which no
 * registry serves. The app embeds no Flutter engine; only the reply handle (Result) a plugin
 * answers a Flutter page's call on is here.
 */
package io.flutter.plugin.common;

public class MethodChannel {

    /** The reply to one method call of a Flutter page. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
