package com.ctrip.b.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.serverpush.PushServerClient;
import ctrip.android.serverpush.PushServerService;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.view.h5v2.view.H5Container;
import ctrip.business.malfunctioncenter.CTMalfunctionCenter;
import ctrip.business.performance.CTBackEventMonitor;
import ctrip.business.performance.CTMonitor;
import ctrip.business.performance.CTMonitorConstants;
import ctrip.common.BaseLibInit;
import ctrip.common.MainApplication;
import ctrip.common.util.BootPermissionUtil;
import ctrip.common.view.dialog.PrivacyPolicyDialog;
import ctrip.foundation.storage.CTKVStorage;
import standin.gateway.GatewayStandInServer;
import standin.pay.PayGatewayStandInServer;
import standin.push.ServerPushStandInServer;

/**
 * The app's start: MainApplication (from the manifest) and the launcher. A first start asks for
 * the privacy consent; agreeing starts the libraries and opens the welfare home page in the web
 * container. `mvn -B test -Dtest=SplashActivityTest` runs it (README, "Starting the app"), with
 * the app's gateway stand-in on 127.0.0.1 where the debug environment settings point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SplashActivityTest {

    @Test
    public void firstStartAsksForConsentThenOpensTheWelfareHome() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(!BootPermissionUtil.isBootPermissionGranted());

        GatewayStandInServer gateway = new GatewayStandInServer();
        // the pay services reach the pay stand-in through the gateway (README, "Local stand-in servers")
        PayGatewayStandInServer pay = new PayGatewayStandInServer();
        gateway.addHandler(pay::handle);
        CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", "127.0.0.1");
        CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", gateway.getPort());
        ServerPushStandInServer serverPush = new ServerPushStandInServer();
        RuntimeEnvironment.getApplication().getSharedPreferences("trip_server_push", 0).edit()
                .putString("server_push_ip", "127.0.0.1").putInt("server_push_port", serverPush.getPort()).commit();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof PrivacyPolicyDialog);
        System.out.println("screen: " + controller.get().getClass().getName() + " with " + consent.getClass().getName());

        // Robolectric leaves the app's native library folder empty; CRN start-up loads from the
        // build's native folder (the first entry of the tests' library path, README)
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        consent.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(BootPermissionUtil.isBootPermissionGranted());
        // one start is one session, though the agent is set up both before and after the consent
        assertEquals("1", UBTMobileAgent.getInstance().getSid());
        // the home page opens in the web container (CtripH5Manager picks its pre-rendering form)
        Intent next;
        Intent home = null;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("next screen: " + next.getComponent().getClassName() + " " + next.getExtras());
            if (String.valueOf(next.getExtras()).contains(BaseLibInit.getWelfareHomeH5Url())) {
                home = next;
            }
        }
        assertNotNull(home);
        assertTrue(H5Container.class.isAssignableFrom(Class.forName(home.getComponent().getClassName())));
        assertTrue(controller.get().isFinishing());
        // the started libraries reach the gateway stand-in: the client id, then what waits for it
        for (int i = 0; i < 150 && !String.valueOf(gateway.received).contains("getAppConfig"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String request : gateway.received) {
            System.out.println("gateway stand-in got: " + request.split(" ")[0]);
        }
        gateway.close();
        pay.close();
        assertTrue(String.valueOf(gateway.received).contains("createclientid"));
        // after the client id the server push starts its service, which logs in with that id
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!PushServerService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(PushServerService.class, service).create().startCommand(0, 1);
        assertTrue(serverPush.await("login", 5000).getBody().contains(ClientID.getClientID()));
        assertTrue(PushServerClient.getInstance().isConnected());
        serverPush.close();
        // the performance monitor runs its modules, the malfunction centre and the back-event monitor
        assertNotNull(CTMonitor.getModule(CTMonitorConstants.MODULE_BLOCK));
        assertTrue(CTMalfunctionCenter.INSTANCE.isEnable());
        assertTrue(CTBackEventMonitor.INSTANCE.isEnable());
    }
}
