/*
 * Starts Alipay withholding signing from the wallet source and checks that the listener is told
 * only after the app is back in the foreground. appIs replaces the running process list with one
 * entry of the given importance, then advances the main looper by 600 ms so checks posted on it
 * can run. A background state must leave the listener silent; a later foreground state must give
 * exactly one result, with resultCode 0.
 */
package ctrip.android.pay.business.business.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.android.pay.paybase.utils.uri.PayUriManager;
import ctrip.common.MainApplication;
import ctrip.common.PayUriImpl;

/**
 * Alipay withholding signing from the wallet's H5 page: the sign page opens in Alipay, and once
 * the user is back in the app the page is told the signing ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayWithholdingTest {

    private static void appIs(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        // 600 ms of looper time lets delayed tasks due within that window run, and they are what
        // read the new importance.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pageIsToldOnceTheUserIsBack() throws Exception {
        CtripPayInit.INSTANCE.setUriManager(new PayUriManager(new PayUriImpl()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<JSONObject> told = new ArrayList<>();
        // Records the out object of each call; the code and error arguments are not checked.
        PayBusinessResultListener page = (code, out, error) -> told.add(out);

        assertTrue(PayWithholding.openAlipayWithholding(activity, "alipays://platformapi/startapp?appId=60000157",
                PayWithholding.INSTANCE.getSOURCE_FROM_WALLET(), page));
        // The sign URI goes to Alipay as a started activity with the alipays scheme.
        assertEquals("alipays", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        // Going to the background alone does not end the signing, so nothing is reported yet.
        assertTrue(told.isEmpty());
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Exactly one: the return must be reported once, not on every later looper pass.
        assertEquals(1, told.size());
        assertEquals(0, told.get(0).getInt("resultCode"));
    }
}
