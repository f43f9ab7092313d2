package ctrip.android.view.h5v2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.common.HybridInitV2;
import ctrip.common.hybrid.pluginv2.H5StoragePlugin;

/**
 * A page's JS bridge as the app registers it (HybridInitV2): the page calls a plugin with its
 * command JSON and gets the answer through its bridge callback.
 */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {
    private H5WebView webView;

    @Before
    public void openPage() {
        HybridInitV2.initHybrid();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new H5WebView(activity);
        webView.init(activity, "file:///webapp/welfare/index.html", null);
    }

    private <T extends H5Plugin> T plugin(Class<T> type) {
        for (H5Plugin p : webView.pluginList) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        return null;
    }

    private JSONObject lastAnswer() throws Exception {
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("__bridge_callback("));
        return new JSONObject(js.substring(js.indexOf("__bridge_callback(") + "__bridge_callback(".length(), js.lastIndexOf(",'callback')")));
    }

    @Test
    public void storageKeepsAValueForThePage() throws Exception {
        H5StoragePlugin storage = plugin(H5StoragePlugin.class);
        assertNotNull(storage);
        storage.save("{\"service\":\"Storage\",\"action\":\"save\",\"callback_tagname\":\"s1\",\"args\":{\"domain\":\"welfare\",\"key\":\"k\",\"value\":\"v1\"}}");
        assertEquals("s1", lastAnswer().getString("tagname"));
        storage.get("{\"service\":\"Storage\",\"action\":\"get\",\"callback_tagname\":\"g1\",\"args\":{\"domain\":\"welfare\",\"key\":\"k\"}}");
        JSONObject answer = lastAnswer();
        assertEquals("g1", answer.getString("tagname"));
        assertEquals("v1", answer.getJSONObject("param").getString("value"));
    }

    @Test
    public void anOutsidePageGetsNoPlugins() {
        webView.removePlugins();
        assertTrue(!ctrip.android.view.h5v2.util.H5Util.isLegalURLForAddPlugin("https://www.outside.test/a", null, null));
        assertTrue(ctrip.android.view.h5v2.util.H5Util.isLegalURLForAddPlugin("file:///webapp/welfare/index.html", null, null));
    }
}
