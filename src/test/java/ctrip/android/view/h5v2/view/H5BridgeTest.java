/*
 * Drives each JS bridge of a real H5PreRender page under Robolectric the way the page's script
 * would. openPage initialises the bus and the hybrid config, builds the activity on an address and
 * marks it as the current activity. Each test then reaches a plugin through the JavaScript
 * interfaces registered on the shadow web view. send builds the command JSON, invokes the plugin
 * method by reflection and idles the main looper so that posted work runs. call then reads the
 * last evaluated script and cuts out the JSON passed to __bridge_callback. The webView and page
 * fields are rebuilt before every test and torn down after it, but openPage and closePage do not
 * reset app-wide state such as storage, the account or registered Bus hosts.
 */
package ctrip.android.view.h5v2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ctrip.common.HybridInitV2;
import ctrip.common.MainApplication;
import ctrip.common.hybrid.H5PreRender;
import ctrip.common.login.AccountManager;

/**
 * A page's JS bridges as the app registers them (HybridInitV2) on a page open in the web
 * container: the page calls window.<bridge>.<method> with its command JSON and gets the answer
 * through its bridge callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class H5BridgeTest {
    /**
     * The web view of the page's h5Fragment. Every bridge lookup and every evaluated-script check
     * goes through its shadow.
     */
    private H5WebView webView;
    /**
     * Controller of the page built in openPage, kept so that closePage can take it through pause,
     * stop and destroy.
     */
    private org.robolectric.android.controller.ActivityController<H5PreRender> page;

    @Before
    public void openPage() {
        // as the app's start does (BaseLibInit: bus hosts, then the hybrid config)
        ctrip.android.bus.BusManager.init(new ctrip.common.bus.BusInit());
        // Runs before the activity is built, so the hybrid config is in place when the page
        // creates its web view.
        HybridInitV2.initHybrid();
        // H5Container.URL_LOAD carries the address the page loads. The navigation test treats this
        // same welfare path as the app's own pages, where the bridges come back.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), H5PreRender.class)
                .putExtra(H5Container.URL_LOAD, "https://m.example/webapp/welfare/index");
        // setup() takes the activity through create, start, resume and visible, so h5Fragment and
        // its mWebView exist when it returns.
        page = Robolectric.buildActivity(H5PreRender.class, open).setup();
        webView = page.get().h5Fragment.mWebView;
        // the page in front (the app's lifecycle callbacks track it; they attach to the first test's app only)
        ctrip.foundation.FoundationContextHolder.correctCurrentActivity(page.get());
        // Drains the tasks queued on the main looper during setup, so none of that work runs
        // inside a test's first send.
        ShadowLooper.idleMainLooper();
    }

    @org.junit.After
    public void closePage() {
        // the app counts started screens across tests (foreground state)
        page.pause().stop().destroy();
    }

    /** window.bridge.method(command) as the page's bridge script sends it, answer tag cb_method. */
    private void send(String bridge, String method, String args) throws Exception {
        // getJavascriptInterface returns the object registered under that name, or null when there
        // is none. A missing bridge therefore fails on the next line with a NullPointerException.
        Object plugin = shadowOf(webView).getJavascriptInterface(bridge);
        // The method is found by name with one String parameter, as a JavascriptInterface method
        // takes it. For send("Util_a", "checkNetworkStatus", "{}") the argument becomes
        // {"service":"Util_a","action":"checkNetworkStatus","callback_tagname":"cb_checkNetworkStatus","args":{}}.
        // args is pasted in raw, so it must already be valid JSON.
        plugin.getClass().getMethod(method, String.class).invoke(plugin, "{\"service\":\"" + bridge + "\",\"action\":\"" + method
                + "\",\"callback_tagname\":\"cb_" + method + "\",\"args\":" + args + "}");
        // Runs whatever the plugin posted to the main looper before the caller looks at the web
        // view.
        ShadowLooper.idleMainLooper();
    }

    /** send, then the JSON of the answer the page's bridge callback receives. */
    private JSONObject call(String bridge, String method, String args) throws Exception {
        // Kept as a reference: the check below compares objects, so an answer counts only if the
        // shadow now holds a different String object than it did before the send.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        send(bridge, method, args);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Fails with the bridge and method named when no new script was evaluated, or when the new
        // script is not a bridge callback.
        assertTrue(bridge + "." + method + " gave no answer", js != null && js != before && js.contains("__bridge_callback("));
        // Cuts between the first __bridge_callback( and the last ,'callback'). For
        // __bridge_callback({"tagname":"cb_get","param":{}},'callback') this gives
        // {"tagname":"cb_get","param":{}}. Using lastIndexOf keeps a ,'callback') inside the JSON
        // from cutting it short.
        return new JSONObject(js.substring(js.indexOf("__bridge_callback(") + "__bridge_callback(".length(), js.lastIndexOf(",'callback')")));
    }

    /**
     * Saves one key in the welfare domain, then reads it back in two command shapes:
     * callback_tagname/args as send builds it, and the arguments/callbackTagName form, whose tag
     * doc1 must come back in the answer together with v1.
     */
    @Test
    public void storageKeepsAValueForThePage() throws Exception {
        assertEquals("cb_save", call("Storage_a", "save", "{\"domain\":\"welfare\",\"key\":\"k\",\"value\":\"v1\"}").getString("tagname"));
        assertEquals("v1", call("Storage_a", "get", "{\"domain\":\"welfare\",\"key\":\"k\"}").getJSONObject("param").getString("value"));
        // the plugins' documented form of a call: {"arguments":{...},"callbackTagName":...}
        ((ctrip.common.hybrid.pluginv2.H5StoragePlugin) shadowOf(webView).getJavascriptInterface("Storage_a"))
                .get("{\"arguments\":{\"domain\":\"welfare\",\"key\":\"k\"},\"callbackTagName\":\"doc1\"}");
        // The direct plugin call skips send, so the looper is idled here by hand before the script
        // is read.
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"tagname\":\"doc1\"") && js.contains("\"value\":\"v1\""));
    }

    /**
     * Feeds navigations straight to the page's web view client. An address on another host leaves
     * no Business_a interface, and a later address on the app's welfare path registers it again.
     */
    @Test
    public void anOutsidePageTheUserNavigatesToLosesTheBridgesAndTheAppsPageGetsThemBack() {
        ImplWebViewClient client = (ImplWebViewClient) shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, "https://www.outside.test/a");
        assertTrue(shadowOf(webView).getJavascriptInterface("Business_a") == null);
        client.shouldOverrideUrlLoading(webView, "https://m.example/webapp/welfare/detail");
        assertTrue(shadowOf(webView).getJavascriptInterface("Business_a") != null);
    }

    /**
     * READ_PHONE_STATE is granted before the call, so getDeviceInfo has its permission answered
     * when it runs. The answer's param carries OS as Android.
     */
    @Test
    public void businessGivesTheDeviceInfoOnceThePhonePermissionIsAnswered() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("Android", call("Business_a", "getDeviceInfo", "{}").getJSONObject("param").getString("OS"));
    }

    /**
     * Opens the picker dialog and clicks the second child of the first child of the content's
     * first child. After that click the page must get the value Shanghai under city in param.
     */
    @Test
    public void businessPickerAnswersTheChosenValues() throws Exception {
        send("Business_a", "showPickerView", "{\"rawDataDic\":{\"city\":[\"Shanghai\",\"Beijing\"]}}");
        android.view.ViewGroup content = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Captured just before the click, so the assertion shows that the click, not the
        // showPickerView send, produced the answer.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        buttons.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js != before && js.contains("\"param\":{\"city\":\"Shanghai\"}"));
    }

    /**
     * setMobileToken and getMobileToken share state across two calls. The read echoes its own
     * sequenceId s2, not s1 from the write. businessType 99 gets an error_code starting with
     * (-201).
     */
    @Test
    public void businessJobsKeepTheMobileTokenAndRefuseAnUnknownBusiness() throws Exception {
        call("Business_a", "doBusinessJob", "{\"businessType\":1,\"businessCode\":\"setMobileToken\",\"sequenceId\":\"s1\",\"jsonParam\":{\"MobileToken\":\"mt-1\"}}");
        JSONObject got = call("Business_a", "doBusinessJob", "{\"businessType\":1,\"businessCode\":\"getMobileToken\",\"sequenceId\":\"s2\",\"jsonParam\":{}}");
        assertEquals("mt-1", got.getJSONObject("param").getString("MobileToken"));
        assertEquals("s2", got.getJSONObject("param").getString("sequenceId"));
        assertTrue(call("Business_a", "doBusinessJob", "{\"businessType\":99,\"businessCode\":\"x\",\"jsonParam\":{}}").getString("error_code").startsWith("(-201)"));
    }

    @Test
    public void aRelativeRedirectStaysInThePagesFolder() {
        assertEquals("https://m.example/webapp/welfare/detail", ctrip.business.proxy.HttpServiceProxyClient.getRedirectLocationUrl(
                "https://m.example/webapp/welfare/index", java.util.Collections.singletonMap("Location", "detail")));
    }

    /**
     * The answer's param must report hasNetwork as true in the Robolectric environment.
     */
    @Test
    public void utilReportsTheNetwork() throws Exception {
        assertTrue(call("Util_a", "checkNetworkStatus", "{}").getJSONObject("param").getBoolean("hasNetwork"));
    }

    /**
     * Here param is a bare number rather than an object, so getInt reads it directly; it must be
     * above zero.
     */
    @Test
    public void navBarGivesTheStatusBarHeight() throws Exception {
        assertTrue(call("NavBar_a", "getStatusBarHeight", "{}").getInt("param") > 0);
    }

    /**
     * A center entry tagged title sets the fragment's centre title. The check uses contains, not
     * equality.
     */
    @Test
    public void navBarRefreshShowsThePagesTitle() throws Exception {
        send("NavBar_a", "refresh", "{\"center\":[{\"tagname\":\"title\",\"value\":\"订单\"}]}");
        assertTrue(page.get().h5Fragment.mCenterTitle.getText().toString().contains("订单"));
    }

    /**
     * registerPage and getRegisteredPageList share one page list. The list answer's param is a
     * JSON array that must contain p1.
     */
    @Test
    public void pageListsTheRegisteredPages() throws Exception {
        send("Page_a", "registerPage", "{\"name\":\"p1\"}");
        assertTrue(call("Page_a", "getRegisteredPageList", "{}").getJSONArray("param").toString().contains("\"p1\""));
    }

    /**
     * setName answers param.ret as true. The refreshNativePage test relies on this name to find
     * the page.
     */
    @Test
    public void hyWebViewNamesThePage() throws Exception {
        assertTrue(call("HyWebView_a", "setName", "{\"name\":\"n1\"}").getJSONObject("param").getBoolean("ret"));
    }

    /**
     * Clears the user model first so that checkLogin sees no user. Its param.returnCode is then
     * -1208.
     */
    @Test
    public void userAsksTheLoginStateOfNoUser() throws Exception {
        ctrip.android.login.manager.LoginManager.updateUserModel(null);
        assertEquals(-1208, call("User_a", "checkLogin", "{}").getJSONObject("param").getInt("returnCode"));
    }

    /**
     * No location permission is granted in this test, so checkLocationPermission shows a guide
     * dialog. Clicking go_to_setting_btn answers the page with granted "0" and asks the system for
     * ACCESS_FINE_LOCATION.
     */
    @Test
    public void locateWithoutPermissionGuidesTheUserToTheSettings() throws Exception {
        send("Locate_a", "checkLocationPermission", "{}");
        android.app.Dialog guide = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Captured before the click, so only an answer caused by the button passes the check
        // below.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        guide.findViewById(ctrip.common.R.id.go_to_setting_btn).performClick();
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js != before && js.contains("\"param\":{\"granted\":\"0\"}"));
        // the guide's button asks the system for the location permission
        assertTrue(java.util.Arrays.asList(shadowOf(ctrip.foundation.FoundationContextHolder.getCurrentActivity()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * Only CAMERA is granted. checkPermissions maps each function name to "1" or "0":
     * shooting.openCamera to "1" and system.app.getLocation to "0". Under the same grants,
     * CheckPermission_a with permissionType 1 answers result "1".
     */
    @Test
    public void permissionBridgesReportGrantedAndMissing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JSONObject states = call("Permission_a", "checkPermissions", "{\"functions\":[\"shooting.openCamera\",\"system.app.getLocation\"]}").getJSONObject("param");
        assertEquals("1", states.getString("shooting.openCamera"));
        assertEquals("0", states.getString("system.app.getLocation"));
        assertEquals("1", call("CheckPermission_a", "checkPermission", "{\"permissionType\":1}").getJSONObject("param").getString("result"));
    }

    /**
     * appID is read as a string from param.data and must be "5107".
     */
    @Test
    public void hyAppGivesTheAppInfo() throws Exception {
        assertEquals("5107", call("HyApp_a", "getAppInfo", "{}").getJSONObject("param").getJSONObject("data").getString("appID"));
    }

    /**
     * The listener is added first with tag cb_addEventListener. The sendEvent that follows makes
     * the last evaluated script the listener's callback, under that tag, with eventInfo as its
     * param.
     */
    @Test
    public void eventSentByThePageReachesItsListener() throws Exception {
        send("Event_a", "addEventListener", "{\"eventName\":\"e1\"}");
        JSONObject heard = call("Event_a", "sendEvent", "{\"eventName\":\"e1\",\"eventInfo\":{\"a\":1}}");
        assertEquals("cb_addEventListener", heard.getString("tagname"));
        assertEquals(1, heard.getJSONObject("param").getInt("a"));
    }

    /**
     * updateUid writes the account's user ID. The old ID is put back afterwards because openPage
     * and closePage do not reset AccountManager.get().
     */
    @Test
    public void ubtEnvTakesTheUserId() throws Exception {
        String was = AccountManager.get().getUserID();
        send("UBTEnv_a", "updateUid", "{\"uid\":\"u-1\"}");
        assertEquals("u-1", AccountManager.get().getUserID());
        AccountManager.get().setUserId(was);
    }

    @Test
    public void calendarRefusesAnEventWithoutItsFields() throws Exception {
        // Only a title is given, so the answer carries error_code "-203" inside param rather than
        // at its top level.
        assertEquals("-203", call("Calendar_a", "isCalendarEventExist", "{\"title\":\"t\"}").getJSONObject("param").getString("error_code"));
    }

    /**
     * No dialog may be open before the first send. Each share bridge must then show its own panel,
     * and the second panel is checked by reference against the first.
     */
    @Test
    public void bothShareBridgesOpenTheSharePanel() throws Exception {
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == null);
        send("Share_a", "callSystemShare", "{\"title\":\"t\",\"text\":\"hello\",\"linkUrl\":\"https://m.example/a\"}");
        android.app.Dialog panel = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        send("HyShare_a", "share", "{\"shareInfos\":[{\"shareType\":\"Copy\",\"title\":\"t\",\"text\":\"hello\",\"linkUrl\":\"https://m.example/a\"}]}");
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() != panel && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Both fine and coarse location are granted, so checkLocationPermission answers granted "1"
     * straight away.
     */
    @Test
    public void locateReportsThePermission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("1", call("Locate_a", "checkLocationPermission", "{}").getJSONObject("param").getString("granted"));
    }

    /**
     * locate asks the system through a fragment tagged CTPermissionHelper_RequestPermission on the
     * page. The test finds that fragment and hands it a denial with request code 1992. The answer
     * must then carry cb_locate, the (-201) error text and the sequenceId s1.
     */
    @Test
    public void locateRefusedByTheUserAnswersThatLocationIsNotOn() throws Exception {
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        send("Locate_a", "locate", "{\"sequenceId\":\"s1\"}");
        // the user refuses the system's question
        androidx.fragment.app.Fragment asking = null;
        for (androidx.fragment.app.Fragment f : page.get().getSupportFragmentManager().getFragments()) {
            if ("CTPermissionHelper_RequestPermission".equals(f.getTag())) asking = f;
        }
        // asking stays null if no fragment has that tag, and this line then throws a
        // NullPointerException.
        asking.onRequestPermissionsResult(1992, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js != before && js.contains("cb_locate"));
        // Same cut as in call, applied here because the answer comes from the permission result,
        // not from a send.
        JSONObject answer = new JSONObject(js.substring(js.indexOf("__bridge_callback(") + "__bridge_callback(".length(), js.lastIndexOf(",'callback')")));
        assertEquals("(-201)定位未开启", answer.getString("error_code"));
        assertEquals("s1", answer.getJSONObject("param").getString("sequenceId"));
    }

    /**
     * A center list whose second entry is a plain string rather than an object must still let the
     * right entry t1 show its value in common_right_navbar_textview2 as a visible view.
     */
    @Test
    public void navBarRefreshWithAPlainSecondCenterEntryStillShowsTheRightButton() throws Exception {
        send("NavBar_a", "refresh", "{\"center\":[{\"tagname\":\"title\",\"value\":\"订单\"},\"x\"],\"right\":[{\"tagname\":\"t1\",\"value\":\"完成\"}]}");
        android.widget.TextView right = page.get().h5Fragment.getView().findViewById(ctrip.common.R.id.common_right_navbar_textview2);
        assertEquals(android.view.View.VISIBLE, right.getVisibility());
        assertEquals("完成", right.getText().toString());
    }

    /**
     * Builds an in-memory zip with one entry, <product>/index.html, holding <html>product</html>;
     * for welfarepkg the entry is welfarepkg/index.html. Closing the ZipOutputStream in
     * try-with-resources writes the zip's central directory before toByteArray reads the bytes.
     */
    private static byte[] packageZip(String product) throws Exception {
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry(product + "/index.html"));
            out.write(("<html>" + product + "</html>").getBytes("UTF-8"));
        }
        return zip.toByteArray();
    }

    @Test
    public void aPackagePageByPathIsFetchedInstalledAndLoadedOnTheMainThread() throws Exception {
        standin.gateway.GatewayStandInServer gateway = ctrip.android.network.GatewayTestSupport.start();
        try {
            // a local page also needs the shared script packages (H5BaseWebView.downloadLizardIfNeed)
            for (String product : new String[]{"lizard", "advertisement", "welfarepkg"}) {
                gateway.putPackage(product, 2, "Hybrid", false, packageZip(product));
            }
            assertTrue(ctrip.common.hybrid.CtripH5Manager.openUrl(page.get(), "/welfarepkg/index.html", ""));
            Intent open = shadowOf(page.get()).getNextStartedActivity();
            H5WebView pkgView = Robolectric.buildActivity(H5PreRender.class, open).setup().get().h5Fragment.mWebView;
            // Polls until the new page's last loaded address ends with welfarepkg/index.html. If
            // the next check fails, its message adds gateway.received to show which requests
            // reached the gateway.
            ctrip.android.network.GatewayTestSupport.await(() -> String.valueOf(shadowOf(pkgView).getLastLoadedUrl()).endsWith("welfarepkg/index.html"));
            assertTrue(shadowOf(pkgView).getLastLoadedUrl() + " " + gateway.received, String.valueOf(shadowOf(pkgView).getLastLoadedUrl()).startsWith("file://"));
            assertTrue(new java.io.File(ctrip.android.pkg.util.PackageUtil.getHybridModuleDirectoryPath("welfarepkg"), "index.html").exists());
        } finally {
            // Closed in finally so that a failed assertion does not leave the gateway open for
            // later tests.
            gateway.close();
        }
    }

    /**
     * The event starts one day ahead (86,400,000 ms) and lasts one hour (3,600,000 ms). The
     * answer's result must be 1, and the first insert into the content resolver must carry the
     * title "trip".
     */
    @Test
    public void calendarWritesTheEventIntoTheSystemCalendar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        long start = System.currentTimeMillis() + 86400000L;
        JSONObject got = call("Calendar_a", "addCalendarEvent", "{\"event\":{\"title\":\"trip\",\"start\":" + start + ",\"end\":" + (start + 3600000L) + "}}").getJSONObject("param");
        assertEquals(got.toString(), 1, got.getInt("result"));
        assertEquals("trip", shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("title"));
    }

    /**
     * An openUrl to a _crn_config path with targetMode 1 must start a CRNBaseActivity. The start
     * may come later, so the looper is idled in 100 ms steps, up to 50 times (about 5 s), until a
     * started intent appears.
     */
    @Test
    public void utilOpensACRNAddressNoMappingMovesInANewCRNPage() throws Exception {
        send("Util_a", "openUrl", "{\"openUrl\":\"/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1\",\"targetMode\":1}");
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            started = shadowOf(page.get()).getNextStartedActivity();
        }
        assertTrue(String.valueOf(started), started != null && started.getComponent().getClassName().contains("CRNBaseActivity"));
    }

    /**
     * Even with no host to choose a title, the page still gets an answer under its tag
     * cb_chooseInvoiceTitle.
     */
    @Test
    public void businessInvoiceTitleWithNoOneToChooseItAnswersThePage() throws Exception {
        // the app registers no 'myctrip' Bus host: the Bus answers that nothing was found
        assertEquals("cb_chooseInvoiceTitle", call("Business_a", "chooseInvoiceTitle", "{\"selectedInvoiceTitle\":\"t\"}").getString("tagname"));
    }

    /**
     * Registers a myctrip BusObject before the call. The page must then get the chosen title's
     * bank name, bank account and company address in param.
     */
    @Test
    public void businessInvoiceTitleGivesThePageTheChosenTitlesBankNameAndAccount() throws Exception {
        // the 'myctrip' host answers the title the user picked for this call; any other call finds nothing, as without it
        ctrip.android.bus.Bus.register(new ctrip.android.bus.BusObject("myctrip") {
            @Override
            public void doAsyncDataJob(android.content.Context context, String key, AsyncCallResultListener listener, Object... params) {
                // params[0] is compared with the selectedInvoiceTitle the page sends below, so
                // only this test's call gets the title.
                if (!"myctrip/choose_invoice_title".equals(key) || !"Example Co".equals(params[0])) {
                    listener.asyncCallResult("-1", (Object) null);
                    return;
                }
                com.alibaba.fastjson.JSONObject title = new com.alibaba.fastjson.JSONObject();
                title.put("title", "Example Co");
                title.put("companyAddress", "1 Road");
                title.put("companyTelephone", "021-1234");
                title.put("bankName", "Bank A");
                title.put("bankAccount", "6222000011112222");
                // Code "0" with the fastjson object is the answer whose fields the page's param
                // must carry.
                listener.asyncCallResult("0", title);
            }
        });
        JSONObject got = call("Business_a", "chooseInvoiceTitle", "{\"selectedInvoiceTitle\":\"Example Co\"}").getJSONObject("param");
        assertEquals("Bank A", got.getString("bankName"));
        assertEquals("6222000011112222", got.getString("bankAccount"));
        assertEquals("1 Road", got.getString("companyAddress"));
    }

    @Test
    public void businessJobReadUbtPageMetaWithoutPageIdAnswersThePageWithAFailure() throws Exception {
        // With an empty jsonParam there is no page id, so the answer's error_code is the (-203)
        // text while param still echoes sequenceId s3.
        JSONObject got = call("Business_a", "doBusinessJob", "{\"businessType\":1,\"businessCode\":\"read_ubt_page_meta\",\"sequenceId\":\"s3\",\"jsonParam\":{}}");
        assertEquals("(-203) 业务处理失败", got.getString("error_code"));
        assertEquals("s3", got.getJSONObject("param").getString("sequenceId"));
    }

    @Test
    public void utilRefreshNativePageReloadsTheNamedPage() throws Exception {
        // Names this page "orders" first, so refreshNativePage can find it by that name.
        send("HyWebView_a", "setName", "{\"name\":\"orders\"}");
        int before = shadowOf(webView).getReloadInvocations();
        send("Util_a", "refreshNativePage", "{\"pageName\":\"orders\"}");
        // Idles one second of looper time so that any delayed reload work runs before the reload
        // count is compared.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shadowOf(webView).getReloadInvocations() > before);
    }
}
