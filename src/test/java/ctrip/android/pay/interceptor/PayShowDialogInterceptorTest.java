package ctrip.android.pay.interceptor;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ctrip.android.pay.business.viewmodel.PaymentType;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.common.MainApplication;

/**
 * The pay button's dialog step of the native cashier (PayInvocation's chain): a cash payment is
 * confirmed by the user before it is submitted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayShowDialogInterceptorTest {

    @Test
    public void cashPayAsksForConfirmationFirst() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PaymentCacheBean cacheBean = new PaymentCacheBean();
        cacheBean.selectPayInfo.selectPayType = PaymentType.CASH;
        assertTrue(new PayShowDialogInterceptor().intercept(new PayInvocation(cacheBean, activity, null, null, null)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
