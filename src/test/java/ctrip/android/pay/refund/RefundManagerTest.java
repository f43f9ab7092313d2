/*
 * Passes refund-entry JSON to goRefundPage with one required field left out, or one extra field
 * added, and checks the code shown in each toast. toastFor makes the call, idles the main looper
 * so the toast is posted, and then reads the latest toast.
 */
package ctrip.android.pay.refund;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ctrip.foundation.FoundationContextHolder;
import ctrip.common.MainApplication;

/**
 * The refund entry's argument rules: the first one broken is named in the toast, and the refund
 * page is not opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class RefundManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
    }

    private String toastFor(String json) {
        RefundManager.INSTANCE.goRefundPage(app, json);
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachBrokenRuleShowsItsCode() {
        // Worked cases: no orderID gives P3101, no businesstype gives P3102, no billNO gives
        // P3103, and all three present plus externalNO gives P3104.
        assertEquals("系统繁忙,请稍后重试(P3101)", toastFor("{\"businesstype\":1,\"billNO\":\"B1\"}"));
        assertEquals("系统繁忙,请稍后重试(P3102)", toastFor("{\"orderID\":12,\"billNO\":\"B1\"}"));
        assertEquals("系统繁忙,请稍后重试(P3103)", toastFor("{\"orderID\":12,\"businesstype\":1}"));
        assertEquals("系统繁忙,请稍后重试(P3104)", toastFor("{\"orderID\":12,\"businesstype\":1,\"billNO\":\"B1\",\"externalNO\":\"E1\"}"));
    }
}
