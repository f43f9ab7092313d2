/*
 * Feeds two CCB answer intents to a CRNCCBInterpolator and records the result codes its listener
 * receives. Only onCCBPayResult records anything, so the other listener callbacks stay silent and
 * cannot add entries.
 */
package ctrip.android.pay.view.interpolator;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.pay.business.listener.CCBPayResponseListener;
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.common.MainApplication;

/** The CCB bank app's answer, as handed to the CRN interpolator, reaches the listener as 0 paid or -1 not paid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CRNCCBInterpolatorTest {

    @Test
    public void aPaidAnswerReachesTheListenerAsSuccess() {
        // Collects codes in arrival order, so the assertion also checks the order of the two
        // answers.
        final List<Integer> results = new ArrayList<>();
        CCBPayResponseListener listener = new CCBPayResponseListener() {
            @Override public void onCCBPayResult(Integer resultCode, String resultStr) { results.add(resultCode); }
            @Override public void signatureParseError(Activity activity) { }
            @Override public void skipThirdPayFail(Activity activity) { }
            @Override public void thirdPayNotCallback(Activity activity) { }
            @Override public void onResult(Integer result, String token) { }
        };
        // The trailing null and false are passed as they stand; only the listener and view model
        // matter here.
        CRNCCBInterpolator interpolator = new CRNCCBInterpolator(listener,
                new ThirdPayRequestViewModel(new LogTraceViewModel()), null, false);
        // CCBPARAM is a query-like string; SUCCESS=Y is expected to map to 0.
        interpolator.handleResponse(new Intent().putExtra("CCBPARAM", "ORDERID=1&SUCCESS=Y"));
        interpolator.handleResponse(new Intent().putExtra("CCBPARAM", "ORDERID=1&SUCCESS=N"));
        // One code per call, in call order, shows that each response reaches the listener
        // synchronously inside handleResponse.
        assertEquals(List.of(0, -1), results);
    }
}
