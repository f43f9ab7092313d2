/*
 * Checks that PayBusinessUtil.callVerify, given a request of type 1, starts CtripPayActivity2 from
 * the given activity with CTPVerifyManager's class name in the CLASS_NAME extra. The Bus table
 * must be initialised and the activity registered with FoundationContextHolder before the call.
 */
package ctrip.android.pay.business.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import ctrip.android.bus.BusManager;
import ctrip.android.pay.foundation.activity.CtripPayActivity2;
import ctrip.android.pay.verifycomponent.verifyV2.CTPVerifyManager;
import ctrip.common.MainApplication;
import ctrip.common.bus.BusInit;
import ctrip.foundation.FoundationContextHolder;

/**
 * The verification facade over Bus paymentVerify: a password check opens the verify screen for
 * the caller's request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayBusinessUtilTest {

    @Test
    public void passwordCheckOpensTheVerifyScreen() throws Exception {
        // Fills the Bus routing table through which the verify call travels; without it the route
        // cannot be found.
        BusManager.init(new BusInit());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers this activity as the current one, for code that reads the current activity
        // rather than its argument.
        FoundationContextHolder.correctCurrentActivity(activity);
        Thread.sleep(600); // calls within 500 ms of the last one are dropped

        JSONObject request = new JSONObject().put("requestID", "R-1").put("type", 1);
        // The result callback does nothing, and the started intent is read straight after the
        // call. The screen must therefore be started synchronously within callVerify.
        PayBusinessUtil.Companion.callVerify(activity, request, result -> { });
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(CtripPayActivity2.class.getName(), verify.getComponent().getClassName());
        assertEquals(CTPVerifyManager.class.getName(), verify.getStringExtra("CLASS_NAME"));
    }
}
