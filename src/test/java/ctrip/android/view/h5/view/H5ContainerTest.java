package ctrip.android.view.h5.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ctrip.common.MainApplication;
import ctrip.common.hybrid.plugin.H5StoragePlugin;

/** The older web container with the bridges BaseLibInit lists in HybridConfig. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class H5ContainerTest {
    @Test
    public void theOlderContainersPageGetsHybridConfigsBridges() throws Exception {
        // both hybrid configs as the app's start makes them (BaseLibInit.init: initHybrid, then HybridInitV2)
        java.lang.reflect.Method initHybrid = ctrip.common.BaseLibInit.class.getDeclaredMethod("initHybrid");
        initHybrid.setAccessible(true);
        initHybrid.invoke(null);
        ctrip.common.HybridInitV2.initHybrid();
        try {
            olderPageAnswers();
        } finally {
            ctrip.android.view.h5.HybridConfig.init(null, null, null);
        }
    }

    private void olderPageAnswers() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), H5Container.class).putExtra(H5Container.URL_LOAD, "https://m.example/webapp/welfare/index");
        org.robolectric.android.controller.ActivityController<H5Container> page = Robolectric.buildActivity(H5Container.class, open).setup();
        H5WebView webView = (H5WebView) page.get().h5Fragment.mWebView;
        ShadowLooper.idleMainLooper();

        Object storage = shadowOf(webView).getJavascriptInterface("Storage_a");
        assertTrue(storage instanceof H5StoragePlugin);
        ((H5StoragePlugin) storage).save("{\"service\":\"Storage\",\"action\":\"save\",\"callback_tagname\":\"s1\",\"args\":{\"domain\":\"welfare\",\"key\":\"k1\",\"value\":\"v1\"}}");
        ((H5StoragePlugin) storage).get("{\"service\":\"Storage\",\"action\":\"get\",\"callback_tagname\":\"g1\",\"args\":{\"domain\":\"welfare\",\"key\":\"k1\"}}");
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        JSONObject answer = new JSONObject(js.substring(js.indexOf("__bridge_callback(") + "__bridge_callback(".length(), js.lastIndexOf(",'callback')")));
        assertEquals("g1", answer.getString("tagname"));
        assertEquals("v1", answer.getJSONObject("param").getString("value"));
        page.pause().stop().destroy();
    }
}
