/*
 * Robolectric tests of the 3-D Secure device-collection step started by TripPayTask.handleThreeDS.
 * Each test starts a PayGatewayStandInServer and points TripPayEnvConfig at its SDK host URL. It
 * then builds the URL-encoded token that handleThreeDS takes and drives the screens by hand: a
 * host activity, then the TripPayActivity it started, then that activity's web view client, fed
 * the issuer page's device-data URL. The callback stores the result JSON in the result field,
 * which runDeviceCollection polls while idling the main looper.
 */
package trip.pay.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.pay.PayGatewayStandInServer;
import trip.pay.sdk.R;
import trip.pay.sdk.TripPayActivity;
import trip.pay.sdk.util.TripPayBase64URL;

/**
 * 3-D Secure as ThreeDSVerify starts it: TripPayTask.handleThreeDS opens the SDK screen, the
 * issuer page's device data goes to the pay SDK service (the gateway stand-in) and its answer
 * comes back as the TripPayResult JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class TripPayTaskTest {
    private PayGatewayStandInServer gateway;
    private String result;

    @Before
    public void startGateway() throws Exception {
        // Each test gets its own server, and the host URL is set before any handleThreeDS call so
        // that calls go to it.
        gateway = new PayGatewayStandInServer();
        TripPayEnvConfig.INSTANCE.setHostUrl(gateway.getSdkHostUrl());
        Thread.sleep(600); // handleThreeDS ignores a second call within 500 ms
    }

    @After
    public void stopGateway() {
        // Closing the server after each test lets the next test start a fresh one.
        gateway.close();
    }

    /**
     * Builds the token for handleThreeDS. The payload JSON carries the given merchantId, next step
     * THREE_DS_DEVICE_COLLECTION, data holding a Base64 empty HTML page, and a device timeout of
     * 0. The payload is Base64URL-encoded into {"payload": ...}, and that JSON is then URL-encoded
     * as UTF-8.
     */
    private static String jws(String merchantId) throws Exception {
        JSONObject payload = new JSONObject()
                .put("locale", "zh-CN").put("billNo", "PSP-1").put("merchantId", merchantId)
                .put("orderId", "ORDER-1").put("merchantReference", "REF-1")
                .put("nextStep", "THREE_DS_DEVICE_COLLECTION").put("method", "POST")
                .put("data", new JSONObject().put("token",
                        Base64.encodeToString("<html></html>".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).toString())
                .put("deviceTimeOut", 0);
        JSONObject token = new JSONObject().put("payload", TripPayBase64URL.encode(payload.toString().getBytes(StandardCharsets.UTF_8)));
        return URLEncoder.encode(token.toString(), "UTF-8");
    }

    /** Runs the flow until the device data is answered; returns the result JSON. */
    private JSONObject runDeviceCollection() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback keeps the result JSON string in the field that the loop below waits on.
        TripPayTask.Companion.handleThreeDS(host, jws("M-1"), null, json -> result = json);
        // handleThreeDS must have started an activity. Its intent is used to build TripPayActivity
        // so the SDK screen receives the same extras.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        TripPayActivity sdk = Robolectric.buildActivity(TripPayActivity.class, started).setup().get();
        WebView web = sdk.findViewById(R.id.trip_pay_web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Simulates the issuer page navigating to getRequestForNative with token=device-data. That
        // token is what gets submitted to the gateway.
        client.shouldOverrideUrlLoading(web, "https://issuer.example/webapp/paymentsdk/h5/getRequestForNative?token=device-data");
        // Polls for up to 100 × 50 ms, or 5 seconds. Idling the main looper each time lets
        // callbacks posted to it run.
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(result);
        return new JSONObject(result);
    }

    @Test
    public void unpaidCardIsRefusedAndPaidCardAuthorised() throws Exception {
        JSONObject refused = runDeviceCollection();
        assertEquals("Refused", refused.getString("resultCode"));
        assertEquals("PSP-1", refused.getString("pspReference"));
        // Each entry the server receives starts with "submitDeviceInfo " followed by the JSON
        // body, so the prefix is cut off before parsing.
        JSONObject sent = new JSONObject(gateway.received.get(0).substring("submitDeviceInfo ".length()));
        assertEquals("device-data", sent.getJSONObject("deviceCollection").getJSONObject("data").getString("token"));

        // Once PSP-1 is marked paid, result is reset and the test waits 600 ms to get past the 500
        // ms guard before running the same flow again.
        gateway.markPaid("PSP-1");
        result = null;
        Thread.sleep(600);
        assertEquals("Authorised", runDeviceCollection().getString("resultCode"));
    }

    @Test
    public void missingMerchantIsRejectedWithoutOpeningTheScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty merchantId fails validation at once. The result is already set when
        // handleThreeDS returns, so there is no polling.
        TripPayTask.Companion.handleThreeDS(host, jws(""), null, json -> result = json);
        JSONObject error = new JSONObject(result);
        assertEquals("ParamsError", error.getString("resultCode"));
        assertEquals("merchantId is null", error.getString("resultMessage"));
        assertEquals(1020, error.getInt("errorCode"));
        // No activity was started, so the SDK screen never opened.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
