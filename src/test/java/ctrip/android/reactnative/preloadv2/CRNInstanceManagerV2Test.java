/*
 * Tests the V2 preload path, and retries from an error screen, against packages written to disk in
 * setUp. Each install creates a product's work directory, writes one file and records package
 * info, and together they provide the common bundle, its config and the business script the host
 * is built from. The tests alternately advance the main looper and sleep in real time, because the
 * host is built on another thread while the page's timers run on the main clock. Each loop stops
 * once the page reports an instance.
 */
package ctrip.android.reactnative.preloadv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import ctrip.android.bus.Bus;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNBaseActivityTest;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.reactnative.R;
import ctrip.android.reactnative.bus.CRNBusObject;

/** The preload pool: opening a preloaded page makes its host from the installed packages and hands it to the page. */
@RunWith(RobolectricTestRunner.class)
public class CRNInstanceManagerV2Test {

    @Before
    public void setUp() throws Exception {
        CRNTestApp.init();
        Bus.register(new CRNBusObject("reactnative"));
        install("rn_common", "common_android.hbc");
        install("rn_common", "_crn_config_v6");
        install("rn_demo", "rn_business.js");
    }

    /** Installs a package file as the package manager leaves it. */
    public static void install(String product, String file) throws Exception {
        // Each installed file holds only a one-line comment naming the product.
        File dir = PackageUtil.getWebappWorkDirByModule(product);
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, file))) {
            out.write("// " + product);
        }
        PackageModel installed = new PackageModel();
        // Both the pkgId setter and the packageID field get the same id before the info is written
        // into the product's directory.
        installed.setPkgId("1");
        installed.packageID = "1";
        PackageUtil.writePackageInfo(installed, dir.getAbsolutePath());
    }

    @Test
    public void preloadedPageGetsAHostBuiltFromTheInstalledPackages() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening the URL through the bus with usepreloadv2=true starts the preload and has the
        // source activity start the V2 container.
        Bus.callData(from, "reactnative/START_CRN_CONTAINER", "/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1&usepreloadv2=true");
        Intent intent = null;
        // Polls at most 50 times, advancing the main clock 100 ms each time, so up to 5 s of
        // looper time, until the start intent appears.
        for (int i = 0; i < 50 && intent == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            intent = shadowOf(from).getNextStartedActivity();
        }
        // The page is built from the captured intent, so it carries whatever key the manager put
        // into it.
        CRNBaseActivityV2 page = Robolectric.buildActivity(CRNBaseActivityV2.class, intent).setup().get();
        // the host is made on the preload's own thread; the page's loading timeout runs on the main clock
        for (int i = 0; i < 300 && page.getReactInstance() == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertNotNull(page.getReactInstance());
        // The in-use product rn_demo shows that the host was built from the business package
        // installed in setUp.
        assertEquals("rn_demo", page.getReactInstance().getCRNInstanceInfo().inUseProductName);
        assertEquals(View.GONE, page.findViewById(R.id.promotion_loading_content).getVisibility());
    }

    @Test
    public void retryOnAFailedPageLoadsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRNBaseActivityV2.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1"));
        // lost-key matches no preload, and the error callback below puts the page into its failed
        // state with a retry button.
        intent.putExtra("CRNCallbackKey", "lost-key");
        CRNBaseActivityV2 page = Robolectric.buildActivity(CRNBaseActivityV2.class, intent).setup().get();
        page.onErrorBrokeCallback(-502, "CRN instance not ready", "", 0);
        // The button is found by its text retry, and clicking it must load the page even though no
        // preload entry exists.
        CRNBaseActivityTest.find(page.getWindow().getDecorView(), Button.class, "retry").performClick();
        for (int i = 0; i < 300 && page.getReactInstance() == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertNotNull(page.getReactInstance());
        assertEquals("rn_demo", page.getReactInstance().getCRNInstanceInfo().inUseProductName);
        assertEquals(View.GONE, page.findViewById(R.id.promotion_loading_content).getVisibility());
    }

    @Test
    public void retryOnAFailedFirstContainerPageLoadsItAgain() throws Exception {
        // This is the first container class, opened without a callback key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRNBaseActivity.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1"));
        CRNBaseActivity page = Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
        CRNBaseFragment failed = page.getCRNBaseFragment();
        failed.onErrorBrokeCallback(-502, "CRN instance not ready", "", 0);
        CRNBaseActivityTest.find(page.getWindow().getDecorView(), Button.class, "retry").performClick();
        for (int i = 0; i < 300 && page.getReactInstance() == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertNotNull(page.getReactInstance());
        // The retry put a new fragment in place and removed the failed one from the activity.
        assertTrue(page.getCRNBaseFragment() != failed && !failed.isAdded());
    }
}
