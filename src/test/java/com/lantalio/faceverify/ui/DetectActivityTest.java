/*
 * Runs DetectActivity against a local JDK HttpServer that plays the face server. The server
 * records every request path in paths and answers from replies by path, or with returnCode 0 when
 * none is set. setUp registers the error-code mapping and agreement answers the screen fetches on
 * start. start builds the intent with a checkFaceUrl on that server, then uses waitFor until both
 * start-up requests have arrived and the consent dialog's auth button exists. Each test then
 * clicks or calls into that dialog and checks the result intent or the next started activity.
 */
package com.lantalio.faceverify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lantalio.faceverify.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the face verification screen the way pay does, against a local face server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetectActivityTest {

    private HttpServer server;
    /**
     * The server thread appends while the test thread calls contains(), so a copy-on-write list
     * keeps reads consistent.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Written on the test thread and read on the server thread, hence the concurrent map.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress().getPort();
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is drained but its content is not used.
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            // Paths without a registered reply get a bare returnCode 0 with no data.
            byte[] body = replies.getOrDefault(path, "{\"returnCode\":\"0\"}").getBytes(StandardCharsets.UTF_8);
            // The length is known, so the reply is sent fixed-length; closing the body stream ends
            // the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // cacheMinutes 0 with one mapping for 1014; the first test expects that mapped tip back in
        // errTips.
        replies.put("/nemoweb/face/fetchErrorCodeMappings.do", "{\"returnCode\":\"0\",\"data\":{\"cacheMinutes\":0,"
                + "\"errorMapping\":[{\"errorCode\":\"1014\",\"errorTips\":\"请换一台手机再试\"}]}}");
        // showAuthTip and needSignProtocol are "1", and the single protocol entry is the link the
        // agreement test clicks.
        replies.put("/nemoweb/face/queryFaceAgreement.do", "{\"returnCode\":\"0\",\"data\":{\"token\":\"t1\","
                + "\"checkChannel\":\"FACEPLUS_ANDROID_V3\",\"showAuthTip\":\"1\",\"needSignProtocol\":\"1\","
                + "\"authDesc\":\"请授权人脸识别\",\"protocolInfoList\":[{\"title\":\"人脸识别协议\",\"url\":\"https://p.example/a\"}]}}");
        // Granted for every test; the denial test revokes it before starting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Activity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectActivity.class);
        // The port is known only after setUp has started the server.
        intent.putExtra("checkFaceUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/nemoweb/face/checkFace.do");
        intent.putExtra("token", "t1");
        intent.putExtra("hideTips", "false");
        intent.putExtra("terminalInfo", "{\"uid\":\"u1\",\"isOpenPtrace\":false}");
        Activity activity = Robolectric.buildActivity(DetectActivity.class, intent).setup().get();
        // Waiting on all three means both start-up fetches were answered and the dialog's auth
        // button is inflated, so tests can click at once.
        waitFor(() -> paths.contains("/nemoweb/face/queryFaceAgreement.do")
                && paths.contains("/nemoweb/face/fetchErrorCodeMappings.do")
                && activity.findViewById(R.id.facelib_tips_auth_button) != null);
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) {
        // A ten-second wall-clock deadline. Each pass runs main-looper tasks, then sleeps 20 ms so
        // replies from the server thread can arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so the test fails rather than
                // continuing.
                throw new AssertionError(e);
            }
        }
        // Ten extra idles after the condition holds let tasks posted by the last replies run
        // before the caller checks state.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout fails here with "timed out" instead of on a later, less clear assertion.
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void authorisedVerificationEndsWithTheVerifierErrorAndItsServerTip() {
        Activity activity = start();
        activity.findViewById(R.id.facelib_tips_auth_button).performClick();
        // The sign request is awaited separately, so it is checked whether it arrives before or
        // after the finish.
        waitFor(activity::isFinishing);
        waitFor(() -> paths.contains("/nemoweb/face/signFaceAgreement.do"));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // Expects status "2" with errorCode 1014 and the tip that the server's mapping gives for
        // that code.
        assertEquals("2", result.getStringExtra("status"));
        assertEquals("1014", result.getStringExtra("errorCode"));
        assertEquals("请换一台手机再试", result.getStringExtra("errTips"));
    }

    @Test
    public void agreementLinkOpensThePageWithoutHeader() {
        Activity activity = start();
        android.widget.TextView tips = activity.findViewById(R.id.facelib_tips_text);
        android.text.Spanned text = (android.text.Spanned) tips.getText();
        // Calling onClick on the first ClickableSpan in the tips text acts as a tap on the
        // agreement title.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(tips);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.lantalio.faceverify.web.WebActivity.class.getName(), page.getComponent().getClassName());
        // The URL from the agreement reply is opened with hideHeader=1 added as a query parameter.
        assertEquals("https://p.example/a?hideHeader=1", page.getStringExtra("key_web_url"));
    }

    @Test
    public void closingTheConsentDialogCancels() {
        Activity activity = start();
        // Close finishes the activity at once, with no idling, and sets status "3".
        activity.findViewById(R.id.facelib_tips_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("3", shadowOf(activity).getResultIntent().getStringExtra("status"));
    }

    @Test
    public void deniedCameraPermissionFailsAfterTheDialog() {
        // Overrides setUp's grant for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.CAMERA");
        Activity activity = start();
        activity.findViewById(R.id.facelib_tips_auth_button).performClick();
        // Idling 300 ms lets the permission notice appear; its title is looked up from the decor
        // view.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        android.widget.TextView banner = activity.getWindow().getDecorView().findViewById(R.id.facelib_id_notify_main_title);
        assertEquals("权限说明", banner.getText().toString());
        // Delivers the system's answer for request code 201 with result -1, which is
        // PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(201, new String[]{"android.permission.CAMERA"}, new int[]{-1});
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment is the dialog shown after the denial; clicking its negative button
        // ends with errorCode "902".
        android.app.DialogFragment dialog = (android.app.DialogFragment) activity.getFragmentManager().getFragments().get(0);
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("902", shadowOf(activity).getResultIntent().getStringExtra("errorCode"));
    }
}
