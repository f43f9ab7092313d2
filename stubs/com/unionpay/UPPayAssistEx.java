/* Stand-in for the UnionPay payment SDK (com.unionpay), a bank wallet app that can't be had. It
 * reports the wallet as installed only when its package really is, finds no phone-maker (SE) pay
 * on the device, and starts no payment: every start answers -1 (not started), so an order stays
 * unpaid. */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class UPPayAssistEx {
    /** Package of the UnionPay wallet (Quick Pass). */
    private static final String WALLET_PACKAGE = "com.unionpay";

    private UPPayAssistEx() {
    }

    public static boolean checkWalletInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** No SE pay is present: the callback gets an error at once; returns the SDK's failure code. */
    public static int getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
        if (callback != null) {
            callback.onError("", "", "01", "SE pay not supported");
        }
        return -1;
    }

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        return -1;
    }

    public static int startSEPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode, String seType) {
        return -1;
    }
}
