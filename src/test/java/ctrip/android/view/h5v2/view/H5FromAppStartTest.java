/*
 * Starts the app from its launcher screen against a local GatewayStandInServer, with
 * PassportStandIn handling login, confirms the consent dialog and opens the H5Container the app
 * then starts as home. Tests reach home's bridges, or those of an older-container page built by
 * olderPage, through the shadow web view. send invokes a bridge method by reflection with the
 * command JSON. call waits for a new evaluated script and parses the callback argument, and answer
 * polls the looper for up to 15 s for a callback holding given text. Every activity built is kept
 * in pages and destroyed after the test, and the gateway is closed; the share helpers lay out the
 * latest dialog's grid so its channel buttons can be found.
 */
package ctrip.android.view.h5v2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.ctrip.b.welfare.SplashActivity;

import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.enums.LoginWidgetTypeEnum;
import ctrip.android.login.network.sender.LoginSender;
import ctrip.android.login.network.serverapi.manager.LoginHttpServiceManager;
import ctrip.android.login.network.serverapi.model.LoginUserInfoModel;
import ctrip.android.network.GatewayTestSupport;
import ctrip.common.MainApplication;
import ctrip.common.hybrid.plugin.H5HyAppPlugin;
import ctrip.common.hybrid.plugin.H5LocatePlugin;
import ctrip.common.hybrid.plugin.H5UtilPlugin;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;
import standin.gateway.GatewayStandInServer;
import standin.login.PassportStandIn;

/**
 * The welfare home page as a new user reaches it (launcher, consent) with the passport stand-in on
 * the gateway stand-in: its login and share bridges, and the title-bar share of a page it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class H5FromAppStartTest {
    /**
     * The local server the app is pointed at through SystemParams in startTheApp. It is closed in
     * closeTheApp, and one test closes it earlier.
     */
    private GatewayStandInServer gateway;
    /**
     * Handles login requests on the gateway and keeps the ticket state that the logout test
     * checks.
     */
    private final PassportStandIn passport = new PassportStandIn();
    /**
     * Every controller built in a test, the launcher included, so closeTheApp can tear them all
     * down.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();
    /**
     * The home page opened after consent; send and call go through its web view.
     */
    private H5Container home;

    @Before
    public void startTheApp() throws Exception {
        // the location manager keeps the context of the app that first made it (an earlier test's)
        java.lang.reflect.Field kept = ctrip.android.location.CTLocationManager.class.getDeclaredField("mLocationManager");
        // setAccessible lets the static field be written whatever its access. set(null, null)
        // writes null because a static field takes no instance.
        kept.setAccessible(true);
        kept.set(null, null);
        gateway = new GatewayStandInServer();
        // passport::handle is added as a handler, so login requests are served on the same port as
        // everything else.
        gateway.addHandler(passport::handle);
        passport.addAccount("traveller", "secret", "13800000000");
        CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", "127.0.0.1");
        CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", gateway.getPort());
        pages.add(Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
        // Set after the launcher is built and before consent is confirmed: the app's native
        // library directory becomes the first entry of java.library.path, as an absolute path.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        // Clicking tv_confirm in the latest dialog confirms consent. Five seconds of main-looper
        // time then let the app start its next screen, which open picks up.
        ShadowDialog.getLatestDialog().findViewById(com.ctrip.b.welfare.R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        home = open(H5Container.class);
        // the share helper keeps the context of the app that first used it (an earlier test's)
        ctrip.business.share.util.CTShareUtil.getInstance().resetInstance();
    }

    @After
    public void closeTheApp() {
        for (ActivityController<?> page : pages) {
            page.pause().stop().destroy();
        }
        gateway.close();
    }

    /** the last screen the app started, built and shown in front */
    @SuppressWarnings("unchecked")
    private <T extends android.app.Activity> T open(Class<T> kind) throws Exception {
        Intent next;
        Intent last = null;
        // Drains the queue of started intents so that only the last one is built; earlier starts
        // are dropped.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = next;
        }
        assertNotNull(last);
        // The class is loaded from the intent's component name, so a subclass of kind also passes
        // the isAssignableFrom check.
        Class<T> screen = (Class<T>) Class.forName(last.getComponent().getClassName());
        assertTrue(kind.isAssignableFrom(screen));
        ActivityController<T> page = Robolectric.buildActivity(screen, last).setup();
        pages.add(page);
        // Marks the new screen as the current activity, so later lookups of the current activity
        // find it and not an earlier page.
        FoundationContextHolder.correctCurrentActivity(page.get());
        shadowOf(Looper.getMainLooper()).idle();
        return page.get();
    }

    /** window.bridge.method(command) as the home page's bridge script sends it, answer tag cb_method */
    private void send(String bridge, String method, String args) throws Exception {
        Object plugin = shadowOf(home.h5Fragment.mWebView).getJavascriptInterface(bridge);
        // The command has the same shape as in the bridge tests: send("Util_a", "openUrl", args)
        // sends action openUrl with callback_tagname cb_openUrl and args pasted in raw.
        plugin.getClass().getMethod(method, String.class).invoke(plugin, "{\"service\":\"" + bridge + "\",\"action\":\"" + method
                + "\",\"callback_tagname\":\"cb_" + method + "\",\"args\":" + args + "}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** send, then the answer the page's bridge callback gets */
    private JSONObject call(String bridge, String method, String args) throws Exception {
        H5WebView webView = home.h5Fragment.mWebView;
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        send(bridge, method, args);
        // Waits with GatewayTestSupport.await instead of one idle, since an answer here may need a
        // gateway round trip. The reference comparison detects any new evaluated script.
        GatewayTestSupport.await(() -> shadowOf(webView).getLastEvaluatedJavascript() != before);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(bridge + "." + method + " gave no answer", js != before && js.contains("__bridge_callback("));
        return new JSONObject(js.substring(js.indexOf("__bridge_callback(") + "__bridge_callback(".length(), js.lastIndexOf(",'callback')")));
    }

    /** the channel buttons of the share sheet that is open */
    private static List<View> channels() {
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView creates its child views during layout, so the grid is measured and laid
        // out at 1080×1920 before its children are read.
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(ctrip.business.share.R.id.share_sdk_recycler_grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            buttons.add(grid.getChildAt(i));
        }
        return buttons;
    }

    /**
     * Matches a button's content description exactly with contentEquals. A missing channel fails
     * with an AssertionError naming it.
     */
    private static View channel(String name) {
        for (View button : channels()) {
            if (name.contentEquals(button.getContentDescription())) {
                return button;
            }
        }
        throw new AssertionError("no channel " + name);
    }

    /** the next answer the page's bridge callback gets that holds the text */
    private static JSONObject answer(H5WebView webView, String text) throws Exception {
        // While no script holds the text and 15 s have not passed, it runs one queued main-looper
        // task, or sleeps 10 ms when the looper is idle so other threads can post. The assertion
        // and the cut then use the last script seen.
        long end = System.currentTimeMillis() + 15000;
        String js;
        while (((js = shadowOf(webView).getLastEvaluatedJavascript()) == null || !js.contains(text)) && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(10);
            }
        }
        assertTrue(js, js != null && js.contains(text));
        return new JSONObject(js.substring(js.indexOf("__bridge_callback(") + "__bridge_callback(".length(), js.lastIndexOf(",'callback')")));
    }

    /** a page of the older web container, opened in the started app */
    private ctrip.android.view.h5.view.H5Fragment olderPage() {
        // The older container from ctrip.android.view.h5.view, opened with the new container's
        // URL_LOAD key on the same welfare address.
        Class<ctrip.android.view.h5.view.H5Container> older = ctrip.android.view.h5.view.H5Container.class;
        ActivityController<ctrip.android.view.h5.view.H5Container> controller = Robolectric.buildActivity(older,
                new Intent(RuntimeEnvironment.getApplication(), older).putExtra(H5Container.URL_LOAD, "https://m.example/webapp/welfare/index")).setup();
        pages.add(controller);
        // Made current, with the looper idled, as open does, so the tasks posted during setup have
        // run when the fragment is returned.
        FoundationContextHolder.correctCurrentActivity(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().h5Fragment;
    }

    /**
     * READ_PHONE_STATE is granted before getDeviceInfo. The answer's param carries ret as true and
     * data.platform as Android.
     */
    @Test
    public void anOlderPageGetsItsDeviceInfoThroughItsBridge() throws Exception {
        ctrip.android.view.h5.view.H5Fragment page = olderPage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        H5HyAppPlugin hyApp = (H5HyAppPlugin) shadowOf(page.mWebView).getJavascriptInterface("HyApp_a");
        hyApp.getDeviceInfo("{\"service\":\"HyApp_a\",\"action\":\"getDeviceInfo\",\"callback_tagname\":\"cb_getDeviceInfo\",\"args\":{}}");
        JSONObject info = answer(page.mWebView, "cb_getDeviceInfo").getJSONObject("param");
        assertTrue(info.getBoolean("ret"));
        assertEquals("Android", info.getJSONObject("data").getString("platform"));
    }

    /**
     * Both calls are made before any grant. Two grant results with request code 16 are then
     * delivered, and each call must get its own answer under its own tag, cb_first and cb_second.
     */
    @Test
    public void anOlderPageAnswersBothDeviceInfoCallsMadeBeforeThePhonePermissionIsAnswered() throws Exception {
        ctrip.android.view.h5.view.H5Fragment page = olderPage();
        H5HyAppPlugin hyApp = (H5HyAppPlugin) shadowOf(page.mWebView).getJavascriptInterface("HyApp_a");
        hyApp.getDeviceInfo("{\"service\":\"HyApp_a\",\"action\":\"getDeviceInfo\",\"callback_tagname\":\"cb_first\",\"args\":{}}");
        hyApp.getDeviceInfo("{\"service\":\"HyApp_a\",\"action\":\"getDeviceInfo\",\"callback_tagname\":\"cb_second\",\"args\":{}}");
        for (int i = 0; i < 2; i++) {
            page.onRequestPermissionsResult(16, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        assertTrue(answer(page.mWebView, "cb_first").getJSONObject("param").getBoolean("ret"));
        assertTrue(answer(page.mWebView, "cb_second").getJSONObject("param").getBoolean("ret"));
    }

    /**
     * The same two-call case through the new container's HyAppPlugin, with the grants delivered to
     * the home fragment.
     */
    @Test
    public void aPageAnswersBothDeviceInfoCallsMadeBeforeThePhonePermissionIsAnswered() throws Exception {
        H5WebView webView = home.h5Fragment.mWebView;
        ctrip.common.hybrid.pluginv2.H5HyAppPlugin hyApp = (ctrip.common.hybrid.pluginv2.H5HyAppPlugin) shadowOf(webView).getJavascriptInterface("HyApp_a");
        hyApp.getDeviceInfo("{\"service\":\"HyApp_a\",\"action\":\"getDeviceInfo\",\"callback_tagname\":\"cb_first\",\"args\":{}}");
        hyApp.getDeviceInfo("{\"service\":\"HyApp_a\",\"action\":\"getDeviceInfo\",\"callback_tagname\":\"cb_second\",\"args\":{}}");
        for (int i = 0; i < 2; i++) {
            home.h5Fragment.onRequestPermissionsResult(16, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        assertTrue(answer(webView, "cb_first").getJSONObject("param").getBoolean("ret"));
        assertTrue(answer(webView, "cb_second").getJSONObject("param").getBoolean("ret"));
    }

    /**
     * First refused: the denial with request code 6 answers "No Permissions", the permission
     * request is the only started intent, and nothing is dialled. Then granted: callPhone answers
     * an empty error_code and starts ACTION_DIAL with tel:10106666.
     */
    @Test
    public void anOlderPageCallsAPhoneOnceCallingIsAllowed() throws Exception {
        ctrip.android.view.h5.view.H5Fragment page = olderPage();
        H5UtilPlugin util = (H5UtilPlugin) shadowOf(page.mWebView).getJavascriptInterface("Util_a");
        String command = "{\"service\":\"Util_a\",\"action\":\"callPhone\",\"callback_tagname\":\"cb_callPhone\",\"args\":{\"phone\":\"10106666\"}}";
        // the user refuses the system's question: the page hears so and nothing is dialled
        util.callPhone(command);
        shadowOf(Looper.getMainLooper()).idle();
        page.onRequestPermissionsResult(6, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No Permissions", answer(page.mWebView, "cb_callPhone").getString("error_code"));
        // getNextStartedActivity removes each intent it returns, so this line and the next prove
        // the permission request was the only start.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // allowed: the dialer opens with the number and the page gets its answer
        String refused = shadowOf(page.mWebView).getLastEvaluatedJavascript();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        util.callPhone(command);
        GatewayTestSupport.await(() -> shadowOf(page.mWebView).getLastEvaluatedJavascript() != refused);
        assertEquals("", answer(page.mWebView, "cb_callPhone").getString("error_code"));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10106666", dial.getDataString());
    }

    /**
     * A denial with request code 1 answers the (-201) text. Location is then granted, the GPS
     * provider enabled and its last known fix set to 31.2304, 121.4737. The second locate must
     * answer with sequenceId s1 and a latitude within 0.01 of 31.23.
     */
    @Test
    public void anOlderPageLocatesThroughItsBridgeOnceLocationIsAllowed() throws Exception {
        ctrip.android.view.h5.view.H5Fragment page = olderPage();
        H5LocatePlugin locate = (H5LocatePlugin) shadowOf(page.mWebView).getJavascriptInterface("Locate_a");
        String command = "{\"service\":\"Locate_a\",\"action\":\"locate\",\"callback_tagname\":\"cb_locate\",\"args\":{\"sequenceId\":\"s1\"}}";
        // the user refuses the system's question: the page hears that location is not on
        locate.locate(command);
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("(-201)定位未开启", answer(page.mWebView, "cb_locate").getString("error_code"));
        // allowed: the platform's last fix, through the location stand-ins
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(system).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        locate.locate(command);
        // Waits for "type":"geo", since the refusal's callback stays the last script until the fix
        // is answered.
        JSONObject located = answer(page.mWebView, "\"type\":\"geo\"").getJSONObject("param");
        assertEquals("s1", located.getString("sequenceId"));
        assertEquals(31.23, located.getJSONObject("value").getDouble("latitude"), 0.01);
    }

    /**
     * Logs in as traveller through LoginSender, waits for the callback and confirms the ticket
     * with the passport. userLogout must then make the passport report the ticket invalid, leave
     * the user ID, user name and ticket empty, and make checkLogin answer -1208.
     */
    @Test
    public void logoutFromThePageLeavesNoUserTicketOrLogin() throws Exception {
        AtomicReference<LoginUserInfoModel> login = new AtomicReference<>();
        LoginSender.getInstance().sendMemberLogin("traveller", "secret", "", "", "", LoginWidgetTypeEnum.NormalType, false,
                new LoginHttpServiceManager.CallBack<LoginUserInfoModel>() {
                    public void onSuccess(LoginUserInfoModel data) { login.set(data); }
                    public void onFailed() { }
                });
        GatewayTestSupport.await(() -> login.get() != null);
        String ticket = CtripLoginManager.getLoginTicket();
        assertTrue(passport.isTicketValid(ticket));

        call("User_a", "userLogout", "{}");
        // Waits until the passport reports the ticket invalid instead of checking right after the
        // call.
        GatewayTestSupport.await(() -> !passport.isTicketValid(ticket));
        assertFalse(passport.isTicketValid(ticket));
        assertTrue(TextUtils.isEmpty(CtripLoginManager.getUserID()) && TextUtils.isEmpty(CtripLoginManager.getUserName()));
        assertTrue(TextUtils.isEmpty(CtripLoginManager.getLoginTicket()));
        assertEquals(-1208, call("User_a", "checkLogin", "{}").getJSONObject("param").getInt("returnCode"));
    }

    /**
     * With the gateway closed before the call, unionLogin must answer JSON containing errorCode
     * and leave no member logged in.
     */
    @Test
    public void aUnionLoginWithTheGatewayDownAnswersAFailure() throws Exception {
        gateway.close();
        JSONObject answer = call("User_a", "unionLogin", "{\"accessCode\":\"A1\",\"token\":\"T1\"}");
        assertTrue(answer.toString(), answer.toString().contains("errorCode"));
        assertFalse(CtripLoginManager.isMemberLogin());
    }

    @Test
    public void finishedLoginWithoutUserInfoLeavesTheUserLoggedOut() throws Exception {
        // An empty args object gives no user info to store, so no member login may result.
        send("User_a", "finishedLogin", "{}");
        assertFalse(CtripLoginManager.isMemberLogin());
    }

    @Test
    public void thePhotoBrowserWithoutAPhotoListAnswersThePage() throws Exception {
        // An empty args object with no photo list still gets an answer, with an empty error_code.
        assertEquals("", call("Util_a", "showPhotoBroswer", "{}").getString("error_code"));
    }

    @Test
    public void thePhotoBrowserWithShareDataShowsItsShareButton() throws Exception {
        // Drains the intents started so far, so the gallery intent is the next one after the send.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        send("Util_a", "showPhotoBroswer", "{\"photoList\":[{\"imageUrl\":\"https://m.example/p.jpg\"}],"
                + "\"shareDataList\":[{\"shareType\":\"Copy\",\"title\":\"T\",\"linkUrl\":\"https://m.example/a\"}]}");
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ctrip.base.ui.gallery.PhotoViewDetailActivity.class.getName(), gallery.getComponent().getClassName());
        // Share data must set needHideShareBtn to false. The default here is true, so a missing
        // extra fails the check.
        assertFalse(gallery.getBooleanExtra("needHideShareBtn", true));
    }

    /**
     * channel throws when a name is missing, so finding both buttons is the whole check.
     */
    @Test
    public void systemShareOffersTheDefaultChannels() throws Exception {
        send("Share_a", "callSystemShare", "{\"title\":\"t\",\"text\":\"hello\",\"linkUrl\":\"https://m.example/a\"}");
        channel("复制链接");
        channel("更多");
    }

    /**
     * Opens a sharelink address with targetMode 2 and a title, builds the started H5Container,
     * taps its title-bar share icon and then the 更多 channel. The chooser's EXTRA_INTENT must carry
     * the title as its subject and the address in its text.
     */
    @Test
    public void theTitleBarShareOfASharelinkPageSharesItsTitleAndAddress() throws Exception {
        String address = "https://m.example/webapp/welfare/gift?sharelink=1";
        send("Util_a", "openUrl", "{\"openUrl\":\"" + address + "\",\"targetMode\":2,\"title\":\"礼品卡\"}");
        H5Container page = open(H5Container.class);
        page.h5Fragment.mRighT1Iconfont.performClick();
        channel("更多").performClick();
        // The chooser may start after the click returns, so the test waits until a started intent
        // can be peeked.
        GatewayTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("礼品卡", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(address));
    }

    @Test
    public void theTitleBarSideToolBoxShowsItsMoreEntryInChinese() throws Exception {
        // Routes the browse-history endpoint to one history entry. The tool box list must then
        // reach two items, and the title at position 1 must read 更多.
        gateway.route("11298/json/getBrowseHistorySimple", body -> "{\"historyInfos\":[{\"indexKey\":\"h1\",\"title\":\"礼品卡\"}]}");
        send("NavBar_a", "refresh", "{\"right\":[{\"tagname\":\"sidetoolbox\",\"param\":\"{}\"}]}");
        home.findViewById(ctrip.common.R.id.ctrip_sidetoolbox).performClick();
        RecyclerView row = ShadowDialog.getLatestDialog().findViewById(ctrip.common.R.id.side_tool_box_product_rv);
        GatewayTestSupport.await(() -> row.getAdapter() != null && row.getAdapter().getItemCount() == 2);
        // The list is measured and laid out so that findViewHolderForAdapterPosition can return a
        // holder for position 1.
        row.measure(0, 0);
        row.layout(0, 0, 1080, 600);
        TextView more = row.findViewHolderForAdapterPosition(1).itemView.findViewById(ctrip.common.R.id.side_tool_box_product_title_tv);
        assertEquals("更多", more.getText().toString());
    }
}
