/*
 * Tests vendor push selection through PushSDK.init with disableCtripForCondition on, switching the
 * device manufacturer with ShadowBuild. A manufacturer with a vendor channel yields a stored token
 * beginning with HW_PREFIX and a token broadcast, after which startPush starts no service. An
 * unknown manufacturer stores an empty token, and startPush starts PushService with START_ACTION.
 * The last test parses messages both from a vendor click intent's JSON and from the long
 * connection's broadcast extras.
 */
package ctrip.android.pushsdkv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import ctrip.android.pushsdk.PushSDK;
import ctrip.android.pushsdk.PushSDKConfig;
import ctrip.android.pushsdk.PushService;
import ctrip.android.pushsdkv2.receiver.CtripPushMessageReceiver;
import ctrip.android.pushsdkv2.utils.PushUtil;
import ctrip.android.pushsdkv2.utils.StorageUtil;

/**
 * Vendor push: PushSDK hands the config to PushClient, which picks the maker's channel; its token
 * is stored and announced to the app's push receiver. With disableCtrip, a vendor token keeps the
 * long connection off.
 */
@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

    /**
     * Shared config with the same app and client id and disableCtripForCondition set, so whether a
     * vendor token exists decides if the long connection starts.
     */
    private static PushSDKConfig config(Application app) {
        return PushSDKConfig.builder().setAppId("5107").setClientId("32001100000123456789").setContext(app)
                .setDisableCtripForCondition(true).build();
    }

    @Test
    public void huaweiDeviceGetsATokenAndSkipsTheLongConnection() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("HUAWEI");
        PushSDK.getInstance().init(config(app));

        String token = StorageUtil.getPushToken(app);
        // The token must begin with HW_PREFIX and be longer than three characters.
        assertTrue(token.startsWith(PushClient.HW_PREFIX) && token.length() > 3);
        Intent announced = null;
        // Scans every broadcast and keeps the last token announcement.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (CtripPushMessageReceiver.ACTION_TOKEN.equals(intent.getAction())) {
                announced = intent;
            }
        }
        assertNotNull(announced);
        assertEquals(token, announced.getStringExtra(CtripPushMessageReceiver.EXTRA_TOKEN));
        assertEquals(PushClient.HW_PREFIX, announced.getStringExtra(CtripPushMessageReceiver.EXTRA_TOKEN_EXTRA));

        PushSDK.getInstance().startPush();
        // No service start is recorded, so the long connection stays off.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deviceWithoutVendorChannelStartsTheLongConnection() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("unknown");
        PushSDK.getInstance().init(config(app));
        PushSDK.getInstance().startPush();

        // Without a vendor channel the stored token is the empty string.
        assertEquals("", StorageUtil.getPushToken(app));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        assertEquals(PushService.START_ACTION, started.getAction());
    }

    @Test
    public void pushUtilReadsVendorPayloadAndLongConnectionExtras() {
        // The vendor payload is a single JSON string under PUSH_PARAM_KEY, whose ext object
        // becomes the message's data map.
        Intent vendorClick = new Intent().putExtra(PushClient.PUSH_PARAM_KEY,
                "{\"mid\":\"m1\",\"title\":\"T\",\"body\":\"B\",\"ext\":{\"jurl\":\"https://m.example/a\"}}");
        CtripPushMessage fromVendor = PushUtil.getPushMessage(vendorClick);
        assertEquals("m1", fromVendor.getMsgId());
        assertEquals("https://m.example/a", fromVendor.getData().get("jurl"));

        // The long-connection broadcast carries separate extras, and PARAM_PUSH_MSG_EXT holds JSON
        // that becomes the data map.
        Intent broadcast = new Intent(CtripPushMessageReceiver.ACTION_MESSAGE).putExtra("PARAM_PUSH_MSG_MID", "m2")
                .putExtra("PARAM_PUSH_MSG_BODY", "B2").putExtra("PARAM_PUSH_MSG_EXT", "{\"jurl\":\"https://m.example/b\"}");
        CtripPushMessage fromConnection = PushUtil.getPushMessage(broadcast);
        assertEquals("B2", fromConnection.getBody());
        assertEquals("https://m.example/b", fromConnection.getData().get("jurl"));

        // An intent with no payload and a payload that is not JSON both give null.
        assertNull(PushUtil.getPushMessage(new Intent()));
        assertNull(PushUtil.getPushMessage(new Intent().putExtra(PushClient.PUSH_PARAM_KEY, "not json")));
    }
}
