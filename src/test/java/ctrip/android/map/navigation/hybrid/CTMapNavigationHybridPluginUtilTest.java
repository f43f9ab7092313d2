/*
 * Checks the map chooser that a hybrid page opens to ask "navigate with". One map app package is
 * installed in the shadow package manager. A route request in JSON is then passed to
 * CTMapNavigationHybridPluginUtil, and the main looper is idled so the dialog appears. The test
 * finds that app's row in the chooser list, clicks it, and checks three things: the route URI of
 * the started activity, that the uninstalled app is not listed, and the selectMap value given to
 * the callback. A second test shows that empty parameters open no dialog.
 */
package ctrip.android.map.navigation.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.mapnavigation.R;
import ctrip.foundation.FoundationContextHolder;

/** A hybrid page's "navigate with" request: the chooser lists installed map apps and opens one. */
@RunWith(RobolectricTestRunner.class)
public class CTMapNavigationHybridPluginUtilTest {

    /**
     * The destination latitude and title from this JSON are the values the test later looks for as
     * dlat and dname in the started URI.
     */
    private static final String ROUTE = "{\"coordinateType\":\"gcj02\",\"fromLatitude\":31.2304,\"fromLongitude\":121.4737,"
            + "\"toLatitude\":31.2397,\"toLongitude\":121.4998,\"fromAddressTitle\":\"Start\",\"toAddressTitle\":\"Bund\","
            + "\"navigateMode\":\"walking\"}";

    /**
     * Measures the list at 1080 wide and at most 1920 tall and lays it out so it creates its rows;
     * without this it has no children to search. Returns the first row whose name_tv text matches,
     * or null.
     */
    private static View rowWithText(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.name_tv);
            if (name != null && text.equals(name.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void choosingAnInstalledMapOpensItsRouteAndReportsTheChoice() throws Exception {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.versionCode = 900;
        // Only this package is installed, so the chooser can list just this map app and leaves out
        // the Baidu row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        // setup takes the activity to resumed, so it can show the dialog and record started
        // activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<JSONObject> answer = new AtomicReference<>();

        CTMapNavigationHybridPluginUtil.showMapNavigationForHybrid(activity, ROUTE, null,
                new CTMapNavigationHybridPluginUtil.OnMapNavigationCallback() {
                    @Override
                    public void onCallback(JSONObject jsonObject) {
                        answer.set(jsonObject);
                    }
                });
        // Runs the work posted to the main looper so the dialog is showing before it is looked up.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.map_list_rv);
        assertNull("Baidu is not installed", rowWithText(list, "百度地图"));
        View gaode = rowWithText(list, "高德地图");
        assertNotNull(gaode);
        gaode.performClick();
        // Runs the work posted by the click before the started activity and the callback are
        // checked.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(activity).getNextStartedActivity();
        String uri = started.getDataString();
        assertTrue(uri, uri.startsWith("androidamap://route?"));
        // dlat and dname carry the route's toLatitude and toAddressTitle into the URI, followed by
        // a t parameter of 4.
        assertTrue(uri, uri.contains("dlat=31.2397") && uri.contains("dname=Bund") && uri.contains("&t=4"));
        assertEquals("AMap", answer.get().getString("selectMap"));
    }

    @Test
    public void emptyParametersOpenNoChooser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty parameter string with a null callback must not throw, and must leave no dialog
        // behind.
        CTMapNavigationHybridPluginUtil.showMapNavigationForHybrid(activity, "", null, null);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
