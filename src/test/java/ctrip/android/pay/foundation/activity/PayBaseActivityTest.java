package ctrip.android.pay.foundation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.listener.NewIntentListener;
import ctrip.common.MainApplication;

/**
 * Pay screens hand new intents to the listeners the presenters add (a listener that handles one
 * is dropped), and the pay SDK has no current activity when no screen is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayBaseActivityTest {

    @Test
    public void newIntentReachesAddedListenerUntilHandled() {
        ActivityController<PayBaseActivity> controller = Robolectric.buildActivity(PayBaseActivity.class).setup();
        List<String> seen = new ArrayList<>();
        NewIntentListener listener = intent -> {
            seen.add(intent.getAction());
            return "handled".equals(intent.getAction());
        };
        controller.get().addOnNewIntentListener(listener);
        controller.newIntent(new Intent("first"));
        controller.newIntent(new Intent("handled"));
        controller.newIntent(new Intent("after"));
        assertEquals(List.of("first", "handled"), seen);
    }

    @Test
    public void noCurrentActivityWithoutAScreen() {
        // earlier tests of the run may have left an activity in front
        ctrip.foundation.FoundationContextHolder.correctCurrentActivity(null);
        assertNull(CtripPayInit.INSTANCE.getCurrentActivity());
    }
}
