/*
 * Runs middle pay through TripPayTask against a local PayGatewayStandInServer, whose address is
 * stored in the pay KV storage after the libraries start. In the parallel test, the started intent
 * becomes a PayMiddlePayEntryActivity and the looper is driven until a finance-pay-transparent
 * event arrives. The event, the server's request log and the cashier intent are checked, then a
 * dismiss message with the same trade number closes the page. The other test passes a link with an
 * unknown scheme and expects one answer with resultStatus -7.
 */
package ctrip.android.pay.business.core.middlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.pay.business.openapi.TripPayTask;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.common.MainApplication;
import ctrip.foundation.FoundationContextHolder;
import standin.pay.PayGatewayStandInServer;

/**
 * Middle pay in parallel mode (jumpType=2): the transparent entry page preloads the cashier, asks
 * the pay gateway for the pay list (102) and tells the cashier the outcome; the cashier's
 * dismiss message closes the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayMiddlePayEntryActivityTest {
    private PayGatewayStandInServer gateway;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        app.initCtripLibs();
        gateway = new PayGatewayStandInServer();
        CtripPayInit.INSTANCE.setEnv(true);
        // The IP and port under these SystemParams keys send pay gateway calls to the local server
        // started just above.
        PayKVStorageUtil.INSTANCE.setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
        PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", gateway.getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes activity the current one, for code that reads the current activity from
        // FoundationContextHolder.
        FoundationContextHolder.correctCurrentActivity(activity);
        // each test's pay call comes later than TripPayTask's 500 ms guard against a repeated call
        Thread.sleep(600);
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    /**
     * A start is recorded on the activity, or on the application when it was made from the
     * application context, so the activity is checked first.
     */
    private Intent nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void entryPageAsksForThePayListAndClosesOnTheCashiersWord() throws Exception {
        List<JSONObject> told = new ArrayList<>();
        CtripEventCenter.getInstance().register(this, "finance-pay-transparent", (event, data) -> told.add(data));
        // jumpType=2 selects parallel mode, and tradeNo T-9 is the value the event and the dismiss
        // message must carry.
        String url = "/rn_payment_middle_plat/_crn_config?CRNModuleName=rn_payment_middle_plat&CRNType=1&tradeNo=T-9&jumpType=2";
        // middlePay must accept the URL; the result callback is not checked here.
        assertTrue(new TripPayTask().middlePay(activity, url, null, result -> { }));
        ShadowLooper.idleMainLooper();
        Intent entry = nextStarted();
        assertEquals(PayMiddlePayEntryActivity.class.getName(), entry.getComponent().getClassName());

        PayMiddlePayEntryActivity page = Robolectric.buildActivity(PayMiddlePayEntryActivity.class, entry).setup().get();
        // Up to 100 rounds of 50 ms looper time plus 50 ms real sleep, about 10 s at most, waiting
        // for the server's reply to turn into an event.
        for (int i = 0; i < 100 && told.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(1, told.size());
        assertEquals("T-9", told.get(0).getString("tradeNo"));
        assertEquals(false, told.get(0).getBoolean("success"));
        // The trailing space after paymentListSearch in the check requires the logged request to
        // begin with exactly that name followed by a space.
        assertTrue(String.valueOf(gateway.received), String.valueOf(gateway.received).contains("paymentListSearch "));

        Intent cashier = nextStarted();
        assertNotNull(cashier);
        String opened = cashier.getStringExtra("CRNURLKey");
        // Parsing with Uri checks bakurl as a real query parameter, not just as text somewhere in
        // the string.
        assertTrue(opened, opened.contains("isParallel=1") && Uri.parse(opened).getQueryParameter("bakurl") != null);

        // The payToken carries the same T-9 trade number the entry page was opened with.
        CtripEventCenter.getInstance().sendMessage("finance-pay-nativeDismissLoading", new JSONObject().put("payToken", "T-9"));
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        CtripEventCenter.getInstance().unregisterAll(this);
    }

    @Test
    public void aLinkTheRouterCannotOpenIsAnsweredAsFailed() throws Exception {
        List<String> answers = new ArrayList<>();
        new TripPayTask().middlePay(activity, "nosuchscheme://pay?tradeNo=T-1", null, answers::add);
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        // -7 is the resultStatus expected when the router cannot open the link.
        assertEquals(-7, new JSONObject(answers.get(0)).getInt("resultStatus"));
    }
}
