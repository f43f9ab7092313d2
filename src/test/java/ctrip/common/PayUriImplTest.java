/*
 * Checks PayUriImpl inside a PayUriManager: opening a web link starts an H5Container page carrying
 * the URL, and callBackToH5 turns pay results into the code type each listener expects. The
 * foundation config and router are initialised first, since the link is opened through the router.
 */
package ctrip.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.pay.paybase.utils.uri.PayBusinessResultCode;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.android.pay.paybase.utils.uri.PayUriManager;
import ctrip.android.view.h5v2.view.H5Container;
import ctrip.common.hybrid.pluginv2.H5BusinessJob;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.TestBaseInfoProvider;

/** The pay module's links and results, through the URI manager the app's start gives the pay init. */
@RunWith(RobolectricTestRunner.class)
public class PayUriImplTest {

    @Test
    public void payPagesOpenThroughTheRouterAndResultsReachTheCallingPage() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FoundationLibConfig.init(page.getApplication(), "5107", "com.ctrip.b.welfare", "4.0.5", "873.006",
                "32", "Ctrip", "8892", new TestBaseInfoProvider());
        BaseLibInit.initCTRouter();
        PayUriManager uris = new PayUriManager(new PayUriImpl());

        // openUri returns true when it handles the link; the started class only has to be some
        // H5Container subtype.
        assertTrue(uris.openUri(page, "https://m.example/webapp/wallet/index", "钱包", "", true, false, ""));
        Intent wallet = shadowOf(page).getNextStartedActivity();
        assertTrue(H5Container.class.isAssignableFrom(Class.forName(wallet.getComponent().getClassName())));
        assertEquals("https://m.example/webapp/wallet/index", wallet.getStringExtra(H5Container.URL_LOAD));

        List<Object> results = new ArrayList<>();
        // With an H5BusinessJob listener, the pay failure code is mapped to H5BusinessJob's own
        // failure enum.
        JSONObject out = new JSONObject().put("resultCode", "1");
        uris.callBackToH5(PayBusinessResultCode.BusinessResultCode_Faild, out,
                (H5BusinessJob.BusinessResultListener) (code, json, message) -> results.add(code));
        // The overload without a code reports BusinessResultCode_Sucess for this JSON, whose
        // resultCode is "1".
        uris.callBackToH5(out, (PayBusinessResultListener) (code, json, message) -> results.add(code));
        assertEquals(H5BusinessJob.eBusinessResultCode.BusinessResultCode_Faild, results.get(0));
        assertEquals(PayBusinessResultCode.BusinessResultCode_Sucess, results.get(1));
    }
}
