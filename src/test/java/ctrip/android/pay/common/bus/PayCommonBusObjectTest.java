/*
 * Exercises the pay module's CRN, Bus and H5 entry points after the app's library init has run.
 * The CRN calls go through CRNPluginManager.invokeCallback for middlePay, openQuickPay,
 * nativeThirdPay, oneShare, downLoadCFCACer, the PayUI toast, PayCookie and the IDCardCamera
 * camera. The Bus call asks for certificate info, and the remaining checks cover the card
 * agreement page and the Pay_a bridge of an H5WebView. Each test records answers through a
 * callback that appends its arguments to a list. Because many answers arrive after posted work or
 * a network round trip, tests poll the main looper or sleep in bounded loops before asserting, and
 * look for started pages on the activity first and then on the application.
 */
package ctrip.android.pay.common.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.com.lorvatix.sdk.hke.HKEApiV2;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.finance.camera.CustomCameraActivity;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.android.pay.business.openapi.IPayCallbackV2;
import ctrip.android.pay.business.h5.PayJumpUtil;
import ctrip.android.pay.common.hybird.H5PayPluginV2;
import ctrip.android.pay.foundation.R;
import ctrip.android.pay.foundation.http.PayNetworkClient;
import ctrip.android.pay.foundation.http.PayRequest;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.android.pay.http.model.QueryPayResultRequest;
import ctrip.android.pay.http.model.QueryPayResultResponse;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.common.MainApplication;
import ctrip.common.bus.BusInit;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.business.util.CtripCookieManager;
import ctrip.foundation.FoundationContextHolder;
import standin.pay.PayGatewayStandInServer;

/**
 * The payCommon Bus host as the app registers it (BusInit) and pay init starts it
 * (payCommon/initPaymentStack): its creation registers the CRN plugins, and the "Pay" plugin's
 * middlePay opens the CRN cashier and answers the page's result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayCommonBusObjectTest {
    /**
     * The activity registered as current in setUp. Tests whose plugin needs a CtripBaseActivity
     * build their own.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // the libraries start as after the privacy consent (BaseLibInit: Bus table, router, pay init)
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Points nativeLibraryDir at the first entry of java.library.path, so native libraries
        // loaded during init are looked up in the JVM's library directory.
        app.getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        // Runs after nativeLibraryDir is changed, so the init sees the new directory.
        app.initCtripLibs();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered as current so that code reading the current activity finds this one.
        FoundationContextHolder.correctCurrentActivity(activity);
    }

    @Test
    public void crnMiddlePayOpensTheCashierAndAnswersItsResult() throws Exception {
        List<Object[]> answers = new ArrayList<>();
        // The plugin is expected to open this exact URL with a seqID appended.
        String url = "/rn_payment_middle_plat/_crn_config?CRNModuleName=rn_payment_middle_plat&CRNType=1&tradeNo=T-1";
        // true only says the Pay plugin took the middlePay call; its answer comes later.
        Object called = CRNPluginManager.get().invokeCallback(activity, "Pay", "middlePay",
                ReactNativeJson.convertJsonToMap(new JSONObject().put("url", url)), args -> answers.add(args), false);
        assertEquals(true, called);
        Intent page = null;
        // Polls at most 50 times with 100 ms of looper time each, about five seconds in all. Each
        // round checks the activity's started intents and then the application's, since the page
        // may be started from either context.
        for (int i = 0; i < 50 && page == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            page = shadowOf(activity).getNextStartedActivity();
            if (page == null) page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(page);
        String opened = page.getStringExtra("CRNURLKey");
        // The opened URL is the given one with &seqID= appended. That seqID is what ties the later
        // result back to this call.
        assertTrue(opened, opened.startsWith(url + "&seqID="));
        String seqID = Uri.parse(opened).getQueryParameter("seqID");

        // the cashier page posts the result with the seqID it was opened with
        CtripEventCenter.getInstance().sendMessage("finace-pay-sendPayResult",
                new JSONObject().put("seqID", seqID).put("resultStatus", 0).put("orderId", 1001));
        // Idles in at most 20 steps of 100 ms until the answer arrives.
        for (int i = 0; i < 20 && answers.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Exactly one answer: its first argument carries status 0 from resultStatus 0, and its
        // second carries the posted orderId 1001.
        assertEquals(1, answers.size());
        JSONObject status = ReactNativeJson.convertMapToJson((ReadableMap) answers.get(0)[0]);
        assertEquals(0, status.getInt("status"));
        assertEquals(1001, ReactNativeJson.convertMapToJson((ReadableMap) answers.get(0)[1]).getInt("orderId"));
    }

    /**
     * Invokes a plugin method and asserts it was taken, then idles the looper in up to twenty 100
     * ms steps until an answer arrives. Returns the first answer's arguments, or null if none came
     * within those two seconds.
     */
    private Object[] call(String plugin, String method, JSONObject param) {
        List<Object[]> answers = new ArrayList<>();
        assertEquals(true, CRNPluginManager.get().invokeCallback(activity, plugin, method,
                ReactNativeJson.convertJsonToMap(param), args -> answers.add(args), false));
        for (int i = 0; i < 20 && answers.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return answers.isEmpty() ? null : answers.get(0);
    }

    @Test
    public void crnCmbPayWithoutTheBankAppCannotOpenIt() throws Exception {
        // the CMB task asks the bank SDK, which finds no bank app
        CtripBaseActivity activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        List<Object[]> answers = new ArrayList<>();
        CRNPluginManager.get().invokeCallback(activity, "Pay", "nativeThirdPay", ReactNativeJson.convertJsonToMap(
                new JSONObject().put("thirdPayType", "cmbPay").put("signature", "CMB-1")), args -> answers.add(args), false);
        // The answer is read without idling, so it arrives synchronously; with no bank app on the
        // device, status 4 reports that it cannot be opened.
        assertEquals(4, ReactNativeJson.convertMapToJson((ReadableMap) answers.get(0)[0]).getInt("status"));
    }

    @Test
    public void crnCmbPayWithABlankSignatureAnswersOnce() throws Exception {
        CtripBaseActivity activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        List<Object[]> answers = new ArrayList<>();
        CRNPluginManager.get().invokeCallback(activity, "Pay", "nativeThirdPay", ReactNativeJson.convertJsonToMap(
                new JSONObject().put("thirdPayType", "cmbPay").put("signature", "")), args -> answers.add(args), false);
        ShadowLooper.idleMainLooper();
        // Even after idling there is exactly one answer, with status 2: a blank signature must not
        // also produce a second answer later.
        assertEquals(1, answers.size());
        assertEquals(2, ReactNativeJson.convertMapToJson((ReadableMap) answers.get(0)[0]).getInt("status"));
    }

    @Test
    public void crnOneShareSharesTheLinkWithTheAppsShare() throws Exception {
        // The callback is ignored, and the share shows up only as a toast.
        CRNPluginManager.get().invokeCallback(activity, "Pay", "oneShare",
                ReactNativeJson.convertJsonToMap(new JSONObject().put("linkUrl", "https://pay.example/share/1")), args -> { }, false);
        // Waits up to five seconds of looper time for any toast to appear.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // WeChat friends, as the pay share goes; there is no WeChat app here
        TextView message = ShadowToast.getLatestToast().getView().findViewById(ctrip.business.share.R.id.toast_message);
        assertEquals("未安装微信", message.getText().toString());
    }

    @Test
    public void payAgreementPageOpensOnThePayH5HostOfTheEnvironment() {
        // Starts the agreement page; its URL extra "load url" is built from the pay H5 host of the
        // current environment.
        PayJumpUtil.INSTANCE.jumpCardAgreementPage(activity);
        Intent page = shadowOf(activity).getNextStartedActivity();
        if (page == null) page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // FAT, as the manifest sets it
        assertEquals("https://secure.fat.pay-test.example/webapp/payment6/cardagreement", page.getStringExtra("load url"));
    }

    @Test
    public void payUiToastShowsTheText() throws Exception {
        // Gravity 2 maps to Gravity.TOP, as the last assertion shows; the toast uses the pay
        // foundation's layout with its toast_message view.
        call("PayUI", "showToast", new JSONObject().put("text", "已支付").put("gravity", 2));
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertEquals("已支付", ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString());
        assertEquals(Gravity.TOP, toast.getGravity());
    }

    @Test
    public void payTicketCookieMarksLaterPayRequests() throws Exception {
        // Local gateway server on its own port that records each request it receives and is closed
        // in finally.
        PayGatewayStandInServer gateway = new PayGatewayStandInServer();
        try {
            // setEnv(true), together with the SystemParams host and port, sends pay requests to
            // the local server; all three must be set before any request.
            CtripPayInit.INSTANCE.setEnv(true);
            PayKVStorageUtil.INSTANCE.setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
            PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", gateway.getPort());
            call("PayCookie", "setCookie", new JSONObject().put("key", "payticket").put("value", "TK-1"));
            // The cookie is checked under the cookie manager's own domain, whatever host that is.
            String domain = CtripCookieManager.instance().getCookieDomain();
            assertTrue(CtripCookieManager.instance().getCookie(domain).contains("payticket=TK-1"));

            PayRequest request = new PayRequest.Builder().serviceCode("queryPayResult").setBodyData(new QueryPayResultRequest())
                    .responseClass(QueryPayResultResponse.class).needPayLoading(false).build();
            // Sent with no callbacks, because only the outgoing request matters. The loop waits up
            // to five seconds in real time, since the request does not run on the main looper.
            PayNetworkClient.INSTANCE.sendRequest(request, null, null);
            for (int i = 0; i < 100 && gateway.received.isEmpty(); i++) {
                Thread.sleep(50);
            }
            // The request sent after the ticket cookie carries the amp-product-type marker; the
            // full request text is the failure message.
            assertTrue(gateway.received.get(0), gateway.received.get(0).contains("amp-product-type"));
        } finally {
            // Resets the client's ticket flag so its state does not carry over into other tests.
            PayNetworkClient.INSTANCE.setHaveTicket(false);
            gateway.close();
        }
    }

    @Test
    public void crnOpenQuickPayAnswersThePagesResult() throws Exception {
        List<Object[]> answers = new ArrayList<>();
        String url = "/rn_payment_middle_plat/_crn_config?CRNModuleName=rn_payment_middle_plat&CRNType=1&initialPage=openQuickPay";
        CRNPluginManager.get().invokeCallback(activity, "Pay", "openQuickPay",
                ReactNativeJson.convertJsonToMap(new JSONObject().put("url", url)), args -> answers.add(args), false);
        // Half a second of looper time for the page start; the application's intents are checked
        // before the activity's.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (page == null) page = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, page.getStringExtra("CRNURLKey"));
        // No answer yet: the call waits for the page to report back.
        assertTrue(answers.isEmpty());

        // This event carries no seqID; its result map comes back as the second answer argument.
        CtripEventCenter.getInstance().sendMessage("finance-pay-openQuickResult", new JSONObject().put("resultStatus", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        assertEquals(0, ReactNativeJson.convertMapToJson((ReadableMap) answers.get(0)[1]).getInt("resultStatus"));
    }

    @Test
    public void crnCertificateDownloadIsSignedByThePayServiceAndSaved() throws Exception {
        // Same local server setup as the cookie test; this server also issues certificates and
        // records them by requestId.
        PayGatewayStandInServer gateway = new PayGatewayStandInServer();
        try {
            CtripPayInit.INSTANCE.setEnv(true);
            PayKVStorageUtil.INSTANCE.setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
            PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", gateway.getPort());
            // Trusts the server's organisation key so the SDK accepts the certificate the server
            // issues.
            HKEApiV2.trustOrg(gateway.getOrgPublicKey());
            JSONObject user = new JSONObject().put("uid", "u9").put("name", "张三").put("idType", "1").put("idNum", "110101199001011234");
            // encryptedUserInfo and riskAndPwdInfos are passed as JSON strings, not nested
            // objects; the infos list holds one pwdToken.
            JSONObject param = new JSONObject().put("requestId", "R-9").put("encryptedUserInfo", user.toString())
                    .put("riskAndPwdInfos", new JSONArray().put(new JSONObject().put("pwdToken", "PT-1")).toString());
            List<Object[]> answers = new ArrayList<>();
            CRNPluginManager.get().invokeCallback(activity, "Pay", "downLoadCFCACer", ReactNativeJson.convertJsonToMap(param), answers::add, false);
            // Real sleeps give the network round trip time, and each idle then runs what the
            // answer posted to the main thread; five seconds at most.
            for (int i = 0; i < 100 && answers.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // resultCode 1 means success, and the server now holds a certificate for R-9.
            assertEquals(1, ReactNativeJson.convertMapToJson((ReadableMap) answers.get(0)[1]).getInt("resultCode"));
            assertTrue(gateway.certificates.containsKey("R-9"));

            // a request without the verification infos is refused before any certificate is made
            answers.clear();
            // param.put changes the same object, so the second request differs only in requestId
            // R-10 and an empty infos array. It is answered with code 2, and no certificate is
            // recorded.
            CRNPluginManager.get().invokeCallback(activity, "Pay", "downLoadCFCACer", ReactNativeJson.convertJsonToMap(
                    param.put("requestId", "R-10").put("riskAndPwdInfos", "[]")), answers::add, false);
            for (int i = 0; i < 100 && answers.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(2, ReactNativeJson.convertMapToJson((ReadableMap) answers.get(0)[1]).getInt("resultCode"));
            assertFalse(gateway.certificates.containsKey("R-10"));
        } finally {
            gateway.close();
        }
    }

    @Test
    public void certificateLookupAnswersThatNoneIsInstalled() {
        List<JSONObject> answers = new ArrayList<>();
        IPayCallbackV2 callback = answers::add;
        // IPayCallbackV2 records each JSON result. It is read straight after the call, so the
        // answer is synchronous, and resultCode 2 means no certificate is installed.
        Bus.callData(activity, "payCommon/cft/getCertificatesInfo", callback);
        assertEquals(2, answers.get(0).optInt("resultCode"));
    }

    @Test
    public void h5PayBridgeAnswersThePage() throws Exception {
        H5WebView webView = new H5WebView(activity);
        // Loading a local file URL makes the WebView attach its bridge objects.
        webView.init(activity, "file:///webapp/welfare/index.html", null);
        // The Pay bridge is registered under the JavaScript name Pay_a.
        H5PayPluginV2 pay = (H5PayPluginV2) shadowOf(webView).getJavascriptInterface("Pay_a");
        assertNotNull(pay);
        // A bridge call in the form a page sends it: callback_tagname v1 comes back as the
        // answer's tagname.
        pay.getVersion("{\"service\":\"Pay_a\",\"action\":\"getVersion\",\"callback_tagname\":\"v1\",\"args\":{}}");
        JSONObject answer = bridgeAnswer(webView);
        assertEquals("v1", answer.getString("tagname"));
        // payVersion in the answer equals the pay SDK's inner version.
        assertEquals(CtripPayInit.INSTANCE.getINNER_VERSION(), answer.getJSONObject("param").getString("payVersion"));
    }

    @Test
    public void idCardCameraOpensTheCameraAndAnswersItsPhoto() throws Exception {
        // The camera permission is granted first, so the plugin opens the camera page without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        FoundationContextHolder.correctCurrentActivity(page);
        List<Object[]> answers = new ArrayList<>();
        JSONObject camera = new JSONObject().put("imageType", "clip").put("pageType", "front").put("tipMsg", "人像面").put("resultType", 1);
        CRNPluginManager.get().invokeCallback(page, "IDCardCamera", "startIDCardCamera",
                ReactNativeJson.convertJsonToMap(new JSONObject().put("camera", camera)), args -> answers.add(args), false);
        ShadowLooper.idleMainLooper();
        // The camera page is started for a result, so the photo result below is delivered back to
        // this same page.
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CustomCameraActivity.class.getName(), started.getComponent().getClassName());

        // The result intent carries the photo path and a result code under the keys
        // CustomCameraActivity defines.
        Intent photo = new Intent().putExtra(CustomCameraActivity.Companion.getIMAGE_PATH(), "/data/photo.jpg")
                .putExtra(CustomCameraActivity.Companion.getRESULT_CODE(), "0");
        shadowOf(page).receiveResult(started, Activity.RESULT_OK, photo);
        ShadowLooper.idleMainLooper();
        // Second answer argument: resultCode "0" and sourceType clip, which matches the requested
        // imageType.
        JSONObject result = ReactNativeJson.convertMapToJson((ReadableMap) answers.get(0)[1]);
        assertEquals("0", result.getString("resultCode"));
        assertEquals("clip", result.getJSONObject("resultData").getString("sourceType"));
    }

    /**
     * Idles the looper, then takes the last JavaScript the WebView evaluated and cuts out the JSON
     * between __bridge_callback( and the final ,'callback'). For example,
     * __bridge_callback({"a":1},'callback') yields {"a":1}. Both markers are assumed to be
     * present.
     */
    private static JSONObject bridgeAnswer(H5WebView webView) throws Exception {
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf("__bridge_callback(") + "__bridge_callback(".length(), js.lastIndexOf(",'callback')")));
    }
}
