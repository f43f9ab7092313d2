/*
 * Tests CRN pages and modules in an app started the way the real app starts it. setUp points the
 * app's network settings at a local gateway server, starts the Ctrip libraries, binds the Hermes
 * service in-process, installs the common and demo bundles, and starts the React host. Each test
 * gets a native module from the host's context and calls it as JS would. nextStarted catches the
 * page intent a call starts, the test builds the container activity from that intent, and waitFor
 * polls until the page's React instance exists. gateway is created per test and closed in
 * tearDown.
 */
package ctrip.common.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.runtime.ReactSurfaceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.ctrip.b.welfare.IntentUriHandlerActivity;

import ctrip.android.hermesv2.HermesService;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.modules.NativeChannelModule;
import ctrip.android.reactnative.modules.NativePageModule;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.android.reactnative.preloadv2.CRNInstanceManagerV2Test;
import ctrip.android.reactnative.preloadv2.InnerInstanceManagerUsage;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.common.MainApplication;
import ctrip.common.crn.model.NativeURLModule;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;
import standin.gateway.GatewayStandInServer;

/**
 * CRN pages as the app's start sets CRN up (BaseLibInit: Bus, router, CRN config): opened from a
 * page through CTRouter or from a deep link, and the modules that rest on the app's CRN config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CRNFromAppStartTest {
    /**
     * Local gateway server; its port is written into SystemParams so the app's requests reach it,
     * and tearDown closes it after every test.
     */
    private GatewayStandInServer gateway;
    private ReactApplicationContext context;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStandInServer();
        // The address and port are written before initCtripLibs runs, so the libraries are started
        // with the local server already configured.
        CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", "127.0.0.1");
        CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", gateway.getPort());
        // the libraries start as after the privacy consent
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Only the first entry of java.library.path is used, split on the platform path separator,
        // so native libraries load from the test JVM's library directory.
        app.getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        app.initCtripLibs();
        // the Hermes compile service runs in the app's process; Robolectric binds it on request
        HermesService hermes = Robolectric.buildService(HermesService.class).create().get();
        // After this call, a bindService for the HermesService component receives this instance's
        // binder in the same process instead of failing to bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HermesService.class), hermes.onBind(null));
        // The tests' URLs name the rn_demo product and its _crn_config, so the rn_demo business
        // bundle and the rn_common base bundle and config must all be in place before startHost.
        CRNInstanceManagerV2Test.install("rn_common", "common_android.hbc");
        CRNInstanceManagerV2Test.install("rn_common", "_crn_config_v6");
        CRNInstanceManagerV2Test.install("rn_demo", "rn_business.js");
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        context = (ReactApplicationContext) CRNTestApp.startHost().getCurrentReactContext();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plain activity becomes both the current activity and the resumed host, so pages the
        // modules open are started from it, which is where nextStarted(activity) looks.
        FoundationContextHolder.correctCurrentActivity(activity);
        context.onHostResume(activity);
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    /**
     * Polls up to 50 times, each time advancing the main looper 100 ms, giving about 5 seconds of
     * looper time; it returns null if no activity was started in that time.
     */
    private Intent nextStarted(Activity from) {
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            started = shadowOf(from).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void routerHandsTheContainerThePagesExtrasAndItsPreloadedInstance() {
        NativeURLModule url = (NativeURLModule) context.getNativeModule("URL");
        // The extend map reaches the container as JSON inside initParams, which is why the check
        // looks for the quoted "from":"home" pair.
        url.openURLWithExtend("/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1", JavaOnlyMap.of("title", "Demo", "from", "home"));
        Intent page = nextStarted(activity);
        assertEquals(CRNBaseActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(RNUtils.getCRNURLFromIntent(page).initParams, RNUtils.getCRNURLFromIntent(page).initParams.contains("\"from\":\"home\""));

        String preloaded = "/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1&usepreloadv2=true";
        // startCRNApplication preloads an instance for the URL with usepreloadv2=true and returns
        // its key. Passing that key to openURLWithPreloadKey must yield the V2 container with the
        // key in CRNCallbackKey and CRNHadPreloaded set.
        String key = new InnerInstanceManagerUsage().startCRNApplication(new CRNURL(preloaded), null, null, "page-1");
        url.openURLWithPreloadKey(preloaded, "Demo", key);
        page = nextStarted(activity);
        assertEquals(CRNBaseActivityV2.class.getName(), page.getComponent().getClassName());
        assertEquals(key, page.getStringExtra("CRNCallbackKey"));
        assertTrue(page.getBooleanExtra("CRNHadPreloaded", false));
    }

    /** Waits for the page's instance, made on the preload's own thread. */
    private static void waitFor(java.util.function.BooleanSupplier ready) throws InterruptedException {
        // Up to 300 rounds of 10 ms looper time plus a 50 ms real sleep, about 15 seconds of wall
        // time. It returns quietly when time runs out, so callers must assert on the instance
        // afterwards.
        for (int i = 0; i < 300 && !ready.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void pagesOpenedWithExtrasGetThemInTheirLaunchOptions() throws Exception {
        NativeURLModule url = (NativeURLModule) context.getNativeModule("URL");
        url.openURLWithExtend("/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1", JavaOnlyMap.of("from", "home"));
        CRNBaseActivity page = Robolectric.buildActivity(CRNBaseActivity.class, nextStarted(activity)).setup().get();
        // The same URL plus usepreloadv2=true starts CRNBaseActivityV2 rather than
        // CRNBaseActivity, so this test covers both containers.
        url.openURLWithExtend("/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1&usepreloadv2=true", JavaOnlyMap.of("from", "home"));
        CRNBaseActivityV2 pageV2 = Robolectric.buildActivity(CRNBaseActivityV2.class, nextStarted(activity)).setup().get();
        waitFor(() -> page.getReactInstance() != null && pageV2.getReactInstance() != null);
        for (Object fragment : new Object[] {page.getCRNBaseFragment(), pageV2.getCRNBaseFragment()}) {
            // getDeclaredField only finds fields declared on the fragment's own class and not
            // inherited ones, so each fragment class must declare mReactSurface itself.
            Field surface = fragment.getClass().getDeclaredField("mReactSurface");
            surface.setAccessible(true);
            Bundle props = ((ReactSurfaceImpl) surface.get(fragment)).getInitialProps();
            // initialProperties carries the extras as a JSON string, while urlQuery is a Bundle
            // holding the URL's query parameters.
            assertTrue(fragment + " " + props, props.getString("initialProperties").contains("\"from\":\"home\""));
            assertEquals("Demo", props.getBundle("urlQuery").getString("CRNModuleName"));
        }
    }

    @Test
    public void deepLinkOpensThePageOfItsProduct() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ctripxct://wireless/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1&usepreloadv2=true"));
        // The handler activity receives the deep link and starts the page, so the page's intent is
        // read from the handler rather than from the base activity.
        IntentUriHandlerActivity handler = Robolectric.buildActivity(IntentUriHandlerActivity.class, link).setup().get();
        Intent intent = nextStarted(handler);
        CRNBaseActivityV2 page = Robolectric.buildActivity(CRNBaseActivityV2.class, intent).setup().get();
        for (int i = 0; i < 300 && page.getReactInstance() == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertNotNull(page.getReactInstance());
        // The instance in use belongs to rn_demo, the product named in the link's first path
        // segment.
        assertEquals("rn_demo", page.getReactInstance().getCRNInstanceInfo().inUseProductName);
    }

    @Test
    public void channelModuleGivesTheAppsSourceId() {
        ReadableMap channel = ((NativeChannelModule) context.getNativeModule("Channel")).getConstantsV2();
        assertEquals("8892", channel.getString("sourceId"));
        assertEquals("8892", channel.getString("sId"));
    }

    @Test
    public void popToPageClosesThePagesAboveTheRegisteredOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRNBaseActivityV2.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1"));
        intent.putExtra("CRNCallbackKey", "waiting-key");
        // home and detail are built from the same intent, so both are Demo pages carrying
        // CRNCallbackKey "waiting-key".
        CRNBaseActivityV2 home = Robolectric.buildActivity(CRNBaseActivityV2.class, intent).setup().get();
        NativePageModule page = (NativePageModule) context.getNativeModule("Page");
        // registerPage follows the resumed host, so home must be resumed before the name is
        // registered and detail resumed afterwards so it is the page on top.
        context.onHostResume(home);
        page.registerPage("orderHome", args -> { });
        CRNBaseActivityV2 detail = Robolectric.buildActivity(CRNBaseActivityV2.class, intent).setup().get();
        context.onHostResume(detail);
        page.popToPage("orderHome", null);
        // Idling the main looper runs the finishing work that popToPage posts, before isFinishing
        // is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(detail.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void firstContainerPagePoppedBackToGetsThePopBackEvent() throws Exception {
        ((NativeURLModule) context.getNativeModule("URL")).openURL("/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1", "Demo");
        Intent intent = nextStarted(activity);
        CRNBaseActivity home = Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
        waitFor(() -> home.getReactInstance() != null);
        NativePageModule page = (NativePageModule) context.getNativeModule("Page");
        // Resuming home before registerPage ties "orderHome" to home; detail is then resumed so
        // the pop goes back from it.
        context.onHostResume(home);
        page.registerPage("orderHome", args -> { });
        CRNBaseActivity detail = Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
        context.onHostResume(detail);
        page.popToPage("orderHome", JavaOnlyMap.of("info", JavaOnlyMap.of("paid", true)));
        ShadowLooper.idleMainLooper();
        // Each JS call is recorded as an array whose element 2 is the event name and element 3 its
        // params. The params hold pageName and also the info map's entries at top level, such as
        // paid.
        List<Object[]> calls = home.getReactInstance().getCurrentReactContext().getJSCalls();
        Object[] last = calls.get(calls.size() - 1);
        assertEquals("crn_inner_page_event", last[2]);
        assertEquals("orderHome", ((ReadableMap) last[3]).getString("pageName"));
        assertTrue(((ReadableMap) last[3]).getBoolean("paid"));
    }
}
