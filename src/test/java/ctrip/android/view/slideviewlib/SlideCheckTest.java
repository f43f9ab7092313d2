/*
 * Robolectric tests run the slide check through SlideAPIFactory against an HttpServer on a free
 * local port. The server records each request body in verifyBody and replies with whatever JSON
 * the field answer holds. Each test sets answer, starts the check on a fresh Activity and finds
 * the "SlideDialog" fragment. It then gives the dialog's CTSlideView a fixed 600x88 layout, drags
 * it past its end, and polls with waitFor while idling the main looper until the listener or the
 * request shows up. The outcomes checked are: a passing answer reports its token, even after a
 * state save; a risky or risk-less answer keeps the dialog and reports nothing; and a picture step
 * posts a tapped point.
 */
package ctrip.android.view.slideviewlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.view.slideviewlib.util.SlideUtil;
import ctrip.android.view.slideviewlib.widget.CTSlideView;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;

/** The slide check as login starts it, against a captcha service on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SlideCheckTest {
    /**
     * Created fresh in startService for every test and stopped in stopService, so no test sees
     * another's server.
     */
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence the
     * AtomicReference. Tests wait for it to turn non-null, and the picture test clears it so that
     * only the second request is inspected.
     */
    private final AtomicReference<String> verifyBody = new AtomicReference<>();
    /**
     * Volatile because the test thread writes it and the handler thread reads it. It must be set
     * before the dialog sends anything, since the handler calls getBytes on it directly.
     */
    private volatile String answer;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // port is stored below. Backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every request path, so the client gets the same handling
        // wherever it posts.
        server.createContext("/", exchange -> {
            verifyBody.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // The length passed is the UTF-8 byte count, not the character count, so non-ASCII
            // answers are still framed correctly.
            exchange.sendResponseHeaders(200, out.length);
            // Closing the response body ends the exchange, so the client is not left waiting for
            // more bytes.
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Selecting the FAT environment and storing this machine's IP and the server's port under
        // SystemParams is what routes the verify request to the local server.
        Env.saveNetworkEnv(Env.eNetworkEnvType.FAT);
        CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", "127.0.0.1");
        CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", server.getAddress().getPort());
    }

    @After
    public void stopService() {
        server.stop(0);
    }

    /**
     * The envelope's result field is itself a JSON string, so the inner object is escaped with
     * JSONObject.quote. For example, result("0", "", "tk-1") yields
     * "result":"{\"token\":\"tk-1\",\"risk_info\":{...}}". The arguments are pasted in unescaped,
     * so they must not contain quotes.
     */
    private static String result(String riskLevel, String processType, String token) {
        String inner = "{\"token\":\"" + token + "\",\"risk_info\":{\"risk_level\":\"" + riskLevel + "\",\"process_type\":\"" + processType + "\"}}";
        return "{\"code\":0,\"message\":\"ok\",\"result\":" + org.json.JSONObject.quote(inner) + "}";
    }

    /**
     * Events go straight to the view, so the coordinates are the view's own. The finger goes down
     * at x=5, moves to 100, then jumps to 5000, far past the 600-pixel width, and lifts there. The
     * steps are 50 ms apart and share downTime t.
     */
    private static void slideToTheEnd(CTSlideView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 5000, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 5000, 5, 0));
    }

    /**
     * Makes at most 200 rounds of 20 ms, about 4 seconds. It returns quietly on timeout, so the
     * assertions that follow report the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // The reply comes in on another thread; work posted to the main looper, such as the
            // listener call, runs only when the looper is idled here.
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void slidingToTheEndVerifiesAndReportsTheToken() throws Exception {
        // A risk level of "0" with an empty process type is the answer that lets the check pass.
        answer = result("0", "", "tk-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> token = new AtomicReference<>();
        ISlideCheckAPI api = SlideAPIFactory.createSlideAPI(activity, "biz1", "login");
        api.startSlideCheck(new ISlideCheckAPI.SlideCheckListener() {
            public void onSuccess(String t, String rid) { token.set(t); }
            public void onFail(String message) { }
            public void onCancel() { }
        });
        // Runs the pending fragment transaction, so that findFragmentByTag can find the dialog.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SlideDialog");
        assertNotNull(dialog);
        CTSlideView slideView = dialog.getView().findViewById(R.id.slide_view);
        // The view is measured and laid out by hand to 600x88, so that the drag has a known width
        // to run past.
        slideView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(88, View.MeasureSpec.EXACTLY));
        slideView.layout(0, 0, 600, 88);
        slideToTheEnd(slideView);
        waitFor(() -> token.get() != null);

        assertEquals("tk-1", token.get());
        org.json.JSONObject sent = new org.json.JSONObject(verifyBody.get());
        // The sign must equal the MD5 sign recomputed from the sent verify_msg, dimensions and
        // extend_param, with two empty strings as the last arguments.
        assertEquals(SlideUtil.getMd5Sign(sent.getString("verify_msg"), sent.getString("dimensions"), sent.getString("extend_param"), "", ""), sent.getString("sign"));
        // verify_msg goes out encrypted; once decrypted it is JSON that carries the recorded drag
        // as sliding_track.
        assertTrue(new org.json.JSONObject(SlideUtil.decrypt(sent.getString("verify_msg"))).has("sliding_track"));
    }

    @Test
    public void aPassedSlideStillReportsTheTokenAfterTheActivitySavedItsState() throws Exception {
        answer = result("0", "", "tk-4");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        final AtomicReference<String> token = new AtomicReference<>();
        SlideAPIFactory.createSlideAPI(activity, "biz1", "login").startSlideCheck(new ISlideCheckAPI.SlideCheckListener() {
            public void onSuccess(String t, String rid) { token.set(t); }
            public void onFail(String message) { }
            public void onCancel() { }
        });
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SlideDialog");
        CTSlideView slideView = dialog.getView().findViewById(R.id.slide_view);
        slideView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(88, View.MeasureSpec.EXACTLY));
        slideView.layout(0, 0, 600, 88);
        slideToTheEnd(slideView);
        // The state is saved right after the drag, before the reply is handled, so the token must
        // still reach the listener after the activity saved its state.
        controller.saveInstanceState(new Bundle());
        waitFor(() -> token.get() != null);

        assertEquals("tk-4", token.get());
    }

    @Test
    public void aRiskyAnswerKeepsTheDialogAndReportsNothing() throws Exception {
        // A risk level of "2" with process type "Slider" must fire no listener method.
        answer = result("2", "Slider", "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> outcome = new AtomicReference<>();
        SlideAPIFactory.createSlideAPI(activity, "biz1", "login").startSlideCheck(new ISlideCheckAPI.SlideCheckListener() {
            public void onSuccess(String t, String rid) { outcome.set("success"); }
            public void onFail(String message) { outcome.set("fail"); }
            public void onCancel() { outcome.set("cancel"); }
        });
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SlideDialog");
        CTSlideView slideView = dialog.getView().findViewById(R.id.slide_view);
        slideView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(88, View.MeasureSpec.EXACTLY));
        slideView.layout(0, 0, 600, 88);
        slideToTheEnd(slideView);
        // After the request arrives, the extra sleep and idle give a late callback time to run, so
        // the null check below means none came.
        waitFor(() -> verifyBody.get() != null);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(outcome.get());
        assertTrue(dialog.isAdded());

        // The close button reports onCancel at once, with no looper idling needed.
        dialog.getView().findViewById(R.id.slide_view_close).performClick();
        assertEquals("cancel", outcome.get());
    }

    @Test
    public void anAnswerWithoutRiskInfoKeepsTheDialogAndReportsNothing() throws Exception {
        // The reply has a token but no risk_info at all.
        answer = "{\"code\":0,\"message\":\"ok\",\"result\":" + org.json.JSONObject.quote("{\"token\":\"tk-3\"}") + "}";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> outcome = new AtomicReference<>();
        SlideAPIFactory.createSlideAPI(activity, "biz1", "login").startSlideCheck(new ISlideCheckAPI.SlideCheckListener() {
            public void onSuccess(String t, String rid) { outcome.set("success"); }
            public void onFail(String message) { outcome.set("fail"); }
            public void onCancel() { outcome.set("cancel"); }
        });
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SlideDialog");
        CTSlideView slideView = dialog.getView().findViewById(R.id.slide_view);
        slideView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(88, View.MeasureSpec.EXACTLY));
        slideView.layout(0, 0, 600, 88);
        slideToTheEnd(slideView);
        waitFor(() -> verifyBody.get() != null);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(outcome.get());
        assertTrue(dialog.isAdded());
    }

    @Test
    public void aPictureCheckAfterTheSlideSendsTheTappedPointAndReportsTheToken() throws Exception {
        // A blank 300x200 PNG, Base64-encoded with NO_WRAP so no line breaks end up inside the
        // JSON string.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String image = android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP);
        // Asks for a "Select" step at risk level 1, with the same picture as big_image and
        // small_image. param.auto holds the value "3", encrypted with SlideUtil.
        String select = "{\"token\":\"t0\",\"param\":{\"auto\":\"" + SlideUtil.encrypt("3") + "\"},\"risk_info\":{\"risk_level\":\"1\",\"process_type\":\"Select\","
                + "\"process_value\":{\"big_image\":\"" + image + "\",\"small_image\":\"" + image + "\"}}}";
        answer = "{\"code\":0,\"message\":\"ok\",\"result\":" + org.json.JSONObject.quote(select) + "}";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> token = new AtomicReference<>();
        SlideAPIFactory.createSlideAPI(activity, "biz1", "login").startSlideCheck(new ISlideCheckAPI.SlideCheckListener() {
            public void onSuccess(String t, String rid) { token.set(t); }
            public void onFail(String message) { token.set("fail"); }
            public void onCancel() { token.set("cancel"); }
        });
        ShadowLooper.idleMainLooper();
        DialogFragment slide = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SlideDialog");
        CTSlideView slideView = slide.getView().findViewById(R.id.slide_view);
        slideView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(88, View.MeasureSpec.EXACTLY));
        slideView.layout(0, 0, 600, 88);
        slideToTheEnd(slideView);
        // The picture step opens as a second dialog fragment, tagged "SlideImageDialog".
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("SlideImageDialog") != null);

        DialogFragment pictures = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SlideImageDialog");
        View imageView = pictures.getView().findViewById(R.id.image_verify);
        // The image view is sized to the picture's 300x200, so the tap at (120, 80) falls inside
        // it.
        imageView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        imageView.layout(0, 0, 300, 200);
        long t = SystemClock.uptimeMillis();
        imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 80, 0));
        imageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 120, 80, 0));
        // The answer is swapped for a pass and verifyBody is cleared before submitting. This way
        // the submit is answered with tk-2, and the assertions read only that second request.
        answer = result("0", "", "tk-2");
        verifyBody.set(null);
        pictures.getView().findViewById(R.id.verify_and_submit).performClick();
        waitFor(() -> token.get() != null);

        assertEquals("tk-2", token.get());
        org.json.JSONObject sent = new org.json.JSONObject(verifyBody.get());
        // The second request names the SELECT captcha type and echoes the token t0 from the first
        // answer.
        assertEquals("SELECT", sent.getString("captcha_type"));
        assertEquals("t0", sent.getString("token"));
        // The decrypted value must start with "[[", a nested list of points. On failure, the
        // message shows the decrypted text.
        assertTrue(SlideUtil.decrypt(sent.getString("verify_msg")), new org.json.JSONObject(SlideUtil.decrypt(sent.getString("verify_msg"))).getString("value").startsWith("[["));
    }
}
