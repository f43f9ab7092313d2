/*
 * Checks the activity that hosts a single fragment, and the helper that stacks fragments on an
 * activity's back stack. The holder is started through startFrom and rebuilt from the started
 * intent. ActivityStack tracks it by simple class name. It finishes when its fragment is removed
 * or when it starts without one.
 */
package ctrip.android.basebusiness.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import ctrip.android.basebusiness.activity.ActivityStack;

@RunWith(RobolectricTestRunner.class)
public class CtripFragmentHolderActivityTest {

    @Test
    public void holdsTheFragmentUntilItIsRemovedByTag() {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        CtripFragmentHolderActivity.startFrom(caller, fragment, "Detail");

        // startFrom fires an intent, and the holder is built here from that captured intent as the
        // system would.
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(CtripFragmentHolderActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CtripFragmentHolderActivity> controller =
                Robolectric.buildActivity(CtripFragmentHolderActivity.class, started).setup();
        CtripFragmentHolderActivity holder = controller.get();

        assertNotNull(holder.getSupportFragmentManager().findFragmentByTag("Detail"));
        assertTrue(ActivityStack.getActivityStackList().contains("CtripFragmentHolderActivity"));
        assertFalse(holder.removeFragment("Other"));
        // The fragment was tagged Detail, so the tag match ignores case; removing the hosted
        // fragment also finishes the holder.
        assertTrue(holder.removeFragment("detail"));
        assertTrue(holder.isFinishing());

        // Destroying the holder takes it off ActivityStack, so the count drops.
        int open = ActivityStack.getActivityStackList().size();
        controller.destroy();
        // (entries left by other tests' activities of the same name may go with it)
        assertTrue(ActivityStack.getActivityStackList().size() < open);
    }

    @Test
    public void closesItselfWithoutAFragment() {
        // Created with no intent extras, the holder has no fragment to show and finishes during
        // create.
        CtripFragmentHolderActivity holder = Robolectric.buildActivity(CtripFragmentHolderActivity.class).create().get();
        assertTrue(holder.isFinishing());
    }

    @Test
    public void addedFragmentGoesOnTheBackStackAndRemovingPopsIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CtripFragmentExchangeController.addFragment(activity.getSupportFragmentManager(), new Fragment(), "Layer");
        // Fragment transactions are committed asynchronously, so they are run now before the back
        // stack is counted.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Removing by tag pops the entry the add pushed and drops the fragment itself.
        CtripFragmentExchangeController.removeFragment(activity, "Layer");
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("Layer"));
    }
}
