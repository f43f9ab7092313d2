/*
 * Robolectric tests that build CRNBaseActivity from an intent carrying a CRN address and check
 * what the activity shows. Each test runs CRNTestApp.init and then registers the "reactnative" bus
 * host, so the activity can later be asked whether it is a container. open() packs the address
 * into the intent with RNUtils and drives the activity through setup. find() walks the decor view
 * tree to reach the loading cover and its retry button.
 */
package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.bus.Bus;
import ctrip.android.reactnative.bus.CRNBusObject;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.reactnative.views.CtripLoadingLayout;

/** The first page container: it shows the page fragment for a CRN address and refuses others. */
@RunWith(RobolectricTestRunner.class)
public class CRNBaseActivityTest {

    @Before
    public void setUp() {
        // Must run before any container is built, because the loading texts asserted below come
        // from the CRNUIConfig that init installs.
        CRNTestApp.init();
        // Registered after init, because init hands the bus a new, empty host map; without this
        // host, the isRNContainer question below cannot be answered.
        Bus.register(new CRNBusObject("reactnative"));
    }

    private CRNBaseActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRNBaseActivity.class);
        // The address travels in the intent the same way the bus packs it for containers, so the
        // activity reads it back with the matching RNUtils call.
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL(url));
        // setup() drives create, start, resume and the first layout, so the fragment and the cover
        // views exist by the time get() returns.
        return Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
    }

    @Test
    public void crnAddressShowsThePageFragment() {
        CRNBaseActivity activity = open("/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1");
        assertNotNull(activity.getCRNBaseFragment());
        assertEquals("Demo", activity.getCRNBaseFragment().getCRNURL().getModuleName());
        // callData returns Object, so the answer is compared with Boolean true rather than passed
        // to assertTrue.
        assertEquals(true, Bus.callData(activity, "reactnative/isRNContainer", activity));
    }

    @Test
    public void loadingCoverShowsTheConfiguredTexts() {
        CRNBaseActivity activity = open("/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1");
        // The cover is found anywhere under the decor view; its "loading" and "retry" texts are
        // those returned by the UI config in CRNTestApp.
        CtripLoadingLayout cover = find(activity.getWindow().getDecorView(), CtripLoadingLayout.class);
        assertEquals("loading", cover.getLoadingText().toString());
        assertEquals("retry", find(cover, Button.class, "retry").getText().toString());
    }

    /** The first view of the type in the tree (with the text, when given). */
    public static <T extends View> T find(View view, Class<T> type, String... text) {
        // Depth-first and pre-order: a node is tested before its children, so an outer match wins
        // over any match inside it. The text filter casts to TextView, so it only works for types
        // such as Button that are TextViews. Only text[0] is compared, and the comparison is
        // exact.
        if (type.isInstance(view) && (text.length == 0 || ((TextView) view).getText().toString().equals(text[0]))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means nothing in this subtree matched, and the recursive caller then moves on to
        // the next sibling.
        return null;
    }

    @Test
    public void addressThatIsNoCRNPageFinishes() {
        // The address has no _crn_config part, so the activity is already finishing when setup
        // returns.
        assertTrue(open("/rn_demo/index.html").isFinishing());
    }
}
