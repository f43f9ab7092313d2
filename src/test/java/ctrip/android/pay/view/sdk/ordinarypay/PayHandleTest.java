/*
 * Opens the no-pay-type page through PayHandle with a callback that collects strings. It then
 * fires the cancel of the ICtripPayCallBack found in GlobalDataController under that interface's
 * name, and checks the caller got one JSON answer. The page itself is never created; only its
 * start intent is checked.
 */
package ctrip.android.pay.view.sdk.ordinarypay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.pay.business.activity.CtripPayActivity;
import ctrip.android.pay.business.initpay.PayResultModel;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.business.pay.bus.initpay.ICtripPayCallBack;
import ctrip.common.MainApplication;

/** The no-pay-type page as PayHandle opens it for a caller that waits on an IPayCallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayHandleTest {

    @Test
    public void leavingTheNoPayTypePageAnswersTheCallerWithACancel() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentCacheBean cacheBean = new PaymentCacheBean();
        // The order id matches the one in the pay result model below.
        cacheBean.orderInfoModel.payOrderCommModel.setOrderId(1001L);
        // The pay result model is filled in before the call.
        cacheBean.payResultModel = new PayResultModel(0, "", 1001L, 0, "", "", "", "", "");
        List<String> results = new ArrayList<>();

        // results::add stands as the caller's callback; each answer arrives as a JSON string.
        PayHandle.goToNoPayTypeFragment(host, cacheBean, results::add);
        assertEquals(CtripPayActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // as NoPayTypeFragment does when the user leaves it
        ((ICtripPayCallBack) GlobalDataController.getPayController(ICtripPayCallBack.class.getName())).ctripPayCancel(null, 0);

        assertEquals(1, results.size());
        // resultStatus -3 is the cancel value the caller receives.
        assertEquals(-3, new JSONObject(results.get(0)).getInt("resultStatus"));
    }
}
