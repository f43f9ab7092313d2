package ctrip.android.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import ctrip.android.crash.delivery.CrashLogService;
import ctrip.android.network.GatewayTestSupport;
import ctrip.foundation.FoundationContextHolder;
import standin.gateway.GatewayStandInServer;
import xcrash.TombstoneManager;
import xcrash.TombstoneParser;

@RunWith(RobolectricTestRunner.class)
public class CtripCrashManagerTest {

    @Test
    public void postedExceptionIsWrittenWithAppContextAndHandedToTheUploadService() throws Exception {
        // The local gateway is started before init so the upload at the end has a receiver; it is
        // closed only after the last check.
        GatewayStandInServer gateway = GatewayTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        // Both the setter and the public field are assigned, so code reading either one sees the
        // test application.
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.context = app;
        CtripCrashConfig config = new CtripCrashConfig(20, 300000L, true, 4, 0L);
        // Set before init so the manager starts without sending heartbeats on its own.
        config.autoSendHeartBeat = false;
        CtripCrashManager.init(app, "51070001", config, new CrashContextProvider() {
            public String getUserId() { return "u1"; }
            public String getSourceId() { return "8892"; }
            public String getClientID() { return "12345678901234567890"; }
            public boolean isAppOnForeground() { return true; }
        });

        assertTrue(CtripCrashManager.postException(Thread.currentThread(), new IllegalStateException("boom")));

        File[] tombstones = TombstoneManager.getAllTombstones();
        assertEquals(1, tombstones.length);
        Map<String, String> content = TombstoneParser.parse(tombstones[0].getAbsolutePath(), null);
        assertEquals("java", content.get("Crash type"));
        assertTrue(content.get("java stacktrace").contains("IllegalStateException: boom"));
        // The local id must begin with the provider's client id and an underscore; the rest of it
        // is not checked.
        assertTrue(content.get("localId").startsWith("12345678901234567890_"));
        // The parser returns the user id with a trailing newline, so the expected value includes
        // it.
        assertEquals("u1\n", content.get("uID"));
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(CrashLogService.class.getName(), upload.getComponent().getClassName());
        assertEquals(tombstones[0].getAbsolutePath(), upload.getStringExtra("targetCrashFile"));

        // the service uploads it to the crash collector, and the delivered tombstone is gone
        Robolectric.buildService(CrashLogService.class, upload).create().startCommand(0, 1);
        // The upload finishes asynchronously, so this polls until the gateway holds a report and
        // the file has been removed.
        GatewayTestSupport.await(() -> !gateway.crashReports.isEmpty() && !tombstones[0].exists());
        assertTrue(gateway.crashReports.get(0).getString("key").contains("IllegalStateException: boom"));
        assertFalse(tombstones[0].exists());
        gateway.close();
    }
}
