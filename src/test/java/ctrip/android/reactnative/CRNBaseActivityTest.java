package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.bus.Bus;
import ctrip.android.reactnative.bus.CRNBusObject;
import ctrip.android.reactnative.utils.RNUtils;

/** The first page container: it shows the page fragment for a CRN address and refuses others. */
@RunWith(RobolectricTestRunner.class)
public class CRNBaseActivityTest {

    @Before
    public void setUp() {
        CRNTestApp.init();
        Bus.register(new CRNBusObject("reactnative"));
    }

    private CRNBaseActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRNBaseActivity.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL(url));
        return Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
    }

    @Test
    public void crnAddressShowsThePageFragment() {
        CRNBaseActivity activity = open("/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1");
        assertNotNull(activity.getCRNBaseFragment());
        assertEquals("Demo", activity.getCRNBaseFragment().getCRNURL().getModuleName());
        assertEquals(true, Bus.callData(activity, "reactnative/isRNContainer", activity));
    }

    @Test
    public void addressThatIsNoCRNPageFinishes() {
        assertTrue(open("/rn_demo/index.html").isFinishing());
    }
}
