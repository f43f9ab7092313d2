/*
 * Lets JavaScript send an Android broadcast through the foundation context. The name argument
 * becomes the intent action, and the notificationInfo string from params is attached as the
 * notificationInfo extra. Nothing is sent while the foundation context is null.
 */
package ctrip.android.reactnative.modules;

import android.content.Context;
import android.content.Intent;

import com.facebook.fbreact.specs.NativeNotificationSpec;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;

@ReactModule(name = NativeNotificationModule.NAME)
public class NativeNotificationModule extends NativeNotificationSpec {
    public static final String NAME = "Notification";

    public NativeNotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void post(String name, ReadableMap params) {
        NotificationParams notification = ReactNativeJson.convertToPOJO(params, NotificationParams.class);
        Intent intent = new Intent(name);
        // When params cannot be converted, the extra is still put with a null value, so receivers
        // see the key with no content.
        intent.putExtra("notificationInfo", notification != null ? notification.notificationInfo : null);
        Context context = FoundationContextHolder.context;
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    @ProguardKeep
    public static class NotificationParams {
        public String notificationName;
        public String notificationInfo;
    }
}
