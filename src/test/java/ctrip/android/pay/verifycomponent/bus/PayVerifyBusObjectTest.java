/*
 * Drives the verification Bus keys from a plain Activity and checks what they open, what reaches
 * the payment server and what comes back through the callbacks. The CRN path opens a verify page
 * whose result arrives as a finance-pay-sendVerifyResult event matched by seqID. The native path
 * builds the verify or set-password screen from the intent the host started; that screen talks to
 * a local PayGatewayStandInServer, whose received list records each request in order. The native
 * tests poll with sleeps and looper idling because requests finish on other threads.
 */
package ctrip.android.pay.verifycomponent.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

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

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.bus.Bus;
import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardEditText;
import ctrip.android.pay.verifycomponent.verify.PayPasswordFragment;
import ctrip.android.pay.verifycomponent.verify.VerifyRootFragment;
import org.robolectric.shadows.ShadowActivity;
import android.content.Intent;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.common.MainApplication;
import standin.pay.PayGatewayStandInServer;

/**
 * The verification Bus host (paymentVerify) as the started app registers it: password
 * verification and set-password through the CRN verify page, the identifier rules, and the
 * password crypto keys the CRN pay plugin calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayVerifyBusObjectTest {
    /**
     * The Activity every Bus call is made from; the pages the flows open are read back from the
     * intents it started.
     */
    private Activity host;

    @Before
    public void setUp() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // the app's start after the privacy consent (native libraries from the build, README)
        app.getApplicationInfo().nativeLibraryDir = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        app.initCtripLibs();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Gives background work about half a second: twenty 25 ms sleeps, each followed by running
     * whatever the main looper has queued, so results posted to the main thread are delivered.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The verify page the flow opened and the request it carries. */
    private JSONObject openedVerifyPage(String verifyType) throws Exception {
        // Takes the next started intent, so each call uses up one page; the CRN link travels in
        // the CRNURLKey string extra.
        Uri crn = Uri.parse(shadowOf(host).getNextStartedActivity().getStringExtra("CRNURLKey"));
        assertEquals("/rn_pay_verify/_crn_config", crn.getPath());
        assertEquals(verifyType, crn.getQueryParameter("verifyType"));
        // The request sent to the page is the JSON held in the cusparams query parameter.
        return new JSONObject(crn.getQueryParameter("cusparams"));
    }

    @Test
    public void passwordVerifyOpensTheVerifyPageAndAnswersItsResult() throws Exception {
        List<JSONObject> results = new ArrayList<>();
        // The callback adds each result JSON to the list, so the size checks below show how many
        // answers arrived.
        ICtripPayVerifyResultCallback callback = results::add;
        JSONObject request = new JSONObject().put("requestID", "R1").put("forceNewVerify", true)
                .put("uidToken", "U1").put("userId", "u1");
        // the payment host's bridge, as the business calls it
        Bus.callData(host, "payment/showPasswordControl", request, callback);
        JSONObject sent = openedVerifyPage("verify");
        assertEquals("R1", sent.getString("requestID"));
        assertEquals("u1", sent.getString("userId"));

        // An event whose seqID does not match the page's is ignored; only the event carrying the
        // seqID from cusparams answers the callback.
        CtripEventCenter.getInstance().sendMessage("finance-pay-sendVerifyResult", new JSONObject().put("seqID", "other").put("resultCode", 2));
        CtripEventCenter.getInstance().sendMessage("finance-pay-sendVerifyResult", new JSONObject().put("seqID", sent.getString("seqID")).put("resultCode", 0));
        idle();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the result follows the page's close
        // Only the matching event produces a result: resultCode 0, with an authCode added to it.
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).getInt("resultCode"));
        assertTrue(results.get(0).has("authCode"));
    }

    @Test
    public void nativePasswordVerifyIsAnsweredByThePayServiceWithItsToken() throws Exception {
        PayGatewayStandInServer pay = new PayGatewayStandInServer();
        try {
            // The pay environment is switched first, and then the SystemParams address and port
            // are pointed at the local server.
            CtripPayInit.INSTANCE.setEnv(true);
            PayKVStorageUtil.INSTANCE.setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
            PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", pay.getPort());
            List<JSONObject> results = new ArrayList<>();
            ICtripPayVerifyResultCallback callback = results::add;
            Bus.callData(host, "paymentVerify/showPasswordControl", new JSONObject().put("requestID", "R7").put("source", "wallet"), callback);
            Intent page = shadowOf(host).getNextStartedActivity();
            // The page class is read from the started intent and built with that same intent, so
            // the verify screen runs as it would when opened by the host.
            FragmentActivity verify = (FragmentActivity) Robolectric.buildActivity(Class.forName(page.getComponent().getClassName())
                    .asSubclass(Activity.class), page).setup().get();
            // Waits up to five seconds (100 rounds of 50 ms) for the page's first request to reach
            // the server.
            for (int i = 0; i < 100 && pay.received.isEmpty(); i++) {
                Thread.sleep(50);
            }
            idle();
            // The first request begins with initPwdAuth and carries requestID R7; the message
            // argument prints the request if the check fails.
            assertTrue(pay.received.get(0), pay.received.get(0).startsWith("initPwdAuth ") && pay.received.get(0).contains("R7"));
            // the password input of the verify page (not the "locked" dialog of an unpaid answer)
            Fragment input = verify.getSupportFragmentManager().findFragmentByTag(PayPasswordFragment.class.getName());
            // The test only sets the six digits and waits; the second request, pwdAuth, follows
            // from that entry alone.
            PayNumberKeyboardEditText password = find(input.getView(), PayNumberKeyboardEditText.class);
            password.setText("135790");
            for (int i = 0; i < 100 && pay.received.size() < 2; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(pay.received.get(1), pay.received.get(1).startsWith("pwdAuth ") && pay.received.get(1).contains("R7"));
            for (int i = 0; i < 100 && results.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            // verified: the pay service's token goes back to the business
            assertEquals(1, results.get(0).getInt("resultCode"));
            // resultCode 1, requestID R7 and a non-empty token together show that the verification
            // passed.
            assertEquals("R7", results.get(0).getString("requestID"));
            assertTrue(results.get(0).getString("token").length() > 0);
        } finally {
            pay.close();
        }
    }

    @Test
    public void nativeSmsVerifyChecksTheCodeThePayServiceSent() throws Exception {
        PayGatewayStandInServer pay = new PayGatewayStandInServer();
        try {
            CtripPayInit.INSTANCE.setEnv(true);
            PayKVStorageUtil.INSTANCE.setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
            PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", pay.getPort());
            List<JSONObject> results = new ArrayList<>();
            ICtripPayVerifyResultCallback callback = results::add;
            // type 1 with a phone number selects SMS verification; the local server keeps the code
            // it sent for each phone number in smsCodes.
            Bus.callData(host, "paymentVerify/showPasswordControl", new JSONObject().put("requestID", "R8").put("source", "wallet")
                    .put("type", 1).put("phoneNo", "13800000000"), callback);
            Intent page = shadowOf(host).getNextStartedActivity();
            FragmentActivity verify = (FragmentActivity) Robolectric.buildActivity(Class.forName(page.getComponent().getClassName())
                    .asSubclass(Activity.class), page).setup().get();
            // the SMS page sends the code at once
            for (int i = 0; i < 100 && !pay.smsCodes.containsKey("13800000000"); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // The SMS page is the last fragment added to the verify screen.
            List<Fragment> pages = verify.getSupportFragmentManager().getFragments();
            View sms = pages.get(pages.size() - 1).getView();
            String code = pay.smsCodes.get("13800000000");
            // a wrong code is refused, the page stays
            String wrong = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
            // The wrong code is entered first and must give no result; the right code must then
            // give exactly one.
            for (String entered : new String[] {wrong, code}) {
                find(sms, PayNumberKeyboardEditText.class).setText(entered);
                idle();
                sms.findViewById(ctrip.android.pay.verifycomponent.R.id.pay_tv_scdy_verify_ok).performClick();
                // Waits up to two seconds for an answer; after the wrong code the wait runs out
                // and the count stays 0.
                for (int i = 0; i < 40 && results.isEmpty(); i++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                }
                // == compares references, and it holds here because entered is the very string
                // wrong, so the expected count is 0 after wrong and 1 after code.
                assertEquals(entered == wrong ? 0 : 1, results.size());
            }
            assertEquals(1, results.get(0).getInt("resultCode"));
            assertEquals(3, results.get(0).getInt("authCode"));
            assertTrue(results.get(0).getString("token").length() > 0);
        } finally {
            pay.close();
        }
    }

    @Test
    public void nativeSetPasswordIsInitialisedAndSetByThePayService() throws Exception {
        PayGatewayStandInServer pay = new PayGatewayStandInServer();
        try {
            CtripPayInit.INSTANCE.setEnv(true);
            PayKVStorageUtil.INSTANCE.setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
            PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", pay.getPort());
            List<String> results = new ArrayList<>();
            // asyncCallData passes the JSON string as its argument, and the callback takes the
            // first object as the result string.
            Bus.asyncCallData(host, "paymentVerify/setPasswordInfo", (code, objects) -> results.add((String) objects[0]), "{\"source\":\"wallet\"}");
            Intent page = shadowOf(host).getNextStartedActivity();
            FragmentActivity set = (FragmentActivity) Robolectric.buildActivity(Class.forName(page.getComponent().getClassName())
                    .asSubclass(Activity.class), page).setup().get();
            for (int i = 0; i < 100 && pay.received.isEmpty(); i++) {
                Thread.sleep(50);
            }
            idle();
            // the new password, then its confirmation, each on its own input page
            for (int round = 0; round < 2; round++) {
                List<Fragment> pages = set.getSupportFragmentManager().getFragments();
                find(pages.get(pages.size() - 1).getView(), PayNumberKeyboardEditText.class).setText("135790");
                idle();
            }
            for (int i = 0; i < 100 && results.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            // The two requests arrive in this order, each identified by one of these service
            // codes.
            assertTrue(pay.received.get(0).contains("32007002"));
            assertTrue(pay.received.get(1).contains("32007003"));
            JSONObject result = new JSONObject(results.get(0));
            assertEquals(1, result.getInt("resultCode"));
            // Success means resultCode 1 and a non-empty passwordToken in the JSON string.
            assertTrue(result.getString("passwordToken").length() > 0);
        } finally {
            pay.close();
        }
    }

    @Test
    public void faceVerifyWithATokenThePayServiceDidNotIssueIsRefused() throws Exception {
        PayGatewayStandInServer pay = new PayGatewayStandInServer();
        // A second server that keeps its own state; switching the port to it later sends the
        // verify to a server that never issued the token.
        PayGatewayStandInServer other = new PayGatewayStandInServer();
        try {
            CtripPayInit.INSTANCE.setEnv(true);
            PayKVStorageUtil.INSTANCE.setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
            PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", pay.getPort());
            List<JSONObject> results = new ArrayList<>();
            ICtripPayVerifyResultCallback callback = results::add;
            Bus.callData(host, "paymentVerify/showPasswordControl", new JSONObject().put("requestID", "R9").put("source", "wallet"), callback);
            Intent page = shadowOf(host).getNextStartedActivity();
            FragmentActivity verify = (FragmentActivity) Robolectric.buildActivity(Class.forName(page.getComponent().getClassName())
                    .asSubclass(Activity.class), page).setup().get();
            for (int i = 0; i < 100 && pay.received.isEmpty(); i++) {
                Thread.sleep(50);
            }
            idle();
            // the password forgotten: the pay service offers the face, whose token it issues to the face SDK
            Fragment input = verify.getSupportFragmentManager().findFragmentByTag(PayPasswordFragment.class.getName());
            // The bottom function text on the password page leads to the list of other ways to
            // verify, shown in VerifyRootFragment.
            input.getView().findViewById(ctrip.android.pay.verifycomponent.R.id.pay_bottom_function_text).performClick();
            idle();
            Fragment ways = verify.getSupportFragmentManager().findFragmentByTag(VerifyRootFragment.class.getName());
            // Clicking its main view starts the face SDK for a result; the loop polls until that
            // started-for-result intent appears.
            ways.getView().findViewById(ctrip.android.pay.verifycomponent.R.id.mainView).performClick();
            ShadowActivity.IntentForResult sdk = null;
            for (int i = 0; i < 100 && sdk == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                sdk = shadowOf(verify).getNextStartedActivityForResult();
            }
            // The third request to the first server is getFinFaceToken.
            assertTrue(pay.received.get(2), pay.received.get(2).startsWith("getFinFaceToken "));
            // the face recognised, but the verify goes to another payment server, which never issued that token
            PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", other.getPort());
            // A RESULT_OK carrying returnCode 000000 and result true is delivered for the same
            // intent the SDK was started with.
            shadowOf(verify).receiveResult(sdk.intent, Activity.RESULT_OK, new Intent().putExtra("result", "{\"returnCode\":\"000000\",\"data\":\"{\\\"result\\\":true}\"}"));
            for (int i = 0; i < 100 && other.received.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            idle();
            // The other server gets pwdAuth carrying the token from the SDK intent's extra, a
            // token it never issued, so the page shows a failure toast and no result reaches the
            // business.
            assertTrue(other.received.get(0), other.received.get(0).startsWith("pwdAuth ") && other.received.get(0).contains(sdk.intent.getStringExtra("token")));
            assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
            assertTrue(results.isEmpty());
        } finally {
            pay.close();
            other.close();
        }
    }

    @Test
    public void setPasswordWithATokenThePayServiceDidNotIssueIsRefused() throws Exception {
        PayGatewayStandInServer pay = new PayGatewayStandInServer();
        PayGatewayStandInServer other = new PayGatewayStandInServer();
        try {
            CtripPayInit.INSTANCE.setEnv(true);
            PayKVStorageUtil.INSTANCE.setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
            PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", pay.getPort());
            List<String> results = new ArrayList<>();
            Bus.asyncCallData(host, "paymentVerify/setPasswordInfo", (code, objects) -> results.add((String) objects[0]), "{\"source\":\"wallet\"}");
            Intent page = shadowOf(host).getNextStartedActivity();
            FragmentActivity set = (FragmentActivity) Robolectric.buildActivity(Class.forName(page.getComponent().getClassName())
                    .asSubclass(Activity.class), page).setup().get();
            for (int i = 0; i < 100 && pay.received.isEmpty(); i++) {
                Thread.sleep(50);
            }
            idle();
            // the password is set on another payment server, which never issued the init's token
            PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", other.getPort());
            for (int round = 0; round < 2; round++) {
                List<Fragment> pages = set.getSupportFragmentManager().getFragments();
                find(pages.get(pages.size() - 1).getView(), PayNumberKeyboardEditText.class).setText("135790");
                idle();
            }
            for (int i = 0; i < 100 && other.received.isEmpty(); i++) {
                Thread.sleep(50);
            }
            idle();
            // The set request carries 32007003, as in the success test; the failure ends in a
            // toast, and nothing is passed to the callback.
            assertTrue(other.received.get(0).contains("32007003"));
            assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
            assertTrue(results.isEmpty());
        } finally {
            pay.close();
            other.close();
        }
    }

    /**
     * Depth-first search for the first view of the given type: the view itself first, then its
     * children in index order. It returns null when nothing matches, and also when the root is
     * null, because neither check passes for null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void verifyWithoutItsIdentifierOpensNothing() throws Exception {
        // The callback throws, so any result from the three calls below fails the test.
        ICtripPayVerifyResultCallback callback = json -> { throw new AssertionError("no result expected"); };
        Bus.callData(host, "paymentVerify/showPasswordControl", new JSONObject().put("forceNewVerify", true), callback);
        assertEquals("系统繁忙,请稍后重试(Pay-1)", ShadowToast.getTextOfLatestToast());
        // the token model wants a token, a request id is not enough
        Bus.callData(host, "paymentVerify/showPasswordControlV2", new JSONObject().put("requestID", "R1"), callback);
        // deleting the biometric key needs the user token
        Bus.callData(host, "paymentVerify/deleteBiometryGUID", new JSONObject().put("requestID", "R1"), callback);
        // Each of the three calls shows a toast and none opens a page, so the host has no started
        // intent.
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void setPasswordOpensTheSetPageWithTheUserAndAnswersItsResult() throws Exception {
        List<String> results = new ArrayList<>();
        String params = new JSONObject().put("source", "wallet").put("uidToken", "U2").put("userId", "u2")
                .put("forceNewVerify", true).toString();
        // With forceNewVerify and both user values the CRN set page opens, and userId and uidToken
        // are passed through in cusparams.
        Bus.asyncCallData(host, "paymentVerify/setPasswordInfo", (code, objects) -> results.add((String) objects[0]), params);
        JSONObject sent = openedVerifyPage("set");
        assertEquals("u2", sent.getString("userId"));
        assertEquals("U2", sent.getString("uidToken"));

        // resultCode 1 from the page reaches the callback as the resultCode inside the JSON
        // string.
        CtripEventCenter.getInstance().sendMessage("finance-pay-sendVerifyResult", new JSONObject().put("seqID", sent.getString("seqID")).put("resultCode", 1));
        idle();
        assertEquals(1, new JSONObject(results.get(0)).getInt("resultCode"));

        // source is required: "missing parameter" (4) without opening a page
        Bus.asyncCallData(host, "paymentVerify/setPasswordInfo", (code, objects) -> results.add((String) objects[0]), "{\"uidToken\":\"U2\"}");
        // This answer is the second entry in results, and no intent is started.
        assertEquals(4, new JSONObject(results.get(1)).getInt("resultCode"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void passwordCryptoKeysAnswerTheirCallback() throws Exception {
        List<String> results = new ArrayList<>();
        IPayCallback callback = results::add;
        // md5Encrypt hands the hex digest of its string to the callback; here that is the 32 hex
        // digits for 123456.
        Bus.callData(host, "paymentVerify/md5Encrypt", "123456", callback);
        assertEquals("e10adc3949ba59abbe56e057f20f883e", results.get(0));
        // encryptPwd takes the password and a nonce as JSON; the test only checks the length of
        // the output after Base64 decoding.
        Bus.callData(host, "paymentVerify/encryptPwd", new JSONObject().put("pwd", "123456").put("nonce", "N1"), callback);
        // one RSA block of the 1024-bit key
        assertEquals(128, Base64.decode(results.get(1), Base64.NO_WRAP).length);
    }
}
