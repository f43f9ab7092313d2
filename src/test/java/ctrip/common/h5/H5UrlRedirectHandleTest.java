/*
 * Checks the login redirect that initHybrid installs on web pages. With the H5LoginRedirectSwitch
 * config enabled and mapping a login path to a replacement, a matching navigation is intercepted
 * and the replacement is opened through the router. The config is set before the page opens and
 * reset to empty in finally, so later tests see no mapping.
 */
package ctrip.common.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.h5v2.view.H5Container;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.common.BaseLibInit;
import ctrip.common.HybridInitV2;
import ctrip.common.MainApplication;
import ctrip.common.hybrid.H5PreRender;

/** The on-demand login redirect the hybrid set-up gives every web page, driven by the mobile config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class H5UrlRedirectHandleTest {

    @Test
    public void aLoginPageTheConfigMapsOpensItsReplacementThroughTheRouter() {
        HybridInitV2.initHybrid();
        // The router is set up because the replacement page is opened through it.
        BaseLibInit.initCTRouter();
        String replacement = "https://m.example/webapp/welfare/ctriplogin";
        CtripMobileConfigManager.addQRCodeScanMobileConfigModel("H5LoginRedirectSwitch",
                "{\"enable\":true,\"redirectMapping\":{\"/webapp/welfare/login\":\"" + replacement + "\"}}");
        try {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), H5PreRender.class)
                    .putExtra(H5Container.URL_LOAD, "https://m.example/webapp/welfare/index");
            H5WebView webView = Robolectric.buildActivity(H5PreRender.class, open).setup().get().h5Fragment.mWebView;
            // Runs the main-thread work queued by the page's start before its WebViewClient is
            // used.
            ShadowLooper.idleMainLooper();

            // The path matches even though it is upper-cased and carries a query, so matching
            // ignores case and query; true means the WebView does not load the address itself.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.example/webapp/welfare/LOGIN?from=order"));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(replacement, next.getStringExtra(H5Container.URL_LOAD));
            // A path with no mapping is left to the WebView.
            assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.example/webapp/welfare/orders"));
        } finally {
            CtripMobileConfigManager.addQRCodeScanMobileConfigModel("H5LoginRedirectSwitch", "");
        }
    }
}
