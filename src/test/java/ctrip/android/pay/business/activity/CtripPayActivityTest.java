/*
 * Opens the pay H5 page through PayWebViewManager from a base activity and checks that it ends up
 * shown inside CtripPayActivity. The libraries start first, with the native library directory
 * taken from java.library.path. The caller's next started intent must target CtripPayActivity, and
 * that same intent builds the host, so the host works with whatever the call left for it. After
 * the main looper runs the pending fragment work, the host must hold an added PayWebViewFragment.
 */
package ctrip.android.pay.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import java.io.File;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.view.PayWebViewFragment;
import ctrip.android.pay.view.PayWebViewManager;
import ctrip.common.MainApplication;

/**
 * The pay proxy host screen: a pay page started through it (the pay web page here) is built by
 * the proxy the caller parked for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CtripPayActivityTest {

    @Test
    public void proxyShowsTheRequestedPayPage() {
        // the libraries start as after the privacy consent (the page config that opens pay pages)
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        app.initCtripLibs();
        CtripBaseActivity caller = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        // LoadType.HTML with inline markup, so the page content comes from the string rather than
        // from a URL.
        PayWebViewManager.jumpToPayH5Fragment(caller, "协议", true, "<html><body>agreement</body></html>", "", PayWebViewManager.LoadType.HTML);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(CtripPayActivity.class.getName(), started.getComponent().getClassName());

        CtripPayActivity host = Robolectric.buildActivity(CtripPayActivity.class, started).setup().get();
        // Fragment transactions are committed on the main looper; without idling, getFragments
        // could still be empty.
        ShadowLooper.idleMainLooper();
        boolean shown = false;
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            // isAdded leaves out a fragment that was created but never attached, or was removed
            // again.
            shown |= fragment instanceof PayWebViewFragment && fragment.isAdded();
        }
        // The fragment list serves as the failure message, to show what the host holds instead.
        assertTrue(String.valueOf(host.getSupportFragmentManager().getFragments()), shown);
    }
}
