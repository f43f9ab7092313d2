/*
 * Exercises the manager's static methods that open pages. Each resulting intent is read from the
 * shadow of the application or activity it was started on. Extras are checked under the raw keys
 * "load url", "url title" and "page name". A refused case is checked by asserting that no activity
 * was started.
 */
package ctrip.common.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.pkg.util.PackageUtil;

/** Opening pages as the app does: online pages, local package pages, redirected addresses. */
@RunWith(RobolectricTestRunner.class)
public class CtripH5ManagerTest {
    /**
     * Robolectric's application, the context most of these calls start their activity on.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Before
    public void appContext() {
        // the app's start sets it; the manager builds its intents on it
        ctrip.foundation.FoundationContextHolder.setContext(app);
    }

    @Test
    public void anOnlinePageOpensInTheWebContainerWithItsTitle() {
        CtripH5Manager.goToH5Container(app, "https://m.example/webapp/welfare/index", "首页", "home", false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(H5PreRender.class.getName(), started.getComponent().getClassName());
        assertEquals("https://m.example/webapp/welfare/index", started.getStringExtra("load url"));
        assertEquals("首页", started.getStringExtra("url title"));
        assertEquals("home", started.getStringExtra("page name"));
    }

    @Test
    public void aLocalPageIsLoadedFromTheHybridPackageFolder() {
        CtripH5Manager.goToLocalHybridPage(app, "welfare/index.html", "");
        Intent started = shadowOf(app).getNextStartedActivity();
        // The package page's address is the hybrid module base for a null module followed by the
        // relative path.
        assertEquals(PackageUtil.getHybridModuleURL(null) + "welfare/index.html", started.getStringExtra("load url"));
    }

    @Test
    public void anAddressNamingItsReplacementOpensTheReplacement() {
        String target = "https://m.example/webapp/giftcard/xct/list";
        // The target travels in the crnurl parameter as URL-safe Base64 without line breaks. The
        // manager opens the decoded target instead of the outer address; startsWith allows text
        // appended after it.
        String encoded = Base64.encodeToString(target.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        CtripH5Manager.goToH5Container(app, "https://m.example/old?crnurl=" + encoded, "", "", false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.getStringExtra("load url").startsWith(target));
    }

    @Test
    public void openUrlSendsAPdfToTheViewerAnOnlinePageToTheContainerAndRefusesOtherSchemes() {
        android.app.Activity page = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // A .pdf address goes to an ACTION_VIEW intent with the address as its data, not to the
        // web container.
        assertTrue(CtripH5Manager.openUrl(page, "https://m.example/doc/terms.pdf", ""));
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://m.example/doc/terms.pdf", viewer.getDataString());
        assertTrue(CtripH5Manager.openUrl(page, "https://m.example/webapp/welfare/list", ""));
        assertEquals(H5PreRender.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // An ftp address makes openUrl return false and starts nothing, so the next started
        // activity is null.
        assertTrue(!CtripH5Manager.openUrl(page, "ftp://m.example/a", ""));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aPackagePageAddressOpensItsPageWithTheOtherParametersAndNeedsBothPathAndPage() {
        // Worked example: path=welfare and page=index.html become the welfare module base plus
        // index.html, and the remaining title=T is kept as the query and also becomes the title
        // extra.
        assertTrue(CtripH5Manager.goToH5PageContainer(app, "ctrip://wireless/h5?path=welfare&page=index.html&title=T"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ctrip.android.view.h5.url.H5URL.getHybridModuleURL("welfare") + "index.html?title=T", started.getStringExtra("load url"));
        assertEquals("T", started.getStringExtra("url title"));
        // Without page the call returns false and opens nothing.
        assertTrue(!CtripH5Manager.goToH5PageContainer(app, "ctrip://wireless/h5?path=welfare"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
