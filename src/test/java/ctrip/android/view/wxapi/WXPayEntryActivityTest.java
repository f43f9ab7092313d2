/*
 * Checks first that the manifest resolves <package>.wxapi.WXPayEntryActivity to WXPayEntryActivity
 * as its target activity. It then registers a ThirdPayInterpolator2 subclass in
 * GlobalDataController, keyed by that class's name, and hands a PayResp whose extData carries the
 * same key straight to onResp. It expects that exact PayResp to reach handleResponse and the
 * activity to be finishing.
 */
package ctrip.android.view.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator2;

/** WeChat's pay result, delivered to <applicationId>.wxapi.WXPayEntryActivity, reaches the pay step that waits for it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = ctrip.common.MainApplication.class)
public class WXPayEntryActivityTest {
    @Test
    public void thePayResultReachesTheWaitingPayStepAndTheScreenCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Intent fromWeChat = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXPayEntryActivity");
        ResolveInfo screen = app.getPackageManager().resolveActivity(fromWeChat, 0);
        // targetActivity is filled in only for an activity alias, so this proves the WeChat-facing
        // name is an alias of WXPayEntryActivity.
        assertEquals(WXPayEntryActivity.class.getName(), screen.activityInfo.targetActivity);

        final List<Object> handed = new ArrayList<>();
        // Only handleResponse records anything; the other steps are emptied so that nothing runs
        // beyond the handoff.
        GlobalDataController.putPayController(new ThirdPayInterpolator2(null, false) {
            @Override public void handleResponse(Object o) { handed.add(o); }
            @Override public void execute(CtripBaseActivity activity) { }
            @Override public void goPay() { }
            @Override public void goThirdPay() { }
        }, ThirdPayInterpolator2.class.getName());
        // the WeChat SDK (its api made in onCreate) does not load on this JVM: its answer is handed in as it would hand it
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).get();
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // extData holds the key under which the controller was registered.
        resp.extData = ThirdPayInterpolator2.class.getName();
        activity.onResp(resp);
        // Removed before the assertions, so the shared registry is cleared even when an assertion
        // fails.
        GlobalDataController.removePayController(ThirdPayInterpolator2.class.getName());
        assertSame(resp, handed.get(0));
        assertTrue(activity.isFinishing());
    }
}
