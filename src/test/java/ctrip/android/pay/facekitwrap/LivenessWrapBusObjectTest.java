package ctrip.android.pay.facekitwrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.common.MainApplication;
import standin.pay.PayGatewayStandInServer;
import ctrip.crn.utils.ReactNativeJson;

/**
 * Liveness as the started app reaches it: the CRN module Liveness (registered by the liveness Bus
 * host) starts the face SDK (the stand-in's screen) through liveness/start and
 * livenessUnderlying/start, and the SDK's answer goes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LivenessWrapBusObjectTest {
    /**
     * Host page for every CRN call; started SDK screens and their results are read from its
     * shadow.
     */
    private CtripBaseActivity host;

    @Before
    public void setUp() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // the app's start after the privacy consent (native libraries from the build, README)
        app.getApplicationInfo().nativeLibraryDir = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        app.initCtripLibs();
        host = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
    }

    /**
     * Returns the callback answers gathered so far, which may be empty if neither an answer nor an
     * SDK start appeared within the wait.
     */
    private List<Object[]> callCrn(String method, JSONObject param) throws Exception {
        List<Object[]> answers = new ArrayList<>();
        // The plugin is registered on each call, so a test that calls twice registers it twice
        // before each invocation.
        Bus.callData(host, "liveness/initLivenessPlugin");
        // The test requires invokeCallback to report true; each answer is the callback's argument
        // array, added as it arrives.
        assertEquals(true, CRNPluginManager.get().invokeCallback(host, "Liveness", method,
                ReactNativeJson.convertJsonToMap(param), answers::add, false));
        // At most 20 rounds of a 20 ms sleep plus 50 ms of looper time; peek leaves the started
        // screen in place so the test can still take it with getNextStartedActivityForResult.
        for (int i = 0; i < 20 && answers.isEmpty() && shadowOf(host).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return answers;
    }

    private static JSONObject result(Object[] answer) throws Exception {
        // The second callback argument carries the result map, converted back to JSON for string
        // lookups.
        return ReactNativeJson.convertMapToJson((ReadableMap) answer[1]);
    }

    @Test
    public void crnLivenessStartsTheFaceSdkAndAnswersItsResult() throws Exception {
        List<Object[]> answers = callCrn("startLiveNess", new JSONObject().put("token", "FT1").put("businessType", 1));
        // Taking the next started screen consumes it, so it is not seen again by a later check.
        ShadowActivity.IntentForResult sdk = shadowOf(host).getNextStartedActivityForResult();
        // the app carries both SDK screens: the older one is chosen
        assertEquals("com.lantalio.atom.meglive.facekit.activity.OldDetectActivityActivity", sdk.intent.getComponent().getClassName());
        assertEquals("FT1", sdk.intent.getStringExtra("token"));

        // the user leaves the SDK screen: its cancel answer
        shadowOf(host).receiveResult(sdk.intent, Activity.RESULT_OK, new Intent().putExtra("result", "{\"returnCode\":\"8\"}"));
        // Runs the queued result delivery so the callback answer is recorded before the count is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        assertEquals("8", result(answers.get(0)).getString("returnCode"));
        assertEquals("FT1", result(answers.get(0)).getString("token"));
    }

    @Test
    public void withoutATokenThePayServiceGivesOneToTheSdk() throws Exception {
        PayGatewayStandInServer pay = new PayGatewayStandInServer();
        try {
            CtripPayInit.INSTANCE.setEnv(true);
            PayKVStorageUtil.INSTANCE.setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
            PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", pay.getPort());
            // Without a token the module has to fetch one first, which can outlast callCrn's own
            // wait, hence the longer poll below.
            callCrn("startLiveNess", new JSONObject().put("productNo", "P1").put("source", "S1").put("step", "1"));
            ShadowActivity.IntentForResult sdk = null;
            // Up to 100 rounds of 50 ms, stopping as soon as the SDK screen start is seen.
            for (int i = 0; i < 100 && sdk == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                sdk = shadowOf(host).getNextStartedActivityForResult();
            }
            // The first recorded request must be getFinFaceToken carrying the productNo "P1" as
            // prodNo; the request text is the failure message.
            assertTrue(pay.received.get(0), pay.received.get(0).startsWith("getFinFaceToken ") && pay.received.get(0).contains("\"prodNo\":\"P1\""));
            assertTrue(sdk.intent.getStringExtra("token").length() > 0);
        } finally {
            pay.close();
        }
    }

    @Test
    public void startWithoutTokenOrSourceIsAnsweredWithoutTheSdk() throws Exception {
        // productNo without source is answered with returnCode "-2"; source without productNo or
        // token gets "-3".
        List<Object[]> answers = callCrn("startLiveNess", new JSONObject().put("productNo", "P1"));
        assertEquals("-2", result(answers.get(0)).getString("returnCode"));
        answers = callCrn("startLiveNess", new JSONObject().put("source", "S1"));
        assertEquals("-3", result(answers.get(0)).getString("returnCode"));
        // Neither refused call starts the SDK screen.
        assertEquals(null, shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void sdkChannelsComeFromThePayCommonHost() throws Exception {
        // The liveness host answers a JSON string whose sdkSupportChannels array must equal, as
        // text, the list the payCommon host returns, and must not be empty.
        JSONObject channels = new JSONObject((String) Bus.callData(host, "liveness/getSdkSupportChannels"));
        JSONArray list = channels.getJSONArray("sdkSupportChannels");
        assertEquals(new JSONArray((java.util.List<?>) Bus.callData(host, "payCommon/getSdkSupportChannels")).toString(), list.toString());
        assertTrue(list.toString(), list.length() > 0);
    }
}
