/*
 * Runs the push client against a local XMPP server whose address is put into shared preferences
 * that the client reads. Starting the push asks for the service, and the test creates and starts
 * that service itself from the captured intent. After that, the client logs in with its client id,
 * a push under a bizCode reaches both its own listener and the global one, and a sent message
 * arrives at the server under its bizCode. The second test checks which environments let the
 * stored address override the builder's host and port.
 */
package ctrip.android.serverpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.push.ServerPushStandInServer;

/**
 * The XMPP server push channel: started as the app starts it, it logs in with the client id,
 * delivers pushes to the listener of their bizCode and to the global one, and sends messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServerClientTest {

    @Test
    public void logsInReceivesAndSendsThroughTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (ServerPushStandInServer server = new ServerPushStandInServer()) {
            // The ip and port go into the trip_server_push preferences before init; the login the
            // server receives below confirms the client connected to this address.
            app.getSharedPreferences("trip_server_push", 0).edit()
                    .putString("server_push_ip", "127.0.0.1").putInt("server_push_port", server.getPort()).commit();
            PushServerClient client = PushServerClient.getInstance();
            client.init(PushServerConfig.builder().setContext(app).setClientId("32001100000123456789")
                    .setAppId("5107").setPushEnv(PushServerConfig.PushEnv.FAT).build());
            BlockingQueue<ServerPushMessage> order = new ArrayBlockingQueue<>(4);
            BlockingQueue<ServerPushMessage> global = new ArrayBlockingQueue<>(4);
            client.registerPushServerListener("order", order::add);
            client.registerPushServerListener(PushServerClient.SERVER_PUSH_GLOBAL_NOTIFY, global::add);

            client.startServerPush(app);
            // Robolectric records a started service without running it, so the test builds
            // PushServerService from that intent and delivers the start command itself.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(PushServerService.SERVER_PUSH_START_ACTION, started.getAction());
            Robolectric.buildService(PushServerService.class, started).create().startCommand(0, 1);

            // Waits up to 5000 ms for the login message, whose body must carry the client id given
            // at init.
            Message login = server.await("login", 5000);
            assertNotNull(login);
            assertTrue(login.getBody().contains("32001100000123456789"));
            assertTrue(client.isConnected());

            server.push("order", "{\"orderId\":42}");
            ServerPushMessage pushed = order.poll(5, TimeUnit.SECONDS);
            assertNotNull(pushed);
            assertEquals("{\"orderId\":42}", pushed.messageData);
            // The global listener receives the same push, with bizCode order.
            assertEquals("order", global.poll(5, TimeUnit.SECONDS).bizCode);

            ServerPushMessage outgoing = new ServerPushMessage();
            outgoing.bizCode = "chat";
            outgoing.messageData = "hello";
            client.sendMessage(outgoing);
            // The server files incoming messages by bizCode, so awaiting chat returns the message
            // just sent.
            assertEquals("hello", server.await("chat", 5000).getBody());
        }
    }

    @Test
    public void testAddressOverridesOnlyOutsideProduction() {
        Application app = RuntimeEnvironment.getApplication();
        // The builder keeps its settings across build calls, so each later build reuses this
        // client id and host.
        PushServerConfig.Builder builder = PushServerConfig.builder().setContext(app).setClientId("c1").setHost("push.custom.example");
        assertEquals("push.custom.example", builder.setPushEnv(PushServerConfig.PushEnv.UAT).build().getHost());
        // With nothing stored in the preferences, a UAT build uses the builder's host and port
        // 8080.
        assertEquals(8080, builder.build().getPort());

        app.getSharedPreferences("trip_server_push", 0).edit()
                .putString("server_push_ip", "127.0.0.1").putInt("server_push_port", 5222).commit();
        // Once the preferences hold an ip and port, a UAT build takes them over the builder's host
        // and port.
        PushServerConfig uat = builder.build();
        assertEquals("127.0.0.1", uat.getHost());
        assertEquals(5222, uat.getPort());
        // Switched to PRO, the same builder ignores the stored address and goes back to the
        // builder's host and port 8080.
        PushServerConfig pro = builder.setPushEnv(PushServerConfig.PushEnv.PRO).build();
        assertEquals("push.custom.example", pro.getHost());
        assertEquals(8080, pro.getPort());
    }
}
