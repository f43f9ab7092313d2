package ctrip.android.flutter.callnative;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Base of the native plugins a Flutter page calls: the page names the plugin (getPluginName) and
 * one of its @CTFlutterPluginMethod methods, and passes its arguments as JSON.
 */
public abstract class CTBaseFlutterPlugin {

    public abstract String getPluginName();

    /**
     * Calls the @CTFlutterPluginMethod method named methodName with the page's activity, engine,
     * arguments and reply; a name the plugin does not have is answered notImplemented.
     */
    public void invokeMethod(String methodName, Activity activity, FlutterEngine flutterEngine, JSONObject arguments, MethodChannel.Result result) {
        Method method;
        try {
            method = getClass().getMethod(methodName, Activity.class, FlutterEngine.class, JSONObject.class, MethodChannel.Result.class);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        if (method == null || !method.isAnnotationPresent(CTFlutterPluginMethod.class)) {
            if (result != null) {
                result.notImplemented();
            }
            return;
        }
        try {
            method.invoke(this, activity, flutterEngine, arguments, result);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            if (result != null) {
                result.error("-1", String.valueOf(cause), null);
            }
        }
    }
}
