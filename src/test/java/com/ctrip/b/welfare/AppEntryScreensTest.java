/*
 * Launches the app's entry activities under Robolectric and follows the intents they start. These
 * are the splash screen with and without launch extras, the debug module list, and the link
 * handler activities in this package and in the common schema package. Each test builds an
 * activity from an intent and idles the main looper until something is started. It then checks the
 * started intent's target class or extras, and often that the source activity is finishing. setUp
 * runs before every test, so the CRN test app and the BusInit registry are in place before any
 * activity is built.
 */
package com.ctrip.b.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import ctrip.android.bus.BusManager;
import ctrip.android.debug.DebugCRNActivity;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.view.h5v2.view.H5Container;
import ctrip.common.BaseLibInit;
import ctrip.common.R;
import ctrip.common.bus.BusInit;
import ctrip.common.util.BootPermissionUtil;
import ctrip.foundation.sp.SharedPreferenceUtil;

/** The app's entry screens and deep links, with the Bus registry the app's start installs. */
@RunWith(RobolectricTestRunner.class)
public class AppEntryScreensTest {

    @Before
    public void setUp() {
        CRNTestApp.init();
        BusManager.init(new BusInit());
    }

    /**
     * Idles the main looper once for 100 ms, then takes the next intent started on the
     * application. It returns null if nothing was started in that window, so it only suits starts
     * that happen right away.
     */
    private static Intent nextStarted() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Polls at most 50 times at 100 ms each, up to 5 seconds of looper time, until this activity
     * has started something. peek leaves the intent queued, so the final get still returns it, or
     * null if the wait ran out.
     */
    private static Intent nextStartedFrom(Activity activity) {
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aStartFromTheCrnCliOpensItsPageThroughWelfareMain() {
        // Records the boot consent as already shown, so the splash goes on without its consent
        // dialog, as the later-start test confirms with no dialog.
        SharedPreferenceUtil.putBoolean(BootPermissionUtil.BOOT_PERMISSION_SHOW, true);
        String url = "/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1";
        // A launcher intent carrying RN_PRIVATE_URL makes the splash start MainActivity instead of
        // the welfare home. MainActivity then opens the CRN page for the same url.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("RN_PRIVATE_URL", url);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = nextStartedFrom(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The intent the splash started becomes MainActivity's launch intent, chaining the two
        // hops the way the system would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent crn = nextStartedFrom(main);
        assertEquals(url, RNUtils.getCRNURLFromIntent(crn).urlStr);
        assertTrue(main.isFinishing());
    }

    @Test
    public void moduleListShowsABUttonPerConfiguredModuleAndRunsIt() {
        // The full name is needed because this package has its own MainActivity.
        com.ctrip.base.MainActivity list = Robolectric.buildActivity(com.ctrip.base.MainActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.list);
        assertEquals(2, rows.getAdapter().getItemCount());
        // An explicit measure and layout pass makes the RecyclerView bind and attach its rows, so
        // getChildAt(0) returns a real Button.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        Button crn = (Button) rows.getChildAt(0);
        assertEquals("CRN", crn.getText().toString());
        crn.performClick();
        assertEquals(DebugCRNActivity.class.getName(), nextStartedFrom(list).getComponent().getClassName());
    }

    @Test
    public void welfareLinksOpenTheirPageAndOnesNothingHandlesOpenTheWelfareHome() {
        String page = "https://m.welfare.example/webapp/welfare/orders";
        // The page url travels Base64-encoded in the url query parameter. NO_WRAP keeps the
        // encoding free of line breaks so the link stays on one line.
        String encoded = Base64.encodeToString(page.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ctripxct://wireless/h5?url=" + encoded + "&type=2"));
        IntentUriHandlerActivity handler = Robolectric.buildActivity(IntentUriHandlerActivity.class, link).setup().get();
        Intent h5 = nextStarted();
        // The extras are checked as a string, so the assertion holds whichever key carries the
        // decoded page url.
        assertTrue(String.valueOf(h5.getExtras()).contains(page));
        assertTrue(handler.isFinishing());

        // no home (or destination) host is registered: the app's home opens, the welfare home page
        for (String other : new String[]{"ctripxct://wireless/nosuchpage", "ctripxct://wireless/destination/detail?id=1"}) {
            handler = Robolectric.buildActivity(IntentUriHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(other))).setup().get();
            // For both links, the started intent's load url extra must equal the welfare home url
            // from BaseLibInit.
            assertEquals(BaseLibInit.getWelfareHomeH5Url(), nextStarted().getStringExtra("load url"));
            assertTrue(handler.isFinishing());
        }
        // a ctrip:// link for a newer app version opens the home as well
        Uri newer = Uri.parse("ctrip://wireless/h5?minappver=999.000");
        // This is the common schema package's handler, not this package's. A minappver of 999.000
        // is refused here, so the link falls back to the home.
        Robolectric.buildActivity(ctrip.common.schema.IntentUriHandlerActivity.class, new Intent(Intent.ACTION_VIEW, newer)).setup();
        assertEquals(BaseLibInit.getWelfareHomeH5Url(), nextStarted().getStringExtra("load url"));
    }

    @Test
    public void minAppVersionsAreComparedByTheirNumberNotTheirText() {
        // 1000.000 is refused and 9.000 accepted. Compared as text, "9.000" sorts above
        // "1000.000", so this pair can only pass with a numeric comparison.
        assertFalse(ctrip.common.schema.IntentHandlerUtil.isSupportCurrentApp("ctrip://wireless/h5?minappver=1000.000"));
        assertTrue(ctrip.common.schema.IntentHandlerUtil.isSupportCurrentApp("ctrip://wireless/h5?minappver=9.000"));
    }

    @Test
    public void anOldPageNameIsRewrittenInThePathButNotInTheQuery() {
        ctrip.common.schema.CtripSchemaURL link = new ctrip.common.schema.CtripSchemaURL(Uri.parse("ctrip://wireless/myctrip?from=/myctrip"));
        // Only the path segment myctrip becomes myctrip_home, and the same word after from= in the
        // query is left alone.
        assertEquals("ctrip://wireless/myctrip_home?from=/myctrip", link.getFormatedURL());
    }

    @Test
    public void ctripWirelessLinksOpenTheirPage() {
        String page = "https://m.welfare.example/webapp/welfare/orders";
        String encoded = Base64.encodeToString(page.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ctrip://wireless/h5?url=" + encoded + "&type=2"));
        // This is the same h5 link as before, now through the common schema handler, and only the
        // page url in the extras is checked.
        Robolectric.buildActivity(ctrip.common.schema.IntentUriHandlerActivity.class, link).setup();
        assertTrue(String.valueOf(nextStarted().getExtras()).contains(page));
    }

    @Test
    public void aHybridPackageLinkWithASlashInItsQueryOpensThePackagesPage() {
        // The query holds slashes from an https url, and those must stay part of the query rather
        // than the path.
        Uri link = Uri.parse("ctrip://wireless/webapp?hyPkgName=welfare&from=https://m.example/x");
        ctrip.common.schema.IntentUriHandlerActivity handler = Robolectric.buildActivity(
                ctrip.common.schema.IntentUriHandlerActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // the package's page in the local hybrid folder, with the link's query
        String page = nextStartedFrom(handler).getStringExtra("load url");
        // Passing page as the message prints the url actually started when the check fails.
        assertTrue(page, page.startsWith("file://") && page.endsWith("/welfare/index.html?hyPkgName=welfare&from=https://m.example/x"));
    }

    @Test
    public void theMiniProgramLinkReachesTheWechatSdkWhichFindsNoWechat() {
        // The link's parameters are passed through as they are. With no such app on the
        // Robolectric device, the SDK shows a toast, and the test compares its exact text.
        Uri link = Uri.parse("ctripxct://wireless/login/openMiniProgram?username=gh_0&path=cGFnZXMvaW5kZXg=&type=0");
        Robolectric.buildActivity(IntentUriHandlerActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        // One 100 ms idle lets the posted toast appear before it is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("您未安装微信，请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ctripLinksOpenTheirCrnPage() {
        // This is a full scheme url, unlike the bare path the splash test passes, and the CRN url
        // read back must equal it unchanged.
        String page = "ctrip://wireless/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1";
        ctrip.common.schema.IntentUriHandlerActivity handler = Robolectric.buildActivity(
                ctrip.common.schema.IntentUriHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup().get();
        assertEquals(page, RNUtils.getCRNURLFromIntent(nextStartedFrom(handler)).urlStr);
        assertTrue(handler.isFinishing());
    }

    @Test
    public void aLaterStartSkipsTheConsentAndOpensTheWelfareHome() {
        SharedPreferenceUtil.putBoolean(BootPermissionUtil.BOOT_PERMISSION_SHOW, true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // getLatestDialog returns null when no dialog has been shown in this test.
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        Intent home = nextStartedFrom(splash);
        assertEquals(BaseLibInit.getWelfareHomeH5Url(), home.getStringExtra("load url"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aPushOpeningTheLauncherRoutesItsLinkThroughTheAppsRouters() throws Exception {
        SharedPreferenceUtil.putBoolean(BootPermissionUtil.BOOT_PERMISSION_SHOW, true);
        // The router is set up before the splash is built, because this test's pushed links are
        // routed through it.
        BaseLibInit.initCTRouter();
        String page = "https://m.welfare.example/webapp/welfare/message?id=7";
        Intent push = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra(PushClient.PUSH_PARAM_KEY, "{\"mid\":\"m1\",\"ext\":{\"jurl\":\"" + page + "\"}}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        Intent opened = nextStartedFrom(splash);
        // The opened class need only be H5Container or a subclass, so it is loaded by name to
        // check assignability.
        assertTrue(H5Container.class.isAssignableFrom(Class.forName(opened.getComponent().getClassName())));
        assertEquals(page, opened.getStringExtra("load url"));
        assertTrue(splash.isFinishing());

        String crnPage = "/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1";
        // The same launch intent is reused, and putExtra replaces the earlier payload under the
        // same key. This time a relative CRN path must reach a CRN page with its url unchanged.
        push.putExtra(PushClient.PUSH_PARAM_KEY, "{\"mid\":\"m2\",\"ext\":{\"jurl\":\"" + crnPage + "\"}}");
        splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        assertEquals(crnPage, RNUtils.getCRNURLFromIntent(nextStartedFrom(splash)).urlStr);
    }
}
