/*
 * Checks that a blocking toast opens as a BlockToastDialog and stays up for about three seconds of
 * the main looper's clock. It then closes and calls the caller's dismiss callback once.
 */
package ctrip.android.basecupui.blocktoast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class BlockToastManagerTest {

    @Test
    public void blockingToastStaysThreeSecondsThenTellsTheCaller() {
        FoundationContextHolder.context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger dismissed = new AtomicInteger();
        BlockToastManager.showBlockToast(activity, "Submitting", dismissed::incrementAndGet);
        // The looper is drained so that any posted show has run before the latest dialog is looked
        // up.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BlockToastDialog && dialog.isShowing());
        // At 2900 ms of looper time the dialog is still up and the callback has not run.
        ShadowLooper.idleMainLooper(2900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0, dismissed.get());

        // 200 ms more brings the clock to 3100 ms, so the close falls between 2.9 and 3.1 seconds.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed.get());
    }
}
