package ctrip.android.pay.business.risk.verify.pwd;

import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.common.MainApplication;

/**
 * The password page of the half-screen sheet when the system rebuilds it with its empty
 * constructor: it has no input view, so it takes itself off the page, also when it is resumed
 * before the removal runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayPasswordFragmentTest {

    @Test
    public void rebuiltPageWithoutInputViewRemovesItself() {
        ActivityController<CtripBaseActivity> controller = Robolectric.buildActivity(CtripBaseActivity.class).create();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        fragments.beginTransaction().add(new PayPasswordFragment(), "password").commitNow();

        controller.start().resume();
        ShadowLooper.idleMainLooper();
        assertNull(fragments.findFragmentByTag("password"));
    }

    @Test
    public void rebuiltSecondPageResumedBeforeItsRemovalRemovesItselfWithoutCrashing() {
        ActivityController<CtripBaseActivity> controller = Robolectric.buildActivity(CtripBaseActivity.class).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        fragments.beginTransaction().add(new PayPasswordFragmentV2(), "password").commitNow();

        ShadowLooper.idleMainLooper();
        assertNull(fragments.findFragmentByTag("password"));
    }
}
