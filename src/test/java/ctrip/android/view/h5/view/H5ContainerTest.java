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

import java.io.File;

import ctrip.common.MainApplication;
import ctrip.common.hybrid.plugin.H5StoragePlugin;

/** The older web container with the bridges BaseLibInit lists in HybridConfig, after the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class H5ContainerTest {
    @Test
    public void theOlderContainersPageGetsHybridConfigsBridges() throws Exception {
        // the start after consent (README: the native runtime lives in the build's native folder)
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        ((MainApplication) RuntimeEnvironment.getApplication()).initCtripLibs();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), H5Container.class).putExtra(H5Container.URL_LOAD, "https://m.example/webapp/welfare/index");
        H5WebView webView = (H5WebView) Robolectric.buildActivity(H5Container.class, open).setup().get().h5Fragment.mWebView;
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
    }
}
