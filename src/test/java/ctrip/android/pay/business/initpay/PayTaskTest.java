/*
 * Checks PayTask.checkArgs on JSON order strings. A payLink whose initialPage is quickPay supplies
 * its payToken as both trade number and pay token, while any other initialPage keeps the tradeNo
 * field. A tradeNo of the text null, or input that is not JSON, makes checkArgs return false.
 */
package ctrip.android.pay.business.initpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ctrip.common.MainApplication;

/**
 * The order-entry contract the fast pay entry checks first: a quick-pay link brings its own
 * token, and an order without a usable trade number or token is refused with a toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayTaskTest {

    @Test
    public void quickPayLinkTokenWinsAndAMissingTokenIsRefused() {
        PayTask task = new PayTask();
        // The link's payToken Q-9 replaces tradeNo T-1, and both getters return Q-9.
        assertTrue(task.checkArgs("{\"tradeNo\":\"T-1\",\"payLink\":\"/rn_payment_middle_plat/_crn_config?CRNModuleName=x&initialPage=quickPay&payToken=Q-9\"}"));
        assertEquals("Q-9", task.getTradeNo());
        assertEquals("Q-9", task.getPayToken());

        PayTask other = new PayTask();
        // The same link with initialPage=payment leaves the tradeNo field in charge, so the trade
        // number stays T-1.
        assertTrue(other.checkArgs("{\"tradeNo\":\"T-1\",\"payLink\":\"/rn_payment_middle_plat/_crn_config?CRNModuleName=x&initialPage=payment&payToken=Q-9\"}"));
        assertEquals("T-1", other.getTradeNo());

        // The literal text null counts as no usable trade number. The refusal shows the
        // payToken-null string resource as a toast once the main looper idles.
        assertFalse(new PayTask().checkArgs("{\"tradeNo\":\"null\"}"));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast(ctrip.android.pay.foundation.util.PayResourcesUtil.INSTANCE.getString(ctrip.android.pay.business.R.string.pay_middlePay_payToken_null)));
        // Text that does not parse as JSON is refused as well.
        assertFalse(new PayTask().checkArgs("{not json"));
    }
}
