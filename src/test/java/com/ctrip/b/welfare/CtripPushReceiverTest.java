package com.ctrip.b.welfare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.utils.StorageUtil;
import ctrip.foundation.FoundationContextHolder;

/**
 * A new vendor token reaches the app's push receiver (declared in the manifest), which keeps it
 * in token.dat for the later login and logout registrations.
 */
@RunWith(RobolectricTestRunner.class)
public class CtripPushReceiverTest {

    @Test
    public void newTokenIsKeptForRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        StorageUtil.savePushToken(app, PushClient.OP_PREFIX + "abc123", PushClient.OP_PREFIX);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("OP_abc123", app.getSharedPreferences("token.dat", Context.MODE_PRIVATE).getString("token", ""));
    }
}
