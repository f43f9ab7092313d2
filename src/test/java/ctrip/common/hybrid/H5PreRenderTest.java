/*
 * Opens the pre-rendering web container with an online address after initHybrid. It checks what
 * the container does to its WebView: the loaded address, the JS bridge, the user agent and the
 * handling of certificate errors. Plain-text display is checked too. Each test saves the network
 * environment first and restores it afterwards. The page is closed through pause, stop and
 * destroy.
 */
package ctrip.common.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.view.h5v2.view.H5Container;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.common.HybridInitV2;
import ctrip.common.MainApplication;

/** An online page opened in the app's pre-rendering web container, as HybridInitV2 configures it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class H5PreRenderTest {
    private H5WebView webView;
    private org.robolectric.android.controller.ActivityController<H5PreRender> page;
    /**
     * Network environment at setup, restored afterwards because the certificate test switches it.
     */
    private Env.eNetworkEnvType env;

    @Before
    public void openPage() {
        env = Env.getNetworkEnvType();
        HybridInitV2.initHybrid();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), H5PreRender.class)
                .putExtra(H5Container.URL_LOAD, "https://m.example/webapp/welfare/index#top");
        // setup drives the activity to resumed, so the page has begun loading when a test body
        // runs.
        page = Robolectric.buildActivity(H5PreRender.class, open).setup();
        webView = page.get().h5Fragment.mWebView;
        ShadowLooper.idleMainLooper();
    }

    @After
    public void resetEnvAndClosePage() {
        Env.saveNetworkEnv(env);
        // the app counts started screens across tests (foreground state)
        page.pause().stop().destroy();
    }

    @Test
    public void thePageLoadsMarkedAsOpenedByTheAppWithItsBridgesAndUserAgent() {
        // Worked example: the address ending in #top loads with fromNative=1 inserted as a query
        // before the fragment.
        assertEquals("https://m.example/webapp/welfare/index?fromNative=1#top", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("Business_a"));
        // the app's mark on the WebView's UA, rewritten by the hybrid config
        assertTrue(webView.getSettings().getUserAgentString(), webView.getSettings().getUserAgentString().contains("_CBP_Wireless CBP (null)_"));
    }

    /**
     * Sends one untrusted-certificate error to the page's WebViewClient and records, in order,
     * which of proceed and cancel it called.
     */
    private String certificateError() {
        final StringBuilder answer = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answer.append("proceed;"); }
            @Override public void cancel() { answer.append("cancel;"); }
        };
        // Both dates are epoch zero; the outcome is checked for the SSL_UNTRUSTED error type with
        // this certificate.
        SslCertificate cert = new SslCertificate("m.example", "test", new Date(0), new Date(0));
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, cert, "https://m.example/"));
        return answer.toString();
    }

    @Test
    public void aCertificateErrorStopsTheLoadInProductionAndPassesInATestEnvironment() {
        Env.saveNetworkEnv(Env.eNetworkEnvType.PRD);
        // In production the client only cancels.
        assertEquals("cancel;", certificateError());
        Env.saveNetworkEnv(Env.eNetworkEnvType.FAT);
        // In a test environment it proceeds; startsWith allows further calls after that.
        assertTrue(certificateError().startsWith("proceed;"));
    }

    @Test
    public void aTextIsShownAsPlainTextInTheContainer() {
        CtripH5Manager.showTextInH5Container(RuntimeEnvironment.getApplication(), "Log", "hello text");
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<H5PreRender> textPage = Robolectric.buildActivity(H5PreRender.class, shown).setup();
        H5WebView text = textPage.get().h5Fragment.mWebView;
        // The text is loaded as data with a plain-text UTF-8 type, not as an address.
        assertEquals("hello text", shadowOf(text).getLastLoadData().data);
        assertEquals("text/plain; charset=UTF-8", shadowOf(text).getLastLoadData().mimeType);
        textPage.pause().stop().destroy();
    }
}
