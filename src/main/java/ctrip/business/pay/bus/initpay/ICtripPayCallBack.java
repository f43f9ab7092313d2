/*
 * Callback contract, extending IPayController, for payment outcomes. Three methods cover the app's
 * own pay flow and three cover third-party payment, and each receives the current Activity.
 * Failure is the only callback that returns a value.
 */
package ctrip.business.pay.bus.initpay;

import android.app.Activity;
import android.os.Bundle;

import ctrip.android.pay.foundation.controller.IPayController;

/**
 *
 * CtripPay回调接口
 */
public interface ICtripPayCallBack extends IPayController {
    static final int CANCLE_LEAVE = 0;
    static final int CANCLE_ERROR = 1;

    boolean ctripPayFailed(Activity activity, Bundle bundle, int type, String payType);

    void ctripPaySuccess(Activity activity, Bundle bundle);

    void ctripPayCancel(Activity activity, int type);

    void thirdPaySuccess(Activity activity, Bundle bundle);

    void thirdPayFail(Activity activity, Bundle bundle);

    void thirdPayCancel(Activity activity, Bundle bundle);
}
