/*
 * Exercises third-party pay as the CRN cashier triggers it, by invoking the Pay plugin through
 * CRNPluginManager on a base activity and collecting each callback's argument arrays in answers.
 * pay() checks which host activity the plugin started and builds it with setup, so the wallet
 * launcher inside it runs. comeBack pauses and resumes a host to act as a return from the wallet,
 * and status and result read elements 0 and 1 of an answer as JSON. The last test routes the pay
 * service to a local gateway server, which records each request, to follow a catalogue lookup and
 * a pay submit.
 */
package ctrip.android.pay.view.sdk.thirdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.common.MainApplication;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.common.crn.CRNBusinessPlugin;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import standin.pay.PayGatewayStandInServer;

/**
 * Third-party pay as the CRN cashier starts it (Pay.nativeThirdPay): each wallet's launcher runs
 * in its transparent host screen and the wallet's answer goes back to the page; no wallet app is
 * on the device, so nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ThirdPayActivityTest {
    /**
     * The page every plugin call runs on; activities started by the plugin are read from its
     * shadow.
     */
    private CtripBaseActivity page;
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list; answers::add is
     * passed as the callback.
     */
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void setUp() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // the app's start after the privacy consent (native libraries from the build, README)
        app.getApplicationInfo().nativeLibraryDir = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        app.initCtripLibs();
        page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
    }

    /**
     * Ten steps of 100 ms advance one second of looper time, so delayed posts from the plugin and
     * hosts run.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Pay.nativeThirdPay as the CRN cashier calls it; returns the host screen it started. */
    private ActivityController<? extends Activity> pay(String type, JSONObject param, Class<? extends Activity> hostClass) throws Exception {
        // The caller's JSONObject is changed in place to carry the pay type.
        param.put("thirdPayType", type);
        // invokeCallback must return true; the final false is passed as it stands.
        assertEquals(true, CRNPluginManager.get().invokeCallback(page, "Pay", "nativeThirdPay",
                ReactNativeJson.convertJsonToMap(param), answers::add, false));
        idle();
        // getNextStartedActivity consumes the intent, so a later call sees only activities started
        // after it.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(hostClass.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume on the host, which is where the wallet launch
        // happens.
        return Robolectric.buildActivity(hostClass, started).setup();
    }

    /** The user comes back from the wallet without its answer. */
    private static void comeBack(ActivityController<? extends Activity> host) {
        // Pausing then resuming matches leaving for another app and coming back, with no result
        // intent delivered.
        host.pause().resume();
        idle();
    }

    private JSONObject status(int i) throws Exception {
        // Element 0 of a callback's arguments is the status map.
        return ReactNativeJson.convertMapToJson((ReadableMap) answers.get(i)[0]);
    }

    private JSONObject result(int i) throws Exception {
        // Element 1 is the result map.
        return ReactNativeJson.convertMapToJson((ReadableMap) answers.get(i)[1]);
    }

    @Test
    public void unionPayWithoutTheWalletAppCannotOpenIt() throws Exception {
        // the host hands the order to the UnionPay task, whose SDK finds no wallet app
        ActivityController<? extends Activity> host = pay("unionPay", new JSONObject().put("signature", "tn=1001").put("isUnionPay", true), UnionPayActivity.class);
        assertEquals(1, answers.size());
        // Status 4 is the answer for a wallet app that cannot be opened, and the host finishes
        // itself.
        assertEquals(4, status(0).getInt("status"));
        assertTrue(host.get().isFinishing());
    }

    @Test
    public void digitalWalletOpensByItsLinkAndAReturnWithoutAnswerIsBack() throws Exception {
        ActivityController<? extends Activity> host = pay("uniWalletPay", new JSONObject().put("signature", "wallet://pay?token=W1"), UniWalletPayActivity.class);
        // The host starts the wallet with the signature unchanged as the intent's data.
        Intent wallet = shadowOf(host.get()).getNextStartedActivity();
        assertEquals("wallet://pay?token=W1", wallet.getDataString());
        comeBack(host);
        assertEquals(1, answers.size());
        // Coming back without an answer yields status 1, and only one answer.
        assertEquals(1, status(0).getInt("status"));
    }

    @Test
    public void weChatPayWithoutWeChatCannotOpenTheApp() throws Exception {
        String signature = "<xml><appid>wx1</appid><partnerid>p1</partnerid><prepayid>pp1</prepayid><package>Sign=WXPay</package>"
                + "<noncestr>n1</noncestr><timestamp>1</timestamp><sign>s1</sign></xml>";
        ActivityController<? extends Activity> host = pay("wechatPay", new JSONObject().put("signature", signature), ThirdPayActivity2.class);
        assertEquals(1, answers.size());
        assertEquals(4, status(0).getInt("status"));
        assertTrue(host.get().isFinishing());
        // a signature that is no WeChat order is refused as such
        answers.clear();
        pay("wechatPay", new JSONObject().put("signature", "sig=1"), ThirdPayActivity2.class);
        // Status 2 for a signature that is no WeChat order, distinct from 4 for a missing app.
        assertEquals(2, status(0).getInt("status"));
    }

    @Test
    public void unknownWalletIsAnsweredAsAPayTypeError() throws Exception {
        // An unknown pay type is answered without starting any host screen.
        assertEquals(true, CRNPluginManager.get().invokeCallback(page, "Pay", "nativeThirdPay",
                ReactNativeJson.convertJsonToMap(new JSONObject().put("thirdPayType", "nopay").put("signature", "s")), answers::add, false));
        idle();
        // Status 3 is the pay-type error.
        assertEquals(3, status(0).getInt("status"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void alipaySignReturnsThroughTheAppSchemePage() throws Exception {
        // The authorize action goes through the same plugin and collects answers the same way.
        assertEquals(true, CRNPluginManager.get().invokeCallback(page, "Pay", "nativeThirdAuthorize", ReactNativeJson.convertJsonToMap(
                new JSONObject().put("thirdPayType", "aliPay").put("signature", "alipays://platformapi/startapp?appId=1")), answers::add, false));
        idle();
        // The first idle lets the plugin start the host; the second lets the host start Alipay.
        ActivityController<ThirdPayActivity2> host = Robolectric.buildActivity(ThirdPayActivity2.class, shadowOf(page).getNextStartedActivity()).setup();
        idle();
        assertEquals("alipays://platformapi/startapp?appId=1", shadowOf(host.get()).getNextStartedActivity().getDataString());

        // Alipay comes back on the app's scheme; the manifest hands it to the return page
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("welfarectripalipay://alipaysignpaycancel"));
        // The package manager resolves whichever activity declares the app's scheme, as the
        // manifest sets it.
        ResolveInfo returnPage = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0);
        // The resolved class name is loaded and built with the return intent, as the system would
        // do.
        Robolectric.buildActivity(Class.forName(returnPage.activityInfo.name).asSubclass(Activity.class), back).setup();
        idle();
        assertEquals(1, answers.size());
        // Status 0, with the return URL handed back unchanged in the result.
        assertEquals(0, status(0).getInt("status"));
        assertEquals("welfarectripalipay://alipaysignpaycancel", result(0).getString("url"));
    }

    @Test
    public void thirdPayJobTakesThePayMethodOfTheOrdersCatalogue() throws Exception {
        // Records each request it receives in received, with the method name first.
        PayGatewayStandInServer gateway = new PayGatewayStandInServer();
        try {
            // The environment flag and the stored IP and port route pay service requests to the
            // local gateway; they must be set before the job sends anything.
            CtripPayInit.INSTANCE.setEnv(true);
            PayKVStorageUtil.INSTANCE.setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
            PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", gateway.getPort());
            // business job 16000 (payment/buildThirdPay) as a CRN page calls it
            new CRNBusinessPlugin().doBusinessJob(page, "doBusinessJob", JavaOnlyMap.of("businessType", 4, "businessCode", "16000",
                    "jsonParam", JavaOnlyMap.of("payToken", "P-1", "requestId", "R1", "orderId", 1001, "merchantId", "M1", "payType", 1)), answers::add);
            Intent host = shadowOf(page).getNextStartedActivity();
            assertEquals(ThirdPayActivity.class.getName(), host.getComponent().getClassName());
            Robolectric.buildActivity(ThirdPayActivity.class, host).setup();
            // Up to 100 rounds of 50 ms real time (5 s), draining the main looper each round,
            // until an answer arrives.
            for (int i = 0; i < 100 && answers.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // The failure message lists every received request, to show what was sent instead.
            assertTrue(gateway.received.toString(), gateway.received.stream().anyMatch(r -> r.startsWith("paymentListSearch ") && r.contains("P-1")));
            // an order the pay service does not know: the job is answered as cancelled (2) for it
            assertEquals(2, result(0).getInt("resultCode"));
            // oid echoes the order id from the job's parameters.
            assertEquals(1001, result(0).getInt("oid"));

            // a paid order offering Alipay: the pay catalogue names its pay method
            answers.clear();
            // Registers order 1002 under token P-2 with an amount of 88.00 and the EB_MobileAlipay
            // method in the catalogue.
            gateway.putOrder("P-2", 1002, "88.00", "EB_MobileAlipay");
            // the Alipay app is installed
            ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Launcher");
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(alipay);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(alipay, launcher);
            // Marks the order as paid in the gateway's catalogue.
            gateway.markPaid("P-2");
            new CRNBusinessPlugin().doBusinessJob(page, "doBusinessJob", JavaOnlyMap.of("businessType", 4, "businessCode", "16000",
                    "jsonParam", JavaOnlyMap.of("payToken", "P-2", "requestId", "R2", "orderId", 1002, "merchantId", "M1", "payType", 1)), answers::add);
            Robolectric.buildActivity(ThirdPayActivity.class, shadowOf(page).getNextStartedActivity()).setup();
            // Waits, on the same 5 s budget, for the submit request rather than for an answer.
            for (int i = 0; i < 100 && gateway.received.stream().noneMatch(r -> r.startsWith("submitPayment ")); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // the pay method found goes on to the pay submit, with the catalogue's token
            assertTrue(gateway.received.stream().anyMatch(r -> r.startsWith("submitPayment ") && r.contains("P-2-EB_MobileAlipay")));
            for (int i = 0; i < 100 && answers.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // the wallet gets the submit's order string; no wallet pays here, so the job answers failed (1)
            assertEquals(1002, result(0).getInt("oid"));
            // resultCode 1 is failed, since no wallet completes the pay.
            assertEquals(1, result(0).getInt("resultCode"));
        } finally {
            // Closed in finally so the server's port is released even when an assertion fails.
            gateway.close();
        }
    }
}
