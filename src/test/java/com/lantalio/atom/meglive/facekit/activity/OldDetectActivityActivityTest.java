/*
 * Drives OldDetectActivityActivity with a check-face URL, actions, a token, a JSON ext string and
 * skipVerify. Each test starts the screen through start and acts on it. It then reads the outcome
 * with result, which idles the main looper for up to five seconds until the activity finishes,
 * checks RESULT_OK, and parses the "result" extra as JSON. The camera permission is granted before
 * every test.
 */
package com.lantalio.atom.meglive.facekit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the old face kit's screen with the extras pay gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OldDetectActivityActivityTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
    }

    /**
     * skipVerify defaults to "0"; only the agreement test passes "1", which keeps the tips page
     * open for its link.
     */
    private Activity start(String ext) {
        return start(ext, "0");
    }

    private Activity start(String ext, String skipVerify) {
        Bundle extras = new Bundle();
        extras.putString("checkFaceUrl", "http://127.0.0.1:9/restapi/cf");
        extras.putString("actions", "blink_mouth");
        extras.putString("token", "t1");
        extras.putString("ext", ext);
        extras.putString("skipVerify", skipVerify);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldDetectActivityActivity.class).putExtras(extras);
        return Robolectric.buildActivity(OldDetectActivityActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search that returns the first Button in child order, or null when the tree has
     * none. The tests click the page's first button without knowing its id.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JSONObject result(Activity activity) {
        // The deadline is wall-clock time. Each pass runs the tasks posted to the main looper, and
        // the loop stops as soon as the activity is finishing.
        long end = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After a timeout this assertion fails first, before the result code or extra is read.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return JSON.parseObject(shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void startingDetectionEndsUnauthorisedBecauseTheLicenceCheckRefuses() {
        Activity activity = start("{}");
        findButton(activity.getWindow().getDecorView()).performClick();
        // The test expects returnCode "3" once the first button starts detection.
        assertEquals("3", result(activity).getString("returnCode"));
    }

    @Test
    public void hideTipsGoesStraightToDetection() {
        // With hideTips true no click is made, and the same "3" comes back on its own.
        Activity activity = start("{\"hideTips\":true}");
        assertEquals("3", result(activity).getString("returnCode"));
    }

    @Test
    public void agreementLinkOfTheTipsPageOpensTheAgreement() {
        Activity activity = start("{}", "1");
        // The agreement link is taken as the second child of the first button's parent, so this
        // depends on the tips page's child order.
        ViewGroup page = (ViewGroup) findButton(activity.getWindow().getDecorView()).getParent();
        page.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.lantalio.atom.meglive.facekit.activity.web.WebActivity.class.getName(), next.getComponent().getClassName());
        // The started WebActivity carries ConfigConstants' protocol URL under EXTRA_URL.
        assertEquals(com.lantalio.atom.meglive.facelib.constact.ConfigConstants.getFetchProtocolUrl(),
                next.getStringExtra(com.lantalio.atom.meglive.facekit.activity.web.WebActivity.EXTRA_URL));
    }

    @Test
    public void backOnTheFirstPageCancels() {
        // ext is null here, and back on the first page gives returnCode "8".
        Activity activity = start(null);
        activity.onBackPressed();
        assertEquals("8", result(activity).getString("returnCode"));
    }
}
