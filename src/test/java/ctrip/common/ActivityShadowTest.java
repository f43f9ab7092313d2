/*
 * Checks what ActivityShadow adds to a CtripBaseActivity once it is installed as the base
 * activity's shadow class: the floating debug view, the current-activity record, back handling,
 * and delivery of screen results. setUp sets the foundation context and installs the class before
 * any activity is built; tearDown clears it so activities in other tests get no shadow.
 */
package ctrip.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.debug.CtripFloatDebugView;
import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class ActivityShadowTest {

    @Before
    public void setUp() {
        FoundationContextHolder.context = RuntimeEnvironment.getApplication();
        CtripBaseActivity.setActivityShadowClz(ActivityShadow.class);
    }

    @After
    public void tearDown() {
        CtripBaseActivity.setActivityShadowClz(null);
    }

    @Test
    public void baseScreenGetsTheDebugIconAndBackFinishesIt() {
        // setup runs through resume, so the shadow has added its view and recorded the activity
        // before the assertions run.
        CtripBaseActivity activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // the manifest's CTRIP_ENV is FAT, so the floating debug entry is shown
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof CtripFloatDebugView);
        // MainApplication.currentActivity is static; the resumed activity must be the one recorded
        // there.
        assertSame(activity, MainApplication.currentActivity);

        // onKeyDown returns true for back, meaning the event was consumed, and the activity starts
        // finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreensResultReachesTheOverlayListenerAndTheRegisteredCallbacks() {
        CtripBaseActivity activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        List<String> seen = new ArrayList<>();
        // Returning true reports the result as handled; the callback records the request code it
        // received.
        CtripActivityResultManager.CtripOnActivityResultCallback callback = (page, requestCode, resultCode, data) -> {
            seen.add("result " + requestCode);
            return true;
        };
        CtripActivityResultManager.getInstance().addCtripOnActivityResultCallbacks(callback);
        try {
            // Starts the overlay settings screen for a result with GET_OVERLAY_PREFIX as request
            // code; the expected list shows the overlay listener runs before the registered
            // callbacks.
            CtripActivityResultManager.getInstance().getOverlayPermission(activity, () -> seen.add("overlay"));
            Intent settings = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            org.robolectric.Shadows.shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
            assertEquals("[overlay, result " + CtripActivityResultManager.GET_OVERLAY_PREFIX + "]", seen.toString());
        } finally {
            // The manager is a process-wide singleton, so the callback is removed even when an
            // assertion fails, keeping it out of later tests.
            CtripActivityResultManager.getInstance().removeCtripOnActivityResultCallbacks(callback);
        }
    }
}
