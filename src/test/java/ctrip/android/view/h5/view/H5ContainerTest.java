/*
 * Opens H5Container activities under Robolectric with MainApplication and drives the JavaScript
 * bridge plugins registered on their H5WebView. Answers are read from the last JavaScript the
 * shadow WebView evaluated. Every test runs inside withBothHybridConfigs, which builds both hybrid
 * configs and re-initialises HybridConfig afterward, so later tests do not inherit them. The
 * checks cover storage save and get, permission and calendar plugins, event listen and send, a
 * user id update, the navigation bar refresh with center tabs, and the back arrow's icon font.
 */
package ctrip.android.view.h5.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ctrip.common.MainApplication;
import ctrip.common.hybrid.plugin.H5StoragePlugin;

/** The older web container with the bridges BaseLibInit lists in HybridConfig. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class H5ContainerTest {
    /**
     * Lets a check body throw checked exceptions, which a Runnable could not.
     */
    private interface PageCheck {
        void run() throws Exception;
    }

    /**
     * initHybrid is private, so reflection opens it. Invoking it with a null target works only
     * because it is static. The finally block calls HybridConfig.init with nulls even when the
     * check throws, so the configs built here do not carry over into the next test.
     */
    private static void withBothHybridConfigs(PageCheck check) throws Exception {
        // both hybrid configs as the app's start makes them (BaseLibInit.init: initHybrid, then HybridInitV2)
        java.lang.reflect.Method initHybrid = ctrip.common.BaseLibInit.class.getDeclaredMethod("initHybrid");
        initHybrid.setAccessible(true);
        initHybrid.invoke(null);
        ctrip.common.HybridInitV2.initHybrid();
        try {
            check.run();
        } finally {
            ctrip.android.view.h5.HybridConfig.init(null, null, null);
        }
    }

    @Test
    public void theOlderContainersPageGetsHybridConfigsBridges() throws Exception {
        withBothHybridConfigs(this::olderPageAnswers);
    }

    /**
     * The answer is evaluated as __bridge_callback(<json>,'callback'). The text between the end of
     * "__bridge_callback(" and the last ",'callback')" is parsed, so
     * __bridge_callback({"tagname":"g1"},'callback') yields {"tagname":"g1"}. Script of any other
     * shape makes substring throw or the JSON parse fail.
     */
    private static JSONObject answer(H5WebView webView) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf("__bridge_callback(") + "__bridge_callback(".length(), js.lastIndexOf(",'callback')")));
    }

    /** window.bridge.method(command) as the older page's bridge script sends it, answer tag cb_method */
    private static JSONObject call(H5WebView webView, String bridge, String method, String args) throws Exception {
        // Looks up the plugin by bridge name and invokes the method by name through reflection
        // with one String, the way the page script would call it.
        Object plugin = shadowOf(webView).getJavascriptInterface(bridge);
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        plugin.getClass().getMethod(method, String.class).invoke(plugin, "{\"service\":\"" + bridge + "\",\"action\":\"" + method
                + "\",\"callback_tagname\":\"cb_" + method + "\",\"args\":" + args + "}");
        // Plugins answer through the main looper, so it is drained before the answer is read.
        ShadowLooper.idleMainLooper();
        // Compared by reference, so any new evaluation counts as an answer, whatever its text.
        assertTrue(bridge + "." + method + " gave no answer", shadowOf(webView).getLastEvaluatedJavascript() != before);
        return answer(webView);
    }

    @Test
    public void theOlderContainersPluginsWorkOnItsPage() throws Exception {
        withBothHybridConfigs(() -> {
            org.robolectric.android.controller.ActivityController<H5Container> page = Robolectric.buildActivity(H5Container.class,
                    new Intent(RuntimeEnvironment.getApplication(), H5Container.class).putExtra(H5Container.URL_LOAD, "https://m.example/webapp/welfare/index")).setup();
            H5WebView webView = (H5WebView) page.get().h5Fragment.mWebView;
            // Makes this page the current activity before any plugin is called.
            ctrip.foundation.FoundationContextHolder.correctCurrentActivity(page.get());
            ShadowLooper.idleMainLooper();
            // Granted before the calls, so the checks below can expect the granted results.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CALENDAR);
            // plugins HybridConfig makes for the WebView and does not list answer through it
            assertEquals("1", call(webView, "CheckPermission_a", "checkPermission", "{\"permissionType\":1}").getJSONObject("param").getString("result"));
            // The event starts one day (86,400,000 ms) from now and lasts one hour (3,600,000 ms).
            long start = System.currentTimeMillis() + 86400000L;
            assertEquals(1, call(webView, "Calendar_a", "addCalendarEvent", "{\"event\":{\"title\":\"trip\",\"start\":" + start + ",\"end\":" + (start + 3600000L) + "}}")
                    .getJSONObject("param").getInt("result"));
            // plugins that work through the page's container
            ((ctrip.common.hybrid.plugin.H5EventPlugin) shadowOf(webView).getJavascriptInterface("Event_a"))
                    .addEventListener("{\"service\":\"Event_a\",\"action\":\"addEventListener\",\"callback_tagname\":\"heard\",\"args\":{\"eventName\":\"e1\"}}");
            // Each plugin call is followed by draining the main looper. This lets the listener
            // under tag heard be registered before e1 is sent.
            ShadowLooper.idleMainLooper();
            ((ctrip.common.hybrid.plugin.H5EventPlugin) shadowOf(webView).getJavascriptInterface("Event_a"))
                    .sendEvent("{\"service\":\"Event_a\",\"action\":\"sendEvent\",\"callback_tagname\":\"sent\",\"args\":{\"eventName\":\"e1\",\"eventInfo\":{\"a\":1}}}");
            ShadowLooper.idleMainLooper();
            // The last script must carry the listener's tag heard, not only the sender's tag sent.
            // That shows the event reached the registered listener.
            assertTrue(shadowOf(webView).getLastEvaluatedJavascript(), shadowOf(webView).getLastEvaluatedJavascript().contains("\"tagname\":\"heard\""));
            // AccountManager's user id is shared state, so it is saved here and restored after
            // updateUid changes it.
            String was = ctrip.common.login.AccountManager.get().getUserID();
            ((ctrip.common.hybrid.plugin.H5UBTEnvPlugin) shadowOf(webView).getJavascriptInterface("UBTEnv_a")).updateUid("{\"args\":{\"uid\":\"u-2\"}}");
            assertEquals("u-2", ctrip.common.login.AccountManager.get().getUserID());
            // Restores the earlier user id so later tests see it unchanged.
            ctrip.common.login.AccountManager.get().setUserId(was);
            // Runs the page through to destroy so the test leaves no live activity behind.
            page.pause().stop().destroy();
        });
    }

    @Test
    public void theOlderContainersNavBarRefreshWithCenterTabsShowsTheTabsAndTheRightButton() throws Exception {
        withBothHybridConfigs(() -> {
            org.robolectric.android.controller.ActivityController<H5Container> page = Robolectric.buildActivity(H5Container.class,
                    new Intent(RuntimeEnvironment.getApplication(), H5Container.class).putExtra(H5Container.URL_LOAD, "https://m.example/webapp/welfare/index")).setup();
            H5WebView webView = (H5WebView) page.get().h5Fragment.mWebView;
            // Drains pending work from the page's setup before the refresh is called.
            ShadowLooper.idleMainLooper();
            ((ctrip.common.hybrid.plugin.H5NavBarPlugin) shadowOf(webView).getJavascriptInterface("NavBar_a"))
                    .refresh("{\"service\":\"NavBar_a\",\"action\":\"refresh\",\"callback_tagname\":\"cb_refresh\",\"args\":{\"centerTabButtons\":"
                            + "[{\"tagname\":\"flight\",\"value\":\"机票\"},{\"tagname\":\"hotel\",\"value\":\"酒店\"}],\"right\":[{\"tagname\":\"t1\",\"value\":\"完成\"}]}}");
            // Drains again so the refresh has reached the views before they are read.
            ShadowLooper.idleMainLooper();
            // Center tab buttons in the args must make the tab group visible.
            android.view.View tabs = page.get().h5Fragment.getView().findViewById(ctrip.common.R.id.common_tab_title_group);
            assertEquals(android.view.View.VISIBLE, tabs.getVisibility());
            // The single right button's text is expected in the second right text view.
            android.widget.TextView right = page.get().h5Fragment.getView().findViewById(ctrip.common.R.id.common_right_navbar_textview2);
            assertEquals("完成", right.getText().toString());
            page.pause().stop().destroy();
        });
    }

    @Test
    public void theOlderContainersBackArrowIsDrawnInTheIconFont() throws Exception {
        withBothHybridConfigs(() -> {
            org.robolectric.android.controller.ActivityController<H5Container> page = Robolectric.buildActivity(H5Container.class,
                    new Intent(RuntimeEnvironment.getApplication(), H5Container.class).putExtra(H5Container.URL_LOAD, "https://m.example/webapp/welfare/index")).setup();
            // assertSame requires the same Typeface instance that the icon font lookup returns for
            // the base icon font resource, not just an equal one.
            android.widget.TextView arrow = page.get().h5Fragment.getView().findViewById(ctrip.common.R.id.left_btn_back_arrow);
            assertSame(ctrip.android.basebusiness.iconfont.CtripIconFont.instance().findTypeFace(page.get(), ctrip.android.basebusiness.R.raw.iconfont_ctrip_base), arrow.getTypeface());
            page.pause().stop().destroy();
        });
    }

    /**
     * Saves k1 = v1 in domain welfare through Storage_a, then reads it back with get. Only the
     * looper is drained after both calls, so the last script is the get's answer under tag g1 and
     * must hold v1.
     */
    private void olderPageAnswers() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), H5Container.class).putExtra(H5Container.URL_LOAD, "https://m.example/webapp/welfare/index");
        org.robolectric.android.controller.ActivityController<H5Container> page = Robolectric.buildActivity(H5Container.class, open).setup();
        H5WebView webView = (H5WebView) page.get().h5Fragment.mWebView;
        ShadowLooper.idleMainLooper();

        // Storage_a must be registered as an H5StoragePlugin by the configs built in
        // withBothHybridConfigs.
        Object storage = shadowOf(webView).getJavascriptInterface("Storage_a");
        assertTrue(storage instanceof H5StoragePlugin);
        ((H5StoragePlugin) storage).save("{\"service\":\"Storage\",\"action\":\"save\",\"callback_tagname\":\"s1\",\"args\":{\"domain\":\"welfare\",\"key\":\"k1\",\"value\":\"v1\"}}");
        ((H5StoragePlugin) storage).get("{\"service\":\"Storage\",\"action\":\"get\",\"callback_tagname\":\"g1\",\"args\":{\"domain\":\"welfare\",\"key\":\"k1\"}}");
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Same slicing as in answer(): the JSON between "__bridge_callback(" and the last
        // ",'callback')".
        JSONObject answer = new JSONObject(js.substring(js.indexOf("__bridge_callback(") + "__bridge_callback(".length(), js.lastIndexOf(",'callback')")));
        assertEquals("g1", answer.getString("tagname"));
        assertEquals("v1", answer.getJSONObject("param").getString("value"));
        page.pause().stop().destroy();
    }
}
