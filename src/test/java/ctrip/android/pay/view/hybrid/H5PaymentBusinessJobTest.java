/*
 * Drives the payment host's hybrid business jobs as a web page or a CRN page reaches them.
 * openPage boots the bus hosts, pay init, URI manager and hybrid config in the app's order, opens
 * a web container page and fetches its Business_a JavaScript interface. payJob builds the bridge's
 * JSON command, invokes doBusinessJob by reflection, drains the main looper and returns the last
 * script the web view evaluated. Tests parse that script back into the callback's JSON, count
 * toasts, or read the activities the page started. The CRN tests call the same jobs through
 * CRNBusinessPlugin and collect the callback's argument arrays instead.
 */
package ctrip.android.pay.view.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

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

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.pay.business.h5.PayJumpUtil;
import ctrip.android.pay.business.viewmodel.BindToPayModel;
import ctrip.android.pay.fastpay.init.FastPayUriInterceptor;
import ctrip.android.pay.fastpay.sdk.FastPayActivity;
import ctrip.common.crn.CRNBusinessPlugin;
import ctrip.android.bus.BusManager;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.paybase.utils.uri.PayUriManager;
import ctrip.android.pay.scan.view.ScanPayActivity;
import ctrip.android.pay.view.hybrid.job.HandlePointAfterBindingCardJob;
import ctrip.android.pay.view.sdk.ordinarypay.CtripOrdinaryPayActivity;
import ctrip.android.view.h5v2.view.H5Container;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.common.HybridInitV2;
import ctrip.common.MainApplication;
import ctrip.common.PayUriImpl;
import ctrip.common.bus.BusInit;
import ctrip.common.hybrid.H5PreRender;

/**
 * The payment host's hybrid jobs as a web page reaches them: window.Business_a.doBusinessJob with
 * business type 4 (payment/hybridBusinessJob) on a page of the web container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class H5PaymentBusinessJobTest {
    /**
     * The web container activity; the activities that jobs start are read from its shadow.
     */
    private H5PreRender page;
    /**
     * Kept so its shadow can report the JavaScript interfaces and the last script evaluated.
     */
    private H5WebView webView;
    /**
     * Typed as Object because the interface's class is only reached through reflection in payJob.
     */
    private Object business;

    @Before
    public void openPage() {
        // as the app's start does (BaseLibInit: bus hosts, pay init, then the hybrid config)
        BusManager.init(new BusInit());
        // The last argument is the Alipay return scheme that the appid job later hands back to the
        // page, so the first test depends on this value.
        Bus.callData(RuntimeEnvironment.getApplication(), "payment/init", "5107", "", "welfarectripalipay://authorize");
        // Jobs and pages that build pay URIs read this manager, so it is set before the page
        // opens.
        CtripPayInit.INSTANCE.setUriManager(new PayUriManager(new PayUriImpl()));
        HybridInitV2.initHybrid();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), H5PreRender.class)
                .putExtra(H5Container.URL_LOAD, "https://m.example/webapp/welfare/index");
        // setup runs create, start and resume, so h5Fragment and its web view exist for the next
        // line.
        page = Robolectric.buildActivity(H5PreRender.class, open).setup().get();
        webView = page.h5Fragment.mWebView;
        // Draining the looper lets the page's posted setup work run before the interface is looked
        // up by name.
        ShadowLooper.idleMainLooper();
        business = shadowOf(webView).getJavascriptInterface("Business_a");
    }

    /** The page's call of a payment job; returns the script the page gets back. */
    private String payJob(String code, String param) throws Exception {
        // businessType 4 routes to the payment jobs, and the sequenceId s1 is echoed back in the
        // answer. The param text is spliced in raw, so it must already be a valid JSON object.
        String command = "{\"service\":\"Business_a\",\"action\":\"doBusinessJob\",\"callback_tagname\":\"cb_pay\",\"args\":"
                + "{\"businessType\":4,\"businessCode\":\"" + code + "\",\"sequenceId\":\"s1\",\"jsonParam\":" + param + "}}";
        business.getClass().getMethod("doBusinessJob", String.class).invoke(business, command);
        // Job answers may be posted to the main looper, so it is drained before the evaluated
        // script is read.
        ShadowLooper.idleMainLooper();
        // May be null when no script ran, which is why the unknown-type test checks for null
        // before parsing.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void pageGetsTheAppsAlipaySchemeFromItsJob() throws Exception {
        String js = payJob(H5PaymentBusinessJob.BUSINESS_CODE_APPID, "{\"businessType\":2}");
        // Cuts the JSON out of a script shaped like "...__bridge_callback({...},'callback')",
        // keeping only the text between the opening call and the trailing ",'callback')".
        JSONObject answer = new JSONObject(js.substring(js.indexOf("__bridge_callback(") + "__bridge_callback(".length(), js.lastIndexOf(",'callback')")));
        // The nested param.param holds the scheme registered by payment/init in openPage.
        assertEquals("welfarectripalipay://authorize", answer.getJSONObject("param").getString("param"));
        assertEquals("s1", answer.getJSONObject("param").getString("sequenceId"));
    }

    @Test
    public void fingerJobOfAnUnknownTypeStillAnswersThePage() throws Exception {
        // a business type no branch knows is answered, so the page does not wait forever
        String js = payJob(H5PaymentBusinessJob.BUSINESS_CODE_APP_FINGER_IDENTIFY, "{\"businessType\":9}");
        assertTrue(String.valueOf(js), js != null && js.contains("__bridge_callback("));
        JSONObject answer = new JSONObject(js.substring(js.indexOf("__bridge_callback(") + "__bridge_callback(".length(), js.lastIndexOf(",'callback')")));
        // The answer echoes the unknown type 9 back in its param object.
        assertEquals(9, answer.getJSONObject("param").getInt("businessType"));
    }

    @Test
    public void aPageCallRunsItsJobOnce() throws Exception {
        // a signing job without its channel is refused with a toast, once per call
        int before = ShadowToast.shownToastCount();
        // The signing job gets only busType, with no channel field.
        payJob(H5PaymentBusinessJob.BUSINESS_CODE_THIRD_PAY_SIGN, "{\"busType\":1}");
        assertEquals("系统繁忙,请稍后重试(Pay3001)", ShadowToast.getTextOfLatestToast());
        // A count that rises by exactly one shows the job ran once for the single page call.
        assertEquals(before + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void scanPayWalletCallbackBringsTheScanPayScreenBack() throws Exception {
        payJob(H5PaymentBusinessJob.BUSINESS_CODE_SCAN_PAY_WALLET_CALLBACK, "{\"cardId\":\"C1\"}");
        Intent scanPay = shadowOf(page).getNextStartedActivity();
        assertEquals(ScanPayActivity.class.getName(), scanPay.getComponent().getClassName());
        // The job forwards the page's cardId unchanged as an intent extra.
        assertEquals("C1", scanPay.getStringExtra("cardId"));
    }

    @Test
    public void crnPageReachesThePaymentJobsOnce() throws Exception {
        // Each entry is one callback's argument array; index 1 holds the result map.
        List<Object[]> answers = new ArrayList<>();
        CtripBaseActivity crnPage = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        // The CRN call names the job by its raw code and expects the same scheme as the web page's
        // appid job.
        new CRNBusinessPlugin().doBusinessJob(crnPage, "doBusinessJob", JavaOnlyMap.of("businessType", 4, "businessCode", "15004",
                "jsonParam", JavaOnlyMap.of("businessType", 2)), answers::add);
        ShadowLooper.idleMainLooper();
        // Exactly one answer; a second entry would mean the job ran twice for one call.
        assertEquals(1, answers.size());
        assertEquals("welfarectripalipay://authorize", ((ReadableMap) answers.get(0)[1]).getString("param"));

        // 13001: the bind-card result goes to the quick-pay screen
        new CRNBusinessPlugin().doBusinessJob(crnPage, "doBusinessJob", JavaOnlyMap.of("businessType", 4, "businessCode", "13001",
                "jsonParam", JavaOnlyMap.of("scene", 1, "verifytype", 1, "status", 1, "token", "T", "pwd", "P", "cardRecordId", "C1")), answers::add);
        // The binding result starts FastPayActivity directly from the CRN page.
        Intent fastPay = shadowOf(crnPage).getNextStartedActivity();
        assertEquals(FastPayActivity.class.getName(), fastPay.getComponent().getClassName());
        assertEquals("C1", ((BindToPayModel) fastPay.getSerializableExtra(FastPayActivity.EXTRA_BIND_TO_PAY_MODEL)).cardRecordId);
        // with no quick pay under way the screen closes at once
        assertTrue(Robolectric.buildActivity(FastPayActivity.class, fastPay).create().get().isFinishing());
    }

    @Test
    public void pageBindCardResultReachesTheQuickPayThatOpenedTheBinding() throws Exception {
        // the quick pay hands its handler of the binding's answer over as it opens the bind-card page (not opened here)
        PayJumpUtil.jumpToFastPayBindCardPage(null, "M1", 1, null, 100L, "", new FastPayUriInterceptor());
        payJob(H5PaymentBusinessJob.BUSINESS_CODE_INFORM_BIND_RESULT,
                "{\"scene\":1,\"verifytype\":1,\"status\":1,\"token\":\"T\",\"pwd\":\"P\",\"cardRecordId\":\"C1\"}");
        Intent fastPay = shadowOf(page).getNextStartedActivity();
        assertEquals(FastPayActivity.class.getName(), fastPay.getComponent().getClassName());
        assertEquals("C1", ((BindToPayModel) fastPay.getSerializableExtra(FastPayActivity.EXTRA_BIND_TO_PAY_MODEL)).cardRecordId);
    }

    @Test
    public void pointCardBindingReturnsToTheNativeCashierWhichLeavesWithoutAPay() throws Exception {
        // The csource, bindid and infoid are the point-binding parameters the job forwards to the
        // cashier.
        payJob(H5PaymentBusinessJob.BUSINESS_CODE_SHOW_QRCODE_ACTIVITY, "{\"csource\":\"CTRNONGH\",\"bindid\":\"B1\",\"infoid\":\"I1\"}");
        Intent cashier = shadowOf(page).getNextStartedActivity();
        assertEquals(CtripOrdinaryPayActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("B1", cashier.getStringExtra(HandlePointAfterBindingCardJob.POINT_PARAMS_BIND_ID));
        // the native cashier's entry is blocked (CtripOrdinaryPay.initPay): with no pay under way it leaves
        assertTrue(Robolectric.buildActivity(CtripOrdinaryPayActivity.class, cashier).create().get().isFinishing());
    }
}
