/*
 * Feeds AliPayHandleResponse messages shaped the way AliPayer hands them on and records each
 * callback as code:token. Each message has what set to ALIPAY_INDEX and obj set to a map with
 * resultStatus and result. The handler is built once around a ThirdPayRequestViewModel that the
 * test later switches to fast pay, so one instance shows both modes.
 */
package ctrip.android.pay.business.interpolator;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ctrip.android.pay.business.interpolator.alipay.AliPayer;
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.common.MainApplication;

/**
 * The Alipay SDK's result (as AliPayer hands it on) mapped to the pay flow's result codes:
 * 9000 paid, 8000 pending, 6001 cancelled by the user, 6002 cancelled, anything else failed;
 * a fast pay passes on the SDK's apply token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AliPayHandleResponseTest {

    /**
     * Builds one SDK result message, where result is the raw payload text; plain payments here
     * pass it empty.
     */
    private static Message sdkResult(String status, String result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("resultStatus", status);
        map.put("result", result);
        Message msg = new Message();
        msg.what = AliPayer.ALIPAY_INDEX;
        msg.obj = map;
        return msg;
    }

    @Test
    public void sdkStatusesBecomeFlowResults() {
        List<String> results = new ArrayList<>();
        ThirdPayRequestViewModel request = new ThirdPayRequestViewModel(new LogTraceViewModel());
        AliPayHandleResponse handler = new AliPayHandleResponse((code, token) -> results.add(code + ":" + token), request, false);
        // Six statuses, handled in order by the same handler; 4000 and 5000 stand for the unknown
        // statuses.
        for (String status : new String[]{"9000", "8000", "6001", "6002", "4000", "5000"}) {
            handler.handleResponse(sdkResult(status, ""));
        }
        // Traced per status: 9000 gives 0, 8000 gives 4, 6001 gives 3, 6002 gives 2, and both
        // others give 1. The token stays empty when fast pay is off.
        assertEquals(List.of("0:", "4:", "3:", "2:", "1:", "1:"), results);

        results.clear();
        // With fast pay on, a 9000 result passes the apply_token nested in the payload's JSON,
        // giving 0:AT-1.
        request.setFastPay(true);
        handler.handleResponse(sdkResult("9000", "{\"alipay_user_agreement_userverify_apply_response\":{\"apply_token\":\"AT-1\"}}"));
        assertEquals(List.of("0:AT-1"), results);
    }
}
