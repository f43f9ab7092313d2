/*
 * Runs the long-connection PushService against a local push server built with 240, which comes
 * back as a 240000 ms heartbeat interval. The first test sets the server address through the bound
 * service interface, starts the service with the intent startPush records, then waits for the
 * frames the server gets; await takes a frame type, an optional message id and a timeout in ms.
 * The second test connects to a refused port first, finds the reconnect alarm, then points the
 * config at the live server and fires it. Both tests replace TEST_PUSH_IP, which tearDown
 * restores.
 */
package ctrip.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import standin.push.LongConnectionPushServer;

/**
 * Push start after the client id, as MainApplication.registerCtripPushService does it: PushService
 * logs the long connection in with the client id, heartbeats, acknowledges every push and
 * broadcasts only those addressed to this client, with the PARAM_PUSH_MSG_* extras.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSDKTest {
    /**
     * Keeps the original test IP list so tearDown can restore it after a test replaces it.
     */
    private final List<String> testIps = PushConfig.TEST_PUSH_IP;
    private ServiceController<PushService> service;

    @After
    public void tearDown() {
        // Destroys the service a test built, so a connection opened in one test does not carry
        // into the next.
        if (service != null) {
            service.destroy();
        }
        PushConfig.TEST_PUSH_IP = testIps;
    }

    @Test
    public void longConnectionLogsInAndDeliversPushes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LongConnectionPushServer server = new LongConnectionPushServer(240)) {
            PushSDK.getInstance().init(PushSDKConfig.builder().setAppId("5107").setClientId("32001100000123456789")
                    .setContext(app).setPushEnv(PushSDKConfig.PushEnv.FAT).build());
            PushConfig.TEST_PUSH_IP = Arrays.asList("127.0.0.1");
            service = Robolectric.buildService(PushService.class).create();
            // The server address is set through the interface returned by onBind, the way a bound
            // client would set it.
            PushInterface.Stub.asInterface(service.get().onBind(new Intent())).setServerConfig("127.0.0.1", server.getPort());

            // startPush only records a start intent with START_ACTION; the test delivers that
            // intent to the controller itself.
            PushSDK.getInstance().startPush();
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(PushService.START_ACTION, start.getAction());
            service.withIntent(start).startCommand(0, 1);

            JSONObject login = server.await(1, null, 10000);
            // The login frame sends app id and client id joined by an underscore as acid, here
            // 5107_32001100000123456789.
            assertEquals("5107_32001100000123456789", login.getString("acid"));
            assertNotNull(server.await(4, null, 10000));

            // A push to another acid must still be acknowledged by its message id but not
            // broadcast; the loop below fails if more than one RECEIVE_MESSAGE broadcast is found.
            String foreign = server.push("5107_other", "t", "not mine", "{}");
            assertNotNull(server.await(7, foreign, 10000));
            String mine = server.push("5107_32001100000123456789", "Order", "Your order is confirmed",
                    "{\"jurl\":\"https://m.example/order\"}");
            assertNotNull(server.await(7, mine, 10000));
            // Runs the main looper so broadcasts the service posted are recorded before they are
            // read.
            shadowOf(Looper.getMainLooper()).idle();

            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            Intent pushed = null;
            for (Intent intent : broadcasts) {
                if ("ctrip.android.pushsdk.RECEIVE_MESSAGE".equals(intent.getAction())) {
                    assertNull("a push for another client is not delivered", pushed);
                    pushed = intent;
                }
            }
            assertNotNull(pushed);
            assertEquals(mine, pushed.getStringExtra("PARAM_PUSH_MSG_MID"));
            assertEquals("Your order is confirmed", pushed.getStringExtra("PARAM_PUSH_MSG_BODY"));
            assertEquals(240000, PushService.getLongConnection().getHeartbeatInterval());
        }
    }

    @Test
    public void failedConnectArmsTheReconnectAlarmWhichConnectsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets the shadow alarm manager accept exact alarms.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        int refusedPort;
        // Binds a free loopback port and closes the socket at once, leaving a port on which
        // connecting is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            refusedPort = closed.getLocalPort();
        }
        try (LongConnectionPushServer server = new LongConnectionPushServer(240)) {
            PushSDK.getInstance().init(PushSDKConfig.builder().setAppId("5107").setClientId("32001100000123456789")
                    .setContext(app).setPushEnv(PushSDKConfig.PushEnv.FAT).build());
            PushConfig.TEST_PUSH_IP = Arrays.asList("127.0.0.1");
            PushConfig.setServerIP(app, "127.0.0.1");
            PushConfig.setServerPort(app, refusedPort);
            service = Robolectric.buildService(PushService.class).create();
            service.withIntent(new Intent(app, PushService.class).setAction(PushService.START_ACTION)).startCommand(0, 1);

            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm reconnect = null;
            // Checks the scheduled alarms every 50 ms of real time for up to 10 seconds and keeps
            // the one whose PendingIntent carries ACTION_RECONNECT.
            for (long end = System.currentTimeMillis() + 10000; reconnect == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                    if (alarm.operation != null && "ctrip.android.pushsdk.ACTION_RECONNECT"
                            .equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                        reconnect = alarm;
                    }
                }
            }
            assertNotNull(reconnect);
            // While the stored port is the refused one, no login reaches the live server within
            // 200 ms.
            assertNull(server.await(1, null, 200));

            // Only the stored port changes before the alarm fires, so a login arriving on the
            // server shows that the reconnect reads the config again.
            PushConfig.setServerPort(app, server.getPort());
            shadowOf(alarms).fireAlarm(reconnect);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(server.await(1, null, 10000));
        }
    }
}
