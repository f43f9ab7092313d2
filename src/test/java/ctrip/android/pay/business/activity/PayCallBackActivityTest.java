/*
 * Checks the return paths from wallet apps. A VIEW intent on a return scheme taken from
 * CtripPayInit must resolve through the manifest to exactly one activity, which is then started
 * with that intent. setUp initialises PaymentBusProxy with an Alipay authorize scheme before each
 * test. The Alipay test first starts a signing flow with a listener, so the page behind the cancel
 * URL has a waiting controller to report to. The wallet test listens on the event center and
 * expects the full return URI as the event's data.
 */
package ctrip.android.pay.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.pay.business.interpolator.IAliPayController;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.view.alipay.AliPayAndSign;
import ctrip.android.pay.view.bus.PaymentBusProxy;
import ctrip.common.MainApplication;

/**
 * The wallet apps return to the app on the schemes the pay init builds: the manifest sends each
 * to its one return page, which hands the result to the waiting pay flow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayCallBackActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PaymentBusProxy.init(app, "5107", "", "welfarectripalipay://authorize");
    }

    /** Opens the uri as a wallet app does; exactly one page of the app takes it. */
    private Activity open(String uri) throws Exception {
        // The BROWSABLE category, as a link from another app carries it, restricts the query to
        // activities whose filters accept such links.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> pages = app.getPackageManager().queryIntentActivities(view, 0);
        // Exactly one match is required: none would mean the scheme is not declared, and two would
        // leave the choice to a chooser.
        assertEquals(uri, 1, pages.size());
        // Builds the resolved class by name with the original intent, so the page sees the same
        // data a wallet would send.
        Class<? extends Activity> page = Class.forName(pages.get(0).activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(page, view).setup().get();
    }

    @Test
    public void alipayReturnTellsTheSigningFlowItsResult() throws Exception {
        // Installs a package named as the Alipay app, with version code 37 and a launcher
        // activity, so the signing flow finds the wallet installed and launchable.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.versionCode = 37;
        packages.installPackage(alipay);
        ComponentName launcher = new ComponentName(alipay.packageName, alipay.packageName + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);

        List<Integer> results = new ArrayList<>();
        // Records each local result code; the cancel return must deliver exactly one, code 2.
        IAliPayController waiting = new IAliPayController() {
            @Override
            public void alipayLocalResult(int code) {
                results.add(code);
            }

            @Override
            public HashMap<String, String> getLogTraceMap() {
                return new HashMap<>();
            }
        };
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting the sign flow leaves waiting as the controller the return page reports to, and
        // launches the alipays URI.
        AliPayAndSign.Companion.getINSTANCE().payAndSign(host, waiting, "alipays://platformapi/startapp?appId=20000067");
        assertEquals("alipays", shadowOf(host).getNextStartedActivity().getData().getScheme());

        Activity page = open(CtripPayInit.INSTANCE.getCancelUrl());
        assertEquals(CtripAliPayCallBackActivity.class, page.getClass());
        // The return page finishes itself after passing on the result.
        assertTrue(page.isFinishing());
        assertEquals(List.of(2), results);
    }

    @Test
    public void walletReturnGoesToTheCashierPage() throws Exception {
        List<String> told = new ArrayList<>();
        // Each pay_uniwalletpay_result event adds its data string to told.
        CtripEventCenter.getInstance().register(this, "pay_uniwalletpay_result", (event, data) -> told.add(data.optString("data")));
        // Appending ?respCode=0000 to the wallet scheme makes a return URI; the same string must
        // come back as the event data.
        String back = CtripPayInit.INSTANCE.getUniWalletPayScheme() + "?respCode=0000";
        Activity page = open(back);
        assertEquals(CtripUniWallerCallBackActivity.class, page.getClass());
        assertEquals(List.of(back), told);
        // Unregisters so later tests in this JVM do not add to this list.
        CtripEventCenter.getInstance().unregisterAll(this);
    }
}
