/*
 * Sets up the app's network layer in a Robolectric test so its calls go to a local
 * GatewayStandInServer, and drives the main looper until a test's condition holds. start must run
 * before any request. It sets the foundation context, lists the test process as the app's running
 * main process, initialises the foundation config and selects the FAT environment. It then stores
 * the server's address and port under SystemParams, and only after that initialises
 * NetworkConfigManager. await polls for up to 15 seconds and returns quietly on timeout, leaving
 * the caller's assertion to report it.
 */
package ctrip.android.network;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.HttpConfig;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.storage.CTKVStorage;
import standin.gateway.GatewayStandInServer;

/** Points the app at a gateway stand-in the way the debug environment screen does. */
public final class GatewayTestSupport {

    public static GatewayStandInServer start() throws Exception {
        GatewayStandInServer server = new GatewayStandInServer();
        // this test process is the app's main process (the services skip work in side processes)
        Application app = RuntimeEnvironment.getApplication();
        // the settings below are written through the app's context: this test's, not an earlier one's
        FoundationContextHolder.setContext(app);
        // A process entry with this package name and the current pid makes the process list show
        // this JVM as the app's main process.
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(main));
        FoundationLibConfig.init(RuntimeEnvironment.getApplication(), "5107", "com.ctrip.b.welfare", "4.0.5",
                "873.006", "32", "", "8892", new BaseInfoProvider() {
                    @Override
                    public String getUserSAuth() {
                        return "";
                    }

                    @Override
                    public String getUserId() {
                        return "";
                    }

                    @Override
                    public String getUserAuth() {
                        return "";
                    }

                    @Override
                    public String getClientID() {
                        return ClientID.getClientID();
                    }
                });
        Env.saveNetworkEnv(Env.eNetworkEnvType.FAT);
        CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", "127.0.0.1");
        CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", server.getPort());
        // NetworkConfigManager.init runs after the environment, IP and port are stored, so those
        // values are already in place when it sets up.
        NetworkConfigManager.getInstance().init(null, new HttpConfig.HttpConfigOptions());
        return server;
    }

    /** runs the main looper until the condition holds (callbacks are posted there) */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Deadline of 15000 ms from now; when it passes, the loop ends and the caller's own
        // assertion fails instead.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs the queued main-looper tasks, then sleeps 20 ms so background network
            // threads have time to post more.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle delivers anything posted just as the condition became true or the deadline
        // passed.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
