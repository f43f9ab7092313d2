package ctrip.android.pay.thirdpay;

import android.app.Activity;
import android.content.Intent;

import ctrip.android.pay.foundation.controller.IPayController;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.data.RNGlobalDataController;
import ctrip.android.pay.view.sdk.thirdpay.ThirdPayActivity;
import ctrip.android.pay.view.sdk.thirdpay.ThirdPayActivity2;
import ctrip.android.pay.view.sdk.thirdpay.UnionPayActivity;

/**
 * 第三方支付工具类
 */
public final class ThirdPayHelper {
    /**
     * 第三方支付接口V1
     */
    public static void startThirdPayActivity(Activity context, IPayController iPayController) {
        // Null arguments make this a no-op, and no activity is started.
        if (context == null || iPayController == null) return;
        // The controller instance is registered here before the activity starts. The Intent
        // carries only its class name under CLASS_NAME.
        GlobalDataController.putPayController(iPayController);
        Intent intent = new Intent(context, ThirdPayActivity.class);
        intent.putExtra("CLASS_NAME", iPayController.getClass().getName());
        context.startActivity(intent);
    }

    //RN
    public static void startThirdPayActivity2(Activity context, IPayController iPayController) {
        if (context == null || iPayController == null) return;
        // The RN flow registers with RNGlobalDataController instead of GlobalDataController.
        RNGlobalDataController.putPayController(iPayController);
        Intent intent = new Intent(context, ThirdPayActivity2.class);
        intent.putExtra("CLASS_NAME", iPayController.getClass().getName());
        context.startActivity(intent);
    }

    //银联云闪付
    public static void startUnionPayActivity(Activity context, IPayController iPayController) {
        if (context == null || iPayController == null) return;

        GlobalDataController.putPayController(iPayController);
        Intent intent = new Intent(context, UnionPayActivity.class);
        intent.putExtra("CLASS_NAME", iPayController.getClass().getName());
        context.startActivity(intent);
    }
}
