package com.ctrip.b.welfare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ctrip.common.BaseLibInit;
import ctrip.common.MainApplication;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.storage.CTKVStorage;
import standin.gateway.GatewayStandInServer;
import standin.push.ServerPushStandInServer;

/**
 * The launcher's RN_PRIVATE_URL extra (a CRN page to open instead of the welfare home), from the
 * app's start through the consent, as SplashActivityTest starts it. A class of its own, as the
 * server push client these starts make lives on in the test process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SplashActivityPrivateUrlTest {

    @Test
    public void aMalformedPrivateUrlInTheLaunchStillOpensTheWelfareHome() throws Exception {
        // "%zz" is not a valid percent escape, so the extra cannot be URL-decoded. The whole
        // screen list is the assertion message, so a failure shows everything that was started.
        String screens = screensAfterConsent("%zz").toString();
        assertTrue(screens, screens.contains(BaseLibInit.getWelfareHomeH5Url()));
    }

    @Test
    public void aLaunchWithoutACrnUrlDoesNotReopenTheLastStoredCrnPage() throws Exception {
        // Stores a CRN page and a from-CLI flag in shared preferences before the launch, so the
        // test can tell whether the launch reopens that stored page.
        SharedPreferenceUtil.putString("crn_private_url", "/rn_welfare/main.js?CRNModuleName=welfare&CRNType=1");
        SharedPreferenceUtil.putBoolean("crn_is_from_cli", true);
        // The extra is a percent-encoded https address, not a CRN bundle path.
        String screens = screensAfterConsent("https%3A%2F%2Fm.example.com%2Fwelfare").toString();
        assertTrue(screens, screens.contains(BaseLibInit.getWelfareHomeH5Url()));
        // Each list line starts with the component class name, so this fails on any start of
        // MainActivity.
        assertTrue(screens, !screens.contains(MainActivity.class.getName()));
    }

    /** Starts the launcher with RN_PRIVATE_URL, agrees to the consent and lists the screens started. */
    private List<String> screensAfterConsent(String privateUrl) throws Exception {
        GatewayStandInServer gateway = new GatewayStandInServer();
        CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", "127.0.0.1");
        CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", gateway.getPort());
        ServerPushStandInServer serverPush = new ServerPushStandInServer();
        RuntimeEnvironment.getApplication().getSharedPreferences("trip_server_push", 0).edit()
                .putString("server_push_ip", "127.0.0.1").putInt("server_push_port", serverPush.getPort()).commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("RN_PRIVATE_URL", privateUrl);
        // setup() drives create, start, postCreate, resume and visible, after which the consent
        // dialog is showing.
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The native folder is set after setup and before the confirm click, because the CRN
        // start-up that the consent triggers loads native code from it.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The main looper is paused, so idleFor advances its clock by five seconds and runs every
        // task posted for that span. Delayed screen starts have therefore happened before the
        // intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<String> screens = new ArrayList<>();
        Intent next;
        // getNextStartedActivity pops intents in start order and returns null once the queue is
        // empty, so this loop drains every recorded start.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            screens.add(next.getComponent().getClassName() + " " + next.getExtras());
        }
        gateway.close();
        serverPush.close();
        return screens;
    }
}
