/*
 * Tests the "reactnative" bus host by calling it from a plain Robolectric activity and checking
 * which container activity it asks to start. setUp registers the host after CRNTestApp.init and
 * builds the launching activity. openAndGetContainerIntent goes through START_CRN_CONTAINER, whose
 * start is not immediate, so it idles the main looper until Robolectric records a started
 * activity. START_CRN_ACTIVITY with a CRNURL starts its activity at once, and isRNContainer
 * answers false for an activity with no page.
 */
package ctrip.android.reactnative.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.runtime.ReactHostImpl;

import org.junit.Before;
import org.junit.Test;

import ctrip.android.reactnative.CRNTestApp;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ctrip.android.bus.Bus;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNTransparentActivity;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.android.reactnative.utils.RNUtils;

/** Opening CRN pages and asking about them through the "reactnative" bus host. */
@RunWith(RobolectricTestRunner.class)
public class CRNBusObjectTest {
    private Activity activity;

    @Before
    public void setUp() {
        CRNTestApp.init();
        Bus.register(new CRNBusObject("reactnative"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent openAndGetContainerIntent(String url) {
        // The call itself must answer true; the container starts later.
        Object opened = Bus.callData(activity, "reactnative/START_CRN_CONTAINER", url);
        assertEquals(true, opened);
        // Runs up to 50 rounds of 100 ms of looper time. peek leaves the intent in place, and the
        // get below removes it; if nothing started, that get returns null.
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void preloadPageOpensTheV2ContainerWithItsAddress() {
        String url = "/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1&usepreloadv2=true";
        Intent intent = openAndGetContainerIntent(url);
        assertEquals(CRNBaseActivityV2.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, RNUtils.getCRNURLFromIntent(intent).urlStr);
        // The V2 container's intent also carries a CRNCallbackKey extra.
        assertEquals(false, intent.getStringExtra("CRNCallbackKey") == null);
    }

    @Test
    public void plainPageOpensTheFirstContainer() {
        String url = "/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1";
        Intent intent = openAndGetContainerIntent(url);
        assertEquals(CRNBaseActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void startActivityOpensATransparentPageForATransparentAddress() {
        CRNURL url = new CRNURL("/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1&isTransparentBg=YES");
        assertEquals(true, Bus.callData(activity, "reactnative/START_CRN_ACTIVITY", url));
        // Read without idling the looper, so this call has already started the activity when it
        // returns.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CRNTransparentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url.urlStr, RNUtils.getCRNURLFromIntent(intent).urlStr);
    }

    @Test
    public void anActivityWithoutAPageIsNoContainer() {
        // The activity from setUp hosts no CRN page, so the answer is false.
        assertEquals(false, Bus.callData(activity, "reactnative/isRNContainer", activity));
    }
}
