/*
 * Runs CTUIWatch under Robolectric on a plain Activity and checks three outcomes: a page that ends
 * its own watch, a blank page left to time out, and a page holding only a short text. Each test
 * first calls watchedPage, which attaches a listener to the activity's watch entry. That listener
 * adds every finished check to a shared list, so the listener is in place before startWatch can
 * finish a check. The tests then read the list to count finishes and to inspect the recorded
 * entry.
 */
package com.ctrip.apm.uiwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class CTUIWatchTest {
    /**
     * JUnit makes a new test instance for each method, so this list starts empty in every test.
     */
    private final List<WatchEntry> finished = new ArrayList<>();

    @Before
    public void setUp() {
        // Both the setter and the public context field get Robolectric's application, so code
        // reading either one sees it.
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.context = RuntimeEnvironment.getApplication();
    }

    private Activity watchedPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        // The listener goes on the entry CTUIWatch keeps for this activity, and each finished
        // check appends that entry.
        CTUIWatch.getInstance().getWatchEntry(activity).setWatchEvent(new WatchEntry.WatchEntryEvent() {
            @Override
            public void onCheckFinish(double details, WatchEntry entry) {
                finished.add(entry);
            }
        });
        return activity;
    }

    @Test
    public void pageThatReportsItsOwnRenderEndIsLoggedOnce() {
        Activity activity = watchedPage();
        // Unlike the timeout tests, true is passed here, along with ref-1, which the finished
        // entry must later report as its target page ref.
        CTUIWatch.getInstance().startWatch(activity, true, 0, 0f, 0f, "ref-1", null);
        CTUIWatch.getInstance().customWatchEnd(activity, true, Collections.singletonMap("from", "h5"));
        // A second end call must add nothing. The list stays at one entry, and the null params
        // leave the h5 extra in place.
        CTUIWatch.getInstance().customWatchEnd(activity, true, null);

        assertEquals(1, finished.size());
        WatchEntry entry = finished.get(0);
        assertTrue(entry.isSuccess());
        assertEquals("h5", entry.getExtParams().get("from"));
        assertEquals("ref-1", entry.getTargetPageRef());
    }

    @Test
    public void blankPageTimesOutAsWhiteScreen() {
        Activity activity = watchedPage();
        CTUIWatch.getInstance().startWatch(activity, false, 0, 0f, 0f, null, null);
        // Sixteen seconds of looper time let the delayed checks run until the watch gives up with
        // check-time-out, because the empty FrameLayout never counts as rendered.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);

        assertEquals(1, finished.size());
        assertFalse(finished.get(0).isSuccess());
        assertEquals("check-time-out", finished.get(0).getErrorType());
    }

    @Test
    public void pageWithOnlyOneTwoLetterTextIsNotRendered() {
        Activity activity = watchedPage();
        TextView ok = new TextView(activity);
        ok.setText("OK");
        // The content becomes a single centred two-letter TextView. After the same 16 seconds the
        // check still fails, so this text alone does not count as a rendered page.
        activity.setContentView(ok, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        CTUIWatch.getInstance().startWatch(activity, false, 0, 0f, 0f, null, null);
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);

        assertEquals(1, finished.size());
        assertFalse(finished.get(0).isSuccess());
    }
}
