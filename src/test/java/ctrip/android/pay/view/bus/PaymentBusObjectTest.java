package ctrip.android.pay.view.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;


import org.json.JSONObject;
import org.junit.After;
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

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.pay.business.core.middlepay.PayMiddlePayEntryActivity;
import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.android.pay.openapi.H5PayOpenPlugin;
import ctrip.common.MainApplication;
import standin.pay.PayGatewayStandInServer;

/**
 * The payment Bus host as the started app holds it (BusInit registers it, BaseLibInit.initPay
 * initialises it); the pay services go to the pay gateway stand-in, so the order stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PaymentBusObjectTest {
    private MainApplication app;
    private PayGatewayStandInServer gateway;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // the app's start after the privacy consent (native libraries from the build, README)
        app.getApplicationInfo().nativeLibraryDir = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        app.initCtripLibs();
        gateway = new PayGatewayStandInServer();
        CtripPayInit.INSTANCE.setEnv(true);
        PayKVStorageUtil.INSTANCE.setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
        PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", gateway.getPort());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    /**
     * Twice as many rounds as the verify tests: forty 25 ms sleeps, each followed by draining the
     * main looper, about a second in all.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Starts a pay through the Bus key as the business does; returns the CRN cashier link opened. */
    private Uri openCashier(String key, String order, IPayCallback callback) throws Exception {
        Thread.sleep(600); // pay entries ignore a second call within 500 ms
        // The key must answer true; a refused order fails here rather than later at the intent
        // lookup.
        assertEquals(true, Bus.callData(host, key, order, callback));
        ShadowLooper.idleMainLooper();
        Intent entry = shadowOf(host).getNextStartedActivity();
        assertEquals(PayMiddlePayEntryActivity.class.getName(), entry.getComponent().getClassName());
        // The entry page is built from the intent the host started, and its setup plus idle() let
        // it start the CRN cashier.
        Activity entryPage = Robolectric.buildActivity(PayMiddlePayEntryActivity.class, entry).setup().get();
        idle();
        Uri crn = Uri.parse(shadowOf(entryPage).getNextStartedActivity().getStringExtra("CRNURLKey"));
        assertEquals("/rn_payment_middle_plat/_crn_config", crn.getPath());
        return crn;
    }

    @Test
    public void ordinaryPayOpensTheCrnCashierAndAnswersItsResult() throws Exception {
        List<String> results = new ArrayList<>();
        Uri crn = openCashier("payment/callOrdinaryPay", "{\"payToken\":\"T-1\",\"orderId\":1001}", results::add);
        assertEquals("payment", crn.getQueryParameter("initialPage"));
        assertEquals("T-1", crn.getQueryParameter("tradeNo"));
        // Answers must carry this seqID from the link to reach this pay's listener.
        String seqID = crn.getQueryParameter("seqID");

        // The result JSON travels as a string inside the event's result field.
        String mine = "{\"seqID\":\"" + seqID + "\",\"resultStatus\":-3}";
        CtripEventCenter.getInstance().sendMessage("sendNativePayCallback", new JSONObject().put("result", mine));
        // A second answer with the same seqID, sent before idling, must not reach the callback.
        CtripEventCenter.getInstance().sendMessage("sendNativePayCallback", new JSONObject().put("result", "{\"seqID\":\"" + seqID + "\"}"));
        idle();
        // answered once: the listener is gone after the first answer
        assertEquals(List.of(mine), results);
        // The message prints everything the gateway received; at least one request has to mention
        // the pay token T-1.
        assertTrue(gateway.received.toString(), gateway.received.stream().anyMatch(r -> r.contains("T-1")));
    }

    @Test
    public void h5PayBackLinkCarriesTheResultsExtraDataWhole() throws Exception {
        List<String> links = new ArrayList<>();
        Thread.sleep(600); // pay entries ignore a second call within 500 ms
        // callPayV3 is called directly rather than over Bus, and it answers with a link string.
        new H5PayOpenPlugin().callPayV3(host, "{\"payToken\":\"T-2\",\"orderId\":1002}", links::add);
        ShadowLooper.idleMainLooper();
        Activity entryPage = Robolectric.buildActivity(PayMiddlePayEntryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        Uri crn = Uri.parse(shadowOf(entryPage).getNextStartedActivity().getStringExtra("CRNURLKey"));

        // A result with resultStatus -1, an eback and an extData holding two query pairs; the link
        // must carry the whole a=1&b=2 as one extData value.
        JSONObject result = new JSONObject().put("seqID", crn.getQueryParameter("seqID")).put("resultStatus", -1)
                .put("eback", "https://m.example/fail").put("extData", "a=1&b=2");
        CtripEventCenter.getInstance().sendMessage("sendNativePayCallback", new JSONObject().put("result", result.toString()));
        idle();
        assertEquals("a=1&b=2", Uri.parse(links.get(0)).getQueryParameter("extData"));
    }

    @Test
    public void fastPayOpensTheQuickPayCashierAndAnswersItsResult() throws Exception {
        List<String> results = new ArrayList<>();
        // Fast pay carries the token in payToken, while ordinary pay passes it as tradeNo.
        Uri crn = openCashier("payment/callFastPay", "{\"payToken\":\"F-1\"}", results::add);
        assertEquals("fastPay", crn.getQueryParameter("initialPage"));
        assertEquals("F-1", crn.getQueryParameter("payToken"));

        // Here seqID sits beside the result rather than inside it, and the callback receives the
        // whole event JSON as a string.
        JSONObject answer = new JSONObject().put("seqID", crn.getQueryParameter("seqID")).put("result", "{\"resultStatus\":-3}");
        CtripEventCenter.getInstance().sendMessage("sendNativePayCallback", answer);
        idle();
        assertEquals(List.of(answer.toString()), results);
    }

    @Test
    public void hostKeysAnswerAsTheirCallersAsk() {
        // The version key is called with the application rather than an activity.
        assertEquals("886.002", Bus.callData(app, "payment/getCtripPayVersion"));
        assertTrue(CtripPayInit.INSTANCE.getCtripPayConfig() instanceof ctrip.android.pay.view.sdk.ordinarypay.CtripPayConfigImpl);
        // A JSONObject argument, even an empty one, gets an empty string back, while the string
        // "{}" gets the error text.
        assertEquals("", Bus.callData(host, "payment/verifyFastPayParam", new JSONObject()));
        assertEquals("Pay FastParam Error", Bus.callData(host, "payment/verifyFastPayParam", "{}"));
        // the fingerprint check wants a pay screen
        assertEquals(false, Bus.callData(host, "payment/isDeviceSupportFinger"));
        // With no pay screen the check answers false and shows a toast with code Pay-2000.
        assertEquals("系统繁忙,请稍后重试(Pay-2000)", ShadowToast.getTextOfLatestToast());
        // a pay screen is closed after its progress
        CtripBaseActivity payPage = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        Bus.callData(payPage, "payment/goFinishPayActivity", "done");
        // Finishing is delayed: right after the call the page is still open, and it is finishing
        // once 1.5 s of looper time has passed.
        assertTrue(!payPage.isFinishing());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(payPage.isFinishing());
    }

    @Test
    public void crnPayParamsAreCheckedThenBundled() throws Exception {
        JSONObject token = new JSONObject().put("oid", 1001).put("bustype", 1).put("requestid", "R1")
                .put("title", "Hotel").put("amount", "12.50").put("rback", "ctrip://back");
        JSONObject extend = new JSONObject().put("merchantid", "M9");
        // An empty string means the params passed; otherwise the answer is a code string for the
        // field found wrong.
        assertEquals("", Bus.callData(host, "payment/verifyPayParam", extend, token, extend.toString()));
        // Each case copies the token and spoils one field: amount 0 gives 9, an empty requestid
        // gives 3, and a non-numeric oid gives 1.
        assertEquals("9", Bus.callData(host, "payment/verifyPayParam", extend, new JSONObject(token.toString()).put("amount", "0"), ""));
        assertEquals("3", Bus.callData(host, "payment/verifyPayParam", extend, new JSONObject(token.toString()).put("requestid", ""), ""));
        assertEquals("1", Bus.callData(host, "payment/verifyPayParam", extend, new JSONObject(token.toString()).put("oid", "x"), ""));

        Bundle bundle = (Bundle) Bus.callData(host, "payment/buildPayBundle", extend, token, new JSONObject());
        assertEquals(1001L, bundle.getLong("order_id"));
        assertEquals("R1", bundle.getString("order_requestid"));
        // The amount string 12.50 is stored as 1250, in hundredths.
        assertEquals(1250L, bundle.getLong("order_main_amount"));
        assertEquals("ctrip://back", bundle.getString("r_back"));
        // the merchant the blocked native entry reports (CtripOrdinaryPay.sendLog)
        assertEquals("M9", bundle.getString("merchantID"));
    }
}
